/*
 * Collects the IXPropEntryValueItem nodes that follow the visited item, nearest first, and stores
 * that list. It walks forward with an item kind filter. The walk stops once the current node
 * reports isLastItem, or when getNextNode finds no further item.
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
 * This lookup acquires next items in the entry value.
 */
public class NextItemLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------

  public NextItemLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------

  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // Each call returns the single visitor built when this lookup was constructed.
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
      // A fresh list is made for each visit. The visited item is never added to it.
      List list = new ArrayList();
      IXPropEntryValueItem next = node;
      // The check runs before each step. Starting on the last item therefore stores an empty list,
      // and the loop ends right after the item that is last in the value.
      while( !next.isLastItem() )
      {
        // getNextNode with its kind filter returns null when no more nodes match. That null
        // ends the walk and is never added.
        next = (IXPropEntryValueItem) next.getNextNode( new int[]{IXPropNodeType.ENTRY_VALUE_ITEM} );
        if( next == null )
        {
          break;
        }
        // Example: the items are i1, i2 and i3, and i3 is last. Visiting i1 adds i2, then i3, and
        // the result is [i2, i3].
        list.add( next );          
      }
      // The list is stored even when nothing was found.
      setValue( list );
      return false;
    }

  };

  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
