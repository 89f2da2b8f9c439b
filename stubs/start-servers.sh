#!/bin/sh
# Starts the two stand-ins for the office's servers on this machine, loopback only (README,
# "Servers"): the OA HTTP server (stubs/oa-server/java/oaserver, seed data stubs/oa-server/seed.json) on
# 127.0.0.1:${OA_SERVER_PORT:-8080} and prosody (stubs/xmpp) on 127.0.0.1:${XMPP_PORT:-5222}.
# Idempotent: a server already answering on its port is left running. Logs and pids go to
# ${OA_SERVER_DIR:-/tmp/oa-server} and ${XMPP_DIR:-/tmp/oa-xmpp}. Set NO_XMPP=1 to skip prosody.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
OA_PORT=${OA_SERVER_PORT:-8080}
OA_DIR=${OA_SERVER_DIR:-/tmp/oa-server}
export XMPP_DIR=${XMPP_DIR:-/tmp/oa-xmpp}

listening() {
	python3 -c "import socket,sys; socket.create_connection(('127.0.0.1', int(sys.argv[1])), 0.3)" "$1" 2>/dev/null
}

# --- XMPP ---
if [ -z "${NO_XMPP:-}" ]; then
	"$HERE/xmpp/start.sh" "${XMPP_PORT:-5222}"
fi

# --- OA server ---
if [ -f "$OA_DIR/server.pid" ] && kill -0 "$(cat "$OA_DIR/server.pid")" 2>/dev/null && listening "$OA_PORT"; then
	echo "OA server already running (pid $(cat "$OA_DIR/server.pid")) on 127.0.0.1:$OA_PORT"
	exit 0
fi
if listening "$OA_PORT"; then
	echo "port $OA_PORT is taken by another program" >&2
	exit 1
fi
mkdir -p "$OA_DIR/classes"
GSON=${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar}
if [ ! -f "$GSON" ]; then
	mvn -q -B -ntp dependency:get -Dartifact=com.google.code.gson:gson:2.8.9 >/dev/null
fi
javac -nowarn -encoding UTF-8 -d "$OA_DIR/classes" -cp "$GSON" \
	"$HERE"/oa-server/java/oaserver/*.java "$HERE/java/com/caj/encrypt/DES.java"
OA_XMPP_SETPASS="$HERE/xmpp/setpass.sh" nohup java -cp "$OA_DIR/classes:$GSON" oaserver.OaServer "$OA_PORT" \
	"${OA_SERVER_SEED:-$HERE/oa-server/seed.json}" > "$OA_DIR/server.log" 2>&1 &
echo $! > "$OA_DIR/server.pid"
for i in $(seq 1 50); do
	if listening "$OA_PORT"; then
		echo "OA server on http://127.0.0.1:$OA_PORT/mobileoa (log $OA_DIR/server.log)"
		exit 0
	fi
	sleep 0.2
done
echo "OA server did not start; see $OA_DIR/server.log" >&2
exit 1
