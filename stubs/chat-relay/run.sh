#!/bin/sh
# Starts the stand-in chat relay (stubs/java/stubs/relay/ChatRelay.java) on 127.0.0.1:<port>.
# Point the app's chat socket at it with the server setting (app.chat.ServerOverride).
# Usage: stubs/chat-relay/run.sh <port>
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/chat-relay
mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/chat-relay/cp.txt >/dev/null
CP="$(cat target/chat-relay/cp.txt)"
javac -nowarn -d target/chat-relay/classes -cp "$CP" stubs/java/stubs/relay/ChatRelay.java \
  src/main/java/com/welvebex/welvebex/services/ChatWire.java
exec java -cp "target/chat-relay/classes:$CP" stubs.relay.ChatRelay "$@"
