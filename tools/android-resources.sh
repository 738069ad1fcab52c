#!/usr/bin/env bash
# Build step that Maven runs before compiling (exec-maven-plugin, phase generate-sources).
# Maven puts no AAR on a class path and has no Android resource compiler, so this script
#  - unpacks the AARs that maven-dependency-plugin copied to target/aar and puts their classes
#    into target/classes;
#  - links src/main/res with the AARs' resources through aapt, writing R for the app package,
#    for the other package whose R the app's code reads, and for each AAR package;
#  - writes the resource apk and com/android/tools/test_config.properties, which is how
#    Robolectric finds the app's manifest, resources and package.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
app_package=com.videotrimmer.video.trimmer

rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes" \
         "$target/test-classes/com/android/tools"

resource_dirs=()
packages=(com.trimmer.videotrimmer)
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [[ -f $dir/classes.jar ]]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
        # aapt v1 rejects <id name="x"/>, which some AndroidX values.xml use.
        for values in "$dir"/res/values*/values*.xml; do
            [[ -f $values ]] && sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$values"
        done
        resource_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# Debian's framework-res.apk lacks android:lStar, which androidx.core declares, and aapt cannot
# read the resources of android-all 15: link against those of android-all 14.
framework="$target/framework/framework-res.apk"
if [[ ! -f $framework ]]; then
    rm -rf "$target/framework/unpacked"
    mkdir -p "$target/framework/unpacked"
    unzip -q -o "$target/framework/android-all-aapt.jar" AndroidManifest.xml resources.arsc 'res/*' \
        -d "$target/framework/unpacked"
    (cd "$target/framework/unpacked" && zip -q -r ../framework-res.apk AndroidManifest.xml resources.arsc res)
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${resource_dirs[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --custom-package "$app_package" \
    --extra-packages "$extra"

base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_custom_package=$app_package
PROPERTIES
