package com.ellelia.jtest.standards.rules.framework.java.exception;

/**
 * 规则执行中的运行时异常。
 * @see JtestRuleException
 */
public class GlobalRuleException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param msg 异常内容
	 */
	public GlobalRuleException(String msg) {
		// This exception is unchecked, unlike JtestRuleException, so it can leave methods that do
		// not declare it.
		super(msg);
	}
}
