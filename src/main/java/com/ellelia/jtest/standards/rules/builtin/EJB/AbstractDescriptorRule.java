/*
 * Base for parameterized EJB descriptor rules. It reads two integer parameters and gates access to
 * the bean, assembly and persistence data gathered by BeanDataUtil. build must run before the
 * accessors: it loads CHECK_FOLLOWING and SCAN_TYPE, and until then both fields are zero, so every
 * accessor returns null. Each accessor returns null when following is off and otherwise delegates
 * with checkProject set to whether the scan type is zero. Callers must treat a null result as the
 * disabled case.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanData;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanDataUtil;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.PersistenceData;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public abstract class AbstractDescriptorRule extends AbstractParameterizedRule {
  
  ////////////////////////
  // Static Fields

  static final String EJB_JAR_XML = "ejb-jar.xml";
  static final String ORM_XML = "orm.xml";

  static final String JAVAX_EJB_STATELESS = "javax.ejb.Stateless";
  static final String JAVAX_EJB_STATEFUL = "javax.ejb.Stateful";
  static final String JAVAX_EJB_MESSAGEDRIVEN = "javax.ejb.MessageDriven";

  /** rule params */
  public static final String SCAN_TYPE = "SCAN_TYPE";/* info - type scanning to be used */

  public static final String CHECK_FOLLOWING = "CHECK_FOLLOWING";/* info - following the usage links between java classes, (0 - none) */
  public static final String CHECK_ANNOTATIONS = "CHECK_ANNOTATIONS";/* hidden info - following the usage links between annotations */
  public static final String CHECK_BOTH = "CHECK_BOTH";/* hidden info - combined settings for CHECK_FOLLOWING and CHECK_ANNOTATIONS */
  public static final String SCAN_TYPE_PROJECT = "SCAN_TYPE_PROJECT";
  public static final String SCAN_TYPE_PACKAGE = "SCAN_TYPE_PACKAGE";

  /** default rule values */
  public static final int CHECK_FOLLOWING_DEFAULT = 1;
  /**
   * With both defaults, following is on (1) and scan type 0 gives checkProject true in every
   * accessor below.
   */
  public static final int SCAN_TYPE_DEFAULT = 0;
  
  ////////////////////////
  // Fields
  
  private int _checkFollowing;
  /**
   * Only compared against zero: 0 means a project-wide scan, and any other value makes
   * checkProject false.
   */
  private int _scanType;
  
  ////////////////////////
  // Constructors
  

  /**
   * See also {@link com.ellelia.jtest.standards.api.rules.AbstractJtestRule#AbstractJtestRule(JtestRuleTemplate)}
   * @param ruleTemplate JtestRuleTemplate containing information about the definition of this rule
   */
  protected AbstractDescriptorRule(@Nonnull JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  ////////////////////////
  // Standard Rule Methods

  /**
   * Reads the rule parameters.
   */
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // Subclasses that override build need this to run so the parameters are loaded before any
    // accessor is used.
    _checkFollowing = getIntStoreValue(CHECK_FOLLOWING);
    _scanType = getIntStoreValue(SCAN_TYPE);
  }

  ////////////////////////
  // package methods

  BeanData getMatchingBeanData(IXTypeDeclaration first_node, String fileName,
                               JtestRule rule) {
    // A value of 0 turns following off and returns no data. Any nonzero value enables it, not only
    // 1.
    if (_checkFollowing == 0) {
      return null;
    }
    boolean checkProject = (_scanType == 0);
    return BeanDataUtil.getMatchingBeanData(first_node, fileName, rule,
                                            checkProject);
  }
  
  /**
   * Same gating as getMatchingBeanData, but returns the BeanDataUtil result as a map keyed by
   * string instead of a single entry.
   */
  Map<String, BeanData> getBeanData(IXTypeDeclaration first_node, String fileName,
                                    JtestRule rule) {
    if (_checkFollowing == 0) {
      return null;
    }
    boolean checkProject = (_scanType == 0);
    return BeanDataUtil.getBeanData(first_node, fileName, rule, checkProject);
  }
  
  /**
   * Returns the raw List from BeanDataUtil under the same gating. Its element type is not fixed
   * here.
   */
  List getAssemblyData(IXTypeDeclaration first_node, String fileName, 
                        JtestRule rule) {
    if (_checkFollowing == 0) {
      return null;
    }
    boolean checkProject = (_scanType == 0);
    return BeanDataUtil.getAssemblyData(first_node, fileName, rule, checkProject);
  }



  /**
   * Same gating and scope choice, applied to persistence data.
   */
  PersistenceData getMatchingPersistenceData(IXTypeDeclaration first_node, String fileName,
                               JtestRule rule) {
    if (_checkFollowing == 0) {
      return null;
    }
    boolean checkProject = (_scanType == 0);
    return BeanDataUtil.getMatchingPersistenceData(first_node, fileName, rule,
                                                   checkProject);
  }

  ////////////////////////
  // private static fields
  
  private static final Object UNMATCHED_COV_WORKAROUND = new Object();

}
