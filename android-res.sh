#!/usr/bin/env bash
# Android resources for a Maven-only build; exec-maven-plugin runs it in generate-sources,
# after maven-dependency-plugin copied every AAR to target/aar/<scope>/.
#  1. installs Debian's aapt (v1) and framework-res.apk (API 29) when missing
#  2. unzips each AAR; its classes.jar goes into target/classes (test scope: target/test-classes)
#  3. aapt: R.java for zalnonia.dk.barcode and for every library package that has resources
#     -> target/generated-sources/r; resource apk -> target/resources.ap_
#  4. writes Robolectric's com/android/tools/test_config.properties (binary resources)
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res
fi
T=$PWD/target
res=(-S src/main/res) pkgs=()
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") x=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -q "$aar" -d "$x"
    # aapt v1 does not know aapt2's <id name=".."/> shorthand
    if [ -d "$x/res" ]; then find "$x/res" -path '*/values*/*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +; fi
  fi
  if [ "$scope" = test ]; then dest=$T/test-classes; else dest=$T/classes; fi
  mkdir -p "$dest" && unzip -q -o "$x/classes.jar" -d "$dest" && rm -f "$dest/META-INF/MANIFEST.MF"
  [ "$scope" = test ] && continue
  if [ -d "$x/res" ]; then res+=(-S "$x/res"); fi
  if [ -s "$x/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")"); fi
done
rm -rf "$T/aar"  # so that an AAR whose version changed is not found twice next time
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
# the first -S (the app's) wins; later ones are overlays, --auto-add-overlay takes their new resources
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=zalnonia.dk.barcode
PROPS
