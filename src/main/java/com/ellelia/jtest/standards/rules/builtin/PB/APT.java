/*
 * Flags Java type and package names that match configurable regular-expression lists, with one
 * list for classes and one for interfaces. build loads both semicolon-separated lists into sets.
 * It then attaches an import-declaration checker and a type-declaration checker to the
 * compilation-unit head node. Both checkers resolve bindings, test qualified names against the
 * class or interface set, and queue hits in the shared global attribute ERRORS through
 * addErrorIfValid. PackageError then turns that list into positioned errors, so build must load
 * the sets before any checker runs.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class APT extends AbstractParameterizedRule {

  /**
   * Store keys for the two pattern lists: build reads the class list from AVOID_PACKAGE_EXPRS and
   * the interface list from INTERFACE_AVOID_PACKAGE_EXPRS.
   */
  public static final String CLASS_AVOID_PACKAGE_EXPRS = "AVOID_PACKAGE_EXPRS";
  public static final String INTERFACE_AVOID_PACKAGE_EXPRS = "INTERFACE_AVOID_PACKAGE_EXPRS";
  public static final String CLASS_TAB = "CLASS_TAB";
  public static final String INTERFACE_TAB = "INTERFACE_TAB";

  /**
   * Separator for the stored lists, so a stored value a;b becomes the two patterns a and b.
   */
  public static final String SP = ";";

  /**
   * Split on SP, this yields three patterns: names under sun., names under java.lang.reflect, and
   * any name containing internal. The interface default leaves out the reflect entry.
   */
  public static final String CLASS_DEFAULT_AVOID_PACKAGE_EXPRS = "^sun\\..*;^java\\.lang\\.reflect" + ".*;.*internal.*";
  public static final String INTERFACE_DEFAULT_AVOID_PACKAGE_EXPRS = "^sun\\..*;.*internal.*";

  /**
   * Element kinds recorded in ErrorInfo. TYPE_TYPE selects message 1 and a name taken from the
   * binding; PACKAGE_TYPE selects message 2 and the name node's source text.
   */
  private static final int PACKAGE_TYPE = 0;

  private static final int TYPE_TYPE = 1;

  /**
   * Walks every simple and qualified name inside a type declaration and tests only those that
   * resolve to a type binding. Interfaces are tested against the interface set and all other types
   * against the class set. A reference like sun.misc.Unsafe yields the qualified name plus inner
   * names, but addErrorIfValid drops the inner ones, so one error is queued for the outer name.
   */
  private final class UsageChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // all the names appearing in this node
      List<? extends IXName> names = javanode.findNodes(new int[]{IXASTNode.SIMPLE_NAME,
        IXASTNode.QUALIFIED_NAME});
      Iterator<? extends IXName> iter = names.iterator();
      while (iter.hasNext()) {
        IXName name = iter.next();
        IXBinding b = name.resolveBinding();
        if (isNullBinding(b) || b.getKind() != IXBinding.TYPE) {
          continue;
        }
        IXTypeBinding tb = (IXTypeBinding) b;
        String qn = tb.getQualifiedName();
        if (isProhibitedElement(tb.isInterface() ? _interfaceAvoidPackagesAsExprs
          : _classAvoidPackagesAsExprs, qn)) {
          addErrorIfValid(new ErrorInfo(name, TYPE_TYPE, USED));
        }
      }
      // Returns TRUE whether or not anything matched; matches are reported only through the global
      // ERRORS list.
      return ICheckerType.TRUE;
    }
  }

  /**
   * Single-type imports are matched like usages, while imports that resolve to a package are
   * tested against both sets and reported as packages.
   */
  private final class ImportChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXImportDeclaration importDeclaration = (IXImportDeclaration) javanode;
      IXBinding importBinding = importDeclaration.resolveBinding();
      // An import with no resolved binding is skipped without an error.
      if (isNullBinding(importBinding)) {
        return ICheckerType.TRUE;
      }
      String qualifiedName = null;
      if (importBinding.getKind() == IXBinding.TYPE) {
        IXTypeBinding tb = (IXTypeBinding) importBinding;
        qualifiedName = tb.getQualifiedName();
        if (isProhibitedElement(tb.isInterface() ? _interfaceAvoidPackagesAsExprs
          : _classAvoidPackagesAsExprs, qualifiedName)) {
          addErrorIfValid(new ErrorInfo(importDeclaration.getName(), TYPE_TYPE, IMPORTED));
        }
      } else if (importBinding.getKind() == IXBinding.PACKAGE) {
        qualifiedName = ((IXPackageBinding) importBinding).getName();
        // Each package name is tried as is and with a trailing dot. This lets a pattern that needs
        // a dot after the package, like ^sun\\..*, also catch an import of the package sun itself,
        // whose bare name has no dot.
        if (isProhibitedElement(_classAvoidPackagesAsExprs, qualifiedName)
          || isProhibitedElement(_classAvoidPackagesAsExprs, qualifiedName + '.')
          || isProhibitedElement(_interfaceAvoidPackagesAsExprs, qualifiedName)
          || isProhibitedElement(_interfaceAvoidPackagesAsExprs, qualifiedName + '.')) {
          addErrorIfValid(new ErrorInfo(importDeclaration.getName(), PACKAGE_TYPE, IMPORTED));
        }
      }
      return ICheckerType.TRUE;
    }
  }

  /**
   * Turns the ERRORS list filled by the two checkers into reported errors. The rule queues nothing
   * elsewhere, so an absent or empty list means no violations.
   */
  private final class PackageError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {

      List<ErrorInfo> errorNodes = (List) Node.getGlobalAttribute("ERRORS");
      if (errorNodes == null || errorNodes.isEmpty()) {
        return NO_ERROR;
      }

      Iterator<ErrorInfo> iter = errorNodes.iterator();
      List<JtestError> errors = new ArrayList<JtestError>();

      while (iter.hasNext()) {
        ErrorInfo errorInfo = iter.next();
        String errorMessage;
        // Both messages get the qualified name and the usage word imported or used; only the
        // message number differs between types and packages.
        if (errorInfo._elementType == TYPE_TYPE) {
          errorMessage = getErrorMessage(1,
            errorInfo._qualifiedName, errorInfo._usageType);
        } else {
          errorMessage = getErrorMessage(2,
            errorInfo._qualifiedName, errorInfo._usageType);
        }
        errors.add(new JtestError(getPosition(errorInfo._errorNode), errorMessage));

      }

      return toJtestErrorArray(errors);
    }
  }

  /**
   * Record of one hit: the name node used for positioning, its element kind, its qualified name
   * and whether it was imported or used.
   */
  private static class ErrorInfo {

    private final IXName _errorNode;

    private String _qualifiedName;

    String _usageType;

    private final int _elementType;

    ErrorInfo(IXName errorNode, int elementType, String usageType) {
      _errorNode = errorNode;
      _elementType = elementType;
      // For types the name comes from the binding, so a simple name Unsafe in code is reported as
      // sun.misc.Unsafe. The cast relies on callers passing TYPE_TYPE only after seeing a type
      // binding.
      if (elementType == TYPE_TYPE) {
        _qualifiedName = ((IXTypeBinding) errorNode.resolveBinding()).getQualifiedName();
      } else {
        _qualifiedName = errorNode.toString();
      }

      _usageType = usageType;
    }
  }

  private static final int[] NODE_TYPES = { IXASTNode.COMPILATION_UNIT};

  /**
   * Pattern sets, null until build loads them from the store.
   */
  private Set<String> _classAvoidPackagesAsExprs = null;
  private Set<String> _interfaceAvoidPackagesAsExprs = null;

  /**
   * Usage words that end up in the error messages.
   */
  static final String IMPORTED = "imported";
  static final String USED = "used";

  public APT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    // The sets are loaded before the checkers are wired, because the checkers read them each time
    // they run.
    _classAvoidPackagesAsExprs = new HashSet<String>(
      new ListModel(SP).load(this.getStringStoreValue(CLASS_AVOID_PACKAGE_EXPRS)).getList());
    _interfaceAvoidPackagesAsExprs = new HashSet<String>(
      new ListModel(SP).load(this.getStringStoreValue(INTERFACE_AVOID_PACKAGE_EXPRS)).getList());

    head_node.setErrorDisplay(new PackageError());

    // Both child nodes carry the head node's file path and are attached to it with next.
    Node namesNode = new Node(IXASTNode.TYPE_DECLARATION, this, head_node.getFilePath());
    Node importsNode = new Node(IXASTNode.IMPORT_DECLARATION, this, head_node.getFilePath());

    importsNode.setNodeChecker(new ImportChecker());
    namesNode.setNodeChecker(new UsageChecker());
    head_node.next(importsNode);
    head_node.next(namesNode);

  }

  // clear out for next usage
  @Override
  protected void cleanup() {
    // The null checks cover a cleanup call made before build has created the sets.
    if (_classAvoidPackagesAsExprs != null) {
      _classAvoidPackagesAsExprs.clear();
    }
    if (_interfaceAvoidPackagesAsExprs != null) {
      _interfaceAvoidPackagesAsExprs.clear();
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  // names nested inside a qualified name are skipped
  private static void addErrorIfValid(ErrorInfo errorInfo) {
    // The shared list is created on first use, even when this candidate is then dropped by the
    // parent test below.
    List<ErrorInfo> errors = (List) Node.getGlobalAttribute("ERRORS");
    if (errors == null) {
      errors = new ArrayList<ErrorInfo>();
      Node.setGlobalAttribute("ERRORS", errors);
    }

    IXASTNode parent = errorInfo._errorNode.getParent();
    // A name with no parent, or one that forms part of a longer dotted name, is not queued; only
    // the outermost name of a dotted reference is reported.
    if (parent == null || (parent.getNodeType() == IXASTNode.QUALIFIED_NAME)) {
      return;
    }

    errors.add(errorInfo);
  }

  // true if any of the regular expressions matches the element name
  private static boolean isProhibitedElement(Set reg_exp_set, String elementName) {
    // Trimming stops surrounding spaces from blocking a match. Each pattern goes to isValidRegExp
    // with false as the third argument; the first hit returns true, and an empty set returns
    // false.
    elementName = elementName.trim();
    for (Iterator iter = reg_exp_set.iterator(); iter.hasNext();) {
      String expr = (String) iter.next();

      if (isValidRegExp(expr, elementName, false)) {
        return true;
      }
    }
    return false;
  }

}
