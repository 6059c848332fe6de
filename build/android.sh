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

# 4. Third-party hosts the code calls by fixed https URL: the JVM hosts file (surefire's argLine)
#    points them at this machine, where the replacement server presents a self-signed certificate
#    for them (target/external-hosts.p12); it adds target/external-hosts.crt to the JVM's trust store.
HOSTS=stubs/server/external/hosts
if [ ! -f "$T/external-hosts.crt" ] || [ "$HOSTS" -nt "$T/external-hosts.crt" ]; then
  rm -f "$T/external-hosts.p12" "$T/external-hosts.crt"
  san=$(awk '$2 != "localhost" {printf "%sdns:%s", (n++ ? "," : ""), $2}' "$HOSTS")
  keytool -genkeypair -noprompt -alias external -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=external hosts replacement" -ext "SAN=$san" \
    -keystore "$T/external-hosts.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias external -keystore "$T/external-hosts.p12" -storepass changeit \
    -file "$T/external-hosts.crt"
fi

# 5. Robolectric's android-all holds a few org.apache.http classes of the framework (among them an
#    older SSLSocketFactory) that win over httpclient 4.5's and break DefaultHttpClient's https in
#    the tests: Robolectric runs a copy without them (robolectric-deps.properties names it).
AA="${2:-$HOME/.m2/repository}/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar"
if [ ! -f "$T/android-all-no-apache-http.jar" ]; then
  python3 - "$AA" "$T/android-all-no-apache-http.jar.tmp" <<'PY'
import sys, zipfile
with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], "w") as out:
    for info in src.infolist():
        if not info.filename.startswith("org/apache/http/"):
            out.writestr(info, src.read(info.filename), zipfile.ZIP_DEFLATED, 1)
PY
  mv "$T/android-all-no-apache-http.jar.tmp" "$T/android-all-no-apache-http.jar"
fi
echo "org.robolectric\:android-all\:15-robolectric-14663667-2=$(readlink -f "$T/android-all-no-apache-http.jar")" \
  > "$T/generated-test-resources/robolectric-deps.properties"
