/*
 * Base class for every parser node that wraps a JDT ASTNode or stands in for one. Each node holds
 * its source location, structural parent, text parent, text-order neighbours and attached leading
 * and trailing whitespace and comment nodes. Nodes are created against an owning IXAST and its
 * resolver. parse then threads a RecordPosition through parseLeadingNegligibleChars, the resolver
 * and each subclass's parse0 to settle positions. Navigation follows either the parent chain or
 * the _previous/_next chain set from outside. Most neighbour lookups are cached in the packed
 * _flags int and a compact _nodes array ordered by _nodesOrder, and cleanPrevNextFlags drops those
 * caches.
 */
package com.ellelia.jtest.parser.java.xast;

import com.google.common.base.Preconditions;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhitespaces;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.xtest.common.filters.IFilter;
import com.ellelia.jtest.xtest.common.text.UString;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * XASTNode represent every <code>JLS</code> that JavaParser has been support
 */
public abstract class XASTNode implements IXASTNode, IJtestLogger {

	/**
	 * Creates a corresponding <code>JLSBase</code> node.
	 */
 	XASTNode( IXAST xast, XASTNode parent, ASTNode node)
	{
		// The end position is inclusive: a start of 10 with length 5 gives an end of 14. A
		// zero-length node keeps its end equal to its start, so the end never falls before the
		// start.
		this( xast, parent, node, new XNodeLocation( node.getStartPosition(), true,
					node.getLength() == 0 ? node.getStartPosition(): (node.getStartPosition() + node.getLength() -1 ), true, 
					node.getLength(), true ), true, true );
		// The delegated constructor has just enabled the need-to-parse flag, and nodes built from
		// a real JDT node switch it off again here.
		disable( _IS_NEED_TO_PARSE );
		// Records the resolver's current scope level, which getScopeLevel returns unchanged for
		// the node's lifetime.
		_scope = xast.getResolver().getScopeLevel();
	}
	
	 	
 	//This constructor for the virtual node but those node will be same as the real node
 	XASTNode( IXAST owner, XASTNode parent, XNodeLocation location, boolean is_set_init_valid )
	{
		// Passes a null JDT node, so such a node has no wrapped ASTNode, and parsing is enabled by
		// default.
		this( owner, parent, null, location, is_set_init_valid, true );
	}
 	
 	//This constructor for the virtual node but those node will be same as the real node
	XASTNode( IXAST owner, XASTNode parent, XNodeLocation location, boolean is_set_init_valid, boolean need_to_parse )
	{
		// Same as the constructor above, but the caller chooses whether the node still needs
		// parsing.
		this( owner, parent, null, location, is_set_init_valid, need_to_parse );
	}
		
	/**
	 * Creates a corresponding <code>JLSBase</code> node.
	 */
 	XASTNode( @Nonnull IXAST xast, XASTNode parent, ASTNode node,
 			XNodeLocation location, boolean is_set_init_valid, boolean need_to_parse )
	{
		// The owner is stored before the virtual check below, because isVirtualNode reads the
		// owner's virtual mode.
		Preconditions.checkNotNull( xast, "XAST is null" );
		_owner = xast;

		// A null owner or location throws NullPointerException with the given message before any
		// field beyond the owner is set.
		Preconditions.checkNotNull( location, "XNodeLocation is null" );

		// Parent and JDT node are assigned before isVirtualNode runs, since that check reads both
		// and caches its answer in the flags.
		_parent = parent;
	
		_location = location;
		_astNode = node;
		if( isVirtualNode() )
		{
			// A virtual node replaces the given location with one built from its own start and
			// length. A start of zero or below becomes a one-character location at offset 0.
			int iStartPosition = getStartPosition();
			if ( iStartPosition > 0 )
			{
				_location = new XNodeLocation( iStartPosition, getLength() );
			}
			else
			{
				_location = new XNodeLocation( 0, 1 );
			}
		}    
		// Line numbers are filled in from the resolver only after the final location has been
		// chosen.
		_location.updateLines( xast.getResolver() );
    
		// Whitespace nodes keep a null text parent. Every other node starts with its structural
		// parent as text parent, which parse may later replace.
		if( ! ( this instanceof IXWhitespaces ) )
		{
			_javaTextParent = _parent;
		}

		set( _isValid, is_set_init_valid );

		// The resolver is told about this node only once its location and lines are final.
		xast.getResolver().setStartAndEndLineNode( this );
		set( _IS_NEED_TO_PARSE, need_to_parse );
		// Copied from the resolver here; parse refreshes it on the node that drives parsing.
		_contextFile = xast.getResolver().getIContextJavaFile();
	}

	/**
	 * Accepts the given visitor on a visit of the current node,
	 * including its leading and trailing whitespace and comments.
	 * 
	 * @param visitor the visitor object
	 */
   	public final void accept( XASTVisitor visitor )
	{
		// Visits all three areas with every visit type: leading list, node, then trailing list.
		accept( visitor, ALL_VISIT_TYPE, ALL_AREA );
	}
  
	/**
	 * Accepts the given visitor on a visit of the given area of the current node.
	 * 
	 * @param visitor the visitor object
	 * @param visit_type the visit type
	 * @param area the area of this node to VISIT
	 */
	@Override
 	public void accept( XASTVisitor visitor, VisitType visit_type, VisitArea area )
	{
		// Each part runs only when the area asks for it. The leading and trailing lists are also
		// skipped when absent or empty.
		if( area.isVisitLeadingWhitespaceAndComment() )
		{
			if( _optionalLeadingWhitespaceAndCommentList != null && _optionalLeadingWhitespaceAndCommentList.size() > 0 )
			{
				preAccept( visitor, visit_type );
			}
		}
		
		if( area.isVisitNode() )
		{
			// The node's own visit is delegated to the subclass through accept0.
			nodeAccept( visitor, visit_type );
		}
		
		if( area.isVisitTrailingWhitespaceAndComment() )
		{
			if( _optionalTrailingWhitespaceAndCommentList != null && _optionalTrailingWhitespaceAndCommentList.size() > 0 )
			{
				postAccept( visitor, visit_type );
			}
		}
	}

  /**
   * Adds the node to XAST LeadingWhitespaceAndComment List.
   * @param node  The node to be added in LeadingWhitespaceAndComment list.
   * 
   */
  public void addNodeToLeadingWhitespaceAndComment(IXASTNode node) {
    // Double-checked creation under this node's monitor, so two threads adding at the same time do
    // not each create a list.
    if ( _optionalLeadingWhitespaceAndCommentList == null ) {
      synchronized (this) {
    	if ( _optionalLeadingWhitespaceAndCommentList == null ) {
          _optionalLeadingWhitespaceAndCommentList = new ArrayList();
    	}
      }
    }
   
    // The added node must be an XASTNode, because it is cast to take this node as its structural
    // parent.
    _optionalLeadingWhitespaceAndCommentList.add(node);
    ((XASTNode)node).setParent(this);

	// After it is attached, a non-Javadoc comment is also handed to
	// XJavaResolver.updateNonNLStringLiteral.
	if (node instanceof XNonJavadocComment) {
		XJavaResolver.updateNonNLStringLiteral((XNonJavadocComment)node);
	}
  }
  
  /**
   * Adds the node to  TrailingWhitespaceAndComment List.
   * @param node  The node to be added in TrailingWhitespaceAndComment List.
   * 
   */
  public void addNodeToTrailingWhitespaceAndComment(IXASTNode node) {
    // Same lazy creation as the leading list; here the parent is set before the node is added.
    if ( _optionalTrailingWhitespaceAndCommentList == null ) {
      synchronized (this) {
        if ( _optionalTrailingWhitespaceAndCommentList == null ) {
          _optionalTrailingWhitespaceAndCommentList = new ArrayList();
        }
      }
    }

    ((XASTNode)node).setParent(this);
    _optionalTrailingWhitespaceAndCommentList.add(node);		
  }

	/**
	 * Releases the cached references of this node.
	 */   		 
	protected void cleanup()
	{
    // Only the JDT node and the enclosing-node caches are dropped; location, parent, neighbour
    // chain and flag-based caches stay. Afterwards toString returns an empty string and
    // resolveWellKnownType has no JDT node to ask.
    _astNode = null;
    _containType = null;
    _enclosingType = null;
    _enclosingMethod = null;
	}

