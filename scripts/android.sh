#!/usr/bin/env bash
# Build step run by Maven (generate-sources): filters the sources to compile, unpacks the AARs onto the
# class path, links the resources with Debian's aapt (R.java) and points Robolectric at the result.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Sources: src/main/java less the files the pom lists as not compiled yet.
rm -rf $T/src-main && mkdir -p $T && cp -r src/main/java $T/src-main
for f in ${1:-}; do rm -rf "$T/src-main/$f"; done

# AARs: classes onto the class path, res/ and package for aapt.
mkdir -p $T/classes $T/aar
res_args=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$d.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
    touch "$d.done"
  fi
  # androidx AARs (EasyPermissions' parts): their attrs clash with Support 28's, so no res; R only.
  case "$aar" in */androidx.*) packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_ ${extra:+--extra-packages $extra}

# Robolectric loads the linked package.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quavitec.bluetooth
PROPS
