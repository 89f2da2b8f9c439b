#!/bin/sh
# Stands in for the office's XMPP (IM) server: starts Debian's prosody on 127.0.0.1 with the
# accounts of the OA server's users (stubs/oa-server/seed.json). User name: the user id; password:
# as the app's DLLoginUtil.loginIM sends it, SHA-1 of (userid + password) in GB2312, upper-case hex.
# Usage: stubs/xmpp/start.sh [PORT]   (default 5222, or XMPP_PORT). Data, log and pid go to
# XMPP_DIR (default /tmp/oa-xmpp). Idempotent: a prosody already running from XMPP_DIR is kept.
# Needs prosody (apt-get install prosody) and python3; runs as root or as a normal user.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
PORT=${1:-${XMPP_PORT:-5222}}
DIR=${XMPP_DIR:-/tmp/oa-xmpp}
SEED=${OA_SERVER_SEED:-$HERE/../oa-server/seed.json}
CFG=$DIR/prosody.cfg.lua

if [ -f "$DIR/prosody.pid" ] && kill -0 "$(cat "$DIR/prosody.pid")" 2>/dev/null; then
	echo "prosody already running (pid $(cat "$DIR/prosody.pid")) on 127.0.0.1:$(cat "$DIR/port" 2>/dev/null)"
	exit 0
fi
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }

mkdir -p "$DIR/data" "$DIR/certs"
sed -e "s#@DIR@#$DIR#g" -e "s#@PORT@#$PORT#g" "$HERE/prosody.cfg.lua" > "$CFG"
echo "$PORT" > "$DIR/port"

# The accounts: one per user of the OA server's seed data.
python3 - "$SEED" <<'PY' | while read -r user pass; do prosodyctl --config "$CFG" register "$user" 127.0.0.1 "$pass" >/dev/null; done
import hashlib, json, sys
for u in json.load(open(sys.argv[1], encoding="utf-8"))["users"]:
    print(u["userid"], hashlib.sha1((u["userid"] + u["password"]).encode("gb2312")).hexdigest().upper())
PY

# prosody runs in the foreground; keep it in the background with its pid in $DIR/prosody.pid.
nohup prosody --config "$CFG" > "$DIR/prosody.out" 2>&1 &
for i in $(seq 1 50); do
	if python3 -c "import socket,sys; socket.create_connection(('127.0.0.1', $PORT), 0.2)" 2>/dev/null; then
		echo "prosody on 127.0.0.1:$PORT (data in $DIR)"
		exit 0
	fi
	sleep 0.2
done
echo "prosody did not start; see $DIR/prosody.out and $DIR/prosody.err" >&2
exit 1