	public final boolean contain( IXASTNode xastNode, boolean bWithBorder )
	{
    // Two virtual nodes are not compared by position; the parent chain of xastNode is walked
    // instead.
    if ( this.isVirtualNode() && xastNode.isVirtualNode() ) {
      IXASTNode xParentNode = xastNode;
      
      // With bWithBorder the loop condition is always true, so the loop ends only by a return:
      // true when this node equals xastNode or one of its ancestors, false at the root. Without
      // it, the loop ends once a strict ancestor equals this node, and returns false if the chain
      // runs out first.
      do 
      {
        if( xParentNode == null )
        {
          return false;
        }
      
        if ( bWithBorder && this.equals( xParentNode ) ) {
          return true;
        }
        xParentNode = xParentNode.getParent();
      }
      while ( bWithBorder || !this.equals( xParentNode ) );
      
      return true;
    }
    
		// Otherwise virtual positions are compared, inclusive with a border and strict without.
		// For example, this at 10–20 and the other at 10–15 give true with a border, and false
		// without one because the starts are equal.
		if ( bWithBorder ) {
			return ( this.getVirtualStartPosition() <= xastNode.getVirtualStartPosition()  &&
							 this.getVirtualEndPosition()  >= xastNode.getVirtualEndPosition() );
		} else {
			return ( this.getVirtualStartPosition() < xastNode.getVirtualStartPosition() &&
							 this.getVirtualEndPosition() > xastNode.getVirtualEndPosition() );
		}
	}
	

	@Override
	public boolean equals(Object obj) {
    if ( this == obj ) {
      return true;
    }
    
    if ( obj == null ) {
      return false;
    }
    
    if( !( obj instanceof XASTNode other ) ) {
      return false;
    }
    
    // Two virtual nodes also need the same getVirtualOrderSequence. Generated nodes that share a
    // substitute location therefore stay distinct when they sit at different places in their run.
    if ( this.isVirtualNode() && other.isVirtualNode()
           && Objects.equals( this.getNodeType(), other.getNodeType() )
           && Objects.equals( this._location, other._location ) ) {
      if( this.getVirtualOrderSequence() == other.getVirtualOrderSequence() ) {
        return true;
      } else {
        return false;
      }
    }
    
		// All other cases, including one virtual and one real node, compare only node type and
		// location.
		if( ! ( Objects.equals( this.getNodeType(), other.getNodeType() ) && 
            Objects.equals( this._location, other._location ) ) ) {
			return false;
		}
		
		return true;
	}

  public <T extends IXASTNode> List<T> findNodes(int... node_types) {
    // Same search with no filter.
    return findNodes( null, node_types );
  }

  public <T extends IXASTNode> List<T> findNodes(IFilter<IXASTNode> filter, int... node_types) {
    // The search range is this node's start and length within its compilation unit, and the result
    // is cast unchecked to List<T>.
    return (List<T>) XASTNodeUtil.findNodes( this.getXCompilationUnit(), this.getStartPosition(), this.getLength(), node_types, filter );
  }
  
  public <T extends IXASTNode> List<T> findSubNodes(int node_types[] ) {
    return findSubNodes( node_types, null );
  }
  
  public <T extends IXASTNode> List<T> findSubNodes(int node_types[], IFilter<IXNode> filter ) {
    // Same range as findNodes, but the search is done by XASTNodeUtil.findSubNodes with an IXNode
    // filter.
    return XASTNodeUtil.findSubNodes( this.getXCompilationUnit(), this.getStartPosition(), this.getLength(), node_types, filter );
		}
	
	final ASTNode getASTNode()
	{
		return _astNode;
	}
	
	public IXASTNode getContainingType()
	{
		// Only a found node is kept, so a null result is searched again on each call.
		if( _containType == null )
    {
      IXASTNode parent = this;
			while( parent != null )
			{
        final int type = parent.getNodeType();
				// The walk includes this node itself. A type declaration whose parent is a
				// TYPE_DECLARATION_STATEMENT is replaced by that parent.
				if( parent instanceof IXAbstractTypeDeclaration || type == ANONYMOUS_CLASS_DECLARATION || type == TYPE_DECLARATION_STATEMENT )
				{
          if( parent instanceof IXAbstractTypeDeclaration )
          {
            final IXASTNode temp = parent.getParent();
            if( temp != null && temp.getNodeType() == TYPE_DECLARATION_STATEMENT )
            {
              parent = temp;
							break;
						}
          }
          break;
        }
				parent = parent.getParent();
			}
			_containType = parent;
		}
		
		return _containType;
	}
	
	
	@Override
	public XMethodDeclaration getEnclosingMethod() {
    // Only a non-null result is cached. The search starts at the parent, so a method declaration
    // never finds itself.
    if( _enclosingMethod == null ) {
      _enclosingMethod = (XMethodDeclaration)getEnclosingNode( METHOD_DECLARATION );
    }
    
		return _enclosingMethod;
	}

	@SuppressWarnings("unchecked")
	public IXASTNode getEnclosingNode( Class node_class )
	{
		// The search starts at the parent, so this node is never its own match, and it returns
		// null once the root is passed.
		IXASTNode node = getParent();

		while( node != null && ! node_class.isInstance( node ) ) {
			node = node.getParent();
		}

		return node;
	}

	
	@Override
	public IXASTNode getEnclosingNode( Class[] node_classes ) {
		IXASTNode node = getParent();

		while( node != null )
		{
			// The nearest ancestor matching any class wins; the order of the array does not change
			// the result.
			for( int i = 0; i < node_classes.length; i++ )
			{
				if( node_classes[ i ].isInstance( node ) )
				{
					return node;
				}
			}

			node = node.getParent();
		}

		return node;
	}

	public IXASTNode getEnclosingNode( int node_type )
	{
		IXASTNode node = getParent();

		// Returns the nearest ancestor whose node type equals node_type, or null.
		while( node != null && node.getNodeType() != node_type ) {
			node = node.getParent();
		}

		return node;
	}

	@Override
	public IXASTNode getEnclosingNode( int[] node_types )
	{
		IXASTNode node = getParent();

		while( node != null )
		{
			for( int i = 0; i < node_types.length; i++ )
			{
				// The nearest ancestor whose type is in the array wins, whatever the array order.
				if( node.getNodeType() == node_types[ i ] )
				{
					return node;
				}
			}

			node = node.getParent();
		}

		return node;
	}

	@Override
	@SuppressWarnings("unchecked")
	public IXASTNode getEnclosingNode(Object[] node_type_or_class) {
		IXASTNode node = getParent();

		while( node != null ) {
			for( int i = 0; i < node_type_or_class.length; i++ ) {
				// Integer entries are compared with the node type and Class entries with
				// isInstance; entries of any other kind never match.
				if( node_type_or_class[i] instanceof Integer ) {
					if( node.getNodeType() == ( (Integer)node_type_or_class[i] ).intValue() ) {
						return node;
	}
				}
				else if( node_type_or_class[i] instanceof Class ) {
					if( ((Class)node_type_or_class[i]).isInstance( node ) ) {
						return node;
					}
				}
			}

			node = node.getParent();
		}

		return node;
	}

	public List getEnclosingNodes( Class[] node_classes ) {
		List enclNodes = new ArrayList();

		// Repeating the search from each node found collects every matching ancestor, nearest
		// first; the list is empty when none match.
		IXASTNode enclNode = getEnclosingNode( node_classes );
		while( enclNode != null )
		{
			enclNodes.add( enclNode );
			enclNode = enclNode.getEnclosingNode( node_classes );
		}

		return enclNodes;
	}

	public List getEnclosingNodes( int[] node_types ) {
		List enclNodes = new ArrayList();

		// Same collection as above, but matching on node types.
		IXASTNode enclNode = getEnclosingNode( node_types );
		while( enclNode != null )
		{
			enclNodes.add( enclNode );
			enclNode = enclNode.getEnclosingNode( node_types );
		}

		return enclNodes;
	}

