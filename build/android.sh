#!/bin/bash
# Build step run by Maven (generate-sources): puts the androidx AARs' classes on the class path, links the app's
# resources with theirs through Debian's aapt into R.java and a resource package that Robolectric reads, and builds
# the camera's native library, linked with Debian's libuvc (and libusb-1.0).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes/com/android/tools $T/generated-sources/r $T/native
packages=()
resdirs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    # aapt 1 does not read <id name="..."/>
    [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resdirs+=(-S "$d/res")
done
for aar in $T/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    mkdir -p $T/test-classes
    [ -f "$d/classes.jar" ] && [ ! -d "$T/aar/$(basename "$d")" ] && unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ ${extra:+--extra-packages $extra}
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.prirolix.irmobile
PROPS
if [ -d src/main/c ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  gcc -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o $T/native/libUVCCameraNativeLibrary.so src/main/c/*.c \
    -I/usr/include/libusb-1.0 -luvc -lusb-1.0 -lpthread -lm
fi
