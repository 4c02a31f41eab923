/*
 * Reports class declarations that pass an access test supplied by a subclass and are neither
 * interfaces, final nor abstract. They must also have no subclasses or implementors in the global
 * type data and, unless CHECK_UNUSED is set, must be used somewhere. build installs TypeChecker
 * and TypeError on the head node and reads the option. The checker stores the qualified class name
 * under the "Class" attribute, and TypeError reads it back to report at the type's name. A node
 * without that attribute yields no error, so the checker must run before the display on the same
 * node.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.spxc;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;
import java.util.Optional;

/**
 * Subclasses provide only hasFieldRightAccessModifier; the traversal, the filters and the
 * reporting are all shared here.
 */
abstract class AbstractSPxC extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger
{
  /**
   * The head node types (node types used as "starting points" when doing rule evaluation).
   */
  private final static int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

  /**
   * While false, classes the global API reports as unused are skipped; while true, use is not
   * checked at all.
   */
  private boolean _checkUnused = false;
  /**
   * Attribute key written by checkClassDeclaration and read by TypeError; both must use the same
   * key or reports silently vanish.
   */
  private final static String CLASS = "Class";
  private final static String CHECK_UNUSED = "CHECK_UNUSED";

  AbstractSPxC( JtestRuleTemplate template )
  {
    super(template);
  }

  /**
   * @see com.ellelia.jtest.standards.rules.IGlobalRule#build(Node)
   */
  @Override
  public void build( Node<IXASTNode, IXCompilationUnit> headNode )
  {
    headNode.setNodeChecker(new TypeChecker());
    headNode.setErrorDisplay(new TypeError());

    // The option is reloaded on every build, so its value at build time governs the following
    // checks.
    _checkUnused = getBooleanStoreValue(CHECK_UNUSED);
  }

  @Override
  public int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  private final class TypeChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node node, IXASTNode javanode )
    {
      IXAbstractTypeDeclaration xTypeDeclaration = (IXAbstractTypeDeclaration) javanode;
      // The subclass access test runs before the node-kind test; both must hold before the global
      // lookups below run.
      boolean bModifierFlags = hasFieldRightAccessModifier(xTypeDeclaration);
      if (xTypeDeclaration.getNodeType() == IXASTNode.TYPE_DECLARATION && bModifierFlags) {
        if (checkClassDeclaration(node, xTypeDeclaration)) {
          return ICheckerType.TRUE;
        }
      }

      return ICheckerType.FALSE;
    }
  }

  /**
   * Checks whether the given type declaration is a concrete, non-final class that
   * no other type extends or implements, and records its name on the node if so.
   *
   * @param decl type declation to check
   * @return true if the given type declaration should be reported
   */
  private boolean checkClassDeclaration( Node node, IXAbstractTypeDeclaration decl )
  {
    // The name is resolved up front but is stored on the node only if every filter below passes.
    String class_name = decl.resolveBinding().getQualifiedName();

    int modifier;
    try
    {
      boolean is_interface = false;
      // Only TYPE_DECLARATION nodes can be cast to ask isInterface; other kinds stay treated as
      // non-interfaces.
      if (decl.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        is_interface = ((IXTypeDeclaration) decl).isInterface();
      }

      modifier = decl.getModifiers();
      // Example: a public final class returns false here and never reaches the global type
      // lookups.
      if (is_interface || XModifierUtil.isFinal(modifier) || XModifierUtil.isAbstract(modifier)) {
        return false;
      }

      boolean bInheritedBy = isInheritedBy(decl);
      if (bInheritedBy) {
        return false;
      }

      // Example: with the option false and a class never referenced, this returns false; with the
      // option true, isUsed is never called.
      if (!_checkUnused && !getGlobalAPI().isUsed(decl)) {
        return false;
      }
    }
    catch (Exception e)
    {
      // Any exception in the checks means the class is not reported, and the exception is logged.
      error(e);
      return false;
    }

    // The attribute is set only on the success path, which is what lets TypeError tell reported
    // classes from skipped ones.
    node.setAttribute(CLASS, class_name);
    return true;
  }

  /**
   * Check if the type is inherit by other types.
   */
  private boolean isInheritedBy( IXAbstractTypeDeclaration tdecl )
  {
    // An empty result means the global type data has no entry for the declaration, and it is
    // treated as not inherited.
    Optional<SDType> opSDType = getGlobalAPI().getSDType(tdecl);
    if (opSDType.isEmpty()) {
      return false;
    }

    SDType sdType = opSDType.get();
    // A non-empty set of either implementors or subclasses counts as inheritance.
    if (sdType.getImplementsBy().isEmpty() && sdType.getExtendsBy().isEmpty()) {
      return false;
    }

    return true;
  }

  /**
   * Reports the class recorded by the checker.
   */
  private final class TypeError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) throws Exception
    {
      IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration) node.getCurrentJavaNode();
      // Null here means the checker recorded nothing for this node, so error stays null.
      String class_name = (String) node.getAttribute(CLASS);
      JtestError error = null;

      if (class_name != null) {
        IXTypeBinding tb = tdecl.resolveBinding();
        if (!isNullBinding(tb)) {
          // Selects the message variant: 1 for a class binding, 2 for an interface binding.
          int index = 1;
          if (tb.isInterface()) {
            index = 2;
          }
          if (index != -1) {
            error =
              new JtestError(getPosition(tdecl.getName()), getErrorMessage(index, class_name));
          }
        }
      }

      return toJtestErrorArray(error);
    }
  }

  /**
   * Decides from access modifiers whether a type declaration is eligible at all; false ends the
   * check with FALSE.
   */
  protected abstract boolean hasFieldRightAccessModifier( IXAbstractTypeDeclaration xAbstractTypeDeclaration );
}
