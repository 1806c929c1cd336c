#!/bin/bash
# Generates R.java (app package + every library package) and the compiled
# resource APK, with the app's assets, that Robolectric reads (android_resource_apk).
# usage: aapt.sh <project basedir> <project build dir>
set -euo pipefail
base=$1
out=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null 2>&1; then
  echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
if [ ! -f "$framework" ]; then
  echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1
fi
# 1. unpack every AAR that maven-dependency-plugin copied (plexus has no 'aar' unarchiver)
shopt -s nullglob
for scope in main test; do
  rm -rf "$out/aars/$scope"
  for f in "$out/aar-files/$scope"/*.aar; do
    d="$out/aars/$scope/$(basename "$f" .aar)"
    mkdir -p "$d"
    if command -v unzip >/dev/null 2>&1; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
  done
done
# 2. R.java for the app package and every library package, plus the resource APK
gen=$out/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" "$out/aapt"
res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$out"/aars/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "${d%/}/res")
  fi
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]:-}")
cmd=(aapt package -f -m --auto-add-overlay
  -M "$base/src/main/AndroidManifest.xml"
  "${res_args[@]}"
  -I "$framework"
  -J "$gen"
  -F "$out/aapt/resources.ap_")
if [ -n "$extra" ]; then cmd+=(--extra-packages "$extra"); fi
if [ -d "$base/src/main/assets" ]; then cmd+=(-A "$base/src/main/assets"); fi
printf '%q ' "${cmd[@]}" > "$out/aapt/command.txt"; echo >> "$out/aapt/command.txt"
if ! "${cmd[@]}" > "$out/aapt/aapt.log" 2>&1; then
  cat "$out/aapt/aapt.log" >&2
  echo "aapt failed; command: $(cat "$out/aapt/command.txt")" >&2
  exit 1
fi
