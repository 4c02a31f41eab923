/*
 * Stores, for the visited node, a list of the nodes that follow it. When isDirectCheck is true,
 * the list holds only the immediately following node. Most node kinds walk with getNextNode, with
 * no kind filter. Entry name lines and entry value lines walk with getNextLine instead, so they
 * step only through the line chain. The two helpers share the same loop shape: begin at the first
 * successor, add it, stop early when the check is direct, and stop on null.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;
import com.ellelia.jtest.parser.api.prop.IXPropNewLine;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

import java.util.ArrayList;
import java.util.List;

//----------------------------------------------------------------------------

/**
 * This lookup acquires the next node of the current node.
 */
public class NextLookup extends PropertyLookup
{
  //----------------------------------------------------------------------------

  public NextLookup( String menu )
  {
    super( menu );
  }

  //----------------------------------------------------------------------------

  @Override
  protected PropertyLookupVisitor getPropertyLookupVisitor()
  {
    // The visitor is created once per lookup and returned on every call.
    return _visitor;
  }

  //----------------------------------------------------------------------------

  // constants
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor()
  {
    // The list always starts from the node's own successor, so the visited node is never in the
    // result.
    @SuppressWarnings( { "synthetic-access", "unchecked" } )
    private void setNext( IXPropNode node )
    {
      // Example: a node's successors are n1 and n2. With a direct check this stores [n1];
      // otherwise it stores [n1, n2]. A node with no successor stores an empty list.
      List list = new ArrayList();
      IXPropNode next = node.getNextNode();
      while( next != null )
      {
        list.add( next );          
        // isDirectCheck is read on every pass. A direct check therefore caps the list at one
        // element.
        if( isDirectCheck() )
        {
          // we only need immediate next node
          break;
        }
        // Without a filter, getNextNode returns successors of every kind, so the list can mix node
        // types.
        next = next.getNextNode();
      }
      setValue( list );
    }

    // This follows the same pattern as setNext, but it steps with getNextLine. The list then holds
    // only lines linked through that chain.
    @SuppressWarnings( { "synthetic-access", "unchecked" } )
    private void setNextEntryLine( IXPropEntryLine node )
    {
      List list = new ArrayList();
      // A line with no next line stores an empty list.
      IXPropEntryLine next = node.getNextLine();
      while( next != null )
      {
        list.add( next );          
        if( isDirectCheck() )
        {
          // we only need immediate next line
          break;
        }
        next = next.getNextLine();
      }
      setValue( list );
    }
    
    // The visits from here to the multi-line separator all use the node-based walk. Only the two
    // entry line kinds use setNextEntryLine.
    @Override
    public boolean visit( IXPropFile node )
    {
      setNext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropComment node )
    {
      setNext( node );
      return false;
    }
 
    @Override
    public boolean visit( IXPropEntry node )
    {
      setNext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropOperator node )
    {
      setNext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryName node )
    {
      setNext( node );
      return false;
    }

    @Override
    public boolean visit( IXPropEntryValue node )
    {
      setNext( node );
      return false;
    }
 
    @Override
    public boolean visit( IXPropEntryValueItem node )
    {
      setNext( node );
      return false;
    }
 
    @Override
    public boolean visit( IXPropEntryValueItemName node )
    {
      setNext( node );
      return false;
    }
 
    @Override
    public boolean visit( IXPropEntryValueItemAttribute node )
    {      
      setNext( node );
      return false;
    }
 
    @Override
    public boolean visit( IXPropEntryValueItemAttributeValue node )
    {
      setNext( node );
      return false;
    }
 
    @Override
    public boolean visit( IXPropNewLine node )
    {
      setNext( node );
      return false;
    }
 
    @Override
    public boolean visit( IXPropMultiLineSeparator node )
    {
      setNext( node );
      return false;
    }
 
    @Override
    public boolean visit( IXPropLine node )
    {
      setNext( node );
      return false;
    }
 
    // Name lines use the line chain rather than the node chain. Their result therefore holds only
    // IXPropEntryLine objects.
    @Override
    public boolean visit( IXPropEntryNameLine node )
    {
      setNextEntryLine( node );
      return false;
    }

    // Value lines are handled the same way as name lines, through getNextLine.
    @Override
    public boolean visit( IXPropEntryValueLine node )
    {
      setNextEntryLine( node );
      return false;
    }
  };

  //----------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
