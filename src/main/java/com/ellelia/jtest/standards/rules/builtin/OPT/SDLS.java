package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Reports local variables initialized with a synchronized Vector or
 * Hashtable that never leave local scope and could use ArrayList or
 * HashMap instead.
 */
public class SDLS extends AbstractParameterizedRule {

  /**
   * Read from the rule option in build; while false, Vector-only method calls do not stop a
   * report.
   */
  private boolean _bIgnoreNonTrivialObj = false;

  public static final String IGNORE_NON_TRIVIAL = "IGNORE_NON_TRIVIAL";

  /**
   * Vector methods with no ArrayList counterpart. Consulted only when IGNORE_NON_TRIVIAL is set
   * and the created type is Vector.
   */
  private static final Set<String> NO_EQUIVALENT_METHODS = new HashSet<String>();

  static {
      NO_EQUIVALENT_METHODS.add("capacity");
      NO_EQUIVALENT_METHODS.add("elementAt");
      NO_EQUIVALENT_METHODS.add("copyInto");
      NO_EQUIVALENT_METHODS.add("lastElement");
      NO_EQUIVALENT_METHODS.add("removeRange");
      NO_EQUIVALENT_METHODS.add("setElementAt");
      NO_EQUIVALENT_METHODS.add("setSize");
      NO_EQUIVALENT_METHODS.add("firstElement");
  }

  public SDLS(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node)
  {
    head_node.setErrorDisplay( new SynchronizedStructureError() );
    _bIgnoreNonTrivialObj = getBooleanStoreValue(IGNORE_NON_TRIVIAL);
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    // class instance creations
    return new int[] { IXASTNode.CLASS_INSTANCE_CREATION };
  }


