/*
 * Reports empty initializer blocks, with static and instance initializers each enabled by its own
 * stored setting. The head node matches initializers. EmptyInitializerChecker stores a JtestError
 * under "ERROR" and returns TRUE for an empty body of an enabled kind, and
 * DefaultJavaSingleErrorDisplay is set as the error display. Static blocks use message 1 placed at
 * the static keyword, and instance blocks use message 2 placed at the opening brace.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/** Rule class for finding empty static and instance initializers. */
public class AESTAT extends AbstractParameterizedRule
{ 

  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Constructor
   
  public AESTAT( final JtestRuleTemplate ruleTemplate )
  {
    super (ruleTemplate );
  }
  
  /** @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)  */
  protected void build( final Node head_node )
  {
    head_node.setNodeChecker( new EmptyInitializerChecker() );
    head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
    // Both flags are read on each build and consulted by EmptyInitializerChecker when nodes are
    // checked.
    _checkStatic = getBooleanStoreValue( CHECK_STATIC );
    _checkNonStatic = getBooleanStoreValue( CHECK_NON_STATIC );
  }
 
  private static final int[] HEAD_NODES = new int[] { IXASTNode.INITIALIZER }; // initializer
  
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
 
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // private classes
  
  
  private final class EmptyInitializerChecker implements IJavaNodeChecker
  {
    public CheckType.CType check( final Node node, final IXASTNode javanode )
    {

      final IXInitializer initializer = (IXInitializer) javanode;
      boolean isStatic = initializer.isStaticInitializer();
      // && binds tighter than ||, so this reads as (static and static checking on) or (instance
      // and instance checking on); with only CHECK_STATIC set, an empty instance block "{ }" falls
      // through to FALSE.
      if ( _checkStatic && isStatic  || _checkNonStatic && ( ! isStatic ) ) { 
        IXBlock body = initializer.getBody();
        // A missing body is treated like a non-empty one and ends in FALSE.
        if ( body != null ) {
          if ( body.isEmptyBlock() ) {
            int errorInt;
            INode optionalStaticInitializerKeyword;
            // The position anchor differs by kind because an instance initializer has no keyword,
            // so its opening brace is used instead.
            if ( isStatic ) {
              errorInt = 1;
              optionalStaticInitializerKeyword = initializer.getOptionalStaticInitializerKeyword();
            } else {
              errorInt = 2;
              optionalStaticInitializerKeyword = initializer.getBody().getOpenBrace();
            }
            final JtestError error = new JtestError( getPosition( optionalStaticInitializerKeyword ),
                                                     getErrorMessage( errorInt ) );
        
            // The error is stored on the node for the display and TRUE marks the node as a hit;
            // every other path returns FALSE without storing anything.
            node.setAttribute( "ERROR", error ); //$NON-NLS-1$
            return ICheckerType.TRUE;
          }
        }
      } 
      return ICheckerType.FALSE;
    }
  }
 
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // variables

  public static final String CHECK_STATIC      = "CHECK_STATIC";  //$NON-NLS-1$
  public static final String CHECK_NON_STATIC  = "CHECK_NON_STATIC";  //$NON-NLS-1$

  public static final boolean DEFAULT_CHECK_STATIC = true;
  public static final boolean DEFAULT_CHECK_NON_STATIC = false;
  /**
   * build replaces both flags with the stored settings.
   */
  private boolean _checkStatic = false;
  private boolean _checkNonStatic = DEFAULT_CHECK_NON_STATIC;
  
}
