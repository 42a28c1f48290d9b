#!/usr/bin/env bash
# Unpacks the support AARs, puts their classes beside ours and builds R and the resource APK with aapt.
set -e
fw=${1:-/usr/share/android-framework-res/framework-res.apk}; t=${2:-target}
mkdir -p $t/classes $t/generated-sources/r $t/test-config/com/android/tools
res=(); pk=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*' || true
  if [ -d $d/res ]; then res+=(-S $d/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -I "$fw" -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$(cd $t && pwd)/resources.ap_" > $t/test-config/com/android/tools/test_config.properties
