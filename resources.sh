#!/bin/sh
# Run by Maven: puts the copied AARs' classes in target/classes; links all resources with aapt2.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
packages= zips=
mkdir -p target/res
for aar in target/dependency/*.aar; do
    dir=target/res/$(basename $aar .aar)
    unzip -qo $aar -d $dir
    unzip -qo $dir/classes.jar -d target/classes
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
    [ ! -d $dir/res ] || { aapt2 compile --dir $dir/res -o $dir.zip && zips="$zips $dir.zip"; }
done
aapt2 compile --dir $cap/res -o target/res/cap.zip
aapt2 compile --dir src/main/res -o target/res/app.zip
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -A $cap/assets \
    --manifest src/main/AndroidManifest.xml -o target/app.apk --java target/generated-sources/r \
    --custom-package com.getcapacitor.android --extra-packages ${packages#:} $zips target/res/cap.zip \
    -R target/res/app.zip
