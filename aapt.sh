#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs, puts the unpacked AARs' classes into target/classes and
# has Debian's aapt make R (app, SDK module and every library package) and the resource package that
# Robolectric reads (target/resources.ap_).
set -e
T="$1"; cd "$(dirname "$0")"
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(); pkgs=()
for a in "$T"/aars/*.aar; do
  d="${a%.aar}"; [ -d "$d" ] || unzip -qo "$a" -d "$d"

  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ])
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && unzip -qo "$j" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}:com.quavinix.sdk.wmwtongue")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
