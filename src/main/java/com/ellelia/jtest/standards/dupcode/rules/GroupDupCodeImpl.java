/*
 * Measures how far two candidate duplicate regions of Java tokens keep matching, and builds the
 * messages for the group duplicated-code rules. Tokens are compared through getLookupID, which
 * applies the rule's ignore options, so differing literals or identifiers can still count as
 * equal. countDuplicateTokens walks both regions in step from their start tokens, and matchEndFile
 * stops the walk at the first mismatch or at end of file. The scope ids and scope hashes carried
 * by JavaDupCodeToken let it accept only a run that closes the class, method or logic scope it
 * began in.
 */
package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.standards.dupcode.IJtestDupCodeConstants;
import com.ellelia.jtest.standards.dupcode.JavaDupCodeScope;
import com.ellelia.jtest.standards.dupcode.JavaDupCodeToken;
import com.ellelia.jtest.standards.dupcode.JavaLightTokenUtil;
import com.ellelia.jtest.standards.dupcode.JtestDupCodeRuleTemplate;
import com.ellelia.xtest.dupcode.api.DupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.IGroupDupCodeImpl;
import com.ellelia.xtest.dupcode.api.ITokenProvider;
import com.ellelia.xtest.dupcode.api.util.LightTokenUtil;

import java.util.List;
import java.util.Map;

/**
 * Implements the duplicated code - group rules.
 */
abstract class GroupDupCodeImpl extends DupCodeImpl implements IGroupDupCodeImpl{
  /**
   * Single shared fallback scope, returned by getScope for tokens that are not JavaDupCodeToken.
   */
  private static final JavaDupCodeScope _DEFAULT_SCOPE = new JavaDupCodeScope();
  /**
   * Supplies the ignore options read by getLookupID.
   */
  private final AbstractGroupDupCodeRule _rule;
  /**
   * Minimum run length, returned unchanged by getMinDuplicatedTokens.
   */
  private final int _minimumChunkSize;
  /**
   * Longest content text getShortText keeps before cutting it.
   */
  static final int SHORT_DUP_TEXT_LEN = 40;
  
  protected GroupDupCodeImpl(ITokenProvider tokens, JtestDupCodeRuleTemplate template,
      AbstractGroupDupCodeRule rule, int minimumChunkSize) {
    super(tokens, template);
    _rule = rule;
    _minimumChunkSize = minimumChunkSize;
  } 

  /* (non-Javadoc)
   * @see com.ellelia.xtest.dupcode.api.IGroupDupCodeImpl#getMinDuplicatedTokens()
   */
  public int getMinDuplicatedTokens() {
    return _minimumChunkSize;
  }

  
  @Override
  public int getLookupID(long token) {
    // The IGNORE_*_LOOKUP ids are ignore categories. When the matching rule option is on, the
    // category id stands in for the token's own lookup id, so every token of that category compares
    // equal. The identifier categories (ID and CONSTANT) need isIgnoreId as well as their specific
    // option.
    int ignoreLookupId = JavaLightTokenUtil.getIgnoreLookupID(token);
    switch (ignoreLookupId) {
    case IJtestDupCodeConstants.IGNORE_LITERAL_LOOKUP:
      if (_rule.isIgnoreLiteral()) {
        return ignoreLookupId;
      }
      break;
    case IJtestDupCodeConstants.IGNORE_NUM_LITERAL_LOOKUP:
      if (_rule.isIgnoreNumLiteral()) {
        return ignoreLookupId;
      }
      break;
    case IJtestDupCodeConstants.IGNORE_BOOL_LITERAL_LOOKUP:
      if (_rule.isIgnoreBoolLiteral()) {
        return ignoreLookupId;
      }
      break;
    case IJtestDupCodeConstants.IGNORE_ID_IN_DECL_LOOKUP:
      if (_rule.isIgnoreId()
          && _rule.isIgnoreIdInDecl()) {
        return ignoreLookupId;
      }
      break;
    case IJtestDupCodeConstants.IGNORE_CONSTANT_IN_DECL_LOOKUP:
      if (_rule.isIgnoreId() && _rule.isIgnoreConstantIdDecl()) {
        return ignoreLookupId;
      }
      break;
    case IJtestDupCodeConstants.IGNORE_ID_IN_REF_LOOKUP:
      if (_rule.isIgnoreId() && _rule.isIgnoreIdInRef()) {
        return ignoreLookupId;
      }
      break;
    case IJtestDupCodeConstants.IGNORE_CONSTANT_IN_REF_LOOKUP:
      if (_rule.isIgnoreId() && _rule.isIgnoreConstantInRef()) {
        return ignoreLookupId;
      }
      break;
    }
    // Either no ignore category applies or its option is off, so the token compares by its own
    // lookup id.
    return LightTokenUtil.getLookupId(token);
  }

