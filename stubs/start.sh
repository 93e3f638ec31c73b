#!/usr/bin/env bash
# The start: builds the app if needed, then runs it in its host (Robolectric) against the site's
# stand-in, doing the steps given as arguments, e.g.  bash stubs/start.sh Live "menu:Sprache"
set -e
cd "$(dirname "$0")/.."
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt -print -quit)" ]; then
  mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
fi
exec java -Drobolectric.usePreinstrumentedJars=false \
  -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stub-trust.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -Dstub.keystore=target/stub-keys.jks -Dstub.site=stubs/site \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" stub.Start "$@"
