#!/usr/bin/env bash
# Run by the pom at generate-sources: unpacks the AARs that Maven copied to target/aars
# (classes of main ones into target/classes, of test ones into target/test-libs, which surefire
# adds to its class path), makes R and target/resources.ap_ with Debian's aapt, and points
# Robolectric at that APK.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() packages=()
for kind in main test; do
    classes=$([ $kind = main ] && echo classes || echo test-libs)
    mkdir -p $classes
    for aar in $(find aars/$kind -name '*.aar' 2>/dev/null); do
        dir=${aar%.aar}
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes -x 'META-INF/*'
        if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
mkdir -p test-libs/com/android/tools
echo "android_resource_apk=$PWD/resources.ap_" > test-libs/com/android/tools/test_config.properties
