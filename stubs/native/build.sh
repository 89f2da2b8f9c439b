#!/bin/sh
# Builds the native library replacement for this machine into the directory given:
#   libStrokes.so (strokes, outlines, paths), libHand5.so and libHand8.so (binary XML, linked to
#   libStrokes), libAesHmac.so (AES with HMAC).
# usage: stubs/native/build.sh OUTDIR
set -e
OUT=${1:?usage: build.sh OUTDIR}
HERE=$(cd "$(dirname "$0")" && pwd)
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
CFLAGS="-O2 -Wall -fPIC -I$HERE -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
mkdir -p "$OUT"
OUT=$(cd "$OUT" && pwd)
gcc -shared $CFLAGS "$HERE/handles.c" "$HERE/strokes.c" "$HERE/jni_glue_strokes.c" -lm -lpthread -o "$OUT/libStrokes.so"
for H in 5 8; do
	gcc -shared $CFLAGS -DHAND=$H "$HERE/hand.c" "$HERE/jni_glue_hand$H.c" \
		-L"$OUT" -lStrokes -Wl,-rpath,'$ORIGIN' -o "$OUT/libHand$H.so"
done
gcc -shared $CFLAGS "$HERE/handles.c" "$HERE/aeshmac.c" "$HERE/jni_glue_aeshmac.c" -lpthread -o "$OUT/libAesHmac.so"
