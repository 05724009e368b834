#!/usr/bin/env bash
# The start: builds, then runs UnityPlayerActivity under Robolectric and plays Unity's part from a
# calls file. Usage: bash start.sh CALLS_FILE
set -e
cd "$(dirname "$0")"
B=${BUILD_DIR:-$PWD/target}
mvn -q -B -Dbuild.dir="$B" -DskipTests test-compile
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Djava.library.path="$B/native" \
  -cp "$B/classes:$B/test-classes:$(cat "$B/classpath.txt"):$B/monitor/classes.jar" \
  com.zenbevio.start.Start "$@"
