package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * Like IXExtendedModifierKeyword, but its first and last accessors return IXModifier, not extended
 * modifiers.
 */
public interface IXModifierKeyword extends IXKeyword {
	/**
	 * Get modifier type. It might be annotation or modifier.<br>
	 *
	 * @return modifier type
	 */
	public int getModifierType();

	/**
	 * Raw list, so the compiler does not check element types.
	 */
	public List getModifiers();

	public IXModifier getFirstModifier();

	public IXModifier getLastModifier();
}
