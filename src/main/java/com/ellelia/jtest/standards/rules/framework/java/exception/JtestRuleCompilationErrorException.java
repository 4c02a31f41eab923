package com.ellelia.jtest.standards.rules.framework.java.exception;

/**
 * 
 * 编译错误而导致提示的异常。
 */
public final class JtestRuleCompilationErrorException extends JtestRuleException {
	private static final long serialVersionUID = -6696806067323803525L;

	/**
	 * @param message 异常内容
	 */
	public JtestRuleCompilationErrorException(String message) {
		// The message is kept unchanged, with no file or rule prefix.
		super(message);
	}

	/**
	 * @param sourcefile 源码文件名
	 * @param ruleID 规则ID
	 * @param message 异常内容
	 */
	public JtestRuleCompilationErrorException(String sourcefile, String ruleID, String message) {
		// The message gets the prefix built by JtestRuleException, e.g. "A.java: Rule R-1 text".
		super(sourcefile, ruleID, message);
	}
}
