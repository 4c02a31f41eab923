package com.ellelia.xtest.dupcode.api;

import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.dupcode.api.util.LightTokenUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A token with its text, position and file. Its light token holds the lookup id of its text (given
 * by the collector it is added to) and 32 bits of flags; its node flags are kept apart (see
 * {@link com.ellelia.xtest.dupcode.api.util.FlagsUtil}). The rules whose token handlers ignore the
 * token are listed by id.
 */
public class DupCodeToken implements IDupCodeToken, Serializable
{
  private static final long serialVersionUID = 1L;

  private static final AtomicLong _NEXT_KEY = new AtomicLong();

  private final long _lTokenKey = _NEXT_KEY.incrementAndGet();

  private final TestableInputKey _inputKey;

  private final ISourceRange _position;

  private final String _sText;

  private long _lLightToken = LightTokenUtil.toLightToken( 0, 0 );

  private int _iNodeFlags = 0;

  private int _iIndex = -1;

  private Set<String> _ignoredRules = Collections.emptySet();

  public DupCodeToken( TestableInputKey inputKey, ISourceRange position, String sText )
  {
    _inputKey = inputKey;
    _position = position;
    _sText = sText;
  }

  @Override
  public long getTokenKey()
  {
    return _lTokenKey;
  }

  @Override
  public long getLightToken()
  {
    return _lLightToken;
  }

  public void setLightToken( long lLightToken )
  {
    _lLightToken = lLightToken;
  }

  public int getNodeFlags()
  {
    return _iNodeFlags;
  }

  public void setNodeFlags( int iNodeFlags )
  {
    _iNodeFlags = iNodeFlags;
  }

  @Override
  public int getIndex()
  {
    return _iIndex;
  }

  public void setIndex( int iIndex )
  {
    _iIndex = iIndex;
  }

  @Override
  public TestableInputKey getInputKey()
  {
    return _inputKey;
  }

  @Override
  public ISourceRange getPosition()
  {
    return _position;
  }

  @Override
  public String getText()
  {
    return _sText;
  }

  /**
   * @return the ids of the rules that ignore this token, never null
   */
  public Set<String> getIgnoredRules()
  {
    return _ignoredRules;
  }

  public void setIgnoredRules( Set<String> ignoredRules )
  {
    _ignoredRules = ignoredRules != null ? ignoredRules : Collections.<String> emptySet();
  }

  @Override
  public String toString()
  {
    return _sText + "@" + _inputKey + ":" + _position; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
