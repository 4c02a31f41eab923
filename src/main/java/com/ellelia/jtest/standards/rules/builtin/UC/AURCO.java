/*
 * Reports private fields and method-local variables whose type is a List, Map or Set (excluding
 * Properties) when none of their references counts as a read. The checker first caches every
 * non-virtual variable declaration fragment in the compilation unit. It then checks fields against
 * name references gathered across the whole unit, and locals against references gathered inside
 * their own method. Each candidate's references are matched by name and then by declaration
 * binding, and each reference goes through a chain of read predicates. Any errors found are
 * attached to the head node under the "ERRORS" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class implement rule AURCO
 * In general, there should be some code that reads a collection that has been modified. Failure
 * to do so suggests a bug.
 */

public class AURCO extends JavaRule
{
    /**
     * The rule is evaluated once per compilation unit, so a single check call sees every type,
     * field and method in the file.
     */
    private static final int[] HEAD_NODES = { IXASTNode.COMPILATION_UNIT };
    private static final String JAVA_UTIL_LIST = "java.util.List";
    private static final String JAVA_UTIL_MAP = "java.util.Map";
    private static final String JAVA_UTIL_SET = "java.util.Set";
    private static final String JAVA_UTIL_PROPERTIES = "java.util.Properties";
    /**
     * Matched by method name alone, and only when the declaring class passes isCheckedCollection,
     * so forEach on any List, Map or Set subtype counts as a read.
     */
    private static final Set<String> FOREACH_METHODS = new HashSet<String>(Collections.singletonList("forEach"));
    /**
     * Exact signatures compared against getMethodSignatureWithDeclType(true), which covers forEach
     * calls that bind to the Iterable or Map declarations themselves.
     */
    private static final Set<String> READ_METHODS = new HashSet<String>(Arrays.asList("java.lang.Iterable#forEach(java.util.function.Consumer)", "java.util.Map#forEach(java.util.function.BiConsumer)"));
    /**
     * Single-element node-type filters passed to findNodes and getEnclosingNodes.
     */
    private static final int[] XA = { IXASTNode.ASSIGNMENT };
    private static final int[] XEFS = { IXASTNode.ENHANCED_FOR_STATEMENT };
    private static final int[] XMD = { IXASTNode.METHOD_DECLARATION };
    private static final int[] XMI = { IXASTNode.METHOD_INVOCATION };
    private static final int[] XRS = { IXASTNode.RETURN_STATEMENT };
    private static final int[] XSN = { IXASTNode.SIMPLE_NAME };
    private static final int[] XTD = { IXASTNode.TYPE_DECLARATION };
    private static final int[] XVDF = { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };  

    /**
     * Rebuilt at the start of every check call and read by checkFields and checkMethod, so those
     * two must only run after check has filled it.
     */
    private List<IXVariableDeclarationFragment> _allDeclarationFragments = null;
    
    public AURCO( JtestRuleTemplate ruleTemplate )
    {
        super(ruleTemplate);
    }
    
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // The checker decides whether the unit has errors, and the default display reports the
        // JtestErrors stored on the node.
        headNode.setNodeChecker(new UnreadCollectionChecker());
        headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
    
    private final class UnreadCollectionChecker implements IJavaNodeChecker
    {

        UnreadCollectionChecker()
        {
        }

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
        {
            final IXCompilationUnit xCompilationUnit = ((IXCompilationUnit)javaNode); 

            List<JtestError> errors = new ArrayList<JtestError>();

            // cache
            _allDeclarationFragments = (List) xCompilationUnit.findNodes(XVDF).stream().filter(xNode -> !xNode.isVirtualNode()).collect(Collectors.toList());

            // Fields and locals are checked independently, and both append to the same error list.
            checkFields(xCompilationUnit, errors);
            checkMethods(xCompilationUnit, errors);

            if (!errors.isEmpty())
            {
                // Returning TRUE only when errors exist signals a violation, and the stored list
                // supplies the individual positions and messages.
                node.setAttribute("ERRORS", errors);
                return TRUE;
            }
            return FALSE;
        }

