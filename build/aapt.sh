#!/usr/bin/env bash
# Resource + AAR pipeline for a Maven-built Android app (no SDK, no Gradle).
# Input : target/aars.txt  (path-separated list of .aar files, from dependency:build-classpath, dependency order)
# Output: target/aar/<name>/{classes.jar,res,AndroidManifest.xml,...}  unpacked AARs
#         target/classes/**            every AAR's classes.jar (+ libs/*.jar) merged in
#         target/generated-sources/r   R.java for the app package (final ids) and every AAR package
#         target/resources.ap_         compiled resources (resources.arsc + binary XML + manifest)
#         target/classes/com/android/tools/test_config.properties  (Robolectric, BINARY mode)
set -euo pipefail
BASE=${1:?basedir}; T=${2:-$BASE/target}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
APP_PACKAGE=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
STAMP=$T/aapt.stamp
HERE=$(cd "$(dirname "$0")" && pwd)
if [ -f "$STAMP" ] && [ -f "$T/resources.ap_" ] && cmp -s "$T/aars.txt" "$STAMP" \
   && [ -z "$(find "$RES" "$MANIFEST" "$HERE" $([ -d "$ASSETS" ] && echo "$ASSETS") -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "aapt: up to date"; exit 0
fi

KNOWN=$T/known-android-attrs.txt; COMPAT=$T/compat-attrs.txt
if [ ! -s "$KNOWN" ]; then
  "$AAPT" dump resources "$FRAMEWORK" 2>/dev/null \
    | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$KNOWN"
fi
SARGS=(); PKGS=()
IFS=: read -r -a AARS < "$T/aars.txt" || true
for aar in "${AARS[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar); d=$T/aar/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$T/classes"; fi
    done
    rm -f "$T/classes/module-info.class" "$T/classes/META-INF/MANIFEST.MF"
    [ -d "$d/res" ] && perl "$HERE/fixres.pl" "$KNOWN" "$COMPAT" "$d/res"
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && SARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && PKGS+=("$p")
  fi
done
# attrs renamed android:X -> android_X inside styleables (X newer than API 29) need one definition
mkdir -p "$T/compat-res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  [ -f "$COMPAT" ] && sort -u "$COMPAT" | sed 's/.*/  <attr name="android_&" format="reference|string|color|dimension|boolean|integer|float|fraction"\/>/'
  echo '</resources>'; } > "$T/compat-res/values/compat_attrs.xml"
SARGS+=(-S "$T/compat-res")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" -S "$RES" "${SARGS[@]}" $([ -d "$ASSETS" ] && echo -A "$ASSETS") \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# One full R (app package, final int ids). Every AAR package gets a tiny R whose nested classes EXTEND
# the app's (JVM field resolution walks superclasses, so androidx.appcompat.R$attr.x resolves).
# Same effect as aapt --extra-packages "$EXTRA" but ~100 KB instead of ~2.6 MB of source per package.
APP_R=$T/generated-sources/r/${APP_PACKAGE//.//}/R.java
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
KINDS=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for p in ${EXTRA//:/ }; do
  f=$T/generated-sources/r/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"; echo "  private R() {}"
    for k in $KINDS; do echo "  public static final class $k extends $APP_PACKAGE.R.$k {}"; done
    echo "}"; } > "$f"
done

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
cp "$T/aars.txt" "$STAMP"
echo "aapt: $(ls "$T/aar" | wc -l) AARs, ${#PKGS[@]} R packages"
