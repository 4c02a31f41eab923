/*
 * Flags each `new` expression whose resolved type is exactly java.util.jar.JarFile when the call
 * leaves signature verification off or unset. The rule registers class instance creation nodes as
 * its heads, and JarFileChecker examines each one. On a match it stores a JtestError under the
 * node's "ERROR" attribute for DefaultJavaSingleErrorDisplay to show. Whether to report depends
 * only on the argument count and on whether the second argument evaluates to the constant false.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * WSC-VJFS  Verify the authenticity of JarFiles before processing them
 */
public class VJFS extends LicensedJavaRule {
    
    /**
     * Compared with the binding's qualified name, so only JarFile itself matches and a named
     * subclass of it does not.
     */
    private static final String JAVA_UTIL_JAR_JARFILE = "java.util.jar.JarFile";

    public VJFS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        head_node.setNodeChecker(new JarFileChecker());
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    private final class JarFileChecker implements IJavaNodeChecker {
        public CheckType.CType check(Node node, IXASTNode javanode) {
            // The cast relies on getHeadNodeTypes returning only CLASS_INSTANCE_CREATION.
            IXClassInstanceCreation classInstanceCreation = (IXClassInstanceCreation) javanode;
            IXTypeBinding typeBind = classInstanceCreation.resolveTypeBinding();
            // A creation whose type binding does not resolve is skipped rather than reported.
            if (!isNullBinding(typeBind) && JAVA_UTIL_JAR_JARFILE.equals(typeBind.getQualifiedName2())) {
                if (isUnverifiedJarFile(classInstanceCreation)) {
                    IXType type = classInstanceCreation.getType();
                    // The error is placed on the type of the creation, for example the `JarFile`
                    // in `new JarFile(f, false)`, with message 1.
                    JtestError error = new JtestError(getPosition(type), getErrorMessage(1));
                    node.setAttribute("ERROR", error);
                    // TRUE tells the framework this node holds an error, while every other path
                    // returns FALSE and leaves it unreported.
                    return ICheckerType.TRUE;
                }
            }
            return ICheckerType.FALSE;
        }

        private boolean isUnverifiedJarFile(IXClassInstanceCreation classInstanceCreation) {
            List<IXExpression> arguments = classInstanceCreation.arguments();
            int size = arguments.size();
            // A single argument is reported whatever its type, since no verify flag is passed.
            if (size == 1) {
                // java.util.jar.JarFile(java.io.File file)
                return true;
            } else if (size == 2 || size == 3 || size == 4) {
                // java.util.jar.JarFile(java.io.File file, boolean verify)
                // java.util.jar.JarFile(java.io.File file, boolean verify, int mode)
                // java.util.jar.JarFile(java.io.File file, boolean verify, int mode,
                //                       Runtime.Version version)
                IXExpression expr = arguments.get(1);
                // Index 1 is the verify flag in each of these overloads, so `new JarFile(f,
                // false)` is reported while `new JarFile(f, true)`, or `new JarFile(f, flag)` with
                // a non-constant flag, is not.
                return isBooleanFalse(expr);
            } else {
                // Every other argument count is never reported.
                return false;
            }
        }

        private boolean isBooleanFalse(IXExpression expr) {
            Boolean bool = null;
            try {
                // Any failure while evaluating is swallowed and leaves bool null.
                bool = ExprEvaluateUtil.evaluateBoolean(expr);
            } catch (Exception e) {
            }
            // A null result means the expression did not yield a constant, and it counts as not
            // false.
            if (bool != null && bool == false) {
                return true;
            }
            return false;
        }
    }
    
    // class instance creation node type
    private static final int[] HEAD_NODES = { IXASTNode.CLASS_INSTANCE_CREATION };
    
    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
}
