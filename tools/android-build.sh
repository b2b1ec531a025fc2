#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class paths, links the app's and the libraries' resources with
# Debian's aapt into R.java and resources.ap_, and tells Robolectric where they are.
# Usage: android-build.sh <project dir> <build dir>
set -euo pipefail
base="$1"
build="$2"
framework=/usr/share/android-framework-res/framework-res.apk
x="$build/aar-x"
mkdir -p "$x" "$build/classes" "$build/test-classes" "$build/generated-sources/r" "$build/rtxt"

# classes.jar and libs/*.jar of each AAR into the given class folder (META-INF kept for kotlinc)
unpack() {
  local aar="$1" classes="$2" d
  d="$x/$(basename "$aar" .aar)"
  [ -f "$d/.done" ] && return 0
  rm -rf "$d" && mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  # aapt v1 reads neither <id name=".."/> nor a format on android: attrs inside a styleable
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
  fi
  touch "$d/.done"
}
shopt -s nullglob
for aar in "$build"/aars/*.aar; do unpack "$aar" "$build/classes"; done
for aar in "$build"/test-aars/*.aar; do unpack "$aar" "$build/test-classes"; done

# every @id the libraries use, declared once (some use @id before any @+id)
ids="$build/extra-ids/values"
mkdir -p "$ids"
res_args=()
for aar in "$build"/aars/*.aar; do
  d="$x/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  [ -d "$d/assets" ] && res_args+=(-A "$d/assets")
done
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  for aar in "$build"/aars/*.aar; do
    d="$x/$(basename "$aar" .aar)"
    [ -d "$d/res" ] && grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$d/res" || true
  done | sed -E 's#@\+?id/##' | sort -u | sed -E 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$ids/ids.xml"

gen="$build/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -S "$build/extra-ids" -A "$base/src/main/assets" \
  -I "$framework" -J "$gen" --output-text-symbols "$build/rtxt" -F "$build/resources.ap_"

# each library's R class, from its own R.txt with the values the app's link gave
declare -A names
for aar in "$build"/aars/*.aar; do
  d="$x/$(basename "$aar" .aar)"
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = "com.android.tools.pdfconverter212" ] && continue
  names[$pkg]+="$d/R.txt "
done
for pkg in "${!names[@]}"; do
  out="$gen/${pkg//.//}"
  mkdir -p "$out"
  # shellcheck disable=SC2086
  cat ${names[$pkg]} | awk '{print $2" "$3}' | sort -u > "$build/rtxt/want.txt"
  awk -v pkg="$pkg" '
    NR == FNR { want[$0] = 1; next }
    ($2 " " $3) in want {
      arr = $1 == "int[]"; type = $2; name = $3; $1 = $2 = $3 = ""; value = substr($0, 4)
      if (!(type in seen)) { seen[type] = 1; order[++n] = type }
      body[type] = body[type] "    public static final " (arr ? "int[] " : "int ") name " = " value ";\n"
    }
    END {
      print "package " pkg ";\npublic final class R {"
      for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
      print "}"
    }' "$build/rtxt/want.txt" "$build/rtxt/R.txt" > "$out/R.java"
done

# where Robolectric finds the manifest, the linked resources and the assets
cfg="$build/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_merged_assets=$base/src/main/assets
EOF
