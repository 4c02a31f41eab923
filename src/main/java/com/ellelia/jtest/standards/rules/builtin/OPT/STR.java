package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * OPT.STR: Do not use inefficient String literal expressions.
 */
public final class STR extends JavaRule
{
  /**
   * Head nodes for this rule: assignment, infix expression, method invocation.
   */
  private static final int [] HEAD_NODES = new int[] {
    IXASTNode.ASSIGNMENT,
    IXASTNode.INFIX_EXPRESSION,
    IXASTNode.METHOD_INVOCATION
  };
  
  private static final String APPEND = "append"; //$NON-NLS-1$
  private static final String JAVA_LANG_STRINGBUFFER = "java.lang.StringBuffer"; //$NON-NLS-1$
  private static final String JAVA_LANG_STRINGBUILDER = "java.lang.StringBuilder"; //$NON-NLS-1$

  /**
   * Creates a new instance of STR
   * @param ruleTemplate the definition of this rule.
   */
  public STR(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }
  
  /**
   * Build the decision tree for this rule.
   */
  @Override
  protected void build(final Node head_node)
  {
    head_node.setNodeChecker( new StringChecker() );
    head_node.setErrorDisplay( new StringError() );
  }

  /**
   * Return an array of the node types with which the 
   * decision tree of this rule starts.
   */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  private final class StringChecker implements IJavaNodeChecker
  {
    /**
     * Check for expressions.
     */
    @Override
    public CheckType.CType check( final Node node, final IXASTNode javanode )
    {
      // Holds each one-character literal to report. When it stays empty, the check returns FALSE.
      final List<IXStringLiteral> errors = new ArrayList<IXStringLiteral>();
      
      int nodeType = javanode.getNodeType();
      if (nodeType == IXASTNode.ASSIGNMENT) {
          final IXAssignment assign = (IXAssignment)javanode;
          checkAssignment(errors, assign);        	
      }
      else if (nodeType == IXASTNode.INFIX_EXPRESSION) {
          final IXInfixExpression infixExpr = (IXInfixExpression)javanode;
          checkInfixExpression(errors, infixExpr);
      }
      else if (nodeType == IXASTNode.METHOD_INVOCATION) {
          final IXMethodInvocation methInv = (IXMethodInvocation)javanode;
          checkMethodInvocation(errors, methInv);
      }
      
      if ( errors.size() > 0 )
      {
        // The key must match the one StringError reads back.
        node.setAttribute( "ERROR", errors ); //$NON-NLS-1$
        return TRUE; 
      }

      return FALSE;      
    }   
    
    /**
     * Flags s += "x" only. The operator must be +=, the left side must resolve to
     * java.lang.String, and the right side must itself be a one-character literal.
     */
    private void checkAssignment(final List<IXStringLiteral> errors, final IXAssignment assign)
    {
        final IXAssignment.Operator op = assign.getOperator();
        if (!IXAssignment.Operator.PLUS_ASSIGN.equals(op)) {
        	return;
        }
        final IXExpression lhs = assign.getLeftHandSide();
        if (isString(lhs)) {
            IXExpression rhs = assign.getRightHandSide();
            checkStringLiteral(errors, rhs);
        }
    }
    
    /**
     * Only a + chain is judged. Its operands are flattened into one list in source order (left,
     * right, then extended operands), and the whole list is judged at once.
     */
    private void checkInfixExpression(final List<IXStringLiteral> errors, final IXInfixExpression infix)
    {
      if (!IXInfixExpression.Operator.PLUS.equals(infix.getOperator())) {
          return;
      }
      
      final List<IXASTNode> store = new Vector<IXASTNode>();
      setListOfExpression(errors, store, infix);
      final IXASTNode[] list = store.toArray(new IXASTNode[store.size()]);
      
      collectErrors(errors, list);
    }
    
    private void checkMethodInvocation(final List<IXStringLiteral> errors, final IXMethodInvocation methInv)
    {
        if (isAppendMethod(methInv)) {
            // Element 0 exists because isAppendMethod accepts only bindings with exactly one
            // parameter.
            @SuppressWarnings("unchecked")
            final IXExpression arg = methInv.arguments().get(0);
            checkStringLiteral(errors, arg);
        }
    }
    
    private void checkStringLiteral(final List<IXStringLiteral> errors, final IXExpression expr)
    {
        if (expr.getNodeType() == IXASTNode.STRING_LITERAL) {
        	final IXStringLiteral strLit = (IXStringLiteral)expr;
        	// Empty and longer literals are not reported.
        	if (isSingleCharacterStringLiteral(strLit)) {
        		errors.add(strLit);
        	}
        }
    }
    
    /**
     * Reports one-character literals in a flattened + chain. For example, in "a" + 1 + s the
     * leading "a" is excused because a number follows it. In i + "a" + s, "a" is reported because
     * a String follows it.
     */
    private void collectErrors(final List<IXStringLiteral> errors, final IXASTNode[] list)
    {
        // Determine the number of strings in the list
      if ( list.length <= 1 ) {
    	  return;
      }
      int string_count = 0;
      for ( int i = 0; i < list.length; i++ )
      {
        final IXExpression exp = (IXExpression)list[ i ];
        if ( exp.getNodeType() == IXASTNode.STRING_LITERAL ) {
          string_count++;
        } else {
          final IXTypeBinding tb = exp.resolveTypeBinding();
          if ( !isNullBinding(tb) && IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tb.getQualifiedName()) ) {
            string_count++;
          }
        }
      }
      // Fewer than two String operands means nothing is reported. For example, i + "a" counts one.
      if( string_count <= 1 ) {
        return;
      }

      // If there is more than one string in the list, we need to determine which elements
      //  are to be disregarded
      // When we encounter the first error, determine potentially legal elements and skip them
      //  This means the initial single character string and the element following, to the extent
      //  that both are legal

      // Skip potentially legal initial elements
      int j = 0;
      // When the loop below ends, j is the first element it did not excuse. The reporting loop
      // starts there.
      boolean accept = false;
      // Leading primitives and wrappers are skipped. A leading one-character literal is excused
      // when the next element is a primitive, a wrapper or another one-character literal. Only one
      // literal is excused; the loop stops on a second one.
      for ( j = 0; j < list.length; j++ )
      // Find the first error and determine potentially legal elements
      {
        if ( list[ j ] instanceof IXExpression )
        {
          final IXExpression exp = (IXExpression)list[ j ];

          // START: Determine potentially legal elements

          // Disregard natural numbers and Wrapper elements
          if ( isPrimitiveOrWrapper(exp) ) {
            continue;
          }
          // Disregard the initial single character string
    
          // Is the current element a string?
          if ( exp.getNodeType() == IXASTNode.STRING_LITERAL )
          {
            final IXStringLiteral sl = (IXStringLiteral)exp;
            // Is the string a single character string?
            if ( !isSingleCharacterStringLiteral(sl) ) {
              break; // ERROR -- not a single character string, so exit loop
            }
          } else {
            break; // ERROR -- not a string constant, so exit loop
          }
          // Does the current element have one that follows it?
          if ( j + 1 < list.length && list[ j + 1 ] instanceof IXExpression )
          {
            // Is the element following legal?
            final IXExpression exp2 = (IXExpression)list[ j + 1 ];
            if ( !isPrimitiveOrWrapper(exp2) )
            {
              // Is the following element a string?
              if ( exp2.getNodeType() == IXASTNode.STRING_LITERAL )
              {
                final IXStringLiteral sl2 = (IXStringLiteral)exp2;
                // Is the following string a single character string?
                if ( !isSingleCharacterStringLiteral(sl2) ) {
                  break; // ERROR -- not a single character string, so exit loop
                }
              } else {
                break; // ERROR -- not a string constant, so exit loop
              }
            }
          }
          // A second excusable literal stops the skip here, so the reporting loop examines it.
          if ( accept ) {
            break; // Already accepted 2 elements, so exit loop
          }
          accept = true;
          // END: Determine potentially legal elements
        }
      }

      // Add the errors to returned list
      for ( ; j < list.length; j++ )
      // Follow expression for errors starting at the current position
      {
        // From j on, only one-character literals can be reported. Other elements are passed over.
        if ( list[ j ].getNodeType() == IXASTNode.STRING_LITERAL )
        {
          final IXStringLiteral sl = (IXStringLiteral)list[ j ];
          if ( isSingleCharacterStringLiteral(sl) )
          // When a single character string is encountered, check to determine if error
          //   or might be acceptable
          {
            // A one-character literal in the last position is always reported.
            if ( j + 1 < list.length )
            // Check if there is a follow-on expression
            {
              final IXExpression xe = (IXExpression)list[ j + 1 ];
              // Any String-typed element before the literal means + already concatenates, so the
              // literal is reported.
              if ( isPrefacedByString(list,j) )
              // Check if preceded by string element
              {
                // Yes, so + operator will be string concatenator -- look no further!
              }
              else     // No, need to keep looking
              {
                // An infix element here comes from a parenthesized group. It counts as String only
                // if one of its operands resolves to String.
                if ( xe.getNodeType() == IXASTNode.INFIX_EXPRESSION )
                // Check if follow-on is also infix expression
                {
                  final IXInfixExpression xie = (IXInfixExpression)xe;
                  if ( !hasStringOperand(xie))
                  // Check if infix expression has a string operand
                  {
                    // No, so no error
                    continue;
                  }
                }
                else         // Check if follow is a string as well
                {
                  if ( !isString( xe ) ) {
                    // No, so no error
                    continue;
                  }
                }
              }
            }
            errors.add( sl );
          }
        }
      }
    }

