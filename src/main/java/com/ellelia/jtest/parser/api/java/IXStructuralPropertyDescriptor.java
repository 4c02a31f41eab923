package com.ellelia.jtest.parser.api.java;

/**
 * A structural property descriptor for an AST node type.
 */
public interface IXStructuralPropertyDescriptor {

	/** Property descriptor type: child list property */
	public static final int CHILD_LIST_PROPERTY_DESCRIPTOR = 1;

	/** Property descriptor type: child property */
	public static final int CHILD_PROPERTY_DESCRIPTOR = 2;

	/** Property descriptor type: simple property */
	public static final int SIMPLE_PROPERTY_DESCRIPTOR = 3;

	/**
	 * Returns the type of property descriptor. Returns either
	 * {@link #CHILD_PROPERTY_DESCRIPTOR ChildPropertyDescriptor},
	 * {@link #CHILD_LIST_PROPERTY_DESCRIPTOR ChildListPropertyDescriptor}, or
	 * {@link #SIMPLE_PROPERTY_DESCRIPTOR SimplePropertyDescriptor}.
	 * 
	 * @return the property descriptor type
	 */
	int getPropertyDescriptorType();

	/**
	 * Returns the node id of this structural property, which is immutable.
	 * 
	 * @return the node id
	 */
	String getId();

	/**
	 * Returns the node class for this structural property.
	 * 
	 * @return the node class
	 */
	Class getNodeClass();

	/**
	 * Returns whether this property is a simple value property.
	 * 
	 * @return <code>true</code> for a simple property, and <code>false</code> for
	 *         a child or child list property
	 */
	boolean isSimpleProperty();

	/**
	 * Returns whether this property is a child property.
	 * 
	 * @return <code>true</code> for a child property, and <code>false</code> for a
	 *         simple or a list property
	 */
	boolean isChildProperty();

	/**
	 * Returns whether this property is a child list property.
	 * 
	 * @return <code>true</code> for a child list property, and <code>false</code>
	 *         for a simple or a child property
	 */
	boolean isChildListProperty();

	/**
	 * Returns a displayable string representation suitable for debugging purposes.
	 * 
	 * @return a debug string
	 */
	@Override
	String toString();
}
