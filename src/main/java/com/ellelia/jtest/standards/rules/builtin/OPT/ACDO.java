/*
 * Flags new String(arg) calls that copy a single string argument. NodeChecker first requires a
 * resolved type binding, exactly one argument and the String type. It then lets exemptions in
 * checkFirstArgument and checkVariables turn the result to FALSE. checkFirstArgument exempts a
 * direct call to trim, substring or split, and arguments typed as StringBuffer or as arrays.
 * checkVariables exempts a named variable whose initializer is one of those calls. When nothing
 * exempts the call, the error is stored under the "ERROR" attribute at the position of the created
 * type, and the display set in build reports it.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class ACDO extends JavaRule {

  public ACDO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // A new array is returned on each call. Only class instance creations start the rule.
    return new int[] {IXASTNode.CLASS_INSTANCE_CREATION};
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private class NodeChecker implements IJavaNodeChecker {

    public NodeChecker() {
    }

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      IXClassInstanceCreation classInstanceCreation = (IXClassInstanceCreation)javaNode;
      IXTypeBinding typeBinding = classInstanceCreation.resolveTypeBinding();
      if (isNullBinding(typeBinding)) {
        return ICheckerType.FALSE;
      }

      // Only single-argument constructions go on, so new String() and new String(chars, 0, n) are
      // never reported.
      if (classInstanceCreation.methodArguments().size() != 1) {
        return ICheckerType.FALSE;
      }
      if (!_JAVA_LANG_STRING.equals(typeBinding.getQualifiedName2())) {
        return ICheckerType.FALSE;
      }

      // A TRUE result from checkFirstArgument means the argument is exempt, so the checker returns
      // FALSE.
      if (checkFirstArgument(classInstanceCreation)) {
        return ICheckerType.FALSE;
      }

      // The argument's source text is used as the variable name. Only a plain name such as s can
      // match a declared identifier; this.s or a method call never matches.
      boolean resultCheck = checkVariables(classInstanceCreation,
          classInstanceCreation.arguments().get(0).toString());
      if (!resultCheck) {
        return ICheckerType.FALSE;
      }

      node.setAttribute("ERROR",
          new JtestError(getPosition(classInstanceCreation.getType()), getErrorMessage(1)));
      return ICheckerType.TRUE;
    }

    /**
     * Returns false to suppress the error when a variable with this name was initialized by trim,
     * substring or split. Outside a method, for example in a field initializer, only String-typed
     * fields of the enclosing type are searched. Inside a method, every fragment found in its body
     * is searched, whatever its type.
     */
    private boolean checkVariables(IXClassInstanceCreation classInstanceCreation, String fieldName) {
      IXMethodDeclaration enclosingMethod = classInstanceCreation.getEnclosingMethod();
      List<IXVariableDeclarationFragment> fieldFragments;
      if (enclosingMethod == null) {
        for (IXFieldDeclaration field : classInstanceCreation.getEnclosingType2().getFields()) {
          IXTypeBinding typeBinding = field.getType().resolveBinding();
          // The declared type of the whole field declaration is tested, and then all of its
          // fragments are searched by checkFields.
          if (_JAVA_LANG_STRING.equals(typeBinding.getQualifiedName2())) {
            if (checkFields(field.fragments(), fieldName)) {
              return false;
            }
          }

        }
        return true;
      }
      IXBlock methodBody = enclosingMethod.getBody();
      // A method without a body has no fragments to search, so the result stays true and the error
      // is kept.
      if (methodBody != null) {
        fieldFragments = methodBody.findNodes(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT});

        if (checkFields(fieldFragments, fieldName)) {
          return false;
        }
      }
      return true;
    }

    /**
     * Returns true when a fragment named fieldName has an initializer that is a method call with
     * one of the exempt simple names. Only the method name is checked, not the receiver's type.
     * For example, String t = s.trim(); followed by new String(t) returns true, so that
     * construction is not reported.
     */
    private boolean checkFields(List<IXVariableDeclarationFragment> field, String fieldName) {
      for (IXVariableDeclarationFragment fieldFrag : field) {
        if (fieldFrag.getInitializer() != null) {
          if (fieldFrag.getName().getIdentifier().equals(fieldName)) {
            if (fieldFrag.getInitializer().getNodeType() == IXASTNode.METHOD_INVOCATION) {
              IXMethodInvocation methodInvocation = (IXMethodInvocation)fieldFrag.getInitializer();
              if (_VALID_STRING_METHODS.contains(methodInvocation.getName().getIdentifier()))
                return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Examples: new String(s.substring(1)) is exempt by method name; new String(buf) with a
     * StringBuffer buf is exempt; new String(chars) with a char array is exempt. An argument whose
     * type cannot be resolved is never exempt here.
     */
    private boolean checkFirstArgument(IXClassInstanceCreation classInstanceCreation) {
      IXExpression firstArg = classInstanceCreation.arguments().get(0);
      if (firstArg.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation methodInvocation = (IXMethodInvocation)firstArg;
        if (_VALID_STRING_METHODS.contains(methodInvocation.getName().getIdentifier())) {
          return true;
        }
      }
      IXTypeBinding typeBinding = firstArg.resolveTypeBinding();

      if (!isNullBinding(typeBinding)) {
        if (_JAVA_LANG_STRING_BUFFER.equals(typeBinding.getQualifiedName2()) || typeBinding.isArray()) {
          return true;
        }
      }
      else {
        return false;
      }

      return false;
    }

  }

  private static final String _JAVA_LANG_STRING = "java.lang.String";
  private static final String _JAVA_LANG_STRING_BUFFER = "java.lang.StringBuffer";

  /**
   * The method names are matched by simple identifier only, in both checkFirstArgument and
   * checkFields.
   */
  private static final List<String> _VALID_STRING_METHODS = List.of("trim", "substring", "split");
}
