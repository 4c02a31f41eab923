/*
 * Stores the list of lines of an IXPropFile node as the lookup's value. PropertyLookup reaches the
 * single visitor held here through getPropertyLookupVisitor. That visitor overrides only the file
 * visit, so no other node kind is handled in this class.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

//--------------------------------------------------------------------------------
/**
 * This lookup acquires the list of all lines in the file.
 */
public class LinesLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------
  
  public LinesLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------
  
  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // The same visitor object is returned each time. It is created once per lookup instance by the
    // field initializer.
    return _visitor;
  }

  //----------------------------------------------------------------------------
  // constants
  
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    @Override
    public boolean visit( IXPropFile node )
    {
      // The result of getLines is stored as returned, with no copy, no emptiness check and no null
      // check.
      setValue( node.getLines() );      
      return false;
    }
  };
  
  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
