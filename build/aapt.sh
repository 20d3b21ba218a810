#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (main and test scope), puts their classes on the
# class path, then runs Debian's aapt once: R for the app, the SDK and every AAR package, and the
# resources apk (manifest, resources, assets) that Robolectric reads through test_config.properties.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/aapt src/main/assets
res=(-S src/main/res)
pkgs=com.fendavan.sdk
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -f $t/aar/main/$name.aar ] && continue
    dir=$t/aar/unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/aapt --extra-packages "$pkgs" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
