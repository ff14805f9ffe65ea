#!/bin/bash
# Puts each AAR's classes on the class path and links the app's resources over theirs with aapt2 into
# target/app.apk and R; Robolectric finds them through com/android/tools/test_config.properties.
set -e
cd target
rm -rf aar flat gen && mkdir -p aar flat gen classes/com/android/tools
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
    if [ -d "$d/res" ]; then
        aapt2 compile --dir "$d/res" -o "flat/${d#aar/}.zip"
        res="$res -R flat/${d#aar/}.zip"
    fi
    [ -s "$d/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link -o app.apk -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
    --non-final-ids --auto-add-overlay --extra-packages "${packages#:}" --java gen $res -R flat/app.zip
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=app.ixsarex\n' \
    "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/app.apk" > classes/com/android/tools/test_config.properties
