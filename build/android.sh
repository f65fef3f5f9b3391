#!/bin/sh
# Part of the Maven build: pom.xml runs it after Maven has copied the AARs to target/aar and target/test-aar.
# Maven puts no AAR on a class path and has no Android resource step, so this unpacks each AAR, puts its
# classes on the class path, and has Debian's aapt make R and the resources APK from the app's res and the
# AARs' res; Robolectric finds them through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")/../target"
mkdir -p classes test-classes/com/android/tools generated-sources/r
res="" packages=""
for aar in aar/*.aar test-aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar")
    case $aar in
        test-*) (cd test-classes && jar xf "../$dir/classes.jar") ;;
        *) (cd classes && jar xf "../$dir/classes.jar")
           [ -d "$dir/res" ] && res="$res -S $dir/res"
           [ -s "$dir/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")" ;;
    esac
done
rm -rf classes/META-INF test-classes/META-INF
manifest="$(cd .. && pwd)/src/main/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$manifest" -S ../src/main/res $res --extra-packages "${packages#:}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.app.tw.siruba\n' \
    "$manifest" "$PWD/resources.apk" > test-classes/com/android/tools/test_config.properties
