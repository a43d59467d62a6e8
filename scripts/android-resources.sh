#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aars (their classes into target/classes),
# runs aapt over the app's and the AARs' resources (R classes and the resource package that
# Robolectric reads) and writes BuildConfig.
# Usage: android-resources.sh <target dir> <framework-res.apk> <debug: true|false>
set -euo pipefail
target=$1 framework=$2 debug=$3
base=$(dirname "$target")
gen=$target/generated-sources/aapt
out=$target/robolectric
rm -rf "$target/aar-x" "$gen" "$out"
mkdir -p "$target/aar-x" "$gen" "$out/assets" "$target/classes"

res_args=()
packages=()
for aar in "$target"/aars/*/*.aar; do
  x=$target/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$x"
  for jar in "$x/classes.jar" "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$target/classes"
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt (Android 10) reads neither <id name=".."/> nor the android:lStar attribute.
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' {} +
    res_args+=(-S "$x/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I "$framework" -J "$gen" -F "$out/resources.ap_"

mkdir -p "$gen/com/selvarix/mealcompanion"
cat > "$gen/com/selvarix/mealcompanion/BuildConfig.java" <<JAVA
package com.selvarix.mealcompanion;

public final class BuildConfig {
  public static final boolean DEBUG = $debug;
}
JAVA
