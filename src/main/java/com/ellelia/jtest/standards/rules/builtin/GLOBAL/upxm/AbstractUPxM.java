/*
 * Reports methods and constructors that nothing in the analyzed code uses, limited to the access
 * level a subclass picks in hasFieldRightAccessModifier. build attaches a MethodChecker to every
 * method-declaration head node, a global-scope collector and a MethodError display, and reads the
 * IGNORE_MAIN setting. For each declaration, the checker filters out main methods and wrong access
 * levels. It then runs checkMethodDeclaration, which skips framework, special-case, abstract,
 * interface and some constructor cases before asking the global API about use and overriding.
 * MethodError turns the collected declarations into errors positioned on each name.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.upxm;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.builtin.GLOBAL.GlobalUtil;
import com.ellelia.jtest.standards.rules.builtin.STRUTS.StrutsUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class AbstractUPxM extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger {
  private final class MethodChecker implements IJavaNodeChecker {
    /**
     * Returns TRUE only when the access level matches and checkMethodDeclaration finds the
     * declaration unused; every other outcome is FALSE.
     */
    public CheckType.CType check(final Node node, final IXASTNode tNode) {
      IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) tNode;
      // The flag is set in build from the rule store, so a check that runs before build sees the
      // default of true.
      if (_bIgnoreMainObject) {
        IXMethodBinding mb = xMethodDeclaration.resolveBinding();
        if (!isNullBinding(mb) && mb.isMain())
          return ICheckerType.FALSE;
      }
      // The access-level test runs first, so declarations of other access levels never reach the
      // more costly global usage lookups.
      if (hasFieldRightAccessModifier(xMethodDeclaration) &&
          checkMethodDeclaration(xMethodDeclaration)) {
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
  }

  /**
   * Only method declarations are head nodes; constructors arrive here too and are told apart later
   * with isConstructor.
   */
  private static final int[] NODE_TYPES = { IXASTNode.METHOD_DECLARATION };
  /**
   * Global scope lets candidates be gathered across all compilation units rather than one file at
   * a time.
   */
  private static final String AAUM_COLLECTOR = "AAUM_COLLECTOR"; //$NON-NLS-1$
  private static final String IGNORE_MAIN = "IGNORE_MAIN"; //$NON-NLS-1$
  //--- Private instance data. ---//
  //--- If true, main methods are not reported. ---//
  private boolean _bIgnoreMainObject = true;

  AbstractUPxM(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private IJavaNodeChecker getMethodChecker() {
    return new MethodChecker();
  }

  protected void build(final Node head_node) {
    // identifies method declaration
    head_node.setNodeChecker(getMethodChecker());
    // collect data
    head_node.setCollector(AAUM_COLLECTOR, ICollectorScope.GLOBAL_SCOPE);
    head_node.setErrorDisplay(new MethodError());
    // The checker reads this field at check time rather than copying it, so setting it after the
    // checker is attached still takes effect.
    _bIgnoreMainObject = getBooleanStoreValue(IGNORE_MAIN);
  }

  /**
   * Decides which access level a rule covers; for example, the package-access variant returns true
   * only for package-private declarations.
   */
  protected abstract boolean hasFieldRightAccessModifier(IXMethodDeclaration mdecl);

  //------------------------------------------------------------------------
  /**
   * @param mdecl
   * @return true if errors found
   */
  private boolean checkMethodDeclaration(final IXMethodDeclaration mdecl) {
    // Returns true when the declaration should be reported. Exclusions are applied before the
    // usage query, and each exclusion returns false.
    IXAbstractTypeDeclaration xAbstractTypeDeclaration = mdecl.getEnclosingType2();

    // If it is descendant of Action class, just return false.
    if (StrutsUtil.isDescendantAction(xAbstractTypeDeclaration)) {
      return false;
    }

    IXMethodBinding xMethodBinding = mdecl.resolveBinding();
    boolean isConstructor = mdecl.isConstructor();

    // check if mdecl is one of special case methods.
    if (GlobalUtil.isSpecialCaseMethods(mdecl)) {
      return false;
    }

    // A resolved binding is required below for the declaring class and the modifiers, so an
    // unresolved one means no report.
    if (isNullBinding(xMethodBinding)) {
      return false;
    }

    // ignore junit test case class.
    if (RulesUtil.isSuperClass(xMethodBinding.getDeclaringClass(), "junit.framework", "TestCase", true)) {
      // The final true argument is passed through to the superclass test, which looks for
      // junit.framework.TestCase among the declaring class's supertypes.
      return false;
    }

    //check if it's still used
    boolean bIsUsed = false;
    try {
      bIsUsed = getGlobalAPI().isUsed(mdecl);
    } catch (UnrecognizedQNameException e) {
      debug("Unrecognized qualified name", e);
      // If the usage query cannot resolve a qualified name, the declaration is reported rather
      // than skipped, after a debug log.
      return true;
    }

    // Any exception raised in these checks is logged through error, and control falls through to
    // return false, so the declaration is not reported.
    try {
      // Case 1, don't check unused constructors that call a super constructor with arguments, or constructors of enums
      if (isConstructor && !bIsUsed && (hasExplicitSuperConstructorWithArgsCall(mdecl) || isEnumDeclaration(xAbstractTypeDeclaration))) {
        // Unused constructors are exempt when they pass arguments to super, or when they belong to
        // an enum.
        return false;
      }
      // Case 2, don't check if it is abstract, anonymous methods or interface methods
      if (XModifierUtil.isAbstract(xMethodBinding.getModifiers()) || XDomUtil.isAnonymousMethod(xMethodBinding) || XDomUtil.isInterfaceMethod(xMethodBinding)) {
        // Abstract methods, methods of anonymous classes and interface methods have no standalone
        // use to find, so they are not reported.
        return false;
      }

      // Find errors
      if (!bIsUsed && !getGlobalAPI().isOverridden(mdecl) && !getGlobalAPI().isOverriding(mdecl)) {
        // Reported only when all three are true: the declaration is unused, not overridden and not
        // overriding.
        return true;
      }
    } catch (Exception e) {
      error(e);
    }
    return false;
  }

  /**
   * Matches on node type, so only enum declarations count, not classes that extend an enum type.
   */
  private boolean isEnumDeclaration(final IXAbstractTypeDeclaration xAbstractTypeDeclaration) {
    if (xAbstractTypeDeclaration.getNodeType() == IXASTNode.ENUM_DECLARATION) { return true; }
    return false;
  }

  /**
   * Only the first body statement is examined. For a body starting with super(x), the result is
   * true. For super() with no arguments, or a body starting with this(...) or any other statement,
   * the result is false.
   */
  private static boolean hasExplicitSuperConstructorWithArgsCall(IXMethodDeclaration mdecl) {
    if (!mdecl.isConstructor()) { return false; }

    IXMethodBinding mb = mdecl.resolveBinding();
    if (isNullBinding(mb)) { return false; }

    // 1, make sure the declaring type is a class with a superclass.
    IXTypeBinding tbinding = mb.getDeclaringClass();
    // Interfaces and types without a superclass binding cannot make a super constructor call, so
    // they return false early.
    if (isNullBinding(tbinding) || tbinding.isInterface() || isNullBinding(tbinding.getSuperclass())) { return false; }

    // 2, check if its first statement is a "super(...)" call with arguments.
    IXBlock block = mdecl.getBody();
    if (block == null) { return false; }
    List list = block.statements();
    if (list.size() == 0) { return false; }

    // Every branch inside returns, so the loop never goes past the first statement.
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      IXASTNode stat = (IXASTNode) iter.next();
      if (stat.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
        IXSuperConstructorInvocation sc = (IXSuperConstructorInvocation) stat;
        if (sc.arguments().size() != 0) { return true; }
        return false;
      }
      return false;
    }
    return false;
  }

  private final class MethodError implements IJavaErrorDisplay {
    public final List<IJtestError> getErrors(final List<IXASTNode> aNodes, final Node<IXASTNode, IXCompilationUnit> node)
      throws Exception {
      List errors = new ArrayList();
      int iNodesSize = aNodes.size();

      for (int i = 0; i < iNodesSize; i++) {
        IXMethodDeclaration bdecl = (IXMethodDeclaration) aNodes.get(i);
        IXMethodBinding ixmb = null;
        IXSimpleName name = null;
        String method = null, type = null;
        // -1 is kept for nodes other than method declarations; such nodes also leave name null, so
        // no error is added for them.
        int index = -1;

        switch (bdecl.getNodeType()) {
          case IXASTNode.METHOD_DECLARATION: {
            IXMethodDeclaration mdecl = bdecl;
            ixmb = mdecl.resolveBinding();
            name = mdecl.getName();
            // Selects the message variant: 1 for ordinary methods, 2 for constructors.
            index = 1;
            if (mdecl.isConstructor()) {
              index = 2;
            }
            break;
          }
          default:
            break;
        }
        if (!isNullBinding(ixmb)) {
          method = ixmb.getName();
        }

        // Used when none of public, protected or private is present; the other three values carry
        // quotation marks, and this one does not.
        type = "package-private";
        if (XModifierUtil.isPublic(bdecl.getModifiers())) {
          type = "\"public\"";
        } else if (XModifierUtil.isProtected(bdecl.getModifiers())) {
          type = "\"protected\"";
        } else if (XModifierUtil.isPrivate(bdecl.getModifiers())) {
          type = "\"private\"";
        }

        // add error
        if (method != null && type != null && name != null) {
          // An error is added only when the binding resolved, since method stays null otherwise.
          errors.add(new JtestError(getPosition(name), getErrorMessage(index, method, type)));
        }
      }
      return toJtestErrorArray(errors);
    }
  }
}
