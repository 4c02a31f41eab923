/*
 * Flags method calls made inside bean classes when the receiver expression's type is one of five
 * classes in the java.security package. Each head node of the single type code in HEAD_NODE_TYPES
 * goes to NodeChecker, which first requires the enclosing type to be a non-interface class that
 * EJBRulesUtils.isJavaBeanClass accepts for the three bean names. It then resolves the receiver's
 * type and matches its package and simple name. A match stores one JtestError under the ERROR
 * attribute and returns TRUE, with DefaultJavaSingleErrorDisplay installed as the display.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.EJBRulesUtils;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Find all references to the java.security.Policy, java.security.Security, java.security.Provider,
 * java.security.Signer, or java.security.Identity classes. <form
 * name="AMSC_section_1"> <input type='checkbox' name="AMSC_Check"> <b><a
 * href="?ruleslist.html">Avoid modifying the default Java security</a></b><br>
 * </form>
 * 
 */
public class AMSC extends JavaRule {
  
  ////////////////////////
  // Static Fields
  
  private static final int[] HEAD_NODE_TYPES = {
    -122
  };

  /**
   * Compared by exact equality with the receiver type's package name, so subpackages of
   * java.security do not match.
   */
  private static final String JAVAX_SECURITY_PACKAGE = "java.security";

  /**
   * Matched against the simple name of the receiver's type, so a subclass of Policy declared in
   * another package is not reported.
   */
  private static final List<String> SECURITY_CLASSES = List.of("Policy", "Security", "Provider", "Signer", "Identity");

  /**
   * Passed to EJBRulesUtils.isJavaBeanClass to decide whether the enclosing class counts as a
   * bean.
   */
  private static final List<String> _BEAN_TYPES = List.of(
    "EntityBean",
    "SessionBean",
    "MessageDrivenBean");

  ////////////////////////
  // Constructors

   /**
    * See also {@link com.ellelia.jtest.standards.api.rules.AbstractJtestRule#AbstractJtestRule(JtestRuleTemplate)}
    * @param ruleTemplate JtestRuleTemplate containing information about the definition of this rule
    */
  public AMSC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  ////////////////////////
  // JavaRule methods
  
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // The checker makes the decision per method access, and the single-error display is paired
    // with the one ERROR attribute the checker sets.
    head_node.setNodeChecker(new NodeChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }
  
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  ////////////////////////
  // private classes

  private class NodeChecker implements IJavaNodeChecker {

    ////////////////////////
    // IJavaNodeChecker methods
    
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      IXASTNode enclosing_type = javanode.getEnclosingType2();
      if (!isJavaBeanClass(enclosing_type)) {
        return FALSE;
      }
      // The cast assumes every node of the head type is a method access. The enclosing-type test
      // runs before it and rejects nodes outside bean classes.
      final IXMethodAccess ma = (IXMethodAccess)javanode;
      IXExpression mae = ma.getExpression();
      // A call with no receiver expression has no type to inspect and is never reported.
      if (mae == null) {
        return FALSE;
      }
      // The receiver's static type is tested. For example, a variable declared as
      // java.security.Policy gives package java.security and name Policy, which passes both checks
      // below.
      IXTypeBinding va_type = mae.resolveTypeBinding();
      if (isNullBinding(va_type)) {
        return FALSE;
      }
      IXPackageBinding pkg = va_type.getPackage();
      if (isNullBinding(pkg)) {
        return FALSE;
      }
      final String pkg_name = pkg.getName();
      if (!JAVAX_SECURITY_PACKAGE.equals(pkg_name)) {
        return FALSE;
      }
      final String class_name = va_type.getName();
      if (!SECURITY_CLASSES.contains(class_name)) {
        return FALSE;
      }
      // The error is positioned on the called method's name rather than on the receiver, using
      // message 1.
      node.setAttribute("ERROR",
        new JtestError(
          getPosition(ma.getName()), 
          getErrorMessage(1)));
      return TRUE;
    }
      
    ////////////////////////
    // private methods

    private boolean isJavaBeanClass(IXASTNode node) {
      // Only type declarations are cast to IXTypeDeclaration below. Any other enclosing node means
      // the call is skipped.
      if(node.getNodeType() != IXASTNode.TYPE_DECLARATION) {
        return false;
      }
      final IXTypeDeclaration xtd = (IXTypeDeclaration)node;
      IXTypeBinding type_binding = xtd.resolveBinding();
      // Interfaces are excluded, and an unresolved binding leaves nothing to test, so both end the
      // check.
      if (xtd.isInterface() || isNullBinding(type_binding)) {
        return false;
      }
      // The final decision is left to the utility, given the resolved binding and the three bean
      // type names.
      return EJBRulesUtils.isJavaBeanClass(type_binding, _BEAN_TYPES);
    }

  }

}
