#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, links the app's resources with Debian's aapt into R sources and a resource APK,
# and writes the test config through which Robolectric finds the manifest and that APK.
set -euo pipefail
pkg=$1
cd "$(dirname "$0")"
root=$(pwd)
t=target
rm -rf "$t/aar-res"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"
res_args=()
packages=()
for aar in "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    work=$t/aar-res/$name
    unzip -qo "$aar" classes.jar 'res/*' R.txt AndroidManifest.xml -d "$work" 2>/dev/null || true
    if [ -e "$t/aars/main/$name.aar" ]; then
        dest=$t/classes
        [ -d "$work/res" ] && res_args+=(-S "$work/res")
        [ -s "$work/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml")")
    else
        dest=$t/test-classes
    fi
    [ -f "$work/classes.jar" ] && unzip -qo "$work/classes.jar" -x 'META-INF/*' -d "$dest"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=$pkg
EOF
