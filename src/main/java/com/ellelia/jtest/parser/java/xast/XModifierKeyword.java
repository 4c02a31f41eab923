package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges consecutive XModifier nodes into one keyword token whose text is the space-joined
 * keywords.
 */
@Deprecated
public class XModifierKeyword extends XKeyword implements IXModifierKeyword
{

  /**
   * This is fixed at construction and is not updated by addModifier.
   */
  private final int    _modifierType; // determine what type of modifier is it (public, final ...), based on Modifier definition
  private final List _modifiers;

  XModifierKeyword( IXAST xast,
                    XASTNode parent,
                    XNodeLocation location,
                    int modifier_type,
                    boolean is_set_init_valid )
  {
    super( xast, parent, location, is_set_init_valid );

    _modifiers = new ArrayList(); // from zero, we add all modifier to complex set
    _modifierType = modifier_type;
  }

  public int getNodeType()
  {
    return -115;
  }

  public int getModifierType()
  {
    return _modifierType;
  }

  void addModifier( XModifier modifier )
  {
    // Null or invalid modifiers are skipped and leave the text and range unchanged.
    if( modifier == null || !modifier.isValid() ) { return; }

    // adjust nodes position and keywords
    getFirstNonWhitespaceToken();
    String name = modifier.getKeyword();
    // While no keyword is set, the first modifier's text is used as it is. Later modifiers are
    // appended after a single space, so "public" then "static" give "public static".
    if( this.getKeyword() != null ) {
      name = this.getKeyword() + ' ' + name;
    }
    setKeyword( name );

    // Only the end moves, so the range grows to cover each appended modifier.
    getLocation().setEndLocation( modifier.getLocation(), true );

    _modifiers.add( modifier );
  }

  /**
   * This class is concatenated by a few modifiers, but it is not a complex set
   * so it should return itself
   */
  public IXASTNode getFirstNonWhitespaceToken()
  {
    return this;
  }

  /**
   * This class is concatenated by a few modifiers, but it is not a complex set
   * so it should return itself
   */
  public IXASTNode getLastNonWhitespaceToken()
  {
    return this;
  }

  /**
   * @return A List of IXModifier
   */
  public List getModifiers()
  {
    return _modifiers;
  }

  public IXModifier getFirstModifier()
  {
    // An empty list gives null rather than an exception.
    if( _modifiers.size() == 0 ) { return null; }

    return (IXModifier) _modifiers.get( 0 );
  }

  public IXModifier getLastModifier()
  {
    if( _modifiers.size() == 0 ) { return null; }

    return (IXModifier) _modifiers.get( _modifiers.size() - 1 );
  }

  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    boolean visitChildren = visitor.visit( this );
    if( visitChildren ) {
      // Children are visited only when visit returns true. endVisit always runs.
      acceptChildren( visitor, getModifiers(), visit_type );
    }
    visitor.endVisit( this );
  }

  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position )
  {
    traceAccessToRemovedMethod();
    return current_position;

  }
}
