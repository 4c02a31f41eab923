package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The node searches of {@link INodeLookup} built on a few searches that each kind of node supplies: nodes of given
 * types under a node (itself included or not), nodes of given types in a range of the unit, and the parent of a node.
 */
public abstract class AbstractNodeLookup<T extends INode, U extends IParsedUnit> implements INodeLookup<T, U> {

  // ///////////////////////////////////////////////////////////////////////////
  //
  // GET SUB NODES
  //
  // ///////////////////////////////////////////////////////////////////////////

  @Override
  public Collection<T> getSubNodes( final int[] specified_types, final int[] ignore_types, T src_node ) {
    if( src_node == null ) {
      return Collections.emptyList();
    }
    return filterOut( getSubNodesFrom( src_node, specified_types ), ignore_types );
  }

  @Override
  @Deprecated
  public Collection<T> getSubNodes( final int[] specified_types, final int[] ignore_types, T src_node, final int off,
                                    final int len ) {
    if( src_node == null ) {
      return Collections.emptyList();
    }
    return filterOut( getSubNodesFromUnit( src_node, off, len, specified_types ), ignore_types );
  }

  @Override
  public Collection<T> getSubNodes( final int[] specified_types, final int[] ignore_types, T src_node, final int off,
                                    final int len, final int start_line, final int end_line ) {
    return inLines( getSubNodes( specified_types, ignore_types, src_node, off, len ), start_line, end_line );
  }

  // ///////////////////////////////////////////////////////////////////////////
  //
  // GET NODES
  //
  // ///////////////////////////////////////////////////////////////////////////

  @Override
  public Collection<T> getNodes( final int[] specified_types, final int[] ignore_types, T src_node ) {
    if( src_node == null ) {
      return Collections.emptyList();
    }
    return filterOut( getNodesFrom( src_node, specified_types ), ignore_types );
  }

  @Override
  @Deprecated
  public Collection<T> getNodes( final int[] specified_types, final int[] ignore_types, T src_node, final int off,
                                 final int len ) {
    if( src_node == null ) {
      return Collections.emptyList();
    }
    return filterOut( getNodesFromUnit( src_node, off, len, specified_types ), ignore_types );
  }

  @Override
  public Collection<T> getNodes( final int[] specified_types, final int[] ignore_types, T src_node, final int off,
                                 final int len, final int start_line, final int end_line ) {
    return inLines( getNodes( specified_types, ignore_types, src_node, off, len ), start_line, end_line );
  }

  // ///////////////////////////////////////////////////////////////////////////
  //
  // GET NODE
  //
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * @return the closest parent (not the node itself) whose type is one of the given types, or null
   */
  @Override
  public T getContext( final int[] specified_type, T node ) {
    if( node == null ) {
      return null;
    }
    for( T parent = getParent( node ); parent != null; parent = getParent( parent ) ) {
      if( contains( specified_type, parent.getNodeType() ) ) {
        return parent;
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------------------
  // ERROR LOOKUP
  // ---------------------------------------------------------------------------------------------------------

  @Override
  public Collection<IJtestError> getErrors( IErrorDisplay<T, U> errorDisplay, List<T> nodes, Node<T, U> srcS )
    throws Exception {
    if( errorDisplay == null ) {
      return Collections.emptyList();
    }
    List<IJtestError> errors = errorDisplay.getErrors( nodes, srcS );
    if( errors == null ) {
      return Collections.emptyList();
    }
    return errors;
  }

  // ///////////////////////////////////////////////////////////////////////////
  //
  // UTILITIES
  //
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * @return the nodes whose type is not one of the ignored types, in their order
   */
  @Override
  public Collection<T> filterOut( final Collection<T> nodes, final int[] ignore_types ) {
    if( nodes == null ) {
      return Collections.emptyList();
    }
    if( ignore_types == null || ignore_types.length == 0 ) {
      return nodes;
    }
    List<T> result = new ArrayList<T>( nodes.size() );
    for( T node : uglyWorkaroundForGenericArrayCreation( nodes ) ) {
      if( !contains( ignore_types, node.getNodeType() ) ) {
        result.add( node );
      }
    }
    return result;
  }

  private Collection<T> inLines( Collection<T> nodes, int start_line, int end_line ) {
    if( start_line <= 0 && end_line <= 0 ) {
      return nodes;
    }
    List<T> result = new ArrayList<T>( nodes.size() );
    for( T node : nodes ) {
      if( ( start_line <= 0 || node.getStartLine() >= start_line ) && ( end_line <= 0 || node.getEndLine() <= end_line ) ) {
        result.add( node );
      }
    }
    return result;
  }

  private static boolean contains( int[] types, int type ) {
    if( types == null ) {
      return false;
    }
    for( int candidate : types ) {
      if( candidate == type ) {
        return true;
      }
    }
    return false;
  }

  // /////////////////////////////////////////////////////////////////////////////
  // Searches that each kind of node supplies
  // /////////////////////////////////////////////////////////////////////////////

  /**
   * @return the nodes of the given types under the node, the node itself included
   */
  protected abstract Collection<T> getNodesFrom( T node, int[] aNodeTypes );

  /**
   * @return the nodes of the given types in the range of the node's unit
   */
  protected abstract Collection<T> getNodesFromUnit( T node, int startPosition, int length, int[] aTypes );

  protected abstract T getParent( T node );

  /**
   * @return the nodes of the given types under the node, the node itself left out
   */
  protected abstract Collection<T> getSubNodesFrom( T node, int[] aTypes );

  protected abstract Collection<T> getSubNodesFromUnit( T node, int startPosition, int length, int[] aTypes );

  protected abstract T[] uglyWorkaroundForGenericArrayCreation( Collection<T> nodes );
}
