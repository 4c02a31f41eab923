/*
 * Flags a method whose Javadoc has no @concurrency tag even though the method is synchronized or
 * holds a synchronized block of its own. build sets up the inherited modifier filter from the
 * rule's stored flags. It then attaches ConcurrencyTagChecker and ConcurrencyTagError to each
 * method-declaration head node. The checker records which of the two cases applied in the node's
 * ERROR_TYPE attribute. The error display reads that attribute back to choose the message, so the
 * checker must run on a node before its errors are collected.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.List;

public class SMJT extends AbstractMethodJavadoc {
  
  private final class ConcurrencyTagChecker implements IJavaNodeChecker {

    /**
     * Returns TRUE only for a violation, after writing the case into ERROR_TYPE; every FALSE means
     * the method was skipped or already complies.
     */
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode xastNode) {
      IXMethodDeclaration method = (IXMethodDeclaration)xastNode;
      
      // Inherited modifier filter; a method it rejects is not checked further and is never
      // reported.
      if(!isValidMethodModifier(method.getModifiers()))
        return ICheckerType.FALSE;
      
      IXJavadoc javadoc = method.getJavadoc();
      
      // No Javadoc
      if(javadoc == null)
        return ICheckerType.FALSE;
 
      // Any @concurrency tag satisfies the rule, whatever its text.
      List<IXJavadocTag> concurrencyTags = javadoc.getTags("@concurrency");
      
      // Has concurrency tag
      if(!concurrencyTags.isEmpty())
        return ICheckerType.FALSE;
      
      // Check for "synchronized" modifier
      if(XModifierUtil.isSynchronized(method.getModifiers())) {
        // The modifier is tested before the block search, so a synchronized method that also
        // contains a synchronized block is reported as case 1.
        node.setAttribute("ERROR_TYPE", TYPE_ONE);
        return ICheckerType.TRUE;
      }
      
      // Check for synchronized block
      if(hasSynchronizedBlock(method)) {
        node.setAttribute("ERROR_TYPE", TYPE_TWO);
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }

    private boolean hasSynchronizedBlock(IXMethodDeclaration method) {
      
      // Collects every synchronized statement below the method, which can include ones inside
      // anonymous or local classes declared in its body.
      List<IXSynchronizedStatement> synchronizedStatement = method.findSubNodes(SYNCHRONIZED_STATEMENT_TYPE);
      
      IXAbstractTypeDeclaration methodDeclaringType = method.getEnclosingType2();
      
      for(IXSynchronizedStatement statement : synchronizedStatement) {
        // Keeps only statements whose containing type is the method's own type; a synchronized
        // block inside an anonymous class created in this method belongs to that inner class and
        // is not counted.
        if(statement.getContainingType().equals(methodDeclaringType))
          return true;
      }
      
      return false;
    }
  }
  
  private static final int[] METH_DECLS = {IXASTNode.METHOD_DECLARATION};

  public static final boolean DEFAULT_CHECK_PUBLIC    = true;
  public static final boolean DEFAULT_CHECK_PROTECTED = true;
  public static final boolean DEFAULT_CHECK_PACKAGE   = true;
  public static final boolean DEFAULT_CHECK_PRIVATE   = false;
  
  //Integer attribute values for error message
  static final Integer TYPE_TWO = Integer.valueOf(2); //synchronized stmt
  static final Integer TYPE_ONE = Integer.valueOf(1); //synchronized modifier

  private static final int[] SYNCHRONIZED_STATEMENT_TYPE = {IXASTNode.SYNCHRONIZED_STATEMENT};
  
  public SMJT (final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // The visibility flags are read from the rule's stored settings and passed in the order
    // public, package, protected, private.
    super.init(getBooleanStoreValue("CHECK_PUBLIC"), getBooleanStoreValue("CHECK_PACKAGE"), 
               getBooleanStoreValue("CHECK_PROTECTED"), getBooleanStoreValue("CHECK_PRIVATE"));

    head_node.setNodeChecker(new ConcurrencyTagChecker());
    head_node.setErrorDisplay(new ConcurrencyTagError());
  }

  /**
   * Only method declarations become head nodes, which is what lets the checker and the error
   * display cast the node to IXMethodDeclaration.
   */
  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }

  private final class ConcurrencyTagError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // Only the checker sets this attribute, and only when it returns TRUE, so null means no
      // violation was recorded for this node.
      Integer err_int = (Integer)node.getAttribute("ERROR_TYPE");
      if (err_int != null) { // attribute is set
        IXMethodDeclaration method = (IXMethodDeclaration)javanodes.get(0);
        // The error is placed at the method name, and the ERROR_TYPE value 1 or 2 selects which
        // message variant getErrorMessage formats with that name.
        IJtestError err = new JtestError(getPosition(method.getName()), getErrorMessage(
            err_int.intValue(), method.getName().getIdentifier()));
        return Collections.singletonList(err);
      }
      return NO_ERROR;
    }

  }

}
