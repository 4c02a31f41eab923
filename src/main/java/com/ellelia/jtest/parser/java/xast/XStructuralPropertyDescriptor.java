package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXChildListPropertyDescriptor;
import com.ellelia.jtest.parser.api.java.IXChildPropertyDescriptor;
import com.ellelia.jtest.parser.api.java.IXSimplePropertyDescriptor;
import com.ellelia.jtest.parser.api.java.IXStructuralPropertyDescriptor;

import org.eclipse.jdt.core.dom.StructuralPropertyDescriptor;

/**
 * Implements
 * <code>IStructuralPropertyDescriptor</code>
 */
public abstract class XStructuralPropertyDescriptor implements IXStructuralPropertyDescriptor
{

    private final StructuralPropertyDescriptor _structoralPropertyDescriptor;
    private final String _sPropertyId;
    private final Class _nodeClass;

    /**
     * spd must not be null, because its id is read at once. A null id or node class throws
     * IllegalArgumentException, so getId and getNodeClass never return null.
     */
    XStructuralPropertyDescriptor(final StructuralPropertyDescriptor spd, final Class node_clazz)
    {
        _structoralPropertyDescriptor = spd;
        _sPropertyId = spd.getId();
        _nodeClass = node_clazz;
        if (_nodeClass == null || _sPropertyId == null) {
            throw new IllegalArgumentException();
        }
    }

    public abstract int getPropertyDescriptorType();

    public final StructuralPropertyDescriptor getStructuralPropertyDescriptor()
    {
        return _structoralPropertyDescriptor;
    }

    public final String getId()
    {
        return _sPropertyId;
    }

    public final Class getNodeClass()
    {
        return _nodeClass;
    }

    /**
     * Checks if this property descriptor is simple.
     *
     * @return true if it is a simple property descriptriptor,
     *         false otherwise
     */
    public final boolean isSimpleProperty()
    {
        // The kind comes from which descriptor interface the concrete subclass implements, not
        // from getPropertyDescriptorType.
        return this instanceof IXSimplePropertyDescriptor;
    }

    /**
     * Checks if this property descriptor is child.
     *
     * @return true if it is a child property descriptriptor,
     *         false otherwise
     */
    public final boolean isChildProperty()
    {
        return this instanceof IXChildPropertyDescriptor;
    }

    /**
     * Checks whether or not this propert descriptor is a child list.
     *
     * @return returns true if this is a child list property; false otherwise
     */
    public final boolean isChildListProperty()
    {
        return this instanceof IXChildListPropertyDescriptor;
    }

    /**
     * Prints the kind prefixes followed by Property[node class name,id]. For example, a child
     * property gives "ChildProperty[" + class name + "," + id + "]". A subclass implementing
     * several interfaces gets every prefix, with ChildList first.
     */
    public String toString()
    {
        final StringBuffer b = new StringBuffer();
        if (isChildListProperty()) {
            b.append("ChildList"); //$NON-NLS-1$
        }
        if (isChildProperty()) {
            b.append("Child"); //$NON-NLS-1$
        }
        if (isSimpleProperty()) {
            b.append("Simple"); //$NON-NLS-1$
        }
        b.append("Property["); //$NON-NLS-1$
        if (_nodeClass != null) {
            b.append(_nodeClass.getName());
        }
        b.append(',');
        if (_sPropertyId != null) {
            b.append(_sPropertyId);
        }
        b.append(']');
        return b.toString();
    }
}
