#!/bin/sh
# Build step run by pom.xml: unpacks the AARs that Maven copied to target/aar-files, puts
# their jars into target/classes, compiles the app's and the AARs' resources with Debian's
# aapt into target/resources.apk and writes R classes for the library packages.
set -e
T=target
TOP=$(pwd)
rm -rf "$T/aars"
for f in "$T"/aar-files/*.aar; do
    dir="$T/aars/$(basename "$f" .aar)"
    mkdir -p "$dir" "$T/classes"
    (cd "$dir" && jar xf "$TOP/$f")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$T/classes" && jar xf "$TOP/$j")
    done
done
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/libres" "$T/generated-sources/r"
mkdir -p "$T/libres" "$T/generated-sources/r"
packages=""
overlays=""
for aar in "$T"/aars/*/; do
    name=$(basename "$aar")
    if [ -f "$aar/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
    [ -d "$aar/res" ] || continue
    mkdir -p "$T/libres/$name"
    for dir in "$aar"/res/*/; do
        [ -d "$dir" ] || continue
        case $(basename "$dir") in *-v3[0-9]*) continue ;; esac   # API 30+ folders: unknown to API 29's framework-res
        cp -r "$dir" "$T/libres/$name/"
    done
    find "$T/libres/$name" -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//g' \
        -e '/<attr name="android:lStar"\/>/d' -e 's|<id name="\([^"]*\)"[ ]*/>|<item name="\1" type="id"/>|g' {} +   # old aapt: no <id> tag
    overlays="$overlays -S $T/libres/$name"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res $overlays $assets \
    --extra-packages "${packages#:}" -J "$T/generated-sources/r" -F "$T/resources.apk"
rm -f "$T/generated-sources/r/com/pelbetia/senseble/R.java"   # the given R.java stands
