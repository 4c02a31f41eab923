/*
 * Collects the IXPropEntryValueItem nodes before the visited item, nearest first, and stores that
 * list. It steps backward with an item kind filter. The walk stops once the current node reports
 * isFirstItem, or when getPreviousNode finds no earlier item.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------
/**
 * This lookup acquires previous items in the entry value.
 */
public class PreviousItemLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------

  public PreviousItemLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------

  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // This returns the visitor that the field initializer created for this lookup.
    return _visitor;
  }

  //----------------------------------------------------------------------------

  // constants
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    @SuppressWarnings( "unchecked" )
    @Override
    public boolean visit( IXPropEntryValueItem node )
    {
      // Each visit builds its own list, and the visited item is not added to it.
      List list = new ArrayList();
      IXPropEntryValueItem previous = node;
      // The starting node is checked before the first step. Visiting the first item therefore
      // stores an empty list.
      while( !previous.isFirstItem() )
      {
        // getPreviousNode with its kind filter returns null when no earlier node matches.
        // That null ends the walk and is never added.
        previous = (IXPropEntryValueItem) previous.getPreviousNode( new int[]{IXPropNodeType.ENTRY_VALUE_ITEM} );
        if( previous == null )
        {
          break;
        }
        // Example: the items are i1, i2 and i3, and i1 is first. Visiting i3 adds i2, then i1,
        // giving [i2, i1].
        list.add( previous );          
      }
      // An empty list is still stored when no earlier item exists.
      setValue( list );
      return false;
    }

  };

  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
