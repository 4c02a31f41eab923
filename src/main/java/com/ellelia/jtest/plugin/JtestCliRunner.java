package com.ellelia.jtest.plugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.PumpStreamHandler;

/**
 * Runs jtestcli as its own process in a working folder and waits for it. Its output goes to the output of the
 * build.
 */
public final class JtestCliRunner {

  private final String _sCommand;
  private final List<String> _arguments;
  private final File _workingDir;

  private JtestCliRunner(String sCommand, List<String> arguments, File workingDir) {
    _sCommand = sCommand;
    _arguments = arguments;
    _workingDir = workingDir;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Starts the command and waits for its end. A command that cannot be started at all (no such program) gives
   * {@link ExecutionInfo#missingJtesthome()}; a non-zero exit code gives that code and the executor's exception.
   */
  public ExecutionInfo runAndWaitForFinish() {
    CommandLine commandLine = new CommandLine(_sCommand);
    for (String sArgument : _arguments) {
      // each argument is one word of the command line, spaces and all
      commandLine.addArgument(sArgument, false);
    }
    DefaultExecutor executor = DefaultExecutor.builder().setWorkingDirectory(_workingDir).get();
    executor.setStreamHandler(new PumpStreamHandler(System.out, System.err));
    try {
      return new ExecutionInfo(executor.execute(commandLine), false, null);
    } catch (ExecuteException ee) {
      return new ExecutionInfo(ee.getExitValue(), false, ee);
    } catch (IOException ioe) {
      ExecuteException ee = new ExecuteException("Cannot run " + _sCommand + ": " + ioe.getMessage(), -1, ioe);
      return new ExecutionInfo(-1, true, ee);
    }
  }

  public static final class Builder {
    private String _sCommand;
    private List<String> _arguments = new ArrayList<String>();
    private File _workingDir = new File(".");

    private Builder() {
    }

    public Builder commandLine(String sCommand) {
      _sCommand = sCommand;
      return this;
    }

    public Builder arguments(List<String> arguments) {
      _arguments = new ArrayList<String>(arguments);
      return this;
    }

    public Builder workingDir(File workingDir) {
      _workingDir = workingDir;
      return this;
    }

    public JtestCliRunner build() {
      return new JtestCliRunner(_sCommand, _arguments, _workingDir);
    }
  }

  /**
   * How the run ended.
   */
  public static final class ExecutionInfo {
    private final int _iExitCode;
    private final boolean _bMissingJtesthome;
    private final ExecuteException _exception;

    ExecutionInfo(int iExitCode, boolean bMissingJtesthome, ExecuteException exception) {
      _iExitCode = iExitCode;
      _bMissingJtesthome = bMissingJtesthome;
      _exception = exception;
    }

    public int exitCode() {
      return _iExitCode;
    }

    public boolean missingJtesthome() {
      return _bMissingJtesthome;
    }

    public ExecuteException getException() {
      return _exception;
    }
  }
}
