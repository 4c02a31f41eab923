/*
 * Reports `readLine` calls on `java.io.Reader` subtypes in two shapes. The first is a call made
 * directly on the result of `readLine`. The second is a `readLine` result stored in a variable
 * whose first use in the following statement sits under an ancestor of the node type tested in
 * `isInCall`. `ReadLineChecker` decides for each method invocation. In the second shape,
 * `isInCall` stores the matched ancestor as the global "ERR_NODE" attribute. `ReadLineError`
 * positions the error there, and falls back to the invocation when that attribute is null.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * </pre>
 * <b>Description:</b><br>
 * Enforces the following rule(s): <i>"Don't Call Readline Directly 
 * Within the Condition of While or For Loops."</i>.
 * <p>
 *   <p><i>The following are code examples for the rule(s):</i>
 *   <p> <b><code>&bull; PB:IDRL</code></b>
 *   <p><pre><code> 
 *	    while ( (str = myStrea.readLine()) != null) { ... }   // violation 
 *	
 *      while ( (str = getNextLine()) != null) { ... }        // ok
 *      
 *      BufferedReader file = new BufferedReader(new FileReader("foo.txt"));
 *		    
 *	    String line;
 *	    while ( (line = file.readLine()) != null) { ... }     // violation 
 *	    
 *	    String line = file.readLine();                        // ok
 *	    while (line != null) { 
 *        ...
 *	      line = myStrea.readLine();
 *      }
 *  </code></pre>
 * <pre>
 */
public final class IDRL extends JavaRule {
   private static final class ReadLineChecker implements IJavaNodeChecker {
      
      private static final String READ_LINE = "readLine"; //$NON-NLS-1$

      /**
       * In the first shape the outer call's own name is not checked. For "r.readLine().trim()",
       * the `trim` invocation is reported because its receiver is a `readLine` on a Reader
       * subtype.
       */
      public CheckType.CType check(Node node, IXASTNode javanode) {
         IXMethodInvocation methInv = (IXMethodInvocation)javanode;
         IXMethodAccess methAcc     = methInv.getMethodAccess();
         // Without a method access there is no receiver to test.
         if (methAcc == null)
            return ICheckerType.FALSE;

         IXExpression expr = RulesUtil.findExpression(methAcc.getExpression());
         if (expr == null)
            return ICheckerType.FALSE;

         if (expr.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            IXMethodBinding methBind = ((IXMethodInvocation)expr).resolveMethodBinding();
            if (!isValid(methBind))
               return ICheckerType.FALSE;
            return ICheckerType.TRUE;
         }
         // Any other receiver, such as a plain variable, sends the invocation itself through the
         // separate-statement test.
         return (checkSeparateLines(methInv)) ? ICheckerType.TRUE : ICheckerType.FALSE;
      }

      /**
       * True when the invocation is a Reader `readLine` inside an assignment statement or a
       * variable declaration statement, the next statement is one of those two kinds, and the
       * first name in it equal to the assigned variable passes `isInCall`. Example: "line =
       * r.readLine();" followed by a statement that uses line.
       */
      private static boolean checkSeparateLines(IXMethodInvocation methInv) {
         IXMethodBinding mbind = methInv.resolveMethodBinding();
         if (!isValid(mbind))
            return false;
         
         IXStatement stmt = methInv.getEnclosingStatment();
         if (stmt == null) {
        	return false;
         }

         if (stmt.getNodeType() == IXASTNode.EXPRESSION_STATEMENT) { // check for case a = b.readLine();
            IXExpression expr = ((IXExpressionStatement)stmt).getExpression().getRidOfParenthesizedExpression();
            // An expression statement that is not an assignment, such as a bare "r.readLine();",
            // does not match.
            if (expr.getNodeType() != IXASTNode.ASSIGNMENT)
               return false;
         } else {
            if (stmt.getNodeType() != IXASTNode.VARIABLE_DECLARATION_STATEMENT)
               return false;
         }

         // A null here means the value is not stored in a plain named variable, so there is
         // nothing to follow into the next statement.
         String varName = getVariableName(methInv);
         if (varName == null)
            return false;

         // The following statement is found through tokens: the node after this statement's last
         // token, skipping whitespace and comments.
         IXASTNode last = stmt.getLastNonWhitespaceToken();
         IXASTNode next = last.getNextNonWhitespaceAndCommentNode();
         // A matching statement with no following node raises `IllegalStateException` instead of
         // returning false.
         if (next == null)
            throw new IllegalStateException("Next is null"); //$NON-NLS-1$
         if (next.getNodeType() != IXASTNode.EXPRESSION_STATEMENT
             && next.getNodeType() != IXASTNode.VARIABLE_DECLARATION_STATEMENT)
            return false;

         // Only the first name equal to `varName` decides the result; later occurrences are never
         // examined. The match is by identifier text, not by binding.
         List<IXSimpleName> simpNames = next.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
         Iterator<IXSimpleName> iter = simpNames.iterator();
         while (iter.hasNext()) {
            IXSimpleName sn = iter.next();	
            if (sn.getIdentifier().equals(varName)) {
               if (isInCall(sn)) {
                  return true;
               }
               return false;
            }
         }

         return false;
      }

