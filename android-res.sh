#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources). Needs Debian's aapt (aapt2), android-framework-res, unzip.
# In:  target/libs/*.aar|*.jar (maven-dependency-plugin:copy), src/main/res, src/main/AndroidManifest.xml
# Out: target/classes (AAR classes.jar + jars unpacked), target/generated-sources/r (R.java for the app and
#      every library package that has resources), target/resources.apk and Robolectric's test_config.properties
set -euo pipefail
T=target FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/generated-sources/r && mkdir -p $T/aar $T/flat $T/generated-sources/r $T/classes
# the libraries are unpacked once (target/libs.done); the app's resources are linked every build
R=() PKGS=
if [ ! -f $T/libs.done ]; then
rm -rf $T/aar $T/flat && mkdir -p $T/aar $T/flat
for f in $T/libs/*.jar; do unzip -qo "$f" -d $T/classes; done
fi
for f in $T/libs/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  if [ -f $T/libs.done ]; then
    if [ -f $T/flat/$n.zip ]; then R+=(-R $T/flat/$n.zip); fi
    if [ -s "$d/R.txt" ]; then PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"); fi
    continue
  fi
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ ! -d "$d/res" ]; then continue; fi
  # framework-res.apk is API 29: drop -v31+ folders (they use API 31+ framework symbols) and android:attr/lStar
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  sed -i '/<attr name="android:lStar"\/>/d' "$d"/res/values/*.xml 2>/dev/null || true
  # Debian's aapt2 (Android 10) has no <macro> (used by material >= 1.7): inline each @macro/x as its value
  if grep -q '<macro ' "$d"/res/values/*.xml 2>/dev/null; then
    sed -n 's|.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\b#\2#g|p' "$d"/res/values/*.xml > $T/flat/$n.sed
    grep -rl '@macro/\|<macro ' "$d/res" | xargs sed -i -f $T/flat/$n.sed -e '/<macro /d'
  fi
  aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
  R+=(-R $T/flat/$n.zip)
  if [ -s "$d/R.txt" ]; then PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"); fi
done
rm -rf $T/classes/module-info.class $T/classes/META-INF/versions
touch $T/libs.done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -I $FW -A src/main/assets --manifest src/main/AndroidManifest.xml --auto-add-overlay "${R[@]}" -R $T/flat/app.zip \
  --java $T/generated-sources/r --extra-packages "${PKGS#:}" -o $T/resources.apk
# androidx.core reads R.styleable.ColorStateListItem_android_lStar (dropped above): alias it to app:lStar
sed -i 's/^\( *\)public static final int ColorStateListItem_lStar=\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar=\2;/' \
  $T/generated-sources/r/androidx/core/R.java
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ru.QuareRen.android.JustCalendar\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.apk" > $T/test-classes/com/android/tools/test_config.properties
