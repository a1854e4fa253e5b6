#!/usr/bin/env bash
# Builds the app and runs its tests (or the surefire arguments given, e.g. -Dtest=StartExample):
# everything Maven needs is fetched first, then the tests run offline inside the network
# namespace with minidlna (scripts/netns-run.sh). Needs root.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test -DskipTests
# surefire's JUnit provider, which it would otherwise fetch when the tests start
mvn -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5
scripts/netns-run.sh mvn -o test "$@"
