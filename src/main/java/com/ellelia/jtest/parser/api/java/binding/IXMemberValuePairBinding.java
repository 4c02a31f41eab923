package com.ellelia.jtest.parser.api.java.binding;

/**
 * 
 * IXMemberValuePairBinding interface is used to record IMemberValuePair
 * information
 */
public interface IXMemberValuePairBinding extends IXBinding {
	public IXMethodBinding getMethodBinding();

	/**
	 * The value is typed as Object, so callers must check its runtime type before casting.
	 */
	public Object getValue();

	public boolean isDefault();
}
