#!/usr/bin/env bash
# Build step run by the pom (antrun, generate-sources): unpacks each AAR that Maven copied to
# target/aars, puts its classes on the class path (target/classes, or target/test-classes for the
# test AARs), and makes R and the resource package with Debian's aapt from src/main/res and each
# AAR's res.
set -e
target=$1
framework=$2
res_args=()
packages=()
for f in "$target"/aars/*.aar; do
    name=$(basename "$f" .aar)
    dir="$target/aar/$name"
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"; }
    case "$name" in
        androidx.test*) out="$target/test-classes" ;;
        *) out="$target/classes"
           [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
           packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)") ;;
    esac
    mkdir -p "$out"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/jewelryshopper.ap_"
# The app ships its own Manifest class (the custom permission's name); drop aapt's copy.
rm -f "$target/generated-sources/r/com/ralrelia/jewelryshopper/Manifest.java"
