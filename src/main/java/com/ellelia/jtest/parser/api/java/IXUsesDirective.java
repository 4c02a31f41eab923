package com.ellelia.jtest.parser.api.java;

/**
 * <pre>
 * uses Name ;
 * </pre>
 */
public interface IXUsesDirective extends IXModuleDirective {
	/**
	 * Name of the service type that the uses directive names.
	 */
	IXName getName();
}