	@SuppressWarnings("unchecked")
	public List getEnclosingNodes( Object[] node_type_or_class ) {
		List enclNodes = new ArrayList();

		// Same collection as above, with mixed type and class entries.
		IXASTNode enclNode = getEnclosingNode( node_type_or_class );
		while( enclNode != null ) {
			enclNodes.add( enclNode );
			enclNode = enclNode.getEnclosingNode( node_type_or_class );
		}

		return enclNodes;
	}

	@Deprecated
	public IXTypeDeclaration getEnclosingType()
	{
		// The TYPE_DECLARATION ancestor is cached only when found.
		if( _enclosingType == null )
		{
			_enclosingType = (IXTypeDeclaration)getEnclosingNode( TYPE_DECLARATION );
		}
    
		return _enclosingType;
	}

	@Override
	public XAbstractTypeDeclaration getEnclosingType2() {
    // Unlike the other enclosing caches, a dedicated flag records that the walk was done, so an
    // absent type declaration is cached as null too.
    if ( ! this.is( _isEnclosingType2Set ) ) {
    	IXASTNode parent = this.getParent();
        while ( parent != null ) {
          if ( parent instanceof IXAbstractTypeDeclaration ) {
            _enclosingType2 = (XAbstractTypeDeclaration)parent;
            break;
    }
          parent = parent.getParent();
	}
        this.enable( _isEnclosingType2Set );
      }
    return _enclosingType2;
  }
  
  /**
   * get enclosing type for node containing anonymous class.
   * 
   * @param includeAnon if true, and if some enclosing anonymous type, return it.
   * @return null, AbstractTypeDeclaration or AnonymousClassDeclaration.
   */
  public IXASTNode getEnclosingType2( boolean includeAnon )  {
    // When includeAnon is set, the nearest anonymous class wins if it starts after the enclosing
    // type declaration, which makes it the deeper of the two ancestors. For example, a type at 0
    // and an anonymous class at 120 give the anonymous class; with no type declaration, the
    // anonymous class is returned alone.
    final XAbstractTypeDeclaration tdecl = getEnclosingType2();
    if ( ! includeAnon ) {
      return tdecl;
    } else {
      final XAnonymousClassDeclaration anonClass = (XAnonymousClassDeclaration)getEnclosingNode( ANONYMOUS_CLASS_DECLARATION );
      if ( anonClass != null ) {
        if ( tdecl == null ) {
          return anonClass;
      }
        if ( anonClass.getStartPosition() > tdecl.getStartPosition() ) {
          return anonClass;
      }
    }
    return tdecl;
  }
	}

	@Override
	public int getEndColumn() {
	// Reads the real end column, the same value that getEndRealColumn returns.
	return getLocation().getEndRealColumn();
	}

	@Override
	public int getEndLine() {
	return getLocation().getEndLine();
	}

	public IXLine getEndLineNode()
	{
		IXCompilationUnit cunit = getXCompilationUnit();
    if( cunit != null ) {
			// The line node is looked up by this node's end line, and is null when no compilation
			// unit is reachable.
			return cunit.getLineNode( getEndLine() );
    } else {
    return null;
	}
	}

	@Override
	public int getEndPosition() {
	return getLocation().getEndPosition();
	}

	@Override
	public int getEndRealColumn() {
	return getLocation().getEndRealColumn();
	}

	public String getFileContent() {
	// The owner's whole file text, which getNodeContent slices.
	return _owner.getContent();
	}

	@Override
	public String getFileName() {
    // Null when the owner has no resource.
    IFile res = _owner.getResource();
    if(res != null){
      return res.getName();
    }else{
      return null;
    }
	}

  public IXASTNode getFirstNonWhitespaceToken()
  {		
	  // The base node is its own first token.
	  return this;
  }
 
	public INodeLocation getHighlightPosition() {
	// Builds a new NodeLocation from the start and end line and column on each call.
	return new NodeLocation( getStartLine(), getStartColumn(), getEndLine(), getEndColumn() );
	}

	public IJtestProject getJavaProject() {
		// Null when the owner has no resource.
		IFile resource = getResource();
    if( resource != null ) {
      return resource.getProject();
	}else{
		return null;
		}
	}

	/**
	 * Returns the real parent of this node. This will be the same as 
	 * the logical parent except when this node was part of a logical
	 * expression, in which case this will be an artificial node.
	 * 
	 * @return parent node
	 */
	public final IXASTNode getJavaTextParent()
	{
		return _javaTextParent;
	}

	@Override
	public IXASTNode getLastNonWhitespaceToken() 
  {
	  // The base node is its own last token.
	  return this;
  }

	@Override
	public int getLength() {
	return getLocation().getLength();
	}

	public final XNodeLocation getLocation()
	{
		return _location;
	}

	public IXASTNode getNextASTNode()
	{
		// Steps through next non-whitespace nodes and keeps the first with a positive node type.
		// The result is computed once under a lock and cached, even when null.
		return findNodeSynch(
				_isNextASTNodeSet,
				node -> node.isASTNode(),
				node -> node.getNextNonWhitespaceNode() );
	}
	
  public IXASTNode getNextLeafNode( )
  {
	  // Follows the raw _next chain to the first ILeaf node, caching the result even when null.
	  return findNode(
				_isNextLeafNodeSet,
				next -> next.isLeafNode() );
  }

	public IXLine getNextLineNode(int line) {
		IXCompilationUnit cunit = getXCompilationUnit();
    if( cunit != null )
    {
			// Returns the line after the given line number, not the line after this node.
			return cunit.getLineNode( line + 1 );
    }
    else
    {
			return null;
        }
    }
  
	@Override
  public final XASTNode getNextNode()
    {
    // Set only through setNextNode; this getter never computes it.
    return _next;
	}

	public IXASTNode getNextNode( int[] node_types )
	{
		// Scans forward along the raw chain and returns null if no node has one of the types.
		IXASTNode node = getNextNode();
		while( node != null )
		{
			for( int i = 0; i < node_types.length; i++ )
			{
				if( node_types[ i ] == node.getNodeType() )
				{
					return node;
				}
			}

			node = node.getNextNode();
		}

		return node;
	}

  @Override
  public IXASTNode getNextNonSpaceAndCommentNode()
  {
	// Steps with getNextNonSpaceNode, which passes over node types -100 and -101, and keeps the
	// first node that isNonCommentNode accepts.
	return findNode(
				_isNextNonSpaceAndCommentNodeSet,
				node -> node.isNonCommentNode(),
				node -> ((XASTNode)node).getNextNonSpaceNode());
  }
  
  public IXASTNode getNextNonWhitespaceAndCommentLeafNode() 
  {
	// Steps through the cached next non-whitespace-and-comment nodes and keeps the first leaf.
	return findNode(
				_isNextNonWhitespaceAndCommentLeafNodeSet,
				node -> node.isNonWhitespaceNode() && node.isNonCommentNode() && node.isLeafNode(),
				node -> node.getNextNonWhitespaceAndCommentNode() );
  }
  
	@Override
	public XASTNode getNextNonWhitespaceAndCommentNode()
  {
	// Steps through next non-whitespace nodes and keeps the first that is also not a comment.
	return (XASTNode)findNode(
				_isNextNonWhitespaceAndCommentNodeSet,
				node -> node.isNonWhitespaceNode() && node.isNonCommentNode(),
				next -> next.getNextNonWhitespaceNode() );
  }

	public IXASTNode getNextNonWhitespaceLeafNode() {
    // Steps through next non-whitespace nodes and keeps the first leaf.
    return findNode(
				_isNextNonWhitespaceLeafNodeSet,
				node -> node.isNonWhitespaceNode() && node.isLeafNode(),
				node -> node.getNextNonWhitespaceNode() );
	}

	@Override
	public XASTNode getNextNonWhitespaceNode() {
		// Several other forward lookups step through this one. Along with getNextASTNode, its
		// first computation is locked.
		return (XASTNode)findNodeSynch(
				_isNextNonWhitespaceNodeSet,
				node -> node.isNonWhitespaceNode(),
				node -> node.getNextNode() );
	}
	
	public IXASTNode getNextNonWhitespaceNodeAfterPosition() {
		// Skips nodes starting at or before this node's inclusive end, such as tokens inside it.
		// With an end of 40, a next node at 35 is skipped and one at 41 is returned.
		IXASTNode nextNode = getNextNonWhitespaceNode();
		while( nextNode != null && nextNode.getStartPosition() <= getEndPosition() ) {
			nextNode = nextNode.getNextNonWhitespaceNode();
		}
		
		return nextNode;
	}

