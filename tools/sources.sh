#!/usr/bin/env bash
# Copies the main sources (src/main/java and the library replacements in stubs/lib) into
# target/build-src, less the files of the build's exclude list (pom property build.exclude,
# paths relative to src/main/java): the files that do not compile yet stay out of the build.
# Usage: sources.sh <basedir> "<excluded paths>"
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
OUT=$BASE/target/build-src
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASE/src/main/java/." "$OUT/"
[ -d "$BASE/stubs/lib" ] && cp -r "$BASE/stubs/lib/." "$OUT/"
n=0
for f in ${2:-}; do
  [ -e "$BASE/src/main/java/$f" ] || { echo "sources: $f in build.exclude does not exist" >&2; exit 1; }
  rm -rf "${OUT:?}/$f"; n=$((n+1))
done
echo "sources: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) files, $n left out"
