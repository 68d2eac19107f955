#!/usr/bin/env bash
# Starts the game stand-in (not Minecraft) with the mod: builds it when needed, then runs the
# launcher with the Mixin agent. -Dname=value arguments go to Java, the others to the launcher
# ([--server] [--gameDir DIR]); console lines come from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt -print -quit)" ]; then
    mvn -q -B -Dstyle.color=never -DskipTests package >&2
fi
java_args=()
game_args=()
for a in "$@"; do
    case "$a" in -D*) java_args+=("$a") ;; *) game_args+=("$a") ;; esac
done
exec java -javaagent:target/fpvdrone-agent.jar -Djava.awt.headless=true "${java_args[@]}" \
    -cp "target/classes:$(cat target/classpath.txt)" standin.Launcher "${game_args[@]}"
