#!/usr/bin/env bash
# Does for `mvn` what the Android Gradle plugin would: unpacks the AARs Maven resolved (classes
# for kotlinc and the tests, res/ for aapt), then has Debian's aapt make R and target/resources.ap_.
# Called by pom.xml from the project root with the main and the test AARs, each ':'-separated.
set -euo pipefail
res=(-S src/main/res)
packages=()

unpack() { # <AARs> <folder for their classes>
    local IFS=: aar dir jar
    for aar in $1; do
        dir=target/aars/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" "$2" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}

unpack "$1" target/aar-classes/main
extra=$(IFS=:; echo "${packages[*]}")
unpack "$2" target/aar-classes/test

mkdir -p target/generated-sources/r target/classes
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
javac -nowarn -d target/classes $(find target/generated-sources/r -name '*.java')
