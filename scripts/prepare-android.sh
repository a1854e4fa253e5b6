#!/usr/bin/env bash
# Unpacks the AAR dependencies that the build copied to target/aar: their classes join
# target/classes, and aapt runs over the app's res and every library's res and assets, making
# R.java for the app and each library package and the resource APK that Robolectric reads.
# Usage: scripts/prepare-android.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
rm -rf "$out"
mkdir -p "$out/aar" "$out/assets" "$out/gen" target/classes
res=()
packages=()
for aar in target/aar/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages+=("$package")
    # The support and arch libraries' resources also stand in their androidx twins, in formats
    # that clash; their R classes come from the androidx ones through --extra-packages.
    case "$package" in
        android.support.*|android.arch.*) ;;
        *) if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi ;;
    esac
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$out/assets/"; fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$out/assets" \
    -I "$1" -J "$out/gen" --extra-packages "$extra" -F "$out/resources.ap_"
