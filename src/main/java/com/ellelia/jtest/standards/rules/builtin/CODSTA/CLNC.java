/*
 * Flags clone methods of Cloneable classes that build the copy with new on the class's own type,
 * rather than through another copying approach. The checker runs on each type declaration. It
 * skips virtual nodes, unresolved types and types that CODSTARulesUtils does not consider
 * Cloneable. In each method that the same utility recognizes as clone, it collects one error for
 * every instance creation of the declaring type. All errors are stored together on the node under
 * ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.CODSTA.util.CODSTARulesUtils;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class CLNC extends JavaRule {
  private static final int[] _NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

  @Override
  protected int[] getHeadNodeTypes() {
    return _NODE_TYPES;
  }

  public CLNC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Virtual nodes have no source to report against, so they are ignored.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      final List<JtestError> errors = new ArrayList<JtestError>();
      final IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
      final IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      if (isNullBinding(typeBinding)) {
        return ICheckerType.FALSE;
      }

      if (!CODSTARulesUtils.isImplementingCloneable(typeBinding)) {
        return ICheckerType.FALSE;
      }

      for (final IXMethodDeclaration method : typeDeclaration.getMethods()) {
        final IXMethodBinding methodBinding = method.resolveBinding();
        if (isNullBinding(methodBinding)) {
          continue;
        }

        // Only methods that CODSTARulesUtils identifies as clone are searched, and every instance
        // creation found within the method is examined.
        if (CODSTARulesUtils.isCloneMethod(methodBinding)) {
          List<IXClassInstanceCreation> classInstanceCreations = method
              .findNodes(new int[] { IXASTNode.CLASS_INSTANCE_CREATION });
          for (IXClassInstanceCreation creation : classInstanceCreations) {
            final IXTypeBinding creationBinding = creation.getType().resolveBinding();
            // An instance creation whose type does not resolve cannot be compared, so it is
            // skipped.
            if (isNullBinding(creationBinding)){
              continue;
            }
            
            // Types are compared by qualified name. In class Foo implementing Cloneable, a clone
            // method that returns new Foo() adds one error at Foo, with the message argument
            // Foo().
            if( creationBinding.getQualifiedName2().equals( typeBinding.getQualifiedName2())){
              errors.add( new JtestError( getPosition(creation.getType()), getErrorMessage(1,
                  typeBinding.getName() + "()")));
            }
          }  
        }
      }

      // Several matching instance creations produce several errors, all stored together in one
      // list.
      if (!errors.isEmpty()) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }
}
