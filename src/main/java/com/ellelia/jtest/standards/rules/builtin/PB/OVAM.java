/*
 * Reports overloaded varargs methods: each method declaration with a resolved varargs binding that
 * isOverloaded accepts gets one error at its name, stored as the ERROR node attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

/**
 * Checks single method declarations rather than whole types; getOverloadedChecker returns a new
 * VarargsChecker on each call.
 */
public class OVAM extends AbstractOverloadedMethodRule implements IJtestLogger{

  // node type of method declarations
  private static final int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };

  /*-------------------------------------------------------------------------*
   * Methods
   *-------------------------------------------------------------------------*/
  public OVAM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  /*-------------------------------------------------------------------------*
   * Protected functions
   *-------------------------------------------------------------------------*/
  /**
   * {@inheritDoc}
   */
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * {@inheritDoc}
   */
  protected IJavaNodeChecker getOverloadedChecker() {
    return new VarargsChecker();
  }

  
  /**
   * Returns true as this rule's default for the inherited check-parameters setting.
   */
  protected boolean getDefaultCheckParameters() {
    return true;
  }

  /*-------------------------------------------------------------------------*
   * Inner classes
   *-------------------------------------------------------------------------*/  
  private final class VarargsChecker implements IJavaNodeChecker, IJtestLogger {

    public VarargsChecker() {
    }


    public CheckType.CType check(Node node, IXASTNode javanode) {
      // Varargs only exist from Java 5 on, so source at JDK 1.4 level or earlier is skipped before
      // any binding is resolved.
      if (StandardsUtil.isJdk14OrPrevious(javanode)) {
        return ICheckerType.FALSE;
      } 
      
      IXMethodDeclaration xmd = (IXMethodDeclaration)javanode;
      IXMethodBinding ixmb = xmd.resolveBinding();
      try {
        // isNullBinding is tested first so isVarargs is never called on an unresolved binding; a
        // NullBindingException thrown by these checks is logged and treated as no finding.
        if (!isNullBinding(ixmb) && ixmb.isVarargs() && isOverloaded(ixmb)) {
          IXSimpleName xsn = xmd.getName();
          JtestError error = new JtestError( getPosition(xsn),
                                             getErrorMessage(1, xsn.getIdentifier()));
          node.setAttribute("ERROR", error);
          return ICheckerType.TRUE;
        }
      } catch(NullBindingException exception) {
        debug(exception);
        return ICheckerType.FALSE;
      }

      return ICheckerType.FALSE;
    }
    
  }

}
