package com.ellelia.jtest.parser.api.java.binding;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IXNode;

/**
 * 
 * IXBinding interface is mainly used to record binding information relating
 * the semantic information of the code.
 * <p>
 * The subtypes of IXBinding include IXPackageBinding, IXTypeBinding,
 * IXMethodBinding, IXVariableBinding etc.
 */
public interface IXBinding extends IXNode {
	/**
	 * These are the values getKind returns. INVALID is negative, so it can never collide with the
	 * positive kind codes 1 to 7. A new kind must take an unused positive value.
	 */
	public static final int INVALID = -123;
	public static final int PACKAGE = 1;
	public static final int TYPE = 2;
	public static final int VARIABLE = 3;
	public static final int METHOD = 4;
	public static final int ANNOTATION = 5;
	public static final int MEMBER_VALUE_PAIR = 6;
	public static final int MODULE = 7;

	/**
	 * return the kind of this binding.
	 */
	public int getKind();

	/**
	 * Returns the name of this binding. <strong>WARNING: for variable types
	 * name only the unqualified name is returned, for others the Java Name
	 * Space is searched and the name must be found in the Java Name Space.
	 * */
	public String getName();

	/**
	 * Returns the modifiers that were declared in this binding. Use
	 * Modifier.isPublic() to check for the presence of a particular modifier.
	 * 
	 * @return the modifiers, or 0 if none are applicable
	 * @see Modifier#isPublic
	 */
	public int getModifiers();

	/**
	 * Returns whether this member is deprecated.
	 * 
	 * @return true if this member is deprecated, and false otherwise
	 */
	public boolean isDeprecated();

	/**
	 * Returns whether this binding is synthetic.
	 * 
	 * @return true if this binding is synthetic, and false otherwise
	 */
	public boolean isSynthetic();

	/**
	 * Returns a key that uniquely maps to this binding.
	 * <p>
	 * Clients should not make any assumption whether two keys are identical or
	 * not if they map to invalid bindings.
	 * </p>
	 */
	public String getKey();

	/**
	 * Returns whether this binding is equal to the given binding.
	 * <p>
	 * Two bindings are equal if their keys are equal.
	 * <code>key1.equals(key2) <=> key1.getKey().equals(key2.getKey())</code>
	 * </p>
	 * 
	 * @param obj
	 *            another object
	 * @return <code>true</code> if this binding is equal to the given object,
	 *         and <code>false</code> otherwise
	 * @see #hashCode
	 * @see #getKey()
	 */
	public boolean equals(Object obj);

	/**
	 * Returns a hash code for this binding.
	 * <p>
	 * The hash code is based on the key for this item.
	 * <code>key1.hashCode() = key1.getKey().hashCode()</code> aligned with
	 * equals, so that <code>key1.equal(key2) => key1.hashCode() == key2.hashCode()</code>
	 * </p>
	 * 
	 * @return a hash code for this item
	 * @see #equals(Object)
	 */
	public int hashCode();

	/**
	 * Returns a string representation of this node suitable for debugging
	 * purposes only.
	 */
	public String toString();

	/**
	 * Returns true if the binding is equal the given one.
	 */
	boolean isEqualTo(IXBinding n);

	/**
	 * These are the annotations on the binding itself. Annotations on a method's parameters come
	 * from IXMethodBinding.getParameterAnnotations instead.
	 */
	public IXAnnotationBinding[] getAnnotations();

	/**
	 * Returns the java file with includes the definition of this binding. When
	 * failing to find the an represents file, null is returned.
	 */
	public IJavaFile getFile();

	/**
	 * When true, this represents a non-synthetic binding in a file,
	 * whose range covers the primary sources for the context.
	 */
	public boolean isInRangeOfContext();
}
