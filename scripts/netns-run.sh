#!/usr/bin/env bash
# Runs a command inside a network namespace that has only loopback, with Debian's minidlna serving
# src/test/media on port 8200, so that the app's SSDP searches never leave this machine.
# Needs root. Usage: scripts/netns-run.sh COMMAND [ARGS...]
set -euo pipefail
cd "$(dirname "$0")/.."
ns="dlnachannels-$$"
work=$(mktemp -d)
cleanup() {
    if [ -f "$work/minidlna.pid" ]; then kill "$(cat "$work/minidlna.pid")" 2>/dev/null || true; fi
    ip netns del "$ns" 2>/dev/null || true
    rm -rf "$work"
}
trap cleanup EXIT

ip netns add "$ns"
ip netns exec "$ns" ip link set lo up
ip netns exec "$ns" ip link set lo multicast on
ip netns exec "$ns" ip route add 239.0.0.0/8 dev lo

# The shipped media, and a folder of 60 pictures: more than one Browse page of 50.
mkdir -p "$work/db" "$work/media/Many"
cp -r src/test/media/. "$work/media/"
for i in $(seq -w 60); do cp src/test/media/Pictures/landscape.jpg "$work/media/Many/$i.jpg"; done
cat > "$work/minidlna.conf" <<CONF
media_dir=$work/media
db_dir=$work/db
log_dir=$work
port=8200
network_interface=lo
inotify=no
root_container=B
friendly_name=Test Media
CONF
ip netns exec "$ns" minidlnad -f "$work/minidlna.conf" -P "$work/minidlna.pid"
# The media scan runs in the background; wait until it is done.
for _ in $(seq 100); do
    if grep -q "Scanning .* finished" "$work/minidlna.log" 2>/dev/null; then break; fi
    sleep 0.2
done
# Its counts settle a moment after the log says so.
sleep 2
ip netns exec "$ns" "$@"
