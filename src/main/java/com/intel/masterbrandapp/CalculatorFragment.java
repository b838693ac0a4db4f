/*
 * Estimates time and money saved from daily counts of restarts, resumes from standby and office
 * launches, and recomputes the results whenever any seekbar moves. onCreateView looks up three
 * result text views and four ValueIndicatorSeekBar views, sets their ranges, and attaches one
 * shared listener to all four seekbars. Every progress change calls updateCalculations. That
 * method reads the seekbars' display values, weights the counts by per-event seconds, scales the
 * sum to yearly hours and then to money at the chosen hourly rate, and writes three formatted
 * strings. The views must be inflated before any listener can fire, because updateCalculations
 * reads them all.
 */
package com.intel.masterbrandapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.intel.masterbrandapp.views.ValueIndicatorSeekBar;

public class CalculatorFragment extends BaseFragment {

    // Calculator
    private static final float SecondsPerRestart = 41.74f;
    /**
     * Seconds saved per single event; each multiplies its matching daily count in
     * updateCalculations.
     */
    private static final float SecondsPerResume = 52.7f;
    private static final float SecondsPerOfficeLaunch = 11.1f;

    private TextView secondsSavedText;
    private TextView hoursSavedText;
    private TextView saveUpToText;

    // Seekbars
    private ValueIndicatorSeekBar hourlyRateSeekBar;
    private ValueIndicatorSeekBar computerRestartsSeekBar;
    private ValueIndicatorSeekBar resumeFromStandbySeekBar;
    private ValueIndicatorSeekBar officeLaunchesSeekBar;

    /**
     * One listener serves all four seekbars, so a change on any of them recomputes every output;
     * the touch-tracking callbacks deliberately do nothing.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateCalculations();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void initFragmentWithId(String id) {
        // nothing to do
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get reference to the root View
        View view = inflater.inflate(R.layout.calculator_fragment, container, false);

        // Get reference to UI elements
        secondsSavedText = (TextView)view.findViewById(R.id.secondsSavedText);
        hoursSavedText = (TextView)view.findViewById(R.id.hoursSavedText);
        saveUpToText = (TextView)view.findViewById(R.id.saveUpToText);
        hourlyRateSeekBar = (ValueIndicatorSeekBar)view.findViewById(R.id.hourlyRateSeekBar);
        computerRestartsSeekBar = (ValueIndicatorSeekBar)view.findViewById(R.id.computerRestartsSeekBar);
        resumeFromStandbySeekBar = (ValueIndicatorSeekBar)view.findViewById(R.id.resumeFromStandbySeekBar);
        officeLaunchesSeekBar = (ValueIndicatorSeekBar)view.findViewById(R.id.officeLaunchesSeekBar);

        // Set seekbar max values
        hourlyRateSeekBar.setMax(190);
        // The three count seekbars run from 0 to 50 with no offset, so their display value equals
        // their progress.
        computerRestartsSeekBar.setMax(50);
        resumeFromStandbySeekBar.setMax(50);
        officeLaunchesSeekBar.setMax(50);

        // Hourly rate seekbar uses offset and changes 10-200 maps to 0-190 internal progress. All
        // other seekbars work as they are.
        hourlyRateSeekBar.setDisplayValueOffset(10);

        // Set listeners
        hourlyRateSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        computerRestartsSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        resumeFromStandbySeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        officeLaunchesSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        return view;
    }

    @Override
    public void onResume() {
        // Portrait is requested on every resume, not just once, so returning to this screen from a
        // rotated screen locks it again.
        super.onResume();

        // Force portrait mode
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Worked example: hourly rate progress 0 gives a display value of 10 (offset 10), with 1
     * restart and no resumes or launches. Seconds = 41.74, hours per year = 52 * 41.74 / 3600 ≈
     * 0.6029, and amount ≈ 6.029, shown as 6.03.
     */
    private void updateCalculations() {

        // Get raw values
        float hourlyRate = hourlyRateSeekBar.getDisplayValue();
        float dayComputerRestarts = computerRestartsSeekBar.getDisplayValue();
        float dayResumesFromStandby = resumeFromStandbySeekBar.getDisplayValue();
        float dayOfficeLaunches = officeLaunchesSeekBar.getDisplayValue();

        // Calculate results
        float secondsSavedPerWeek = ((dayComputerRestarts * SecondsPerRestart) +
                (dayResumesFromStandby * SecondsPerResume) +
                (dayOfficeLaunches * SecondsPerOfficeLaunch));
        // Multiplying by 52 weeks and dividing by 3600 seconds per hour gives hours per year.
        float hoursSavedPerYear = (52 * secondsSavedPerWeek) / 3600.0f;
        float saveUpTo = hoursSavedPerYear * hourlyRate;

        // Show results
        secondsSavedText.setText(String.format(getResources().getConfiguration().locale, "%.2f", secondsSavedPerWeek));
        hoursSavedText.setText(String.format(getResources().getConfiguration().locale, "%.2f", hoursSavedPerYear));
        // The dollar sign is prepended to the locale-formatted amount, so only the decimal
        // separator follows the locale (for example 6,03 under a comma-decimal locale), not the
        // currency symbol.
        saveUpToText.setText(String.format(getResources().getConfiguration().locale, "$") +
                String.format(getResources().getConfiguration().locale, "%.2f", saveUpTo));
    }
}
