#!/usr/bin/env bash
# Points the hosts of the web services the app calls at 127.0.0.1, where stubs/server/stubs/StubServer.java
# answers for them. Run as root. Writes ONE line to /etc/hosts, marked "# letv-browser stand-ins", and
# replaces that line on every run.
# Only hosts the code calls as services are listed; sites a WebView merely shows are left alone.
set -euo pipefail

HOSTS_FILE=${HOSTS_FILE:-/etc/hosts}
MARK='# letv-browser stand-ins'
NAMES=(
  # home-page CMS, play settings, navigator, video parsing and its ads
  suggest.example browser.example navigator.example vpsea.flvcd.com ad.example
  # ad SDK (com.letv.adlib): ad requests and tracking
  ark.letv.com
  # video files the player is given (stand-in media host)
  media.example
  # upgrade check, feedback / crash-log upload, usage logs
  api.upgrade.example upload.example log.tvbrowser.example
  # live TV: channel lists, time, programme guides, shopping streams, stream balancers
  hdtv-api.example interact.example live-api.example api.live.example api.hdtv.letv.com api.letv.com
  www.tvmao.com live.gslb.example live.cdn.example live.g3proxy.stream.example live.g3proxy.cdn.example
  # search and suggestions
  m.baidu.com www.baidu.com v.baidu.com so.letv.com
  # live-TV app download (Dianshijia)
  download.dianshijia.cn
  # push client: directory of push server addresses (the push server itself is stubs/server/stubs/PushServer.java)
  push.stvpush.example
  # ad-block filter lists
  raw.githubusercontent.com easylist-downloads.adblockplus.org adblocklist.sinaapp.com
)

if [ ! -w "$HOSTS_FILE" ]; then
  echo "hosts.sh: $HOSTS_FILE is not writable (run as root)" >&2
  exit 1
fi

line="127.0.0.1 ${NAMES[*]} $MARK"
kept=$(grep -vF -- "$MARK" "$HOSTS_FILE" || true)
# /etc/hosts may be a bind mount (containers): rewrite it in place rather than replacing the file.
printf '%s\n%s\n' "$kept" "$line" > "$HOSTS_FILE"
echo "hosts.sh: ${#NAMES[@]} hosts -> 127.0.0.1 in $HOSTS_FILE"
