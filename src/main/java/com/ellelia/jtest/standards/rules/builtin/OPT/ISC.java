/*
 * Flags code that creates or constructs objects of a class with no non-static members. The
 * framework visits nodes of the types returned by getHeadNodeTypes and asks CreationChecker
 * whether each one matches. For each match, AccessorError builds the error at the first node's
 * position. build must attach both to the head node before any checking runs.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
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
import com.ellelia.jtest.standards.rules.framework.java.util.EnumUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

//-----------------------------------------------------------------------------
//+Rule: #ISC: Do not create unnecessary stateless objects
//+ Flags creations of objects whose class has no non-static members.
//-----------------------------------------------------------------------------
public final class ISC extends JavaRule {

  /**
   * Works out the type being constructed from the visited node, then answers TRUE only when that
   * type is known and has no non-static member.
   */
  private static final class CreationChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeBinding tb = null;
      if (javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
        IXClassInstanceCreation cic = (IXClassInstanceCreation)javanode;

        // get the type
        tb = cic.resolveTypeBinding();

        if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(tb.getQualifiedName())) {
          // plain java.lang.Object instances are not reported
          return ICheckerType.FALSE;
        }

        // Creations that EnumUtil treats as part of the type-safe enum pattern are never reported.
        if (EnumUtil.isTypeSafeEnumPattern(cic))
          return ICheckerType.FALSE;
        
      } else if (javanode.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
        IXSuperConstructorInvocation sci = (IXSuperConstructorInvocation)javanode;
        // A super call whose enclosing method declaration is a constructor is never reported; any
        // other super call falls through to the check on its declaring class.
        IXASTNode methDecl = sci.getEnclosingNode(IXASTNode.METHOD_DECLARATION);
        if (methDecl != null) {
          IXMethodBinding mBind = ((IXMethodDeclaration)methDecl).resolveBinding();
          if (mBind.isConstructor()) {
            return ICheckerType.FALSE;
          }
        }
        // tb stays null when the constructor binding cannot be resolved, and the final test then
        // answers FALSE.
        IXMethodBinding constBind = sci.resolveConstructorBinding();
        if (!isNullBinding(constBind)) {
          tb = constBind.getDeclaringClass();
        }
      }
      else if (javanode.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
        IXConstructorInvocation ci = (IXConstructorInvocation)javanode;
        // A this(...) call is judged by the class that declares the target constructor.
        IXMethodBinding constBind = ci.resolveConstructorBinding();
        if (!isNullBinding(constBind)) {
          tb = constBind.getDeclaringClass();
        }
      }
      
      // tb is null for unresolved bindings or for any other node type, so a type that cannot be
      // worked out is never reported.
      if (tb == null || RulesUtil.hasNonStaticMember(tb)) {
        // if it has non-static members we're ok
        return ICheckerType.FALSE;
      } else {
        return ICheckerType.TRUE;
      }
    }
  }

  /**
   * Builds one error per match, placed at the position of the match's first node and using message
   * number 1.
   */
  private final class AccessorError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      JtestError err = new JtestError(ISC.this.getPosition(javanodes.get(0)), getErrorMessage(1));

      return ISC.toJtestErrorArray(err);
    }
  }

  
  public ISC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Attaches the checker and the error display to the head node, so every match is both detected
   * and reported from that node.
   */
  protected void build(Node head_node) {
    head_node.setNodeChecker(new CreationChecker());
    head_node.setErrorDisplay(new AccessorError());
  }

  // class instance creation, super constructor invocation, constructor invocation
  private static final int CLASS_INVS[] = {
    14,
    46,
    17,
  };

  /**
   * Gives the framework the node types that start a match; CreationChecker has a branch for each
   * of them.
   */
  protected int[] getHeadNodeTypes() {
    return CLASS_INVS;
  }
}
