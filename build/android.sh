#!/usr/bin/env bash
# Run by the Maven build at generate-sources: unpacks the AARs that Maven copied to target/aars,
# makes R for every package the code imports it from (aapt), the AIDL interfaces (aidl),
# native-lib for this machine (gcc), and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGES=com.meltano.eamp.mail:creator.eamp.cc.sign:creator.eamp.cc.notice:creator.eamp.cc.wallet:creator.eamp.cc.im:creator.eamp.cc.creator_approval:creator.eamp.cc.creator_extrawork:creator.eamp.cc.contact:core.eamp.cc.push
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/generated-sources/aidl $T/native $T/robolectric/com/android/tools

res_args=() asset_args=() packages=$APP_PACKAGES
unpack() { # unpack <aar> <classes dir>
    local name dir jar
    name=$(basename "$1" .aar); dir=$T/aar/$name
    rm -rf "$dir"; unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]   # 11: an empty jar
    done
}
for aar in $T/aars/main/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done
rm -rf $T/jar-assets && mkdir -p $T/jar-assets      # assets that jars carry (AMap's map data)
for jar in $T/aars/jars/*.jar; do
    unzip -q -o "$jar" 'assets/*' -d $T/jar-assets || [ $? -eq 11 ]
done
[ -d $T/jar-assets/assets ] && asset_args+=(-A $T/jar-assets/assets)
[ -d src/main/assets ] && asset_args=(-A src/main/assets "${asset_args[@]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${asset_args[@]}" -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$packages" -F $T/resources.ap_
rm -f $T/generated-sources/r/eamp/cc/com/eamp/Manifest.java   # the app keeps its own Manifest class

if [ -d src/main/aidl ]; then
    find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o$T/generated-sources/aidl {} \;
fi

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
sed -n 's/^\([a-zA-Z0-9]*\)=\(.*\)$/#define KEY_\U\1\E "\2"/p' src/main/cpp/keys.properties > $T/native/keys.h
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -I$T/native \
    src/main/cpp/native-lib.c -o $T/native/libnative-lib.so

cat > $T/robolectric/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=eamp.cc.com.eamp
EOT
