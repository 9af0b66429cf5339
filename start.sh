#!/usr/bin/env bash
# Starts the program from the repository root, its working directory (etc/, lib/, C:/FlexCrystGui/).
# Build it first with the README's build command. Arguments go to the program, e.g. --task=Score.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p "C:/FlexCrystGui/tmp"
exec java --add-exports java.desktop/sun.awt=ALL-UNNAMED -Djava.library.path=/usr/lib/jni \
  -cp "target/classes:/usr/share/java/j3dcore.jar:/usr/share/java/j3dutils.jar:/usr/share/java/vecmath.jar:$HOME/.m2/repository/gov/nist/math/jama/1.0.3/jama-1.0.3.jar" \
  FlexCryst "$@"