	@Override
	public IXASTNode getNextSignificantNodeAfterPosition() {
		// After each step past a node still inside the range, symbols and whitespace are skipped
		// too. A first candidate already past the end is returned without that check.
		IXASTNode nextNode = getNextNonSpaceAndCommentNode();
		while( nextNode != null && nextNode.getStartPosition() <= getEndPosition() ) {
			nextNode = nextNode.getNextNonSpaceAndCommentNode();
			while( nextNode instanceof IXSymbol
					|| nextNode instanceof IXWhitespaces ) {
				nextNode = nextNode.getNextNonSpaceAndCommentNode();
			}
		}
		
		return nextNode;
	}
	
	public IXASTNode getNextSignificantNodeAfterPosition(int[] ignoreTypes) {
		// Repeats the search from each node found until one's type is not in ignoreTypes; returns
		// null when the chain ends.
		IXASTNode nextNode = getNextSignificantNodeAfterPosition();
		while( nextNode != null )
		{
			boolean ignore = false;
			for( int i = 0; i < ignoreTypes.length; i++ )
			{
				if( nextNode.getNodeType() == ignoreTypes[ i ] ) {
					ignore = true;
					break;
				}
			}
			
			if( ! ignore ) {
				return nextNode;
			}
			
			nextNode = nextNode.getNextSignificantNodeAfterPosition();
		}
		
		return nextNode;
	}

	@Override
	public String getNodeContent() {
			String file_content = getFileContent();
			// Without file content there is nothing to slice.
			if( file_content == null ) {
				return null;
			}

			// The end is inclusive, hence the +1: start 5 and end 9 give five characters.
			return UString.substring( file_content, getStartPosition(), getEndPosition() + 1 );
	}

	public String getOutputString()
	{
		// Same text as toString.
		return toString();
	}

	@Override
	public final XASTNode getParent() {
	return _parent;
	}

	public final IParserPreferences getParserPreferences()
	{
		return _owner.getPreference();
	}

	public IXASTNode getPreviousASTNode() 
  {
	  // Steps back through previous non-whitespace nodes to the first positive node type. The
	  // result is cached but, unlike getNextASTNode, not locked.
	  return findNode( 
				_isPreviousASTNodeSet,
				node -> node.isASTNode(),
				node -> (XASTNode)node.getPreviousNonWhitespaceNode() );
	}

	public IXASTNode getPreviousLeafNode() {
	// Follows the raw previous chain to the first leaf.
	return findNode( 
				_isPreviousLeafNodeSet,
				node -> node.isLeafNode(),
				node -> (XASTNode)node.getPreviousNode() );
	}

	public IXLine getPreviousLineNode( int line ) {
		IXCompilationUnit cunit = getXCompilationUnit();
		if( cunit != null ) {
			// Returns the line before the given line number.
			return cunit.getLineNode( line - 1 );
		}

		return null;
		}

	@Override
	public final IXASTNode getPreviousNode() {
	// Set only through setPreviousNode.
	return _previous;
	}

	public IXASTNode getPreviousNode( int[] node_types )
	{
		// Scans backward along the raw chain and returns null if no node has one of the types.
		IXASTNode node = getPreviousNode();
		while( node != null ) {
			for( int i = 0; i < node_types.length; i++ ) {
				if( node_types[ i ] == node.getNodeType() ) {
					return node;
		}
			}

			node = node.getPreviousNode();
	}

		return node;
		}

	public IXASTNode getPreviousNonCommentNode()
  {
    // Follows the raw previous chain to the first node that isNonCommentNode accepts.
    return findNode(
				_isPreviousNonCommentNodeSet,
				node -> node.isNonCommentNode(),
				node -> (XASTNode)node.getPreviousNode() );
		}

   public IXASTNode getPreviousNonWhitespaceAndCommentLeafNode()
   {
     // Steps back through previous non-whitespace-and-comment nodes to the first leaf.
     return findNode(
    		 		_isPreviousNonWhitespaceAndCommentLeafNodeSet,
    		 		node -> node.isNonWhitespaceNode() && node.isNonCommentNode() && node.isLeafNode(),
    		 		node -> (XASTNode)node.getPreviousNonWhitespaceAndCommentNode() );
   }

  @Override
	public IXASTNode getPreviousNonWhitespaceAndCommentNode()
	{
	// Steps back through previous non-whitespace nodes to the first non-comment one.
	return findNode(
				_isPreviousNonWhitesapceAndCommentNodeSet,
				node -> node.isNonWhitespaceNode() && node.isNonCommentNode(),
				node -> (XASTNode)node.getPreviousNonWhitespaceNode() );
	} 
	
	/**
	 * Clears the cached previous and next nodes.
	 */
	public void cleanPrevNextFlags() {
		// Clears the same fifteen flags listed in _nodesOrder and empties _nodes, so _nodes again
		// holds one slot per enabled cache flag. setNextNode and setPreviousNode do not clear
		// these caches themselves.
		disable( _isNextNonWhitespaceAndCommentLeafNodeSet );
		disable( _isNextASTNodeSet );
		disable( _isNextNonSpaceAndCommentNodeSet );
		disable( _isNextNonSpaceNodeSet );
		disable( _isNextNonWhitespaceAndCommentNodeSet );
		disable( _isNextNonWhitespaceLeafNodeSet );
		disable( _isNextNonWhitespaceNodeSet );
		disable( _isNextLeafNodeSet );
		disable( _isPreviousASTNodeSet );
		disable( _isPreviousLeafNodeSet );
		disable( _isPreviousNonCommentNodeSet );
		disable( _isPreviousNonWhitespaceAndCommentLeafNodeSet );
		disable( _isPreviousNonWhitesapceAndCommentNodeSet );
		disable( _isPreviousNonWhitespaceLeafNodeSet );
		disable( _isPreviousNonWhitespaceNodeSet );
		_nodes = new IXASTNode[0];
	}
   
	public IXASTNode getPreviousNonWhitespaceLeafNode()
  {
	// Steps back through previous non-whitespace nodes to the first leaf.
	return findNode(
				_isPreviousNonWhitespaceLeafNodeSet,
				node -> node.isNonWhitespaceNode() && node.isLeafNode(),
				node -> (XASTNode)node.getPreviousNonWhitespaceNode() );
	}
  
  @Override
	public IXASTNode getPreviousNonWhitespaceNode()
  {
	// Follows the raw previous chain to the first non-whitespace node.
	return findNode(
				_isPreviousNonWhitespaceNodeSet,
				node -> node.isNonWhitespaceNode(),
				node -> (XASTNode)node.getPreviousNode() );
	}
  
  public IXASTNode getPreviousPositionNonWhitespaceAndCommentNode() {
		// Walks back until a node starts before this node's start, without the symbol and
		// whitespace skipping of the significant-node variant.
		IXASTNode prevNode = getPreviousNonWhitespaceAndCommentNode();
		int sp = getStartPosition();
		
		while( prevNode != null && prevNode.getStartPosition() >= sp ) {
			prevNode = prevNode.getPreviousNonWhitespaceAndCommentNode();
		}
		
		return prevNode;
	}
	
	@Override
	public IXASTNode getPreviousSignificantNodeBeforePosition() {
		// Passes back over nodes starting at or after this node's start. After each such step,
		// symbols and whitespace are skipped too.
		IXASTNode prevNode = getPreviousNonWhitespaceAndCommentNode();
		while( prevNode != null && prevNode.getStartPosition() >= getStartPosition() ) {
			prevNode = prevNode.getPreviousNonWhitespaceAndCommentNode();
			while( prevNode instanceof IXSymbol
					|| prevNode instanceof IXWhitespaces ) {
				prevNode = prevNode.getPreviousNonWhitespaceAndCommentNode();
			}
		}
		
		return prevNode;
	}
	