        /**
         * A reference list that is empty, meaning the variable is never mentioned after
         * declaration, also leaves isRead false and produces an error.
         */
        private void checkCommon(final List<IXSimpleName> refs, final IXVariableDeclarationFragment xvdf, IXVariableBinding ixvb, final List<JtestError> errors)
        {
            boolean isRead = false;
            // The first reference that reads the variable is enough to clear it, so the loop stops
            // there.
            for (IXSimpleName xsn : refs)
            {
                if (isRead(xsn))
                {
                    isRead = true;
                    break;
                }
            }

            if (!isRead)
            {
                // Selects the message variant: 1 for a field and 2 for a local. The message is
                // filled with the type name and the variable name.
                int errorInt = 2;
                if (xvdf.isFieldDeclaration())
                {
                    errorInt = 1;
                }
                errors.add(new JtestError(getPosition(xvdf.getName()), 
                        getErrorMessage(errorInt, ixvb.getType().getName2(), ixvb.getName())));
            }
        }
        
        private void checkField(IXVariableDeclarationFragment xvdf, List<IXSimpleName> xsns, List<JtestError> errors)
        {
            IXVariableBinding ixvb = xvdf.resolveBinding();
            if (isNullBinding(ixvb))
            {
                return;
            }
            // Normalised to the declaration binding so it compares equal to the bindings resolved
            // from references in getMatchingRefs.
            ixvb = ixvb.getVariableDeclarationBinding();
            // Only private fields are checked, while locals in checkMethod have no modifier
            // condition.
            if (XModifierUtil.isPrivate(ixvb.getModifiers()) && isCheckedCollection(ixvb.getType()))
            {
                List<IXSimpleName> refs = getMatchingRefs(xsns, xvdf, ixvb);
                checkCommon(refs, xvdf, ixvb, errors);
            }
        }

        private void checkFields(IXCompilationUnit xCompilationUnit, List<JtestError> errors)
        {
            // Names come from every fragment in the unit, not only fields. This set is just a
            // cheap name prefilter, and binding equality in getMatchingRefs does the real
            // matching.
            Set<String> variableNames = new HashSet<String>();
            for (IXVariableDeclarationFragment xFragment : _allDeclarationFragments) 
            {
                variableNames.add(xFragment.getName().getFullyQualifiedName());
            }
            // References are gathered over the whole unit, so a read from any method or nested
            // type in the file clears a field.
            List<IXSimpleName> variableRef = getVariableReferences(xCompilationUnit, variableNames);

            // findNodes returns nested type declarations as well, so their fields are checked too.
            List<IXTypeDeclaration> xTypes = xCompilationUnit.findNodes(new int[] { IXASTNode.TYPE_DECLARATION });
            List<IXVariableDeclarationFragment> allFields = new ArrayList<IXVariableDeclarationFragment>();
            for (IXTypeDeclaration xType : xTypes)
            {
                IXFieldDeclaration[] xfds = xType.getFields();
                for (IXFieldDeclaration xfd : xfds)
                {
                    List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
                    allFields.addAll(xvdfs);
                }
            }
            for (IXVariableDeclarationFragment xvdf : allFields)
            {
                checkField(xvdf, variableRef, errors);
            }
        }

        private void checkMethod(IXMethodDeclaration xmd, List<JtestError> errors)
        {
            Set<String> variableNames = new HashSet<String>();
            List<IXVariableDeclarationFragment> xMethodFragments = new ArrayList<IXVariableDeclarationFragment>();
            for (IXVariableDeclarationFragment xFragment : _allDeclarationFragments) 
            {
                // Passing true to contain appears to include fragments at any depth inside the
                // method, and each becomes a candidate local with its name added to the prefilter.
                if (xmd.contain(xFragment, true)) {
                    variableNames.add(xFragment.getName().getFullyQualifiedName());
                    xMethodFragments.add(xFragment);
                }
            }
            // Unlike fields, a local's references are searched only inside its own method
            // declaration.
            List<IXSimpleName> xsns = getVariableReferences(xmd, variableNames);
            for (IXVariableDeclarationFragment xvdf : xMethodFragments)
            {
                IXVariableBinding ixvb = xvdf.resolveBinding();
                if (isNullBinding(ixvb))
                {
                    continue;
                }
                ixvb = ixvb.getVariableDeclarationBinding();
                if (isCheckedCollection(ixvb.getType()))
                {
                    List<IXSimpleName> refs = getMatchingRefs(xsns, xvdf, ixvb);
                    checkCommon(refs, xvdf, ixvb, errors);
                }
            }
        }

