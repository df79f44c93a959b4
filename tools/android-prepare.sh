#!/usr/bin/env bash
# Unpacks every AAR that Maven resolved, puts their classes into target/classes, and compiles and links
# the app's and the AARs' resources with Debian's aapt2 (apt packages: aapt, android-framework-res, unzip).
# usage: android-prepare.sh <project basedir> <build directory>
# in:  <build>/aars.txt   dependency:list output, lines "g:a:aar:v:scope:/abs/path.aar"
# out: <build>/classes/**   contents of each AAR's classes.jar and libs/*.jar (on every class path)
#      <build>/aars/<g>/<a>/<v>/{AndroidManifest.xml,res/,R.txt,...}
#      <build>/resources.ap_  <build>/R.txt  <build>/generated-sources/r/**/R.java
set -euo pipefail
base=$1 target=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
app_pkg=study.pedagogy.partner
classes=$target/classes work=$target/aapt2 gen=$target/generated-sources/r
rm -rf "$target/aars" "$work" "$gen" && mkdir -p "$classes" "$work" "$gen"

# 1. unpack; list order is Maven's resolution order (direct dependencies first)
dirs=()
while IFS=: read -r g a v path; do
  dir=$target/aars/$g/$a/$v
  mkdir -p "$dir" && unzip -qo "$path" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # keep META-INF/*.kotlin_module: without them kotlinc cannot see top-level functions (viewModels, liveData, ...)
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  dirs+=("$dir")
done < <(sed -n 's/^ *\([^: ]*\):\([^: ]*\):aar:\([^: ]*\):[a-z]*:\([^ ]*\).*$/\1:\2:\3:\4/p' "$target/aars.txt")

# 2. aapt2 compile each AAR's res; overlay order: last -R wins, so the reversed list (deepest dependencies first)
overlays=() libs=()
for ((i = ${#dirs[@]} - 1; i >= 0; i--)); do
  dir=${dirs[i]}
  pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  # a library whose code uses R ships a non-empty R.txt; androidx.cardview's R is hand-written in src/main/java
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ] && [ "$pkg" != "$app_pkg" ]; then libs+=("$pkg=$dir"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    out=$work/$(echo "${dir#"$target"/aars/}" | tr / _).zip
    aapt2 compile --dir "$dir/res" -o "$out"
    overlays+=(-R "$out")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"

# 3. aapt2 link: resource apk (for Robolectric), R.txt, R.java for the app package
aapt2 link -o "$target/resources.ap_" -I "$fw" \
  --manifest "$base/src/main/AndroidManifest.xml" \
  -A "$base/src/main/assets" --warn-manifest-validation --auto-add-overlay "${overlays[@]}" -R "$work/app.zip" \
  --stable-ids "$base/src/main/aapt2-stable-ids.txt" \
  --java "$gen" --output-text-symbols "$target/R.txt"

# 3b. R.java for each library package: the symbols of its own R.txt with the linked values (what AGP does;
#     aapt2 --extra-packages would instead copy the whole app R into every package: ~5x more source for javac)
for pkg_dir in "${libs[@]}"; do
  pkg=${pkg_dir%%=*} dir=${pkg_dir#*=}
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
    { k = $2 " " $3; if (!(k in val) || seen[k]++) next; if (!($2 in n)) types[++nt] = $2
      lines[$2, ++n[$2]] = "    public static final " jt[k] " " $3 " = " val[k] ";" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (t = 1; t <= nt; t++) { ty = types[t]; print "  public static final class " ty " {"
            for (i = 1; i <= n[ty]; i++) print lines[ty, i]; print "  }" }
          print "}" }' "$target/R.txt" "$dir/R.txt" > "$gen/${pkg//.//}/R.java"
done

# 4. the hand-written androidx/cardview/R.java must agree with the linked table
while read -r name _ id; do
  type=${name#*:}; type=${type%%/*}; entry=${name#*/}; entry=${entry//./_}
  grep -qx "int $type $entry $id" "$target/R.txt" || { echo "stable id lost: $name = $id" >&2; exit 1; }
done < "$base/src/main/aapt2-stable-ids.txt"
[ ! -e "$gen/androidx/cardview/R.java" ] || { echo "a second androidx.cardview.R was generated" >&2; exit 1; }
echo "android-prepare: ${#dirs[@]} AARs, $((${#overlays[@]} / 2)) with res; R for $app_pkg + ${#libs[@]} library packages"
