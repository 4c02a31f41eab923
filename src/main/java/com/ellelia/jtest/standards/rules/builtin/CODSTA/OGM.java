/*
 * Reports methods whose name reappears after a differently named method comes between them in a
 * class body. build attaches OrderChecker, a local METHOD collector and OrderError to the type
 * declaration head node. The checker gathers method declarations in declaration order and passes
 * them to checkGroupMethodName, which stores the offending name nodes under the node's ERROR
 * attribute. OrderError later reads that attribute and turns each stored name into one error, so
 * the checker must run before the display.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OGM - Group methods with the same name together.
 */
public final class OGM extends JavaRule {

  // type declaration nodes
  private static final int[] NODE_TYPES = {IXASTNode.TYPE_DECLARATION};

  public OGM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new OrderChecker());
    head_node.setCollector("METHOD", ICollectorScope.LOCAL_SCOPE);
    head_node.setErrorDisplay(new OrderError());
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private final class OrderError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // checkGroupMethodName stores a List of IXSimpleName here, which is why this raw cast holds.
      List<IXSimpleName> list = (List) node.getAttribute("ERROR");
      List<JtestError> errors = new ArrayList<JtestError>();
      if (list == null) {
        // With no ERROR attribute this returns null, not an empty list.
        return null;
      }
      IXSimpleName[] methods = list.toArray(new IXSimpleName[list.size()]);

      for (int i = 0; (methods != null) && (i < methods.length); i++) {
        // The error is placed at the name node of the misplaced declaration, and message 1
        // receives only its identifier.
        JtestError error = new JtestError(getPosition(methods[i]), getErrorMessage(1, methods[i].getIdentifier()));
        errors.add(error);
      }
      return toJtestErrorArray(errors);
    }
  }

  private final class OrderChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode astnode) {
      CheckType.CType ct = null;
      // Both branches build an array in declaration order, because the grouping test depends only
      // on each method's position in that array.
      if (astnode.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        IXTypeDeclaration tdecl = (IXTypeDeclaration) astnode;
        IXMethodDeclaration[] methods = tdecl.getMethods();
        ct = checkGroupMethodName(node, methods);
      } else if (astnode.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION) {
        IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration) astnode;
        List<IXASTNode> list = new ArrayList<IXASTNode>();
        // Only method declarations are kept, so fields or nested types that sit between two
        // same-named methods do not break their run.
        for (IXASTNode n : anony.bodyDeclarations()) {
          if (n.getNodeType() == IXASTNode.METHOD_DECLARATION)
            list.add(n);
        }
        IXMethodDeclaration[] methods = list.toArray(new IXMethodDeclaration[list.size()]);
        ct = checkGroupMethodName(node, methods);
      } else {
        // Any other node type is treated as passing, with nothing stored.
        ct = ICheckerType.FALSE;
      }
      return ct;
    }

    private CheckType.CType checkGroupMethodName(Node node, IXMethodDeclaration[] methods) {
      List<IXSimpleName> errors = new ArrayList<IXSimpleName>();
      // Errors are appended to any list already stored on this node, so earlier results are kept.
      if (node.containsAttribute("ERROR")) {
        errors = (List<IXSimpleName>) node.getAttribute("ERROR");
      }
      // Maps each method name to the index of its latest accepted occurrence. An occurrence is
      // accepted if it directly follows that index.
      Map<String, Integer> first_table = new HashMap<String, Integer>();
      for (int i = 0; (methods != null) && (i < methods.length); i++) {
        IXSimpleName name = methods[i].getName();
        Integer index = (first_table.get(name.getIdentifier()));

        if (index == null) {
          first_table.put(name.getIdentifier(), i);

        } else if ((i - index) != 1) {
          errors.add(name);

        } else {
          // Updating the index lets a run grow. foo, foo, foo at 0, 1 and 2 raises no error.
          first_table.put(name.getIdentifier(), i);
        }
      }
      if (errors.size() == 0) {
        return ICheckerType.FALSE;
      } else {
        // The attribute is set to the combined list, holding earlier entries plus this call's
        // additions.
        node.setAttribute("ERROR", errors);
        return ICheckerType.TRUE;
      }
    }
  }
}
