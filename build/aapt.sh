#!/usr/bin/env bash
# Makes the app's R (and each library's R) and target/resources.ap_ with Debian's aapt.
# Usage: build/aapt.sh <unzipped-aar-dir> <framework-res.apk> <R source dir> <resources.ap_>
set -euo pipefail
aars=$1 framework=$2 rdir=$3 apk=$4
res=() packages=()
# Library res dirs go dependents first, dependencies after: the first match wins.
for d in "$aars"/com.android.support.appcompat-v7-* "$aars"/com.android.support.recyclerview-v7-* \
         $(ls -d "$aars"/*/ | grep -v -e appcompat-v7 -e recyclerview-v7); do
  d=${d%/}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$rdir" -F "$apk"
