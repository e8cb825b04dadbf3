#!/usr/bin/env bash
# Run by the pom (generate-sources) in target/: unpacks the AARs that Maven copied, puts their
# classes on the class paths and makes R and the resource package with Debian's aapt.
# Arguments: the project's folder and framework-res.apk.
set -e
base="$1"
framework="$2"

unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="${aar%.aar}"
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi
        done
    done
}
unpack aar classes
unpack test-aar test-classes

res=""
pkgs=""
for d in aar/*/; do
    [ -d "$d/res" ] || continue
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" $res --extra-packages "${pkgs#:}" -J generated-sources/r -F tvmote.ap_
