#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs that the dependency plugin copied into
# target/aar (and target/test-aar), puts their classes on the class paths, and makes R for the app
# and for every library with ONE run of Debian's aapt, so that all R classes share the ids of
# target/resources.apk, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD/target
rm -rf "$base/aar-x" "$base/generated-sources/r"
mkdir -p "$base/aar-x" "$base/classes" "$base/test-classes" "$base/generated-sources/r"

unpack() { # $1: the AAR, $2: where its classes go
    local dir="$base/aar-x/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    true
}

res=()
packages=()
for aar in "$base"/aar/*.aar; do
    unpack "$aar" "$base/classes"
    dir="$base/aar-x/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        # aapt v1 reads what aapt2 writes only after these fixes; framework-res.apk is API 29.
        rm -rf "$dir"/res/*-v3[0-9]*
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
            -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in "$base"/test-aar/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$base/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$base/generated-sources/r" -F "$base/resources.apk"
