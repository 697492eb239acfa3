#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar-main and
# target/aar-test, puts their classes on the class path and runs aapt once over the app's and
# the libraries' resources, so that every R (the app's and each library's) has the same ids.
set -e
cd "$(dirname "$0")"
T=target
unpack() { # $1: folder of AARs, $2: where their classes go
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        mkdir -p "$2"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    done
}
unpack $T/aar-main $T/classes
unpack $T/aar-test $T/test-classes

res_args=()
packages=com.androidadvance.topsnackbar
for aar in $T/aar-main/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done

newer=$(find src/main/AndroidManifest.xml src/main/res src/main/assets $T/aar-main -newer $T/resources.ap_ 2>/dev/null | head -1)
if [ -f $T/resources.ap_ ] && [ -z "$newer" ]; then
    exit 0
fi
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$packages" -F $T/resources.ap_
