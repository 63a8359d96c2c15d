#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/{main,test}: classes.jar into the class folders,
# res/ and the manifest beside it; then Debian's aapt makes R (app first, then every AAR's resources)
# and the resource table that Robolectric loads (target/resources.ap_).
set -euo pipefail
target=$1
framework=$2
base=$(cd "$target/.." && pwd)
res_args=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target"/aar/$scope/*/*.aar; do
        [ -e "$aar" ] || continue
        [ "$scope" = test ] && [ -d "$target/aar/main/$(basename "$(dirname "$aar")")" ] && continue
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && unzip -qo "$aar")
        fi
        [ -f "$dir/classes.jar" ] && (cd "$classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
# src/main/java holds nl.obvevio.app.Manifest itself; aapt's copy of it is kept out.
rm -f "$target/generated-sources/r/nl/obvevio/app/Manifest.java"
