package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.PrivilegedActionUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Reports a checked invocation whose enclosing method is not final and whose type is not made
 * final by its own or an enclosing class's modifier.
 */
public class PCFM extends AbstractPrivilegedCodeRule {
  /** java security access controller reg exp */
  public static final String JAVA_SECURITY_ACCESS_CONTROLLER = "^java\\.security\\.AccessController$";
  /** do privileged reg exp */
  public static final String DO_PRIVELAGED = "^doPrivileged$";
  /** java lang security manager */
  public static final String JAVA_LANG_SECURITY_MANAGER = "^java\\.lang\\.SecurityManager$";

  /** default class name regular expression */
  public static final String DEFAULT_REGEXP = ".*";

  private final class FinalMethodChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXMethodInvocation xmi = (IXMethodInvocation)javanode;
      // 1. the enclosing method of this invocation is not final
      final IXMethodDeclaration xmd = xmi.getEnclosingMethod();
      // Invocations with no enclosing method are never reported, and the method's own final
      // modifier is tested before the costlier invocation check.
      if(xmd == null || XModifierUtil.isFinal(xmd.getModifiers())) return ICheckerType.FALSE;
      // 2. this method invocation isPrivilegedCode (isCheckedInvocation)
      if(!isCheckedInvocation(xmi)) return ICheckerType.FALSE;
      // 3. the enclosing class or enclosing enclosing type is not final
      final IXAbstractTypeDeclaration xatd = xmi.getEnclosingType2();
      if(xatd != null && xatd.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        final IXTypeDeclaration xtd = (IXTypeDeclaration)xatd;
        int modifiers = xtd.getModifiers();
        // class or enclosing class is final
        if(XModifierUtil.isFinal(modifiers)) {
          return ICheckerType.FALSE;
        }
        // class is not static inner class
        // check is enclosing class is final
        if(!XModifierUtil.isStatic(modifiers) && PrivilegedActionUtil.isEnclosedFinal(xtd)) {
          return ICheckerType.FALSE;
        }
      }
      return makeError(node, xmi, xmd);
    }
  }

  public PCFM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected IJavaNodeChecker getChecker() {
    return new FinalMethodChecker();
  }
}
