#!/usr/bin/env bash
# Makes R (app and libraries), the resource APK and Robolectric's test_config.properties with Debian's aapt.
# Argument: the compile class path; its AARs are the entries ending in "-unpacked/classes.jar" (build/maven-ext).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out="$base/target/aapt"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out" "$base/target/generated-sources/r"
mkdir -p "$out/libres" "$base/target/generated-sources/r" "$base/target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=()
i=0
IFS=':' read -ra entries <<< "$1"
for entry in "${entries[@]}"; do
  case "$entry" in */*-unpacked/classes.jar) ;; *) continue ;; esac
  dir=$(dirname "$entry")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    i=$((i + 1))
    cp -r "$dir/res" "$out/libres/$i"
    # aapt v1 and the API 29 framework: rewrite <id name=.../> and drop attributes the framework lacks.
    find "$out/libres/$i" -name '*.xml' -print0 | xargs -0 sed -i -E \
      -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)"></id>#<item type="id" name="\1"/>#g' \
      -e '/<item name="android:lStar">/d' -e '/<attr name="android:lStar"/d' -e 's# android:lStar="[^"]*"##g'
    res_args+=(-S "$out/libres/$i")
  fi
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
# The haze stand-in (stubs/libs) reads its noise texture through its own R, as the library does.
packages+=(dev.chrisbanes.haze)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com\.obnelia\.launcher$' | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$base/target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$out/resources.ap_"
cat > "$base/target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.obnelia.launcher
PROPS
