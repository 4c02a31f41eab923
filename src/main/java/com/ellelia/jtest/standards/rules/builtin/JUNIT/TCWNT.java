/*
 * Reports each non-abstract class whose class hierarchy contains junit.framework.TestCase but
 * which declares no method whose name starts with "test". The checker builds one error at the
 * class name and stores it under the node's "ERROR" attribute. DefaultJavaSingleErrorDisplay then
 * reports it.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Check for TestCase classes with no tests.
 */
public class TCWNT extends JavaRule
{
  public TCWNT( JtestRuleTemplate template )
  {
    super( template );
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return _NODE_TYPES;
  }

  @Override
  protected void build( Node<IXASTNode,IXCompilationUnit> headNode )
  {
    headNode.setNodeChecker( new NodeChecker() );
    headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }
  
  private class NodeChecker implements IJavaNodeChecker
  {
    public CheckType.CType check( Node<IXASTNode,IXCompilationUnit> node, IXASTNode javaNode )
    {
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
      IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      // Unresolved classes are never reported.
      if( XASTNodeUtil.isNullBinding( typeBinding ) )
      {
        return ICheckerType.FALSE;
      }
      
      int modifier = typeBinding.getModifiers();
      // Abstract classes are skipped, since they may serve as bases for test classes.
      if( XModifierUtil.isAbstract( modifier ) )
      {
        return ICheckerType.FALSE;
      }
      
      List<IXTypeBinding> hierarchyList = 
        typeBinding.getTypeHierarchyList( IXTypeBinding.CLASS, new String[0], false, true );
      // The JUnit 3 base is matched by its fully qualified name within the class hierarchy list.
      if( ! typeBinding.isHierarchyContain( hierarchyList, _JUNIT3_TESTCASE ) )
      {
        return ICheckerType.FALSE;
      }
      
      IXMethodDeclaration[] methods = typeDeclaration.getMethods();
      // Only methods declared in this class count, so inherited test methods do not prevent a
      // report. The prefix check is case-sensitive and accepts any name starting with "test", such
      // as "testHelper", whatever its modifiers.
      for( IXMethodDeclaration method : methods )
      {
        String methName = method.getName().getIdentifier();
        if( methName.startsWith( "test" ) )
        {
          return ICheckerType.FALSE;
        }
      }
            
      // The attribute key here is singular, unlike the "ERRORS" key used by the list-based rules.
      node.setAttribute( "ERROR", new JtestError( 
          getPosition( typeDeclaration.getName() ), getErrorMessage( 1, typeBinding.getName() ) ) );
      
      return ICheckerType.TRUE;
    }
  }

  private static final int[] _NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

  private static final String _JUNIT3_TESTCASE = "junit.framework.TestCase";
}
