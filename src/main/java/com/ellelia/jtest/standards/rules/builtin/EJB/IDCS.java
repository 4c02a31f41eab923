/*
 * Checks id classes of persistence entities: the id class must be serializable and must itself
 * declare equals(Object) and hashCode(). For each type declaration, the id class is first taken
 * from matching orm.xml persistence data, resolved among the top-level types of the same
 * compilation unit. Only when that path yields no errors is a @javax.persistence.IdClass(X.class)
 * annotation on the type consulted. getErrors adds at most one serializability error and at most
 * one equals/hashCode error per id class. The resulting list is stored on the node under "ERRORS".
 * build calls super.build before installing the checker.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.PersistenceData;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * The class identified by an @idClass annotation or orm:id-class
 * element must be serializable and must override equals() and hashCode().
 * </p>
 * <p>
 * Example:
 * <pre>
 * <span class="bad">@IdClass(MyIdClass.class)</span>   // Error: MyIdClass class is not serializable.
 * public class MyEntity {
 *  ...
 * }
 *
 * public class MyIdClass {  // No serializable and no equals and hashCode override methods
 * }
 * </pre>
 * </p>
 */
public class IDCS extends AbstractDescriptorRule
{
    private final class IdClassChecker implements IJavaNodeChecker
    {
        @Override
        public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node,
                                     final IXASTNode javanode) throws Exception
        {
            final IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
            if (StandardsUtil.isJdk14OrPrevious(xtd)) {
                return FALSE;
            }

            final List<JtestError> errors = new ArrayList<>();
            // A null result means no descriptor entry matched, and only the annotation path is
            // tried.
            PersistenceData pd = getMatchingPersistenceData(xtd, "orm.xml", IDCS.this);
            if(pd != null) {
                // The descriptor's id class name is looked up only among top-level types of this
                // compilation unit, so a class declared in another file yields null and nothing is
                // reported from this path.
                IXTypeBinding typeBinding = findTopLevelTypeBinding(xtd, pd.getIdClass());
                if(!isNullBinding(typeBinding)) {
                    getErrors(xtd, typeBinding, errors);
                }
            }

            // Running the annotation path only when the descriptor path found nothing keeps the
            // same id class from being reported twice.
            if(errors.size() == 0) {
                IXTypeBinding ixtb = getIdClass(xtd);
                if (!isNullBinding(ixtb)) {
                    getErrors(xtd, ixtb, errors);
                }
            }
            if (errors.size() > 0) {
                node.setAttribute("ERRORS", errors);
                return TRUE;
            }

            return FALSE;
        }


        private IXTypeBinding findTopLevelTypeBinding(IXTypeDeclaration xtd, String sFQname)
        {
            IXCompilationUnit xCompilationUnit = xtd.getXCompilationUnit();
            final List<IXAbstractTypeDeclaration> types = xCompilationUnit.types();
            for (Iterator iterator = types.iterator(); iterator.hasNext();)
            {
                final IXAbstractTypeDeclaration typeDeclaration = (IXAbstractTypeDeclaration) iterator.next();
                final IXTypeBinding binding = typeDeclaration.resolveBinding();
                // Null bindings are skipped, and matching compares fully qualified names exactly.
                if(binding != null && binding.getQualifiedName2().equals(sFQname)) {
                    return binding;
                }
            }
            return null;

        }
        private void getErrors(final IXTypeDeclaration xtd, final IXTypeBinding itb, final List<JtestError> errors)
        {
                // Errors are positioned on the checked entity's name, while the message carries
                // the id class's simple name.
                IXSimpleName xsn = xtd.getName();
                String name = itb.getName();
                if (!isSerializable(itb)) {
                    errors.add(new JtestError(getPosition(xsn),
                                              getErrorMessage(1, name)));
                }
                addError(errors, xsn, name, hasEquals(itb),
                         hasHashCode(itb));
        }

        private void addError(final List<JtestError> errors,
                              final IXSimpleName xsn, final String name,
                              final boolean hasEquals,
                              final boolean hasHashCode)
        {
            // Combinations: both methods present gives no error, equals only gives 3, neither
            // gives 4, and hashCode only gives 2; -1 means nothing to report.
            int errNum = -1;
            if (hasEquals) {
                if (!hasHashCode) {
                    errNum = 3;
                }
            } else {
                if (!hasHashCode) {
                    errNum = 4;
                } else {
                    errNum = 2;
                }
            }
            if (errNum != -1) {
                errors.add(new JtestError(getPosition(xsn),
                                          getErrorMessage(errNum, name)));
            }
        }

