#!/bin/bash
# Generates R with Debian's aapt2 (which keeps every pinned id, anim 0x7f01 included), Robolectric's test_config.properties,
# and the empty libYouFace.so that the launcher's static block loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/native $T/monitor src/main/assets
mkdir -p $T/gen-res/raw; if [ -f scripts/pack.py ]; then python3 scripts/pack.py pack $T/gen-res/raw/respack.png; fi
aapt2 compile --dir src/main/res -o $T/res.zip
aapt2 compile --dir $T/gen-res -o $T/gen-res.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --java $T/generated-sources/r -0 png --auto-add-overlay $T/res.zip -R $T/gen-res.zip
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera
P
[ -f $T/native/libYouFace.so ] || gcc -shared -o $T/native/libYouFace.so -x c /dev/null
[ -f $T/monitor/classes.jar ] || unzip -o -q "$1/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d $T/monitor
