package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Utility methods for working with annotations.
 */
public final class AnnotationUtil {

  /**
   * Holds static helpers only and cannot be instantiated.
   */
  private AnnotationUtil() {

  }

  /**
   * Checks whether the given suppression is present in a <code>SuppressWarnings</code> annotation
   * of any declaration enclosing the node.
   * @param node A simple name whose enclosing declarations are checked
   * @param sSuppressionString The name of the suppression we are looking for.
   * @return true if the suppression was found, false otherwise
   */
  public static boolean isSuppressionPresent(@Nonnull IXSimpleName node, @Nonnull String sSuppressionString) {
    // Only the found annotation decides this; whether the node lies inside an annotation is
    // ignored.
    if (scanForSuppression(node, sSuppressionString).foundAnnotation != null) { return true; }
    return false;
  }

  /**
   * For use with {@link SuppressWarnings}: check the declarations enclosing a node for suppression
   * strings. Adds the suppression to the returned container if found.
   * @param node -- Any node in the IXBodyDeclaration (such as where the result to be reported is)
   * @param sSuppressionString The suppression for which we are looking.
   * @return A container with a boolean which is true if the node is found in an annotation, and the
   *         annotation that was found, or <code>null</code> if none was found.
   */
  @Nonnull
  public static AnnotationResult scanForSuppression(@Nonnull IXASTNode node, @Nonnull String sSuppressionString) {

    boolean bIsNodeInAnnotation = false;
    IXAnnotation suppressionFound = null;

    // The walk starts at the parent, so a declaration passed in as node is not itself checked. It
    // ends at the root or at the first match.
    IXASTNode parent = node.getParent();
    while (parent != null && suppressionFound == null) {
      // Stays null for ancestors that are not declarations, and those are skipped.
      List<IXExtendedModifier> modifiers = null;

      if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT) {
        IXVariableDeclarationStatement lvdecl = (IXVariableDeclarationStatement) parent;
        modifiers = lvdecl.modifiers();
      }
      else if (parent.getNodeType() == IXASTNode.METHOD_DECLARATION) {
        IXMethodDeclaration mdecl = (IXMethodDeclaration) parent;
        modifiers = mdecl.modifiers();
      }
      else if (parent.getNodeType() == IXASTNode.FIELD_DECLARATION) {
        IXFieldDeclaration fdecl = (IXFieldDeclaration) parent;
        modifiers = fdecl.modifiers();
      }
      else if (parent instanceof IXAbstractTypeDeclaration) {
        IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration) parent;
        modifiers = tdecl.modifiers();
      }
      else if (parent instanceof IXSingleVariableDeclaration) {
        IXSingleVariableDeclaration declaration = (IXSingleVariableDeclaration) parent;
        modifiers = declaration.modifiers();
      }

