/*
 * Reports method declarations that have a possibly confusing overload among the methods declared
 * in the same class. The WHAT_TO_CHECK option picks the mode. The dangerous mode runs two optional
 * checks: one for overloads with the same parameter types in any order, and one for overloads
 * whose parameters pair up through type hierarchy. Any other mode flags every overload with the
 * same parameter count. MethodChecker collects errors into the node's ERRORS attribute, and
 * MethodError later reads that list back. build must run first, because the checker relies on the
 * option fields it sets.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class OVERLOAD extends AbstractParameterizedRule {

  /**
   * Both flags are set from the SAME_PARAMS and CASTS store values in build; the constructor's
   * false values only hold until then.
   */
  private boolean _bSameParam;
  private boolean _bAssignCompat;

  public static final String CASTS = "CASTS";
  public static final String ERRORS = "ERRORS";
  public static final String SAME_PARAMS = "SAME_PARAMS";
  public static final String SAME_NUMBER = "SAME_NUMBER";
  public static final String FLAG_CONFUSING = "FLAG_CONFUSING";
  public static final String WHAT_TO_CHECK = "WHAT_TO_CHECK";
  public static final int DANGEROUS_INDEX = 1;
  /**
   * A value of DANGEROUS_INDEX (1) runs the SAME_PARAMS and CASTS checks; any other value runs the
   * same-parameter-count check.
   */
  private int _checkIndex = 0;

  // method declaration
  private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_DECLARATION };

  public OVERLOAD(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
    _bSameParam = false;
    _bAssignCompat = false;
  }

  @Override
  protected void build(final Node headNode) {
    headNode.setNodeChecker(this.new MethodChecker());
    headNode.setErrorDisplay(new MethodError());
    // Options are read here, not in the constructor, and the checker reads these fields each time
    // it checks a declaration.
    _checkIndex = getIntStoreValue(WHAT_TO_CHECK);
    _bSameParam = getBooleanStoreValue(SAME_PARAMS);
    _bAssignCompat = getBooleanStoreValue(CASTS);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class MethodChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      final IXMethodBinding mb = mdecl.resolveBinding();
      List<JtestError> errors = new ArrayList<JtestError>();

      // An unresolved declaration gets no errors and returns FALSE.
      if (!isNullBinding(mb)) {
        final IXTypeBinding tb = mb.getDeclaringClass();
        // Only methods declared in this class are compared, so inherited overloads play no part.
        final IXMethodBinding[] mbs = tb.getDeclaredMethods();

        if (_checkIndex != DANGEROUS_INDEX) {
          // Example: foo(int) and foo(String) both take one parameter, so each of the two
          // declarations is flagged with message 1.
          if (checkSameParamLengthOverloadingMethod(mbs, mb)) {
            JtestError error = new JtestError(getPosition(mdecl.getName()), getErrorMessage(1,
              mb.getMethodDefinition(false)));
            errors.add(error);
          }
        } else {
          // Both checks run independently, so one declaration can carry two errors.
          if (_bSameParam && hasSameParamsAndLength(mbs, mb)) {
            JtestError error = new JtestError(getPosition(mdecl.getName()), getErrorMessage(2,
              mb.getMethodDefinition(false)));
            errors.add(error);
          }
          if (_bAssignCompat) {
            String assignCompatParams = hasAssignCompatibleParams(mbs, mb);
            if (assignCompatParams != null) {
              JtestError error = new JtestError(getPosition(mdecl.getName()), getErrorMessage(3,
                mb.getMethodDefinition(false),
                assignCompatParams));
              errors.add(error);
            }
          }
        }
      }
      // Errors are stored under ERRORS for MethodError to report; with none stored, the checker
      // returns FALSE.
      if (errors.size() != 0) {
        node.setAttribute(ERRORS, errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    private boolean checkSameParamLengthOverloadingMethod(IXMethodBinding[] mbs,
        IXMethodBinding mb) {
      for (int i = 0; i < mbs.length; ++i) {
        // The equals test skips mb itself, so a method never counts as its own overload.
        if (!mbs[i].equals(mb) && mbs[i].getName().equals(mb.getName())
            && mbs[i].getParameterTypes().length == mb.getParameterTypes().length) {
          return true;
        }
      }
      return false;
    }

    /**
     * Returns the definition of the first same-name overload with the same parameter count where
     * every positional pair passes isAssignCompatible, or null if there is none. Example:
     * bar(Object) and bar(String) match if either type's hierarchy list contains the other.
     */
    private String hasAssignCompatibleParams(final IXMethodBinding[] mbs, final IXMethodBinding mb) {
      final IXTypeBinding[] paramTypes1 = mb.getParameterTypes();
      for (int i = 0; i < mbs.length; ++i) {
        if (!mbs[i].equals(mb) && mbs[i].getName().equals(mb.getName())) {
          final IXTypeBinding[] paramTypes2 = mbs[i].getParameterTypes();
          if (paramTypes2.length == paramTypes1.length) {
            boolean isCompatible = true;
            for (int j = 0; j < paramTypes1.length; ++j) {
              if (!isAssignCompatible(paramTypes1[j], paramTypes2[j])) {
                isCompatible = false;
                break;
              }
            }
            if (isCompatible) {
              return mbs[i].getMethodDefinition(false);
            }            
          }
        }
      }
      return null;
    }

    private boolean hasSameParamsAndLength(final IXMethodBinding[] mbs, final IXMethodBinding mb) {
      for (int i = 0; i < mbs.length; ++i) {
        if (!mbs[i].equals(mb) && mbs[i].getName().equals(mb.getName())) {
          if (mbs[i].getParameterTypes().length == mb.getParameterTypes().length) {
            if (hasSameTypes(mbs[i], mb)) {
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Compares parameter types as sets, ignoring order and repeats. So (String, int) matches (int,
     * String), and because the lengths are equal, (int, int, String) also matches (int, String,
     * String).
     */
    private boolean hasSameTypes(IXMethodBinding mb1, IXMethodBinding mb2) {
      final IXTypeBinding[] params1 = mb1.getParameterTypes();
      final IXTypeBinding[] params2 = mb2.getParameterTypes();

      List<IXTypeBinding> paramList1 = new ArrayList<IXTypeBinding>();
      for (int i = 0; i < params1.length; ++i) {
        paramList1.add(params1[i]);
      }

      List<IXTypeBinding> paramList2 = new ArrayList<IXTypeBinding>();
      for (int i = 0; i < params2.length; ++i) {
        paramList2.add(params2[i]);
      }

      for (int i = 0; i < params1.length; ++i) {
        if (!paramList2.contains(params1[i])) {
          return false;
        }
      }
      for (int i = 0; i < params2.length; ++i) {
        if (!paramList1.contains(params2[i])) {
          return false;
        }
      }

      return true;
    }

    private boolean isAssignCompatible(final IXTypeBinding tb1, final IXTypeBinding tb2) {
      // An unresolved type on either side makes the pair incompatible, which stops the positional
      // loop.
      if (isNullBinding(tb1) || isNullBinding(tb2)) {
        return false;
      }
      final List<IXTypeBinding> hier1 = tb1.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      final List<IXTypeBinding> hier2 = tb2.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      // Either direction counts, so the result does not depend on which method's parameter is the
      // subtype.
      if (tb1.equals(tb2) || hier1.contains(tb2) || hier2.contains(tb1)) {
        return true;
      }

      return false;
    }
  }

  private static final class MethodError implements IJavaErrorDisplay {
    @SuppressWarnings("unchecked")
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
        final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // Returns the list the checker stored under ERRORS for this node.
      return toJtestErrorArray((List<JtestError>) node.getAttribute(ERRORS));
    }
  }
  /**
   * Default values for the CASTS and SAME_PARAMS options.
   */
  public static final boolean CASTS_DEFAULT = true;
  public static final boolean SAME_PARAMS_DEFAULT = true;
}
