#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts none on a class path) and makes the R classes and the
# resources apk with Debian's aapt. Called by the pom in generate-sources: aar.sh <basedir> <target>.
set -euo pipefail
base=$1; target=$2
classes=$target/classes; testclasses=$target/test-aar-classes; unpack=$target/aar
gen=$target/generated-sources/r
mkdir -p "$classes" "$testclasses" "$unpack" "$gen" "$target/test-classes/com/android/tools"
framework=/usr/share/android-framework-res/framework-res.apk

# Unpacks one AAR into its own folder (keyed on the full path: several share a name) and its jars into $2.
unpack_aar() {
  local aar=$1 dest=$2 dir
  dir=$unpack/$(echo "$aar" | sed 's|.*/repository/||; s|[/:]|_|g')
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
  fi
  echo "$dir"
}

res_args=(); packages=()
assets=$target/merged-assets
rm -rf "$assets"; mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets"
IFS=: read -ra compile_aars < "$target/aar-compile.txt" || true
for aar in "${compile_aars[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack_aar "$aar" "$classes")
  case "$aar" in */repository/androidx/*) continue ;; esac
  [ -d "$dir/assets" ] && cp -rn "$dir/assets/." "$assets"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
IFS=: read -ra test_aars < "$target/aar-test.txt" || true
for aar in "${test_aars[@]}"; do
  [[ -n "$aar" && ":${compile_aars[*]}:" != *"$aar"* ]] || continue
  unpack_aar "$aar" "$testclasses" > /dev/null
done

[ -d "$base/src/main/res" ] || exit 0
extra=$(printf '%s:' "${packages[@]}" com.facebook com.shockwave.pdfium)
common=(-M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -I "$framework"
        --auto-add-overlay --extra-packages "${extra%:}")
aapt package -f -m -J "$gen" "${common[@]}"
aapt package -f -F "$target/resources.ap_" -A "$assets" "${common[@]}"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=pl.telleria.multikiosk
PROPS
