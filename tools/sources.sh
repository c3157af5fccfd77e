#!/usr/bin/env bash
# Copies the source files named in tools/sources.txt (paths or globs under src/main/java, one per
# line, '#' starts a comment) into target/app-src, the only source folder the compilers read.
# Files not listed stay where they are, out of the build (README names them and says why).
set -euo pipefail
base=$1
out=$base/target/app-src
rm -rf "$out"; mkdir -p "$out"
cd "$base/src/main/java"
shopt -s nullglob globstar
n=0
while read -r line; do
  line=${line%%#*}; line=$(echo "$line" | xargs)
  [ -n "$line" ] || continue
  matched=0
  for f in $line; do
    [ -f "$f" ] || continue
    mkdir -p "$out/$(dirname "$f")"; cp "$f" "$out/$f"; matched=1; n=$((n+1))
  done
  [ $matched = 1 ] || { echo "sources.txt: nothing matches '$line'" >&2; exit 1; }
done < "$base/tools/sources.txt"
echo "sources.sh: $n files into the build"
