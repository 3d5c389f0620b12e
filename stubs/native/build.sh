#!/bin/bash
# Builds the native engine stand-in (engine.c) into lib<name>.so for every library name the
# Java code loads. Usage: build.sh <outdir> <java.home>
set -e
OUT=$1
JH=$2
[ -d "$JH/include" ] || JH=$(dirname "$JH")
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/libengine.so" "$(dirname "$0")/engine.c"
for n in gnustl_shared openal compress script iconv ogg vorbis vorbisfile curl autoupdater speex mqcj push; do
    cp -f "$OUT/libengine.so" "$OUT/lib$n.so"
done
rm -f "$OUT/libengine.so"