      /**
       * Climbs from the invocation to the nearest enclosing declaration fragment or assignment. It
       * returns the declared name, or the identifier on the left side when that side is a simple
       * name. Targets such as "this.x" or an array element give null.
       */
      private static String getVariableName(IXMethodInvocation methInv) {
         IXASTNode parent = methInv.getParent();
         while (parent != null) {
            if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT
                || parent.getNodeType() == IXASTNode.ASSIGNMENT)
               break;
            parent = parent.getParent();
         }
         if (parent == null)
            return null;
      
         if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)parent;
            return frag.getName().getIdentifier();
         } else if (parent.getNodeType() == IXASTNode.ASSIGNMENT) {
            IXAssignment assign = (IXAssignment)parent;
            IXExpression lhs = assign.getLeftHandSide();
            if (lhs.getNodeType() != IXASTNode.SIMPLE_NAME)
               return null;
      
            return ((IXSimpleName)lhs).getIdentifier();
         } else 
            return null;
      }

      /**
       * Walks up from the name. The first ancestor of node type -122 gives true and is recorded as
       * "ERR_NODE". Reaching an infix expression or a method invocation first, or running out of
       * parents, gives false. For example, "if (line != null)" stops at the "!=" infix.
       */
      private static boolean isInCall(IXSimpleName sn) {
         IXASTNode parent = sn.getParent();

         while (parent != null) {
            if (parent.getNodeType() == -122) {
               // A static global attribute, read back by `ReadLineError` to position the error.
               Node.setGlobalAttribute("ERR_NODE", parent);
               return true; 
            }
            if (parent.getNodeType() == IXASTNode.INFIX_EXPRESSION)
               return false;
            if (parent.getNodeType() == IXASTNode.METHOD_INVOCATION)
               return false;

            parent = parent.getParent();
         }

         return false;
      }
      
      /**
       * Accepts only a resolved method named "readLine" whose declaring class has `java.io.Reader`
       * among its superclasses according to `isSuperClassContain`. For example,
       * `BufferedReader.readLine` qualifies.
       */
      private static boolean isValid(IXMethodBinding methBind) {
         if (isNullBinding(methBind))
            return false;
      
         IXTypeBinding typeBind = methBind.getDeclaringClass();
         if (!typeBind.isSuperClassContain("java.io.Reader", true) )
              return false;
         
         String name = methBind.getName();
         if (!READ_LINE.equals(name) )
         	return false;
                 
         return true;
      }
   }


   private static final int[] METH_INVS = new int[] { IXASTNode.METHOD_INVOCATION };
   
   

   public IDRL(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node head_node) {
      head_node.setNodeChecker(new ReadLineChecker());
      head_node.setErrorDisplay(new ReadLineError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return METH_INVS;
   }

   private final class ReadLineError implements IJavaErrorDisplay {

      public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                         Node<IXASTNode, IXCompilationUnit> node) {
         
         // Set by `isInCall`; when it is null, the error falls back to the first node passed in.
         IXASTNode methAcc = (IXASTNode)Node.getGlobalAttribute("ERR_NODE");
         JtestError err;
         if (methAcc != null)
            err = new JtestError(getPosition(methAcc), getErrorMessage(1));
         else
            err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(1));
         
         return JavaRule.toJtestErrorArray(err);
      }
   }
}
