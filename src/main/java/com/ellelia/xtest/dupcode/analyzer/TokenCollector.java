package com.ellelia.xtest.dupcode.analyzer;

import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.dupcode.api.DupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeRule;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeTokenHandler;
import com.ellelia.xtest.dupcode.api.ITokenCollector;
import com.ellelia.xtest.dupcode.api.ITokenProvider;
import com.ellelia.xtest.dupcode.api.util.LightTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The tokens of the files of one analysis, in the order the parser gives them. Each token added gets
 * its index and the lookup id of its text (equal texts, equal ids); then the token handler of each
 * rule may ignore it for that rule or mark it.
 */
final class TokenCollector implements ITokenCollector
{
  /**
   * Lookup ids of texts start above the 8-bit ids that rules may put in their place (ignored
   * literals, identifiers), so that the two never meet.
   */
  private static final int _FIRST_LOOKUP_ID = 0x100;

  private final List<DupCodeToken> _tokens = new ArrayList<DupCodeToken>();

  private final Map<String, Integer> _lookupIds = new HashMap<String, Integer>();

  private final Map<Long, Integer> _keyToIndex = new HashMap<Long, Integer>();

  /** index -> rule id -> attribute bits */
  private final Map<Integer, Map<String, Integer>> _attributes = new HashMap<Integer, Map<String, Integer>>();

  private final List<IDupCodeRule> _rules;

  private final List<IDupCodeTokenHandler> _handlers = new ArrayList<IDupCodeTokenHandler>();

  TokenCollector( List<IDupCodeRule> rules )
  {
    _rules = rules;
    for( IDupCodeRule rule : rules ) {
      _handlers.add( rule.getTokenHandler() );
    }
  }

  @Override
  public void addToken( IDupCodeToken token, Object node )
  {
    DupCodeToken dupCodeToken = (DupCodeToken)token;
    int iIndex = _tokens.size();
    dupCodeToken.setIndex( iIndex );
    _tokens.add( dupCodeToken );
    register( dupCodeToken );
    IFileTestableInput file = dupCodeToken.getInputKey() != null ? dupCodeToken.getInputKey().getTestableInput() : null;
    for( int i = 0; i < _rules.size(); i++ ) {
      IDupCodeTokenHandler handler = _handlers.get( i );
      if( handler == null ) {
        continue;
      }
      // a handler before may have put another token in this place
      DupCodeToken current = _tokens.get( iIndex );
      if( handler.isTokenIgnored( file, current, node ) ) {
        Set<String> ignored = new HashSet<String>( current.getIgnoredRules() );
        ignored.add( _rules.get( i ).getId() );
        current.setIgnoredRules( ignored );
      }
      handler.updateTokenAttributes( this, _tokens.get( iIndex ), node );
    }
  }

  @Override
  public void updateToken( IDupCodeToken token )
  {
    DupCodeToken dupCodeToken = (DupCodeToken)token;
    _tokens.set( dupCodeToken.getIndex(), dupCodeToken );
    register( dupCodeToken );
  }

  @Override
  public void addAttribute( long lTokenKey, String sRuleId, int iAttribute )
  {
    Integer index = _keyToIndex.get( Long.valueOf( lTokenKey ) );
    if( index != null ) {
      addAttribute( index.intValue(), sRuleId, iAttribute );
    }
  }

  @Override
  public ITokenProvider getTokens()
  {
    return new Tokens( null );
  }

  /**
   * @return the tokens as the rule sees them: those it ignores are skipped when counting onwards
   */
  ITokenProvider getTokens( String sRuleId )
  {
    return new Tokens( sRuleId );
  }

  int size()
  {
    return _tokens.size();
  }

  DupCodeToken get( int iIndex )
  {
    return _tokens.get( iIndex );
  }

  static boolean isIgnored( DupCodeToken token, String sRuleId )
  {
    return sRuleId != null && token.getIgnoredRules().contains( sRuleId );
  }

  private void register( DupCodeToken token )
  {
    _keyToIndex.put( Long.valueOf( token.getTokenKey() ), Integer.valueOf( token.getIndex() ) );
    String sText = token.getText() != null ? token.getText() : ""; //$NON-NLS-1$
    Integer lookupId = _lookupIds.get( sText );
    if( lookupId == null ) {
      lookupId = Integer.valueOf( _FIRST_LOOKUP_ID + _lookupIds.size() );
      _lookupIds.put( sText, lookupId );
    }
    token.setLightToken( LightTokenUtil.toLightToken( lookupId.intValue(), LightTokenUtil.getFlags( token.getLightToken() ) ) );
  }

  private void addAttribute( int iIndex, String sRuleId, int iAttribute )
  {
    Map<String, Integer> byRule = _attributes.get( Integer.valueOf( iIndex ) );
    if( byRule == null ) {
      byRule = new HashMap<String, Integer>();
      _attributes.put( Integer.valueOf( iIndex ), byRule );
    }
    Integer bits = byRule.get( sRuleId );
    byRule.put( sRuleId, Integer.valueOf( (bits != null ? bits.intValue() : 0) | iAttribute ) );
  }

  private boolean hasAttribute( int iIndex, String sRuleId, int iAttribute )
  {
    Map<String, Integer> byRule = _attributes.get( Integer.valueOf( iIndex ) );
    Integer bits = byRule != null ? byRule.get( sRuleId ) : null;
    return bits != null && iAttribute != 0 && (bits.intValue() & iAttribute) == iAttribute;
  }

  /**
   * The tokens, seen by one rule (or by none: then no token is skipped).
   */
  private final class Tokens implements ITokenProvider
  {
    private final String _sRuleId;

    Tokens( String sRuleId )
    {
      _sRuleId = sRuleId;
    }

    @Override
    public int size()
    {
      return _tokens.size();
    }

    @Override
    public IDupCodeToken get( int iIndex )
    {
      return _tokens.get( iIndex );
    }

    @Override
    public IDupCodeToken get( IDupCodeToken start, int iOffset )
    {
      int iIndex = start.getIndex();
      int iLast = _tokens.size() - 1;
      for( int iStep = 0; iStep < iOffset && iIndex < iLast; ) {
        iIndex++;
        if( !isIgnored( _tokens.get( iIndex ), _sRuleId ) ) {
          iStep++;
        }
      }
      return _tokens.get( iIndex );
    }

    @Override
    public long getLightToken( int iIndex )
    {
      return _tokens.get( iIndex ).getLightToken();
    }

    @Override
    public void addAttribute( int iIndex, String sRuleId, int iAttribute )
    {
      TokenCollector.this.addAttribute( iIndex, sRuleId, iAttribute );
    }

    @Override
    public boolean hasAttribute( int iIndex, String sRuleId, int iAttribute )
    {
      return TokenCollector.this.hasAttribute( iIndex, sRuleId, iAttribute );
    }
  }
}
