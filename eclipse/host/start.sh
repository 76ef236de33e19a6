#!/bin/bash
# Starts the assembled Eclipse IDE (build it first: mvn -B package -DskipTests).
# usage: eclipse/host/start.sh [workspace folder] [java options such as -Dname=value ...]
# APP=<application id> starts another application; with no DISPLAY it runs under xvfb-run.
E=$(cd "$(dirname "$0")" && pwd)/target/eclipse
WS=${1:-$HOME/supportfeedback-workspace}
shift
RUN=(java --add-exports java.base/sun.net.www.protocol.file=ALL-UNNAMED "$@"
     -jar "$(ls "$E"/plugins/org.eclipse.equinox.launcher_*.jar)" -configuration "$E/configuration" -data "$WS"
     -consoleLog -nosplash -clean -application "${APP:-org.eclipse.ui.ide.workbench}")
if [ -z "$DISPLAY" ]; then
  RUN=(xvfb-run -a -s "-screen 0 1280x900x24" "${RUN[@]}")
fi
GDK_BACKEND=x11 NO_AT_BRIDGE=1 exec "${RUN[@]}"