  /**
   * Substitutes new line characters and tabs in the specified string using
   * spaces. If the length of the string is large the result string is substring.
   */
  protected static String getShortText(String message) {
    if (message != null) {
      // The two-character CRLF pair is replaced before the single characters, so one line break
      // yields one space, not two.
      message = message.replaceAll("\r\n", " ");//$NON-NLS-1$//$NON-NLS-2$
      message = message.replaceAll("\r", " ");//$NON-NLS-1$//$NON-NLS-2$
      message = message.replaceAll("\n", " ");//$NON-NLS-1$//$NON-NLS-2$
      message = message.replaceAll("\t", " ");//$NON-NLS-1$//$NON-NLS-2$
      // Longer text is cut to SHORT_DUP_TEXT_LEN + 1 characters plus " ...", so a 50-character
      // message becomes its first 41 characters and " ...", 45 in all. A null message is returned
      // as null.
      if (message.length() > SHORT_DUP_TEXT_LEN) {
        message = message.substring(
            0, SHORT_DUP_TEXT_LEN + 1) + " ...";//$NON-NLS-1$
      }
    }
    return message;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.dupcode.api.IGroupDupCodeImpl#getViolationMessage(java.lang.String, com.ellelia.xtest.dupcode.api.IDupCodeToken, com.ellelia.xtest.dupcode.api.IDupCodeToken)
   */
  public String getViolationMessage(String sContent, IDupCodeToken start,
      IDupCodeToken end) {
    // Only the shortened content reaches the message; the start and end tokens are not used.
    return getErrorMessage(1, getShortText(sContent));
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.xtest.dupcode.api.IGroupDupCodeImpl#getChildViolationMessage(com.ellelia.xtest.dupcode.api.IDupCodeToken, com.ellelia.xtest.dupcode.api.IDupCodeToken)
   */
  public String getChildViolationMessage(IDupCodeToken start, IDupCodeToken end) {
    // The child message carries the start token's first line and the name of its file.
    return getChildNodeErrorMessage(1, new Object[] {
        new Integer(start.getPosition().getStartLine()),
        start.getInputKey().getFile()
          .getName() });
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.dupcode.api.IGroupDupCodeImpl#acceptMatch(com.ellelia.xtest.dupcode.api.IDupCodeToken, com.ellelia.xtest.dupcode.api.IDupCodeToken, int, int)
   */
  public boolean acceptMatch(IDupCodeToken startToken1, IDupCodeToken startToken2, int dupSize, int minDupSize) {
    // A run exactly as long as the minimum is accepted, for example 10 tokens against a minimum of
    // 10.
    if (dupSize >= minDupSize) {
      return true;
    }
    return false;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.dupcode.api.IGroupDupCodeImpl#countDuplicateTokens(com.ellelia.xtest.dupcode.api.IDupCodeToken, com.ellelia.xtest.dupcode.api.IDupCodeToken)
   */
  public int countDuplicateTokens(IDupCodeToken start1,
      IDupCodeToken start2) {    
      // stored_index is the result and stays 0 unless a run closes its scope. index is the offset
      // used to fetch the next pair of end marks, beginning at 1.
      int stored_index = 0;
      int index = 1;
      
      if(start1 == null || start2 == null){
        return stored_index;
      }
      
      DupCodeToken startMark1 = (DupCodeToken)start1;
      DupCodeToken startMark2 = (DupCodeToken)start2;
      DupCodeToken endMark1 = (DupCodeToken)_tokens.get(startMark1, index);
      DupCodeToken endMark2 = (DupCodeToken)_tokens.get(startMark2, index);
      
      // These hashes begin as each start token's own scope hash; for logic scopes they move on to
      // later sibling scopes.
      int endMarkHashCode1 = getScope(startMark1).getScopeHashCode();
      int endMarkHashCode2 = getScope(startMark2).getScopeHashCode();

      int startMark1ScopeId = getTokenScopeId(startMark1);     
      int startMark2ScopeId = getTokenScopeId(startMark2);
      JavaDupCodeScope startMark1Scope = getScope(startMark1);
      JavaDupCodeScope startMark2Scope = getScope(startMark2);
      
      // both starts must share the same beginning scope kind: class, method or logic
      if(!(startMark1ScopeId == IJtestDupCodeConstants.BEGINNING_CLASS_SCOPE
          && startMark2ScopeId == IJtestDupCodeConstants.BEGINNING_CLASS_SCOPE)
         
         && !(startMark1ScopeId == IJtestDupCodeConstants.BEGINNING_METHOD_SCOPE
              && startMark2ScopeId == IJtestDupCodeConstants.BEGINNING_METHOD_SCOPE)
              
         && !(startMark1ScopeId == IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE
              && startMark2ScopeId == IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE)
              ){
        return stored_index;
      }
      
      // The walk goes on only while both end marks have equal lookup ids and neither is end of
      // file. The first mismatch ends it with whatever stored_index holds.
      while (!matchEndFile(endMark1, endMark2)) {
        // index is bumped before the end marks are tested, so when the marks fetched with offset 5
        // close the scope, stored_index becomes 6.
        index++;
        
        int endMark1ScopeId = getTokenScopeId(endMark1);
        int endMark2ScopeId = getTokenScopeId(endMark2);
        
        JavaDupCodeScope endMark1Scope = getScope(endMark1);
        JavaDupCodeScope endMark2Scope = getScope(endMark2);
        
        // Moving out to a shallower scope level on either side ends the walk and returns the last
        // recorded length.
        if(endMark1Scope.getScopeLevel() < startMark1Scope.getScopeLevel() || endMark2Scope.getScopeLevel() < startMark2Scope.getScopeLevel()){
          return stored_index;
        }
        
        // A class scope closes with END_CLASS_SCOPE and a method scope with END_METHOD_SCOPE. The
        // hash check keeps a nested scope of the same kind from ending the match early.
        if ((startMark1ScopeId == IJtestDupCodeConstants.BEGINNING_CLASS_SCOPE
            && startMark2ScopeId == IJtestDupCodeConstants.BEGINNING_CLASS_SCOPE
            && endMark1ScopeId == IJtestDupCodeConstants.END_CLASS_SCOPE 
            && endMark2ScopeId == IJtestDupCodeConstants.END_CLASS_SCOPE)
            
            || (startMark1ScopeId == IJtestDupCodeConstants.BEGINNING_METHOD_SCOPE
            && startMark2ScopeId == IJtestDupCodeConstants.BEGINNING_METHOD_SCOPE
            && endMark1ScopeId == IJtestDupCodeConstants.END_METHOD_SCOPE 
            && endMark2ScopeId == IJtestDupCodeConstants.END_METHOD_SCOPE)){
          //normal
          if(startMark1Scope.getScopeHashCode() == endMark1Scope.getScopeHashCode() && startMark2Scope.getScopeHashCode() == endMark2Scope.getScopeHashCode()) {
            
              // Only the close of the very scope each start opened counts, and a class or method
              // match ends at the first such close.
              stored_index = index;
              break;
          }
          
        } else if(startMark1ScopeId == IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE
                  && startMark2ScopeId == IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE){
          //field
          
          if((endMark1ScopeId == IJtestDupCodeConstants.END_LOGIC_SCOPE
              && endMark2ScopeId == IJtestDupCodeConstants.END_LOGIC_SCOPE)){
            
            // A logic match does not stop at a close: each time both sides close their tracked
            // scopes, stored_index moves forward and the walk goes on. The longest run ending on
            // such a close is kept.
            if(endMarkHashCode1 == endMark1Scope.getScopeHashCode() 
                && endMarkHashCode2 == endMark2Scope.getScopeHashCode()) {
                stored_index = index;
            }
            
          } else {
            
            // A new logic scope at the start's own level is a sibling. Tracking its hash lets a
            // run over consecutive sibling blocks end on the later block's close, with each side
            // tracked separately.
            if(getTokenScopeId(endMark1) == IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE) {
              if(startMark1Scope.getScopeLevel() == endMark1Scope.getScopeLevel()){
                 endMarkHashCode1  = endMark1Scope.getScopeHashCode();
               }
            }
            if(endMark2ScopeId == IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE) {
              if(startMark2Scope.getScopeLevel() == endMark2Scope.getScopeLevel()){
                 endMarkHashCode2  = endMark2Scope.getScopeHashCode();
               }
            }
          }
        }
        // Both end marks are fetched again at the new offset from their own starts.
        endMark1 = (DupCodeToken)_tokens.get(startMark1, index);
        endMark2 = (DupCodeToken)_tokens.get(startMark2, index);
      }
    // stored_index is still 0 here unless a matching scope close was recorded before the walk
    // stopped.
    return stored_index;
  }
  
  /**
   * Tokens that are not JavaDupCodeToken get scope id 0.
   */
  protected static int getTokenScopeId(DupCodeToken token){
    return token instanceof JavaDupCodeToken ? ((JavaDupCodeToken) token).getTokenScopeId() : 0;
  }
  
  protected static JavaDupCodeScope getScope(DupCodeToken token){
    return token instanceof JavaDupCodeToken ? ((JavaDupCodeToken) token).getScope() : _DEFAULT_SCOPE;
  }
  
  /**
   * Returns false only when both lookup ids agree and neither token is end of file; any other case
   * stops the walk in countDuplicateTokens. The ids come from getLookupID, so tokens in an ignored
   * category still agree.
   */
  boolean matchEndFile(DupCodeToken endMark1, DupCodeToken endMark2){
    int lookup1 = getLookupID(endMark1.getLightToken());
    int lookup2 = getLookupID(endMark2.getLightToken()); 
    boolean isEnd1 = JavaLightTokenUtil.isEndOfFile(endMark1);
    boolean isEnd2 = JavaLightTokenUtil.isEndOfFile(endMark2);
    if (lookup1 == lookup2 
        && !isEnd1
        && !isEnd2) {
    return false;
    }
    
    return true;
  }  
  
  /** (non-Javadoc)
   * @see com.ellelia.xtest.dupcode.api.IGroupDupCodeImpl#splitTokenIndices(java.util.List)
   */
  public Map<String,List<Integer>> splitTokenIndices(List<Integer> list) {
    return null;
  }

}
