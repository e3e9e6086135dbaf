#!/usr/bin/env bash
# Builds the native stand-ins in stubs/native (libsyg_encrypt.so, libsyg_dynamic.so) into <target>/native.
set -euo pipefail
BASE=$1; T=$2; JH=$3
mkdir -p "$T/native"
for src in "$BASE"/stubs/native/*.c; do
  [ -f "$src" ] || continue
  gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "$src" .c).so" "$src"
done
