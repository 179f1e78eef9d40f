#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-ins of stubs/ on 127.0.0.1 as target/navigator.jad points at them,
# waits until they accept connections, and opens the MIDlet in MicroEmulator's window.
# Usage: ./run.sh [LATEST_VERSION [NOTES [UPGRADE_URL [REQUIRED_BY_MILLIS]]]]  (what the map server offers)
#    or: ./run.sh --message TITLE TEXT [ENDS_MIDLET]  (the map server's message, ENDS_MIDLET true or false)
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -ntp package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
  -Dmdep.includeScope=runtime
jad=target/navigator.jad
setting() { sed -n "s/^$1: *//p" "$jad" | tr -d '\r'; }
port() { sed -E 's|.*:([0-9]+)/?$|\1|'; }
# Waits until 127.0.0.1:PORT accepts connections, while the stand-in's process PID runs.
listening() {
  until (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; do
    kill -0 "$2" 2>/dev/null || { echo "run.sh: the stand-in for port $1 did not start" >&2; exit 1; }
    sleep 0.2
  done
}
trap 'kill $(jobs -p) 2>/dev/null || true' EXIT
if [ "${1:-}" = --message ]; then
  offer=(--message "${2:-}" "${3:-}" "${4:-false}")
else
  offer=("${1:-$(setting MIDlet-Version)}" "${2:-}" "${3:-http://127.0.0.1/upgrade}" ${4:+"$4"})
fi
server=$(setting ServerAddress | port)
java stubs/MapServer.java "$server" stubs/files "${offer[@]}" &
listening "$server" $!
if [ "$(setting GpsEnabled)" = true ]; then
  gps=$(setting LocationProviderAddress | port)
  java stubs/GpsReceiver.java "$gps" stubs/track.nmea &
  listening "$gps" $!
fi
java -cp "$(cat target/classpath.txt)" org.microemu.app.Main --appclasspath target/googlenav-1.0.jar \
  --propertiesjad "$jad" com.google.googlenav.GoogleNav
