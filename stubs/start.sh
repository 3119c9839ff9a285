#!/usr/bin/env bash
# Starts the local stand-ins in the background: server.py (stands in for the app's parse server
# and user server, one port) and an rclone WebDAV server (stands in for the user's WebDAV share).
# Idempotent: a server whose port already answers is left alone. Logs go to /tmp/qsy-*.log.
set -u
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PORT="${QSY_PORT:-8765}"
WPORT="${QSY_WEBDAV_PORT:-8766}"
WDIR="${QSY_WEBDAV_DIR:-/tmp/qsy-webdav}"

up() { curl -s -o /dev/null --max-time 2 "http://127.0.0.1:$1/"; }

if up "$PORT"; then echo "stub server already on :$PORT"
else
  nohup python3 "$HERE/server.py" --port "$PORT" >/tmp/qsy-stub.log 2>&1 &
  echo "stub server pid $! on :$PORT (log /tmp/qsy-stub.log)"
fi
if up "$WPORT"; then echo "webdav already on :$WPORT"
else
  mkdir -p "$WDIR"
  nohup rclone serve webdav "$WDIR" --addr "127.0.0.1:$WPORT" --user webdav --pass webdav \
    >/tmp/qsy-webdav.log 2>&1 &
  echo "webdav pid $! on :$WPORT dir $WDIR (log /tmp/qsy-webdav.log)"
fi

for _ in $(seq 30); do
  up "$PORT" && up "$WPORT" && { echo "both servers answer"; exit 0; }
  sleep 0.5
done
up "$PORT" || echo "stub server on :$PORT does not answer" >&2
up "$WPORT" || echo "webdav on :$WPORT does not answer" >&2
exit 1
