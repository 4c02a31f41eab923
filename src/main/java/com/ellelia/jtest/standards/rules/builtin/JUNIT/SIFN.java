/*
 * Reports set-up code in a test-case class that assigns non-static reference fields declared by
 * that class when no tear-down method resets them to a value evaluating to a NullObject. The
 * checker finds the set-up and tear-down methods among the class's declared methods. It collects
 * field assignments from set-up and from the methods it calls, up to MAX_LEVEL deep, into a map
 * from field binding to the nodes to report. It then removes fields that tear-down or its callees
 * null out. The remaining entries become errors stored under the node's "ERRORS" attribute, and
 * TearDownError reads them back.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In a test case, you should include tearDown() if setUp() initializes
 * instance variables.
 */
public class SIFN extends AbstractParameterizedRule
{
  //////////////////
  // CONSTRUCTORS //
  //////////////////

  public SIFN( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }

  //////////
  // PROT //
  //////////

  @Override
  protected void build( Node head_node )
  {
    // The checker writes its errors to the "ERRORS" attribute and the display reads that same key,
    // so the two must stay in step.
    head_node.setNodeChecker( new TearDownChecker() );
    head_node.setErrorDisplay( new TearDownError() );
  }

  /**
   * Head nodes are type declarations only, which is what makes the cast to IXTypeDeclaration in
   * check hold.
   */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return TYPE_DECLS;
  }

  ///////////
  // PRIVS //
  ///////////

  private static final int[] TYPE_DECLS = new int[]
  { IXASTNode.TYPE_DECLARATION };

  /**
   * Reads the depth limit once when built and applies it to both the set-up scan and the tear-down
   * scan.
   */
  private final class TearDownChecker implements IJavaNodeChecker
  {
    /**
     * Each step into a called method lowers the level by one, and a level of zero scans nothing.
     * For example, 2 scans set-up and the methods it calls directly, but not their callees.
     */
    private final int _intMaxLevelObject;

    private TearDownChecker()
    {
      _intMaxLevelObject = getIntStoreValue( MAX_LEVEL );
    }

    public CheckType.CType check( Node node, IXASTNode javanode )
    {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      // Classes that are not test cases never produce errors.
      if( !JUnitUtil.isTestCaseClass( tdecl ) )
        return FALSE;

      IXTypeBinding tbind = tdecl.resolveBinding();
      // The class binding is passed down as origType so that only fields declared by this class
      // are recorded.
      if( isNullBinding( tbind ) )
        return FALSE;

      IXMethodDeclaration[] mdecls = tdecl.getMethods();

      IXMethodDeclaration setUpMeth = null, tearDownMeth = null;
      // If several declared methods match, the last one in declaration order is used for each
      // role.
      for( int i = 0; i < mdecls.length; i++ )
      {
        // The two tests are independent, so one method could be taken as both set-up and
        // tear-down.
        if( JUnitUtil.isSetupMethod( mdecls[i] ) )
          setUpMeth = mdecls[i];

        if( JUnitUtil.isTearDownMethod( mdecls[i] ) )
          tearDownMeth = mdecls[i];
      }

      // Without a set-up method nothing is reported, even when there is no tear-down.
      if( setUpMeth != null )
      {
        IXBlock body = setUpMeth.getBody();
        // A set-up without a body, such as an abstract one, yields no errors.
        if( body != null )
        {
          // Map: An Entry is a private static class that implements Map.Entry.
          // It represents a key-value mapping and contains key, value, and hash
          // values (Call 'getKey' & 'getValue' to get these values)
          //@formatter:off
          Map<IXVariableBinding,List<IXExpression>> initFields =
            getInitializedFields( setUpMeth, _intMaxLevelObject,
              new HashMap<IXVariableBinding,List<IXExpression>>(), null, tbind );
          //@formatter:on

          if( tearDownMeth != null )
          {
            // The scan runs only when a tear-down exists. It follows calls to the same depth as
            // the set-up scan.
            removeNulledFields( initFields, tearDownMeth, _intMaxLevelObject );
          }

          //@formatter:off
          Set<Map.Entry<IXVariableBinding,List<IXExpression>>> entries =
            initFields.entrySet();
          //@formatter:on

          List<JtestError> errors = new ArrayList<JtestError>();
          // A field gets one error for each node recorded for it, so assigning it twice in set-up
          // gives two errors.
          for( Map.Entry<IXVariableBinding, List<IXExpression>> entry : entries )
          {
            IXVariableBinding key = entry.getKey();
            List<IXExpression> inits = entry.getValue();

            int size = inits.size();
            for( int i = 0; i < size; i++ )
            {
              IXASTNode currInit = inits.get( i );

              JtestError err = null;
              IXMethodDeclaration enclDecl = currInit.getEnclosingNode( IXASTNode.METHOD_DECLARATION );
              String name = null;

              // A recorded node is either a field reference assigned directly in set-up, or the
              // set-up invocation that led to an assignment deeper in the call chain.
              if( currInit.getNodeType() == IXASTNode.METHOD_INVOCATION )
              {
                // For an invocation, the error points at the called method's simple name and the
                // message names that method.
                currInit = ( (IXMethodInvocation) currInit ).getName();
                name = ( (IXSimpleName) currInit ).getIdentifier();
              }
              else
              {
                // For a direct assignment, the enclosing method is the set-up method, so the
                // message names it.
                name = enclDecl.getName().getIdentifier();
              }

              // Message 1 takes the field and method names. Message 2, used when the class has no
              // tear-down, also takes the class name.
              if( tearDownMeth != null )
              {
                err = new JtestError( getPosition( currInit ), getErrorMessage(
                  1, key.getName(), name ) );
              }
              else
              {
                err = new JtestError( getPosition( currInit ), getErrorMessage(
                  2, key.getName(), name, tdecl.getName()
                    .getIdentifier() ) );
              }

              errors.add( err );
            }
          }

          // TRUE is returned only when at least one error was built, so the display never reads a
          // missing attribute for this node.
          if( errors.size() != 0 )
          {
            node.setAttribute( "ERRORS", errors );
            return TRUE;
          }
        }
      }

      return FALSE;
    }

    //@formatter:off
    private Map<IXVariableBinding,List<IXExpression>> getInitializedFields(
      IXMethodDeclaration mdecl, int level, Map<IXVariableBinding,List<IXExpression>> initFields,
      IXMethodInvocation origInv, IXTypeBinding origType )
    //@formatter:on
    {
      // Because the level drops at each call, this check also ends self-recursive or mutually
      // recursive call chains.
      if( level == 0 )
        return initFields;

      IXBlock body = mdecl.getBody();
      if( body == null )
        return initFields;

      List assigns = body.findNodes( new int[]
      { IXASTNode.ASSIGNMENT } );
      int size = assigns.size();
      for( int i = 0; i < size; i++ )
      {
        IXAssignment assign = (IXAssignment) assigns.get( i );

        IXExpression lhs = assign.getLeftHandSide();
        IXExpression rhs = RulesUtil.findExpression( assign.getRightHandSide() );

        Object rhsEval = null;
        IXVariableBinding fieldBind = null;

        // Only left-hand sides that are IXName nodes are considered. Any other left-hand
        // expression leaves fieldBind null and is skipped.
        if( lhs instanceof IXName )
        {
          IXBinding bind = ( (IXName) lhs ).resolveBinding();
          if( !isNullBinding( bind ) )
          {
            if( bind.getKind() == IXBinding.VARIABLE )
            {
              fieldBind = (IXVariableBinding) bind;
              // Keeps the binding only for a non-static field. Locals, parameters and static
              // fields are dropped.
              if( !( fieldBind.isField() && !XModifierUtil.isStatic( fieldBind
                .getModifiers() ) ) )
                fieldBind = null;
            }
          }
        }

        if( !isNullBinding( fieldBind ) )
        {
          IXTypeBinding tbind = fieldBind.getType();
          // Primitive fields are skipped.
          if( !isNullBinding( tbind ) && !tbind.isPrimitive() )
          {
            IXTypeBinding declType = fieldBind.getDeclaringClass();
            // Fields whose declaring class is unknown or is not the test class itself, such as
            // inherited fields, are not recorded.
            if( !( isNullBinding( declType ) || !declType.equals( origType ) ) )
            {
              try
              {
                rhsEval = ExprEvaluateUtil.evaluate( rhs );
              }
              catch( Exception ebs )
              {
                //Don't worry about it... we're just trying to get the right answer.
              }
              // If evaluation fails, rhsEval stays null and the assignment is still recorded. Only
              // a value that evaluates to a NullObject is left out.
              if( !( rhsEval instanceof NullObject ) )
              {
                // The list for a field is created on first use. Repeated assignments append
                // further nodes rather than replacing earlier ones.
                List<IXExpression> initList = initFields.get( fieldBind );
                if( initList == null )
                {
                  initList = new ArrayList<IXExpression>();
                  initFields.put( fieldBind, initList );
                }
                // At the top level, the field reference is recorded. Below it, the set-up
                // invocation that started the chain is recorded. For example, if setUp calls
                // init() and init() calls load(), which assigns x, then the init() call is
                // recorded for x.
                if( origInv == null )
                  initList.add( lhs );
                else
                  initList.add( origInv );
              }
            }
          }
        }
      }

      // Each resolved callee is scanned with one level less. The results go into the same map.
      List methInvs = body.findNodes( new int[]
      { IXASTNode.METHOD_INVOCATION } );
      size = methInvs.size();
      for( int i = 0; i < size; i++ )
      {
        IXMethodInvocation methInv = (IXMethodInvocation) methInvs.get( i );

        IXMethodBinding mbind = methInv.resolveMethodBinding();

        if( !isNullBinding( mbind ) )
        {
          IXMethodDeclaration mdecl2 = null;
          try
          {
            // If getting the declaration throws, mdecl2 stays null and the call is not followed.
            mdecl2 = mbind.getMethodDeclaration();
          }
          catch( Exception ebs )
          {
          }

          if( mdecl2 != null )
          {
            // Once origInv is set, it is passed down unchanged so that every deeper assignment
            // maps back to the same set-up call.
            if( origInv == null )
              getInitializedFields( mdecl2, level - 1, initFields, methInv,
                origType );
            else
              getInitializedFields( mdecl2, level - 1, initFields, origInv,
                origType );
          }
        }
      }

      // The map passed in is filled in place and returned.
      return initFields;
    }

    //@formatter:off
    private void removeNulledFields(
      Map<IXVariableBinding,List<IXExpression>> initFields, IXMethodDeclaration mdecl, int level )
    //@formatter:on
    {
      // Follows the same path as getInitializedFields, but without the primitive or
      // declaring-class filters. Any matching instance field is a candidate for removal.
      if( level == 0 )
        return;

      IXBlock body = mdecl.getBody();
      if( body == null )
        return;

      List assigns = body.findNodes( new int[]
      { IXASTNode.ASSIGNMENT } );
      int size = assigns.size();
      for( int i = 0; i < size; i++ )
      {
        IXAssignment assign = (IXAssignment) assigns.get( i );
        IXExpression lhs = assign.getLeftHandSide();
        IXExpression rhs = RulesUtil.findExpression( assign.getRightHandSide() );
        Object rhsEval = null;
        IXVariableBinding fieldBind = null;

        if( lhs instanceof IXName )
        {
          IXBinding bind = ( (IXName) lhs ).resolveBinding();
          if( !isNullBinding( bind ) )
          {
            if( bind.getKind() == IXBinding.VARIABLE )
            {
              fieldBind = (IXVariableBinding) bind;
              if( !( fieldBind.isField() && !XModifierUtil.isStatic( fieldBind
                .getModifiers() ) ) )
                fieldBind = null;
            }
          }
        }

        if( !isNullBinding( fieldBind ) )
        {
          try
          {
            // If evaluation throws, rhsEval stays null and the field is kept.
            rhsEval = ExprEvaluateUtil.evaluate( rhs );
          }
          catch( Exception ebs )
          {
            //Don't worry about it... we're just trying to get the right answer.
          }

          if( rhsEval instanceof NullObject )
          {
            // Removes every recorded assignment for the field at once. Removing a field that is
            // not in the map does nothing.
            initFields.remove( fieldBind );
          }
        }
      }

      List methInvs = body.findNodes( new int[]
      { IXASTNode.METHOD_INVOCATION } );
      size = methInvs.size();
      for( int i = 0; i < size; i++ )
      {
        IXMethodInvocation methInv = (IXMethodInvocation) methInvs.get( i );

        IXMethodBinding mbind = methInv.resolveMethodBinding();

        if( !isNullBinding( mbind ) )
        {
          IXMethodDeclaration mdecl2 = null;
          try
          {
            mdecl2 = mbind.getMethodDeclaration();
          }
          catch( Exception ebs )
          {
          }

          if( mdecl2 != null )
          {
            // No origin needs tracking here, because only the map entry is removed.
            removeNulledFields( initFields, mdecl2, level - 1 );
          }
        }
      }
    }
  }

  /**
   * Returns exactly the list the checker stored, converted through the rule's static helper.
   */
  private static final class TearDownError implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
    {
      List<JtestError> errors = (List<JtestError>) node.getAttribute( "ERRORS" );
      return SIFN.toJtestErrorArray( errors );
    }
  }

  /**
   * Key of the stored integer setting that the checker reads as its call-depth limit.
   */
  public final static String MAX_LEVEL = "MAX_LEVEL";
  /**
   * With a depth of 5, the scan covers set-up plus four nested levels of called methods.
   */
  public final static int DEFAULT_MAX_LEVEL = 5;

}
