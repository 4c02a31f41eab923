/*
 * Reports duplicated type bodies, with deprecated types optionally left out. During tokenizing,
 * DUPTTokenController runs the base handler and then flags each type-declaration token whose
 * resolved binding is deprecated with DEPRECATED_CLASS. initSettings copies the
 * IGNORE_DEPRECATED_CLASS setting into _ignoreDeprecatedClass, which the single DUPTImplementation
 * reads when checking matches. It counts only tokens that open a class scope and, while the
 * setting is on, rejects matches starting at a flagged type scope.
 */
package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.dupcode.IJtestDupCodeConstants;
import com.ellelia.jtest.standards.dupcode.JavaDupCodeToken;
import com.ellelia.jtest.standards.dupcode.JavaLightTokenUtil;
import com.ellelia.jtest.standards.dupcode.JtestDupCodeRuleTemplate;
import com.ellelia.jtest.standards.dupcode.ScopeDupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeImpl;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeTokenHandler;
import com.ellelia.xtest.dupcode.api.ITokenCollector;
import com.ellelia.xtest.dupcode.api.ITokenProvider;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.ArrayList;
import java.util.List;

public class DUPT extends AbstractGroupDupCodeRule {
  
  // Internal tokens attributes
  private static final int DEPRECATED_CLASS = 1;
  
  // ignore deprecated
  public final static String IGNORE_DEPRECATED_CLASS = "IGNORE_DEPRECATED_CLASS"; //$NON-NLS-1$  
  /**
   * Deprecated types are skipped by default; the setting must be turned off for them to be
   * reported.
   */
  public final static boolean DEFAULT_IGNORE_DEPRECATED_CLASS = true;
  
  private boolean _ignoreDeprecatedClass = DEFAULT_IGNORE_DEPRECATED_CLASS;
  
  public DUPT( JtestDupCodeRuleTemplate template ) {
    super(template);
  }
  
  @Override
  public void initDefaults(ITestConfigurationFacade testConfiguration) {
    // The parent's defaults are registered first, so group-rule parameters such as the minimum
    // chunk size keep their defaults alongside this one.
    super.initDefaults(testConfiguration);
    testConfiguration.setDefault(getParameterKey(IGNORE_DEPRECATED_CLASS), 
           DEFAULT_IGNORE_DEPRECATED_CLASS);
  }
  
  @Override
  protected void initSettings() {
    // The parent reads its own settings first; dropping this call would leave group-rule values
    // unloaded.
    super.initSettings();
    _ignoreDeprecatedClass = getBooleanStoreValue(IGNORE_DEPRECATED_CLASS);    
  }
  
  @Override
  public IDupCodeTokenHandler getTokenHandler() {
    return new DUPTTokenController();
  }

  @Override
  public List<com.ellelia.xtest.dupcode.api.IDupCodeImpl> getImplementations(IParasoftServiceContext context, ITokenProvider tokenProvider) {
    // A new mapper is built over the given provider on each call and handed to the implementation.
    ScopeTokensMapper scopeTokenMapper = new ScopeTokensMapper(tokenProvider);
    List<com.ellelia.xtest.dupcode.api.IDupCodeImpl> impls = new ArrayList<com.ellelia.xtest.dupcode.api.IDupCodeImpl>();
    // A single implementation is registered, with hierarchy mode off.
    impls.add(new DUPTImplementation(tokenProvider, scopeTokenMapper, false, this));
    return impls;
  }  
  
  private class DUPTImplementation extends GroupDupCodeImpl {
    private final boolean _bCheckHierarchyMode;
    private final ScopeTokensMapper _scopeTokensMapper;
  
    public DUPTImplementation( ITokenProvider tokens, ScopeTokensMapper scopeTokenMapper, boolean bCheckHierarchyMode, AbstractGroupDupCodeRule rule) {
      // Uses the rule's configured minimum chunk size as the size limit.
      this(tokens, scopeTokenMapper, bCheckHierarchyMode, rule, rule.getMinimumChunkSize());
    }

