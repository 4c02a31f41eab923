/*
 * Collects every later attribute within the same value item as an IXPropEntryValueItemAttribute,
 * in order, and stores that list. The walk goes forward one attribute at a time with a kind
 * filter. It stops after the node that reports itself as the last attribute, or when no further
 * attribute node is found.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------
/**
 * This lookup acquires all next attributes in the same value item.
 */
public class NextAttributeLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------
  
  public NextAttributeLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------
  
  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    return _visitor;
  }

  //----------------------------------------------------------------------------
  // constants
  
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    @SuppressWarnings( "unchecked" )
    @Override
    public boolean visit( IXPropEntryValueItemAttribute node )
    {
      // A new list is built on each visit, so results from earlier runs are never shared.
      List list = new ArrayList();
      IXPropEntryValueItemAttribute next = node;
      // The starting node is tested before the first step. If it is already the last attribute,
      // the loop body never runs and an empty list is stored.
      while( !next.isLastAttribute() )
      {
        // The filter makes getNextNode skip any node that is not an attribute. The loop condition,
        // not the filter, is what ends the walk at the item's last attribute.
        next = (IXPropEntryValueItemAttribute) next.getNextNode( new int[]{IXPropNodeType.ENTRY_VALUE_ITEM_ATTRIBUTE} );
        // getNextNode with its kind filter returns null when no more nodes match. That null
        // ends the walk and is never added.
        if( next == null )
        {
          break;
        }
        // Example: the attributes are a1, a2 and a3, and a3 is the last. Visiting a1 adds a2, then
        // a3, then stops, giving [a2, a3].
        list.add( next );          
      }
      // The list is stored even when it is empty.
      setValue( list );
      return false;
    }    
  };
  
  //----------------------------------------------------------------------------  
}
//-----------------------------------------------------------------------------