      if (modifiers != null) {
        Iterator<IXExtendedModifier> iter = modifiers.iterator();

        while (iter.hasNext() && suppressionFound == null) {
          IXExtendedModifier exm = iter.next();
          if (exm instanceof IXAnnotation) {
            IXAnnotation annt = (IXAnnotation) exm;
            // Set for any enclosing annotation whose source range contains the node, not only
            // SuppressWarnings, and never reset afterwards.
            if (annt.getStartPosition() <= node.getStartPosition()
                && annt.getEndPosition() >= node.getEndPosition()) {
              bIsNodeInAnnotation = true;
            }
            IXName n = annt.getTypeName();

            // The suffix test accepts both the simple and the fully qualified annotation name.
            if (n.getFullyQualifiedName().endsWith("SuppressWarnings")) {
              if (annt.getNodeType() == IXASTNode.SINGLE_MEMBER_ANNOTATION) {
                IXSingleMemberAnnotation sma = (IXSingleMemberAnnotation) annt;
                IXParenthesizedBlock pblock = sma.getParenthesizedBlock();
                IXExpression exp = pblock.getExpression();

                // A single string and an array initializer are the only accepted value forms; any
                // other expression is ignored.
                if (exp != null && exp.getNodeType() == IXASTNode.STRING_LITERAL) {
                  suppressionFound = findSuppression(sma, Arrays.asList(new IXExpression[] { exp }),
                      sSuppressionString);
                }

                if (exp != null && exp.getNodeType() == IXASTNode.ARRAY_INITIALIZER) {
                  suppressionFound = findSuppression(sma, ((IXArrayInitializer) exp).expressions(),
                      sSuppressionString);
                }

              }
              else if (annt.getNodeType() == IXASTNode.NORMAL_ANNOTATION) {
                IXNormalAnnotation na = (IXNormalAnnotation) annt;
                IXParenthesizedBlock pblock = na.getParenthesizedBlock();

                List<IXASTNode> args = pblock.argumentsInParenthesis();
                for (IXASTNode argn : args) {
                  if (argn.getNodeType() == IXASTNode.MEMBER_VALUE_PAIR) {
                    IXMemberValuePair mvp = (IXMemberValuePair) argn;
                    IXExpression exp = mvp.getValue();
                    if (exp != null) {
                      if (exp.getNodeType() == IXASTNode.STRING_LITERAL) {
                        suppressionFound = findSuppression(na, Arrays.asList(new IXExpression[] { exp }),
                            sSuppressionString);
                      }
                      else if (exp.getNodeType() == IXASTNode.ARRAY_INITIALIZER) {
                        suppressionFound = findSuppression(na, ((IXArrayInitializer) exp).expressions(),
                            sSuppressionString);
                      }

                    }
                  }
                }
              }
            }
          }
        }
      }
      // Moves outward; outer declarations are reached only while nothing closer has matched.
      parent = parent.getParent();
    }

    return new AnnotationResult(bIsNodeInAnnotation, suppressionFound);
  }

  /**
   * Does this <code>IXBodyDeclaration</code> have an annotation with the specified qualified name?
   * @param body to check for a particular annotation
   * @param annotationQName of an annotation to look for
   * @return true if the <code>IXBodyDeclaration</code> has an annotation of the specified name.
   */
  public static boolean hasAnnotation(@Nonnull IXBodyDeclaration body, @Nonnull String annotationQName) {
    // Relies on the declaration's own lookup by qualified name.
    return !body.getAnnotations(annotationQName).isEmpty();
  }

  /**
   * @param ib to check
   * @param annotationQName to look for
   * @return true if the IXBinding has an annotation of the specified name.
   */
  public static boolean hasAnnotation(@Nonnull IXBinding ib, @Nonnull String annotationQName) {
    for (IXAnnotationBinding iab : ib.getAnnotations()) {
      String qn = iab.getAnnotationType().getQualifiedName();
      // Exact match on the qualified name, unlike the suffix test used for SuppressWarnings.
      if (annotationQName.equals(qn)) { return true; }
    }

    return false;
  }

  /**
   * Returns the annotation, not the literal, when a string literal equals the name exactly.
   * Constants and concatenations are not evaluated, so they never match.
   */
  private static IXAnnotation findSuppression(IXAnnotation annotation, List<IXExpression> initializer,
      String sSuppressioName) {
    for (IXExpression initn : initializer) {
      if (initn.getNodeType() == IXASTNode.STRING_LITERAL
          && sSuppressioName.equals(((IXStringLiteral) initn).getLiteralValue())) { return annotation; }
    }
    return null;
  }

  /**
   * Simple returned object to give useful information about what we found in the
   * @SuppressWarnings Annotation.
   */
  public static class AnnotationResult {
    /**
     * True when the searched node lies inside an enclosing annotation's source range.
     */
    public final boolean bIsLiteralInAnnotation;
    /**
     * Null when no matching suppression was found.
     */
    public final IXAnnotation foundAnnotation;

    public AnnotationResult(boolean bIsLiteralInAnnotationParam, IXAnnotation annotation) {
      this.bIsLiteralInAnnotation = bIsLiteralInAnnotationParam;
      this.foundAnnotation = annotation;
    }
  }

}
