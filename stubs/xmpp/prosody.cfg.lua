-- Stands in for the office's XMPP (IM) server: Debian's prosody on loopback, plain SASL without
-- TLS (the app's Smack 3.2.1 is old), one virtual host 127.0.0.1 (the app uses its server
-- address as the XMPP service name). stubs/xmpp/start.sh copies this file into a temp dir and
-- replaces @DIR@ (data, pid and log) and @PORT@ (client port) before starting prosody.

run_as_root = true
prosody_user = "root"
data_path = "@DIR@/data"
certificates = "@DIR@/certs"
pidfile = "@DIR@/prosody.pid"
log = { info = "@DIR@/prosody.log"; error = "@DIR@/prosody.err" }

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "presence"; "message"; "iq";
	"private"; "vcard_legacy"; "version"; "uptime"; "time"; "ping"; "offline"; "posix";
}
modules_disabled = { "s2s"; "tls"; "dialback"; "http"; "admin_socket" }

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

VirtualHost "127.0.0.1"
