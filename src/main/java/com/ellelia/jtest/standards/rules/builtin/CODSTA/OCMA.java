/*
 * Reports overloaded methods or constructors in a type whose access modifiers differ from those of
 * their overloads. build reads the two switches from the store, and MatchingVisibilityChecker uses
 * them to decide which declarations of each type declaration to examine. For each name, only the
 * first declaration is compared by matchingAccessibility against all its overloads, and the
 * failing declarations are stored as a list under the node's "ERROR" attribute.
 * MatchingVisibilityError turns that list into one error per declaration, using different messages
 * for constructors and methods.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This just implements the rule which looks at constructors or methods for matching accessibility.
 */
public class OCMA extends AbstractParameterizedRule {
  // type declaration nodes
  private static final int[] NODE_TYPES = { IXASTNode.TYPE_DECLARATION };

  /**
   * Store keys for turning constructor and method checking on or off.
   */
  public static final String CHECK_CONSTRUCTORS = "CHECK_CONSTRUCTORS";
  public static final String CHECK_METHODS = "CHECK_METHODS";

  public static final boolean DEFAULT_CHECK_CONSTRUCTORS = true;
  public static final boolean DEFAULT_CHECK_METHODS = true;

  /**
   * These stay false until build copies the store values in.
   */
  private boolean _checkConstructors = false;
  private boolean _checkMethods = false;

  public OCMA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    _checkConstructors = getBooleanStoreValue(CHECK_CONSTRUCTORS);
    _checkMethods = getBooleanStoreValue(CHECK_METHODS);

    head_node.setNodeChecker(new MatchingVisibilityChecker());
    head_node.setErrorDisplay(new MatchingVisibilityError());
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private final class MatchingVisibilityChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration td = (IXTypeDeclaration) javanode;
      IXMethodDeclaration[] methodDeclarations = td.getMethods();
      List<IXMethodDeclaration> errorNodes = new ArrayList<IXMethodDeclaration>();
      // Names already examined; because one comparison covers a name's overloads, only its first
      // declaration is checked and reported, and all constructors share one name.
      Set<String> checked = new HashSet<String>();

      for (int i = 0; i < methodDeclarations.length; i++) {
        // Check if type of node is method or constructor
        if(!_checkConstructors && methodDeclarations[i].isConstructor())
          continue;
        if(!_checkMethods && !methodDeclarations[i].isConstructor())
          continue;

        IXMethodBinding mb = methodDeclarations[i].resolveBinding();
        if (!isNullBinding(mb)) {
          String methodName = mb.getName();
          // With public foo(int) and private foo(String), only the first foo declaration is
          // checked, so it alone is reported.
          if (!checked.contains(methodName)) {
            checked.add(methodName);
            if (!matchingAccessibility(mb)) {
              errorNodes.add(methodDeclarations[i]);
            }
          }
        }
      }

      if (!errorNodes.isEmpty()) {
        node.setAttribute("ERROR", errorNodes);
        return TRUE;
      }

      return FALSE;
    }
  }

  private static boolean matchingAccessibility(IXMethodBinding mb) {
    // When the list is empty there is nothing to compare against, so the method is treated as
    // matching.
    List<IXMethodBinding> overloaded = mb.getOverloadingMethods();
    if (overloaded.isEmpty()) {
      return true;
    }

    int mods = mb.getModifiers();
    // Only the public, protected and private bits are kept, so static or final are ignored and two
    // package-private methods both mask to 0 and match.
    int visMods = Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE;
    mods &= visMods;

    for (Iterator<IXMethodBinding> iter = overloaded.iterator(); iter.hasNext();) {
      IXMethodBinding overloadedMethod = iter.next();
      int overloadedMods = overloadedMethod.getModifiers();
      overloadedMods &= visMods;

      // A single overload with different visibility, such as public against protected, is enough
      // to fail the whole group.
      if (overloadedMods != mods) {
        return false;
      }
    }

    return true;
  }

  private final class MatchingVisibilityError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List<IXMethodDeclaration> errorNodes = (List<IXMethodDeclaration>) node.getAttribute("ERROR");
      List<JtestError> errors = new ArrayList<JtestError>();
      // A missing attribute is treated as an empty list, so no errors are produced.
      if (errorNodes == null) {
        errorNodes = new ArrayList<IXMethodDeclaration>();
      }

      for (Iterator<IXMethodDeclaration> iter = errorNodes.iterator(); iter.hasNext();) {
        IXMethodDeclaration method = iter.next();
        String name = method.getName().toString();
        // Message 1 is used for constructors and message 2 for methods, each positioned on the
        // declaration's name.
        int type = method.isConstructor() ? 1 : 2;
        errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(type, name)));
      }

      return toJtestErrorArray(errors);
    }
  }
}
