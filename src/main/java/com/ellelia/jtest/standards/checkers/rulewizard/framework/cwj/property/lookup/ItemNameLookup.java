/*
 * Takes the entry value item name from an IXPropEntryValueItem node and stores it as the lookup's
 * value. PropertyLookup gets its visitor from getPropertyLookupVisitor. The one visitor held here
 * overrides only the item visit, so no other node kind is handled in this class.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

//--------------------------------------------------------------------------------
/**
 * This lookup acquires the entry value item name.
 */
public class ItemNameLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------
  
  public ItemNameLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------
  
  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // The same visitor object comes back on every call. It is built once per lookup, when the
    // field initializer runs during construction.
    return _visitor;
  }

  //----------------------------------------------------------------------------
  // constants
  
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    @Override
    public boolean visit( IXPropEntryValueItem node )
    {
      // The name is passed to setValue exactly as returned, with no null check. NameLookup, by
      // contrast, skips null names.
      setValue( node.getEntryValueItemName() );
      return false;
    }
  };

  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
