#!/usr/bin/env bash
# Makes R and the resource table with Debian's aapt (v1) from src/main/res and the AARs' res, puts the
# AARs' classes where javac and the tests find them, and tells Robolectric where the resources are.
# Called by the Maven build: android-res.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
B=$1
FW=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/aar" "$B/generated-sources/r" "$B/classes" "$B/test-classes/com/android/tools"

unpack() { # unpack AAR_DIR CLASSES_DIR
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$B/aar/$(basename "$f" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d"
      unzip -qo "$f" -d "$d"
      if [ -d "$d/res" ]; then
        # aapt v1 reads no API 30+ folders nor aapt2-only forms: rewrite them as v1 takes them.
        rm -rf "$d"/res/*-v3[0-9]*
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
          -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
        find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2"; done
  done
  return 0
}
unpack "$B/aars/main" "$B/classes"
unpack "$B/aars/test" "$B/test-classes"

args=(-S "$ROOT/src/main/res")
pkgs=""
for f in "$B"/aars/main/*.aar; do
  d="$B/aar/$(basename "$f" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="${pkgs:+$pkgs:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FW" "${args[@]}" \
  --extra-packages "$pkgs" -J "$B/generated-sources/r" -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=kr.co.melnozo.biner.sewageapp
PROPS
