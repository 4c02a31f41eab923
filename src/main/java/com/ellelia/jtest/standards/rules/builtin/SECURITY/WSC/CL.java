/*
 * Flags Java classes, named or anonymous, whose superclass is java.lang.ClassLoader. build
 * installs a checker and a single-error display on the head node, and the framework hands the
 * checker each node of the kinds listed in NODE_TYPES. For a match the checker stores one
 * JtestError under the "ERROR" attribute and returns TRUE; otherwise it returns FALSE and sets
 * nothing.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

// Reports classes and anonymous classes that extend java.lang.ClassLoader.
public class CL extends JavaRule {

  // type declarations and anonymous class declarations
  private final static int[] NODE_TYPES = new int[]{IXASTNode.TYPE_DECLARATION, IXASTNode.ANONYMOUS_CLASS_DECLARATION};
  /**
   * Both branches of check compare against this qualified name.
   */
  private final static String JAVA_LANG_CLASS_LOADER = "java.lang.ClassLoader";

  public CL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * check sends every node that is not a TYPE_DECLARATION to the anonymous-class branch, so adding
   * a kind here needs a matching branch there.
   */
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }


  private final class NodeChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Virtual nodes are skipped.
      if(javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      if(javaNode.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
        IXType superclassType = typeDeclaration.getSuperclassType();
        // A declaration without an extends clause is never reported.
        if(superclassType == null) {
          return ICheckerType.FALSE;
        }
        // An unresolved superclass ends the check quietly rather than guessing from the written
        // name.
        IXTypeBinding typeBinding = superclassType.resolveBinding();
        if(XASTNodeUtil.isNullBinding(typeBinding)) {
          return ICheckerType.FALSE;
        }
        // Named classes are matched through their whole superclass chain.
        if(typeBinding.isSuperClassContain(JAVA_LANG_CLASS_LOADER, true)) {
          IXSimpleName declarationName = typeDeclaration.getName();
          // The error sits on the declaration's simple name, so "class Loader extends ClassLoader"
          // gives message 1 with "Loader".
          node.setAttribute("ERROR" , new JtestError(getPosition(declarationName), getErrorMessage(1, declarationName.getIdentifier())));
          return ICheckerType.TRUE;
        }
      } else {
        // This cast is sound only because NODE_TYPES holds just these two kinds.
        IXAnonymousClassDeclaration anonymousClassDeclaration = (IXAnonymousClassDeclaration) javaNode;
        // For an anonymous class the reported name is the type written after new, so "new
        // ClassLoader() {}" gives message 1 with "ClassLoader".
        IXSimpleName typeName = anonymousClassDeclaration.getTypeName();
        IXTypeBinding typeBinding = typeName.resolveTypeBinding();
        if(XASTNodeUtil.isNullBinding(typeBinding)) {
          return ICheckerType.FALSE;
        }
        // For anonymous classes, only the directly instantiated type is compared. An anonymous
        // subclass of a ClassLoader subclass is therefore not reported here.
        if(JAVA_LANG_CLASS_LOADER.equals(typeBinding.getQualifiedName())) {
          node.setAttribute("ERROR" , new JtestError(getPosition(typeName), getErrorMessage(1, typeName.getIdentifier())));
          return ICheckerType.TRUE;
        }
      }
      // Reached when a resolved superclass does not match.
      return ICheckerType.FALSE;
    }

  }

}