        private IXTypeBinding getIdClass(final IXTypeDeclaration xtd)
        {
            IXAnnotation xa = RulesUtil.getAnnotation(xtd, "javax.persistence.IdClass");
            // Only the single-member form @IdClass(X.class) is handled; any other annotation form
            // returns null.
            if (xa != null && xa.getNodeType() == IXASTNode.SINGLE_MEMBER_ANNOTATION) {
                IXSingleMemberAnnotation xsma = (IXSingleMemberAnnotation)xa;
                return getIdClassType(xsma);
            }

            return null;
        }

        private IXTypeBinding getIdClassType(final IXSingleMemberAnnotation xsma)
        {
            IXExpression xe = xsma.getValue();
            // The annotation value must be a class literal such as MyIdClass.class; any other
            // expression yields null.
            if (xe != null && xe.getNodeType() == IXASTNode.TYPE_LITERAL) {
                IXTypeLiteral xtl = (IXTypeLiteral)xe;
                IXType xt = xtl.getType();
                return xt.resolveBinding();
            }

            return null;
        }

        private boolean isSerializable(final IXTypeBinding itb)
        {
            // Builds the list of qualified names of the type, all of its superclasses and all
            // interfaces reached from either. For example, with MyId extends Base and Base
            // implements Serializable, the list holds MyId, Base and Serializable, so the check
            // passes.
            List<String> hierarchy = new ArrayList<>();
            addHierarchyName(hierarchy, itb);
            if (hierarchy.contains(IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE)) {
                return true;
            }

            return false;
        }

        private void addHierarchyName(final List<String> hierarchy,
                                      final IXTypeBinding itb)
        {
            // The recursion stops where a superclass binding is null, at the top of the hierarchy.
            if(itb == null) {
                return;
            }
            hierarchy.add(itb.getQualifiedName());
            IXTypeBinding superItb = itb.getSuperclass();
            addHierarchyName(hierarchy, superItb);

            IXTypeBinding[] ifaces = itb.getInterfaces();
            for (int i = 0; i < ifaces.length; i ++) {
                addHierarchyName(hierarchy, ifaces[i]);
            }
        }

        private boolean hasEquals(final IXTypeBinding itb)
        {
            // Only methods declared on the id class itself are examined, so an equals inherited
            // from a superclass does not count.
            IXMethodBinding[] imbs = itb.getDeclaredMethods();
            for (int i = 0; i < imbs.length; i ++) {
                IXMethodBinding imb = imbs[i];
                // The method must return boolean and take exactly one java.lang.Object parameter,
                // so an overload such as equals(MyIdClass) does not count.
                if ("equals".equals(imb.getName()) &&
                    IJavaCommonTypeNames.PRIMITIVE_BOOLEAN.equals(getReturnTypeName(imb))) {
                    IXTypeBinding[] itbs = imb.getParameterTypes();
                    if (itbs.length == 1) {
                        String qn = itbs[0].getQualifiedName();
                        if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private boolean hasHashCode(final IXTypeBinding itb)
        {
            IXMethodBinding[] imbs = itb.getDeclaredMethods();
            for (int i = 0; i < imbs.length; i ++) {
                IXMethodBinding imb = imbs[i];
                // Requires an int return type and no parameters.
                if ("hashCode".equals(imb.getName()) &&
                    IJavaCommonTypeNames.PRIMITIVE_INT.equals(getReturnTypeName(imb)) &&
                    (imb.getParameterTypes().length == 0)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(IDCS.class);

    public IDCS(final JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
    protected void build(final Node<IXASTNode, IXCompilationUnit> head_node)
    {
        super.build(head_node);
        head_node.setNodeChecker(new IdClassChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return HEAD_NODES;
    }

    private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};

    /**
     * A null binding or return type yields null; the caller compares with constant.equals(...),
     * which is then false, so such a method never matches.
     */
    private static String getReturnTypeName(IXMethodBinding methodBinding) {
        if(methodBinding == null) {
            return null;
        }
        IXTypeBinding returnType = methodBinding.getReturnType();
        if(returnType == null) {
            return null;
        }
        return returnType.getName();
    }
}
