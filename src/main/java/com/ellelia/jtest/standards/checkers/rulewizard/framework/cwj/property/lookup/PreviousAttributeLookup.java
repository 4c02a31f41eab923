/*
 * Collects the attributes that come before the visited one within the same value item, nearest
 * first, and stores that list. It steps backward with an attribute kind filter. The walk stops
 * when the current node reports isFirstAttribute, or when getPreviousNode finds nothing.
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
 * This lookup acquires all previous attributes in the same value item.
 */
public class PreviousAttributeLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------

  public PreviousAttributeLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------

  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // Each call returns the one visitor made when this lookup was constructed.
    return _visitor;
  }

  //----------------------------------------------------------------------------

  // constants
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    @SuppressWarnings("unchecked")
    @Override
    public boolean visit( IXPropEntryValueItemAttribute node )
    {
      // A new list is built per visit, and the visited attribute is never added to it.
      List list = new ArrayList();
      IXPropEntryValueItemAttribute previous = node;
      // The first attribute is checked before any step is taken. Visiting it therefore stores an
      // empty list.
      while (!previous.isFirstAttribute())
      {
        // The filter skips nodes that are not attributes. The loop condition, not the filter, is
        // what stops the walk at the item's first attribute.
        previous = (IXPropEntryValueItemAttribute) previous
            .getPreviousNode(new int[] { IXPropNodeType.ENTRY_VALUE_ITEM_ATTRIBUTE });
        // getPreviousNode with its kind filter returns null when no earlier node matches.
        // That ends the walk.
        if (previous == null) 
        { break; }
        // Example: the attributes are a1, a2 and a3, and a1 is first. Visiting a3 adds a2, then
        // a1, giving [a2, a1], nearest first.
        list.add( previous );
      }
      // The list is stored even when it is empty.
      setValue( list );
      return false;
    }
  };

  //----------------------------------------------------------------------------  
}
//-----------------------------------------------------------------------------
