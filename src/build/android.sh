#!/bin/bash
# Unpacks the support library's AARs (classes for the compilers and Robolectric, res for aapt)
# and runs Debian's aapt: R classes for the app and each AAR package, and the resource package
# that Robolectric's binary resource mode reads.
set -e
base=$1; target=$2
mkdir -p "$target/aar-classes" "$target/classes" "$target/test-classes" "$target/aar-res" \
  "$target/generated-sources/r" "$target/android"
res_args=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  tmp="$target/aar-res/$name"
  rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -q -o "$aar" 'classes.jar' 'res/*' -d "$tmp" 2>/dev/null || true
  if [ -f "$tmp/classes.jar" ]; then
    unzip -q -o "$tmp/classes.jar" -d "$target/aar-classes"
    unzip -q -o "$tmp/classes.jar" -d "$target/classes"
  fi
  [ -d "$tmp/res" ] && res_args+=(-S "$tmp/res")
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$target/android/test.jar"
  unzip -q -o "$target/android/test.jar" -d "$target/test-classes"
done
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:android.support.v4:android.support.fragment:android.support.coreui:android.support.coreutils:android.support.graphics.drawable:android.support.v7.viewpager:android.support.customview:android.support.drawerlayout:android.support.slidingpanelayout:android.support.swiperefreshlayout:android.support.asynclayoutinflater:android.support.loader \
  -J "$target/generated-sources/r" -F "$target/android/resources.ap_"
# The hand-written com/alranex/powermobile/Manifest.java is the only Manifest class.
find "$target/generated-sources/r" -name Manifest.java -delete
