#!/bin/sh
# Starts the stand-in pub/sub (Bayeux) server (stubs/java/stubs/bayeux/BayeuxServer.java) on
# 127.0.0.1:<port>, HTTP long-polling and WebSocket on the same URL.
# Usage: stubs/bayeux-server/run.sh <port> [pollTimeoutMs]
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/bayeux-server
mvn -q dependency:build-classpath -Dmdep.outputFile=target/bayeux-server/cp.txt >/dev/null
CP="$(cat target/bayeux-server/cp.txt)"
javac -nowarn -d target/bayeux-server/classes -cp "$CP" stubs/java/stubs/bayeux/BayeuxServer.java
exec java -cp "target/bayeux-server/classes:$CP" stubs.bayeux.BayeuxServer "$@"
