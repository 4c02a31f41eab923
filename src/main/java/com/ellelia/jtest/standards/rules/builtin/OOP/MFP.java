/*
 * Reports a method named finalize when its binding is public, it declares no parameters and its
 * return type is the primitive void. FinalizeAccessChecker runs once per method declaration. It
 * tests these conditions one after another and returns FALSE at the first one that fails. Only a
 * method passing all of them gets a single error, positioned at its name and stored under ERROR.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Description:
 *   A void finalize() method without parameters is declared public.
 *
 * Compliant Solution:
 *   Do not make finalize methods public.
 */
public class MFP extends JavaRule {

  public MFP(JtestRuleTemplate t) {
    super(t);
  }

  protected void build ( Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker( new FinalizeAccessChecker());
    head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  // method declarations
  private static final int[] HEAD_NODE_TYPES = new int[] {
    IXASTNode.METHOD_DECLARATION
  };

  private final class FinalizeAccessChecker
    implements IJavaNodeChecker {
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> n, IXASTNode javaNode) throws Exception {

      // Virtual method declarations are never reported.
      if ( javaNode.isVirtualNode()) {return ICheckerType.FALSE;}

      IXMethodDeclaration ixMethodDeclaration = (IXMethodDeclaration) javaNode;
      // The name comparison is exact and case-sensitive, so a method named Finalize is not checked
      // further.
      if ( !ixMethodDeclaration.getName().getIdentifier().equals( FINALIZE_METHOD_NAME)) {
         return ICheckerType.FALSE;
      }

      IXMethodBinding methodBinding = ixMethodDeclaration.resolveBinding();
      // Public-ness is read from the resolved binding's modifiers, so an unresolved method is
      // skipped.
      if ( isNullBinding( methodBinding))   return ICheckerType.FALSE;

      // Don't report if method is not public
      if ( !XModifierUtil.isPublic( methodBinding.getModifiers())) return ICheckerType.FALSE;

      // Don't report if method has parameters
      if ( ixMethodDeclaration.parameters().size() > 0) { return ICheckerType.FALSE; }

      // A null return type node, or any non-primitive return type, falls through to FALSE.
      IXType ixType = ixMethodDeclaration.getReturnType2();
      if ( null != ixType && ixType.isPrimitiveType()) {
         IXPrimitiveType ixPrimitiveType = (IXPrimitiveType) ixType;
         // Only void is reported; for example, a public int finalize() with no parameters passes
         // every earlier test yet returns FALSE here.
         if ( ixPrimitiveType.getPrimitiveTypeCode().equals( IXPrimitiveType.VOID)) {
            n.setAttribute( ERROR, new JtestError( getPosition( ixMethodDeclaration.getName()),
                                             getErrorMessage( 1)));
            return ICheckerType.TRUE;
         }
      }

      // Reached for non-void primitives and for non-primitive or missing return types.
      return ICheckerType.FALSE;
    }
  }

  private static final String ERROR = "ERROR";
  /**
   * Compared against the simple identifier of the declared method name.
   */
  private static final String FINALIZE_METHOD_NAME = "finalize";
}
