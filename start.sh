#!/bin/sh
# Builds the game, starts the stand-in server (stubs/) on 127.0.0.1:18080 and opens the game in
# MicroEmulator's window at 240x320 with the project's JAD. Requests to fixed addresses in the code
# reach the stand-in through the proxy settings. The handset's SMS stand-in (stubs/, in target/classes)
# comes before microemu-jsr-120's class of the same name on the emulator's class path.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="$(cat target/classpath.txt)"
java -cp "target/classes:$CP" com.garmelor.stub.StandInServer 18080 &
STANDIN=$!
trap 'kill $STANDIN' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080 -cp "target/classes:$CP" org.microemu.app.Main \
	--quiet --resizableDevice 240 320 --appclasspath target/classes com.garmelor.Main --propertiesjad garmelor.jad
