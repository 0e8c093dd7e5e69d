#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the support library AARs that
# copy-dependencies put in target/aar (main) and target/aar-test (test only), puts their classes in
# target/classes and target/aar-test-classes (which surefire adds to the test class path), makes R
# and target/resources.ap_ with Debian's aapt, and writes the test_config.properties through which
# Robolectric finds the app's manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=$PWD/target
res=() pkgs=()
unpack() { # $1: folder of AARs, $2: classes folder
    for aar in "$T/$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$T/aar-unpacked/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" "$2" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        if [ "$1" = aar ] && [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack aar "$T/classes"
unpack aar-test "$T/aar-test-classes"
mkdir -p "$T/generated-sources/r" "$T/assets" "$T/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=hu.mivebex.eventcountdownwidgetpro
PROPS
