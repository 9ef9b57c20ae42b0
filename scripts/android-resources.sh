#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): puts the AARs' classes into
# target/classes, links the library's res with the AARs' res through Debian's aapt (R classes and
# the resource apk that Robolectric reads), and builds the Unreal native stand-in with gcc.
set -euo pipefail
target=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$PWD/src/main/AndroidManifest.xml

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/native"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$target/aar/$name"
    for jar in "$target/aar/$name/classes.jar" "$target/aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aar/$name/AndroidManifest.xml" | head -n 1)")
    if [ -d "$target/aar/$name/res" ]; then
        res_args+=(-S "$target/aar/$name/res")
    fi
done

# Three rewrites that make the AARs' res acceptable to aapt v1.
find "$target"/aar/*/res -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
find "$target"/aar/*/res -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.pribevan.mars
EOF

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    stubs/unreal/UnrealNative.c -o "$target/native/libUnrealNative.so"
