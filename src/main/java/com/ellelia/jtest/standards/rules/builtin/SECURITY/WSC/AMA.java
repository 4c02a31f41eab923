/*
 * Reports constructors and methods whose access is wider than the constructor or method they build
 * on. A constructor is compared with the super constructor it explicitly calls first; any other
 * method is compared with the method it overrides. build copies five boolean options from the
 * rule's store into fields that MethodChecker reads for each method declaration. build also
 * installs MethodError, which places the message on the declaration's name.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Rule checker for AMA rule.
 *
 * This checker reports constructors and overriding methods that are more accessible
 * than the super constructor or the overridden method.
 */
public class AMA extends LicensedJavaParameterizedRule {

  // method declaration node type
  private static final int[] HEAD_NODE_TYPES = { IXASTNode.METHOD_DECLARATION };

  /**
   * Option keys; build reads PUBLIC_CONSTRUCTOR, PROTECTED_CONSTRUCTOR, PUBLIC_OVERRIDING,
   * PROTECTED_OVERRIDING and CHECK_HIDDEN through getBooleanStoreValue.
   */
  public  static final String                   PUBLIC_CONSTRUCTOR                = "PUBLIC_CONSTRUCTOR";
  public  static final String                   PROTECTED_CONSTRUCTOR             = "PROTECTED_CONSTRUCTOR";
  public  static final String                   PUBLIC_OVERRIDING                 = "PUBLIC_OVERRIDING";
  public  static final String                   PROTECTED_OVERRIDING              = "PROTECTED_OVERRIDING";
  public static final String                   CONSTRUCTOR_ACCESSIBILITY         = "CONSTRUCTOR_ACCESSIBILITY";
  public static final String                   OVERRIDING_ACCESSIBILITY          = "OVERRIDING_ACCESSIBILITY";
  public static final String                   CHECK_HIDDEN                      = "CHECK_HIDDEN";

  public static final boolean                  PUBLIC_CONSTRUCTOR_DEFAULT        = true;
  public static final boolean                  PROTECTED_CONSTRUCTOR_DEFAULT     = false;
  public static final boolean                  PUBLIC_OVERRIDING_DEFAULT         = true;
  public static final boolean                  PROTECTED_OVERRIDING_DEFAULT      = false;

  /**
   * build fills these right after installing the checker, and each is false until then. The public
   * and protected flags choose which access levels are examined, and _checkHiddenMethods is
   * forwarded to the overridden-method lookup.
   */
  public boolean                          _publicConstructorParameter       = false;
  public boolean                          _protectedConstructorParameter    = false;
  public boolean                          _publicOverridingParameter        = false;
  public boolean                          _protectedOverridingParameter     = false;
  public boolean                          _checkHiddenMethods               = false;

  /**
   * Used to exempt a parameterless clone() in a type whose binding lists java.lang.Cloneable among
   * its interfaces.
   */
  private static final String      CLONEABLE_CLASS                   = "java.lang.Cloneable"; //$NON-NLS-1$
  private static final String      CLONE_METHOD                      = "clone"; //$NON-NLS-1$

  public AMA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    // The checker decides for each declaration; MethodError builds the message only for
    // declarations the checker reported.
    head_node.setNodeChecker(new MethodChecker());
    head_node.setErrorDisplay(new MethodError());
    _protectedConstructorParameter = getBooleanStoreValue(AMA.PROTECTED_CONSTRUCTOR);
    _protectedOverridingParameter = getBooleanStoreValue(AMA.PROTECTED_OVERRIDING);
    _publicConstructorParameter = getBooleanStoreValue(AMA.PUBLIC_CONSTRUCTOR);
    _publicOverridingParameter = getBooleanStoreValue(AMA.PUBLIC_OVERRIDING);
    _checkHiddenMethods = getBooleanStoreValue(AMA.CHECK_HIDDEN);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  /**
   * This class implements node checker for AMA rule.
   */
  private final class MethodChecker implements IJavaNodeChecker {

    /**
     * {@inheritDoc}
     */
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) javaNode;
      IXMethodBinding methodBinding = methodDeclaration.resolveBinding();

