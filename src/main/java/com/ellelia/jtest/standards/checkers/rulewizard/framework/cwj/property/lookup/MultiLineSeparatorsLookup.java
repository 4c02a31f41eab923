package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

import java.util.List;

//----------------------------------------------------------------------------
/**
 * This lookup acquires all multi line separators from the IXPropEntryName or IXPropEntryValue nodes.
 * <pre>
 * all-lines      = entry-name-lines [multi-line-separator] entry-value-lines
 * </pre>
 */
public class MultiLineSeparatorsLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------

  public MultiLineSeparatorsLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------

  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // Returns the same visitor on every call. It is created once for each lookup instance.
    return _visitor;
  }

  //----------------------------------------------------------------------------
  // constants

  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    // Both the name visit and the value visit store their result through this one method, so both
    // give the same kind of value.
    private void setMulitlineSeparators( List mls )
    {
      setValue( mls );
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public boolean visit( IXPropEntryName node )
    {
      // The sub nodes that match the kind filter are stored exactly as findSubNodes returns
      // them, with no emptiness or null check.
      setMulitlineSeparators( node.findSubNodes( new int[] { IXPropNodeType.MULTI_LINE_SEPARATOR } ) );
      return false;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public boolean visit( IXPropEntryValue node )
    {
      // Uses the same filter as the entry name visit, so separators are gathered the same way on
      // either side of the grammar above.
      setMulitlineSeparators( node.findSubNodes( new int[] { IXPropNodeType.MULTI_LINE_SEPARATOR } ) );
      return false;
    }
  };
  
  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
