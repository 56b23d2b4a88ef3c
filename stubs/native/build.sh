#!/bin/bash
# Builds each native stand-in stubs/native/<Name>.c into <out>/lib<Name>.so.
set -e
out="$1"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
for c in "$(dirname "$0")"/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O1 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$(basename "$c" .c).so" "$c"
done
