package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

/**
 * "abstract void run();" ends in the optional semicolon instead of a body. For "int m()[]"
 * getExtraDimensions is 1 and the declared return type is int. A compact constructor is the record
 * form "Point { ... }" with no parameter list.
 */
public interface IXMethodDeclaration extends IXBodyDeclaration {

	/**
	 * Returns the optional semi colon, if it exists.
	 *
	 * @return the optional semi colon
	 */
	public IXSemiColon getOptionalSemiColon();

	/**
	 * Returns the optional throws keyword, if it exists.
	 *
	 * @return the optional throws keyword
	 */
	public IXSyntaxKeyword getOptionalThrowsKeyword();

	/**
	 * Returns the optional throw comma, if it exists.
	 *
	 * @return the optional throw comma
	 */
	public List getOptionalThrowsCommas();

	/**
	 * Returns the optional open parentheses, if it exists.
	 *
	 * @return the optional open parentheses
	 */
	public List getOptionalOpenBrackets();

	/**
	 * Returns the optional close parentheses, if it exists.
	 *
	 * @return the optional close parentheses
	 */
	public List getOptionalCloseBrackets();

	/**
	 * Whether the method is constructor ?
	 *
	 * @return true, yes. false, no.
	 */
	public boolean isConstructor();
	
	/**
     * Returns whether this declaration is a compact constructor declaration.
     * <p>
     * This method is a convenience method.
     * </p>
     *
     * @return <code>true</code> if this is a compact constructor declaration, and <code>false</code>
     *         otherwise
     */
    public boolean isCompactConstructor();

	/**
	 * Returns the method name node of this method declaration.
	 *
	 * @return the method name node
	 */
	public IXSimpleName getName();

	/**
	 * Returns the live ordered list of formal parameter variable declarations for this method
	 * declaration.
	 * <p>
	 * This list serves to specify the type, extra dimensions, and name of each parameter of this
	 * method.
	 * </p>
	 * <p>
	 * This list is homogeneous and contains annotations, modifiers and variable declarations exactly
	 * once.
	 * </p>
	 * 
	 * @return the live list of formal parameter declarations (element type: <code>SingleVariableDeclaration</code>)
	 */
	public List<IXSingleVariableDeclaration> parameters();

	/**
	 * Deprecated. The non-deprecated thrownExceptionsTypes below returns the thrown types as
	 * IXType nodes.
	 */
	@Deprecated
	public List<IXName> thrownExceptions();

	public List<IXType> thrownExceptionsTypes();

	/**
	 * Deprecated. getReturnType2 is the documented accessor, and it gives void as an explicit type
	 * node. The abstract modifier is redundant in an interface.
	 */
	@Deprecated
	public abstract IXType getReturnType();

	/**
	 * Return the return type for this method declaration. Void return type is explicitly represented
	 * by <code>PrimitiveType.VoidType</code>.
	 *
	 * @return a <code>Type</code> node.
	 */
	public IXType getReturnType2();

	/**
	 * Return whether this method declaration has a void return type.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean hasVoidReturnType();

	/**
	 * Return whether this method declaration has been annotated to support a variable arity
	 * invocation. Returns always false for constructors.
	 *
	 * @return a <code>boolean</code>
	 */
	public boolean isVarargs();

	/**
	 * <p>
	 * Return extra array dimensions after the parameters.
	 *
	 * @return a <code>int</code>
	 */
	public int getExtraDimensions();

	public IXBlock getBody();

	public IXMethodBinding resolveBinding();

	/**
	 * Parenthesized parameter list of the declaration.
	 */
	public IXParenthesizedBlock getParenthesizedBlock();

	/**
	 * Raw list of type parameters, such as the T in "<T> T id(T t)". The abstract modifier is
	 * redundant here.
	 */
	public abstract List typeParameters();

	public IXAngleBracketBlock getOptionalAngleBracketBlock();

}
