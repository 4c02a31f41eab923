/*
 * Reports methods and fields in anonymous classes that are visible beyond the class but are not
 * required by its supertype. The rule starts at anonymous class declarations. build installs only
 * an error display, and that display's getErrors hands each head node to getErrorsImpl.
 * getErrorsImpl walks the body declarations once. It reports non-private methods that override
 * nothing and are not interface methods with message 1, and public or protected field declarations
 * with message 2 or 3. Other body declarations, such as initializers or nested types, are passed
 * over.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class AAM extends JavaRule implements IJtestLogger{

  /**
   * Only anonymous class declarations start this rule, so every node that reaches getErrorsImpl
   * can be cast to IXAnonymousClassDeclaration.
   */
  private static final int[] HEAD_NODES = {IXASTNode.ANONYMOUS_CLASS_DECLARATION};

  public AAM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // No node checker is set, so every finding for the anonymous class comes from AnonyMethodError
    // calling getErrorsImpl.
    head_node.setErrorDisplay(new AnonyMethodError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Gathers all findings for one anonymous class in a single pass. A class with an extra public
   * method and a protected field therefore yields two errors from one head node.
   */
  public List<IJtestError> getErrorsImpl(Node<IXASTNode, IXCompilationUnit> node) {
    List<JtestError> errors = new ArrayList<>();

    IXAnonymousClassDeclaration anonydecl = (IXAnonymousClassDeclaration) node.getCurrentJavaNode();
    List<IXBodyDeclaration> body = anonydecl.bodyDeclarations();
    for (IXBodyDeclaration bd : body) {
      if (bd.getNodeType() == IXASTNode.METHOD_DECLARATION) {
        IXMethodDeclaration md = (IXMethodDeclaration) bd;

        // A method whose binding cannot be resolved is skipped rather than reported.
        IXMethodBinding mb = md.resolveBinding();
        if (!isNullBinding(mb)) {
          if (!XModifierUtil.isPrivate(mb.getModifiers())) {
            // A method that overrides a supertype method is needed by the anonymous class's
            // contract, so it is only reported when no overridden binding is found and it is not
            // an interface method either.
            if (mb.getOverriddenMethodBinding(false, false) == null) {
              if (!XDomUtil.isInterfaceMethod(mb)) {
                errors.add(new JtestError(getPosition(md.getName()), getErrorMessage(1,
                  md.getName().getIdentifier())));
              }
            }
          }
        }
      }
      else if (bd.getNodeType() == IXASTNode.FIELD_DECLARATION) {
        IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)bd;
        int modifiers = fieldDeclaration.getModifiers();
        if( XModifierUtil.isPublic( modifiers ) || XModifierUtil.isProtected( modifiers )  ) {
          List<IXVariableDeclarationFragment> fragments = fieldDeclaration.fragments();
          // An empty fragment list only logs a warning and adds no error for that field
          // declaration.
          if(fragments.isEmpty()){
            warn("Got empty IXVariableDeclarationFragment list");
          }else{
            // Report an error if declaration is public or protected
            if( fragments.size() == 1 ) {
              errors.add(new JtestError(getPosition(fieldDeclaration), getErrorMessage(2, fragments.get(0) )));
            }else{
              StringBuilder sb= new StringBuilder();
              // sComma is empty before the first fragment and "," after it. For fragments whose
              // text is a, b and c, the built string is "a,b,c" with no spaces.
              String sComma = "";

              for (IXVariableDeclarationFragment declarationFragment: fragments ){
                sb.append(sComma);
                sb.append(declarationFragment.toString());
                sComma = ",";
              }
              errors.add(new JtestError(getPosition(fieldDeclaration),  getErrorMessage(3, sb.toString() )));
            }
          }
        }
      }
    }
    return toJtestErrorArray(errors);
  }

  // /////////////////
  // INNER CLASSES //
  // /////////////////
  class AnonyMethodError implements IJavaErrorDisplay {

    /**
     * The javanodes list is ignored; the anonymous class is read from the head node inside
     * getErrorsImpl.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
      throws Exception {
      return getErrorsImpl(node);
    }
  }
}
