/*
 * Reports import declarations that name a type directly inside java.lang, a package the language
 * imports implicitly. The framework passes each import declaration to NodeChecker.check. That
 * method matches the declaration's output string against JAVA_LANG_REGEX and, on a match, stores
 * one error positioned at the import's name.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DIL extends JavaRule {
    /* import declarations */
    private static final int[] NODE_TYPES = { IXASTNode.IMPORT_DECLARATION };
    /**
     * The pattern requires exactly one dot-free segment after "java.lang.": java.lang.String
     * matches, while java.lang.reflect.Method fails because the rest holds another dot.
     */
    private static final String JAVA_LANG_REGEX = "^java\\.lang\\.[^.]+$";

    public DIL(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    private class NodeChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            if (javaNode.isVirtualNode()) {
                return ICheckerType.FALSE;
            }
            Pattern pattern = Pattern.compile(JAVA_LANG_REGEX);
            IXImportDeclaration importDeclaration = (IXImportDeclaration) javaNode;
            String name = importDeclaration.getOutputString();
            // A declaration without an output string cannot be matched and is not reported.
            if (name == null) {
                return ICheckerType.FALSE;
            }

            Matcher matcher = pattern.matcher(name);
            if (matcher.matches()) {
                // The message receives the whole output string as its argument.
                node.setAttribute("ERROR", new JtestError(getPosition(importDeclaration.getName()), getErrorMessage(1, name)));
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }
    }
}
