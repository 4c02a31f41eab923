/*
 * Finds relational comparisons whose outcome is fixed because one side is an AND (or
 * operator-less) infix expression with a zero operand and the other side evaluates to a constant.
 * Each infix expression is a head node. CompChecker first tries the left operand as the masked
 * side through processInfixExpression, then the right operand inline. A zero operand is either a
 * number literal that parses to zero or a final variable initialised with such a literal. On a
 * match, the masked side counts as 0, the comparison is worked out on ints, and "true" or "false"
 * is stored under VALUE for CompError.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

@Deprecated
public class AUC extends JavaRule
{
    private static final class CompChecker implements IJavaNodeChecker
    {
    	/**
    	 * Mutable result of processInfixExpression: error marks a match, and val1 and val2 are the
    	 * left and right values to compare. All start as false and 0.
    	 */
    	private static final class Values
    	{
    		boolean error;
    		int val1;
    		int val2;
    	}

        public CheckType.CType check(Node node, IXASTNode javanode)
        {
            int value1 = 0;
            int value2 = 0;
            boolean error = false;
            IXInfixExpression.Operator oper = ((IXInfixExpression) javanode).getOperator();	
            // Only ==, !=, <, >, <= and >= go on; any other operator leaves the expression
            // unreported.
            if( !IXInfixExpression.Operator.EQUALS.equals(oper) && !IXInfixExpression.Operator.NOT_EQUALS.equals(oper) &&
            	!IXInfixExpression.Operator.LESS.equals(oper) && !IXInfixExpression.Operator.GREATER.equals(oper) &&
            	!IXInfixExpression.Operator.LESS_EQUALS.equals(oper) && !IXInfixExpression.Operator.GREATER_EQUALS.equals(oper)){
            	return ICheckerType.FALSE;
            }
            
            // Only the outer parentheses of each operand are stripped; the operands inside the AND
            // expression are checked as they stand.
            IXExpression lhs = ((IXInfixExpression)javanode).getLeftOperand().getRidOfParenthesizedExpression();
            IXExpression rhs = ((IXInfixExpression)javanode).getRightOperand().getRidOfParenthesizedExpression();

            // Left side masked: for example, (x & 0) < 3 gives val1 0 and val2 3, so the test
            // below is 0 < 3 and VALUE becomes "true".
            if(lhs.getNodeType() == IXASTNode.INFIX_EXPRESSION){
                Values vals = processInfixExpression((IXInfixExpression)lhs, rhs);
                error = vals.error;
                if(error==true){
                	value1= vals.val1;
                	value2= vals.val2;
                }
            }

            // Tried only when the left side did not match. It mirrors processInfixExpression with
            // the sides swapped, so the constant becomes value1 and the masked side value2.
            if(!error && rhs.getNodeType() ==  IXASTNode.INFIX_EXPRESSION){
            	IXInfixExpression compExpr = (IXInfixExpression)rhs;
            	Evaluator val = eval(lhs);
            	IXInfixExpression.Operator oper2 = compExpr.getOperator();
            	if(val.isConst == false){
            		error = false;
            	}
            	else if(oper2 == null || IXInfixExpression.Operator.AND.equals(oper2)){
            		IXExpression compLhs = compExpr.getLeftOperand();	
            		IXExpression compRhs = compExpr.getRightOperand();	
            		if(compRhs.getNodeType() == IXASTNode.SIMPLE_NAME){
            			IXSimpleName sn = (IXSimpleName)compRhs;
            			if(isZeroName(sn)){
            				error = true;
            			}
            		}
            		else  if(compRhs.getNodeType() == IXASTNode.NUMBER_LITERAL){
            			IXNumberLiteral nl = (IXNumberLiteral)compRhs;
            			String token = nl.getToken();
            			if(isZero(token)){
            				error = true;
            			}
            		}
            		if(compLhs.getNodeType() == IXASTNode.SIMPLE_NAME){
            			IXSimpleName sn = (IXSimpleName)compLhs;
            			if(isZeroName(sn)){
            				error = true;
            			}
            		}
            		else  if(compLhs.getNodeType() == IXASTNode.NUMBER_LITERAL){
            			IXNumberLiteral nl = (IXNumberLiteral)compLhs;
            			String token = nl.getToken();
            			if(isZero(token)){
            				error = true;
            			}
            		}
            	}
	            // For example, 5 == (y & ZERO) with final int ZERO = 0 gives value1 5 and value2
	            // 0, so the stored result is "false".
	            if(error==true){
	            	value1 = val.value;
	            	value2 = 0;
	            }
            }
            
            if(error==true){
	            final boolean value;
	            // Only the six operators admitted above reach this point, so the final else stands
	            // for >=.
	            if(IXInfixExpression.Operator.EQUALS.equals(oper)){          
	            	value = (value1 == value2);
	            } else if(IXInfixExpression.Operator.NOT_EQUALS.equals(oper)){
	            	value = (value1 != value2);
	            } else if(IXInfixExpression.Operator.LESS.equals(oper)){
	            	value = (value1 < value2);
	            } else  if(IXInfixExpression.Operator.LESS_EQUALS.equals(oper)){
	            	value = (value1 <= value2);
	            } else  if(IXInfixExpression.Operator.GREATER.equals(oper)){
	            	value = (value1 > value2);
	            } else {
	            	value = (value1 >= value2);
	            }
	            if(value){
	            	node.setAttribute(VALUE, "true");
	            }
	            else{
	            	node.setAttribute(VALUE, "false");
	            }
	            // TRUE marks a fixed comparison whether it always holds or never holds; which one
	            // travels in VALUE.
	            return ICheckerType.TRUE;
            }
            else{
                return ICheckerType.FALSE;
	            }
        }

        /**
         * A resolvable expression yields isConst true with its value narrowed to int. Either
         * resolution exception is logged at debug level and yields isConst false with value 0,
         * which makes both callers give up.
         */
        private static Evaluator eval(final IXExpression expr)
        {
        	try {
        		Long numValue = (Long) ExprEvaluateUtil.evaluateNumeric(expr); //throws ValueCannotBeResolvedException
        		return new Evaluator(true, numValue.intValue());
        	} catch (VariableException e) {
        		StaticLogger.debug(e.getMessage());
        		return new Evaluator(false, 0);
        	} catch (ValueCannotBeResolvedException e) {
        		StaticLogger.debug(e.getMessage());
        		return new Evaluator(false, 0);
        	}
        }

        private static final class Evaluator
        {
        	final boolean isConst;
        	final int value;

			public Evaluator(boolean isConst, int value)
			{
				this.isConst = isConst;
				this.value = value;
			}
        }

        /**
         * Drops an L or l suffix and a lowercase 0x prefix, then parses what is left. For example,
         * 0L and 0x0 both become 0 and give true, while 0.0 or 0xA fail to parse and give false.
         */
        private static boolean isZero(String token)
        {
        	long value = 0;
        	//Remove the long suffix
        	if( token.endsWith("L") || token.endsWith("l")){
        		token = token.substring( 0, token.length()-1);
        	}
        	//handle hex here
        	if( token.startsWith("0x")){
        		token = token.substring( 2);
        	}
            try{
                value = Long.parseLong(token);
            } catch(NumberFormatException e){
                // not parseable (e.g. floating point), not an error
                return false;
            }
        	if(value == 0){
        		return true;
        	}else{
        		return false;
        	}
        }

        /**
         * A name counts as zero only if it binds to a final variable whose declaration can be
         * fetched and whose initializer is a number literal accepted by isZero. Any other binding,
         * including null, gives false.
         */
        private static boolean isZeroName(IXSimpleName name)
        {
        	IXBinding bind = name.resolveBinding();
        	if(bind instanceof IXVariableBinding){
        		IXExpression init = null;
        		IXVariableDeclaration decl = null;
        		IXVariableBinding varBind = (IXVariableBinding)bind;
        		try{
        			decl =  ((IXVariableBinding)bind).getVariableDeclaration();
        		} catch(Exception e){
        			//if the declaration cannot be resolved, decl stays null
        		}
        		if(decl == null){
        			return false;
        		}
        		// A non-final variable's initializer says nothing about its value at the
        		// comparison, so it is rejected.
        		if(XModifierUtil.isFinal(((IXVariableBinding)bind).getModifiers()) == false){
        			return false;
        		}
        		init = decl.getInitializer();
        		// Initializers that are expressions are not evaluated, even when they would come
        		// to zero.
        		if(init != null && init.getNodeType() == IXASTNode.NUMBER_LITERAL){
        			return isZero(((IXNumberLiteral)init).getToken());
        		}
        	}
        	return false;
        }

        /**
         * Handles the masked-left case: rhs must evaluate to a constant, compExpr must be AND or
         * have no operator, and one of its operands must be zero. On success val1 is 0 and val2 is
         * the constant; otherwise error stays false.
         */
        private static Values processInfixExpression(IXInfixExpression compExpr,
        		IXExpression rhs)
        {
        	Evaluator val = eval(rhs);
        	Values retValues = new Values();
        	IXInfixExpression.Operator oper = compExpr.getOperator();
        	if(!val.isConst){
        		retValues.error = false;
        	} else if(oper == null || IXInfixExpression.Operator.AND.equals(oper)) {
        		IXExpression compLhs = compExpr.getLeftOperand();	
        		IXExpression compRhs = compExpr.getRightOperand();
        		// Both operands are tested and either may set error; a later non-zero operand
        		// never clears it.
        		setRetValuesError(compRhs, retValues);
        		setRetValuesError(compLhs, retValues);
        		if(retValues.error){
        			retValues.val1 = 0;
        			retValues.val2 = val.value;
        		}
        	}
        	return retValues;
        }

        private static void setRetValuesError(IXExpression expr,
        		Values retValues)
        {
        	if(expr.getNodeType() ==  IXASTNode.SIMPLE_NAME){
        		IXSimpleName sn = (IXSimpleName)expr;
        		if(isZeroName(sn)){
        			retValues.error = true;
        		}
        	} else  if(expr.getNodeType() ==  IXASTNode.NUMBER_LITERAL){
        		IXNumberLiteral nl = (IXNumberLiteral)expr;
        		String token = nl.getToken();
        		if(isZero(token)){
        			retValues.error = true;
        		}
        	}
        }
    }
    
    /**
     * Attribute key shared by CompChecker, which writes the result string, and CompError, which
     * reads it.
     */
    static String VALUE = "VALUE";

    public AUC(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }
   
    private final class CompError implements IJavaErrorDisplay
    {
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception
        {
        	String value = (String) node.getAttribute(VALUE);
        	// The error is placed at the first node handed in, and message 1 receives the stored
        	// "true" or "false".
        	JtestError err = new JtestError(getPosition(javanodes.get(0)),getErrorMessage(1,value));
        	return toJtestErrorArray(err);
        }
    }

	// infix expressions
	private static final int[] INFIX_EXPRS = { IXASTNode.INFIX_EXPRESSION };
	
	@Override
	protected int[] getHeadNodeTypes()
	{
		return INFIX_EXPRS;
	}

	@Override
	protected void build(Node head_node)
    {
        head_node.setNodeChecker(new CompChecker());
        head_node.setErrorDisplay(new CompError());
    }
}
