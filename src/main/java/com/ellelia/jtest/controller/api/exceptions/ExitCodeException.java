package com.ellelia.jtest.controller.api.exceptions;

import com.ellelia.xtest.common.api.console.IConsole;

/**
 * Ends the run with an exit code. Without arguments it ends the run with 0 (an option that only prints, such as
 * <code>-machineid</code>, has done its work); otherwise the code, the reason shown to the user and the console it is
 * shown on.
 */
public class ExitCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int _iExitCode;

	private final String _sReason;

	private final transient IConsole _console;

	public ExitCodeException() {
		this(0, null, null);
	}

	public ExitCodeException(int iExitCode, String sReason) {
		this(iExitCode, sReason, null);
	}

	public ExitCodeException(int iExitCode, String sReason, IConsole console) {
		super(sReason);
		_iExitCode = iExitCode;
		_sReason = sReason;
		_console = console;
	}

	public int getExitCode() {
		return _iExitCode;
	}

	/**
	 * @return whether a reason is given to be shown to the user
	 */
	public boolean isReason() {
		return _sReason != null;
	}

	public String getReason() {
		return _sReason;
	}

	/**
	 * @return the console the reason belongs on, or null for the default one
	 */
	public IConsole getConsole() {
		return _console;
	}
}
