#!/usr/bin/env bash
# Starts the stand-in server (stubs/) in a server folder with the plug-in jar built from this
# checkout; console lines come from standard input.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
folder=${1:-$root/server}
mkdir -p "$folder/plugins"
cp "$root"/target/SqizleCrates-*.jar "$folder/plugins/SqizleCrates.jar"
exec java -cp "$root/stubs/target/standin-server.jar:$root/stubs/target/lib/*" standin.StandInServer "$folder"
