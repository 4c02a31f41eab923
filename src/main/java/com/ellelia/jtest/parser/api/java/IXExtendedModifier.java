package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

/**
 * An extended modifier is either a plain modifier or an annotation, and the two predicates below
 * tell these apart.
 */
public interface IXExtendedModifier extends IXASTNode {

	/**
	 * tell me, this ExtendedModifier is modifier or not.
	 *
	 * @return true: this node is modifier. false, Otherwise.
	 */
	public boolean isModifier();
	
	/**
	 * tell me, this ExtendedModifier is Annotation or not.
	 *
	 * @return true: this node is Annotation. false, Otherwise.
	 */
	public boolean isAnnotation();

}
