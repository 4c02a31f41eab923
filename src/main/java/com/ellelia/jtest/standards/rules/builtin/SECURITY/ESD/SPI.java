/*
 * Treats calls to getPolicy or setPolicy declared by java.security.Policy as dangerous; reporting
 * and caching come from AbstractDangerousMethodRule. The cache name and lock are supplied here,
 * and LOCK is static, so every SPI instance returns the same lock object.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractDangerousMethodRule;

/**
 * Implementation of Jtest rule SPI: flags calls to
 * java.security.Policy.getPolicy and setPolicy.
 */
public class SPI extends AbstractDangerousMethodRule {

	private static final String SPI_CACHE = "WSLR_SPI_CACHE";
	private static final Object LOCK = new Object();

	public SPI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected Object getCacheLock() {
		return LOCK;
	}

	@Override
	protected String getCacheName() {
		return SPI_CACHE;
	}

	@Override
	protected boolean isDangerousMethod(IXMethodBinding ixmb) {
		String name = ixmb.getName();
		if ("getPolicy".equals(name) || "setPolicy".equals(name)) {
			IXTypeBinding xDeclaringClass = ixmb.getDeclaringClass();
			if (isNullBinding(xDeclaringClass)) {
				return false;
			}
			String qn = xDeclaringClass.getQualifiedName2();
			if ("java.security.Policy".equals(qn)) {
				return true;
			}
		}
		return false;
	}

}
