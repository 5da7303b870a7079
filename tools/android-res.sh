#!/usr/bin/env bash
# Build step run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks the
# AARs copied to target/aar-files and copies their classes into the class output (androidx.test's monitor into
# the test output), then links the app's res with the AARs' res using Debian's aapt against
# framework-res.apk: R.java for the app package and each AAR package, and target/app.ap_ for
# Robolectric (named in src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

for aar in "$target"/aar-files/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
done

res_args=()
packages=()
for dir in "$target"/aar/*/; do
  name="$(basename "$dir")"
  case "$name" in
    *.monitor-*|*.espresso-*) dest="$target/test-classes"; test_only=1 ;;
    *) dest="$target/classes"; test_only=0 ;;
  esac
  if [ -f "$dir/classes.jar" ]; then
    # unzip exits 11 when the jar has no META-INF to leave out
    unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
  fi
  [ "$test_only" = 1 ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  [ -n "$package" ] && packages+=("$package")
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/app.ap_"
