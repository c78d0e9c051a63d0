#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt into target/resources.ap_ (read by Robolectric) and writes
# R.java for the app and for every AAR package, so code that reads its own R at run time finds it.
# Usage: aapt-r.sh <basedir> <target>
set -euo pipefail
B=$1 T=$2
S=() P=()
for d in "$T"/aar/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    n=$(basename "$d")
    rm -rf "$T/aar-res/$n"; mkdir -p "$T/aar-res"; cp -r "$d/res" "$T/aar-res/$n"
    # aapt v1 reads neither aapt2's <id name=""/> nor API 31's android:lStar.
    find "$T/aar-res/$n" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:(lStar)"\s*/>##g' {} +
    find "$T/aar-res/$n" -name '*.xml' -exec sed -i -E -e 's#\s+android:(lStar)="[^"]*"##g' {} +
    S+=(-S "$T/aar-res/$n")
  fi
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -F "$T/resources.ap_"
