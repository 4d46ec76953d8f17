#!/usr/bin/env bash
# Starts the stand-in game server (stubs/) and TouryChat in MicroEmulator's window.
# Lines typed here go to the stand-in server's standard input (game events, see stubs/).
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/test-classes:target/classes:$(cat target/classpath.txt)
(sleep 2; exec java -cp "$CP" org.microemu.app.Main --usesystemclassloader --device org/microemu/device/default/tourychat.xml ru.syteria.tourychat.TouryChat --propertiesjad TouryChat.jad) &
EMU=$!
trap 'kill $EMU 2>/dev/null' EXIT
java -cp "$CP" tourychat.server.StandInServer TouryChat.jad
