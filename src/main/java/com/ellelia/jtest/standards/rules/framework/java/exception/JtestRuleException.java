package com.ellelia.jtest.standards.rules.framework.java.exception;

/**
 * rule 内部异常
 */
public class JtestRuleException extends Exception {
	private static final long serialVersionUID = -860911495220809855L;

	/**
	 * @param message 异常内容
	 */
	public JtestRuleException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param sourcefile 源码文件名
	 * @param ruleID 规则ID
	 * @param message 异常内容
	 */
	public JtestRuleException(String sourcefile, String ruleID, String message) {
		// ("Foo.java", "X-1", "failed") gives "Foo.java: Rule X-1 failed". A null argument appears
		// as the text "null".
		super(sourcefile + ": Rule " + ruleID + ' ' + message);
	}
}
