/*
 * Flags an if statement whose condition tests one logging level while the logging calls in its
 * then branch use another, for both log4j and java.util.logging. For each if statement the checker
 * reads the tested level from the condition, from isXxxEnabled, isEnabledFor or isLoggable calls
 * or from equals and == comparisons with Level fields, together with the node to mark. It then
 * reads the single level used by the logging calls in the then branch. Log4j is tried before
 * java.util.logging, and a mismatch stores one JtestError on the head node under "ERROR", which
 * LoggingError returns. Conflicting levels on either side produce no report.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.LoggingUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Check that the logging level tested in the condition of an if block
 * matches the level of the logging calls inside the block
 */
public class LLM extends JavaRule {

    /**
     * Returns the single error the checker stored under "ERROR", so each if statement yields at
     * most one error.
     */
    private static final class LoggingError implements IJavaErrorDisplay {
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> astNodes, Node<IXASTNode, IXCompilationUnit> headNode) {
            // The attribute is written only by LoggingChecker.check, just before it returns TRUE,
            // so both classes must use the same "ERROR" key.
            JtestError err = (JtestError)headNode.getAttribute("ERROR");
            return toJtestErrorArray(err);
        }
    }

    /**
     * Keeps no instance fields, so nothing found for one if statement carries over to the next one
     * checked.
     */
    private final class LoggingChecker implements IJavaNodeChecker {
        /**
         * These names are matched exactly against the qualified name of a binding's declaring
         * class or of a field's declaring class.
         */
        private static final String LOG4J_CATEGORY = "org.apache.log4j.Category";
        private static final String LOG4J_LOGGER = "org.apache.log4j.Logger";
        private static final String LOG4J_LEVEL = "org.apache.log4j.Level";
        private static final String UTIL_LOGGER = "java.util.logging.Logger";
        private static final String UTIL_LEVEL = "java.util.logging.Level";
        private static final String IS_LOGGABLE = "isLoggable";
        private static final String IS = "is";
        private static final String ENABLED = "Enabled";
        
        public LoggingChecker() {
        }
    
        /* internal API
         */
        private String getEqualsCompared(IXASTNode node, IXMethodBinding mbind, boolean isUtil) {
            // Collects the two sides of a comparison, either the receiver and argument of equals
            // or the two operands of an infix expression. It returns the level of the first side
            // that is a field of the Level class for the current mode, or null if neither side is.
            List<IXExpression> exprs = new ArrayList<IXExpression>();
            // A method invocation with a null binding matches neither branch, so nothing is
            // collected and null is returned.
            if (node.getNodeType() == IXASTNode.METHOD_INVOCATION && mbind != null) {
                IXMethodInvocation methInv = (IXMethodInvocation)node;
                String name = mbind.getName();
                if (!"equals".equals(name)) {
                    return null;
                }
                List<IXExpression> args = methInv.arguments();
                if (args.size() != 1)
                    return null; // something weird ..
                // Without a receiver expression there is nothing to compare, so null is returned.
                IXExpression callObj = RulesUtil.findExpression(methInv.getExpression());
                if (callObj == null)
                    return null; // something weird ..
                exprs.add(callObj);
                exprs.add(RulesUtil.findExpression(args.get(0)));
            } else if (node.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
                IXInfixExpression infixExpr = (IXInfixExpression)node;
                exprs.add(RulesUtil.findExpression(infixExpr.getLeftOperand()));
                exprs.add(RulesUtil.findExpression(infixExpr.getRightOperand()));
            }
            int size = exprs.size();
            for (int i = 0; i < size; i++) {
                IXExpression currExpr = exprs.get(i);
                // Only name expressions can refer to a Level field, so calls, literals and other
                // expressions on either side are passed over.
                if (currExpr instanceof IXName) {
                    IXName xname = (IXName)currExpr;
                    IXBinding bind = ((IXName)currExpr).resolveBinding();
                    if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
                        IXVariableBinding vbind = (IXVariableBinding)bind;
                        // Only fields count, so a local variable holding a Level is not
                        // recognized.
                        if (!isNullBinding(vbind) && vbind.isField()) {
                            IXTypeBinding type = vbind.getDeclaringClass();
                            if (!isNullBinding(type)) {  
                                String qualName = type.getQualifiedName();
                                // The mode decides which Level class counts. In util mode a log4j
                                // Level field is ignored, and in log4j mode the reverse.
                                if (isUtil && UTIL_LEVEL.equals(qualName)) {
                                    String id = LoggingUtil.getUtilLevel(XDomUtil.simpleIdentifier(xname));
                                    // A field name the helper does not map yields null, and the
                                    // loop goes on to the other operand.
                                    if (id != null)
                                        return id;
                                } else if (!isUtil && LOG4J_LEVEL.equals(qualName)) {
                                    String id = LoggingUtil.getLog4JLevel(XDomUtil.simpleIdentifier(xname));
                                    if (id != null)
                                        return id;
                                }    
                            }
                        }
                    }
                }
            }    
            return null;    
    	}

    	/* internal API
    	 */
    	private String getLoggingLevelCalled(IXIfStatement ifStmt, boolean isUtil) {
    		// Returns the one level shared by every recognized logging call in the then branch, or
    		// null when there is none or two calls disagree. The else branch is not searched.
    		IXStatement body = ifStmt.getThenStatement();
    		List<IXMethodInvocation> methInvs = body.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
    		String prevLogLevel = null;
    		// If two calls resolve to the same level, that level is returned. If the second
    		// resolves to a different one, null is returned at once, so check raises no error for
    		// this if statement.
    		for (int i = 0, size = methInvs.size(); i < size; i++) {
    			IXMethodInvocation methInv = methInvs.get(i);
    			IXMethodBinding mbind = methInv.resolveMethodBinding();
    			if (!isNullBinding(mbind)) {
    				String logLevel = null;
                    if (isUtil) {
    				    logLevel = LoggingUtil.getUtilLoggingLevel(methInv, mbind);
                    } else {
                        logLevel = LoggingUtil.getLog4JLoggingLevel(methInv, mbind);
                    }
    				
    				// Calls that the LoggingUtil helper does not map to a level give null and do
    				// not affect the result.
    				if (logLevel != null) {
    					if (prevLogLevel != null && !prevLogLevel.equals(logLevel)) {
                            return null;
                        }
                        prevLogLevel = logLevel;
    				}
    			}
    		}
    		return prevLogLevel;
    	}

    	/* internal API
    	 */
    	private Object[] getLoggingLevelChecked(IXIfStatement ifStmt, boolean isUtil) {
    		// Returns an array holding the tested level and the node to mark, or null when no
    		// level is found or two comparisons give different levels.
    		IXExpression expr = ifStmt.getExpression();
    		if (expr == null)
    			return null;
    		Object[] retval = null;
    		String prevLogLevel = null;
    		// Both method calls and infix expressions are candidates, and each one is reduced to a
    		// level or skipped.
    		List<? extends IXASTNode> comparisons = expr.findNodes(new int[] { IXASTNode.METHOD_INVOCATION, IXASTNode.INFIX_EXPRESSION });
            for (int i = 0, size = comparisons.size(); i < size; i++) {
    			IXASTNode node = comparisons.get(i);
        		String logLevel = null;
                IXASTNode errNode = null;
        		if (node.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        			IXMethodInvocation methInv = (IXMethodInvocation)node;
                    // For a call the error is placed on the method name, and for an infix
                    // expression on its operator.
                    errNode = methInv.getName();
    				IXMethodBinding mbind = methInv.resolveMethodBinding();
    				// An unresolved call gives no level and is skipped.
    				if (!isNullBinding(mbind)) {
                        IXTypeBinding declClass = mbind.getDeclaringClass();
                        String qualName = declClass.getQualifiedName();
                        logLevel = getEqualsCompared(methInv, mbind, isUtil);
                        boolean foundEqualsCompare = (logLevel != null);
                        // When the call is not an equals comparison against a Level field, only
                        // isLoggable on java.util.logging.Logger is considered in util mode. In
                        // log4j mode, only methods declared on log4j Logger or Category are
                        // considered.
                        if (!foundEqualsCompare) {
                            if (isUtil) {
                                if (!UTIL_LOGGER.equals(qualName) || !IS_LOGGABLE.equals(mbind.getName()))
                                    continue;
                            } else if (!LOG4J_LOGGER.equals(qualName) && 
                                       !LOG4J_CATEGORY.equals(qualName)) {
                                continue;
                            }    
                            if (isUtil) {
                                // The level is read only when the argument reduces to a plain name
                                // such as Level.FINE. Any other expression leaves the level null.
                                IXExpression arg = RulesUtil.findExpression((IXExpression)methInv.arguments().get(0));
                                // For isLoggable(Level.FINE) the argument is a name, and its
                                // simple identifier is passed to getUtilLevel.
                                if (arg instanceof IXName) {
                                    String id = XDomUtil.simpleIdentifier((IXName)arg);
                                    logLevel = LoggingUtil.getUtilLevel(id);
                                }
                            } else {
                                String name = mbind.getName();
                                if (name.startsWith(IS) && name.endsWith(ENABLED)) {
                                    // The level is taken from the method name. For
                                    // "isDebugEnabled" (length 14), substring(2, 14 - 7) gives
                                    // "Debug", which becomes "DEBUG". "isEnabledFor" does not end
                                    // in "Enabled", so it falls through to the next branch.
                                    logLevel = name.substring(2, name.length() - ENABLED.length());
                                    logLevel = logLevel.toUpperCase(Locale.ROOT);
                                } else if ("isEnabledFor".equals(name)) {
                                    // For isEnabledFor(Level.WARN) the simple identifier of the
                                    // argument is passed to getLog4JLevel.
                                    IXExpression levelExpr = RulesUtil.findExpression((IXExpression)methInv.arguments().get(0));
                                    if (levelExpr instanceof IXName) {
                                        String id = XDomUtil.simpleIdentifier((IXName)levelExpr);
                                        logLevel = LoggingUtil.getLog4JLevel(id);
                                    }
                                }
                            }
                        }
                    }
        		} else if (node.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
                    IXInfixExpression infixExpr = (IXInfixExpression)node;
                    errNode = infixExpr.getXOperator();
                    // Only == comparisons are examined; every other operator is skipped.
                    if (!IXInfixExpression.Operator.EQUALS.equals(infixExpr.getOperator()))
                        continue;
                    // A null binding is passed so that getEqualsCompared takes its infix branch.
                    logLevel = getEqualsCompared(infixExpr, null, isUtil);
        		}
                // In log4j mode the condition log.isDebugEnabled() && log.isInfoEnabled() gives
                // "DEBUG" and then "INFO", so null is returned and no error follows.
                if (logLevel != null) {
                    if (prevLogLevel != null && !prevLogLevel.equals(logLevel)) {
                        return null;
                    }
                    // The first matching comparison fixes the error position. Later matches only
                    // have to agree on the level.
                    if (retval == null) {
                        retval = new Object[2];
                        retval[0] = logLevel;
                        retval[1] = errNode;
                    }
                    prevLogLevel = logLevel;
                }
    		}

            List<IXInfixExpression> infixExprs = expr.findNodes(new int[] { IXASTNode.INFIX_EXPRESSION });
            int infixCount = infixExprs.size();
    		// Stays null when no comparison in the condition produced a level.
    		return retval;
    	}
    
    	/**
    	 * Returns TRUE only after storing one error under "ERROR". FALSE means neither mode found
    	 * a mismatch.
    	 */
    	@Override
    	public CheckType.CType check(Node headNode, IXASTNode javanode) {
    		// log4j is checked first. A log4j mismatch returns at once, so java.util.logging is
    		// checked only when log4j finds no mismatch.
    		IXIfStatement ifStmt=(IXIfStatement)javanode;
            // log4J
    		Object[] log4JCheckedResult = getLoggingLevelChecked(ifStmt, false);
    		if (log4JCheckedResult != null) {
                String log4JChecked = (String)log4JCheckedResult[0];
        		// The body is scanned in the same mode as the condition, so a log4j test is
        		// compared only with log4j calls.
        		String log4JCalled = getLoggingLevelCalled(ifStmt, false);
    	    	// No error is raised when no single level is called, or when the called level
    	    	// equals the tested one.
    	    	if (log4JCalled != null && !log4JChecked.equals(log4JCalled)) {
                    // The node recorded for the first matching comparison in the condition.
                    IXASTNode errNode = (IXASTNode)log4JCheckedResult[1];
                    int errNum = 1;
                    // a different message when the error node is not a method name
                    if (errNode.getNodeType() == -112) {
                        errNum = 2;
                    }
                    // The message arguments are the tested level and then the called level. For
                    // isDebugEnabled with a body logging at info, the first argument is "DEBUG".
                    JtestError err = new JtestError(getPosition(errNode),
    				    getErrorMessage(errNum, log4JChecked, log4JCalled));
    				headNode.setAttribute("ERROR", err);
    				return ICheckerType.TRUE;
    			}
    		}

    		// java.util.logging
    		Object[] utilCheckedResult = getLoggingLevelChecked(ifStmt, true);
    		// Reached when log4j found no tested level, no single called level, or levels that
    		// agree.
    		if (utilCheckedResult != null) {
                String utilChecked = (String)utilCheckedResult[0];
                String utilCalled = getLoggingLevelCalled(ifStmt, true);
    		    if (utilCalled != null && !utilChecked.equals(utilCalled)) {
                    IXASTNode errNode = (IXASTNode)utilCheckedResult[1];
                    int errNum = 1;
                    if (errNode.getNodeType() == -112) {
                        errNum = 2;
                    }
                    JtestError err = new JtestError(getPosition(errNode), 
    				    getErrorMessage(errNum, utilChecked, utilCalled));
    				headNode.setAttribute("ERROR", err);
    				return ICheckerType.TRUE;
    			}		
    		}
    		return ICheckerType.FALSE;
    	}	
    }
    
	public LLM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		// The display returns what the checker stores, so every if statement reports at most one
		// error.
		headNode.setNodeChecker(new LoggingChecker());
		headNode.setErrorDisplay(new LoggingError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Each if statement is its own head node, so its condition and its then branch are always
		// checked together.
		return new int[] { IXASTNode.IF_STATEMENT };
	}
}
