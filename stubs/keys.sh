#!/usr/bin/env bash
# Stand-in for the site's certificate: a self-signed one for the site's host names, made once in
# the build folder ($1), with the trust store that the JVM running the app is given.
set -e
dir=$1
[ -f "$dir/stub-trust.jks" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -keystore "$dir/stub-keys.jks" -storepass changeit -keypass changeit -alias site \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.parlament.gv.at" \
  -ext "SAN=dns:www.parlament.gv.at,dns:parlament.apasfw.apa.at" >/dev/null 2>&1
keytool -exportcert -keystore "$dir/stub-keys.jks" -storepass changeit -alias site -file "$dir/stub.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$dir/stub-trust.jks" -storepass changeit -alias site -file "$dir/stub.cer" >/dev/null 2>&1
