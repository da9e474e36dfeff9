#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the classpath and builds R with Debian's aapt (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
stamp=$t/android-resources.stamp
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml build pom.xml $t/aar-files -newer "$stamp" | head -1)" ]; then
  exit 0
fi
mkdir -p $t/classes $t/test-classes
rm -rf $t/aar-res $t/generated-sources/r
packages=()
res_args=()
for aar in $t/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  dest=$t/classes
  case "$name" in monitor-*) dest=$t/test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$dir/res" ]; then
    mkdir -p $t/aar-res/"$name"
    cp -r "$dir/res" $t/aar-res/"$name"/
    res_args+=(-S $t/aar-res/"$name"/res)
  fi
done
find $t/aar-res -path '*/values*/*.xml' -exec sed -i -E \
  -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
  -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
find $t/aar-res -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
find $t/generated-sources/r -name R.java > $t/r-sources.txt
javac -nowarn -d $t/classes @$t/r-sources.txt
touch "$stamp"