  private final class SynchronizedStructureError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) throws Exception
    {
      // The head node type is class instance creation, so element 0 is the creation being checked.
      IXClassInstanceCreation cic = (IXClassInstanceCreation)javanodes.get( 0 );

      // An object built anywhere inside a method call is skipped, since it may be handed straight
      // to the callee.
      IXASTNode enclMethInv = cic.getEnclosingNode( RulesUtil.METH_INV_TYPES );
      if( enclMethInv != null) {
        return null; // created inside a method call
      }

      // enclosing variable declaration fragment or assignment
      IXASTNode enclAssign = cic.getEnclosingNode( new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT } );
      if( enclAssign == null ) {
        return null; // nothing to report - object is anonymous
      }

      IXTypeBinding tbind = cic.getType().resolveBinding();
      if( isNullBinding(tbind) )
      {
        return null;
      }

      // Element 0 is the assigned variable's binding and element 1 the assigned expression; null
      // means the node did not yield that pair.
      Object[] assignArray = RulesUtil.getAssignment( enclAssign );
      if( assignArray == null ) {
        return null;
      }
      IXVariableBinding vbind = (IXVariableBinding)assignArray[0];
      if( isNullBinding(vbind) )
      {
        return null;
      }


      // A field is visible outside the method, so it is not a local replacement candidate.
      if( vbind.isField() )
      {
        return null;
      }

      // Only Vector and Hashtable give a replacement; any other type ends the check here.
      String replacement = getReplacementType( tbind );
      if( replacement == null )
      {
        return null;
      }

      // Outside a method body there is nothing to scan for escapes, and no error is produced.
      IXMethodDeclaration mdecl = cic.getEnclosingMethod();
      if( mdecl == null )
      {
        return Collections.emptyList();
      }

      if( escapesLocalScope( vbind, mdecl ) )
      {
        return null;
      }

      // The option is tested first so the extra scan of method calls runs only when it is enabled.
      if( _bIgnoreNonTrivialObj && hasNonEquivalentMethod( vbind, tbind, mdecl ) )
      {
        return null;
      }

      // Message 2 is for ArrayList (Vector) and message 1 for HashMap (Hashtable).
      int errNum = 1;
      if( replacement.startsWith("A") )
      {
        errNum = 2;
      }

      JtestError err = new JtestError( getPosition(cic.getType()), getErrorMessage(errNum, replacement, tbind.getName()) );
      return toJtestErrorArray( err );
    }


    /**
     * See if the variable is returned, assigned to a field
     * variable, assigned to another variable that then
     * escapes local scope, or used as an argument to a
     * method call.
     * @param vbind the variable binding to check
     * @param mdecl the enclosing method
     * @return true if the variable may be referenced outside
     * of local scope.
     */
    private boolean escapesLocalScope( IXVariableBinding vbind, final @Nonnull IXMethodDeclaration mdecl )
    {
      // Locals that were assigned the tracked variable or another alias; an escape through any of
      // them counts.
      Set<IXVariableBinding> aliases = new HashSet<IXVariableBinding>();

      // assignments and variable declaration fragments
      List assigns = mdecl.findNodes( new int[] { IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT } );
      int size = assigns.size();
      for( int i = 0; i < size; i++ )
      {
        IXASTNode currNode = (IXASTNode)assigns.get(i);
        Object[] assign = RulesUtil.getAssignment( currNode );
        if( assign == null )
        {
          continue;
        }
        IXExpression expr = (IXExpression)assign[1];

        // Only a bare name on the right side is followed. "x = flag ? v : w" is not treated as
        // aliasing v.
        if( !( expr instanceof IXName ) )
        {
          continue;
        }
        IXBinding bind = ((IXName)expr).resolveBinding();

        if( isNullBinding(bind) )
        {
          continue;
        }
        if( !bind.equals( vbind ) )
        {
          if( !aliases.contains( bind ) )
          {
            continue;
          }
        }

        IXVariableBinding assignedVar = (IXVariableBinding)assign[0];
        if( isNullBinding(assignedVar) )
        {
          continue;
        }
        if( assignedVar.isField() )
        {
          return true;
        }
        aliases.add( assignedVar );
      }

      // A void or unresolved method is not searched for returns.
      IXMethodBinding mbind = mdecl.resolveBinding();
      if( !isNullBinding(mbind) && !mbind.isVoidReturnType() )
      {
        // return statements
        List retStmts = mdecl.findNodes( new int[] { IXASTNode.RETURN_STATEMENT } );
        size = retStmts.size();
        for( int i = 0; i < size; i++ )
        {
          IXReturnStatement retStmt = (IXReturnStatement)retStmts.get(i);

          IXExpression expr = RulesUtil.findExpression(retStmt.getExpression());
          if( !( expr instanceof IXName ) )
          {
            continue;
          }
          IXBinding bind = ((IXName)expr).resolveBinding();

          if( isNullBinding(bind) )
          {
            continue;
          }
          if( bind.equals( vbind ) )
          {
            return true;
          }
          if( aliases.contains( bind ) )
          {
            return true;
          }
        }
      }

      // Passing the variable or an alias as an argument to any call counts as an escape. Calls
      // made on the variable, such as v.add(x), are not arguments and do not count.
      List methCalls = mdecl.findNodes( RulesUtil.METH_INV_TYPES );
      size = methCalls.size();
      for( int i = 0; i < size; i++ )
      {
        List<IXExpression> args = RulesUtil.getArguments((IXASTNode)methCalls.get( i ));
        for( int j = 0; j < args.size(); j++ )
        {
          IXExpression expr = RulesUtil.findExpression( args.get( j ) );
          if( !( expr instanceof IXName ) )
          {
            continue;
          }
          IXBinding bind = ((IXName)expr).resolveBinding();

          if( isNullBinding(bind) )
          {
            continue;
          }
          if( bind.equals( vbind ) )
          {
            return true;
          }
          if( aliases.contains( bind ) )
          {
            return true;
          }
        }
      }
      return false;
    }


    /**
     * Given a type return the appropriate replacement
     * type on the assumption that the type is either
     * Vector or Hashtable
     * @param tbind the binding representing the type
     * @return the replacement as a String or null if
     * one could not be found, which means no error.
     */
    private String getReplacementType( IXTypeBinding tbind )
    {
      String qualName = tbind.getQualifiedName();
      if( IJavaCommonTypeNames.JAVA_UTIL_VECTOR.equals( qualName ) )
      {
        return "ArrayList";
      }
      if( "java.util.Hashtable".equals( qualName ) )
      {
        return "HashMap";
      }
      return null;
    }


    /**
     * If name is bound to Vector and a method is called on name which
     * has no equivalent in ArrayList then it may cause problems to
     * replace the type of name with ArrayList.  This call is
     * handled specially: .lastIndexOf(Object,int)
     * @param vbind name binding of Vector
     * @param tbind type binding of Vector
     * @param mdecl the enclosing method
     * @return true if such a method is called on the variable
     */
    private boolean hasNonEquivalentMethod( IXVariableBinding vbind, IXTypeBinding tbind, IXMethodDeclaration mdecl )
    {
      // Hashtable creations never match here, so the option only affects Vector.
      if( !IJavaCommonTypeNames.JAVA_UTIL_VECTOR.equals(tbind.getQualifiedName()) )
      {
        return false;
      }

      // method invocations
      List methInvs = mdecl.findNodes( new int[] { IXASTNode.METHOD_INVOCATION } );
      int size = methInvs.size();
      for( int i = 0; i < size; i++ )
      {
        IXMethodInvocation methInv = (IXMethodInvocation)methInvs.get(i);

        String name = methInv.getName().getIdentifier();
        if( !NO_EQUIVALENT_METHODS.contains( name ) )
        {
          if( !isLastIndexOfSpecialCase(methInv) )
          {
            continue;
          }
        }

        // Only calls whose receiver is the variable itself are counted; calls through aliases are
        // not.
        IXVariableBinding callingVar = RulesUtil.getCallingVariable( methInv );
        if( isNullBinding(callingVar) )
        {
          continue;
        }
        if( callingVar.equals( vbind ) )
        {
          return true;
        }
      }

      return false;
    }


    /**
     * ArrayList has lastIndexOf(Object) but not lastIndexOf(Object, int). Only the two-argument
     * form, with Object first and an integer second, is treated as having no equivalent.
     */
    private boolean isLastIndexOfSpecialCase( IXMethodInvocation methInv )
    {
      String name = methInv.getName().getIdentifier();
      if( !"lastIndexOf".equals( name ) )
      {
        return false;
      }

      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if( isNullBinding(mbind) )
      {
        return false; // unresolved
      }
      IXTypeBinding[] params = mbind.getParameterTypes();
      if( params.length != 2 )
      {
        return false;
      }

      IXTypeBinding firstParam = params[0];
      if( !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals( firstParam.getQualifiedName() ) )
      {
        return false;
      }

      IXTypeBinding secondParam = params[1];
      if( !secondParam.isIntegerType() )
      {
        return false;
      }

      return true; // .lastIndexOf(Object,int)
    }

  }


  // option fields
  public static final boolean IGNORE_NON_TRIVIAL_DEFAULT = false;
}
