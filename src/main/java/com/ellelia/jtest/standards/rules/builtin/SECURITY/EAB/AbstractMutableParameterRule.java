/*
 * Base for rules that report method parameters of array or mutable type. A checker runs on each
 * method declaration and first skips it by access level and the rule options. It then walks the
 * declaration with a visitor supplied by the subclass and attaches any collected errors to the
 * node. build copies the options into instance fields that the checker and visitor read later, so
 * it must run before any check. The visitor records parameter names used outside a declaration,
 * and getCheckedName refuses those names.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractMutableParameterRule extends LicensedJavaParameterizedRule {

  /**
   * Returns FALSE for every private method whatever the options, and for public, protected or
   * package-private methods whose option flag is false; otherwise the visitor's errors decide.
   */
  private final class MutableChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      int mods = mdecl.getModifiers();

      if (XModifierUtil.isPublic(mods) && !_bCheckPublicObject) {
        return ICheckerType.FALSE;
      } else if (XModifierUtil.isProtected(mods) && !_bCheckProtectedObject) {
        return ICheckerType.FALSE;
      } else if (XModifierUtil.isPrivate(mods)) {
        return ICheckerType.FALSE;
      } else if (XModifierUtil.isPackagePrivate(mods) && !_bCheckPackageObject) {
        return ICheckerType.FALSE;
      }

      // A non-empty error list is stored under the ERRORS attribute for the error display and
      // makes the result TRUE.
      MutableParameterVisitor mpv = getMutableParameterVisitor();
      mdecl.accept(mpv);
      List<JtestError> errors = mpv.getErrors();

      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  private static final int[] NODE_TYPES = new int[] { IXASTNode.METHOD_DECLARATION };

  // Rule options
  public static final boolean DEFAULT_CHECK_PUBLIC = true;
  public static final boolean DEFAULT_CHECK_PROTECTED = false;
  public static final boolean DEFAULT_CHECK_PACKAGE = false;

  public static final String CHECK_ARRAYS = "CHECK_ARRAYS";
  public static final String CHECK_MUTABLE_TYPES = "CHECK_MUTABLE_TYPES";

  public static final String TYPES_TO_CHECK = "TYPES_TO_CHECK";

  public static final boolean CHECK_ARRAYS_DEFAULT = true;
  public static final boolean CHECK_MUTABLE_TYPES_DEFAULT = true;

  /**
   * Filled by build from the stored options; until build runs they keep Java's default false.
   */
  private boolean _bCheckPublicObject;
  private boolean _bCheckProtectedObject;
  private boolean _bCheckPackageObject;
  private boolean _bCheckArrays;
  private boolean _bCheckMutableTypes;

  protected AbstractMutableParameterRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /*
   * Abstract methods to be implemented by the subclasses.
   */
  abstract MutableParameterVisitor getMutableParameterVisitor();

  // Hook for subclasses; does nothing by default.
  void ruleSpecificBuild() {
  }

  @Override
  protected void build(Node head_node) {
    // The subclass hook runs before the options are read, so on the first build it sees these
    // flags still false.
    ruleSpecificBuild();
    head_node.setNodeChecker(new MutableChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());

    _bCheckArrays = getBooleanStoreValue(CHECK_ARRAYS);
    _bCheckMutableTypes = getBooleanStoreValue(CHECK_MUTABLE_TYPES);
    _bCheckPackageObject = getBooleanStoreValue("CHECK_PACKAGE");
    _bCheckProtectedObject = getBooleanStoreValue("CHECK_PROTECTED");
    _bCheckPublicObject = getBooleanStoreValue("CHECK_PUBLIC");
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  class MutableParameterVisitor extends XASTVisitor {
    /**
     * Parameter identifiers seen in use outside a declaration; the set grows during the walk, so
     * getCheckedName sees only names visited before it is called.
     */
    final Set<String> _invalidVars = new HashSet<String>();
    /**
     * Returned by getErrors; nothing in this class adds to it.
     */
    final List<JtestError> _errors = new ArrayList<JtestError>();

    @Override
    public boolean visit(IXSimpleName node) {
      // Parameters referenced outside their declaration are recorded and later excluded.
      if (!isInDeclaration(node)) {
        IXBinding b = node.resolveBinding();
        // Unresolved and non-variable bindings are ignored, and only parameters are recorded, by
        // bare identifier.
        if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) {
          IXVariableBinding vb = (IXVariableBinding) b;
          if (vb.isParameter()) {
            _invalidVars.add(node.getIdentifier());
          }
        }
      }
      return true;
    }

    /**
     * Returns a name only for a bare simple name bound to a method parameter that the options
     * cover and that is not yet in _invalidVars, else null. For example, a parameter int[] data
     * with CHECK_ARRAYS on gives "data", but null once a use of data outside a declaration has
     * been visited.
     */
    String getCheckedName(IXExpression xe) {
      if (xe.getNodeType() != IXASTNode.SIMPLE_NAME) {
        return null;
      }

      IXBinding rBind = ((IXSimpleName) xe).resolveBinding();
      if (isNullBinding(rBind) || rBind.getKind() != IXBinding.VARIABLE) {
        return null;
      }

      IXVariableBinding rVarBind = (IXVariableBinding) rBind;
      if (!rVarBind.isParameter()) {
        return null;

      }

      // Arrays are checked only if enabled; other types only if mutable types are checked
      // and the type is not immutable.
      IXTypeBinding rVarBindType = rVarBind.getType();
      if (rVarBindType.isArray()) {
        if (!_bCheckArrays) {
          return null;
        }
      } else {
        // With CHECK_MUTABLE_TYPES off, every non-array parameter yields null; otherwise
        // ImmutabilityUtil decides, using the expression's project.
        if (!_bCheckMutableTypes || ImmutabilityUtil.isImmutable(rVarBindType, false, xe.getJavaProject())) {
          return null;
        }
      }

      String name = rVarBind.getName();
      if (_invalidVars.contains(name)) {
        return null;
      }

      return name;
    }

    List<JtestError> getErrors() {
      return _errors;
    }

    /**
     * A parameter's own declared name counts as inside its declaration, so it is never recorded as
     * a use.
     */
    private boolean isInDeclaration(IXASTNode node) {
      if (node.getEnclosingNode(IXASTNode.SINGLE_VARIABLE_DECLARATION) != null &&
      // and not inside a method invocation.
      node.getEnclosingNode(IXASTNode.METHOD_INVOCATION) == null) {
        return true;
      }

      return false;
    }
  }
}
