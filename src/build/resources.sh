#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the AARs that
# maven-dependency-plugin copied to target/aars on the build, and makes R and the resource apk
# with Debian's aapt.
#  - each AAR's classes.jar is unzipped into target/classes (javac and Robolectric find it there);
#  - R.java for the app and every AAR package goes to target/generated-sources/r;
#  - target/resources.ap_ holds the linked resources, and
#    target/classes/com/android/tools/test_config.properties points Robolectric at them.
# Usage: resources.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
target=$base/target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=np.com.softwel.nwash_cs
EOF
