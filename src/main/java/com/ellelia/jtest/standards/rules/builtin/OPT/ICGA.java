/*
 * Reports uses of private fields, methods and constructors whose declaring class, by qualified
 * name, differs from the nearest enclosing type declaration, such as a nested class reaching into
 * its outer class. Three stored booleans, read in build, switch the field, method and constructor
 * checks on. AccessChecker examines each head node and records the member name under ERR_NAME and
 * the node to mark under ERR_NODE. AccessError reads both back and picks a method, field or
 * constructor message from the node type.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXQualifiedType;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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

import java.util.List;

public final class ICGA extends AbstractParameterizedRule {

  public final static String FIELD_ACCESSES = "FIELD_ACCESSES";
  public final static String METHOD_ACCESSES = "METHOD_ACCESSES";
  public final static String OBJECT_INST = "OBJECT_INST";
  public final static boolean METHOD_ACCESSES_DEFAULT = true;
  public final static boolean FIELD_ACCESSES_DEFAULT = true;
  public final static boolean OBJECT_INST_DEFAULT = true;
  /**
   * All three flags stay false until build reads them, so a check before build reports nothing.
   */
  private boolean _methAcc = false;
  private boolean _fieldAcc = false;
  private boolean _objectInst = false;
  final static String ERR_NAME = "ERR_NAME";
  // field access, super field access, qualified name, method invocation,
  // class instance creation, super constructor invocation, simple name
  private static final int NODE_TYPES[] =
      {
        22,
        47,
        40,
        32,
        14,
        46,
        42
      };

  public ICGA( JtestRuleTemplate ruleTemplate ) {
    super(ruleTemplate);
  }

  @Override
  protected void build( Node head_node ) {

    head_node.setNodeChecker(new AccessChecker());
    head_node.setErrorDisplay(new AccessError());
    // Each option is looked up on every build, so a changed setting applies from the next build.
    _methAcc = getBooleanStoreValue(METHOD_ACCESSES);
    _fieldAcc = getBooleanStoreValue(FIELD_ACCESSES);
    _objectInst = getBooleanStoreValue(OBJECT_INST);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  /**
   * Each branch handles one node kind and returns early when it can decide; the field kinds share
   * the final handleVarBind test.
   */
  private final class AccessChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {
      // o is the node the message will be placed on: the member's name, the type name or the super
      // keyword, rather than the whole expression.
      IXASTNode o = null;
      // enclosing type declaration
      IXTypeDeclaration tdecl = javanode.getEnclosingNode(IXASTNode.TYPE_DECLARATION);
      if (tdecl == null) {
        return ICheckerType.FALSE;
      }
      // Worked case: inside Outer.Inner, a read of Outer's private field count resolves to
      // declaring class Outer. That differs from the enclosing Outer.Inner, so it is reported; the
      // same read inside Outer is not.
      IXTypeBinding tbind = tdecl.resolveBinding();
      String qualName = tbind.getQualifiedName();
      IXVariableBinding varBind = null;
      int nodeType = javanode.getNodeType();
      // Each branch also requires its option. A node whose kind is switched off matches no branch,
      // leaves varBind null and yields FALSE.
      if (_fieldAcc && nodeType == IXASTNode.FIELD_ACCESS) {
        IXFieldAccess fieldAcc = (IXFieldAccess)javanode;
        o = fieldAcc.getName();
        // Resolving the name part gives the field's binding; a binding of another kind leaves
        // varBind null.
        IXBinding bind = fieldAcc.getName().resolveBinding();
        if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
          varBind = (IXVariableBinding)bind;
        }
      } else if (_fieldAcc && nodeType == IXASTNode.QUALIFIED_NAME) {
        IXQualifiedName qn = (IXQualifiedName)javanode;
        o = qn.getName();
        // The whole qualified name is resolved, so it counts only when it names a variable;
        // package or type names fail the kind test.
        IXBinding bind = qn.resolveBinding();
        if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
          varBind = (IXVariableBinding)bind;
        }
      } else if (_methAcc && nodeType == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation methInv = (IXMethodInvocation)javanode;
        o = methInv.getName();
        IXMethodBinding mbind = methInv.resolveMethodBinding();
        if (isNullBinding(mbind)) {
          return ICheckerType.FALSE;
        }
        String declaredType = mbind.getDeclaringClass().getQualifiedName();
        // Methods declared by an anonymous class are never reported, even when private.
        if (mbind.getDeclaringClass().isAnonymous()) {
          return ICheckerType.FALSE;
        }
        // Method and constructor results are decided inside their own branches; only the
        // field-kind branches fall through to handleVarBind.
        if (!qualName.equals(declaredType)) {
          int mods = mbind.getModifiers();
          if (XModifierUtil.isPrivate(mods)) {
            node.setAttribute(ERR_NAME, mbind.getName());
            node.setAttribute("ERR_NODE", o);
            return ICheckerType.TRUE;
          }
        }

      } else if (_objectInst && nodeType == IXASTNode.CLASS_INSTANCE_CREATION) {
        IXClassInstanceCreation cic = (IXClassInstanceCreation)javanode;
        IXType type = cic.getType();
        // qualified type / simple type
        if (type.getNodeType() == IXASTNode.QUALIFIED_TYPE) {
          o = ((IXQualifiedType)type).getName();
        } else if (type.getNodeType() == IXASTNode.SIMPLE_TYPE) {
          o = ((IXSimpleType)type).getName();
          // A simple type written with a qualified name, such as new pkg.Widget(), is narrowed to
          // its last segment, Widget.
          if (o.getNodeType() == IXASTNode.QUALIFIED_NAME) {
            o = ((IXQualifiedName)o).getName();
          }
        } else {
          // Any other type node is marked as a whole.
          o = type;
        }
        // An unresolved constructor gives FALSE, so nothing is reported when bindings are missing.
        IXMethodBinding mbind = cic.resolveConstructorBinding();
        if (isNullBinding(mbind)) {
          return ICheckerType.FALSE;
        }
        String declaredType = mbind.getDeclaringClass().getQualifiedName();
        String name = mbind.getName();
        if (!qualName.equals(declaredType)) {
          int mods = mbind.getModifiers();
          if (XModifierUtil.isPrivate(mods)) {
            node.setAttribute(ERR_NAME, name);
            node.setAttribute("ERR_NODE", o);
            return ICheckerType.TRUE;
          }
        }
      } else if (_objectInst && nodeType == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
        IXSuperConstructorInvocation scinv = (IXSuperConstructorInvocation)javanode;
        // super(...) calls are marked on the super keyword.
        o = scinv.getSuperKeyword();
        IXMethodBinding mbind = scinv.resolveConstructorBinding();
        if (isNullBinding(mbind)) {
          return ICheckerType.FALSE;
        }
        String declaredType = mbind.getDeclaringClass().getQualifiedName();
        String name = mbind.getName();
        if (!qualName.equals(declaredType)) {
          int mods = mbind.getModifiers();
          if (XModifierUtil.isPrivate(mods)) {
            node.setAttribute(ERR_NAME, name);
            node.setAttribute("ERR_NODE", o);
            return ICheckerType.TRUE;
          }
        }
      } else if (_fieldAcc && nodeType == IXASTNode.SUPER_FIELD_ACCESS) {
        IXSuperFieldAccess superAcc = (IXSuperFieldAccess)javanode;
        o = superAcc.getName();
        IXBinding bind = superAcc.getName().resolveBinding();
        if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
          varBind = (IXVariableBinding)bind;
        }
      } else if (_fieldAcc && nodeType == IXASTNode.SIMPLE_NAME) {
        IXSimpleName sn = (IXSimpleName)javanode;
        o = sn;
        IXBinding bind = sn.resolveBinding();
        if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
          varBind = (IXVariableBinding)bind;
        }
      }
      // varBind is set only by the four field-kind branches, and only for bindings of variable
      // kind.
      if (!isNullBinding(varBind) && handleVarBind(varBind, node, o, qualName)) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  /**
   * Shared by the field-kind branches: when the variable is private and its declaring class
   * differs from qualName, it records the variable's name and errNode on the rule node and returns
   * true. With no declaring class, declaredType stays null, which never equals qualName, so the
   * private modifier alone decides.
   */
  private static boolean handleVarBind( IXVariableBinding varBind, Node node, IXASTNode errNode, String qualName ) {
    IXTypeBinding declClass = varBind.getDeclaringClass();
    String declaredType = null;
    if (!isNullBinding(declClass)) {
      declaredType = declClass.getQualifiedName();
    }
    if (!qualName.equals(declaredType)) {
      int mods = varBind.getModifiers();
      if (XModifierUtil.isPrivate(mods)) {
        node.setAttribute(ERR_NAME, varBind.getName());
        node.setAttribute("ERR_NODE", errNode);
        return true;
      }
    }
    return false;

  }

  private final class AccessError implements IJavaErrorDisplay {

    /**
     * The three kinds are passed as the first argument of getErrorMessage, together with the
     * member name.
     */
    private final static int METHOD = 1;

    private final static int FIELD = 2;

    private final static int CONSTRUCTOR = 3;

    /**
     * The message kind follows the first node's type: a method invocation gives METHOD, a super
     * constructor invocation or class instance creation gives CONSTRUCTOR, and every other type
     * gives FIELD. Both attributes are the ones the checker set for this node.
     */
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
      int errType;
      // Only the first node decides the message kind.
      if (javanodes.get(0).getNodeType() == IXASTNode.METHOD_INVOCATION) {
        errType = METHOD;
      } else if (javanodes.get(0).getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION || javanodes.get(0).getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
        errType = CONSTRUCTOR;
      } else {
        errType = FIELD;
      }
      String errName = (String)node.getAttribute(ERR_NAME);
      IXASTNode errNode = (IXASTNode)node.getAttribute("ERR_NODE");
      JtestError err = new JtestError(getPosition(errNode), getErrorMessage(errType, errName));
      return toJtestErrorArray(err);
    }
  }
}
