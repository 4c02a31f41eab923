/*
 * Wraps a JDT ChildListPropertyDescriptor for a node property that holds a list of children. It
 * records the declaring node class, the element class of the list, and the cycle-risk flag copied
 * from JDT. All values are fixed at construction.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXChildListPropertyDescriptor;

import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;

/**
 * XChildListPropertyDescriptor<br>
 *
 * <br>
 */
public final class XChildListPropertyDescriptor
	extends XStructuralPropertyDescriptor
	implements IXChildListPropertyDescriptor
{
	//////////////////////////////
	// 实例字段
	//////////////////////////////
  private final Class _elementType;
  /**
   * Copied once from JDT at construction, so cycleRisk() does not consult the wrapped descriptor
   * again.
   */
  private final boolean _bCycleRisk;

  //////////////////////////////
	// 构造子
	//////////////////////////////
  XChildListPropertyDescriptor( ChildListPropertyDescriptor clpd, Class node_class, Class element_type )
  {
  	super( clpd, node_class );
  	// A null element type is rejected with IllegalArgumentException, so getElementType never
  	// returns null.
  	if( element_type == null )
  		throw new IllegalArgumentException();
  	_elementType = element_type;
  	_bCycleRisk = clpd.cycleRisk();
  }

	//////////////////////////////
	// 实现抽象method
	//////////////////////////////
  public int getPropertyDescriptorType() { return 1; }
  /**
   * The cast holds because the constructor passes only a ChildListPropertyDescriptor to the base
   * class.
   */
  public ChildListPropertyDescriptor getChildListPropertyDescriptor() { return (ChildListPropertyDescriptor)getStructuralPropertyDescriptor(); }


	//////////////////////////////
	// virtual method
	//////////////////////////////
	/**
	 * @see IXChildListPropertyDescriptor#getElementType()
	 */
	public Class getElementType()
	{
		return _elementType;
	}

	/**
	 * @see IXChildListPropertyDescriptor#cycleRisk()
	 */
	public boolean cycleRisk()
	{
		return _bCycleRisk;
	}
}
