#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin listed: each classes.jar goes into target/classes
# (test-only AARs into target/test-aar-classes, which surefire adds to the classpath). Then aapt
# compiles the app's and the AARs' resources with the assets into R.java and target/resources.ap_,
# which Robolectric loads.
set -eu
framework=$1
t=target
rm -rf $t/aars $t/test-aar-classes $t/generated-sources/r
mkdir -p $t/aars $t/classes $t/test-aar-classes $t/generated-sources/r
resdirs=(-S src/main/res)
packages=()
unpack() {
    local d=$t/aars/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
}
for aar in $(tr ':' '\n' < $t/aars-main.txt); do
    unpack "$aar" $t/classes
    d=$t/aars/$(basename "$aar" .aar)
    if [ -d "$d/res" ]; then
        # aapt 10 takes ids only in the <item type="id"> form.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
        resdirs+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $(tr ':' '\n' < $t/aars-test.txt); do
    if ! tr ':' '\n' < $t/aars-main.txt | grep -qxF "$aar"; then unpack "$aar" $t/test-aar-classes; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resdirs[@]}" -A src/main/assets \
    -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
