#!/usr/bin/env bash
# Run by Maven: unzips the aars in target/aar/{main,test} onto the classpath (-n: project classes of the same
# name keep winning), runs aapt for R.java and target/resources.ap_, and points Robolectric at both.
set -euo pipefail
base=$1; target=$2; pkg=$3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
shopt -s nullglob

for scope in main test; do
  classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target"/aar/$scope/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
      unzip -q "$aar" -d "$dir"
      # aapt1 does not know the <id name="x"/> shorthand
      [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      unzip -qn "$jar" -d "$classes"
    done
  done
done

res_args=(-S "$base/src/main/res")   # first -S wins on conflicts
extra=()
for dir in "$target"/aar/main/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
