/*
 * Reports calls to execute whose declaring class has the Castor Query interface in its hierarchy,
 * unless the first argument is a readonly AccessMode field. build installs CastorQueryChecker on
 * every method-invocation head node. For a matching call the checker stores one JtestError in the
 * node's ERROR attribute and returns TRUE. It uses message 1 when no AccessMode argument is found,
 * and message 2, with the argument's text, when one is found but is not readonly.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class CQRO extends LicensedJavaRule {

  private final class CastorQueryChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // The cast holds because HEAD_NODES admits only method invocations.
      IXMethodInvocation xmi = (IXMethodInvocation)javanode;
      JtestError error = null;
      if (isQueryExecute(xmi)) {
        IXExpression query = xmi.getExpression();
        // An unqualified execute() call has no receiver expression, so the checker returns null at
        // once rather than TRUE or FALSE.
        if (query == null) {
          return null;
        }
        // The receiver's source text, e.g. "query" for query.execute(mode), becomes the first
        // message argument.
        String queryName = query.toString();

        // Only the first argument is inspected; if it is absent or not typed as an AccessMode, the
        // call counts as having no access mode.
        IXExpression xe = getAccessModeArgument(xmi);
        if (xe != null) {
          if (!isReadOnlyAccessMode(xe)) {
            // Positioned at the offending argument, so the report points at the mode value rather
            // than the receiver.
            error = new JtestError(getPosition(xe), CQRO.this.getErrorMessage(2, queryName, xe.toString())); // AccessMode should be readonly
          }
        } else {
          error = new JtestError(getPosition(query), CQRO.this.getErrorMessage(1, queryName)); // readonly missing
        }
      }

      if (null != error) {
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Returns the first argument when its resolved type has AccessMode in its class hierarchy,
     * else null. An unresolved type also gives null, as does e.g. execute(params) with an Object[]
     * first argument.
     */
    private IXExpression getAccessModeArgument(IXMethodInvocation xmi) {
      List<IXExpression> arguments = xmi.arguments();
      if (arguments.size() > 0) {
        IXExpression xe = arguments.get(0);
        IXTypeBinding ixtb = xe.resolveTypeBinding();
        if (!isNullBinding(ixtb)) {
          List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
          if (ixtb.isHierarchyContain(hier, CASTOR_ACCESSMODE_QN)) {
            return xe;
          }
        }
      }
      return null;
    }

    /**
     * True only when the resolved method is named execute and its declaring class's interface
     * hierarchy includes the Castor Query type. An unresolved binding gives false, so calls the
     * parser cannot resolve are never reported.
     */
    private boolean isQueryExecute(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!isNullBinding(ixmb) && "execute".equals(ixmb.getName())) { //$NON-NLS-1$
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
        if (ixtb.isHierarchyContain(hierarchy, CASTOR_QUERY_QN)) {
          return true;
        }
      }

      return false;
    }

    /**
     * Accepts only a name expression bound to a variable whose declaration is a field named
     * readonly in any letter case. So AccessMode.ReadOnly passes, while a local variable holding
     * it, or a method call returning it, fails. The binding is mapped to its declaration binding
     * before isField and the name are tested.
     */
    private boolean isReadOnlyAccessMode(IXExpression xe) {

      if (xe instanceof IXName) {
        IXBinding ixb = ((IXName)xe).resolveBinding();
        if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
          IXVariableBinding ixvb = (IXVariableBinding)ixb;
          ixvb = ixvb.getVariableDeclarationBinding();
          if (ixvb.isField() && "readonly".equals(ixvb.getName().toLowerCase())) {
            return true;
          }
        }
      }

      return false;
    }
  }

  private static final int[] HEAD_NODES = {IXASTNode.METHOD_INVOCATION};
  ///CLOVER:OFF
  private static final String CASTOR_QUERY_QN = "org.exolab.castor.jdo.Query";
  /**
   * Matched against the class hierarchy of the first argument's type, while CASTOR_QUERY_QN is
   * matched against the interfaces of execute's declaring class.
   */
  private static final String CASTOR_ACCESSMODE_QN = "org.exolab.castor.mapping.AccessMode";
  ///CLOVER:ON

  public CQRO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node headNode) {
    // The single-error display suits a checker that records at most one error per invocation.
    headNode.setNodeChecker(new CastorQueryChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
