/*
 * Base for declaration nodes that wrap a JDT BodyDeclaration. On first access it builds and caches
 * the wrapped modifier list, the modifier bits, the Javadoc and the extended modifier keyword.
 * Annotation queries filter modifiers() by type and by resolved qualified name, and marker queries
 * then search inside each match. parse0 wraps every subclass's parse1 in one scope level on the
 * resolver. Moving to the next or previous sibling declaration searches a fixed set of declaration
 * node types.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.dom.BodyDeclaration;

public abstract class XBodyDeclaration
  extends XASTNode
  implements IXBodyDeclaration
{

  /**
   * Null both when no Javadoc exists and when the found one starts elsewhere; _isJavadocSet
   * records that the lookup ran, so a null result is cached as well.
   */
  XJavadoc _optionalJavadoc = null;
  boolean _isJavadocSet = false;
  /**
   * -1 means not yet computed; getModifiers replaces it with the JDT modifier bits, or 0 when
   * there is no wrapped declaration.
   */
  private int _modifiers = -1;
  /**
   * Null until initModifiers or setModifierList fills it.
   */
  private List<? extends IXASTNode> _modifierList;
  /**
   * Overwritten on every call to getOptionalModifierKeyword.
   */
  IXModifierKeyword _optionalModifierKeyword;
  XExtendedModifierKeyword _optionalExtendedModifierKeyword;
  /**
   * Writing this volatile flag after the keyword field lets a thread that reads true outside the
   * lock also see the stored keyword.
   */
  private volatile boolean _optionalExtendedModifierKeywordSet = false;
  // node types searched for when moving to the next or previous body declaration
  private static final int[] BODY_DECL_TYPES =
    {
       ANNOTATION_TYPE_DECLARATION,
       ENUM_DECLARATION,
       TYPE_DECLARATION,
       ANNOTATION_TYPE_MEMBER_DECLARATION,
       -137,
       -136,
       ENUM_CONSTANT_DECLARATION,
       FIELD_DECLARATION,
       INITIALIZER,
       METHOD_DECLARATION,
    };

  @SuppressWarnings("unchecked")
  public List<IXAnnotation> getAnnotations( String...aAnnotationNames )
  {
    // Matching is exact string equality against getQualifiedName2 of each annotation's resolved
    // type binding. Passing no names gives an empty list, so nothing matches: with
    // {"org.junit.Test"}, only annotations whose binding name is exactly that string are returned.
    List<String> annotationNames = new ArrayList<String>( Arrays.asList( aAnnotationNames ) );
    List<IXAnnotation> annotations = new ArrayList<IXAnnotation>();
    for( Object modifier : modifiers() ) {
      if( modifier instanceof IXAnnotation ) {
        // The cast relies on every IXAnnotation in the modifier list being an XAnnotation.
        XAnnotation annotation = (XAnnotation)modifier;
        IXTypeBinding annotationTypeBinding = annotation.resolveTypeBinding();
        String sName = annotationTypeBinding.getQualifiedName2();
        if( annotationNames.contains( sName ) ) {
          annotations.add( annotation );
        }
      }
    }
    return annotations;
  }

  @SuppressWarnings("unchecked")
  public List<IXAnnotation> getAnnotations()
  {
    // A new list on each call, holding every annotation in modifier order, with no name filter.
    List<IXAnnotation> annotations = new ArrayList<IXAnnotation>();
    for( Object modifier : modifiers() ) {
      if( modifier instanceof IXAnnotation ) {
        annotations.add( (XAnnotation)modifier );
      }
    }
    return annotations;
  }

  /**
   * Wraps an existing JDT declaration; the other constructor builds the node from a location
   * alone.
   */
  XBodyDeclaration( IXAST ast, XASTNode parent, BodyDeclaration bdecl )
  {
    super( ast, parent, bdecl );
  }

  XBodyDeclaration( IXAST xast, XASTNode parent, XNodeLocation location )
  {
    super( xast, parent, location, true );
  }

  public BodyDeclaration getBodyDeclaration()
  {
    return (BodyDeclaration)getASTNode();
  }

  protected final RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position )
    throws InvalidSyntaxException
  {
    //This parse0() method is declared final, which takes care of the scope level,
    //and it will internally call parse1() which each subclass should implement.
    resolver.incScopeLevel();
    RecordPosition new_position = parse1( resolver, current_position );
    resolver.decScopeLevel();
    return new_position;
  }

  abstract RecordPosition parse1( XJavaResolver resolver, RecordPosition current_position )
    throws InvalidSyntaxException;

  public XJavadoc getJavadoc()
  {
    initJavadoc();
    return _optionalJavadoc;
  }

  @SuppressWarnings("unchecked")
  public List<IXMarkerAnnotation> getMarkerAnnotations( String...aAnnotationNames )
  {
    // Name filtering happens in getAnnotations, so a call with no names returns an empty list.
    List<IXAnnotation> annotations = getAnnotations( aAnnotationNames );
    List<IXMarkerAnnotation> markers = new ArrayList<IXMarkerAnnotation>( annotations.size() );
    for( IXAnnotation annotation : annotations ) {
      // Only MARKER_ANNOTATION nodes under each matching annotation are collected and cast to
      // marker annotations. A null result adds nothing.
      List<? extends IXASTNode> subMarkers = annotation.findNodes( new int[] {MARKER_ANNOTATION} );
      if( subMarkers != null ) {
        for( IXASTNode node : subMarkers ) {
          markers.add( (IXMarkerAnnotation)node );
        }
      }
    }
    return markers;
  }

  public int getModifiers()
  {
    BodyDeclaration bodydecl = getBodyDeclaration();
    // Computed once. For a JDT declaration marked public static, the result is Modifier.PUBLIC |
    // Modifier.STATIC = 1 | 8 = 9.
    if( _modifiers == -1 ) {
      _modifiers = 0;
      if( bodydecl != null ) {
        _modifiers = bodydecl.getModifiers();
      }
    }
    return _modifiers;
  }

  public final IXBodyDeclaration getNextBodyDeclaration()
  {
    // The cast relies on every node of the searched types implementing IXBodyDeclaration.
    return (IXBodyDeclaration)getNextNode( BODY_DECL_TYPES );
  }

  public final XExtendedModifierKeyword getOptionalExtendedModifierKeyword()
  {
    // Double-checked so the factory runs once. The flag is set after the call, so a null keyword
    // is cached as well and never recomputed.
    if( !_optionalExtendedModifierKeywordSet ) {
      synchronized( this ) {
        if( !_optionalExtendedModifierKeywordSet ) {
          // The factory gets both the modifier node list and the bit flags from getModifiers.
          _optionalExtendedModifierKeyword = XFactory.createExtendedModifierKeyword( getXAST(),
            modifiers(),
            this,
            getModifiers() );
          _optionalExtendedModifierKeywordSet = true;
        }
      }
    }
    return _optionalExtendedModifierKeyword;
  }

  public final IXModifierKeyword getOptionalModifierKeyword()
  {
    // Recomputed on each call from the cached extended keyword.
    _optionalModifierKeyword = InternalParserUtil.convertToModifierKeyword( getOptionalExtendedModifierKeyword() );
    return _optionalModifierKeyword;
  }

  public final IXBodyDeclaration getPreviousBodyDeclaration()
  {
    return (IXBodyDeclaration)getPreviousNode( BODY_DECL_TYPES );
  }

  protected abstract XNodeLocation getLocationWithoutJavadoc();

  /**
   * This and the next three getters delegate to the subclass's location, so their positions skip
   * any leading Javadoc.
   */
  public int getStartColumnWithoutJavadoc()
  {
    return getLocationWithoutJavadoc().getStartColumn();
  }

  public int getStartLineWithoutJavadoc()
  {
    return getLocationWithoutJavadoc().getStartLine();
  }

  public int getStartPositionWithoutJavadoc()
  {
    return getLocationWithoutJavadoc().getStartPosition();
  }

  public int getStartRealColumnWithoutJavadoc()
  {
    return getLocationWithoutJavadoc().getStartRealColumn();
  }

  public boolean hasAnnotations( String... aAnnotationNames )
  {
    // True when at least one annotation matches one of the given qualified names.
    return !getAnnotations( aAnnotationNames ).isEmpty();
  }

  public final List modifiers()
  {
    initModifiers();
    return _modifierList;
  }

  void setJavadocToNull()
  {
    // Marks the lookup as done, so a later initJavadoc keeps the null instead of searching.
    _isJavadocSet = true;
    _optionalJavadoc = null;
  }

  protected void addNodeToLeadingSkipCStyle( IXASTNode node )
  {

    // A C style comment starting where this node's javadoc starts is not added again
    if( node instanceof XCStyleComment ) {
      // This may run the lazy Javadoc lookup.
      XJavadoc nodeJavaDoc = getJavadoc();
      if( nodeJavaDoc != null ) {
        if( nodeJavaDoc.getStartPosition() == ((XCStyleComment)node).getStartPosition() ) {
          //Skip the Node;
          return;
        }
      }
    }
      // Every other node, and any C style comment at a different start, goes to the superclass
      // list.
      super.addNodeToLeadingWhitespaceAndComment( node );
  }

  private void initJavadoc()
  {
    if( !_isJavadocSet ) {
      if( getBodyDeclaration() != null ) {
        // Maps the JDT Javadoc node to its wrapper in this tree.
        XJavadoc javadoc = (XJavadoc)getXAST().getXASTNode( this, getBodyDeclaration().getJavadoc() );
        // Make sure the javadoc is indeed the Javadoc for the current node by checking that their start position is the same.
        if( javadoc != null ) {
          if( javadoc.getStartPosition() == this.getStartPosition() ) {
            _optionalJavadoc = javadoc;
          }
        }
      }
      // Set even when no Javadoc was accepted, so the search runs only once.
      _isJavadocSet = true;
    }
  }

  @SuppressWarnings("unchecked")
  protected void initModifiers()
  {
    // Built once; later calls reuse the same list.
    if( _modifierList == null ) {
      setModifierList( getXAST().getXASTNodeList( this, getBodyDeclaration().modifiers() ) );
    }
  }

  protected void setModifierList( List<? extends IXASTNode> modifierList )
  {
    // A subclass can supply the list directly, which keeps initModifiers from building it.
    _modifierList = modifierList;
  }

}
