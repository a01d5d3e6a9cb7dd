#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes), links the app's and the AARs'
# resources with Debian's aapt into R.java and a resources APK, and tells Robolectric where they are.
set -euo pipefail
aars=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
classes=$target/classes gen=$target/generated-sources/r
mkdir -p "$classes/com/android/tools" "$gen"

if [[ ! -f $target/aar-classes.stamp ]]; then
  for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$classes" > /dev/null
    done
  done
  touch "$target/aar-classes.stamp"
fi

res=() packages=()
for dir in "$aars"/*/; do
  [[ -d $dir/res && -n $(ls -A "$dir/res") ]] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=nl.ralrono
PROPS
