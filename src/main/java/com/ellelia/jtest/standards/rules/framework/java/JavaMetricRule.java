package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;

public abstract class JavaMetricRule extends AbstractParameterizedRule
{
  /**
   * Parameter key of the upper bound
   */
  public final static String UPPER = "UPPER";
  /**
   * Parameter key of the lower bound
   */
  public final static String LOWER = "LOWER";
  
  /**
   * Both stay 0 until build runs, so getLower and getUpper are only meaningful afterwards.
   */
  private int _lower;
  private int _upper;


  protected JavaMetricRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Sets upper and lowest parameters for the metric rules
   */
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
  {
    // getIntStoreValue prefixes the rule id to the key. Nothing checks that lower does not exceed
    // upper.
    _upper = getIntStoreValue(UPPER);
    _lower = getIntStoreValue(LOWER);
  }

  /**
   * Return lower parameter value
   * @return lowest bound of the rule
   */
  public final int getLower() {
    return _lower;
  }

  /**
   * Return upper parameter value
   * @return upper bound of the rule
   */
  public final int getUpper() {
    return _upper;
  }

}
