#!/bin/sh
# Starts the stand-in SIMPLE signalling server (stubs/java/stubs/simple/SimpleServer.java) on
# 127.0.0.1:<port>; fm.icelink.simple.Client's default port is 3479.
# Usage: stubs/simple-server/run.sh <port>
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/simple-server
mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/simple-server/cp.txt >/dev/null
CP="$(cat target/simple-server/cp.txt)"
javac -nowarn -d target/simple-server/classes -cp "$CP" stubs/java/stubs/simple/SimpleServer.java
exec java -cp "target/simple-server/classes:$CP" stubs.simple.SimpleServer "$@"
