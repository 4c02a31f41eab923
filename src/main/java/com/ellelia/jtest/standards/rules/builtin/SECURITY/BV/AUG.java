/*
 * Reports calls to getName() with no arguments on an expression whose type hierarchy holds a name
 * starting with java.lang.Class, unless an enabled exception applies. The exceptions are an
 * enclosing logging or print call, or an enclosing throw statement. build reads the three ignore
 * settings before installing GetNameChecker, so the checker sees them. On a hit the checker stores
 * a JtestError under the node attribute ERROR and returns TRUE, with DefaultJavaSingleErrorDisplay
 * as the display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class AUG extends LicensedJavaParameterizedRule {
  /** Head node type: method invocation. */
  private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_INVOCATION };
  public static final String IGNORE_LOGGER = "IGNORE_LOGGER";
  public static final String IGNORE_PRINT = "IGNORE_PRINT";
  public static final String IGNORE_THROW = "IGNORE_THROW";
  public static final boolean IGNORE_LOGGER_DEFAULT = false;
  public static final boolean IGNORE_PRINT_DEFAULT = false;
  public static final boolean IGNORE_THROW_DEFAULT = false;

  private boolean _ignoreLogger = IGNORE_LOGGER_DEFAULT;
  private boolean _ignorePrint = IGNORE_PRINT_DEFAULT;
  private boolean _ignoreThrow = IGNORE_THROW_DEFAULT;


  public AUG(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  // Classes /////////////////////////////////////////////////////////////////
  
  private final class GetNameChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // The cast holds because the only head node type is METHOD_INVOCATION.
      IXMethodInvocation xmi = (IXMethodInvocation) javanode;
      // isGetName runs first, so enclosing nodes are only walked for calls that already match.
      if (isGetName(xmi) && !isGetNameException(xmi)) {
        // The error is placed on the method name, not on the receiver.
        JtestError error = new JtestError(getPosition(xmi.getName()), getErrorMessage(1));
        node.setAttribute("ERROR", error);
        return TRUE;
      }
      return FALSE;
    }
    
    /**
     * Check if the expression is or extends Class.
     */
    private boolean isClass(IXExpression xe) {
      // An unqualified getName() call has no expression and is never reported.
      if (xe == null) {
        return false;
      }
      IXTypeBinding ixtb = xe.resolveTypeBinding();
      if (!isNullBinding(ixtb)) {
        IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixtb, true, true);
        for (int i = 0; i < hierarchy.length; i++) {
          String qn = hierarchy[i].getQualifiedName2();
          // A prefix test on each qualified name in the hierarchy returned by RulesUtil.
          if (qn.startsWith(IJavaCommonTypeNames.JAVA_LANG_CLASS)) {
            return true;
          }
        }
        return false;
      }
      return false;
    }

    /**
     * Check if the method is getName() without any arguments.
     */
    private boolean isGetName(IXMethodInvocation xmi) {
      // The identifier and argument count are tested before the receiver type is resolved.
      if ("getName".equals(xmi.getName().getIdentifier())
          && xmi.arguments().size() == 0
          && isClass(xmi.getExpression())) {
        return true;
      }
      return false;
    }
    
    /**
     * Returns true if the call to getName() should be ignored for any of the enabled
     * ignore rule property values.
     */
    private boolean isGetNameException(IXMethodInvocation xmi) {
      // Skips walking enclosing invocations when neither of these two exceptions is enabled.
      if (_ignoreLogger || _ignorePrint) {
        List<IXMethodInvocation> xmis = xmi.getEnclosingNodes(new int[]{IXASTNode.METHOD_INVOCATION});
        // Every enclosing invocation counts, not just the nearest. For example, in log.info("x" +
        // c.getName()) the info call is tested, and in System.out.println(c.getName()) the println
        // call matches as a print method.
        for (IXMethodInvocation enclosingInvocation : xmis) {
          if ((_ignoreLogger && isLoggingMethod(enclosingInvocation)) 
              || (_ignorePrint && isPrintMethod(enclosingInvocation))) {
            return true;
          }
        }
      }
      // Any enclosing throw statement is enough, as in throw new
      // IllegalStateException(c.getName()).
      if (_ignoreThrow && xmi.getEnclosingNode(IXASTNode.THROW_STATEMENT) != null) {
        return true;
      }
      return false;
    }    
    
    /**
     * Returns true if the invoked method is declared by a type whose hierarchy contains
     * "java.util.logging.Logger" or "org.apache.log4j.Logger".
     */
    private boolean isLoggingMethod(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (isNullBinding(ixmb)) {
        return false;
      }
      IXTypeBinding ixtb = ixmb.getDeclaringClass();
      // ALL_TYPES covers the whole hierarchy, so a method declared on a subclass of either Logger
      // also counts.
      List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      if (!ixtb.isHierarchyContain(hier, "java.util.logging.Logger") 
          && !ixtb.isHierarchyContain(hier, "org.apache.log4j.Logger")) {
        return false;
      }
      return true;
    }
    
    /**
     * Returns true if method includes the text "print" within its method name.
     */
    private boolean isPrintMethod(IXMethodInvocation xmi) {
      // A lower-cased substring test, so println, printf and Print all match.
      String name = xmi.getName().getIdentifier().toLowerCase();
      if (name.indexOf("print") != -1) {
        return true;
      }
      return false;
    }
  }

  @Override
  protected void build(Node head_node) {
    // Read on each build, replacing the field defaults.
    _ignoreLogger = getBooleanStoreValue(IGNORE_LOGGER);
    _ignorePrint = getBooleanStoreValue(IGNORE_PRINT);
    _ignoreThrow = getBooleanStoreValue(IGNORE_THROW);
    head_node.setNodeChecker(new GetNameChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
