#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-ins of stubs/ on 127.0.0.1 as target/navigator.jad points at them,
# and opens the MIDlet in MicroEmulator's window.
# Usage: ./run.sh [LATEST_VERSION [NOTES [UPGRADE_URL [REQUIRED_BY_MILLIS]]]]  (what the map server offers)
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -ntp package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
  -Dmdep.includeScope=runtime
jad=target/navigator.jad
setting() { sed -n "s/^$1: *//p" "$jad" | tr -d '\r'; }
port() { sed -E 's|.*:([0-9]+)/?$|\1|'; }
trap 'kill $(jobs -p) 2>/dev/null || true' EXIT
java stubs/MapServer.java "$(setting ServerAddress | port)" stubs/files "${1:-$(setting MIDlet-Version)}" \
  "${2:-}" "${3:-http://127.0.0.1/upgrade}" ${4:+"$4"} &
if [ "$(setting GpsEnabled)" = true ]; then
  java stubs/GpsReceiver.java "$(setting LocationProviderAddress | port)" stubs/track.nmea &
fi
java -cp "$(cat target/classpath.txt)" org.microemu.app.Main --appclasspath target/googlenav-1.0.jar \
  --propertiesjad "$jad" com.google.googlenav.GoogleNav
