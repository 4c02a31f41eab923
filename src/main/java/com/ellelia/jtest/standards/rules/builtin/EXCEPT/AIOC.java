/*
 * Flags instanceof tests inside a catch clause whose left operand is that clause's exception
 * variable and whose tested type has java.lang.Throwable in its superclass chain. Both plain
 * instanceof and pattern instanceof nodes go to one checker. It pulls out the left name, the
 * instanceof keyword and the tested type, then finds the enclosing catch clause, compares names
 * and resolves the type. A violation stores a single error at the keyword under the "ERROR"
 * attribute and returns TRUE. Any check that fails returns FALSE and records nothing.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypePattern;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Flags instanceof checks of a catch clause's exception variable against a Throwable type
 * inside that catch clause.
 */
public class AIOC extends JavaRule
{
   public AIOC(final JtestRuleTemplate builtinTemplate)
   {
      super(builtinTemplate);
   }

   // instanceof expressions and pattern instanceof expressions
   private final static int[] NODE_TYPES = 
      new int[]{ 
         IXASTNode.INSTANCEOF_EXPRESSION, 
         IXASTNode.PATTERN_INSTANCEOF_EXPRESSION
    };

   protected int[] getHeadNodeTypes()
   {
      return NODE_TYPES;
   }

   protected void build(Node<IXASTNode, IXCompilationUnit> head_node)
   {
      head_node.setNodeChecker(new NodeChecker());
      head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   private class NodeChecker implements IJavaNodeChecker
   {
      /**
       * Both branches must set leftOp, instanceofKeyword and rightOp before the shared
       * catch-clause checks below; each early return means the node is not a violation.
       */
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
      {
         IXSimpleName leftOp;
         IXSyntaxKeyword instanceofKeyword;
         IXType rightOp;
         
         if (javaNode.getNodeType() ==  IXASTNode.INSTANCEOF_EXPRESSION) {
	         IXInstanceofExpression instanceofExpression = (IXInstanceofExpression)javaNode;
	         IXExpression leftOperand = instanceofExpression.getLeftOperand();
	         // Only a bare name such as `e instanceof IOException` is checked; qualified names,
	         // field accesses and method calls on the left are ignored.
	         if (leftOperand.getNodeType() != IXASTNode.SIMPLE_NAME)
	         {
	            return FALSE;
	         }
	         leftOp = (IXSimpleName) leftOperand;
	         
	         if (!checkLeftOperand(leftOp))
	         {
	            return FALSE;
	         }
	         
	         instanceofKeyword = instanceofExpression.getInstanceofKeyword();
	         rightOp = instanceofExpression.getRightOperand();
         } else {
	         IXPatternInstanceOfExpression patternInstanceOfExpression = (IXPatternInstanceOfExpression)javaNode;
	         IXExpression leftOperand = patternInstanceOfExpression.getLeftOperand();
	         if (leftOperand.getNodeType() != IXASTNode.SIMPLE_NAME)
	         {
	            return FALSE;
	         }
	         leftOp = (IXSimpleName) leftOperand;
	         
	         if (!checkLeftOperand(leftOp))
	         {
	            return FALSE;
	         }
	         
	         instanceofKeyword = patternInstanceOfExpression.getInstanceofKeyword();
	         // Only a type pattern gives a type to test; any other pattern kind is ignored.
	         if (!(patternInstanceOfExpression.getPattern() instanceof IXTypePattern))
	         {
	            return FALSE;
	         }
	         IXTypePattern pattern = (IXTypePattern)patternInstanceOfExpression.getPattern();
	         // For `e instanceof IOException io` the tested type is IOException, taken from the
	         // pattern variable's declared type.
	         rightOp = pattern.getPatternVariable().getType();
         }
         
         /*
         * now get the catch clause that this is in
         * and check if the exception name == variableName
         */
         IXCatchClause enclosingCatch = javaNode.getEnclosingNode(
         	IXASTNode.CATCH_CLAUSE);
         // An instanceof test outside any catch clause is never flagged.
         if (enclosingCatch == null)
         {
            return FALSE;
         }
         // The catch variable and the left operand are matched by name text, not by binding.
         String catchParamQName = enclosingCatch.getException().getName().getFullyQualifiedName();
         if (!catchParamQName.equals(leftOp.getFullyQualifiedName()))
         {
            return FALSE;
         }

         // now just check if the type is a subclass of java.lang.Throwable
         if (!isThrowable(rightOp))
         {
            return FALSE;
         }
         
         // found a violation!
         node.setAttribute("ERROR", new JtestError(getPosition(instanceofKeyword), getErrorMessage(1)));
         return TRUE;
      }

      /**
       * Accepts only a name that isVariable reports as a variable and isParameter reports as not a
       * parameter; any other name stops the check.
       */
      private boolean checkLeftOperand(IXSimpleName leftOp)
      {
         if ((		leftOp.isVariable() 
         	&&	!leftOp.isParameter()))
         {
            return true;
         }

         // bail here
         return false;
      }

      private boolean isThrowable(IXType rightOp)
      {

         IXTypeBinding typeBinding = rightOp.resolveBinding();
         // An unresolved tested type is not treated as Throwable, so no violation is reported for
         // it.
         if (isNullBinding(typeBinding))
         {
            return false;
         }
         else
         {
            // A violation needs java.lang.Throwable in the resolved type's superclass chain, as
            // checked by isSuperClassContain.
            return typeBinding.isSuperClassContain("java.lang.Throwable", true);
         }
      }
   }

}
