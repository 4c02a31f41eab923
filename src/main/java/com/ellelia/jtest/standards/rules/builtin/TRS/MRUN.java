/*
 * Flags every non-abstract type declaration that has java.lang.Thread as a superclass but for
 * which no run method is found. TypeChecker decides whether a type is flagged, and TypeError
 * builds the single error, message 1 placed on the type name.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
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
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public class MRUN extends JavaRule {

  // type declarations
  private static final int[] NODE_TYPES = new int[] {IXASTNode.TYPE_DECLARATION};
  
  public MRUN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  
  protected void build(Node head_node) {
    head_node.setNodeChecker(new TypeChecker());
    head_node.setErrorDisplay(new TypeError());
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }
  
  
  private final class TypeError
  implements IJavaErrorDisplay
  {
    /**
     * Reads the declaration from node.getCurrentJavaNode() rather than the javanodes list; the
     * cast holds because the head nodes are TYPE_DECLARATION only.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      
      IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
      IXSimpleName name = tdecl.getName();
      JtestError error = new JtestError(getPosition(name), getErrorMessage(1));
      return toJtestErrorArray(error);
    }
  }
  
  private final class TypeChecker
  implements IJavaNodeChecker
  {
    /**
     * Gives TRUE only for a resolvable, concrete Thread subclass with zero run methods found; an
     * unresolved binding, an abstract type, a non-Thread type or any found run method gives FALSE.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      
      IXTypeBinding tb = tdecl.resolveBinding();
      if(isNullBinding(tb)) return FALSE;
      int mods = tb.getModifiers();
      if(XModifierUtil.isAbstract(mods)) return FALSE;
      if(!RulesUtil.isSuperClass(tb, "java.lang", "Thread", true)) return FALSE;
      
      IXMethodBinding[] mbs = RulesUtil.findMethods(tb, "run", false, true);
      // Example: class Worker extends Thread with only a constructor finds no run and fires;
      // adding public void run() makes mbs non-empty and the type passes.
      if(mbs.length==0) return TRUE;
      
      return FALSE;
    }
  }
}
