#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# every AAR, direct or transitive, to target/aar-files/<scope>/.
#   args: <basedir> <target dir> <framework-res.apk> [extra own packages, colon-separated]
#   needs: aapt, aidl, android-framework-res, unzip (Debian packages)
# 1. unpacks each AAR to target/aar/<name>/ and unzips its classes.jar and libs/*.jar into target/classes
#    (test-scope AARs: target/test-classes), which Maven already puts on every class path
# 2. turns src/main/aidl/** into Java under target/generated-sources/r
# 3. runs aapt once over src/main/res + every non-test AAR's res/: R.java for the app package, the extra own
#    packages and each AAR package that has resources, and target/app-res.apk for Robolectric
set -euo pipefail
base=$1 target=$2 framework=$3 extra=${4:-}
for tool in aapt aidl unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install aapt aidl android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }
gen=$target/generated-sources/r
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$gen" "$target/classes" "$target/test-classes"
res=() pkgs=()
for scopedir in "$target"/aar-files/*/; do
  scope=$(basename "$scopedir")
  out=$target/classes; [ "$scope" = test ] && out=$target/test-classes
  for aar in "$scopedir"*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$scope" != test ] && [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
if [ -d "$base/src/main/aidl" ]; then
  find "$base/src/main/aidl" -name '*.aidl' | while read -r f; do
    grep -qE '^\s*(interface|oneway interface)' "$f" || continue
    aidl -I"$base/src/main/aidl" -o"$gen" "$f"
  done
fi
[ -n "$extra" ] && pkgs+=("$extra")
# -M must be a file named AndroidManifest.xml; first -S wins, --auto-add-overlay lets the AARs add resources
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/app-res.apk"
echo "aapt: R.java for $(find "$gen" -name R.java | wc -l) packages, $target/app-res.apk"
