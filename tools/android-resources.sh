#!/bin/sh
# Build step run by Maven (generate-sources): opens the AARs that Maven copied, puts their
# classes on the class path (main or test), then makes R and the resource APK with aapt, and
# writes the test_config.properties through which Robolectric finds manifest, resources and assets.
# Usage: android-resources.sh BASEDIR AARDIR GENDIR RESOURCE_APK CLASSES TEST_CLASSES FRAMEWORK_RES
set -e
base=$1 aars=$2 gen=$3 apk=$4 classes=$5 testclasses=$6 framework=$7
res=""
pkgs=""
for a in $(find "$aars" -name '*.aar' | sort); do
    d=${a%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        case "$a" in
            "$aars"/androidx/*) out=$testclasses ;;
            *) out=$classes ;;
        esac
        mkdir -p "$out"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    fi
    case "$a" in
        "$aars"/androidx/*) continue ;;
    esac
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        res="$res -S $d/res"
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs${pkgs:+:}$p"
    fi
done
mkdir -p "$gen" "$testclasses/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
    -I "$framework" -J "$gen" -F "$apk"
# The assets are added here, as "aapt package -A" refuses file names with non-ASCII letters;
# zipfile marks such names as UTF-8, which Robolectric needs to find them.
python3 - "$apk" "$base/src/main" <<'PY'
import os, sys, zipfile
apk, main = sys.argv[1:]
with zipfile.ZipFile(apk, 'a', zipfile.ZIP_DEFLATED) as z:
    for d, _, files in sorted(os.walk(os.path.join(main, 'assets'))):
        for f in sorted(files):
            z.write(os.path.join(d, f), os.path.relpath(os.path.join(d, f), main))
PY
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_merged_assets=$base/src/main/assets
android_custom_package=com.intel.masterbrandapp
PROPS