	public IXASTNode getPreviousSignificantNodeBeforePosition( int[] ignoreTypes ) {
		// Repeats the backward search from each node found until one's type is not in ignoreTypes.
		IXASTNode prevNode = getPreviousSignificantNodeBeforePosition();
		while( prevNode != null )
		{
			boolean ignore = false;
			for( int i = 0; i < ignoreTypes.length; i++ )
			{
				if( prevNode.getNodeType() == ignoreTypes[ i ] ) {
					ignore = true;
					break;
				}
			}
			
			if( ! ignore ) {
				return prevNode;
			}
			
			prevNode = prevNode.getPreviousSignificantNodeBeforePosition();
		}
		
		return prevNode;
	}
  
  public IFile getResource() {
		return _owner.getResource();
	}
  
  public int getScopeLevel()
	{
	// The scope level captured when the node was built from a JDT node; zero for nodes built by
	// the other constructors.
	return _scope;
	}

	@Override
	public final String getSourceLevel()
	{
		// The source level comes from the owner's context file and its compilation data.
		IJtestCompilation compilationData = _owner.getContextJavaFile().getCompilationData();
		if( compilationData == null )
		{
			warnTrace( "Got null compilation data, return 1.5 source level" );
			//without compilation data, return 1.5 instead.
			return "1.5";
		}
		return compilationData.getSourcelevel();
	}

	@Override
	public int getStartColumn() {
	return getLocation().getStartRealColumn();
	}

	@Override
	public int getStartLine() {
	return getLocation().getStartLine();
	}

	@Override
	public IXLine getStartLineNode() {
		IXCompilationUnit cunit = getXCompilationUnit();
    if( cunit != null ) {
			return cunit.getLineNode( getStartLine() );
    } else {
			return null;
			}
		}

	@Override
	public int getStartPosition()
{
	return getLocation().getStartPosition();
}

	@Override
	public int getStartRealColumn()
{
	return getLocation().getStartRealColumn();
}

	public IXAST getXAST() {
	return _owner;
	}

	public ApiLevel getApiLevel()
{
	return _owner.getApiLevel();
}

	@Override
  public XCompilationUnit getXCompilationUnit()
{
		// A compilation unit is its own unit.
		if( getNodeType() == COMPILATION_UNIT )
	{
      return (XCompilationUnit)this;
		} else
	{
      // Whitespace nodes are walked back through the previous-node chain, and other nodes climb
      // through their parents. The result is null when the chain ends without a COMPILATION_UNIT.
      IXASTNode candidate = this;
			// A node of type -121 is cast to IXLine, and the search starts from its first token
			// instead.
			if( candidate.getNodeType() == -121 )
      {
        IXLine line = (IXLine)candidate;
        candidate = line.getFirstToken();
      }
      while( candidate != null )
      {
        if( !candidate.isNonWhitespaceNode() )
	{
					candidate = candidate.getPreviousNode();
					continue;
				}
				if( candidate.getNodeType() == COMPILATION_UNIT )
      {
					return (XCompilationUnit)candidate;
        }
        else
        {
					candidate = candidate.getParent();
    }
	}

		return null;
	}
}

@Override
	public int hashCode()
	{
    // Hashes only type and location. Equal nodes always share these, including virtual nodes
    // compared by order sequence.
    return Objects.hash( getNodeType(), _location );
}

	@Override
	public boolean isASTNode()
{
	// Zero and negative node types count as non-AST nodes.
	if( getNodeType() > 0 )
	{
		return true;
	}

        return false;
	}

	public boolean isControlStatement()
	{
		int type = getNodeType();
		switch( type )
		{
			// Besides the listed JDT statement kinds, node type -125 also counts as a control
			// statement.
			case -125:
			case DO_STATEMENT:
			case FOR_STATEMENT:
			case IF_STATEMENT:
			case WHILE_STATEMENT:
			case ENHANCED_FOR_STATEMENT:
				return true;
		}
		return false;
	}

	public final boolean isFirstNodeInFile()
	{
		return is( _isFirstNodeInFile );
	}

	public final boolean isLastNodeInFile() {
		return is( _isLastNodeInFile );
}

	@Override
	public boolean isLeafNode() {
    // A node is a leaf exactly when it implements ILeaf.
    if( this instanceof ILeaf ) {
			return true;
		}

		return false;
	}

  @Override
  public boolean isNonCommentNode() 
  {
    // The result is cached in two flags: one marks that the check ran, the other holds the answer.
    if( !is( _isNonCommentNodeSet ) )
    {
      boolean isNonComment = false;
      // True only when the node is not marked as Javadoc, is not an IXComment and is not of type
      // -135.
      if( isNonJavadocCommentNode() && !( this instanceof IXComment ) && getNodeType() != -135)
	{
	isNonComment = true;
	}
      set( _isNonCommentNode, isNonComment );
      enable( _isNonCommentNodeSet );
    }
    return is( _isNonCommentNode );
  }
  
	@Override
  public boolean isNonWhitespaceNode() {
    // Not cached: a plain type test on each call.
    return !(this instanceof IXWhitespaces);
	}

	// Returns true when this node is an AST node that wraps a real JDT AST node.
	public boolean isRealASTNodeWrapper()
	{
		// Nodes built without a JDT node, and nodes after cleanup, return false.
		if( isASTNode() && getASTNode() != null )
	{
		return true;
	}
	return false;
	}

	public void setLeadingWhitespaceAndComment( List nodes )
	{
		// A null or empty list leaves the current list in place. Otherwise the given list itself
		// is stored, so later changes to it by the caller show here.
		if( nodes == null || nodes.size() == 0 )
		{
			return;
}

		_optionalLeadingWhitespaceAndCommentList = nodes;
	}

	public void setParent( XASTNode parent )
{
	// Replaces only the structural parent; the text parent and any cached enclosing nodes stay as
	// they were.
	_parent = parent;
}

  public IXTypeBinding resolveWellKnownType( String sFullQualifiedName )
  {
    // Requires a wrapped JDT node. Its AST resolves the name, and BindingUtil converts the result
    // using this node's preferences and the owner's context file.
    org.eclipse.jdt.core.dom.ITypeBinding wellKnownType = _astNode.getAST().resolveWellKnownType( sFullQualifiedName );
    return (IXTypeBinding) BindingUtil.getBinding( this.getParserPreferences(), _owner.getContextJavaFile(), wellKnownType );
  }

	@Override
	public String toString()
	{
		// Trimmed JDT text, or an empty string when there is no JDT node.
		if( getASTNode()!= null )
	{
			return getASTNode().toString().trim();
	}
	return "";
	}
  
  public String getFilePath()
  {
	  // Goes from this node's IFile to its underlying resource to read the path.
	  return getResource().getResource().getPath();
  }

	/**
	 * Each subclass visits its own content and children here; accept wraps this call with the
	 * leading and trailing lists.
	 */
	abstract void accept0( XASTVisitor visitor, VisitType visit_type );

	final void acceptChildren( XASTVisitor visitor, List children, VisitType visit_type )
	{
		// A null visitor or list visits nothing; every element must be an XASTNode.
		if( visitor == null || children == null )
		{
			return;
}

		for( Iterator cursor = children.iterator(); cursor.hasNext(); )
		{
			XASTNode child = (XASTNode)cursor.next();
			acceptChild( visitor, child, visit_type );
		}
	}

	List getLeadingCommentList()
	{
		// Null when the leading list is absent or empty; otherwise a new list holding only the
		// IXNonJavadocComment entries.
		return getNonJavadocCommentList( _optionalLeadingWhitespaceAndCommentList );
	}

	final List getLeadingWhitespaceAndCommentList()
	{
		return _optionalLeadingWhitespaceAndCommentList;
	}

	final List getTrailingWhitespaceAndCommentList()
	{
		// Unlike the leading getter, this creates the list on demand, so it never returns null.
		if( _optionalTrailingWhitespaceAndCommentList == null )
    {
      synchronized (this)
    {
        if( _optionalTrailingWhitespaceAndCommentList == null )
        {
          _optionalTrailingWhitespaceAndCommentList = new ArrayList();
        }
      }	
		}
		
		return _optionalTrailingWhitespaceAndCommentList;
	}

	final boolean isValid()
{
	return is( _isValid );
}

	final boolean needToParse() {
	return is( _IS_NEED_TO_PARSE );
	}

