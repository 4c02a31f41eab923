package com.ellelia.xtest.common.ai.recommendations;

import com.ellelia.xtest.common.api.ISourceRange;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a fix recommendation is asked about: the rule, the violation message, the range of code
 * sent with the request (the violation's context) and the notes to show on lines of that code.
 */
public class ViolationData
{
  private final String _sRuleId;
  private final String _sViolationMessage;
  private final ISourceRange _ctxSourceRange;
  private final Map<Integer, List<String>> _annotations;

  /**
   * @param annotations notes per line of the file (1-based), as
   *          {@link AIViolationDataUtil#collectAnnotations} gives them
   */
  public ViolationData( String sRuleId, String sViolationMessage, ISourceRange ctxSourceRange,
    Map<Integer, List<String>> annotations )
  {
    _sRuleId = sRuleId;
    _sViolationMessage = sViolationMessage;
    _ctxSourceRange = ctxSourceRange;
    _annotations = annotations == null ? Collections.<Integer, List<String>>emptyMap()
      : Collections.unmodifiableMap( new TreeMap<Integer, List<String>>( annotations ) );
  }

  public String getRuleId()
  {
    return _sRuleId;
  }

  public String getViolationMessage()
  {
    return _sViolationMessage;
  }

  public ISourceRange getCtxSourceRange()
  {
    return _ctxSourceRange;
  }

  /**
   * @return the notes per line of the file, lines in ascending order
   */
  public Map<Integer, List<String>> getAnnotations()
  {
    return _annotations;
  }
}
