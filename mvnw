#!/usr/bin/env bash
# Runs Maven with the project's core extension (build/maven-ext: AARs on the class paths), building it first.
set -euo pipefail
cd "$(dirname "$0")"
build/maven-ext/build.sh
exec mvn "$@"
