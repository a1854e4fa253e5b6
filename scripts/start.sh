#!/usr/bin/env bash
# Starts the app on the host (host/.../StartExample.java): prints the main screen after the first
# search and the first server's screen, and saves both as PNGs under target/. Needs root.
exec "$(dirname "$0")/test.sh" -q -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
