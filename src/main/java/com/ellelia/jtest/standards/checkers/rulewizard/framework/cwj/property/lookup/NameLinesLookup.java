/*
 * Stores the entry name lines of an IXPropEntryName node as the lookup's value. PropertyLookup
 * obtains the single visitor held here through getPropertyLookupVisitor. That visitor overrides
 * only the entry name visit, so no other node kind is handled in this class.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

//--------------------------------------------------------------------------------
/**
 * This lookup acquires the name lines of a IXPropEntryName node.
 */
public class NameLinesLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------
  
  public NameLinesLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------
  
  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // Each call returns the one visitor that the field initializer built when this lookup was
    // constructed.
    return _visitor;
  }

  //----------------------------------------------------------------------------
  // constants
  
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    @Override
    public boolean visit( IXPropEntryName node )
    {
      // Whatever getEntryNameLines returns is passed straight to setValue, with no null or
      // emptiness check.
      setValue( node.getEntryNameLines() );
      return false;
    }
  };

  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
