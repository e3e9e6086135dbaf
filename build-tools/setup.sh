#!/usr/bin/env bash
# Installs the Android tools the build needs (Debian's aapt and the framework resources) when they are missing.
set -euo pipefail
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if command -v aapt >/dev/null 2>&1 && [ -f "$FRAMEWORK_RES" ]; then exit 0; fi
SUDO=""; if [ "$(id -u)" -ne 0 ]; then SUDO="sudo"; fi
export DEBIAN_FRONTEND=noninteractive
$SUDO apt-get update -q >/dev/null
$SUDO apt-get install -y -q --no-install-recommends aapt android-framework-res >/dev/null
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ]
