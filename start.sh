#!/bin/bash
# 启动：先在本机起替身服务器（stubs/server），再在 Robolectric 里运行应用（MyApp + 清单启动页），
# 截图写到 target/start.png，并打印屏幕上的文字。
cd "$(dirname "$0")"
mkdir -p target
java stubs/server/StandInServer.java 8866 > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 3
mvn -q -Pstart test
