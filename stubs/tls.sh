#!/bin/sh
# Makes the replacement transit server's TLS key (server.p12), valid for every host in the
# hosts file beside this script, and the trust store (trust.p12) that the app's JVM is given,
# in the folder $1.
set -e
hosts="$(cd "$(dirname "$0")" && pwd)/hosts"
cd "$1"
[ -f trust.p12 ] && exit 0
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' "$hosts")
keytool -genkeypair -alias transit -keyalg RSA -keysize 2048 -validity 36500 -dname CN=transit.example \
  -ext "SAN=dns:localhost$san" -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias transit -keystore server.p12 -storepass changeit -file server.cer
keytool -importcert -noprompt -alias transit -file server.cer -keystore trust.p12 -storetype PKCS12 -storepass changeit
