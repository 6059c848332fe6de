#!/usr/bin/env bash
# Android build steps Maven has no plugin for: AAR classes onto the class path, libwiire.so,
# and the resources (aapt2) with R for the app, the chat library and each AAR package.
set -euo pipefail
T="${1:-target}"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/native" "$T/flat" "$T/generated-sources/r" \
         "$T/generated-test-resources/com/android/tools"

# 1. AARs: classes.jar (and libs/*.jar) unpacked; the test runner's AARs only for the tests.
pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; fi
  out="$T/classes"; case "$name" in androidx.test*) out="$T/test-classes";; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  case "$name" in androidx.test*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$T/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

# 1b. apklibs (ViewPagerIndicator): sources into a source root, res through aapt2 like an AAR's.
#     com.viewpagerindicator.TitlePageIndicator is the project's own: the library's one stays out.
rm -rf "$T/generated-sources/apklib"; mkdir -p "$T/generated-sources/apklib"
for apklib in "$T"/aar/*.apklib; do
  [ -f "$apklib" ] || continue
  name=$(basename "$apklib" .apklib)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -q -o "$apklib" -d "$dir"; fi
  cp -r "$dir/src/." "$T/generated-sources/apklib/"
  [ -f "$T/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -f "$T/generated-sources/apklib/com/viewpagerindicator/TitlePageIndicator.java"
# Its IcsLinearLayout has a private hasDividerBeforeChildAt, which LinearLayout has as protected since API 11.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  "$T/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java"

# 2. The native libraries: the one Wiire loads, and the photo filters' one (stubs/c, empty).
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" src/main/c/wiire.c -o "$T/native/libwiire.so"
gcc -shared -fPIC -O2 stubs/c/NativeImageProcessor.c -o "$T/native/libNativeImageProcessor.so"

# 3. The app's resources. hurly's R.java keeps its ids: they become aapt2's stable ids.
python3 build/stable_ids.py src/main/java/com/obroria/hurly/core/R.java com.obroria.jelly > "$T/stable-ids.txt"
rm -f "$T/flat/app.zip"
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
libs=(); for z in "$T"/flat/*.zip; do [ "$(basename "$z")" = app.zip ] || libs+=(-R "$z"); done
extra=$(printf '%s\n' com.obroria.wiire.core "${pkgs[@]}" | sort -u | paste -sd:)
aapt2 link -o "$T/jelly-res.apk" -I "$FW" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${libs[@]}" -R "$T/flat/app.zip" -A src/main/assets \
  --stable-ids "$T/stable-ids.txt" --emit-ids "$T/emitted-ids.txt" \
  --java "$T/generated-sources/r" --custom-package com.obroria.jelly --extra-packages "$extra"
python3 build/stable_ids.py --check "$T/stable-ids.txt" "$T/emitted-ids.txt"
rm -f "$T/generated-sources/r/com/obroria/jelly/Manifest.java"  # the project has its own Manifest class

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(readlink -f "$T/jelly-res.apk")
android_merged_manifest=$(readlink -f src/main/AndroidManifest.xml)
android_merged_assets=$(readlink -f src/main/assets)
android_custom_package=com.obroria.jelly
PROPS
