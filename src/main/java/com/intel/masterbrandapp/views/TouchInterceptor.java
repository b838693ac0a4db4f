// SKELETON: to be written for real (reorder issue)
package com.intel.masterbrandapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TouchInterceptor extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEdittable(boolean edittable) {
    }

    public void setReorderTabResourceId(int id) {
    }

    public void setDragListener(DragListener listener) {
    }

    public void setDropListener(DropListener listener) {
    }
}
