/*
 * Detects duplicate code at group level through one DUPCImplementation built on GroupDupCodeImpl
 * with the rule's minimum chunk size. The implementation considers only nodes whose scope id is
 * BEGINNING_LOGIC_SCOPE. When deprecated methods are ignored, it also rejects tokens carrying the
 * DEPRECATED_METHOD attribute.
 */
package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.standards.dupcode.IJtestDupCodeConstants;
import com.ellelia.jtest.standards.dupcode.JavaLightTokenUtil;
import com.ellelia.jtest.standards.dupcode.JtestDupCodeRuleTemplate;
import com.ellelia.xtest.dupcode.api.IDupCodeImpl;
import com.ellelia.xtest.dupcode.api.IDupCodeTokenHandler;
import com.ellelia.xtest.dupcode.api.ITokenProvider;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Arrays;
import java.util.List;

/**
 * A group level DupCode rule.
 */
public class DUPC extends AbstractGroupDupCodeRule {

  private static final int SUGGEST_LOWER_BOUND_CHUNK_DATA_SIZE = 50;
  private static final int DEPRECATED_CLASS = 1;
  private static final int DEPRECATED_METHOD = 2;
  private static final int HIERARCHY_METHOD = 4;

  public DUPC(JtestDupCodeRuleTemplate template) {
    super(template);
  }

  class DUPCImplementation extends GroupDupCodeImpl {
    protected DUPCImplementation(ITokenProvider tokens, AbstractGroupDupCodeRule rule) {
      // The template comes from the outer rule and the chunk size from the rule argument;
      // getImplementations passes this, so both describe the same rule.
      super(tokens, DUPC.this.getRuleTemplate(), rule, rule.getMinimumChunkSize());
    }

    @Override
    public boolean isValidDuplication(long lightToken, int tokenIndex) {
      // With ignoring on, a token with the DEPRECATED_METHOD attribute gives false and all others
      // true; with ignoring off, every token is valid.
      return DUPC.this.isIgnoreDeprecatedMethod() ? !this.hasAttribute(tokenIndex, DEPRECATED_METHOD) : true;
    }

    @Override
    public boolean considerDuplicate(long node) {
      if (JavaLightTokenUtil.getTokenScopeId(node) == IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE) {
        return true;
      }
      return false;
    }
  }

  public IDupCodeTokenHandler getTokenHandler() {
    return new DupCodeTokenHandler();
  }

  @Override
  public List<IDupCodeImpl> getImplementations(IParasoftServiceContext context, ITokenProvider tokenProvider) {
    return Arrays.<IDupCodeImpl>asList(new DUPCImplementation(tokenProvider, this));
  }
}
