#!/usr/bin/env bash
# Compiles the whole tree (src/main/java and src/pending/java together) in a scratch copy and prints the errors per
# file and their count: the measure of what is left (the copies kept out by build/kept-out.txt aside). Run from the project root: build/whole-tree-errors.sh
set -uo pipefail
cd "$(dirname "$0")/.."
scratch=target/whole-tree
rm -rf "$scratch" && mkdir -p "$scratch"
tar --exclude=./target --exclude=./.git -cf - . | (cd "$scratch" && tar xf -)
if [ -d "$scratch/src/pending/java" ]; then
  # The copies from other versions (build/kept-out.txt) stay out: they would only redeclare what is built.
  while read -r f; do rm -f "$scratch/src/pending/java/$f"; done < build/kept-out.txt
  cp -r "$scratch/src/pending/java/." "$scratch/src/main/java/" && rm -rf "$scratch/src/pending"
fi
(cd "$scratch" && ./mvnw -o -B -q compile > compile.log 2>&1)
{ grep -oE '^\[ERROR\] file://[^: ]+' "$scratch/compile.log" | sed 's#^\[ERROR\] file://##'
  grep -oE '^\[ERROR\] /[^:]+\.java' "$scratch/compile.log" | sed 's#^\[ERROR\] ##'; } \
  | sed "s#^$PWD/$scratch/##" | sort | uniq -c | sort -rn
echo "errors: $(grep -cE '^\[ERROR\] (file://|/.*\.java)' "$scratch/compile.log")" \
     "files with errors: $(grep -oE '^\[ERROR\] (file://[^: ]+|/[^:]+\.java)' "$scratch/compile.log" | sort -u | wc -l)"
