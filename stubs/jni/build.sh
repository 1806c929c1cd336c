#!/bin/bash
# Builds the JNI stand-ins (stubs/jni) into <out>: librtmp.so ("rtmp": Debian's librtmp + libx264)
# and libfilter.so ("filter"). usage: build.sh <src dir> <out dir>
set -euo pipefail
src=$1
out=$2
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
inc=(-I"$jh/include" -I"$jh/include/linux")
gcc -O2 -shared -fPIC "${inc[@]}" -o "$out/librtmp.so" -Wl,-soname,librtmp-jni-standin.so "$src/rtmp.c" -l:librtmp.so.1 -lx264 -lpthread
gcc -O2 -shared -fPIC "${inc[@]}" -o "$out/libfilter.so" -Wl,-soname,libfilter-jni-standin.so "$src/filter.c"
