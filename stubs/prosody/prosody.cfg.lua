-- Prosody (Debian's XMPP server) for the app's chat on this machine: one virtual host, localhost,
-- on port 5222, run as the current user, with its data, pid file, log and certificate under the
-- directory given in the environment variable PROSODY_RUN_DIR (stubs.server.Prosody sets it to
-- target/prosody). STARTTLS is offered with the self-signed certificate that stubs.server.Prosody
-- makes there, but not required, and plain authentication is allowed on localhost. Accounts are
-- kept by the replacement server (profile id as user name, session token as password).
local dir = ENV_PROSODY_RUN_DIR or "target/prosody"

run_as_root = true
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log", error = dir .. "/prosody.err" }

interfaces = { "127.0.0.1", "::1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "carbons"; "private"; "vcard4"; "vcard_legacy";
	"version"; "uptime"; "time"; "ping"; "register"; "posix"; "offline"; "blocklist";
}
modules_disabled = { "s2s"; "http"; "http_files"; "bosh"; "websocket" }

authentication = "internal_plain"
storage = "internal"
allow_registration = false
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
certificates = dir
ssl = { certificate = dir .. "/localhost.crt"; key = dir .. "/localhost.key" }

VirtualHost "localhost"
