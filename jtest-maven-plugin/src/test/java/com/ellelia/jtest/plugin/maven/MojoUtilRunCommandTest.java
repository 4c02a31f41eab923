/*
 * Calls MojoUtil.runCommand with a jtestcli shell script written into a temporary home, and then
 * with an empty home. The plugin settings come from a dynamic proxy. The script exits 134 when its
 * first argument is -data and 1 otherwise, so an exit value of 134 also shows that -data is passed
 * first.
 */
package com.ellelia.jtest.plugin.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellelia.jtest.plugin.api.IJtestPlugin;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;

import org.apache.commons.exec.ExecuteException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jtest goal's run of home/jtestcli: its exit code above 0 fails the build with that code, and a home without
 * jtestcli fails it as a missing home.
 */
class MojoUtilRunCommandTest {

  @TempDir
  Path _dir;

  @Test
  void exitCodeOfJtestcliFailsTheBuild() throws Exception {
    Path home = Files.createDirectories(_dir.resolve("home"));
    Path cli = Files.writeString(home.resolve("jtestcli"), "#!/bin/sh\n[ \"$1\" = -data ] && exit 134\nexit 1\n");
    // The script runs only if it is executable. setPosixFilePermissions throws
    // UnsupportedOperationException on a file system without POSIX attributes, so this test needs
    // one.
    Files.setPosixFilePermissions(cli, PosixFilePermissions.fromString("rwxr-xr-x"));

    ExecuteException exc = assertThrows(ExecuteException.class,
        () -> MojoUtil.runCommand(plugin(home), _dir.toFile(), new LogWrapper(new SystemStreamLog())));
    // The exit value reaches the caller unchanged inside the ExecuteException.
    assertEquals(134, exc.getExitValue());

    Path empty = Files.createDirectories(_dir.resolve("empty"));
    // The same call with a home that has no jtestcli file fails as a MojoFailureException instead.
    assertThrows(MojoFailureException.class,
        () -> MojoUtil.runCommand(plugin(empty), _dir.toFile(), new LogWrapper(new SystemStreamLog())));
  }

  private IJtestPlugin plugin(Path home) {
    // Answers the four settings runCommand is expected to read. Every other method of the
    // interface returns null.
    return (IJtestPlugin) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IJtestPlugin.class },
        (proxy, method, args) -> switch (method.getName()) {
          case "getHome" -> home.toString();
          case "getData" -> _dir.resolve("jtest.data.json").toString();
          case "getTempDir" -> _dir.toString();
          case "getCmdProperties" -> Collections.emptyMap();
          default -> null;
        });
  }
}
