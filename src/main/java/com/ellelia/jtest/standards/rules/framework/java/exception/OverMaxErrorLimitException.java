package com.ellelia.jtest.standards.rules.framework.java.exception;

/**
 * 
 * 错误超过上限值而抛出的异常。
 */
public final class OverMaxErrorLimitException extends JtestRuleException {
	private static final long serialVersionUID = -6653789496688656478L;

	/**
	 * @param message 异常内容
	 */
	public OverMaxErrorLimitException(String message) {
		// The message is kept unchanged, with no file or rule prefix.
		super(message);
	}

	/**
	 * @param sourcefile 源码文件名
	 * @param ruleID 规则ID
	 * @param message 异常内容
	 */
	public OverMaxErrorLimitException(String sourcefile, String ruleID, String message) {
		// The message is prefixed as in JtestRuleException, e.g. "A.java: Rule R-1 text".
		super(sourcefile, ruleID, message);
	}
}
