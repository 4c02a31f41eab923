/*
 * Reports method declarations that pass a subclass access test and a chain of declaration filters.
 * Rejected are final or unresolvable methods, static methods, interface methods and constructors,
 * and methods of final declaring types. Also rejected are methods of anonymous, local or abstract
 * declaring types unless their options are set, overridden methods, and unused ones unless
 * CHECK_UNUSED is set. build loads the four options, then installs the checker and MethodError.
 * The checker stores the method's simple name under the "Method" attribute, and MethodError reads
 * it to report at the method name.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.spxm;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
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

abstract class AbstractSPxM extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger
{
  /**
   * The head node types (node types used as "starting points" when doing rule evaluation).
   */
  private final static int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };

  /**
   * While false, methods whose declaring type is abstract are skipped.
   */
  private boolean _checkAbstract = false;
  /**
   * While false, methods declared in anonymous classes are skipped.
   */
  private boolean _checkAnonymous = false;
  /**
   * While false, methods declared in local classes are skipped.
   */
  private boolean _checkLocal = false;
  /**
   * While false, methods the global API reports as unused are skipped; while true, use is not
   * checked.
   */
  private boolean _checkUnused = false;

  AbstractSPxM( JtestRuleTemplate ruleTemplate )
  {
    super(ruleTemplate);
  }

  /**
   * build obtains the checker through this protected factory, so a subclass can substitute its
   * own.
   */
  protected IJavaNodeChecker getMethodChecker()
  {
    return new MethodChecker();
  }

  /**
   * Accepts method declarations with the required access modifier that pass the declaration checks.
   */
  private final class MethodChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node node, IXASTNode javanode )
    {
      IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javanode;
      // Short-circuit order means the declaration filters and their global lookups run only after
      // the access test passes.
      if (hasFieldRightAccessModifier(xMethodDeclaration) && checkMethodDeclaration(node, xMethodDeclaration)) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  /**
   * Attribute key written by checkMethodDeclaration and read by MethodError.
   */
  private final static String METHOD = "Method";
  private final static String CHECK_ABSTRACT = "CHECK_ABSTRACT";
  private final static String CHECK_ANONYMOUS = "CHECK_ANONYMOUS";
  private final static String CHECK_LOCAL = "CHECK_LOCAL";
  private final static String CHECK_UNUSED = "CHECK_UNUSED";

  /**
   * {@inheritDoc}
   */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void build( Node<IXASTNode, IXCompilationUnit> headNode )
  {
    // load options
    _checkAbstract = getBooleanStoreValue(CHECK_ABSTRACT);
    _checkAnonymous = getBooleanStoreValue(CHECK_ANONYMOUS);
    _checkLocal = getBooleanStoreValue(CHECK_LOCAL);
    _checkUnused = getBooleanStoreValue(CHECK_UNUSED);

    // The options are loaded first because the installed checker reads these fields when it runs.
    headNode.setNodeChecker(getMethodChecker());
    headNode.setErrorDisplay(new MethodError());
  }

  protected abstract boolean hasFieldRightAccessModifier( IXMethodDeclaration xMethodDeclaration );

  /**
   * Check if this method is processed.
   */
  private boolean checkMethodDeclaration( Node node, IXMethodDeclaration decl )
  {
    // The cheapest filter comes first, rejecting final methods before any binding is resolved.
    if (XModifierUtil.isFinal(decl.getModifiers())) {
      return false;
    }

    IXMethodBinding mb = decl.resolveBinding();
    boolean is_constructor = decl.isConstructor();
    if (isNullBinding(mb)) {
      return false;
    }
    // This is the simple name, not a qualified one, and it is what appears in the reported
    // message.
    String method_name = mb.getName();

    try
    {
      IXTypeBinding tb = mb.getDeclaringClass();
      // A null declaring-type binding skips this filter rather than rejecting; e.g. a method of an
      // anonymous class with CHECK_ANONYMOUS off returns false.
      if (!isNullBinding(tb) &&
        (XModifierUtil.isFinal(tb.getModifiers()) || (!_checkAnonymous && tb.isAnonymous()) ||
          (!_checkLocal && tb.isLocal()))) {
        return false;
      }
      // Static is tested on the binding's modifiers rather than the declaration's.
      if (XModifierUtil.isStatic(mb.getModifiers())) {
        return false;
      }
      if (XDomUtil.isInterfaceMethod(mb) || is_constructor || XModifierUtil.isFinal(tb.getModifiers()) ||
        (!_checkAbstract && XModifierUtil.isAbstract(tb.getModifiers()))) {
        return false;
      }

      // A method that the global API reports as overridden somewhere is not reported.
      if (getGlobalAPI().isOverridden(decl)) {
        return false;
      }

      if (!_checkUnused && !getGlobalAPI().isUsed(decl)) {
        return false;
      }
    }
    catch (Exception e)
    {
      // Any exception from the filters is logged and the method is treated as not reported.
      error(e);
      return false;
    }

    // The name is stored only after every filter passes.
    node.setAttribute(METHOD, method_name);
    return true;
  }

  /**
   * Reports the method recorded by the checker.
   */
  private final class MethodError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) throws Exception
    {
      IXBodyDeclaration bdecl = (IXBodyDeclaration) node.getCurrentJavaNode();
      JtestError error = null;
      String method = (String) node.getAttribute(METHOD);
      if (method != null) {
        IXSimpleName name = null;
        // Both method and annotation-type member declarations are handled; for any other node
        // kind, name stays null and no error is built.
        if (bdecl.getNodeType() == IXASTNode.METHOD_DECLARATION) {
          IXMethodDeclaration mdecl = (IXMethodDeclaration) bdecl;
          name = mdecl.getName();
        }
        else if (bdecl.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION) {
          // AT Methods are only available on Java 1.5+
          IXAnnotationTypeMemberDeclaration atdecl = (IXAnnotationTypeMemberDeclaration) bdecl;
          name = atdecl.getName();
        }
        if (name != null) {
          // Methods always use message variant 1.
          error = new JtestError(getPosition(name), getErrorMessage(1, method));
        }
      }
      return toJtestErrorArray(error);
    }
  }
}
