#!/bin/bash
# Makes the stand-in server's key and certificate (also the tests' trust store) for every name in the hosts file.
set -e
KS=$1; HOSTS="$(dirname "$0")/hosts"
[ "$KS" -nt "$HOSTS" ] && exit 0
rm -f "$KS"
SAN=$(awk '$1=="127.0.0.1"{printf "dns:%s,", $2}' "$HOSTS")ip:127.0.0.1
mkdir -p "$(dirname "$KS")"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext SAN=$SAN \
  -keystore "$KS" -storetype JKS -storepass changeit -keypass changeit
