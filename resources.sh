#!/bin/sh
# Run by Maven before it compiles: puts the classes of the AARs that Maven copied in target/classes, and
# links their resources, Capacitor's and the app's with aapt2 into target/app.apk and their R classes.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
packages= zips=
rm -rf target/res && mkdir -p target/res target/classes
for aar in target/dependency/*.aar; do
    dir=target/res/$(basename $aar .aar)
    unzip -qo $aar -d $dir
    [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d target/classes
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
    [ ! -d $dir/res ] || { aapt2 compile --dir $dir/res -o $dir.zip && zips="$zips $dir.zip"; }
done
aapt2 compile --dir $cap/res -o target/res/capacitor.zip
aapt2 compile --dir src/main/res -o target/res/app.zip
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml -A $cap/assets -o target/app.apk --java target/generated-sources/r \
    --custom-package com.getcapacitor.android --extra-packages ${packages#:} $zips target/res/capacitor.zip \
    -R target/res/app.zip
