/*
 * Gathers every IXPropEntry before the visited entry and stores them as a list. It steps backward
 * with an ENTRY kind filter until getPreviousNode returns null. No first-entry check bounds the
 * walk.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------
/**
 * This lookup acquires previous entries in the file.
 */
public class PreviousEntryLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------

  public PreviousEntryLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------

  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // The visitor is created once per lookup and returned on each call.
    return _visitor;
  }

  //----------------------------------------------------------------------------

  // constants
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    @SuppressWarnings( { "unchecked", "synthetic-access" } )
    @Override
    public boolean visit( IXPropEntry node )
    {
      // The list is fresh for every visit and never includes the visited entry.
      List list = new ArrayList();
      IXPropEntry previous = node;
      // The loop runs until getPreviousNode with its filter returns null, so the list holds
      // every earlier entry.
      while( previous != null )
      {
        // Example: entries e1, e2 and e3 are in the file. Visiting e3 adds e2, then e1, so the
        // list is [e2, e1], nearest first.
        previous = (IXPropEntry) previous.getPreviousNode( new int[]{IXPropNodeType.ENTRY} );
        if( previous != null )
        {
          list.add( previous );          
        }
      }
      // For the first entry in the file, the list stored is empty.
      setValue( list );
      return false;
    }
  };

  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
