package com.ellelia.jtest.parser.api.java.binding;

import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;

/**
 * This covers fields, enum constants, parameters and local variables. Some accessors only make
 * sense for fields, such as getDeclaringClass and getFieldConstantValue. Others only make sense
 * for locals and parameters, such as getDeclaringMethod and getIndex.
 */
public interface IXVariableBinding extends IXBinding {
	/**
	 * Parameters are not fields. getDeclaringClass is documented to be non-null only for fields
	 * and enum constants, so it may be null for a parameter, while getDeclaringMethod gives the
	 * owning method.
	 */
	public boolean isParameter();

	/*
	 * is the variables of enum class are field
	 */
	public boolean isField();

	/*
	 * Returns the name of this binding.
	 */
	public String getName();

	/*
	 * 1. the result will be not null if this variable is field or a enum var
	 * constant 2. note : local class /method var from other method will be also
	 * return null
	 */
	public IXTypeBinding getDeclaringClass();

	/*
	 * return the type of this variable binding, it maybe primitive type.
	 * @return the type of the field, method parameter, or local variable
	 */
	public IXTypeBinding getType();

	/**
	 * Returns the id of this variable.
	 */
	public int getVariableId();

	/*
	 * Returns the compile-time constant expression of this variable if it has
	 * one.
	 */
	public IXExpression getConstantInitializer();

	/**
	 * return the corresponding declaration node of this variable binding. If
	 * not found, return null
	 * 
	 * @throws BigFileException
	 *             if the corresponding file is oversized Note - if parser
	 *             cannot handle parsing of the corresponding java file A
	 *             ParseException will be caught here , and then record into
	 *             ParseFailureManager
	 * @throws ParseException
	 *             if parse error occurs during parsing of the corresponding
	 *             java file
	 */
	public IXVariableDeclaration getVariableDeclaration() throws ParseException,
			BigFileException;

	/**
	 * 
	 * @return return and object represents value of this var
	 */
	public Object getConstantValue();

	/**
	 * return the field constant value , constant type primitive type and
	 * string, return null if not constant
	 */
	public Object getFieldConstantValue();

	/**
	 * @return for fields, returns <code>null</code>; for Java-language local
	 *         variables or parameters, returns the IXMethodBinding of the
	 *         defining method.
	 * 
	 */
	public IXMethodBinding getDeclaringMethod();

	/**
	 * return This variable declaration binding if this variable is not
	 * declaration binding, otherwise return declaration binding
	 * IVariableBinding.getVariableBinding() - For fields directly, for fields
	 * in parameterized types, return the looked up field(instantiated ) in the
	 * declared type. - For a variable declaration fragment ASTNode, return the
	 * corresponding field in the declaring type. - For other variable
	 * declarations, the declaration binding is itself.
	 */
	public IXVariableBinding getVariableDeclarationBinding();

	/**
	 * Enum constants also count as fields, per the note on isField. Check isEnumConstant first
	 * when the two must be told apart.
	 */
	public boolean isEnumConstant();

	/**
	 * check if the variable has a method with the given name .
	 * 
	 * @throws NullBindingException
	 *             thrown when invoking resource.getType().
	 *             getDeclaredMethods() return null
	 */
	public boolean hasMethod(String methodName) throws NullBindingException;

	/**
	 * check if this variable binding is qualified with a class and a variable
	 * name.
	 * 
	 * @return a string of key
	 */
	public String getHashKey();

	/**
	 * Returns the index of variable in method.
	 * 
	 * @return the index of variable in method.
	 * @throws SourceUnavailableException
	 *             if IXMethodBinding.getParent() is null because it is not
	 *             opened source or this system cannot load iprojects.
	 */
	public int getIndex() throws SourceUnavailableException;
}
