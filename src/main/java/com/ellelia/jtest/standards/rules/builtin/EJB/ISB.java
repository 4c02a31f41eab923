/*
 * Reports fields of stateless session beans that are injected with @EJB or @Resource and refer to
 * stateful session beans. A type counts as stateless through @javax.ejb.Stateless or through
 * ejb-jar.xml bean data keyed by qualified class name. An interface-typed field is resolved to the
 * types implementing it through the global API's SDType data, and one error is added for each
 * stateful implementor. A class-typed field is checked directly, by annotation or bean data.
 * Errors are stored on the node under "ERRORS", and build calls super.build before installing the
 * checker.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanData;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * <p>
 * References to stateful session beans should not be injected into
 * stateless session beans.
 * </p>
 * <p>
 * Example:
 * <pre>
 * <span class="bad">@Stateless</span>
 * public class MyStatelessBean extends EJBObject
 * {
 * <span class="bad">  @EJB StatefulLocal lbean;  // Error: Reference to a stateful session bean found.</span>
 * }
 * </pre>
 * </p>
 */
public class ISB extends AbstractDescriptorRule implements IGlobalRule
{
    class StatefulInjectionChecker implements IJavaNodeChecker
    {
        private static final String JAVAX_EJB_EJB = "javax.ejb.EJB"; //$NON-NLS-1$
        private static final String JAVAX_ANNOTATION_RESOURCE = "javax.annotation.Resource"; //$NON-NLS-1$

        @Override
        public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode)
        {
            IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
            IXTypeBinding ixtb = xtd.resolveBinding();
            if (isNullBinding(ixtb)) {
                return FALSE;
            }

            Map<String, BeanData> beanData = getBeanData(xtd, "ejb-jar.xml", ISB.this);
            if (beanData == null) {
                // Without ejb-jar.xml bean data the type is skipped entirely, even if it carries
                // @Stateless.
                return FALSE;
            }

            String ixtbName = ixtb.getQualifiedName2();
            // bd is null when the descriptor has no entry for this class, and isStateless then
            // relies on the annotation alone.
            BeanData bd = beanData.get(ixtbName);
            if (!isStateless(ixtb, bd)) {
                return FALSE;
            }
            // The bean's simple name is passed as the first argument of every message for this
            // type.
            String beanName = xtd.getName().getIdentifier();

            List<JtestError> errors = new ArrayList<>();
            IXFieldDeclaration[] xfds = xtd.getFields();
            for (int i = 0; i < xfds.length; i++) {
                IXFieldDeclaration xfd = xfds[i];
                List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
                Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator();
                while (iter.hasNext()) {
                    IXVariableDeclarationFragment xvdf = iter.next();
                    checkStatefulInjection(xvdf, beanData, beanName, errors);
                }
            }
            if (errors.size() > 0) {
                node.setAttribute("ERRORS", errors);
                return TRUE;
            }

            return FALSE;
        }

        private void checkStatefulInjection(final IXVariableDeclarationFragment xvdf,
                                            final Map<String, BeanData> beanData,
                                            final String beanName,
                                            final List<JtestError> errors)
        {
            IXVariableBinding ixvb = xvdf.resolveBinding();
            if (isNullBinding(ixvb) || !isInjection(ixvb)) {
                return;
            }

            IXSimpleName xsn = xvdf.getName();
            IXTypeBinding ixtb = ixvb.getType();
            // An interface type cannot itself be a bean, so its implementing types are checked
            // instead.
            if (ixtb.isInterface()) {
                IXAbstractTypeDeclaration xVariableType;
                try {
                  xVariableType = ixtb.getAbstractTypeDeclaration();
                } catch (ParseException | BigFileException e) {
                  // A parse failure is logged and the field is skipped rather than failing the
                  // whole check.
                  error("Cannot get variable type", e);
                  return;
                }
                // Null when no declaration is available for the interface type, and the field is
                // then skipped.
                if(xVariableType == null){
                  return;
                }
                List<JtestError> cErrors = new ArrayList<>();
                Optional<SDType> opSDType = getGlobalAPI().getSDType(xVariableType);
                if(opSDType.isPresent()) {
                    SDType sdType = opSDType.get();
                    Collection<String> cImplementedByType = sdType.getImplementsBy();
                    for (String implementedByType : cImplementedByType) {
                      // bd may be null for an implementor absent from the descriptor, and
                      // isStateful3 then relies on annotations only.
                      BeanData bd = beanData.get(implementedByType);
                      // Implementors with no SDType data are skipped; each stateful one adds its
                      // own error, so two stateful implementors give two errors on the same field.
                      getGlobalAPI().getSDType(implementedByType).ifPresent(implementedBySDType -> {
                        if(isStateful3(implementedBySDType, bd)) {
                                    cErrors.add(new JtestError(getPosition(xsn),
                                            getErrorMessage(1,
                                                            beanName, xsn.getIdentifier())));
                         }
                      });
                    }
                }
                errors.addAll(cErrors);
            } else {
                String qn = ixtb.getQualifiedName2();
                BeanData bd = beanData.get(qn);
                // A class-typed field is stateful when its type carries @javax.ejb.Stateful or its
                // descriptor entry says so.
                if (isStateful(ixtb, bd)) {
                    errors.add(new JtestError(getPosition(xsn),
                                              getErrorMessage(1,
                                                      beanName, xsn.getIdentifier())));
                }
            }
        }

        private boolean isInjection(final IXVariableBinding ixvb)
        {
            // Either @EJB or @Resource counts as injection; a field with neither is ignored.
            if (!RulesUtil.hasAnnotation(ixvb, JAVAX_EJB_EJB) && !RulesUtil.hasAnnotation(ixvb, JAVAX_ANNOTATION_RESOURCE)) {
                return false;
            }
            return true;
        }

        private boolean isStateless(final IXTypeBinding ixtb, final BeanData bd)
        {
            if (RulesUtil.hasAnnotation(ixtb, "javax.ejb.Stateless") ||
                (bd != null && bd.isStateless())) {
                return true;
            }
            return false;
        }

        private boolean isStateful(final IXTypeBinding ixtb, final BeanData bd)
        {
            if (RulesUtil.hasAnnotation(ixtb, "javax.ejb.Stateful") ||
                (bd != null && bd.isStateful())) {
                return true;
            }
            return false;
        }

        private boolean isStateful3(final SDType sdType, final BeanData bd)
        {
            // Matches against the qualified annotation names recorded in SDType data, not a
            // binding, and treats a null collection as no annotations.
            if ((sdType.getAnnotations() != null) && (sdType.getAnnotations().contains("javax.ejb.Stateful"))) {
                return true;
            }
            if ((bd != null) && (bd.isStateful())) {
                return true;
            }
            return false;
        }
    }

    public ISB(final JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
    protected void build(final Node<IXASTNode, IXCompilationUnit> head_node)
    {
        super.build(head_node);
        head_node.setNodeChecker(new StatefulInjectionChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return HEAD_NODES;
    }

    /**
     * The checker is invoked once per type declaration node.
     */
    private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};

}
