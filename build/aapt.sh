#!/usr/bin/env bash
# Compiles the app's res together with the libraries' res (unpacked AARs) with aapt, writing the
# R classes of the app and of every library package, and the resources APK Robolectric loads.
#   aapt.sh <manifest> <app res> <unpacked AARs folder> <R source folder> <resources APK>
set -eu
manifest=$1; res=$2; aars=$3; gen=$4; apk=$5
framework=/usr/share/android-framework-res/framework-res.apk
args=(-S "$res")
packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    if [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    # androidx res clash with the support library's: their classes stay, their res are left out.
    case "$name" in androidx.*) continue;; esac
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
done
rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$manifest" "${args[@]}" \
    -I "$framework" -J "$gen" --extra-packages "$extra" -F "$apk"
