/*
 * Reports an instance finalize() that is not placed between the last public and the first
 * protected instance method of its type. check matches only non-static, non-constructor methods
 * named finalize that have no parameters and whose resolved return type is void. getErrors takes
 * the first matched method and accepts it at once when its neighbours are a public and a protected
 * instance method. Otherwise it scans the enclosing type to find those two methods and decides
 * from there.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNavigator;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.SelfBuildJavaRule;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

/**
 * Rule ORFIM: the finalize() method should be placed between the last public and the first protected instance
 * method.
 */
public class ORFIM extends SelfBuildJavaRule {
  private static final String FINALIZE = "finalize"; //$NON-NLS-1$
  private static final String VOID = void.class.getName();
  /**
   * Masking out every bit except static, protected and public means that a comparison with PUBLIC
   * or PROTECTED matches exactly that access on a non-static method. A public final method still
   * equals PUBLIC, but a public static one does not.
   */
  private static final int MODIFIER_MASK = Modifier.STATIC | Modifier.PROTECTED | Modifier.PUBLIC;

  public ORFIM(final JtestRuleTemplate ruleTemplate) {
    // method declaration
    super(ruleTemplate, IXASTNode.METHOD_DECLARATION);
  }

  @Override
  public final CheckType.CType check(final Node node, final IXASTNode javaNode) {
    final IXMethodDeclaration method = (IXMethodDeclaration) javaNode;

    if (FINALIZE.equals(method.getName().getIdentifier())) {
      // Static finalize methods and overloads with parameters or another return type are ignored.
      if (!method.isConstructor() && !XModifierUtil.isStatic(method.getModifiers())) {
        final IXType returnType = method.getReturnType2();
        if (returnType != null) {
          final IXTypeBinding typeBinding = returnType.resolveBinding();
          // Without a resolved binding the return type cannot be confirmed as void, so the method
          // is not matched.
          if (!isNullBinding(typeBinding)) {
            if (method.parameters().size() == 0 && VOID.equals(typeBinding.getName())) {
              return ICheckerType.TRUE;
            }
          }
        }
      }
    }
    return ICheckerType.FALSE;
  }

  @Override
  public final List<IJtestError> getErrors(final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node)
      throws Exception {
    // Only the first collected node is examined.
    final IXMethodDeclaration finalize = (IXMethodDeclaration) javaNodes.get(0);

    final IXASTNode nextNode = XASTNavigator.getNextSibling(finalize);
    final IXASTNode previousNode = XASTNavigator.getPreviousSibling(finalize);

    final boolean nextNodeIsMethod = nextNode instanceof IXMethodDeclaration;
    final boolean previousNodeIsMethod = previousNode instanceof IXMethodDeclaration;

    if (previousNodeIsMethod && nextNodeIsMethod) {
      final int previousMethodModifiers = ((IXMethodDeclaration) previousNode).getModifiers();
      final int nextMethodModifiers = ((IXMethodDeclaration) nextNode).getModifiers();

      // This is the fast path: a public instance method directly before finalize and a protected
      // instance method directly after it.
      if ((previousMethodModifiers & MODIFIER_MASK) == Modifier.PUBLIC &&
          (nextMethodModifiers & MODIFIER_MASK) == Modifier.PROTECTED) {
        return JtestRule.NO_ERROR;
      }
    }

    IXMethodDeclaration lastPublicMethod = null;
    IXMethodDeclaration firstProtectedMethod = null;

    final IXAbstractTypeDeclaration type = finalize.getEnclosingType2();
    for (final IXBodyDeclaration declaration : (List<IXBodyDeclaration>) type.bodyDeclarations()) {
      // finalize itself is excluded, and constructors and static methods are skipped below.
      // lastPublicMethod is overwritten by each later public method, while firstProtectedMethod
      // keeps only the first protected one.
      if ((declaration instanceof IXMethodDeclaration) && !declaration.equals(finalize)) {
        final IXMethodDeclaration method = (IXMethodDeclaration) declaration;
        final int modifiers = method.getModifiers();

        if (method.isConstructor() || XModifierUtil.isStatic(modifiers)) {
          continue;
        }

        if (XModifierUtil.isPublic(modifiers)) {
          lastPublicMethod = method;
        } else if (XModifierUtil.isProtected(modifiers) && firstProtectedMethod == null) {
          firstProtectedMethod = method;
        }
      }
    }

    // When there are no public instance methods, finalize must sit directly before the first
    // protected one.
    if (lastPublicMethod == null && firstProtectedMethod != null && nextNodeIsMethod &&
        nextNode.equals(firstProtectedMethod)) {
      return JtestRule.NO_ERROR;
    }

    // When there are no protected instance methods, finalize must sit directly after the last
    // public one.
    if (firstProtectedMethod == null && lastPublicMethod != null && previousNodeIsMethod &&
        previousNode.equals(lastPublicMethod)) {
      return JtestRule.NO_ERROR;
    }

    // When neither group exists, any placement passes.
    if (firstProtectedMethod == null && lastPublicMethod == null) {
      return JtestRule.NO_ERROR;
    }

    // Reaching this line means either both groups exist and the fast path failed, or the single
    // group that exists is not adjacent to finalize. For example, public a(), protected b(),
    // finalize() is reported at finalize's name.
    return Collections.singletonList(new JtestError(getPosition(finalize.getName()), getDefaultErrorMessage()));
  }
}
