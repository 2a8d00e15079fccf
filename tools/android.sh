#!/bin/bash
# Called by pom.xml before compiling: unpacks the AARs that Maven copied to target/aar (classes
# into target/classes, androidx test AARs into target/test-classes), makes R for the app and the
# libraries with Debian's aapt, and copies the Kotlin sources for kapt without BookDao_Impl.java.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/kapt-src $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r $T/kapt-src
packages=()
res=()
for aar in $(cd $T/aar && find . -name '*.aar' | sort); do
    dir=$T/aar-x/${aar%.aar}
    mkdir -p "$dir"
    unzip -qo "$T/aar/$aar" -d "$dir"
    out=$T/classes
    case "$aar" in ./androidx/*) out=$T/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$out" = $T/classes ] && [ -n "$package" ] && packages+=("$package")
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ \
    --extra-packages "$extra" -S src/main/res "${res[@]}"
(cd src/main/java && find . -name '*.kt' -exec cp --parents {} ../../../$T/kapt-src/ \;)
(cd stubs/java && find . -name '*.kt' -exec cp --parents {} ../../$T/kapt-src/ \;)