      // Without a resolved binding the modifiers cannot be read, so the declaration is not
      // reported.
      if(isNullBinding(methodBinding)) {
        return ICheckerType.FALSE;
      }
      // Constructors are compared with the super constructor they call, never with an overridden
      // method.
      if (methodDeclaration.isConstructor()) {
        // With the public option on and the protected option off, a public constructor is examined
        // and a protected one is skipped. Package-private and private constructors never pass this
        // test.
        if ((_publicConstructorParameter && XModifierUtil.isPublic(methodBinding.getModifiers()))
        || (_protectedConstructorParameter && XModifierUtil.isProtected(methodBinding.getModifiers()))) {
          // A missing body, an empty body, or a first statement other than super(...) ends the
          // check unreported. So a constructor that relies on the implicit super() or starts with
          // this(...) is never reported.
          IXBlock declarationBody = methodDeclaration.getBody();
          if (declarationBody != null) {
            List<IXStatement> statements = declarationBody.statements();
            if (statements.size() > 0) {
              IXStatement firstStatement = statements.get(0);
              // super constructor invocation node type
              if (firstStatement.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
                IXSuperConstructorInvocation superConstInvocation = (IXSuperConstructorInvocation) firstStatement;
                // If the called super constructor has no resolved binding, its access is unknown
                // and nothing is reported.
                IXMethodBinding constructorBinding = superConstInvocation.resolveConstructorBinding();
                if(!isNullBinding(constructorBinding)) {
                  // This constructor's modifiers go first, and only a result above zero reports.
                  if (XModifierUtil.compareAccessibility(methodBinding.getModifiers(), constructorBinding.getModifiers()) > 0) {
                    return ICheckerType.TRUE;
                  }
                }
              }
            }
          }
        }
      }
      else if ((_publicOverridingParameter && XModifierUtil.isPublic(methodBinding.getModifiers()) && 
                !isCloneMethod(methodDeclaration))
            || (_protectedOverridingParameter && XModifierUtil.isProtected(methodBinding.getModifiers()) && 
                !isCloneMethod(methodDeclaration))) {
      // Reached only for a public or protected non-constructor whose option is on, other than an
      // exempt clone(). The CHECK_HIDDEN option is passed as the lookup's first argument. If
      // isNullBinding rejects the result, nothing is reported.
      IXMethodBinding overriddenMethodBinding = methodBinding.getOverriddenMethodBinding(_checkHiddenMethods, false);
        if (!isNullBinding(overriddenMethodBinding)) {
          // As for constructors, only a positive comparison of this method's modifiers against the
          // overridden method's modifiers reports.
          if(XModifierUtil.compareAccessibility(methodBinding.getModifiers(), overriddenMethodBinding.getModifiers()) > 0) {
            	return ICheckerType.TRUE;
          }    
        }
      }
      // Every path that does not reach a positive comparison ends here, including access levels
      // whose option is off.
      return ICheckerType.FALSE;
    }

    /**
     * True only for a method named clone with no parameters whose enclosing type lists Cloneable.
     * Such a method skips the overriding check, so widening clone() in that class is not reported.
     */
    private boolean isCloneMethod(IXMethodDeclaration methodDeclaration) {
      if (AMA.CLONE_METHOD.equals(methodDeclaration.getName().toString())) {
        if (methodDeclaration.parameters().size() == 0) {
          return implementCloneable(methodDeclaration);
        }
      }
      return false;
    }

    private boolean implementCloneable(IXMethodDeclaration methodDeclaration) {
      // A parent that is not a type declaration is not searched. Only the interfaces reported by
      // that type's own binding are searched, by qualified name.
      if (!(methodDeclaration.getParent() instanceof IXAbstractTypeDeclaration)) {
        return false;
      }
      IXAbstractTypeDeclaration typeDeclaration = (IXAbstractTypeDeclaration)methodDeclaration.getParent();
      // The binding is resolved again on the next line; if it is null here, the method is not
      // treated as an exempt clone().
      if (!isNullBinding(typeDeclaration.resolveBinding())) {
        IXTypeBinding[] interfaces = typeDeclaration.resolveBinding().getInterfaces();
        for (IXTypeBinding xInterface : interfaces) {
          if (xInterface.getQualifiedName().equals(AMA.CLONEABLE_CLASS)) {
            return true;
          }
        }
        return false;
      }
      return false;
    }
  }

  /**
   * This class implements error display for WSC.AMA rule.
   */
  private final class MethodError implements IJavaErrorDisplay {

    /**
     * {@inheritDoc}
     */
    public List<IJtestError> getErrors(List<IXASTNode> errors, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // method declaration whose accessibility is too high
      IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) node.getCurrentJavaNode();
      // Message 1 is used for constructors and message 2 for other methods, each filled with the
      // name's identifier; for a reported public toString() that identifier is toString.
      IXSimpleName methodName = methodDeclaration.getName();
      return toJtestErrorArray(
        new JtestError(getPosition(methodName), getErrorMessage(methodDeclaration.isConstructor()?1:2, methodName.getIdentifier())));
    }
  }

}
