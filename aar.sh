#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar into target/classes, then links their resources
# with the app's through Debian's aapt: target/app.ap_ for Robolectric and the libraries' R classes.
set -e
cd target
rm -rf lib gen && mkdir -p lib gen classes
res= pk=
for a in aar/*.aar; do
  d=lib/$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d classes; done
  [ -d $d/res ] && res="$res -S $d/res"
  pk="$pk:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
# aapt 1 reads neither <id name> nor the framework's newer lStar attribute.
find lib -path '*/res/values*' -name '*.xml' | xargs sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/android:lStar/lStar/g'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pk#:} -J gen -F app.ap_
rm gen/com/garvazo/invoicemate/R.java
javac -nowarn -d classes $(find gen -name R.java)
