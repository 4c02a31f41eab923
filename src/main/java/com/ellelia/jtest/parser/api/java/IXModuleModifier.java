package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

/**
 * A module modifier (static, transitive) bean
 * <p>
 */
public interface IXModuleModifier extends IXASTNode {
	
	/**
	 * toString is redeclared to state that it returns the keyword text, such as "static" or
	 * "transitive". toFlagValue gives the int flag for the same modifier.
	 */
	public static interface IXModuleModifierKeyword {
		/**
		 * Returns the int flag value for this modifier.
		 * 
		 * @return the modifier flag
		 */
		public abstract int toFlagValue();

		/**
		 * Returns the keyword for this modifier.
		 * 
		 * @return the keyword for this modifier
		 */
		@Override
		public abstract String toString();
	}

	/**
	 * In "requires transitive a;" isTransitive is true and isStatic is false.
	 */
	public boolean isStatic();

	public boolean isTransitive();

	public IXModuleModifierKeyword getKeyword();
}