    public DUPTImplementation( ITokenProvider tokens, ScopeTokensMapper scopeTokenMapper, boolean bCheckHierarchyMode, AbstractGroupDupCodeRule rule, int minimumChunkSize) {
      super(tokens, DUPT.this.getRuleTemplate(), rule, minimumChunkSize);
      this._scopeTokensMapper = scopeTokenMapper;
      this._bCheckHierarchyMode = bCheckHierarchyMode;
    }

    @Override
    public final boolean isValidDuplication(long node, int tokenIndex) {
      // While IGNORE_DEPRECATED_CLASS is on, a duplicate starting at a type scope marked
      // deprecated is rejected. All other tokens are accepted.
      if (_ignoreDeprecatedClass)
      {
        // Expects every token in the list to be a JavaDupCodeToken, since the cast runs before the
        // type check.
        JavaDupCodeToken jn = (JavaDupCodeToken)_tokens.get(tokenIndex);
        if (jn!=null && jn instanceof ScopeDupCodeToken)
        {
          ScopeDupCodeToken pjsn = (ScopeDupCodeToken)jn;
          // The attribute is looked up by the token's own index. Only type scopes are tested, so a
          // flagged token that is not a type scope still passes.
          if (pjsn.isTypeScope() && hasAttribute(pjsn.getIndex(), DEPRECATED_CLASS)) return false;
        }
      }
      
      return true;
    }

    /* 
     * Only tokens of the type scope are considered duplicates.
     */
    @Override
    public boolean considerDuplicate(long node) {
      // The scope id is read from the packed light token. A token whose scope id is anything other
      // than BEGINNING_CLASS_SCOPE, such as one inside a method body, returns false.
      if (JavaLightTokenUtil.getTokenScopeId(node) == IJtestDupCodeConstants.BEGINNING_CLASS_SCOPE) {
        return true;
      }
      return false;
    }

    @Override
    @SuppressWarnings({"unused"})
    public String getViolationMessage(String content, IDupCodeToken start, IDupCodeToken end) {
      // Message index 1, with the duplicated text shortened by getShortText; the end token is not
      // used.
      return super.getErrorMessage(1, getShortText(content));
    }
    
    @Override
    @SuppressWarnings({"unused"})
    public String getChildViolationMessage( IDupCodeToken start, IDupCodeToken end ) {
      // The child message gets the start token's line and file name, so each copy is reported
      // where it begins.
      return getChildNodeErrorMessage(1, new Object[]{start.getPosition().getStartLine(), start.getInputKey().getFile().getName()});
    }

    @Override
    public boolean acceptMatch(IDupCodeToken mark1, IDupCodeToken mark2, int dup_token_size, int min_token_size){
      // Delegates unchanged to the group implementation's match test.
      return super.acceptMatch(mark1, mark2, dup_token_size, min_token_size);
    }
  }
  
  class DUPTTokenController extends DupCodeTokenHandler {
    
    @Override
    public void updateTokenAttributes(ITokenCollector collector, IDupCodeToken node, Object token) {

      if (!(token instanceof IXASTNode)) return;

      // The base handler runs first, so its attributes are set before the deprecation flag is
      // added.
      super.updateTokenAttributes(collector, node, token);

      IXASTNode xastnode = (IXASTNode)token;
      
      // Other node types get only the base handler's attributes.
      if (xastnode.getNodeType() == IXASTNode.TYPE_DECLARATION)
      {
        IXTypeDeclaration tdecl = (IXTypeDeclaration)xastnode;
        IXTypeBinding tb = tdecl.resolveBinding();
        // Only a resolved binding can be flagged. Types whose binding does not resolve are never
        // treated as deprecated, so their duplicates are still reported.
        if (!XASTNodeUtil.isNullBinding(tb) && tb.isDeprecated())
        {
          // Stored through the outer class's helper under this rule's id, which isValidDuplication
          // later checks via hasAttribute.
          DUPT.this.addAttribute(collector, node, DEPRECATED_CLASS);
        }
      }
    }
  }
  
  private void addAttribute(ITokenCollector collector, IDupCodeToken token, int value){
    // The attribute is stored under the token key and this rule's id. DupCodeImpl.hasAttribute
    // reads it back by token index under the template's complete id.
    collector.addAttribute(token.getTokenKey(), getId(), value);
  }
}
