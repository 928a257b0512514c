#!/usr/bin/env bash
# aapt.sh <app package> <build dir>
# Run by exec-maven-plugin in generate-sources, from the project dir, after
# dependency:copy-dependencies has copied every AAR (all scopes, transitive) to <build dir>/aar/.
#  1. unpacks each AAR's classes.jar (+ libs/*.jar) into <build dir>/classes, which Maven puts on the
#     compile and test class paths (so the AAR classes end up in the built jar too);
#  2. one aapt run over src/main/res (and src/main/assets) + every AAR's res/ -> R.java for the app package and every AAR
#     package (--extra-packages), and <build dir>/resources.ap_ for Robolectric's binary resources;
#  3. compiles the R classes into <build dir>/classes;
#  4. writes com/android/tools/test_config.properties into <build dir>/test-classes.
# Needs Debian's aapt + android-framework-res: installs them itself when run as root.
set -euo pipefail
pkg=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk   # API 29
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then   # Debian packages; root (as on CI) installs them here
  [ "$(id -u)" = 0 ] || { echo "aapt.sh: run 'apt-get install -y aapt android-framework-res' as root" >&2; exit 1; }
  echo "aapt.sh: installing aapt android-framework-res" >&2
  { apt-get install -y -q aapt android-framework-res || { apt-get update -q && apt-get install -y -q aapt android-framework-res; }; } >/dev/null
fi
GEN=$T/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

res=(-S src/main/res); pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"
  unzip -qo "$a" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand (activity, lifecycle, savedstate)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vxF "$pkg" | sort -u | paste -sd:)

# androidx.core 1.12 declares <attr name="android:lStar"/> (API 31), unknown to the API 29
# framework-res.apk, and aapt cannot read android-all's API 35 resources.arsc: a stub package
# "android" (-x gives it package id 0x01) adds the attr with its public id as a second -I.
S=$T/fwstub; mkdir -p "$S/res/values"
echo '<manifest package="android"/>' > "$S/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x0101063d"/></resources>' > "$S/res/values/public.xml"
aapt package -f -x -M "$S/AndroidManifest.xml" -S "$S/res" -F "$S/stub.apk"

cmd=(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets
     -I "$FW" -I "$S/stub.apk" -J "$GEN" --extra-packages "$extra" -F "$T/resources.ap_")
echo "${cmd[*]}" > "$T/aapt-command.txt"
"${cmd[@]}" 2> >(grep -v '^ResourceType W' >&2)   # the stub makes aapt warn about entry counts

javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$GEN" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$pkg
PROPS
