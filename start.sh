#!/usr/bin/env bash
# The start: runs UnityPlayerActivity under Robolectric and plays Unity's part from a calls file.
# Usage: bash start.sh CALLS_FILE   (builds first with `mvn -q -DskipTests test-compile` when needed)
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -cp "target/classes:target/test-classes:$(cat target/classpath.txt):target/monitor/classes.jar" \
  com.zenbevio.start.Start "$@"
