package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Abstract class for privileged action related rules
 * 
 */
public abstract class AbstractPrivilegedActionRule extends LicensedJavaParameterizedRule {

  // properties //////////////////////////////////////////////////////////////

  /** Head node type: type declaration. */
  private final static int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };
  /**
   * Store keys for the two checks. Both checks default to true, both here and in initDefaults.
   */
  public final static String CHECK_PA = "CHECK_PA";
  public final static String CHECK_PEA = "CHECK_PEA";
  public final static boolean CHECK_PA_DEFAULT = true;
  public final static boolean CHECK_PEA_DEFAULT = true;
  protected boolean _checkPA = CHECK_PA_DEFAULT;
  protected boolean _checkPEA = CHECK_PEA_DEFAULT;

  // initialization //////////////////////////////////////////////////////////

  /**
   * Initialization. 
   */
  protected AbstractPrivilegedActionRule(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);

  }

  /**
   * Initialize the default values. 
   */
  public void initDefaults(ITestConfigurationFacade testConfiguration, IFormattingPreferences formatConfiguration) {
    // Defaults are registered under getParameterKey of the same keys that build reads.
    testConfiguration.setDefault(getParameterKey(CHECK_PA), CHECK_PA_DEFAULT);
    testConfiguration.setDefault(getParameterKey(CHECK_PEA), CHECK_PEA_DEFAULT);
  }

  @Override
  protected void build(final Node head_node) {
    // The flags are read before customBuildAction runs and before the checker and display are
    // obtained, so subclasses may rely on _checkPA and _checkPEA in those methods.
    this._checkPA = getBooleanStoreValue(CHECK_PA);
    this._checkPEA = getBooleanStoreValue(CHECK_PEA);
    // custom build action
    customBuildAction();
    head_node.setNodeChecker(getNodeChecker());
    head_node.setErrorDisplay(getErrorDisplay());
  }

  /**
   * This method will be called inside build method to do some extra building
   * work.
   */
  protected void customBuildAction() {}

  /**
   * Get the node checker.
   */
  protected abstract IJavaNodeChecker getNodeChecker();

  /**
   * Get the error display
   */
  protected abstract IJavaErrorDisplay getErrorDisplay();

  /**
   * Return the head node type.
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
