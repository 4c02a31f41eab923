/*
 * Reports readObject() calls made on ObjectInputStream objects, following each created stream
 * through the variable that receives it. The head node kind is class instance creations. The
 * lambda checker resolves each constructor and keeps only those declared by
 * java.io.ObjectInputStream. tryToFollowVariable then hands the receiving assignment or
 * declaration to StandardsUtil, which drives a fresh StreamVariableFollower. The follower adds one
 * JtestError per matching call to the node's "ERRORS" attribute and sets a flag, which decides the
 * check result.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.ArrayList;
import java.util.Collection;

/*
 * Follows each newly created ObjectInputStream through the variable it is assigned to and reports every
 * readObject() call made on it.
 */
public class VOBD extends JavaRule {

  private static final String OBJECT_INPUT_STREAM = "java.io.ObjectInputStream";
  /**
   * This string must equal the method name the follower receives: the qualified type, '$', then
   * the method name with an empty parameter list. Only the no-argument readObject matches.
   */
  private static final String READ_OBJECT_METHOD = "java.io.ObjectInputStream$readObject()";

  public VOBD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(getNodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  private INodeChecker<IXASTNode, IXCompilationUnit> getNodeChecker() {
    return (node, astNode) -> {
      final IXClassInstanceCreation instanceCreation = (IXClassInstanceCreation) astNode;
      final IXMethodBinding ixMethodBinding = instanceCreation.resolveConstructorBinding();
      // A constructor that cannot be resolved ends the check with FALSE.
      if (isNullBinding(ixMethodBinding)) {
        return ICheckerType.FALSE;
      }
      IXTypeBinding declaringClass = ixMethodBinding.getDeclaringClass();
      // The constructor's declaring class is compared by qualified name. So `new MyStream(in)`,
      // where the constructor is declared in a subclass, is not followed.
      if (!isReadObjectStream(declaringClass)) {
        return ICheckerType.FALSE;
      }
      return tryToFollowVariable(instanceCreation, node);
    };
  }

  private CheckType.CType tryToFollowVariable(IXClassInstanceCreation classInstanceCreation,
    Node<IXASTNode, IXCompilationUnit> node) {
    // A new follower per creation keeps the violation flag and target node separate for each
    // checked expression.
    StreamVariableFollower follower = new StreamVariableFollower(node);
    IXASTNode parent = classInstanceCreation.getParent();
    // Only a creation whose direct parent is an assignment or a variable declaration fragment is
    // followed. For `new ObjectInputStream(in).readObject()`, or a stream passed as an argument,
    // the parent is something else, so nothing is followed and FALSE is returned.
    switch (parent.getNodeType()) {
      case IXASTNode.ASSIGNMENT: // assignment
        StandardsUtil.followWithAssignment((IXAssignment) parent, follower);
        break;
      case IXASTNode.VARIABLE_DECLARATION_FRAGMENT: // variable declaration fragment
        StandardsUtil.followWithVariable((IXVariableDeclarationFragment) parent, follower);
        break;
      default:
        break;
    }
    // TRUE only when the follower reported at least one readObject() call during the walk.
    return follower.isAnyViolationFound() ? ICheckerType.TRUE : ICheckerType.FALSE;
  }

  class StreamVariableFollower extends AbstractFollowerVariable {

    private final Node<IXASTNode, IXCompilationUnit> _node;
    /**
     * Starts false and is set only by methodInvocation, so it is meaningful only after the follow
     * call returns.
     */
    private boolean _bAnyViolationFound = false;

    StreamVariableFollower(Node<IXASTNode, IXCompilationUnit> node) {
      _node = node;
    }

    public boolean isAnyViolationFound() {
      return _bAnyViolationFound;
    }

    @Override
    public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {
      if (READ_OBJECT_METHOD.equals(sQualifiedNameMethod)) {
        String sErrorMessage = VOBD.this.getErrorMessage(1);
        JtestError error = new JtestError(VOBD.this.getPosition(xMethodInvocation), sErrorMessage);
        // The first reported call creates the list; later calls append to it, so two readObject()
        // calls on one stream leave two errors on the same node.
        Object attribute = _node.getAttribute("ERRORS");
        if (attribute == null) {
          ArrayList<JtestError> jtestErrors = new ArrayList<>();
          jtestErrors.add(error);
          _node.setAttribute("ERRORS", jtestErrors);
        } else if (attribute instanceof Collection) {
          ((Collection) attribute).add(error);
        }
        _bAnyViolationFound = true;
      }
    }
  }

  private boolean isReadObjectStream(IXTypeBinding typeBinding) {
    return OBJECT_INPUT_STREAM.equals(typeBinding.getQualifiedName());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // A new array is built on each call, unlike the other rules' shared constants.
    return new int[] {IXASTNode.CLASS_INSTANCE_CREATION};
  }
}
