/*
 * Wraps a JDT SimplePropertyDescriptor for this tree. The constructor requires a non-null value
 * type and copies the mandatory flag once, so isMandatory and getValueType never consult JDT
 * again.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXSimplePropertyDescriptor;

import org.eclipse.jdt.core.dom.SimplePropertyDescriptor;

public final class XSimplePropertyDescriptor
    extends XStructuralPropertyDescriptor
    implements IXSimplePropertyDescriptor
{

	private final Class _valueType;
    private final boolean _bMandatory;

    XSimplePropertyDescriptor(
        SimplePropertyDescriptor spd, Class node_class, Class value_type)
    {
        super(spd, node_class);
        // A null value type is rejected with IllegalArgumentException before any field is set.
        if (value_type == null)
          throw new IllegalArgumentException();
        _valueType = value_type;
        // The mandatory flag is snapshotted from JDT at construction.
        _bMandatory = spd.isMandatory();
    }

    @Override
    public int getPropertyDescriptorType() {
		return 3;
	}
    
    /**
     * Returns the underlying simple property descriptor.
     *
     * @return the simple property descriptor
     */
    public SimplePropertyDescriptor getSimplePropertyDescriptor() {
        // Casts the descriptor held by the superclass back to its JDT simple-property type.
        return (SimplePropertyDescriptor) getStructuralPropertyDescriptor();
    }
	
    public Class getValueType() {
  		return _valueType;
	}

    public boolean isMandatory() {
        return _bMandatory;
    }

}