        private void checkMethods(IXCompilationUnit xcu, List<JtestError> errors)
        {
            List<IXTypeDeclaration> xtds = xcu.findNodes(XTD);
            for (IXTypeDeclaration xtd : xtds)
            {
                checkMethods(xtd, errors);
            }
        }

        private void checkMethods(IXTypeDeclaration xtd, List<JtestError> errors)
        {
            // findNodes also returns methods of nested types, so only methods whose nearest
            // enclosing type is xtd are kept. This keeps each method from being checked once per
            // enclosing type.
            List<IXMethodDeclaration> xmds = xtd.findNodes(XMD);
            for (IXMethodDeclaration xmd : xmds)
            {
                if (xtd.equals(xmd.getEnclosingNode(XTD)))
                {
                    checkMethod(xmd, errors);
                }
            }
        }

        /**
         * Two-stage match: equal names first, then the same declaration binding. This separates,
         * for example, a field and a local that share one name.
         */
        private List<IXSimpleName> getMatchingRefs(List<IXSimpleName> xsns, IXVariableDeclarationFragment xvdf, IXVariableBinding ixvb) {
            List<IXSimpleName> refs = new ArrayList<IXSimpleName>();
            for (IXSimpleName xsn : xsns)
            {
                if (xvdf.getName().getFullyQualifiedName().equals(xsn.getFullyQualifiedName()))
                {
                    // References whose binding cannot be resolved are skipped, so they count
                    // neither as reads nor as matches.
                    IXVariableBinding refBinding = (IXVariableBinding)xsn.resolveBinding();
                    if (isNullBinding(refBinding))
                    {
                        continue;
                    }
                    refBinding = refBinding.getVariableDeclarationBinding();
                    if (refBinding.equals(ixvb))
                    {
                        refs.add(xsn);
                    }
                }
            }
            return refs;
        }

        /**
         * Keeps only simple names that are variables and whose name is in the candidate set.
         * Non-matching names are removed in place from the list findNodes returned.
         */
        private List<IXSimpleName> getVariableReferences(IXASTNode xastn, Set<String> variableNames) {
            List<IXSimpleName> xsns = xastn.findNodes(XSN);
            Iterator<IXSimpleName> iter = xsns.iterator();
            while (iter.hasNext()) {
                IXSimpleName xsn = iter.next();
                String simpleName = xsn.getFullyQualifiedName();
                if (simpleName == null || !variableNames.contains(simpleName) || !xsn.isVariable()) {
                    iter.remove();
                } 
            }
            return xsns;
        }

