#!/usr/bin/env bash
# Android build steps Maven has no plugin for.
#   android.sh aars TARGET          unpack the AARs that maven-dependency-plugin copied into
#                                   TARGET/aars/{main,all}: classes of the runtime ones into
#                                   TARGET/classes, of the test-only ones into TARGET/test-classes.
#   android.sh resources TARGET SRC APK
#                                   link src/main/res with each AAR's res against Debian's
#                                   framework-res: R.java into SRC, resources apk (with
#                                   src/main/assets) into APK.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=$1 target=$2
exploded=$target/aars/exploded

if [ "$mode" = aars ]; then
    rm -rf "$exploded"
    mkdir -p "$exploded" "$target/classes" "$target/test-classes"
    for aar in "$target"/aars/all/*.aar; do
        name=$(basename "$aar" .aar)
        out=$target/classes
        [ -e "$target/aars/main/$name.aar" ] || out=$target/test-classes
        unzip -q -o "$aar" -d "$exploded/$name"
        [ -f "$exploded/$name/classes.jar" ] && unzip -q -o "$exploded/$name/classes.jar" -d "$out" -x 'META-INF/*' && unzip -q -o "$exploded/$name/classes.jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true
        # aapt v1 does not know aapt2's <id name=.../> form.
        if [ -d "$exploded/$name/res" ] && [ "$out" = "$target/classes" ]; then
            { grep -rl '<id name=' "$exploded/$name/res" || true; } | xargs -r sed -i 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g'
        else
            rm -rf "$exploded/$name/res"
        fi
    done
    exit 0
fi

src=$3 apk=$4
args=()
packages=()
for dir in "$exploded"/*/; do
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${args[@]}" \
    -A src/main/assets \
    ${extra:+--extra-packages "$extra"} \
    -J "$src" -F "$apk"
