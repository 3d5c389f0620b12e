#!/bin/bash
# Builds R and the resource package (with the assets) by aapt, from src/main/res and the res of
# each AAR the build depends on; the AARs' classes join the compiled classes.
# Usage: build-res.sh <build dir> <framework-res.apk>
set -e
out=$1
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/classes"
res=()
pkgs=
for aar in "$out"/aars/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "${pkgs#:}" -A src/main/assets -I "$2" -F "$out/resources.ap_"
