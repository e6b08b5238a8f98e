#!/usr/bin/env bash
# Starts the app as Android would (a Robolectric run on a 1280x720 TV screen) and plays the
# remote-control lines of KEYFILE. Usage: bash start.sh KEYFILE   (screenshots land in target/shots/)
# The stand-in web services answer on 127.0.0.1:80 from a copy of stubs/data (or of DATA_DIR),
# and stubs/hosts.sh points the services' host names at this machine (needs root).
set -euo pipefail
cd "$(dirname "$0")"
keys=$(realpath "${1:?usage: bash start.sh KEYFILE}")
bash stubs/hosts.sh
data=$(mktemp -d)
cp -r "${DATA_DIR:-stubs/data}"/. "$data"
mkdir -p target/stub-server
# StubServer with the handlers its main registers (other handlers use test-only libraries).
javac -nowarn -encoding UTF-8 -d target/stub-server stubs/server/stubs/StubServer.java \
  stubs/server/stubs/UpgradeProfileHandler.java stubs/server/stubs/PlaybillService.java \
  stubs/server/stubs/CurrentProgramService.java stubs/server/stubs/TimeService.java \
  stubs/server/stubs/FeedbackUpload.java
java -cp target/stub-server stubs.StubServer "$data" 80 > "$data.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -rf "$data" "$data.log"' EXIT
# A run that uses the push client (its KEYFILE names com.quadatec.stvpush) gets the stand-in push
# server on 127.0.0.1:20000, playing stubs/push/server.txt (or PUSH_SCRIPT), and the setting that
# names it (files/push_server); its log is printed at the end.
if grep -q 'com\.quadatec\.stvpush' "$keys"; then
  java stubs/server/stubs/PushServer.java 20000 "${PUSH_SCRIPT:-stubs/push/server.txt}" > "$data.push.log" 2>&1 &
  push=$!
  trap 'kill $server $push 2>/dev/null; echo "--- push server"; cat "$data.push.log"; rm -rf "$data" "$data.log" "$data.push.log"' EXIT
  mkdir -p target/app-files && echo 127.0.0.1:20000 > target/app-files/push_server
else
  rm -f target/app-files/push_server
fi
# The server waits while another run holds port 80: the app starts once it serves.
for i in $(seq 1 300); do
  grep -q '^StubServer on' "$data.log" 2>/dev/null && break
  sleep 0.5
done
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dkeys="$keys" \
  -DtrimStackTrace=false -Dsurefire.useFile=false
