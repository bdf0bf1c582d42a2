#!/usr/bin/env bash
# Until the whole tree compiles, CI builds only what compiles: this moves each file that fails to compile (and, in
# turn, each file that then fails because it used one of them) from src/main/java to src/pending/java, same package
# path, and each file of src/pending/java that compiles again back; then the same for tests (src/test/java and
# src/pending/test). Run from the project root: build/split-compiling.sh
# Files listed in build/kept-out.txt (copies from other versions, see README) stay in src/pending/java.
# With --keep it moves nothing back first: it only moves out what fails now (quicker after small changes).
set -uo pipefail
keep=${1:-}
cd "$(dirname "$0")/.."
mkdir -p target
log=target/split.log

move() { # move FILE FROM TO
  mkdir -p "$(dirname "$3/$1")"
  git mv -k "$2/$1" "$3/$1" 2>/dev/null; [ -e "$2/$1" ] && mv "$2/$1" "$3/$1"
  return 0
}

# split MAIN PENDING GOAL: move everything back, then move out layer by layer until GOAL passes.
split() {
  local main=$1 pending=$2 goal=$3 round=0 bad path
  if [ -d "$pending" ] && [ "$keep" != --keep ]; then
    (cd "$pending" && find . -type f | sed 's#^\./##') | while read -r f; do
      grep -qxF "$f" build/kept-out.txt 2>/dev/null || move "$f" "$pending" "$main"
    done
  fi
  while :; do
    round=$((round + 1))
    ./mvnw -o -B -q "$goal" > "$log" 2>&1 && { echo "$goal round $round: passes"; return 0; }
    bad=$( { grep -oE '^\[ERROR\] file://[^: ]+' "$log" | sed 's#^\[ERROR\] file://##'
             grep -oE '^\[ERROR\] /[^:]+\.java' "$log" | sed 's#^\[ERROR\] ##'
             grep -oE '^\[ERROR\] /[^:]+/target/(kaptStubs|generated-sources/kapt)/[a-z]+/[^:]+\.java' "$log" \
               | sed -E 's#.*/target/(kaptStubs|generated-sources/kapt)/[a-z]+/##' | sort -u | while read -r gen; do
                   # kapt reports on a stub or on generated code: blame the source that declares its class.
                   name=$(basename "$gen" .java); name=${name#Hilt_}; name=${name%%_*}
                   grep -lE "^(public |internal |abstract |open |data |sealed |private )*(class|object|interface) $name\b" \
                     "$main/$(dirname "$gen")"/*.kt "$main/$(dirname "$gen")"/*.java 2>/dev/null | head -n 1 | sed "s#^#$PWD/#"
                 done; } | grep "/$main/" | sort -u)
    if [ -z "$bad" ]; then echo "$goal round $round: errors outside $main, see $log"; return 1; fi
    echo "$goal round $round: $(echo "$bad" | wc -l) files out"
    for path in $bad; do move "${path#*/$main/}" "$main" "$pending"; done
  done
}

while read -r f; do
  [ -n "$f" ] && [ -f "src/main/java/$f" ] && move "$f" src/main/java src/pending/java
done < <(cat build/kept-out.txt 2>/dev/null)
split src/main/java src/pending/java compile || exit 1
split src/test/java src/pending/test test-compile || exit 1
find src/pending -type d -empty -delete 2>/dev/null
echo "in the build: $(find src/main/java -type f | wc -l) files; pending: $(find src/pending/java -type f 2>/dev/null | wc -l)"
