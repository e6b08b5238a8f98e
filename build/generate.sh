#!/usr/bin/env bash
# Runs in generate-sources: unpacks classes.jar of each AAR that maven-dependency-plugin copied into
# target/aar (the test-only ones into target/test-classes, the rest into target/classes, so that
# javac and surefire find them), then lets Debian's aapt compile src/main/res and write R.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/generated-sources/r target/res target/aar target/classes target/test-classes
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  out=target/classes
  case "$aar" in */test-*) out=target/test-classes ;; esac
  unzip -p "$aar" classes.jar > "${aar%.aar}.jar"
  unzip -qo "${aar%.aar}.jar" -d "$out"
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F target/res/resources.ap_ \
  --extra-packages com.android.letv.browser.uikit:com.android.letv.browser.common:com.android.letv.browser.sdk:com.quadatec.stvpush:com.letv.tvos.appstore.ranklistsdk
# The project keeps its own Manifest.java; aapt's copy of the same permission names stays out.
rm -f target/generated-sources/r/com/android/letv/browser/Manifest.java
# R has no dependencies: compiled here, it sits in target/classes, on the class path of the main
# compile, which keeps the first commit's hand copies of R out of javac.
javac -nowarn -encoding UTF-8 -d target/classes $(find target/generated-sources/r -name '*.java')
