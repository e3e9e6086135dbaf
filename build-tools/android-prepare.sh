#!/usr/bin/env bash
# Unpacks the support AARs and the viewpagerindicator apklib, links the app's and the libraries' resources with
# Debian's aapt, writes R for the app and each library package, BuildConfig, and Robolectric's test_config.properties.
# The assets linked are the app's and the atar stand-in (stubs/atar).
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$2; case "$T" in /*) ;; *) T="$BASE/$T";; esac
A="$T/android"; FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$BASE/src/main/AndroidManifest.xml"; APP_RES="$BASE/src/main/res"; ASSETS="$A/assets"
rm -rf "$A/aar" "$A/apklib" "$A/test-aar-classes" "$T/generated-sources/r" "$T/generated-sources/apklib" "$T/generated-test-resources/android"
mkdir -p "$A/aar" "$A/apklib" "$T/classes" "$A/test-aar-classes" "$T/generated-sources/r" \
         "$T/generated-sources/apklib" "$T/generated-test-resources/android/com/android/tools"
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN_AARS < <(read_list "$A/aar-main.txt")
mapfile -t ALL_AARS  < <(read_list "$A/aar-test.txt")
mapfile -t APKLIBS   < <(read_list "$A/apklib.txt")
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
RES_ARGS=(); EXTRA_PKGS=()
add_pkg() { local p=$1; [ -z "$p" ] && return; for e in "${EXTRA_PKGS[@]:-}"; do [ "$e" = "$p" ] && return; done; EXTRA_PKGS+=("$p"); }
# unzip exits 11 when nothing matched (support-v4's classes.jar holds only META-INF)
unzip_classes() {
  if unzip -Z1 "$1" | grep -q '^META-INF/'; then unzip -qq -o "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
  else unzip -qq -o "$1" -d "$2"; fi
}
unpack_classes() { local d=$1 dest=$2 j
  if [ -f "$d/classes.jar" ]; then unzip_classes "$d/classes.jar" "$dest"; fi
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip_classes "$j" "$dest"; fi; done; fi
  return 0; }
for aar in "${MAIN_AARS[@]:-}"; do                       # runtime AARs -> target/classes
  [ -z "$aar" ] && continue
  d="$A/aar/$(basename "$aar" .aar)"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$T/classes"
  pkg=$(manifest_package "$d/AndroidManifest.xml"); has_res=0
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); has_res=1; fi
  if [ $has_res = 1 ] || [ -s "$d/R.txt" ]; then add_pkg "$pkg"; fi   # library reads its own R
done
for aar in "${ALL_AARS[@]:-}"; do                        # test-only AARs (androidx.test:monitor, ...)
  [ -z "$aar" ] && continue
  skip=0; for m in "${MAIN_AARS[@]:-}"; do [ "$m" = "$aar" ] && skip=1; done; [ $skip = 1 ] && continue
  d="$A/aar/test-$(basename "$aar" .aar)"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$A/test-aar-classes"
done
for apklib in "${APKLIBS[@]:-}"; do
  [ -z "$apklib" ] && continue
  d="$A/apklib/$(basename "$apklib" .apklib)"; mkdir -p "$d"
  unzip -q -o "$apklib" -x 'libs/*' -d "$d"   # libs/ = ancient android-support-v4.jar: leave it out
  [ -d "$d/src" ] && cp -r "$d/src/." "$T/generated-sources/apklib/"
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
  add_pkg "$(manifest_package "$d/AndroidManifest.xml")"
done
# android-all exposes the hidden LinearLayout.hasDividerBeforeChildAt; the apklib's private twin must not clash with it
add_pkg com.geetest.sdk   # the captcha SDK classes (GeetestDialog) read com.geetest.sdk.R
VPI="$T/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java"
[ -f "$VPI" ] && sed -i 's/\bhasDividerBeforeChildAt\b/vpiHasDividerBeforeChildAt/g' "$VPI"
# the app's assets, and the atar stand-in under each abi folder ApkBackupManager.installAtarTool reads
rm -rf "$ASSETS"; cp -r "$BASE/src/main/assets" "$ASSETS"
for abi in armeabi x86; do install -D -m 755 "$BASE/stubs/atar/atar" "$ASSETS/atar/$abi/atar"; done
ASSET_ARGS=(-A "$ASSETS")
EXTRA=$(IFS=:; echo "${EXTRA_PKGS[*]:-}")
AAPT=(aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" -J "$T/generated-sources/r" \
  --output-text-symbols "$A" ${EXTRA:+--extra-packages "$EXTRA"} -F "$A/resources.ap_")
"${AAPT[@]}" || { echo "aapt failed: ${AAPT[*]}" >&2; exit 1; }
APP_PKG=$(manifest_package "$MANIFEST")
VERSION_CODE=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
VERSION_NAME=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
mkdir -p "$T/generated-sources/r/${APP_PKG//.//}"
cat > "$T/generated-sources/r/${APP_PKG//.//}/BuildConfig.java" <<JAVA
package $APP_PKG;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = ${VERSION_CODE:-1};
  public static final String VERSION_NAME = "${VERSION_NAME:-1.0}";
}
JAVA
cat > "$T/generated-test-resources/android/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$A/resources.ap_
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
PROPS
