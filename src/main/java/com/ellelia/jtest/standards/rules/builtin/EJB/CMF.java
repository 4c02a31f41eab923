/*
 * Checks that lifecycle callback methods of session and message-driven beans return void and take
 * no parameters. Each type declaration goes to CallbackMethodChecker, which skips unresolved
 * types, sources at JDK 1.4 compliance or earlier, and types that isBean rejects. For each
 * declared method carrying PostConstruct, PreDestroy, PostActivate or PrePassivate, it runs
 * checkReturnType and checkParameters, and each may append one error, so one method can add two.
 * All of a type's errors are stored together under ERRORS and shown by DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanData;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * EJB Callback Methods have Correct Format.
 */
public class CMF extends AbstractDescriptorRule {

    private final class CallbackMethodChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
                                                                                       throws Exception {
            IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
            IXTypeBinding ixtb = xtd.resolveBinding();
            if (isNullBinding(ixtb) ||
                /*
                 * Annotations can only be used in JDK 1.5+ compliance.
                 */
                StandardsUtil.isJdk14OrPrevious(xtd) ||
                !isBean(xtd, ixtb)) {

                return FALSE;
            }

            // Errors from every callback method of the type are gathered here before any is
            // reported, so one check call covers the whole class.
            List<JtestError> errors = new ArrayList<>();
            IXMethodDeclaration[] xmds = xtd.getMethods();
            // A method carrying more than one of the four annotations still passes through the two
            // checks only once, because the annotation tests are joined with OR.
            for (int i = 0; i < xmds.length; i++) {
                IXMethodDeclaration xmd = xmds[i];
                IXMethodBinding ixmb = xmd.resolveBinding();

                /*
                 * If any of the specified lifecycle callback annotations are
                 * used, verify the correctness of the method.
                 */
                if (RulesUtil.hasAnnotation(ixmb,
                                            "javax.annotation.PostConstruct") ||
                    RulesUtil.hasAnnotation(ixmb,
                                            "javax.annotation.PreDestroy") ||
                    RulesUtil.hasAnnotation(ixmb,
                                            "javax.ejb.PostActivate") ||
                    RulesUtil.hasAnnotation(ixmb,
                                            "javax.ejb.PrePassivate")) {

                    checkReturnType(xmd, errors);
                    checkParameters(xmd, errors);
                }
            }

            // An empty list means no callback broke the format, so nothing is stored and the type
            // is not reported.
            if (errors.size() > 0) {
                node.setAttribute("ERRORS", errors);
                return TRUE;
            } else {
                return FALSE;
            }
        }

        /**
         * Adds message 1 with the method name and the return type name when a callback returns a
         * value; a PostConstruct method returning int yields an error naming the method and int.
         */
        private void checkReturnType(IXMethodDeclaration xmd, List<JtestError> errors) {
            IXType xt = xmd.getReturnType2();
            if (xt == null) {
                // constructor
                return;
            }

            IXTypeBinding ixtb = xt.resolveBinding();
            // A void return produces no error, and neither does a return type whose binding is
            // unresolved.
            if (isNullBinding(ixtb) || ixtb.isVoidType()) {
                return;
            }

            IXSimpleName xsn = xmd.getName();
            String name = xsn.getIdentifier();

            errors.add(new JtestError(getPosition(xsn),
                                      getErrorMessage(1,
                                                      name,
                                                      ixtb.getName2())));
        }

        /**
         * Adds message 2 with the method name and the parameter count as text; a callback taking
         * (String a, int b) yields an error carrying 2.
         */
        private void checkParameters(IXMethodDeclaration xmd, List<JtestError> errors) {
            int size = xmd.parameters().size();
            if (size == 0) {
                return;
            }

            IXSimpleName xsn = xmd.getName();
            String name = xsn.getIdentifier();
            errors.add(new JtestError(getPosition(xsn),
                                      getErrorMessage(2,
                                                      name,
                                                      String.valueOf(size))));
        }

        /**
         * A type counts as a bean if it carries a Stateless, Stateful or MessageDriven annotation;
         * otherwise the rule looks it up in ejb-jar.xml through the inherited getMatchingBeanData.
         */
        private boolean isBean(IXTypeDeclaration xtd, IXTypeBinding ixtb) {
            if (RulesUtil.hasAnnotation(ixtb, "javax.ejb.Stateless") ||
                RulesUtil.hasAnnotation(ixtb, "javax.ejb.Stateful") ||
                RulesUtil.hasAnnotation(ixtb, "javax.ejb.MessageDriven")) {
                return true;
            }

            /*
             * Otherwise the class must be specified as a non-entity bean in
             * the deployment descriptor.
             */
            BeanData bd = getMatchingBeanData(xtd, "ejb-jar.xml", CMF.this);
            // A class with no descriptor entry is not treated as a bean, so its callback methods
            // are not checked.
            if (bd == null) {
                return false;
            }

            // Entity beans listed in the descriptor are excluded, so only non-entity descriptor
            // beans pass.
            return !bd.isEntity();
        }

    }

    /*---------- Member Fields ------------------------------------------*/
    // type declaration nodes
    private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};

    /*---------- Constructor --------------------------------------------*/
    /**
     * Constructor.
     */
    public CMF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /*---------- Inherited Methods --------------------------------------*/
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        // The inherited build runs before this rule sets its own checker and error display on the
        // head node.
        super.build(head_node);

        head_node.setNodeChecker(new CallbackMethodChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
}
