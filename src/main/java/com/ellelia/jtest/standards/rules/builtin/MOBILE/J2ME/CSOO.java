/*
 * Flags a class declaration when the global type data records exactly one type extending it. Each
 * type declaration node goes to check, which skips Struts action descendants and interfaces, then
 * asks getNumberOfExtendedByClasses for a count read from the global API and capped at 2.
 * getErrors turns the first reported node into one error placed at its declared name. No state is
 * kept between calls, so the subclass count is read again from the global data for every node.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE.J2ME;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.builtin.STRUTS.StrutsUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Reports, at the class name, any non-interface class that has exactly one subclass. Descendants
 * of a Struts action are never reported.
 */
public class  CSOO extends JavaRule implements IGlobalRule, IJavaNodeChecker, IJavaErrorDisplay, IJtestLogger {

  /**
   * Message number 1 takes the class name as its only argument.
   */
  private final static int DEFAULT_MESSAGE = 1;

  // type declaration nodes
  private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

  public CSOO(JtestRuleTemplate ruleTemplate) {
	  super( ruleTemplate );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  @Override
  protected void build( final Node<IXASTNode, IXCompilationUnit> headNode ) {
    // The same instance serves as both checker and error display, so check and getErrors of this
    // object handle every head node of this rule.
    headNode.setNodeChecker( this );
    headNode.setErrorDisplay( this );
  }

  // ------------------------------------------------------------------
  // IJavaNodeChecker
  // ------------------------------------------------------------------
  @Override
  public final CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode)
      throws Exception {
    // This cast relies on HEAD_NODE_TYPES selecting only type declarations.
    IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) javaNode;
    // Struts action descendants are skipped before any subclass lookup.
    if(StrutsUtil.isDescendantAction(xTypeDeclaration)) {
      return ICheckerType.FALSE;
    }
    // Interfaces are never reported, however many types extend or implement them.
    if( !xTypeDeclaration.isInterface() ) {
      int iNumberOfExtendedClasses = getNumberOfExtendedByClasses( xTypeDeclaration );
      // A count of 0 (no subclasses, or no global data) and a capped count of 2 (two or more
      // subclasses) both give no violation.
      if( iNumberOfExtendedClasses == 1 ) {
        return ICheckerType.TRUE;
      }
    }
    return ICheckerType.FALSE;
  }

  // Number of subclasses, capped at 2
  private int getNumberOfExtendedByClasses(IXAbstractTypeDeclaration tdecl) {
    // Without global type data for this declaration, the count is 0 and nothing is reported.
    Optional<SDType> opSDType = getGlobalAPI().getSDType(tdecl);
    if(opSDType.isEmpty()) {
      return 0;
    }
    SDType sdType = opSDType.get();
    // check only cares about "exactly one", so any larger count collapses to 2.
    return sdType.getExtendsBy().size() > 2 ? 2 : sdType.getExtendsBy().size();
  }

  @Override
  public List<IJtestError> getErrors(final List<IXASTNode> javaNodes,
                                     final Node<IXASTNode, IXCompilationUnit> node)
      throws Exception {
    List<JtestError> errors = new ArrayList<JtestError>();

    IXASTNode xFirstNode = javaNodes.size() > 0 ? javaNodes.get( 0 ) : null;
    // Only the first node is used; an empty list, or one whose first element is not a type
    // declaration, gives an empty error list.
    if( javaNodes.size() > 0 && xFirstNode instanceof IXTypeDeclaration ) {
      IXTypeDeclaration classDeclaration = (IXTypeDeclaration)xFirstNode;
      IXSimpleName xClassName = classDeclaration.getName();
      String name = xClassName.getIdentifier();
      String message = getErrorMessage( DEFAULT_MESSAGE, name );
      // The position comes from the name node, so the error marks only the identifier and not the
      // whole declaration.
      errors.add( new JtestError( getPosition( xClassName ), message ) );
    }
    return toJtestErrorArray( errors );
  }
}
