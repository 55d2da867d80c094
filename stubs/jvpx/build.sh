#!/usr/bin/env bash
# Builds the vpxJNI replacement (stubs/jvpx/vpxJNI.c) and puts it, with Debian's libvpx and libyuv, where
# app.chat.NativeLibraryLoader looks for them on the class path: jvpx/lib/linux_x64/ (every non-x86 arch is "x64").
# Usage: build.sh OUTPUT_CLASSES_DIR JAVA_HOME
set -euo pipefail
out="$1/jvpx/lib/linux_x64"
jdk="$2"
[ -f "$jdk/include/jni.h" ] || jdk="$(dirname "$jdk")"
lib="/usr/lib/$(gcc -print-multiarch)"
mkdir -p "$out"
gcc -shared -fPIC -O2 -o "$out/libvpxJNI.so" "$(dirname "$0")/vpxJNI.c" \
    -I"$jdk/include" -I"$jdk/include/linux" -L"$lib" -lvpx -lyuv
cp -L "$lib/libvpx.so" "$out/libvpx.so"
cp -L "$lib/libyuv.so" "$out/libyuv.so"
