/*
 * Reports a putNextEntry call on a variable when the next method invocation is closeEntry on the
 * same variable, and that variable's type is ZipOutputStream or JarOutputStream. The rule runs on
 * every method invocation node. JarChecker decides the match and records two node attributes: the
 * closeEntry invocation and a ZipFile or JarFile label. JarError later reads those attributes to
 * place and word the error, so the checker must set both before it returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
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

/**
 * Flags a putNextEntry() call on a ZipOutputStream or JarOutputStream that is
 * directly followed by a closeEntry() call on the same stream.
 */
public final class EJF extends JavaRule
{
    private static final String PUT_NEXT_ENTRY = "putNextEntry";
    private static final String CLOSE_ENTRY = "closeEntry";
    private static final String ZIP_OUTPUT_STREAM = "ZipOutputStream";
    private static final String JAR_OUTPUT_STREAM = "JarOutputStream";

    public EJF(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }
    
    protected void build(Node headNode)
    {
        headNode.setNodeChecker(new JarChecker());
        headNode.setErrorDisplay(new JarError());
    }
    
    protected int[] getHeadNodeTypes()
    {
        return EJF.METH_INVS;
    }
    
    // method invocation nodes
    private static final int[] METH_INVS = { IXASTNode.METHOD_INVOCATION };
    
    private final static class JarChecker implements IJavaNodeChecker
    {
        public CheckType.CType check(Node node, IXASTNode javaNode)
        {
            IXExpression expr = null;
            IXSimpleName name = null;
            IXMethodInvocation methInv = (IXMethodInvocation) javaNode;
            IXVariableBinding varBind1 = null, varBind2;
            IXBinding bind;
            String id = methInv.getName().getIdentifier();
            if (!EJF.PUT_NEXT_ENTRY.equals(id)) return ICheckerType.FALSE;
            else
            {
                IXMethodAccess methAcc = methInv.getMethodAccess();
                if (methAcc != null)
                {
                    expr = methAcc.getExpression();
                    // When the putNextEntry receiver is not a simple name, varBind1 stays null and
                    // the equality test further down fails, so such calls are never reported.
                    if (expr.getNodeType() == IXASTNode.SIMPLE_NAME)
                    {
                        bind = ((IXSimpleName) expr).resolveBinding();
                        if (!(bind instanceof IXVariableBinding)) return ICheckerType.FALSE;
                        else varBind1 = (IXVariableBinding) bind;
                    }
                    // Whitespace, comments and any other non-invocation node are stepped over, so
                    // only the first method invocation reached decides the result; for
                    // zos.putNextEntry(e); log(); zos.closeEntry(); that invocation is log, and
                    // the check returns FALSE.
                    IXASTNode next = javaNode.getNextNonWhitespaceAndCommentNode();
                    while (next != null && next.getNodeType() != IXASTNode.METHOD_INVOCATION)
                        next = next.getNextNonWhitespaceAndCommentNode();
                    IXMethodInvocation nextInv;
                    if (next != null)
                    {
                        // An empty type matches neither stream name, so a closeEntry whose
                        // receiver is not a simple name cannot be reported.
                        String type = "";
                        nextInv = (IXMethodInvocation) next;
                        name = nextInv.getName();
                        id = name.getIdentifier();
                        if (!EJF.CLOSE_ENTRY.equals(id)) return ICheckerType.FALSE;
                        else
                        {
                            varBind2 = null;
                            methAcc = nextInv.getMethodAccess();
                            // A closeEntry call with no explicit receiver is not counted as a call
                            // on the stream.
                            if (methAcc == null) return ICheckerType.FALSE;
                            expr = methAcc.getExpression();
                            if (expr.getNodeType() == IXASTNode.SIMPLE_NAME)
                            {
                                bind = ((IXSimpleName) expr).resolveBinding();
                                if (!(bind instanceof IXVariableBinding)) return ICheckerType.FALSE;
                                else varBind2 = (IXVariableBinding) bind;
                                // The variable's type name is compared against the unqualified
                                // names ZipOutputStream and JarOutputStream below.
                                type = varBind2.getType().getName();
                            }
                            // Both calls must resolve to the same variable binding; for
                            // zos.putNextEntry(e); zos.closeEntry(); with zos declared as
                            // ZipOutputStream, TYPE becomes "ZipFile" and the closeEntry call is
                            // stored as the error node.
                            if (varBind1 != null && varBind1.equals(varBind2))
                            {
                                // ERROR_NODE is written before the type test, so a receiver of any
                                // other type still returns FALSE with this attribute already set.
                                node.setAttribute("ERROR_NODE", nextInv);
                                if (EJF.ZIP_OUTPUT_STREAM.equals(type)) node.setAttribute("TYPE", "ZipFile");
                                else if (EJF.JAR_OUTPUT_STREAM.equals(type)) node.setAttribute("TYPE", "JarFile");
                                else return ICheckerType.FALSE;
                                return ICheckerType.TRUE;
                            }
                            else return ICheckerType.FALSE;
                        }
                    }
                    else return ICheckerType.FALSE;
                }
                else return ICheckerType.FALSE;
            }
        }
        
    }
    
    private final class JarError implements IJavaErrorDisplay
    {
        public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node)
        {
            // Both attributes come from JarChecker on the same node; the error is placed on the
            // closeEntry call, and the ZipFile or JarFile label is passed twice as arguments to
            // message 1.
            String type = (String) node.getAttribute("TYPE");
            IXMethodInvocation errNode = (IXMethodInvocation) node.getAttribute("ERROR_NODE");
            
            JtestError err = new JtestError(getPosition(errNode), getErrorMessage(1, type, type));
            return EJF.toJtestErrorArray(err);
        }
    }

}
