/*
 * Reports string concatenations in which two or more numeric primitive operands sit next to each
 * other. For each infix expression whose type resolves to java.lang.String, the checker lists its
 * operands left to right and cuts them into runs of adjacent numeric primitives, with char and
 * boolean excluded. It records the source span of each run of two or more as an Integer array in a
 * list stored under the node's ERROR attribute. ExpressionError later turns each stored span into
 * its own error, so one expression can yield several.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.common.math.UInteger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings( { "rawtypes", "unchecked" } )
public final class DCP extends JavaRule {

  /**
   * <p>
   * Description:  This class is implements of IJavaNodeChecker
   * </p>
   *
   */
  private final static class ExpressionChecker implements IJavaNodeChecker {

     /**
      * For "a" + 1 + 2 the operands are "a", 1, 2; the first run is [1, 2], size 2, so the span
      * from 1 to 2 is recorded. An expression not of type String, such as 1 + 2 of type int,
      * returns FALSE at once.
      */
     @Override
     public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXInfixExpression infixexp = (IXInfixExpression)javanode;
      final IXTypeBinding tb = infixexp.resolveTypeBinding();
      if ( !isNullBinding( tb ) ) {
         if ( IJavaCommonTypeNames.JAVA_LANG_STRING.equals( tb.getQualifiedName() ) ) {
            final List list = getList(infixexp);
            // Each getPimitiveList call removes at least one element from list, so the loop ends
            // once every operand has been consumed.
            while (list.size() > 0 ) {
               final List primlist = getPimitiveList(list);
               final int size = primlist.size();
               if ( size > 1 ) {
                  // Spans from all runs accumulate in the same list; a lone number, as in "a" + 1,
                  // records nothing.
                  List errors = (List)node.getAttribute( "ERROR" );
                  if ( errors == null) {
                     errors = new ArrayList();
                  }
                  final IXASTNode first = (IXASTNode)primlist.get( 0 );
                  final IXASTNode last = (IXASTNode)primlist.get( size - 1 );
                  // The order is start line and start column of the first operand, then end line
                  // and end column of the last; ExpressionError reads the same order.
                  final Integer[] pos = new Integer[4];
                  pos[0] = UInteger.get( first.getStartLine() );
                  pos[1] = UInteger.get( first.getStartColumn() );
                  pos[2] = UInteger.get( last.getEndLine() );
                  pos[3] = UInteger.get( last.getEndColumn() );
                  errors.add(pos);
                  node.setAttribute("ERROR",errors);
               }
            }
            return node.containsAttribute("ERROR") ? ICheckerType.TRUE : ICheckerType.FALSE ;
         }
         return ICheckerType.FALSE;
      }
      return ICheckerType.FALSE;
   }


    /**
     * Left operand, right operand, then any extended operands, giving source order for chains like
     * a + b + c + d.
     */
    private static List getList(final IXInfixExpression exp){
       final List newlist = new ArrayList();
        newlist.add(exp.getLeftOperand());
        newlist.add(exp.getRightOperand());
        final List list = exp.extendedOperands();
        for (final Iterator i = list.iterator(); i.hasNext(); ) {
           final IXExpression e = (IXExpression)i.next();
           newlist.add( e );
        }
        return newlist;
    }

    /**
     * Consumes list from the front: leading operands that are not numeric primitives are dropped,
     * the next run of numeric primitives is moved into the result, and the first non-matching
     * operand after that run stops the loop and stays in list for the next call. An operand with
     * an unresolved type counts as non-matching.
     */
    private static List getPimitiveList(final List list) {
       final List primlist = new ArrayList();
        boolean start = false;
        while (list.size() > 0) {
           final IXExpression element = (IXExpression)list.get( 0 );
           final IXTypeBinding tb = element.resolveTypeBinding();
           if ( !isNullBinding( tb ) && tb.isPrimitive() && !tb.isArray() && !tb.isCharType() && !tb.isBooleanType() ) {
                start = true;
                primlist.add( list.remove( 0 ) );
            } else if ( start ) {
                break;
            } else {
                list.remove( 0 );
            }
        }
        return primlist;
    }
  }

   private static final int[] NODE_TYPES = new int[] {
      IXASTNode.INFIX_EXPRESSION
   };

   public DCP(final JtestRuleTemplate ruleTemplate) {
      super( ruleTemplate );
   }

   /*
    * (non-Javadoc)
    * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build()
    */
   @Override
   protected void build(final Node head_node ) {
      head_node.setNodeChecker(new ExpressionChecker());
      head_node.setErrorDisplay(new ExpressionError());
   }

   /*
    * (non-Javadoc)
    * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
    */
   @Override
   protected int[] getHeadNodeTypes() {
      return NODE_TYPES;
   }

  // Non-static so it can use the enclosing rule's getErrorMessage; builds one JtestError for each
  // span the checker stored.
  private final class ExpressionError implements IJavaErrorDisplay {


      @Override
      public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode,IXCompilationUnit> node) {
        final List<JtestError> errors = new ArrayList<JtestError>();
        final List<Integer []> positions = (List<Integer []>)node.getAttribute( "ERROR" );
        for (final Iterator i = positions.iterator(); i.hasNext(); ) {
          final Integer[] pos = (Integer[])i.next();
          final JtestError error = new JtestError(pos[0].intValue(), pos[1].intValue(), pos[2].intValue(), pos[3].intValue(), getErrorMessage(1));
          errors.add(error);
        }

        return toJtestErrorArray( errors);
      }

  }
}
