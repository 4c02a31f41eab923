/*
 * Wraps a JDT ModuleModifier. isStatic and isTransitive ask the JDT node on each call, while
 * getKeyword builds an XModuleModifierKeyword from the JDT keyword's text and flag value once and
 * caches it. The nested keyword class keeps two shared constants and a lookup table keyed by their
 * text, used by toKeyword and fromFlagValue.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXModuleModifier;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.dom.ModuleModifier;

/**
 * Wrapper class for {@link ModuleModifier}.
 * @see com.ellelia.jtest.parser.api.java.IXModuleModifier
 * 
 */
public final class XModuleModifier extends XASTNode implements IXModuleModifier
{
  private IXModuleModifierKeyword _keyword = null;

  XModuleModifier( IXAST xast, XASTNode parent, ModuleModifier node )
  {
    super( xast, parent, node );
  }
  
  @Override
  void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    visitor.visit( this );
    visitor.endVisit( this );
  }
  
  @Override
  RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position ) throws InvalidSyntaxException
  {
    return parse( resolver, (IXASTNode) getASTNode(), this, current_position, null, false, false, -1 );
  }

  /** {@inheritDoc} */
  public int getNodeType()
  {
    return MODULE_MODIFIER;
  }

  /** {@inheritDoc} */
  public boolean isStatic()
  {
    return getModuleModifier().isStatic();
  }

  /** {@inheritDoc} */
  public boolean isTransitive()
  {
    return getModuleModifier().isTransitive();
  }

  /** {@inheritDoc} */
  public IXModuleModifierKeyword getKeyword()
  {
    // A new instance is built from the JDT keyword rather than one of the shared constants, so
    // compare the result with toFlagValue or toString, not by identity.
    if (_keyword == null) {
      ModuleModifier.ModuleModifierKeyword modifierKeyword = getModuleModifier().getKeyword();
      _keyword = new XModuleModifierKeyword( modifierKeyword.toString(), modifierKeyword.toFlagValue() );
    }
    return _keyword;
  }

  /**
   * Returns internal node.
   * @return {@link ModuleModifier}.
   */
  private ModuleModifier getModuleModifier()
  {
    return (ModuleModifier)getASTNode();
  }

  /**
   * {@link IXModuleModifierKeyword} implementation.
   * 
   */
  public static class XModuleModifierKeyword implements IXModuleModifier.IXModuleModifierKeyword
  {
    /**
     * fromFlagValue matches on these two flag numbers, and toKeyword matches on the text.
     */
    public static final XModuleModifierKeyword STATIC_KEYWORD = new XModuleModifierKeyword( "static", 64 );
    public static final XModuleModifierKeyword TRANSITIVE_KEYWORD = new XModuleModifierKeyword( "transitive", 128 );

    /**
     * Static initialisers run in textual order, so both constants exist before the block below
     * fills this map.
     */
    private static final Map<String, IXModuleModifierKeyword> KEYWORDS = new HashMap<>( 2 );

    static {
      IXModuleModifierKeyword[] ops = new IXModuleModifierKeyword[]
        {
          STATIC_KEYWORD,
          TRANSITIVE_KEYWORD
        };

      for( int i = 0; i < ops.length; ++i ) {
        KEYWORDS.put( ops[i].toString(), ops[i] );
      }
    }

    public static IXModuleModifierKeyword fromFlagValue( int flagValue )
    {
      // Linear scan over the two registered keywords; any other value, such as 0 or both flags
      // ORed together, returns null.
      for( IXModuleModifierKeyword k : KEYWORDS.values() ) {
        if( k.toFlagValue() == flagValue )
          return k;
      }
      return null;
    }

    public static IXModuleModifierKeyword toKeyword( String keyword )
    {
      // Returns null for any text other than "static" or "transitive".
      return KEYWORDS.get( keyword );
    }

    private String keyword;
    private int flagValue;

    private XModuleModifierKeyword( String keyword, int flagValue ) {
      this.keyword = keyword;
      this.flagValue = flagValue;
    }

    @Override
    public int toFlagValue()
    {
      return flagValue;
    }

    @Override
    public String toString()
    {
      return keyword;
    }
  }
}
