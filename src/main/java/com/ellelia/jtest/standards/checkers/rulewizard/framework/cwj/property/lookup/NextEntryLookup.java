/*
 * Gathers every IXPropEntry that follows the visited entry and stores them as a list. Each step
 * calls getNextNode with an ENTRY kind filter. The walk ends only when that call returns null, so
 * there is no per-item boundary as in the attribute and item lookups.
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
 * This lookup acquires next entries in the file.
 */
public class NextEntryLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------

  public NextEntryLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------

  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // The visitor is created once per lookup and reused on every call.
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
      // Each visit starts from a fresh list, so nothing carries over between visits.
      List list = new ArrayList();
      // The visited node is only the starting point of the walk. It is never added to the list.
      IXPropEntry next = node;
      // The loop runs until getNextNode with its filter returns null, so the list holds every
      // later entry, nearest first.
      while( next != null )
      {
        // Example: entries e1, e2 and e3 are in the file. Visiting e1 adds e2, then e3. The next
        // call returns null, which leaves the loop, and the result is [e2, e3].
        next = (IXPropEntry) next.getNextNode( new int[]{IXPropNodeType.ENTRY} );
        if( next != null )
        {
          list.add( next );          
        }
      }
      // For the last entry, the list stored is empty rather than null.
      setValue( list );
      return false;
    }
  };

  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