        /**
         * Counts xsn as read when it lies anywhere inside an argument of an enclosing call found
         * through RulesUtil.METH_INV_TYPES. Calls whose name contains "sort" are the exception.
         */
        private boolean isArgument(IXSimpleName xsn)
        {
            for (IXASTNode xastn : xsn.getEnclosingNodes(RulesUtil.METH_INV_TYPES))
            {
                List<IXExpression> args = RulesUtil.getArguments(xastn);
                if (args == null) {
                    continue;
                }
                for (IXExpression xe : args)
                {
                    if (!RulesUtil.isWithinNode(xsn, xe))
                    {
                        continue;
                    }
                    // Argument positions of enclosing nodes other than plain method invocations
                    // always count as reads, because the sort exemption only applies to method
                    // invocations.
                    if (xastn.getNodeType() != IXASTNode.METHOD_INVOCATION)
                    {
                        return true;
                    }
                    IXMethodInvocation xmi = (IXMethodInvocation)xastn;
                    //check that we don't want to ignore this method
                    if (!isIgnoredMethod(xmi))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Treats the reference as a read unless it is the target being given a fresh instance or
         * null. For a = b, b is read, and a = getList() also returns true, while a = new
         * ArrayList() or a = null does not.
         */
        private boolean isAssigned(IXSimpleName xsn)
        {
            // assigning to collection
            List<IXAssignment> xas = xsn.getEnclosingNodes(XA);
            for (IXAssignment xa : xas)
            {
                IXExpression lhs = xa.getLeftHandSide();
                // xsn is not inside the left-hand side, so it is on the right and its value flows
                // somewhere else.
                if (!RulesUtil.isWithinNode(xsn, lhs))
                {
                    return true;
                }
                IXExpression rhs = xa.getRightHandSide();
                int nodeType = rhs.getNodeType();
                if (nodeType != IXASTNode.CLASS_INSTANCE_CREATION && nodeType != IXASTNode.NULL_LITERAL)
                {
                    return true;
                }
            }
            // The same test for declarations: appearing in another variable's initializer is a
            // read, and a declared name initialised from anything other than new or null is
            // treated as read as well.
            List<IXVariableDeclarationFragment> xvdfs = xsn.getEnclosingNodes(XVDF);
            for (IXVariableDeclarationFragment xvdf : xvdfs)
            {
                IXSimpleName nameNode = xvdf.getName();
                if (!RulesUtil.isWithinNode(xsn, nameNode))
                {
                    return true;
                }
                IXExpression xe = xvdf.getInitializer();
                // A declaration with no initializer gives no reason here to count its name as
                // read.
                if (xe != null)
                {
                    int initType = xe.getNodeType();
                    if (initType != IXASTNode.CLASS_INSTANCE_CREATION && initType != IXASTNode.NULL_LITERAL)
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isCheckedCollection(IXTypeBinding ixtb)
        {
            // Types rejected by RulesUtil.isSunAPI and unresolved types are never checked.
            if (isNullBinding(ixtb) || !RulesUtil.isSunAPI(ixtb))
            {
                return false;
            }
            List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            if (ixtb.isHierarchyContain(hierarchy, JAVA_UTIL_LIST) || ixtb.isHierarchyContain(hierarchy, JAVA_UTIL_MAP) || ixtb.isHierarchyContain(hierarchy, JAVA_UTIL_SET))
            {
                // Properties is excluded even though its hierarchy reaches Map.
                return ! ixtb.isHierarchyContain(hierarchy, JAVA_UTIL_PROPERTIES);
            }
            return false;
        }

        /**
         * Checks if the methods which contain "sort" in their name should be ignored.
         * @param xmi the method invocation to check
         * @return true if the invoked method name contains "sort"
         */
        private boolean isIgnoredMethod(IXMethodInvocation xmi)
        {
            // Case-insensitive substring match, so names such as sortBy or resort are ignored too.
            String name = xmi.getName().getIdentifier().toLowerCase();
            if (name.contains("sort"))
            {
                return true;
            }
            return false;
        }

        /**
         * A reference inside the iterated expression of an enhanced for, as in for (x : list),
         * counts as a read.
         */
        private boolean isLoopVariable(IXSimpleName xsn)
        {
            List<IXEnhancedForStatement> xefses = xsn.getEnclosingNodes(XEFS);
            for (IXEnhancedForStatement xefs : xefses)
            {
                IXExpression xe = xefs.getExpression();
                if (RulesUtil.isWithinNode(xsn, xe))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Decides whether a call made on the collection consumes data. Any forEach found under xmi
         * counts, and a void method never counts. Otherwise the call must sit inside a
         * control-statement expression or the receiver of another call: if (list.isEmpty()) or
         * list.get(0).foo() are reads, while a bare list.add(x); is not.
         */
        private boolean isMethodReturnRead(IXMethodInvocation xmi) {
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            List<IXMethodInvocation> methodInvs = xmi.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            for (IXMethodInvocation methodInv : methodInvs) {
                IXMethodBinding xMethodBinding = methodInv.resolveMethodBinding();
                if (isNullBinding(xMethodBinding))
                {
                    continue;
                }
                if (READ_METHODS.contains(xMethodBinding.getMethodSignatureWithDeclType(true))
                    || (isCheckedCollection(xMethodBinding.getDeclaringClass()) && FOREACH_METHODS.contains(xMethodBinding.getName()))) {
                    return true;
                }
            }
            // When the method binding cannot be resolved, the void test is skipped and the
            // enclosing-context test still runs.
            if (!isNullBinding(ixmb))
            {
                IXTypeBinding ixtb = ixmb.getReturnType();
                if (ixtb.isVoidType())
                {
                    return false;
                }
            }
            // if, do, while, switch, method invocation, for and synchronized nodes
            List<IXASTNode> enclosing = xmi.getEnclosingNodes(
                new int[] { IXASTNode.IF_STATEMENT, IXASTNode.DO_STATEMENT, IXASTNode.WHILE_STATEMENT,
                        IXASTNode.SWITCH_STATEMENT, IXASTNode.METHOD_INVOCATION, IXASTNode.FOR_STATEMENT,
                        IXASTNode.SYNCHRONIZED_STATEMENT });
            for (IXASTNode xastn : enclosing)
            {
                int nodeType = xastn.getNodeType();
                IXExpression xe = null;
                if (nodeType == IXASTNode.IF_STATEMENT)
                {
                    xe = (((IXIfStatement)xastn).getExpression());
                }
                else if (nodeType == IXASTNode.DO_STATEMENT)
                {
                    xe = (((IXDoStatement)xastn).getExpression());
                }
                else if (nodeType == IXASTNode.WHILE_STATEMENT)
                {
                    xe = (((IXWhileStatement)xastn).getExpression());
                }
                else if (nodeType == IXASTNode.SWITCH_STATEMENT)
                {
                    xe = (((IXSwitchStatement)xastn).getExpression());
                }
                else if (nodeType == IXASTNode.METHOD_INVOCATION)
                {
                    xe = (((IXMethodInvocation)xastn).getExpression());
                }
                else if (nodeType == IXASTNode.FOR_STATEMENT)
                {
                    xe = (((IXForStatement)xastn).getExpression());
                }
                else if (nodeType == IXASTNode.SYNCHRONIZED_STATEMENT)
                {
                    xe = (((IXSynchronizedStatement)xastn).getExpression());
                }
                // Only the tested expression of an enclosing statement counts, so a call in an if
                // body does not qualify but one in its condition does.
                if (xe != null && RulesUtil.isWithinNode(xmi, xe))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * The predicates are tried in order and evaluation stops at the first success. A reference
         * such as int n = list.size() is already accepted by isAssigned because it sits in another
         * variable's initializer.
         */
        private boolean isRead(IXSimpleName xsn)
        {
            if (isReturned(xsn) 
                || isAssigned(xsn) 
                || isArgument(xsn) 
                || isLoopVariable(xsn) 
                || isUsedInExpression(xsn)
                || isReadMethod(xsn))  
            {
                return true;
            }
            return false;
        }

        private boolean isReadMethod(IXSimpleName xsn) {
            List<IXMethodInvocation> xmis = xsn.getEnclosingNodes(XMI);
            for (IXMethodInvocation xmi : xmis)
            {
                IXExpression xe = xmi.getExpression();
                // Only calls that have xsn inside their receiver are candidates. Being one of the
                // arguments is handled by isArgument instead.
                if (xe == null || !RulesUtil.isWithinNode(xsn, xe)) {
                    continue;
                } 
                if (isMethodReturnRead(xmi))
                {
                    return true;
                }
            }
            return false;
        }

        private boolean isReturned(IXSimpleName xsn)
        {
            // Any enclosing return statement counts, so return list.add(x) clears the variable
            // even though it only writes to it.
            if (xsn.getEnclosingNode(XRS) != null)
            {
                return true;
            }
            return false;
        }

        private boolean isUsedInExpression(IXSimpleName xsn)
        {
            // enclosing expression kinds that count as a read
            List<IXASTNode> xes = xsn.getEnclosingNodes(new int[] { IXASTNode.CONDITIONAL_EXPRESSION,
                    IXASTNode.PREFIX_EXPRESSION, IXASTNode.POSTFIX_EXPRESSION, IXASTNode.INFIX_EXPRESSION });
            if (xes.isEmpty()) {
                return false;
            }
            return true;
        }
    }
}
