/*
 * Stores the parent of the visited node as the lookup's value. Every overridden visit passes its
 * node to one setContext helper, which reads getParent. This class has no override for IXPropFile,
 * IXPropComment, IXPropEntry, or entry name and value lines.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemName;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;
import com.ellelia.jtest.parser.api.prop.IXPropNewLine;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

//--------------------------------------------------------------------------------
/**
 * This lookup acquires the parent node.
 */
public class ParentLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------

  public ParentLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------

  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // A single visitor is built when the lookup is constructed and then reused.
    return _visitor;
  }

  //----------------------------------------------------------------------------

  // constants
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    // This is the only call to setValue in this visitor, shared by all the node kinds below.
    @SuppressWarnings( "synthetic-access" )
    private void setContext( IXPropNode node )
    {
      // A null node leaves setValue uncalled.
      if( node != null )
      {
        // The parent is stored as returned, so a node with no parent stores null.
        setValue( node.getParent() );
      }
    }

    // Operators, entry names, values, items and their parts, newlines, lines and separators each
    // reach setContext the same way.
    @Override
    public boolean visit( IXPropOperator node )
    {
      setContext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryName node )
    {
      setContext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryValue node )
    {
      setContext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryValueItem node )
    {
      setContext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropNewLine node )
    {
      setContext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropLine node )
    {
      setContext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropMultiLineSeparator node )
    {
      setContext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryValueItemName node )
    {
      setContext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryValueItemAttribute node )
    {
      setContext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryValueItemAttributeName node )
    {
      setContext( node );
      return false;
    }

    // Attribute values are handled like attribute names: the parent of the node is stored.
    @Override
    public boolean visit( IXPropEntryValueItemAttributeValue node )
    {
      setContext( node );
      return false;
    }
  };

  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