	/**
	 * Subclasses parse their children from the given position and return the updated position;
	 * parse calls this once the node's own token is placed.
	 */
	abstract RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position ) throws InvalidSyntaxException;

	RecordPosition parseList( XJavaResolver resolver, List nodes, IXASTNode java_text_parent, RecordPosition current_position, String string_matcher, boolean skip_parse ) throws InvalidSyntaxException
	{
		if( nodes == null ) {
			return current_position;
		}
		// Parsing a node can change the list's size, so the index moves by that change. For
		// example, with 3 nodes, if parsing the first adds one, the offset of 1 makes i 1 and the
		// loop step takes it to 2. A removal gives a negative offset.
		int current_len = nodes.size();
		for( int i = 0; i < nodes.size(); i++ )
		{
			XASTNode n = (XASTNode)nodes.get( i );
			current_position = parse( resolver, n, java_text_parent, current_position, string_matcher, false, skip_parse, -1 );
			int offset = nodes.size() - current_len;
			i += offset;
			current_len = nodes.size();
		}

		return current_position;
	}

	/**
	 * An empty hook that parse calls from its finally block, so it runs after every node, even
	 * when parsing failed.
	 */
	void postParse( XJavaResolver resolver, RecordPosition current_position )
	{
  }

	final void setIsFirstNodeInFile( boolean is_first )
	{
		set( _isFirstNodeInFile, is_first );
}

	final void setIsLastNodeInFile( boolean is_last )
	{
		set( _isLastNodeInFile, is_last );
	}

	final void setIsValid( boolean isValid )
{
	set( _isValid, isValid );
}

	final void setJavaTextParent( IXASTNode parent )
	{
		_javaTextParent = parent;
	}

	final void setLocation( XNodeLocation location )
{
	_location = location;
}

	final void setNeedtoParse( boolean p )
{
	set( _IS_NEED_TO_PARSE, p );
}
  
	/**
	 * Links without clearing cached neighbours; call cleanPrevNextFlags after relinking nodes that
	 * were already navigated.
	 */
	public final void setNextNode( XASTNode node )
{
	_next = node;
}

	/**
	 * Same as setNextNode: cached backward lookups are left as they were.
	 */
	public final void setPreviousNode( IXASTNode node )
		{
	_previous = node;
	}

	/**
	 * Name of a public boolean field looked up by reflection on the wrapped JDT node's class; when
	 * present and true, the node counts as virtual.
	 */
	private static String LOMBOK_GENERATED_FLAG = "$isGenerated";

	/* flag constants */
	private static final int _isValid 									 											= 0x01; //1
	/**
	 * Each constant is one bit of _flags, read and written by is, enable, disable and set. The
	 * bits ending in Set mark a cached neighbour stored in _nodes.
	 */
	private static final int _IS_NEED_TO_PARSE 																		= 0x02; //2
  protected static final int _isPreviousASTNodeSet          											= 0x04; //4
  private static final int _isNonCommentNode													 										= 0x08; //8
  private static final int _isNonCommentNodeSet                            					= 0x10; //16
	private static final int _isJavadocCommentNode				 													  		= 0x20; //32
	private static final int _isNonJavadocCommentNodeSet	 														= 0x40; //64
  protected static final int _isPreviousNonWhitesapceAndCommentNodeSet 			= 0x80; //128
  protected static final int _isPreviousNonWhitespaceAndCommentLeafNodeSet	= 0x100; //256
  protected static final int _isPreviousNonWhitespaceNodeSet 								= 0x200; //512
  protected static final int _isPreviousNonWhitespaceLeafNodeSet						= 0x400; //1024
  protected static final int _isPreviousLeafNodeSet 						 								= 0x800; //2048
  protected static final int _isPreviousNonCommentNodeSet					 					    = 0x1000; //4096
  protected static final int _isNextASTNodeSet							 								    = 0x2000; //8192
  protected static final int _isNextNonWhitespaceAndCommentNodeSet          = 0x4000; //16384
  protected static final int _isNextNonWhitespaceNodeSet                    = 0x8000; //32768
  protected static final int _isNextLeafNodeSet 						 								= 0x10000; //65536
  protected static final int _isNextNonWhitespaceLeafNodeSet 								= 0x20000; //131072
  protected static final int _isNextNonWhitespaceAndCommentLeafNodeSet      = 0x40000; //262144
  /**
   * Set only through setIsFirstNodeInFile and setIsLastNodeInFile.
   */
  private static final int _isFirstNodeInFile											= 0x80000; //524288
  private static final int _isLastNodeInFile											= 0x100000; //1048576
  protected static final int _isNextNonSpaceNodeSet         				= 0x200000; //2097152
  protected static final int _isNextNonSpaceAndCommentNodeSet				= 0x400000; //4194304
  /**
   * Marks that getEnclosingType2 has searched, even when nothing was found.
   */
  private static final int _isEnclosingType2Set                     = 0x800000; //8388608
  
  /**
   * Virtual status is kept as two initialized/value pairs: one for the node alone and one that
   * also considers the parent.
   */
  private static final int _isVirtualInitialized						= 0x1000000; //16777216
	private static final int _isVirtual									= 0x2000000; //33554432

  private static final int _isVirtualByParentInitialized			    = 0x4000000; //67108864
  private static final int _isVirtualByParent                        = 0x8000000; //134217728

  @Override
  public boolean isVirtualNode() {
    return isVirtualNode( true );
  }
	
  /**
   * Returns whether this node is virtual (Lombok generated or, when considerParentNode is set,
   * inside a virtual parent). The result is cached.
   */
  public boolean isVirtualNode( boolean considerParentNode ) {
    // Each of the two variants is computed once and then read from its flags.
    if ( virtualWasInitialized( considerParentNode ) ) {
      return isVirtual( considerParentNode );
    } else {
      initVirtual( considerParentNode );
      // When the owner is not in virtual mode, the parent-aware query is false without any
      // inspection. The node-only query ignores the mode.
      if ( considerParentNode && ! _owner.isVirtualMode() ) {
        setVirtual( considerParentNode, false );
        return false;
      } else {
        setVirtual( considerParentNode, isVirtualNodeNoCached( considerParentNode ) );
        return isVirtual( considerParentNode );
	}
	}
	}
 
  private boolean isVirtualNodeNoCached( boolean considerParentNode ) {
  	// Without a wrapped JDT node, only the parent can make the node virtual.
  	if( _astNode != null )
  	{
  		Field field;
      try {
	  	  // Class.getField finds only public fields, including inherited ones. A missing field
	  	  // raises NoSuchFieldException and means the node was not generated.
	  	  field = this.getASTNode().getClass().getField( LOMBOK_GENERATED_FLAG );
					if( field.getBoolean( _astNode ) )
	  	  {
	  	  	return true;
	  	  }
      }
      catch( NoSuchFieldException e ) {
    		// not a generated node
    	}
      catch( IllegalAccessException e ) {
    		// An access failure is logged, and the check falls through to the parent.
    		error( e.getMessage(), e );
    	}	
    }
  	
    // Uses the parent's own cached, parent-aware answer, so virtual status spreads down from any
    // virtual ancestor.
    if( _parent != null && considerParentNode && _parent.isVirtualNode() )
    {
    	return true;
    }
    
	return false;
}
  
  public XASTNode getFirstNoVirtualNode() {
  	// A virtual node climbs to its nearest non-virtual ancestor, and gets null when every ancestor
  	// up to the root is virtual.
  	if( isVirtualNode() ) {
  		if( _parent == null ) {
  			return null;
}
  		else {
  			if( !_parent.isVirtualNode() )
  			{
  				return _parent;
}
  			else
  			{
  				return _parent.getFirstNoVirtualNode();
  			}
  		}
}
  	else {
  		return this;
}
  }

  @Override
  public int getVirtualStartPosition() {
    // A virtual node without a real start is placed just before the end of its enclosing type or
    // anonymous class: if that ends at 500, start becomes 499 and end 500. contain compares these
    // positions.
    if ( this.isVirtualNode() && this.getStartPosition() < 1 ) {
      return this.getEnclosingType2( true ).getEndPosition() - 1;
}
    else {
      return getStartPosition();
    }
  }

  @Override
  public int getVirtualEndPosition() {
    if ( this.isVirtualNode() && this.getEndPosition() < 1 ) {
      return this.getEnclosingType2( true ).getEndPosition();
    }
    else {
      return getEndPosition();
    }
	}

  /**
   * Return order sequence of virtual node among the directly preceding virtual nodes.
   */
  @Override
  public int getVirtualOrderSequence() {
    // Non-virtual nodes are 0. A virtual node gets one more than the previous AST node's value
    // when that node is virtual too, so three adjacent virtual nodes give 0, 1 and 2.
    if ( !this.isVirtualNode() ) {
      return 0;
    }
    IXASTNode xLeftNode = this.getPreviousASTNode();
    if ( xLeftNode != null && xLeftNode.isVirtualNode() ) {
      return xLeftNode.getVirtualOrderSequence() + 1;
    }

    return 0;
  }

	void setTrailingWhitespaceAndComment( List nodes )
	{
		// As with the leading setter, a null or empty list is ignored and other lists are stored
		// by reference.
		if( nodes == null || nodes.size() == 0 )
		{
			return;
		}
		
		_optionalTrailingWhitespaceAndCommentList = nodes;
	}

	protected final void acceptChild( XASTVisitor visitor, IXASTNode child, VisitType visit_type )
	{
		// Null visitor or child does nothing; the child is visited on all areas.
		if( visitor == null || child == null )
	{
		return;
	}

		child.accept( visitor, visit_type, ALL_AREA );
	}

	protected final IParserPreferences getIParserPreferences()
	{
		return _owner.getPreference();
	}

	protected final IXASTNode getXASTNode( XASTNode parent, ASTNode node )
	{
		// Node creation is delegated to the owner.
		return _owner.getXASTNode( parent, node );
	}
	
	// this parse version not check cancelled
	protected RecordPosition parse( XJavaResolver resolver, IXASTNode inode, IXASTNode javatext_parent, RecordPosition current_position, String string_matcher, boolean is_optional_node, boolean skip_parse, int operator_type ) throws InvalidSyntaxException
	{
		// A null node leaves the position unchanged.
		if( inode == null )
	{
		return current_position;
	}

		XASTNode node = (XASTNode)inode;

		// Refreshes the context file of this node, the one driving the parse, not that of the
		// child.
		_contextFile = resolver.getIContextJavaFile();

		// The child's text parent changes only when one is given.
		if( javatext_parent != null )
{
			node.setJavaTextParent( javatext_parent );
}

		// Parsing starts at the position after the previous token.
		int start_position = current_position.getNextPosition();
		try
		{
			int next_pos_offset = 0;

			if( is_optional_node )
{
				// An optional node saves a backup under a fixed key, so a syntax error can rewind
				// to start_position.
				current_position.saveRecordPositionBackup( "OptinalTokenBackup", start_position, start_position );
			}

			// Skips leading whitespace, comments and empty declarations, and returns where the
			// node's own text begins.
			int updated_position = parseLeadingNegligibleChars( resolver, is_optional_node, node, start_position );
			  
			resolver.setStartLocation( node, updated_position );
		   
			// The resolver matches the node's text, and a negative result is turned into an
			// InvalidSyntaxException below.
			int new_updated_position = resolver.parse( this, node, updated_position, string_matcher, skip_parse, false, operator_type );

			if( new_updated_position < 0 )
			{
				throw new InvalidSyntaxException( this, getFileContent(), current_position.getLine(), updated_position, new IllegalArgumentException( "Current position is < 0 : " + new_updated_position ) );
			}
			updated_position = new_updated_position;

			if( node.isASTNode() && node instanceof ILeaf )
{
				updated_position = node.getEndPosition();
				next_pos_offset = 1; // the end position is the index of the last
															// character of the token, so the next
															// position follows it
			}
			else if( node.isValid() && (node.needToParse()) && node instanceof IExtendedToken )
			{
				// A valid extended token that still needs parsing also sets the next position one
				// past its end.
				next_pos_offset = 1;
			}

			// The end and next positions are set before parse0, which continues from them.
			current_position.setEndPosition( updated_position );
			current_position.setNextPosition( updated_position + next_pos_offset );

			current_position = node.parse0( resolver, current_position );
			// The end location comes from the position that parse0 returns.
			resolver.setEndLocation( node, current_position.getEndPosition() );
		}
		catch( InvalidSyntaxException e )
		{
			// The node is marked invalid. A required node rethrows; an optional one rewinds to its
			// backup, and the caller continues from where the node started.
			node.setIsValid( false );
			if( !is_optional_node )
			{
				throw e;
			}
			else
			{
				current_position.rollbackRecordPosition( "OptinalTokenBackup" );
		}
		}
		catch( Throwable e )
		{
			// Any other failure is wrapped at the current next position. This happens for optional
			// nodes too, so only syntax errors are recoverable.
			debug( "Error during parsing XAST node", e );
			throw new InvalidSyntaxException( this, getFileContent(), current_position.getLine(), current_position.getNextPosition(), e );
		}
		finally
		{
			// Runs after success and failure alike.
			node.postParse( resolver, current_position );
		}
		return current_position;
	}
	
	protected int parseLeadingNegligibleChars( XJavaResolver resolver, boolean is_optional_node, XASTNode node, int start_position ) throws InvalidSyntaxException {
		// A subclass can override this to change how the text before a node is skipped.
		return resolver.parseLeadingWhitespacesAndCommentAndEmptyDeclaration( this, node, start_position,is_optional_node );
	}
	
  private XASTNode getNextNonSpaceNode() {
    // Cached walk along the raw _next chain past node types -100 and -101.
    return (XASTNode)findNode(
								_isNextNonSpaceNodeSet,
								next -> next.getNodeType() != -100
								        && next.getNodeType() != -101 );
  }
  
	private IXASTNode findNode( int flag, Function<IXASTNode, Boolean> filter ) {
		// Uses the raw _next chain as the default step.
		return this.findNode( flag, filter, next -> next.getNextNode() ); 
	}
  
  private IXASTNode findNode( 
					int flag,
					Function<IXASTNode, Boolean> filter,
					Function<XASTNode, XASTNode> nexNodeFunction ) {
		// On the first call the walk runs and its result is stored under the flag's slot, null
		// included; later calls read the cache. There is no locking here, unlike findNodeSynch.
		if( !this.is( flag ) ) {
		  XASTNode next = nexNodeFunction.apply( this );
       while( next != null && !filter.apply( next ) ) {
         next = nexNodeFunction.apply( next );
       }
       
       this.set( flag, next );
    }
		
		return this.get( flag );
	}
  
  private IXASTNode findNodeSynch( 
					int flag,
					Function<IXASTNode, Boolean> filter,
					Function<XASTNode, XASTNode> nexNodeFunction ) {  
    // The second check under this node's monitor keeps a concurrent caller from redoing the walk.
    if ( !this.is( flag ) ) {
      synchronized ( this ) {
        if ( !this.is( flag ) ) {
          XASTNode next = nexNodeFunction.apply( this );
          while( next != null && !filter.apply( next ) ) {
            next = nexNodeFunction.apply( next );
          }
      
          this.set( flag, next );
    }
      }
    }
    
    return this.get( flag );
  }
  
  private boolean isNonJavadocCommentNode()
  {
    if( !is( _isNonJavadocCommentNodeSet ))
    {
      // Only type -135 under a JAVADOC parent is marked as Javadoc. The listed types, like
      // every other type, just record that the check was done.
      if( getNodeType() == JAVADOC
        || getNodeType() == -117
        || getNodeType() == -118
        || getNodeType() == -131
        || getNodeType() == -132
        || getNodeType() == -133
        || getNodeType() == METHOD_REF
        || getNodeType() == METHOD_REF_PARAMETER
        || getNodeType() == MEMBER_REF
        )
            {
              //nothing;
            }
      else if( getNodeType() == -135 )
      {
        IXASTNode parent = getParent();
        if( parent!=null && parent.getNodeType() == JAVADOC)
        {
          enable( _isJavadocCommentNode );
        }      
      }
      enable( _isNonJavadocCommentNodeSet );
    }
     // Every node is non-Javadoc unless type -135 under a JAVADOC parent set the mark.
     return !is( _isJavadocCommentNode );   
  }

  
  /* accept type */
	private void nodeAccept( XASTVisitor visitor, VisitType visit_type )
	{
		accept0( visitor, visit_type );
	}

  private void postAccept(XASTVisitor visitor, VisitType visit_type) {
    preOrPostAccept( _optionalTrailingWhitespaceAndCommentList, visitor, visit_type);
  }

  private void preAccept( XASTVisitor visitor, VisitType visit_type )
  {
    preOrPostAccept( _optionalLeadingWhitespaceAndCommentList, visitor, visit_type );
  }

  private void preOrPostAccept(
      List list,
      XASTVisitor visitor,
      VisitType visit_type) {
    // Whitespace nodes are visited only when the visit type is an XAST visit; comments and other
    // nodes are always visited.
    if( list!= null && list.size() > 0 ) {
      for( Iterator iter = list.iterator(); iter.hasNext(); ) {
        XASTNode n = (XASTNode)iter.next();
        if( n instanceof IXWhitespaces ) {
          if( visit_type.isXASTVisit() ) {
            acceptChild( visitor, n, visit_type );          
      }
    }
        else {
          acceptChild( visitor, n, visit_type );          
	}
      }
    }
  }
  
	static String toList( List list )
	{
		// Joins the elements with commas and drops the last one; an empty list gives an empty
		// string.
		StringBuffer str = new StringBuffer( "" );

		for( Iterator iter = list.iterator(); iter.hasNext(); )
		{
			str.append( iter.next().toString() ).append( ',' );
		}
		if( str.length() > 0 )
		{
			str.deleteCharAt( str.length() - 1 );
		}

		return str.toString();
	}

	private static List getNonJavadocCommentList( List list )
	{
		List comment_list = null;
		// Returns null, not an empty list, when there is nothing to filter.
		if( list != null && list.size() > 0 )
		{
			comment_list = new ArrayList();
			for( Iterator iter = list.iterator(); iter.hasNext(); )
			{
				IXASTNode node = (IXASTNode)iter.next();
				if( node instanceof IXNonJavadocComment )
		{
					comment_list.add( node );
		}
			}
		}
		return comment_list;
	}

	/* node members */
	private int _flags        			                                = 0;
	/**
	 * JDT node wrapped by this node; null for nodes built by the virtual-node constructors and
	 * after cleanup.
	 */
	private ASTNode _astNode;
	/**
	 * Owning tree, which supplies content, resource, preferences, virtual mode and resolver.
	 */
	private final IXAST _owner;
	/**
	 * Structural parent; addNodeTo... replaces it when a node is attached to a whitespace and
	 * comment list.
	 */
	private XASTNode _parent;
	/**
	 * Parent in text terms, set by the constructor or by parse, and null for whitespace until
	 * parse sets one.
	 */
	private IXASTNode _javaTextParent                                   = null;
	/**
	 * Text-order neighbour chain, written only by the setters and read by every neighbour lookup.
	 */
	private IXASTNode _previous                                         = null;
	private XASTNode _next                                             	= null;
	/**
	 * Leading whitespace and comment nodes; null until something is added or set.
	 */
	private List<IXASTNode> _optionalLeadingWhitespaceAndCommentList 		= null;
	private volatile List<IXASTNode> _optionalTrailingWhitespaceAndCommentList 	= null;
	/**
	 * Source range of the node; virtual nodes may get a substitute range in the constructor.
	 */
	private XNodeLocation _location;
	private int _scope 																									= 0;
	/**
	 * Context Java file from the resolver, refreshed by parse.
	 */
	protected IJavaFile _contextFile;
  /* Calculated and saved lazy fields */
  private IXASTNode[] _nodes                               	        = null;
  /**
   * Lazy enclosing-node caches; the first three keep only non-null results and are dropped by
   * cleanup.
   */
  private IXTypeDeclaration _enclosingType;
  private XMethodDeclaration _enclosingMethod;
   private IXASTNode _containType;
   /**
    * Lazy result of getEnclosingType2; may hold a cached null once the flag is set.
    */
   private XAbstractTypeDeclaration _enclosingType2;
	
	private boolean virtualWasInitialized( boolean considerParentNode ) {
	  // Chooses which of the two virtual flag pairs to read.
	  if ( considerParentNode ) {
	    return this.is( _isVirtualByParentInitialized );
}
    else {
      return this.is( _isVirtualInitialized );
    }
}

  private void initVirtual( boolean considerParentNode ) {
    if ( considerParentNode ) {
      // Marks the chosen variant as computed.
      this.enable( _isVirtualByParentInitialized );
    }
    else {
      this.enable( _isVirtualInitialized );
    }
  }

  private void setVirtual( boolean considerParentNode, boolean isVirtual ) {
    if ( considerParentNode ) {
      // Stores the chosen variant's answer.
      this.set( _isVirtualByParent, isVirtual );
    }
    else {
      this.set( _isVirtual, isVirtual );
    }
		}

  private boolean isVirtual( boolean considerParentNode ) {
    if ( considerParentNode ) {
      // Reads the chosen variant's stored answer.
      return this.is( _isVirtualByParent );
    }
    else {
      return this.is( _isVirtual );
  }
  }
  
  protected void enable( int flag ) {
	  // Turns the given bits on without touching the others.
	  _flags |= flag;
  }

  private void disable( int flag ) {
    // Turns the given bits off.
    _flags &= ~flag;
	}

  private void set( int flag, boolean value ) {
    // Sets or clears the bits according to value.
    if( value ) {
      _flags |= flag;
    } else {
      _flags &= ~flag;
    }
  }

  private boolean is( int flag ) {
    // True when any of the given bits is on.
    if ( ( _flags & flag ) != 0 ) {
      return true;
  }
		else {
			return false;
	}
	}

  
  protected void set( int flag, IXASTNode node )
  {
	  // The index is found before the flag is enabled, so it counts only other enabled cache flags
	  // that come earlier in _nodesOrder.
	  final int index = findIndex( flag );
    // An already cached flag just has its slot overwritten.
    if( is( flag ) ) {
	  _nodes[ index ] = node;
      return;
    }
    if( _nodes != null ) {
		  // The array grows by one, and entries at or after index shift up one. For example, with
		  // only the next-AST slot filled, storing the next-non-whitespace node takes index 0 and
		  // pushes the old entry to 1.
		  final IXASTNode[] nodes = new IXASTNode[ _nodes.length + 1 ];
      for( int i = 0; i < nodes.length - 1; i++ ) {
        final int i2 = i < index ? i : i + 1;
        nodes[i2] = _nodes[i];
    }
      _nodes = nodes;
 
    } else {
      _nodes = new IXASTNode[1];
    }
    _nodes[index] = node;
    enable( flag );
  }
  
  protected IXASTNode get( int flag )
  {
	  // Null when the flag is not set; a cached not-found result also reads as null.
	  return is( flag ) ? _nodes[ findIndex( flag ) ] : null;
  }

  private int findIndex( int flag ) {
    int index = 0;
    // The slot index is the number of enabled flags that precede this flag in _nodesOrder. A flag
    // absent from the order gets the count of all enabled ones.
    for( int next_flag : _nodesOrder ) {
      if( flag == next_flag ) {
        return index;
      }
      if( is( next_flag ) ) {
        index++;
      }
    }
    
    return index;
  }
  
  //order of the cached nodes in _nodes
  protected static int[] _nodesOrder = { 
    _isNextNonWhitespaceNodeSet, 
    _isPreviousNonWhitespaceNodeSet,
    _isNextNonWhitespaceAndCommentNodeSet,
    _isPreviousNonWhitesapceAndCommentNodeSet,
    _isPreviousNonWhitespaceLeafNodeSet,
    _isNextASTNodeSet,
    _isNextNonSpaceNodeSet,
    _isNextNonSpaceAndCommentNodeSet,
    _isPreviousASTNodeSet,
    _isPreviousNonWhitespaceAndCommentLeafNodeSet,
    _isPreviousLeafNodeSet,
    _isPreviousNonCommentNodeSet,
    _isNextLeafNodeSet,
    _isNextNonWhitespaceLeafNodeSet,
    _isNextNonWhitespaceAndCommentLeafNodeSet    
  };
  
  protected void traceAccessToRemovedMethod() {
    // Logs an error with a new exception, whose stack trace records who called.
    error( new Exception( "Deprecated method should not be used" ) );
  }
  
}
