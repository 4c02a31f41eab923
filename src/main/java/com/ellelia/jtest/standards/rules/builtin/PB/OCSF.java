/*
 * Reports a compilation unit whose top-level types do not include exactly one type named after its
 * source file. check strips .java from the file name, counts declared types with that simple name,
 * and stores a single error at the unit's start line when the count is not one.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class OCSF extends JavaRule
{
    private static final int[] NODE_TYPES = new int[] { IXASTNode.COMPILATION_UNIT};

    public OCSF(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    protected int[] getHeadNodeTypes()
    {
        return NODE_TYPES;
    }

    protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
    {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    private final class NodeChecker implements IJavaNodeChecker
    {

        /**
         * Example: Foo.java declaring Bar and Baz counts 0 and is reported; declaring Foo and Bar
         * counts 1 and passes.
         */
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
        {
            int counter = 0;
            IXCompilationUnit compilationUnit = (IXCompilationUnit)javaNode;
            String expectedClassName = compilationUnit.getFileName().replace(".java", "");
            for (IXAbstractTypeDeclaration type : compilationUnit.types())
            {
                if (type.getName().getIdentifier().equals(expectedClassName))
                {
                    counter++;
                }
            }

            // A unit declaring no types, such as one with only package and import lines, is never
            // reported.
            if (!compilationUnit.types().isEmpty() && counter != 1)
            {
                node.setAttribute(ERROR,
                                  new JtestError(getPosition(compilationUnit.getStartLineNode()),
                                                 getErrorMessage(1)));
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }
    }
}
