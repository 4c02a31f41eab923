/*
 * Reports a non-interface abstract class that neither declares nor inherits an abstract method and
 * leaves no interface method unimplemented. The checker first walks the class and its
 * superclasses, stopping at java.lang.Object or a null binding, and looks for any method with the
 * abstract modifier. If it finds none, it asks the class to look up each interface method by name
 * and qualified parameter type names. When the check returns TRUE, the error display reports
 * message 1 with the class name, placed at that name.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class NAM extends JavaRule
{
  public NAM( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }

  protected void build( Node headNode )
  {
    headNode.setNodeChecker( new AbstractChecker() );
    headNode.setErrorDisplay( new AbstractError() );
  }

  protected int[] getHeadNodeTypes()
  {
    // type declarations
    return new int[] { IXASTNode.TYPE_DECLARATION };
  }

  private final class AbstractChecker implements IJavaNodeChecker
  {
    public CheckType.CType check( Node node, IXASTNode javanode )
    {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
      int mods = tdecl.getModifiers();
      // Interfaces and non-abstract classes are never reported; only abstract classes reach the
      // hierarchy search.
      if   ( !tdecl.isInterface() &&
             XModifierUtil.isAbstract( mods ) )
      {
        IXTypeBinding tbind = tdecl.resolveBinding();
        boolean hasAbstract = false;
        IXTypeBinding currBind = tbind;
        // The walk starts with the class itself, so an abstract method declared directly in it
        // ends the search on the first pass.
        while( !isNullBinding( currBind ) )
        {
          String qualName = currBind.getQualifiedName();
          // Object is left out of the search, so its declared methods never affect the result.
          if ( IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals( qualName ) )
          {
            break;
          }
          
          IXMethodBinding[] meths = currBind.getDeclaredMethods();
          for( int i=0; i<meths.length; i++ )
          {
            int methMods = meths[i].getModifiers();
            if( XModifierUtil.isAbstract( methMods ) )
            {
              hasAbstract = true;
              break;
            }
          }
          if( hasAbstract )
          {
            break;
          }
          currBind = currBind.getSuperclass();
        }
        
        if( !hasAbstract )
        {
          // Runs only when the superclass chain had no abstract method; each method of the listed
          // interfaces is looked up on the class using its name and qualified parameter types.
          List<IXTypeBinding> interfs = tbind.getTypeHierarchyList( IXTypeBinding.INTERFACE, false, true );
          for( int i=0; !hasAbstract && i<interfs.size(); i++ )
          {
            IXTypeBinding interf = interfs.get( i );
            IXMethodBinding[] meths = interf.getDeclaredMethods();
            for( int j=0; j<meths.length; j++ )
            {
              IXMethodBinding mbind = meths[j];
              IXTypeBinding[] params = mbind.getParameterTypes();
              String[] paramNames = new String[params.length];
              for( int k=0; k<params.length; k++ )
              {
                paramNames[k] = params[k].getQualifiedName();
              }
              IXMethodBinding implementation = tbind.findMethod( mbind.getName(), paramNames, true );
              // A lookup that resolves to a method declared by an interface counts as
              // unimplemented. Example: for abstract class Task implements Runnable with no run(),
              // if run resolves to Runnable's declaration, hasAbstract becomes true and Task is
              // not reported.
              if( !XASTNodeUtil.isNullBinding( implementation ) &&
                  implementation.getDeclaringClass().isInterface() )
              {
                hasAbstract = true;
                break;
              }
            }
          }
        }
        
        if( !hasAbstract )
        {
          return TRUE;
        }
      }
      return FALSE;
    }
  }
  private final class AbstractError implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node )
    {
      // The first node is cast to a type declaration, which matches the head node type this rule
      // registers.
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanodes.get( 0 );
      IXSimpleName name = tdecl.getName();
      JtestError err = new JtestError( getPosition( name ), getErrorMessage( 1, name.getIdentifier() ) );
      return toJtestErrorArray( err );
    }
  }
}
