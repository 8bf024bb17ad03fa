#!/bin/bash
# Unzips the AARs that Maven copied, puts their classes on the class path (target/classes) and
# has Debian's aapt make R (for the app and every AAR package) and the resource table resources.ap_.
set -e
target=${1:-target}
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
resources=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"
