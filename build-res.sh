#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes on the class paths and makes R with aapt.
# Run by Maven (exec-maven-plugin) in generate-sources; $1 is the framework-res.apk to link against.
set -e
T=target
mkdir -p $T/aars $T/classes $T/test-aar-classes $T/generated-sources/r
res="" pkgs=""
for dir in aar-files test-aar-files; do
  out=$T/classes; [ $dir = test-aar-files ] && out=$T/test-aar-classes
  for aar in $T/$dir/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf $T/aars/$name && mkdir -p $T/aars/$name
    (cd $T/aars/$name && jar xf "$OLDPWD/$aar")
    for j in $T/aars/$name/classes.jar $T/aars/$name/libs/*.jar; do
      [ -e "$j" ] && (cd $out && jar xf "$OLDPWD/$j")
    done
    if [ $dir = aar-files ] && [ -d $T/aars/$name/res ]; then
      res="$res -S $T/aars/$name/res"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aars/$name/AndroidManifest.xml | head -n 1)"
    fi
  done
  rm -f $out/META-INF/MANIFEST.MF
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I "$1" --extra-packages "${pkgs#:}" -J $T/generated-sources/r -F $T/resources.ap_
