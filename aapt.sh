#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs
# to target/aar (compile+runtime scope) and target/aar-test (test scope only). It
# 1. unpacks each AAR, and its classes.jar (+ libs/*.jar) into target/classes (target/test-classes for test AARs),
# 2. runs aapt over the app's and the libraries' res/: R.java for the app package and for every library
#    package that has an R.txt, and the resource apk target/resources.ap_ that Robolectric loads,
# 3. compiles those R classes into target/classes.
set -e
T=$PWD/target; res=""; pkgs=""
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d="${a%.aar}"; mkdir -p "$d" && unzip -qo "$a" -d "$d"
  case "$a" in "$T"/aar-test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res="$res -S $d/res"
  fi
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
# stubs/res holds the resources of the stand-in libraries (com.db.policylib's colorAccent)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "com.db.policylib$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name '*.java')
