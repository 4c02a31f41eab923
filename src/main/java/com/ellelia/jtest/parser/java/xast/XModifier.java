/*
 * Represents one Java modifier keyword in the wrapper tree, copying the keyword text and flag bit
 * of an Eclipse JDT Modifier into the keyword and _modifierType. It also holds static helpers that
 * move between modifier bit masks and keyword text: getModifierStringArray and getModifierString
 * turn bits into words, and toModifierType turns a whitespace-separated string back into bits.
 * compareAccessibility ranks two masks through getAccessibilityLevel. A visit reports only the
 * node itself, and parse0 returns the position it was given.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jdt.core.dom.Modifier;

public class XModifier extends XKeyword implements ITokenOnLine, IXExtendedModifier, IXModifier
{

  /**
   * Type of modifier (public, protected etc.), based on {@link Modifier} definition.
   */
  private int _modifierType;

  /**
   * Levels rank private (1), package (2), protected (3) and public (4); compareAccessibility uses
   * only the sign of their difference, so only this order matters.
   */
  private final static int PUBLIC_ACCESS_LEVEL    = 4;
  private final static int PROTECTED_ACCESS_LEVEL = 3;
  private final static int PACKAGE_ACCESS_LEVEL   = 2;
  private final static int PRIVATE_ACCESS_LEVEL   = 1;

  public XModifier( IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid )
  {
    super( xast, parent, location, is_set_init_valid );
  }

  /**
   * Text and flag both come from the same JDT keyword, so getKeyword and getModifierType agree for
   * nodes built here; the other constructor sets neither, leaving _modifierType at 0 until
   * setModifierType is called.
   */
  XModifier( XAST xast, XASTNode parent, Modifier modifier )
  {
    super( xast, parent, modifier );

    setKeyword( modifier.getKeyword().toString() );
    setModifierType( modifier.getKeyword().toFlagValue() );
  }

  public Modifier getModifier()
  {
    // The cast assumes the wrapped AST node is a JDT Modifier, as it is when built through the
    // Modifier constructor.
    return (Modifier) getASTNode();
  }

  final void setModifierType( int modifier )
  {
    _modifierType = modifier;
  }

  public final int getModifierType()
  {
    return _modifierType;
  }

  public final int getNodeType()
  {
    return MODIFIER;
  }

  public boolean isASTNode()
  {
    // getNodeType always returns the MODIFIER constant, so every instance gives the same answer
    // here.
    if( getNodeType() > 0 ) {
      return true;

    }
    return false;
  }

  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    // A modifier has no children, so the result of visit is not needed and endVisit follows at
    // once.
    visitor.visit( this );
    visitor.endVisit( this );
  }

  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position )
  {
    // Positions are not advanced; the caller gets back current_position unchanged after
    // traceAccessToRemovedMethod.
    traceAccessToRemovedMethod();
    return current_position;
  }

  /**
   * @param modifiers
   * @return whitespace-free modifier String array
   */
  public final static String[] getModifierStringArray( int modifiers )
  {
    List<String> list = new ArrayList<String>();

    // The access keywords are an else-if chain checked public, protected, private, so at most one
    // of them is emitted even if the mask holds several access bits.
    if( XModifierUtil.isPublic( modifiers ) ) {
      list.add( "public" );
    }
    else if( XModifierUtil.isProtected( modifiers ) ) {
      list.add( "protected" );
    }
    else if( XModifierUtil.isPrivate( modifiers ) ) {
      list.add( "private" );
    }

    // Every other keyword is checked on its own and appended in this fixed order, not in source
    // order. For example, a mask with FINAL, PUBLIC and STATIC set yields {"public", "static",
    // "final"}, and a mask of 0 yields an empty array.
    if( XModifierUtil.isAbstract( modifiers ) ) {
      list.add( "abstract" );
    }
    if( XModifierUtil.isStatic( modifiers ) ) {
      list.add( "static" );
    }
    if( XModifierUtil.isFinal( modifiers ) ) {
      list.add( "final" );
    }
    if( XModifierUtil.isTransient( modifiers ) ) {
      list.add( "transient" );
    }
    if( XModifierUtil.isVolatile( modifiers ) ) {
      list.add( "volatile" );
    }
    if( XModifierUtil.isSynchronized( modifiers ) ) {
      list.add( "synchronized" );
    }
    if( XModifierUtil.isNative( modifiers ) ) {
      list.add( "native" );
    }
    if( XModifierUtil.isStrictfp( modifiers ) ) {
      list.add( "strictfp" );
    }
    if( XModifierUtil.isDefault( modifiers ) ) {
      list.add( "default" );
    }
    if( XModifierUtil.isSealed( modifiers ) ) {
      list.add( "sealed" );
    }
    if( XModifierUtil.isNonSealed( modifiers ) ) {
      list.add( "non-sealed" );
    }
    return (String[]) list.toArray( new String[list.size()] );
  }

  /**
   * @param modifiers
   * @return whitespace-separated modifier String
   */
  public final static String getModifierString( int modifiers )
  {
    // Each word is followed by one space and the result is trimmed, so {"public", "static"}
    // becomes "public static" with no trailing space, and a mask with no known bits gives "".
    String[] array = getModifierStringArray( modifiers );
    StringBuffer str = new StringBuffer( "" );

    for( int i = 0; i < array.length; i++ ) {
      str.append( array[i] ).append( ' ' );
    }

    return str.toString().trim();
  }

  public static int toModifierType( String modifier_str )
  {
    int modifiers = 0;

    // StringTokenizer splits on any whitespace. Bits are ORed, so a repeated word such as "final
    // final" sets FINAL once. Only the twelve words tested below are recognised; any other token,
    // including "sealed" and "non-sealed", adds nothing.
    for( StringTokenizer tok = new StringTokenizer( modifier_str ); tok.hasMoreTokens(); ) {
      String next = tok.nextToken();

      if( "abstract".equals( next ) ) {
        modifiers |= Modifier.ABSTRACT;
      }
      else if( "final".equals( next ) ) {
        modifiers |= Modifier.FINAL;
      }
      else if( "native".equals( next ) ) {
        modifiers |= Modifier.NATIVE;
      }
      else if( "private".equals( next ) ) {
        modifiers |= Modifier.PRIVATE;
      }
      else if( "protected".equals( next ) ) {
        modifiers |= Modifier.PROTECTED;
      }
      else if( "public".equals( next ) ) {
        modifiers |= Modifier.PUBLIC;
      }
      else if( "static".equals( next ) ) {
        modifiers |= Modifier.STATIC;
      }
      else if( "strictfp".equals( next ) ) {
        modifiers |= Modifier.STRICTFP;
      }
      else if( "synchronized".equals( next ) ) {
        modifiers |= Modifier.SYNCHRONIZED;
      }
      else if( "transient".equals( next ) ) {
        modifiers |= Modifier.TRANSIENT;
      }
      else if( "volatile".equals( next ) ) {
        modifiers |= Modifier.VOLATILE;
      }
      else if( "default".equals( next ) ) {
        modifiers |= Modifier.DEFAULT;
      }
    }

    return modifiers;
  }

  public final boolean isModifier()
  {
    return true;
  }

  public final boolean isAnnotation()
  {
    return false;
  }

  /**
   * Puts the given node into the leading white space and comments of this
   * node, or if this node and the given node have the same start position,
   * puts the given node into the leading white space and comments of the parent.
   */
  public void addNodeToLeadingWhitespaceAndComment( IXASTNode node )
  {
    // When the modifier starts at the same offset as its parent, for example as the first token of
    // its declaration, the material belongs in front of the whole parent node, so it is handed up.
    // getParent() must not be null here.
    int startPosition = getLocation().getStartPosition();
    int parentStartPos = getParent().getLocation().getStartPosition();
    if( startPosition == parentStartPos ) {
      getParent().addNodeToLeadingWhitespaceAndComment( node );
    }
    else {
      super.addNodeToLeadingWhitespaceAndComment( node );
    }
  }

  /**
   * Checks if the first modifier has higher accessibility that other.
   * @param modifier1 first modifier
   * @param modifier2 second modifier
   * @return -1 if first modifier has lower accessibility (access level),
   * 0 if modifier1 is equal to modifier2 and 1 otherwise
   */
  public static final int compareAccessibility( int modifier1, int modifier2 )
  {
    // Example: PUBLIC against PRIVATE gives levels 4 and 1, difference 3, result 1. A mask with no
    // access bit counts as package level 2, so comparing 0 with PROTECTED returns -1. Masks with
    // the same access level return 0 even if their other bits differ.
    int level1 = getAccessibilityLevel( modifier1 );
    int level2 = getAccessibilityLevel( modifier2 );

    int cmp = level1 - level2;

    if( cmp < 0 ) {
      return -1;
    }
    else if( cmp > 0 ) {
      return 1;
    }

    return 0;
  }

  /**
   * Gets the accessibility level of the given modifier
   * @param modifier Modifier
   * @return Level of accessibility of the given modifier
   */
  private static int getAccessibilityLevel( int modifier )
  {
    // Public is tested first, so a mask with both public and private bits counts as public,
    // matching the priority used in getModifierStringArray.
    if( XModifierUtil.isPublic( modifier ) ) {
      return PUBLIC_ACCESS_LEVEL;
    }
    else if( XModifierUtil.isProtected( modifier ) ) {
      return PROTECTED_ACCESS_LEVEL;
    }
    else if( XModifierUtil.isPrivate( modifier ) ) {
      return PRIVATE_ACCESS_LEVEL;
    }
    else {
      return PACKAGE_ACCESS_LEVEL;
    }
  }

}
