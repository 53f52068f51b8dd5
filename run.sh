#!/bin/sh
# Builds the MIDlet suite if needed and opens it in MicroEmulator's phone window. Where there is
# no display, the window opens under Xvfb.
cd "$(dirname "$0")" || exit 1
if [ -z "$DISPLAY" ]; then
	exec xvfb-run -a -s "-screen 0 800x600x24" "$0" "$@"
fi
mvn -q -DskipTests package || exit 1
exec java -jar target/microemulator-2.0.4.jar --quit --appclasspath target/lanredex-1.0.0.jar lanredex.GameMIDlet
