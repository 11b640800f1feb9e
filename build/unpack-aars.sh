#!/usr/bin/env bash
# Unzips each AAR of a folder: its classes (classes.jar and libs/*.jar) into a class folder,
# its res/ and AndroidManifest.xml into <unpacked>/<aar name>/ for aapt.
#   unpack-aars.sh <folder of .aar files> <unpacked folder> <class folder>
set -eu
aars=$1; unpacked=$2; classes=$3
mkdir -p "$unpacked" "$classes"
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' || [ $? -eq 11 ]
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
    done
done
