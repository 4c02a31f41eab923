#!/bin/sh
# Monitor kit: prints the JVM option that attaches the coverage agent of this folder,
# with the agent settings (agent.properties) kept beside it. Use it on the application's
# java command line, for example:
#   java $(monitor/agent.sh) -jar application.jar
DIR=$(cd "$(dirname "$0")" && pwd)
echo "-javaagent:$DIR/agent.jar=settings=$DIR/agent.properties"
