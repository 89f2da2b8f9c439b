#!/bin/sh
# Stands in for the office's XMPP (IM) server: called by the OA server stand-in when a user
# changes the password (OA_XMPP_SETPASS), with the user id and the new XMPP password.
# Usage: stubs/xmpp/setpass.sh USERID XMPP-PASSWORD
DIR=${XMPP_DIR:-/tmp/oa-xmpp}
[ -f "$DIR/prosody.cfg.lua" ] || exit 0
exec prosodyctl --config "$DIR/prosody.cfg.lua" register "$1" 127.0.0.1 "$2" >/dev/null
