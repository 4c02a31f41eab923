@echo off
rem Monitor kit: prints the JVM option that attaches the coverage agent of this folder,
rem with the agent settings (agent.properties) kept beside it. Put the printed option
rem on the application's java command line: java ^<option^> -jar application.jar
echo -javaagent:"%~dp0agent.jar"=settings="%~dp0agent.properties"
