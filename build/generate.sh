#!/usr/bin/env bash
# Runs in generate-sources: takes classes.jar out of each AAR that maven-dependency-plugin copied
# into target/aar and unpacks it into target/classes, where javac and surefire find it (the test-only
# ones, test-*.jar, reach surefire's class path as they are), then lets Debian's aapt compile
# src/main/res and write R.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/generated-sources/r target/res target/aar target/classes
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > "${aar%.aar}.jar"
  case "$aar" in */test-*) continue ;; esac
  unzip -qo "${aar%.aar}.jar" -d target/classes
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F target/res/resources.ap_ \
  --extra-packages com.android.letv.browser.liveTV:com.android.letv.browser.uikit:com.android.letv.browser.common:com.android.letv.browser.sdk:com.quadatec.stvpush:com.letv.tvos.appstore.ranklistsdk
# The project keeps its own Manifest.java; aapt's copy of the same permission names stays out.
rm -f target/generated-sources/r/com/android/letv/browser/Manifest.java
# javac inlines R's constants: when R changes, every class compiled against the old one goes.
sum=$(cat $(find target/generated-sources/r -name '*.java' | sort) | md5sum)
if [ "$sum" != "$(cat target/r.md5 2>/dev/null)" ]; then
  rm -rf target/test-classes/com target/classes/com/android/letv target/classes/com/quadatec target/classes/com/letv target/classes/org/adblockplus target/classes/com/db
  echo "$sum" > target/r.md5
fi
# R has no dependencies: compiled here, it sits in target/classes, on the class path of the main
# compile, which keeps the first commit's hand copies of R out of javac.
javac -nowarn -encoding UTF-8 -d target/classes $(find target/generated-sources/r -name '*.java')
