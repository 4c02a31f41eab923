/*
 * Finds a textual name for many kinds of property-file node and stores it as the lookup's value.
 * Each visit method picks the accessor that fits its node kind. For a file it uses the file name,
 * for a comment the comment text, for an operator the operator text, for a name line its body, and
 * for an entry name the result of toEntryName. Every value goes through one setName helper, which
 * stores only non-null strings.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemName;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

//--------------------------------------------------------------------------------
/**
 * This lookup acquires the node name.
 */
public class NameLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------

  public NameLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------

  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // PropertyLookup gets this single visitor for every lookup run made with this instance.
    return _visitor;
  }

  //----------------------------------------------------------------------------
  // constants

  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    // This helper is the only path to setValue in this visitor, so its null guard applies to every
    // node kind below.
    @SuppressWarnings( "synthetic-access" )
    private void setName( String name )
    {
      // When the name is null, setValue is not called at all, so this visit stores nothing.
      if( name != null ) setValue( name );
    }

    @Override
    public boolean visit( IXPropFile node )
    {
      // A file node may have no IFile behind it. In that case nothing is stored, and setName is
      // never reached.
      IFile file = node.getFile();
      if( file != null )
      {
        setName( file.getName() );
      }

      return false;
    }

    @Override
    public boolean visit( IXPropComment node )
    {
      setName( node.getComment() );
      return false;
    }

    @Override
    public boolean visit( IXPropOperator node )
    {
      setName( node.getOperator() );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryName node )
    {
      // The name is built with toEntryName rather than read from a single field. A multi-line name
      // node yields one string this way.
      setName( node.toEntryName() );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryNameLine node )
    {
      // For a name line, only its body text is used as the name.
      setName( node.getBody() );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryValueItemName node )
    {
      setName( node.getEntryValueItemName() );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryValueItemAttribute node )
    {      
      // The attribute node's name is its whole attribute string, not the attribute name part.
      // IXPropEntryValueItemAttributeName is handled below for that part.
      setName( node.getAttributeString() );
      return false;
    }


    @Override
    public boolean visit( IXPropEntryValueItemAttributeName node )
    {
      // This returns the attribute name alone, in contrast to the full attribute string used by
      // the attribute visit above.
      setName( node.getEntryValueItemAttributeName() );
      return false;
    }  
  };
  
  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
