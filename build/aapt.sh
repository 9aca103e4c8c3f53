#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied, puts their classes on the class path and
# links the app's res with theirs through aapt, writing R for every package and target/app.ap_.
# Arguments: the folder of the copied AARs, the folder for R, target, framework-res.apk.
set -euo pipefail
aars=$1 gen=$2 target=$3 framework=$4
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$aars/unpacked
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"
res=() packages=()
for aar in "$aars"/compile/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$aars"/test/*.aar; do
    [ -e "$aar" ] || continue
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done
# ViewPagerIndicator comes as sources: only CirclePageIndicator and the interface it implements.
for apklib in "$aars"/compile/*.apklib; do
    dir=$unpacked/$(basename "$apklib" .apklib)
    unzip -qo "$apklib" -d "$dir"
    mkdir -p "$gen/com/viewpagerindicator"
    cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$gen/com/viewpagerindicator/"
    res+=(-S "$dir/res")
    packages+=(com.viewpagerindicator)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    --auto-add-overlay --extra-packages "$extra" -I "$framework" -J "$gen" -F "$target/app.ap_"
