#!/usr/bin/env bash
# Does the Android build's part that Maven has no plugin for (run by the pom at generate-sources):
# unpacks the AARs that the pom copied to target/aars and target/test-aars, puts their classes on the
# class path (target/classes, target/test-classes), makes R for the app and for each library that
# reads its own R, packs the resources and assets into target/resources.ap_ with Debian's aapt, and
# writes BuildConfig the way Android's build writes it.
#   usage: android-resources.sh <basedir> <build directory> <build type>
set -euo pipefail
base=$1 target=$2 build_type=$3
gen=$target/generated-sources/r
unpacked=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
package=com.pa.calllog.tracker

rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"

unpack() { # <aar> <classes directory>
  local dir=$unpacked/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

# aapt v1 does not read three constructs of aapt2's era in these libraries' resources
res_dirs=() extra=()
for dir in "$unpacked"/*/; do
  res=$dir/res
  if [ -d "$res" ] && [ -n "$(ls -A "$res")" ]; then
    find "$res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' \
      -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' {} +
    find "$res" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' -o -path '*/menu*/*.xml' \) \
      -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && (set +o pipefail; unzip -p "$dir/classes.jar" | grep -aq "${pkg//.//}/R\\$"); then
    extra+=("$pkg")
  fi
done

extra_packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_dirs[@]}" -A "$base/src/main/assets" -J "$gen" \
  --extra-packages "$extra_packages" -F "$target/resources.ap_"

debug=false
[ "$build_type" = debug ] && debug=true
version_code=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml")
version_name=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml")
cat > "$gen/${package//.//}/BuildConfig.java" <<JAVA
/**
 * Automatically generated file. DO NOT MODIFY
 */
package $package;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("$debug");
  public static final String APPLICATION_ID = "$package";
  public static final String BUILD_TYPE = "$build_type";
  public static final int VERSION_CODE = $version_code;
  public static final String VERSION_NAME = "$version_name";
}
JAVA
