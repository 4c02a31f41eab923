/*
 * Reports calls to configured doAs access methods made from code that is not inside a configured
 * central servlet class or a type nested in one. build installs AuthentChecker and AuthentError on
 * the method-invocation head node and loads both lists from the rule's store. Central servlets are
 * listed one per line, and access method signatures are separated by semicolons. AuthentChecker
 * filters each invocation first by name, then by its resolved Type#method definition, then walks
 * the enclosing types outward looking for a central servlet. The lists are filled in build and
 * read by the checker, so build must run before any check.
 */
package com.ellelia.jtest.standards.rules.builtin.WSLR;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * This is a procedural implementation of the CSDA rule. It reports calls to
 * the configured doAs access methods that are made outside of the configured
 * central servlet classes.
 * 
 * @deprecated the CSDA procedural rule is deprecated
 */
@Deprecated
public class CSDA extends AbstractParameterizedRule {

  /**
   * Used to split the ACCESS_METHS store value into individual signatures.
   */
  public static final String DEFAULT_METHOD_SIG_SEPARATOR = ";";
  // method signatures separated by DEFAULT_METHOD_SIG_SEPARATOR
  public static final String DEFAULT_ACCESS_METHS = "javax.security.auth.Subject#doAs(javax.security.auth.Subject,java.security.PrivilegedAction)";
  /**
   * Store key for the access method list; CENT_SERVLET is the store key for the central servlet
   * names.
   */
  public static final String ACCESS_METHS = "ACCESS_METHS";
  public static final String CENT_SERVLET = "CENT_SERVLET";

  private final class AuthentChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // With no central servlet configured, no call is ever reported.
      if (_centServlets.size() == 0)
        return ICheckerType.FALSE;

      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      IXMethodBinding mbind = methInv.resolveMethodBinding();

      // null method name
      IXSimpleName simpName = methInv.getName();
      if (simpName == null)
        return ICheckerType.FALSE;

      String name = simpName.getIdentifier();
      // Only invocations named doAs go on to the binding-based definition lookup.
      if (!(DO_AS.equals(name)))
        return ICheckerType.FALSE;

      if (mbind == null)
        return ICheckerType.FALSE;
      String method_def = mbind.getMethodDefinition(true);
      IXTypeBinding tbind = mbind.getDeclaringClass();
      String type_def = tbind.getQualifiedName();
      // Builds a key in the same form as the DEFAULT_ACCESS_METHS entry: the declaring type, then
      // '#', then the method definition. String.valueOf turns a null type name into the text null
      // instead of throwing.
      String def = new StringBuilder(String.valueOf(type_def)).append('#').append(method_def).toString();
      if (!_accessMeths.contains(def))
        return ICheckerType.FALSE;

      // calls inside a central servlet or its nested types are allowed
      IXAbstractTypeDeclaration enclType = methInv.getEnclosingType2();
      // Stops at the first enclosing type found in the list. If the outermost type is passed with
      // no match, the call is reported.
      while (enclType != null) {
        IXTypeBinding enclTbind = enclType.resolveBinding();
        if (_centServlets.contains(enclTbind.getQualifiedName()))
          return ICheckerType.FALSE;
        enclType = enclType.getEnclosingType2();
      }

      return ICheckerType.TRUE;
    }

  }

  private final class AuthentError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
      // Only the first node is used; the error sits at the invocation and names the called method.
      JtestError error = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(1, methInv.getName().getIdentifier()));
      return toJtestErrorArray(error);
    }

  }

  private static final int[] METH_INVS = new int[] { IXASTNode.METHOD_INVOCATION };

  private static final String DO_AS = "doAs";

  /**
   * Both lists stay null until build runs.
   */
  private List<String> _centServlets = null;
  private List<String> _accessMeths = null;

  public CSDA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new AuthentChecker());
    head_node.setErrorDisplay(new AuthentError());

    // central servlet class names, one per line
    _centServlets = new ListModel("\n").load(getStringStoreValue(CENT_SERVLET)).getList();

    _accessMeths = new ListModel(DEFAULT_METHOD_SIG_SEPARATOR).load(getStringStoreValue(ACCESS_METHS)).getList();
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }
}
