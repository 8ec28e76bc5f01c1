#!/bin/bash
# Generates R with Debian's aapt, Robolectric's test_config.properties,
# and the empty libYouFace.so that the launcher's static block loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/native $T/monitor src/main/assets
mkdir -p $T/gen-res/raw; if [ -f scripts/pack.py ]; then python3 scripts/pack.py pack $T/gen-res/raw/respack.png; fi
aapt package -f -m --auto-add-overlay -0 png -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S $T/gen-res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera
P
[ -f $T/native/libYouFace.so ] || gcc -shared -o $T/native/libYouFace.so -x c /dev/null
[ -f $T/monitor/classes.jar ] || unzip -o -q "$1/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d $T/monitor
