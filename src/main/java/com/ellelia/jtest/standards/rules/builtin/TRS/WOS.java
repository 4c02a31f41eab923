/*
 * Reports a synchronized writeObject(ObjectOutputStream) method that returns void in a
 * Serializable class when no other method declared anywhere in the class's type hierarchy is
 * synchronized. WaitChecker runs a chain of early FALSE returns on each method declaration and,
 * along the way, stores the method's name node under "ERR_NODE". WaitError reads that attribute to
 * place the report, so it relies on check having run on the same node.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Flags a synchronized writeObject(ObjectOutputStream) method of a Serializable
 * class whose type hierarchy declares no other synchronized methods.
 */
public class WOS extends JavaRule {

  public WOS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new WaitChecker());
    head_node.setErrorDisplay(new WaitError());
  }

  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }

  private static final int[] METH_DECLS = {IXASTNode.METHOD_DECLARATION};

  private static final class WaitChecker implements IJavaNodeChecker {
    private static final String OBJECT_OUTPUT_STREAM = "java.io.ObjectOutputStream";
    private static final String SERIALIZABLE = "java.io.Serializable";

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      int mods = mdecl.getModifiers();
      // Declarations that are not synchronized are dropped before any binding is resolved.
      if (!XModifierUtil.isSynchronized(mods)) {
        return FALSE;
      }
      IXExtendedModifierKeyword keyword = mdecl.getOptionalExtendedModifierKeyword();
      List<IXExtendedModifier> modifiers = keyword.getModifiers();
      // The error anchor is set from the explicit synchronized keyword before the name check, so
      // the attribute is also written on synchronized methods that end up returning FALSE.
      for (IXExtendedModifier mod : modifiers) {
        if (mod.isModifier() && ((IXModifier) mod).getModifierType() == Modifier.SYNCHRONIZED) {
          node.setAttribute("ERR_NODE", mdecl.getName());
        }
      }
      if (!"writeObject".equals(mdecl.getName().getIdentifier())) {
        return FALSE;
      }
      IXMethodBinding methBind = mdecl.resolveBinding();
      IXTypeBinding tbind = methBind.getDeclaringClass();
      // Interface methods are excluded; the next checks match the serialization hook signature: a
      // void return and exactly one ObjectOutputStream parameter.
      if (tbind.isInterface()) {
        return FALSE;
      }
      IXTypeBinding retType = methBind.getReturnType();
      if (!retType.isVoidType()) {
        return FALSE;
      }
      IXTypeBinding[] params = methBind.getParameterTypes();
      if (params.length != 1) {
        return FALSE;
      }
      if (!OBJECT_OUTPUT_STREAM.equals(params[0].getQualifiedName())) {
        return FALSE;
      }
      List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      // Serializable must appear in the declaring class's hierarchy, so a class that inherits
      // Serializable from a superclass also qualifies.
      if (!tbind.isHierarchyContain(hier, SERIALIZABLE)) {
        return FALSE;
      }
      for (IXTypeBinding typeBind : hier) {
        IXMethodBinding[] meths = typeBind.getDeclaredMethods();
        for (int j = 0; j < meths.length; j++) {
          IXMethodBinding meth = meths[j];
          // Any synchronized method other than writeObject itself, in any type of the hierarchy,
          // suppresses the report. A class with a synchronized writeObject and a synchronized add
          // gives FALSE, while one whose only synchronized method is writeObject gives TRUE.
          if (XModifierUtil.isSynchronized(meth.getModifiers()) && !methBind.equals(meth)) {
            return FALSE;
          }
        }
      }
      return TRUE;
    }
  }

  private final class WaitError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      IXASTNode errNode = (IXASTNode) node.getAttribute("ERR_NODE");
      JtestError error = new JtestError(getPosition(errNode), getErrorMessage(1));
      return toJtestErrorArray(error);
    }
  }
}
