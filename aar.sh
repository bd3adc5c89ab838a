#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to target/classes,
# their resources beside the app's into one aapt run, which writes the R classes and target/app.ap_.
set -e
jar=$1
mkdir -p target/classes target/r
res="-S src/main/res"
pkgs=""
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "../$(basename "$aar")")
    [ -f "$dir/classes.jar" ] && (cd target/classes && "$jar" xf "../../$dir/classes.jar")
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J target/r -F target/app.ap_
