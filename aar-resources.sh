#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after it has copied every AAR to target/aars.
# Maven can't put an AAR on a classpath, so each one's classes.jar is unpacked into target/classes;
# the app's res/ and the AARs' res/ are compiled with Debian's aapt into target/resources.apk, which
# Robolectric loads (src/test/resources/com/android/tools/test_config.properties), and the R classes
# that aapt writes are compiled into target/classes too.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar r
mkdir -p aar r classes
res=()
packages=()
for aar in aars/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d classes
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know the <id name="..."/> shorthand
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d classes $(find r -name R.java)
