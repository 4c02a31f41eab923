/*
 * Reports creation with an empty argument list of java.util ArrayList, HashMap, HashSet,
 * Hashtable, Vector or WeakHashMap, or of a class having one of them as a superclass, with
 * Properties and Stack excluded. NodeChecker examines each class instance creation and, on a
 * match, stores a JtestError at the created type under ERROR for the single-error display; every
 * other case returns FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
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

import java.util.List;

/**
 * Defines a rule to warn usage of default initial capacity.
 */
public class DIC extends JavaRule {

  // class instance creation
  private static final int[] _NODE_TYPES = { IXASTNode.CLASS_INSTANCE_CREATION };

  private static final List<String> _FORBIDDEN_TYPES =
    List.of("java.util.ArrayList", "java.util.HashMap", "java.util.HashSet",
               "java.util.Hashtable", "java.util.Vector", "java.util.WeakHashMap");

  /**
   * Checked before the forbidden list because Stack extends Vector and Properties extends
   * Hashtable, so the superclass test would otherwise match them.
   */
  private static final List<String> _OMITTED_TYPES =
    List.of("java.util.Properties", "java.util.Stack");

  public DIC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return (_NODE_TYPES);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  /**
   * Checks if:
   * 1. Object is XClassInstanceCreation
   * 2. If based on forbidden types
   * 3. If is without arguments
   */
  private final class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Virtual nodes are skipped before the cast.
      if (javaNode.isVirtualNode())
        return ICheckerType.FALSE;

      IXClassInstanceCreation classInstanceCreation = (IXClassInstanceCreation) javaNode;
      IXTypeBinding typeBinding = classInstanceCreation.resolveTypeBinding();

      // Unresolved types cannot be judged and are skipped, as are the two omitted types.
      if (XASTNodeUtil.isNullBinding(typeBinding) || isStackOrProperties(typeBinding))
        return ICheckerType.FALSE;

      if (isCheckedClass(typeBinding)) {
        // Only the no-argument form counts; new HashMap(16) or new ArrayList(other) is not
        // reported.
        if(classInstanceCreation.arguments().isEmpty()) {
          node.setAttribute("ERROR",
            new JtestError(getPosition(classInstanceCreation.getType()), getErrorMessage(1)));
          return ICheckerType.TRUE;
        }
      }

      return ICheckerType.FALSE;
    }

    private boolean isStackOrProperties(IXTypeBinding typeBinding) {
      String qName = typeBinding.getQualifiedName();
      return _OMITTED_TYPES.contains(qName);
    }

    /**
     * First tests the superclass chain against each listed name, then falls back to the type's own
     * qualified name, which covers direct creation of the listed classes themselves.
     */
    private boolean isCheckedClass(IXTypeBinding typeBinding) {
      IXTypeBinding superclass = typeBinding.getSuperclass();
      if (superclass != null) {
        for (String forbiddenType : _FORBIDDEN_TYPES) {
          if (typeBinding.isSuperClassContain(forbiddenType, true))
            return true;
        }
      }
      String qName = typeBinding.getQualifiedName();
      //check if ArrayList extend class, type binding does not contain extend class
      return _FORBIDDEN_TYPES.contains(qName);
    }
  }
}