    private boolean hasStringOperand(final IXInfixExpression xie)
    {
      final List<IXExpression> operands = xie.getAllOperands();
      for(final Iterator<IXExpression> iter = operands.iterator(); iter.hasNext(); ) {
        final IXExpression xe = iter.next();
        if ( isString(xe) ) {
          return true;
        }
      }
      return false;
    }

    /**
     * Matches only a one-parameter append declared on StringBuffer or StringBuilder. An unresolved
     * binding never matches.
     */
    private boolean isAppendMethod(final IXMethodInvocation methInv)
    {
        final IXMethodBinding methBind = methInv.resolveMethodBinding();
        if (isNullBinding(methBind)) {
        	return false;
        }
        
        final String sName = methBind.getName();
        if (!APPEND.equals(sName)) {
        	return false;
        }
        
        // Only single-argument append calls are checked
        if (methBind.getParameterTypes().length != 1) {
        	return false;
        }
        
        final IXTypeBinding typeBind = methBind.getDeclaringClass();
        final String sQN = typeBind.getQualifiedName2();
        if (!(JAVA_LANG_STRINGBUFFER.equals(sQN) ||
                JAVA_LANG_STRINGBUILDER.equals(sQN))) {
        	return false;
        }
        return true;
    }

    /**
     * Scans elements 0 to end-1. The element at end is not included.
     */
    private boolean isPrefacedByString(final IXASTNode[] list, final int end)
    // Iterates through the elements preceding 'end' to see if any of them have a String binding
    //   If one is found, returns true, otherwise returns false
    {
      for ( int i = 0; i < end; i++ )
      {
        final IXExpression xe = (IXExpression)list[ i ];
        if ( isString(xe) ) {
          return true;
        }
      }
      return false;
    }

