#!/usr/bin/env bash
# Runs Debian's aapt over the app's res/ and every unpacked aar's res/: writes R for the app,
# for each package the code reads R from and for each aar, plus the resource apk and the
# test_config.properties through which Robolectric's binary resource mode finds them.
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
target=target
aars=$target/aar
res=(-S src/main/res)
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    fi
done
packages=tile.virtualrun:arch.tracking:arch.maps.utils:event.module.base.map:event.module.map:com.pelvivio.passport:carbon
for dir in "$aars"/*/; do
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done
mkdir -p $target/generated-sources/r $target/test-classes/com/android/tools
# the app's assets and every aar's assets (the iconify fonts) merged into one directory
rm -rf $target/assets && mkdir -p $target/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $target/assets/
for dir in "$aars"/*/assets; do
    [ -d "$dir" ] && cp -rn "$dir"/. $target/assets/
done
assets=(-A $target/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$packages" \
    -J $target/generated-sources/r -F $target/resources.ap_
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$target/assets
PROPS
# the aars' classes join the compiled classes, so that both the compiler and the tests see them
if [ ! -f $target/classes/.aar-classes ]; then
    mkdir -p $target/classes
    for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
        [ -f "$jar" ] && (cd $target/classes && jar xf "$OLDPWD/$jar")
    done
    rm -rf $target/classes/META-INF
    touch $target/classes/.aar-classes
fi
