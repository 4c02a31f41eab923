/*
 * Reports Hibernate-mapped classes that declare no constructor taking zero parameters.
 * ConstChecker runs on each type declaration. It returns FALSE for an unmapped class or an
 * unresolved binding. Otherwise it scans the type's declared method bindings for a parameterless
 * constructor and returns TRUE when it finds none. ConstError then builds a single error with
 * message 1, placed at the class name and naming the class.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Hibernate persistent classes must declare a constructor
 * without parameters.
 *
 */
public class IDC extends JavaRule
{

  /**
   * The Types of nodes this checker is interested in (type declarations).
   */
  private static final int[] NODE_TYPES = { IXASTNode.TYPE_DECLARATION };

  private final class ConstChecker implements IJavaNodeChecker {
    /**
     * TRUE means the rule is violated; the first zero-parameter constructor found ends the scan
     * with FALSE.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;
      Object[] mapArray = HibernateUtil.isMapped(typeDecl, getContext());
      boolean isMapped = ( (Boolean) mapArray[0]).booleanValue();
      if (!isMapped) {
        return ICheckerType.FALSE;
      }
      IXTypeBinding typeBind = typeDecl.resolveBinding();
      // The binding is resolved again here because isMapped returns only the mapped flag and the
      // id name, not the binding itself.
      if (isNullBinding(typeBind)) {
        return ICheckerType.FALSE;
      }

      // Constructors are picked out of the declared method bindings with isConstructor; if the
      // array holds no constructor at all, the loop finds nothing and the class is reported.
      IXMethodBinding[] meths = typeBind.getDeclaredMethods();
      for (int i = 0; i < meths.length; i++) {
        if (meths[i].isConstructor()) {
          IXTypeBinding[] params = meths[i].getParameterTypes();
          // With constructors Foo(int) and Foo(), the second has an empty parameter array, so the
          // class passes; with only Foo(int) it is reported.
          if (params.length == 0) {
            //no parameter constructor
            return ICheckerType.FALSE;
          }
        }
      }
      return ICheckerType.TRUE;
    }
  }

  public IDC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new ConstChecker());
    head_node.setErrorDisplay(new ConstError());
  }
  private final class ConstError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // The first node is the type declaration the checker accepted; the message needs only its
      // name, so no node attribute is read.
      IXTypeDeclaration tdecl=(IXTypeDeclaration)javanodes.get(0);
      JtestError err = new JtestError(getPosition(tdecl.getName()),
                                      getErrorMessage(1, 
                                                      tdecl.getName().getIdentifier()));
      return toJtestErrorArray(err);
    }
  }
}
