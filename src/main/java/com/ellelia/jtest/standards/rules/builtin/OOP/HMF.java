/*
 * Reports method parameters and local variables whose names match a field declared in the type
 * being checked. The framework calls build, which attaches the checker and the error display to
 * the head node and reads the two rule options. HiddenChecker then runs once per type declaration.
 * It collects the field names, scans every parameter and variable fragment found under the type,
 * and stores the resulting errors on the node under ERRORS. HiddenError reads that list back, so
 * it depends on check having stored it on the same node.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* Description:
*   A method parameter or local variable has the same name as a field declared
*   in the enclosing type, hiding that field.
*
* Compliant Solution:
*   If a local variable or method parameter shadows a member variable, rename
*   the local variable or method parameter to avoid hiding the member variable.
*/
public class HMF extends AbstractParameterizedRule {

  /**
   * Both flags stay false until build reads the options, so with no build call neither parameters
   * nor locals would ever be reported.
   */
  private boolean _checkParam = false;
  private boolean _checkLocal = false;

  public HMF(JtestRuleTemplate t) {
    super(t);
  }

  protected void build ( Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker( new HiddenChecker());
    head_node.setErrorDisplay( new HiddenError());

    _checkParam = getBooleanStoreValue(CHECK_PARAM);
    _checkLocal =  getBooleanStoreValue(CHECK_LOCAL);
  }

  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }

  // type declarations
  private static final int[] TYPE_DECLS = new int[] {
    IXASTNode.TYPE_DECLARATION,
  };

  /**
   * Runs per type declaration, and returns TRUE only when at least one hiding declaration was
   * collected.
   */
  private final class HiddenChecker
    implements IJavaNodeChecker {
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node,
                        IXASTNode javanode) {

      if ( javanode.isVirtualNode()) return ICheckerType.FALSE;

      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      // Used below to decide whether declarations inside static nested types are compared against
      // this type's fields.
      boolean isStatic = XModifierUtil.isStatic( tdecl.getModifiers());

      IXFieldDeclaration[] fields = tdecl.getFields();
      // Only identifiers are kept, so two fields with the same name collapse into one entry, and
      // field types play no part in matching.
      Set<String> fieldNames = new HashSet<>();

      List<JtestError> errors = new ArrayList<>();

      for ( IXFieldDeclaration fdecl : fields) {
         List<IXVariableDeclarationFragment> frags = fdecl.fragments();
         for ( IXVariableDeclarationFragment frag : frags) {
            // Fragments of a virtual field declaration are not added, so they can never be hidden
            // by a parameter or local.
            if ( ! fdecl.isVirtualNode())
               fieldNames.add( frag.getName().getIdentifier());
         }
      }

      // single variable declarations and variable declaration fragments
      List<IXASTNode> decls = tdecl.findNodes(
         new int[] { IXASTNode.SINGLE_VARIABLE_DECLARATION,
                     IXASTNode.VARIABLE_DECLARATION_FRAGMENT });

      for ( IXASTNode n : decls) {
         if ( n.isVirtualNode()) continue;
         // When the checked type is not static, a declaration whose enclosing type is a different,
         // static type is skipped. For example, in a non-static class A holding a static nested
         // class B, a parameter of a method of B is not compared against A's fields. If A is
         // itself static, the same parameter is compared.
         IXAbstractTypeDeclaration xatd = n.getEnclosingType2();
         if ( ! isStatic && ! xatd.equals(tdecl)
              && XModifierUtil.isStatic( xatd.getModifiers())) {
            continue;
         }

         if ( n.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
            IXSingleVariableDeclaration varDecl =
               (IXSingleVariableDeclaration) n;
            // Message 1 is the parameter form of the message, filled with the hiding name.
            if ( _checkParam && fieldNames.contains( varDecl.getName().getIdentifier())) {
               JtestError err = new JtestError(
                  getPosition(varDecl.getName()),
                  getErrorMessage( 1,
                     varDecl.getName().getIdentifier()));
               errors.add(err);
            }
         }
         else if ( n.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            IXVariableDeclarationFragment frag =
               (IXVariableDeclarationFragment) n;
            // Field fragments are also found by findNodes, so isField excludes them here;
            // otherwise every field would match its own name. A fragment with an unresolved
            // binding is never reported.
            IXVariableBinding vbind = frag.resolveBinding();
            if ( ! isNullBinding( vbind) && ! vbind.isField()) {
               if ( _checkLocal
                    && fieldNames.contains( frag.getName().getIdentifier())) {
                                    // Message 2 is the local-variable form of the message.
                                    JtestError err = new JtestError(
                                       getPosition(frag.getName()),
                                       getErrorMessage( 2,
                                          frag.getName().getIdentifier()));
                  errors.add(err);
               }
            }
         }
      }

      // With no errors nothing is stored under ERRORS, and FALSE tells the framework there is
      // nothing to display.
      if ( errors.size() == 0) return ICheckerType.FALSE;
      node.setAttribute( ERRORS, errors);
      return ICheckerType.TRUE;
    }
  }

  private static final class HiddenError
    implements IJavaErrorDisplay {

    public List<IJtestError> getErrors( List<IXASTNode> javanodes,
                                    Node<IXASTNode, IXCompilationUnit> node)
    {
      // The unchecked cast relies on check having put a List of JtestError under this key.
      List<JtestError> errors = (List<JtestError>)node.getAttribute(ERRORS);
      return toJtestErrorArray(errors);
    }
  }

  /**
   * Key shared by the checker, which writes the list, and the display, which reads it.
   */
  private static final String ERRORS = "ERRORS";

  /**
   * Rule option. If true, hiding of a member by a parameter is checked.
   */
  public static final String CHECK_PARAM = "CHECK_PARAM";

  /**
   * Rule option. If true, hiding of a member by a local variable is checked.
   */
  public static final String CHECK_LOCAL   = "CHECK_LOCAL";
}