    /**
     * Returns whether the expression reports a Natural Number, Character, Wrapper, or
     *   equivalent type.
     */
    private boolean isPrimitiveOrWrapper(final IXExpression exp)
    {
      // An unresolved type is treated as neither a primitive nor a wrapper, so in collectErrors it
      // ends the skip loop.
      final IXTypeBinding tb = exp.resolveTypeBinding();
      if (isNullBinding(tb)) {
          return false;
      }
      else if (tb.isPrimitive() 
              || tb.isPrimitiveOrWrapperBoolean()
              || tb.isPrimitiveOrWrapperByte()
              || tb.isPrimitiveOrWrapperChar()
              || tb.isPrimitiveOrWrapperDouble()
              || tb.isPrimitiveOrWrapperFloat()
              || tb.isPrimitiveOrWrapperInteger()
              || tb.isPrimitiveOrWrapperLong()
              || tb.isPrimitiveOrWrapperShort())
      {
    	  return true;
      }
      return false;
    }

    /**
     * Returns whether the string literal is of length 1.
     */
    private boolean isSingleCharacterStringLiteral( final IXStringLiteral sl )
    {
      final String value = sl.getLiteralValue();
      if( value.length() == 1 ) {
        return true;
      }
      return false;
    }

    /**
     * Returns whether the expression has a binding of type String.
     */
    private boolean isString(final IXExpression xe)
    {
        // An unresolved binding is treated as not String.
        final IXTypeBinding ixtb = xe.resolveTypeBinding();
        if (!isNullBinding(ixtb)) {
            final String qn = ixtb.getQualifiedName2();
            if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)) {
            	return true;
            }
        }
        return false;
    }

    /**
     * Flattens nested infix expressions, whatever their operator. A parenthesized group is handled
     * differently from other nodes.
     */
    private void setListOfExpression( final List<IXStringLiteral> errors, final List<IXASTNode> list, final IXASTNode node )
    {
      if (node.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
      	final IXInfixExpression infix = (IXInfixExpression)node;
          setListOfExpression(errors, list, infix.getLeftOperand());
          setListOfExpression(errors, list, infix.getRightOperand());
          final List<IXExpression> extra = infix.extendedOperands();
          for(final Iterator<IXExpression> iter = extra.iterator(); iter.hasNext(); ) {
            final IXASTNode next = iter.next();
            setListOfExpression(errors, list, next);
          }
          return;
      }
      else if( node.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION )
      {
        final IXParenthesizedExpression pexp = (IXParenthesizedExpression)node;
        final IXExpression inside = pexp.getExpression();
        final List<IXASTNode> plist = new Vector<IXASTNode>();
        setListOfExpression( errors, plist, inside );
        // The contents of the parentheses are judged as a chain of their own. The inner expression
        // then joins the outer list as one element, so its operands are not judged again in the
        // outer chain.
        collectErrors( errors, plist.toArray( new IXASTNode[ plist.size() ] ) );
        list.add( inside );
      }
      else
      
        list.add( node );
    }
  }

  /**
   * Class to display errors.
   */
  private final class StringError implements IJavaErrorDisplay
  {
    /**
     * Display the error.
     */
    @Override
    public List<IJtestError> getErrors(
      final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node)
    {
      // This is the list stored under "ERROR" by StringChecker.check. It is null when check stored
      // nothing.
      final List<IXStringLiteral> strs = (List<IXStringLiteral>)node.getAttribute("ERROR"); //$NON-NLS-1$
      final List<JtestError> errors = new ArrayList<JtestError>();
      if (strs != null) {
    	  for(final Iterator<IXStringLiteral> iter = strs.iterator(); iter.hasNext(); ) {
              final IXStringLiteral literal = iter.next();
              final String value = literal.getEscapedValue();
              // Drops the first and last characters of the escaped text, so for the literal "x"
              // the message gets x.
              final JtestError error = new JtestError(getPosition(literal), getErrorMessage(1, value.substring(1, value.length()-1)));
              errors.add(error);
          }
      }
      
      return toJtestErrorArray( errors );
    }
  }
}
