#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res into target/aar-res), patches their res for
# aapt v1 (tools/fixres.py), runs aapt to make the R classes and the resource apk, and writes
# Robolectric's test_config.properties. Usage: android-res.sh <basedir> <app package>
set -euo pipefail
base=$1; pkg=$2
T=$base/target
FW=/usr/share/android-framework-res/framework-res.apk
# R classes the project's files import under other packages than the app's
APP_R_PACKAGES="com.welredex.compass com.welredex.notifications com.welredex.prayerlibrary com.welredex.qiblacompass com.welredex.settings res"
rm -rf "$T/aar-x" "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/aar-res" "$T/generated-sources/r" "$T/classes"
extra=""
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar)
  x=$T/aar-x/$n
  unzip -q -o "$aar" -d "$x" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then cp -r "$x/res" "$T/aar-res/$n"; fi
  if [ -s "$x/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | sed 's/package="//;s/"//')
    case ":$extra:" in *":$p:"*) ;; *) extra="$extra:$p";; esac
  fi
done
for p in $APP_R_PACKAGES; do extra="$extra:$p"; done
rm -f "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA
python3 "$base/tools/fixres.py" "$T/aar-res" "$FW"
args=(-S "$base/src/main/res")
for d in "$T"/aar-res/*; do [ "$(basename "$d")" = _compat ] || args+=(-S "$d"); done
args+=(-S "$T/aar-res/_compat")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I "$FW" --extra-packages "${extra#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$pkg
PROPS
echo "android-res: R for $(ls -R "$T/generated-sources/r" | grep -c 'R.java') packages"
