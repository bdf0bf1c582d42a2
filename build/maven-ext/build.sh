#!/usr/bin/env bash
# Builds the Maven core extension (AARs on the class paths) into build/maven-ext/target/aar-ext.jar.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out="$here/target/aar-ext.jar"
if [ -f "$out" ] && [ -z "$(find "$here/src" -newer "$out" -type f)" ]; then exit 0; fi
lib="$(dirname "$(readlink -f "$(command -v mvn)")")/../lib"
rm -rf "$here/target/classes"; mkdir -p "$here/target/classes"
javac -nowarn -d "$here/target/classes" -cp "$(ls "$lib"/*.jar | tr '\n' ':')" $(find "$here/src" -name '*.java')
cp -r "$here/src/META-INF" "$here/target/classes/"
(cd "$here/target/classes" && jar cf "$out" .)
