#!/bin/sh
# Unpacks every AAR dependency, puts its classes into target/classes, links res/ with the AARs'
# resources and writes R.java for the app and each library package.
set -e
cd "$(dirname "$0")"
S=""; P=""
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename "$f" .aar)
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" -F target/resources.ap_
