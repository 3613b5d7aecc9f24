#!/bin/bash
# Unpacks the AARs' classes into the class path, merges the manifests and links every resource with aapt2,
# generating the R classes. Run by Maven (generate-sources) with the build directory and framework-res.apk.
set -euo pipefail
B="$1"; FW="$2"; ROOT="$(cd "$(dirname "$0")/.." && pwd)"; APP=com.dradetor.hospital.register.ansn
mkdir -p "$B/aar" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/flat"
RES=(); PKGS=(com.dradetor.mobile.member); MANIFESTS=()
for aar in $(tr ':' ' ' < "$B/aars.txt"); do
  name=$(basename "$aar" .aar); d="$B/aar/$name"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' 'module-info.class' -d "$B/classes"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then aapt2 compile --dir "$d/res" -o "$B/flat/$name.flata"; fi
    touch "$d/.done"
  fi
  [ -f "$B/flat/$name.flata" ] && RES=("$B/flat/$name.flata" "${RES[@]}")
  MANIFESTS+=("$d/AndroidManifest.xml")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -f "$B/flat/app.flata"
aapt2 compile --dir "$ROOT/src/main/res" -o "$B/flat/app.flata"
java "$ROOT/build/MergeManifest.java" "$ROOT/src/main/AndroidManifest.xml" "$B/AndroidManifest.xml" "${MANIFESTS[@]}"
ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt2 link -I "$FW" --manifest "$B/AndroidManifest.xml" -o "$B/resources.ap_" --java "$B/generated-sources/r" \
  "${ASSETS[@]}" --auto-add-overlay $(printf -- '-R %s ' "${RES[@]}") -R "$B/flat/app.flata" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$APP
EOF
