#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that the dependency plugin copied, the
# app's from target/aars into target/classes, androidx.test's from target/test-aars into
# target/test-classes; packs the sample database into res/raw/database; and runs Debian's aapt to
# make R (for the app and each AAR's package) and target/resources.ap_.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/generated-res"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/generated-res/raw" "$t/classes" "$t/test-classes"

packages=()
res=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ "$(basename "$(dirname "$aar")")" = aars ]; then
        (cd "$t/classes" && jar xf "$dir/classes.jar")
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    else
        (cd "$t/test-classes" && jar xf "$dir/classes.jar")
    fi
done
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"

(cd "$top/src/main/database" && jar cfM "$t/generated-res/raw/database.zip" default.realm)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -J "$t/generated-sources/r" -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" -S "$t/generated-res" "${res[@]}" -A "$top/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
