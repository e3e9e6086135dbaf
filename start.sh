#!/usr/bin/env bash
# Builds the app and starts it on Robolectric with the server stand-in answering. The host
# (com.evledex.standin.AppHost) does Android's part only: it launches FirstActivity from the
# launcher intent, follows the app to MainActivity and prints what each screen shows. On x86_64 it
# runs with native graphics and also saves a PNG of each screen under target/screens.
# Extra arguments go to Maven (e.g. -o).
set -euo pipefail
cd "$(dirname "$0")"
ARGS=()
if [ "$(uname -m)" = x86_64 ]; then
  ARGS+=(-Drobolectric.graphicsMode=NATIVE)
fi
exec mvn -q -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Ddownload.fork.skip=true "${ARGS[@]}" "$@"
