/*
 * Base class for method Javadoc rules that run on method declarations and read the inherited-tag
 * setting. That setting is a comma-separated tag list used to skip overriding methods.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public abstract class AbstractModifierParamMethodJavadoc extends AbstractMethodJavadoc {

  // method declarations
  private static final int[] METH_DECLS = new int[] {
      IXASTNode.METHOD_DECLARATION
  };

  //a comma-delimited list of tags that is used to skip the check for overridden methods
  public static final String INHERITED_TAG = "INHERITED_TAG";
  public static final String INHERITED_TAG_DEFAULT = "@see,@inheritDoc";
  /**
   * Stays null until the first call to getInheritedMethodObject, then holds the stored setting for
   * later calls.
   */
  private String _inheritedTag = null;

  AbstractModifierParamMethodJavadoc(JtestRuleTemplate ruletemplate) {
    super(ruletemplate);
  }

  public String getInheritedMethodObject() {
    // inherited-tag
    if (_inheritedTag == null) {
      _inheritedTag = getStringStoreValue(INHERITED_TAG);
    }
    return _inheritedTag;
  }

  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }

}
