#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that the dependency plugin
# copied, puts their classes into target/classes (target/test-classes for the test AARs), links the
# app's and the libraries' resources with Debian's aapt into target/resources.ap_ and writes R.
set -euo pipefail
base=$1
target=$2
app=fr.calrevio.player
gen=$target/generated-sources/r
unpacked=$target/aar-unpacked
rm -rf "$gen" "$unpacked"
mkdir -p "$gen" "$unpacked" "$target/classes" "$target/test-classes"

# Unpack each AAR and its jars.
unpack() { # unpack <copied aar dir> <classes dir>
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=$unpacked/$(basename "$(dirname "$aar")")
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  return 0
}
unpack "$target/aar" "$target/classes"
unpack "$target/test-aar" "$target/test-classes"

# aapt v1 reads older resource syntax: patch the libraries' resources.
find "$unpacked" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
find "$unpacked" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 \
  | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

libs=()
for res in "$unpacked"/*/res; do
  [ -d "$res" ] && libs+=(-S "$res")
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${libs[@]}" \
  -J "$gen" -F "$target/resources.ap_"

# The app's R keeps constant fields; each library package gets an R whose nested classes extend the
# app's, so the libraries' bytecode finds every merged resource id through the superclass.
appR=$gen/${app//.//}/R.java
sed -i -e 's/public static final class /public static class /' "$appR"
kinds=$(sed -n -E 's/^ *public static class ([A-Za-z_]+) \{.*/\1/p' "$appR")
for manifest in "$unpacked"/*/AndroidManifest.xml; do
  sed -n -E 's/.*package="([^"]+)".*/\1/p' "$manifest" | head -n 1
done | sort -u | while read -r pkg; do
  [ "$pkg" = "$app" ] && continue
  mkdir -p "$gen/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for kind in $kinds; do
      echo "  public static final class $kind extends $app.R.$kind {}"
    done
    echo "}"
  } > "$gen/${pkg//.//}/R.java"
done
