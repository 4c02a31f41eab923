/*
 * Wraps a JDT ChildPropertyDescriptor for a node property that holds a single child. It records
 * the declaring node class, the child's class, and the mandatory and cycle-risk flags copied from
 * JDT. All values are fixed at construction.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXChildPropertyDescriptor;

import org.eclipse.jdt.core.dom.ChildPropertyDescriptor;

/**
 * XChildPropertyDescriptor<br>
 *
 * <br>
 */
public final class XChildPropertyDescriptor
	extends XStructuralPropertyDescriptor
	implements IXChildPropertyDescriptor
{
	//////////////////////////////
	// 实例字段
	//////////////////////////////
  private final Class _childClass;
  private final boolean _bMandatory;
  /**
   * Unlike the other fields, this one is not private, so code in this package can read it directly
   * as well as through cycleRisk().
   */
  final boolean _bCycleRisk;

  //////////////////////////////
	// 构造子
	//////////////////////////////
  XChildPropertyDescriptor( ChildPropertyDescriptor cpd, Class node_class, Class child_type )
  {
  	super( cpd, node_class );
  	// A null child type is rejected with IllegalArgumentException, so getChildType never returns
  	// null.
  	if( child_type == null )
  		throw new IllegalArgumentException();
  	_childClass = child_type;
  	// Both flags are read from the JDT descriptor once here and returned unchanged afterwards.
  	_bMandatory = cpd.isMandatory();
  	_bCycleRisk = cpd.cycleRisk();
  }

	//////////////////////////////
	// 实现抽象method
	//////////////////////////////
  public int getPropertyDescriptorType() { return 2; }
  /**
   * The cast holds because the constructor passes only a ChildPropertyDescriptor to the base
   * class.
   */
  public ChildPropertyDescriptor getChildPropertyDescriptor() { return (ChildPropertyDescriptor)getStructuralPropertyDescriptor(); }


	//////////////////////////////
	// virtual method
	//////////////////////////////
	/**
	 * @see IXChildPropertyDescriptor#getChildType()
	 */
  public Class getChildType()
  {
  	return _childClass;
  }

	/**
	 * @see IXChildPropertyDescriptor#isMandatory()
	 */
	public boolean isMandatory()
	{
		return _bMandatory;
	}

	/**
	 * @see IXChildPropertyDescriptor#cycleRisk()
	 */
	public boolean cycleRisk()
	{
		return _bCycleRisk;
	}
}
