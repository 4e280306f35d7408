#!/bin/sh
# Unpacks the AARs into the class folders; makes R and target/app.apk.
set -e
cd "$(dirname "$0")"
S=""; P=""
for f in target/aar/*/*.aar; do
    scope=$(basename "$(dirname "$f")")
    d=target/aar-x/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    out=target/classes; [ "$scope" = test ] && out=target/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    [ "$scope" = test ] && continue
    [ -d "$d/res" ] && S="$S -S $d/res"
    [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" \
    -J target/generated-sources/r -F target/app.apk
