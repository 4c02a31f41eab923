/*
 * Flags code that starts an operating-system process through ProcessBuilder or Runtime without
 * reading or redirecting its error and output streams before waitFor. check runs on each class
 * instance creation and method invocation. When the call feeds a Process, ProcessBuilder or
 * Runtime variable declaration, a ProcessFollower follows that variable and any Process variables
 * derived from it, setting flags in a map of six booleans; otherwise a single chained statement
 * ending in waitFor is scanned directly. resolveErrorsBaseOn turns the flags into at most two
 * errors, each positioned at _currentJavaNode.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BUSSB extends JavaRule {
    private static final String EXEC = "exec";
    private static final String WAIT_FOR_TYPE = "java.lang.Process$waitFor()";
    private static final String ERROR_STREAM_TYPE = "java.lang.Process$getErrorStream()";
    private static final String INPUT_STREAM_TYPE = "java.lang.Process$getInputStream()";
    /**
     * The REDIRECT_* and INHERIT_IO names are matched with contains, so a redirectErrorStream name
     * also contains the redirectError prefix and sets both flags; WAIT_FOR_TYPE and the two stream
     * getters are compared with equals.
     */
    private static final String REDIRECT_ERROR = "java.lang.ProcessBuilder$redirectError";
    private static final String REDIRECT_ERROR_STREAM = "java.lang.ProcessBuilder$redirectErrorStream";
    private static final String REDIRECT_OUTPUT = "java.lang.ProcessBuilder$redirectOutput";
    private static final String INHERIT_IO = "java.lang.ProcessBuilder$inheritIO";

    private static final String PROCESS_TYPE = "java.lang.Process";
    private static final String PROCESS_BUILDER_TYPE = "java.lang.ProcessBuilder";
    private static final String RUNTIME_TYPE = "java.lang.Runtime";
    private static final String START = "start";
    /**
     * Supplies the position for every reported error, so check assigns it before any path reaches
     * resolveErrorsBaseOn.
     */
    private IXASTNode _currentJavaNode;

    public BUSSB(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // Each head node is judged by check, which stores any errors found under the node's
        // "ERRORS" attribute before returning TRUE.
        headNode.setNodeChecker(this::check);
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // class instance creations and method invocations
        return new int[] { IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.METHOD_INVOCATION };
    }

    private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
        // Initialize the map to track methods for redirecting error and buffered output
        Map<String, Boolean> bufferEmptinessAssureMap = initializeRedirectMap();
        // Must come before the processing below, because resolveErrorsBaseOn reads the error
        // position from this field.
        _currentJavaNode = javanode;
        IXVariableDeclarationFragment mainFragment;

        // Check if the node is a method invocation
        if (javanode instanceof IXMethodInvocation) {
            // For an invocation returning Runtime, such as Runtime.getRuntime() in "Process p =
            // Runtime.getRuntime().exec(cmd);", this yields the fragment p; any other invocation,
            // or one outside a Process or Runtime declaration, gives null and falls to the
            // chained-statement check.
            mainFragment = this.processAs((IXMethodInvocation) javanode);
            if (mainFragment == null) {
                // Only a waitFor call whose chain holds exactly two Process- or Runtime-returning
                // calls can report here, and the result is returned at once, so the follower below
                // is not used.
                if (processNonSeparateCall(node, (IXMethodInvocation) javanode, bufferEmptinessAssureMap)) {
                    return ICheckerType.TRUE;
                } else {
                    return ICheckerType.FALSE;
                }
            }
        }
        
        // Check if the node is a class instance creation
        else if (javanode instanceof IXClassInstanceCreation) {
            // For "ProcessBuilder pb = new ProcessBuilder(cmd);" this yields pb; a creation
            // outside a local variable declaration statement, for example inside a chained
            // expression statement, gives null.
            mainFragment = this.processAs((IXClassInstanceCreation) javanode);
            if (mainFragment == null) {
                if (processNonSeparateCall(node, (IXClassInstanceCreation) javanode, bufferEmptinessAssureMap)) {
                    return ICheckerType.TRUE;
                } else {
                    return ICheckerType.FALSE;
                }
            }
        } else {
            // Any other node kind is never reported.
            return ICheckerType.FALSE;
        }

        IXVariableDeclarationFragment ixVariableDeclarationFragment = mainFragment;

        // Follow the variable and track the method invocations related to Process and ProcessBuilder
        ProcessFollower processFollower = new ProcessFollower(ixVariableDeclarationFragment, bufferEmptinessAssureMap);
        // The constructor has already scanned the initializer; following then passes later
        // invocations on the variable to methodInvocation, which updates the same map.
        StandardsUtil.followWithVariable(ixVariableDeclarationFragment, processFollower);
        
        // Report the errors unless the I/O is inherited or both streams are redirected
        List<JtestError> errors = resolveErrorsBaseOn(bufferEmptinessAssureMap);
        // The map is pre-filled, so these unboxing gets never meet null; inheritIO alone, or
        // redirectError together with redirectOutput, suppresses the report even when errors were
        // computed.
        if (bufferEmptinessAssureMap.get(INHERIT_IO) || (bufferEmptinessAssureMap.get(REDIRECT_ERROR)
                && bufferEmptinessAssureMap.get(REDIRECT_OUTPUT))) {
            return ICheckerType.FALSE;
        } else {
            if (!errors.isEmpty()) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
        }
        return ICheckerType.FALSE;
    }
    
    private boolean processNonSeparateCall(Node node, IXClassInstanceCreation javanode, Map<String, Boolean> bufferEmptinessAssureMap) {
        // Handles one-statement forms such as "new
        // ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor();", where there is no
        // variable to follow.
        IXASTNode enclosingStatementOrDeclaration = javanode.getEnclosingStatmentOrDeclaration();
        if (!(enclosingStatementOrDeclaration instanceof IXExpressionStatement)) {
            return false;
        }
        List<IXMethodInvocation> invCalls = enclosingStatementOrDeclaration.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
        // Counts the statement's invocations that are waitFor or return Process; in the example
        // start() and waitFor() match and redirectErrorStream does not, giving exactly 2, while a
        // chain without waitFor gives 1 and is skipped.
        boolean isProcessBuilderCall = invCalls.stream().map(xMethodInvocation -> {
            IXMethodBinding ixMethodBinding = xMethodInvocation.resolveMethodBinding();
            if (!isNullBinding(ixMethodBinding)) {
                if (WAIT_FOR_TYPE.equals(ixMethodBinding.getFullyQualifiedName())) {
                    return xMethodInvocation;
                }
                IXTypeBinding returnType = ixMethodBinding.getReturnType();
                if (!isNullBinding(returnType) && PROCESS_TYPE.equals(returnType.getQualifiedName())) {
                    return xMethodInvocation;
                }
            }
            return null;
        }).filter(Objects::nonNull).count() == 2;
        if (isProcessBuilderCall) {
            // Only redirect and inheritIO calls set flags here, so the two stream-getter flags
            // stay false; in the example redirectErrorStream sets REDIRECT_ERROR and
            // REDIRECT_ERROR_STREAM, which yields both message 1 and message 2.
            processXExpressionStatement(enclosingStatementOrDeclaration, bufferEmptinessAssureMap);
            List<JtestError> errorList = resolveErrorsBaseOn(bufferEmptinessAssureMap);
            // An inheritIO call anywhere in the statement suppresses the report even when errors
            // were computed.
            if (!errorList.isEmpty() && !bufferEmptinessAssureMap.get(INHERIT_IO)) {
                node.setAttribute("ERRORS", errorList);
                return true;
            }
        }
        return false;
    }

    private boolean processNonSeparateCall(Node node, IXMethodInvocation javanode, Map<String, Boolean> bufferEmptinessAssureMap) {
        // Handles chains such as "Runtime.getRuntime().exec(cmd).waitFor();", and is reached with
        // a result only when the checked invocation is itself waitFor.
        IXMethodBinding ixMethodBinding = javanode.resolveMethodBinding();
        if (isNullBinding(ixMethodBinding)) {
            return false;
        }
        if (!WAIT_FOR_TYPE.equals(ixMethodBinding.getFullyQualifiedName())) {
            return false;
        }
        List<IXMethodInvocation> nodes = javanode.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
        // In that example getRuntime() returns Runtime and exec() returns Process, so count is 2;
        // "p.waitFor()" on a variable gives 0 here and is covered only when p's declaration is
        // followed.
        long count = nodes.stream().map(xMethodInvocation -> {
            IXMethodBinding ixBind = xMethodInvocation.resolveMethodBinding();
            if (!isNullBinding(ixBind)) {
                IXTypeBinding returnType = ixBind.getReturnType();
                if (!isNullBinding(returnType)) {
                    String qualifiedName = returnType.getQualifiedName();
                    if (PROCESS_TYPE.equals(qualifiedName) || RUNTIME_TYPE.equals(qualifiedName)) {
                        return xMethodInvocation;
                    }
                }
            }
            return null;
        }).filter(Objects::nonNull).count();
        if (count == 2) {
            // Unlike the creation overload, this one does not consult INHERIT_IO before reporting.
            processXExpressionStatement(javanode, bufferEmptinessAssureMap);
            List<JtestError> errorList = resolveErrorsBaseOn(bufferEmptinessAssureMap);
            if (!errorList.isEmpty()) {
                node.setAttribute("ERRORS", errorList);
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only invocations whose return type is Runtime, then looks upward for the declaration
     * that receives the chain.
     */
    private IXVariableDeclarationFragment processAs(IXMethodInvocation javanode) {
           IXMethodBinding methodBinding  = javanode.resolveMethodBinding();
 
           if(isNullBinding(methodBinding)) {
               return null;
           }
           
           IXTypeBinding type = methodBinding.getReturnType();

           if (isNullBinding(type)) {
               return null;
           }

           String typeBindingQualifiedName = type.getQualifiedName();
           if (!RUNTIME_TYPE.equals(typeBindingQualifiedName)) {
               return null;
           }           

           return getVarDeclFragment(javanode);       
    }

    
    /**
     * Walks ancestors toward the root and returns the nearest fragment typed Process or Runtime; a
     * fragment of another type, such as ProcessBuilder, is passed over and the walk continues
     * outward.
     */
    private IXVariableDeclarationFragment getVarDeclFragment(IXMethodInvocation xMethodInvocation) {
        IXASTNode parent = xMethodInvocation.getParent();
        while (parent != null) {
            if (parent instanceof IXVariableDeclarationFragment) {
                IXVariableDeclarationFragment varFragment = (IXVariableDeclarationFragment) parent;
                IXVariableBinding variableBinding = varFragment.resolveBinding();
                IXTypeBinding type = variableBinding.getType();
                if (!isNullBinding(type) && 
                		    (PROCESS_TYPE.equals(type.getQualifiedName()) 
                        || RUNTIME_TYPE.equals(type.getQualifiedName()))) {
                    return varFragment;
                }
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * When one statement declares several variables, the first fragment typed Process,
     * ProcessBuilder or Runtime is returned, whether or not it holds this creation.
     */
    private IXVariableDeclarationFragment processAs(IXClassInstanceCreation javanode) {
        IXClassInstanceCreation ixClassInstanceCreation = javanode;
        IXASTNode enclosingStatementOrDeclaration = ixClassInstanceCreation.getEnclosingStatmentOrDeclaration();
        if(!(enclosingStatementOrDeclaration instanceof IXVariableDeclarationStatement)){
            return null;
        }
        IXVariableDeclarationStatement decl = (IXVariableDeclarationStatement) enclosingStatementOrDeclaration;
        return decl.fragments().stream().filter(f -> {
            IXVariableBinding variableBinding = f.resolveBinding();
            if (isNullBinding(variableBinding)){
                return false;
            }
            IXTypeBinding type = variableBinding.getType();
            if (isNullBinding(type)){
                return false;
            }
            String typeBindingQualifiedName = type.getQualifiedName();
            if (!PROCESS_TYPE.equals(typeBindingQualifiedName) &&
                    !PROCESS_BUILDER_TYPE.equals(typeBindingQualifiedName) &&
                    !RUNTIME_TYPE.equals(typeBindingQualifiedName)) {
                return false;
            }
            return true;
        }).findFirst().orElse(null);
    }


    /**
     * Flags only move from false to true, so repeated calls accumulate; the getErrorStream and
     * getInputStream flags are never set here.
     */
    private void checkBufferHandling(Map<String, Boolean> finalRedirectMethods, IXMethodBinding binding) {
        if (binding.getFullyQualifiedName().contains(REDIRECT_ERROR)) {
            finalRedirectMethods.put(REDIRECT_ERROR, true);
        }
        if (binding.getFullyQualifiedName().contains(REDIRECT_OUTPUT)) {
            finalRedirectMethods.put(REDIRECT_OUTPUT, true);
        }
        if (binding.getFullyQualifiedName().contains(INHERIT_IO)) {
            finalRedirectMethods.put(INHERIT_IO, true);
        }
        if (binding.getFullyQualifiedName().contains(REDIRECT_ERROR_STREAM)) {
            finalRedirectMethods.put(REDIRECT_ERROR_STREAM, true);
        }

    }

    /**
     * All six keys start false, which lets callers unbox get() results without null checks; a new
     * map for each checked node keeps flags from carrying over between nodes.
     */
    private Map<String, Boolean> initializeRedirectMap() {
        Map<String, Boolean> redirectMethods = new HashMap<>(); // Buffer-handling methods of Process and ProcessBuilder
        redirectMethods.put(REDIRECT_ERROR_STREAM, false);
        redirectMethods.put(REDIRECT_OUTPUT, false);
        redirectMethods.put(REDIRECT_ERROR, false);
        redirectMethods.put(ERROR_STREAM_TYPE, false);
        redirectMethods.put(INPUT_STREAM_TYPE, false);
        redirectMethods.put(INHERIT_IO, false);
        return redirectMethods;
    }

    /**
     * Yields at most two errors: message 1 for the error stream and message 2 for the output
     * stream. The error stream counts as handled by getErrorStream, or by redirectError unless
     * redirectErrorStream merged it while output is neither redirected nor read. Example: with
     * redirectError, redirectErrorStream and getInputStream set, there is no message 1, and
     * getInputStream also prevents message 2, so the list is empty.
     */
    private List<JtestError> resolveErrorsBaseOn(Map<String, Boolean> bufferHandlingMap) {
        // Report errors if error stream is not properly handled
        ArrayList<JtestError> jtestErrors = new ArrayList<>();
        if (!bufferHandlingMap.get(ERROR_STREAM_TYPE)) {
            if (!bufferHandlingMap.get(REDIRECT_ERROR)) {
                jtestErrors.add(new JtestError(getPosition(_currentJavaNode), getErrorMessage(1)));
            } else if (bufferHandlingMap.get(REDIRECT_ERROR_STREAM) && !bufferHandlingMap.get(REDIRECT_OUTPUT) && !bufferHandlingMap.get(INPUT_STREAM_TYPE)) {
                jtestErrors.add(new JtestError(getPosition(_currentJavaNode), getErrorMessage(1)));
            }
        }
        // Report errors if input stream is not properly handled
        if (!bufferHandlingMap.get(INPUT_STREAM_TYPE)) {
            if (!bufferHandlingMap.get(REDIRECT_OUTPUT)) {
                jtestErrors.add(new JtestError(getPosition(_currentJavaNode), getErrorMessage(2)));
            }
        }
        return jtestErrors;
    }

    /**
     * Checks the method invocations in the given node and its children for buffer-handling methods.
     *
     * @param astNode The AST node to check for method invocations.
     * @param finalRedirectMethods The map that records the buffer-handling methods found.
     */
    private void processXExpressionStatement(IXASTNode astNode, Map<String, Boolean> finalRedirectMethods) {
        // Invocations anywhere under astNode are inspected, including calls nested in arguments;
        // invocations with unresolved bindings are dropped.
        List<IXMethodInvocation> nodes = astNode.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
        nodes.stream().map(IXMethodInvocation::resolveMethodBinding).filter(Objects::nonNull).forEach(ixBinding -> {
            checkBufferHandling(finalRedirectMethods,ixBinding);
        });
    }  

    /**
     * Accumulates flags in the map owned by check while following a Process, ProcessBuilder or
     * Runtime variable, and continues into Process variables produced from it.
     */
    class ProcessFollower extends AbstractFollowerVariable {
        // This map will track which ProcessBuilder methods involved in redirecting
        // error messages or buffered
        // output
        Map<String, Boolean> bufferEmptinessAssureMap;
        /**
         * Once set, this stays set for the follower's lifetime, including while it follows derived
         * variables, so later calls on any of them are ignored.
         */
        private boolean _isWait = false;

        ProcessFollower(IXVariableDeclarationFragment ixVariableDeclarationFragment,
                Map<String, Boolean> bufferEmptinessAssureMap) {
            this.bufferEmptinessAssureMap = bufferEmptinessAssureMap;
            // Scans the initializer first, so chained calls such as "new
            // ProcessBuilder(cmd).redirectErrorStream(true)" count before any later use is
            // followed.
            processSelf(ixVariableDeclarationFragment);
        }

        private void processSelf(IXVariableDeclarationFragment fragment) {
            IXExpression initializer = fragment.getInitializer();
            List<IXMethodInvocation> nodes = initializer.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            nodes.stream().map(IXMethodInvocation::resolveMethodBinding).filter(Objects::nonNull).forEach(ixBinding -> {
                checkBufferHandling(bufferEmptinessAssureMap,ixBinding);
            });
        }

        /**
         * Processes a method invocation from the parsed AST.
         *
         * @param sQualifiedNameMethod The qualified name of the method being invoked.
         */
        @Override
        public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {
            // Once waitFor has been found, the following invocations are ignored
            if (_isWait) {
                return;
            }
            // Remember that waitFor has been found
            if (sQualifiedNameMethod.equals(WAIT_FOR_TYPE)) {
                _isWait = true;
                return;
            }

            // The stream getters are recorded from the supplied name before the binding check, so
            // they count even when the binding does not resolve; the redirect flags need a
            // resolved binding.
            IXMethodBinding binding = xMethodInvocation.resolveMethodBinding(); // Resolve the method binding

            // If 'getErrorStream' is called before waitFor(), assume the error stream is handled
            if (sQualifiedNameMethod.equals(ERROR_STREAM_TYPE) && !_isWait) {
                bufferEmptinessAssureMap.put(ERROR_STREAM_TYPE, true);
            }

            // If 'getInputStream' is called before waitFor(), assume the input stream is handled
            if (sQualifiedNameMethod.equals(INPUT_STREAM_TYPE) && !_isWait) {
                bufferEmptinessAssureMap.put(INPUT_STREAM_TYPE, true);
            }
            if (isNullBinding(binding)) {
                return;
            }
            if (binding.getFullyQualifiedName().contains(REDIRECT_ERROR)) {
                bufferEmptinessAssureMap.put(REDIRECT_ERROR, true);
            }
            if (binding.getFullyQualifiedName().contains(REDIRECT_OUTPUT)) {
                bufferEmptinessAssureMap.put(REDIRECT_OUTPUT, true);

            }
            if (binding.getFullyQualifiedName().contains(INHERIT_IO)) {
                bufferEmptinessAssureMap.put(INHERIT_IO, true);
            }
            if (binding.getFullyQualifiedName().contains(REDIRECT_ERROR_STREAM)) {
                bufferEmptinessAssureMap.put(REDIRECT_ERROR_STREAM, true);
            }

            // Continue following the variable to track method invocations
            IXVariableDeclarationFragment declarationFragment = getDeclFragment(xMethodInvocation);
            if (declarationFragment == null) {
                IXAssignment assignment = getAssignment(xMethodInvocation);
                if (assignment == null) {
                    return;
                }
                // Covers storing into an existing Process variable, as in "p = pb.start();".
                StandardsUtil.followWithAssignment(assignment, this);
            } else {

                StandardsUtil.followWithVariable(declarationFragment, this);
            }
        }

        @Override
        public void assignment(IXExpression left, IXExpression right) {

        }
        /**
         * Unlike getVarDeclFragment, only Process-typed declarations qualify here, so a Runtime or
         * ProcessBuilder result is not followed further.
         */
        private IXVariableDeclarationFragment getDeclFragment(IXMethodInvocation xMethodInvocation) {
            IXASTNode parent = xMethodInvocation.getParent();
 
            while (parent != null) {
                if (parent instanceof IXVariableDeclarationFragment) {
                    IXVariableDeclarationFragment varFragment = (IXVariableDeclarationFragment) parent;
                    IXVariableBinding variableBinding = varFragment.resolveBinding();
                    IXTypeBinding type = variableBinding.getType();
                    if (!isNullBinding(type) && PROCESS_TYPE.equals(type.getQualifiedName())) {
                        return varFragment;
                    }
                }
                parent = parent.getParent();
            }
 
            return null;
        }
        /**
         * Returns the nearest enclosing assignment whose expression type resolves to Process, or
         * null when there is none.
         */
        private IXAssignment getAssignment(IXMethodInvocation xMethodInvocation) {
            IXASTNode parent = xMethodInvocation.getParent();
 
            while (parent != null) {
                if (parent instanceof IXAssignment) {
                	IXAssignment assignment = (IXAssignment) parent;
                	IXTypeBinding ixTypeBinding = assignment.resolveTypeBinding();
                    if (!isNullBinding(ixTypeBinding) && PROCESS_TYPE.equals(ixTypeBinding.getQualifiedName())) {
                        return assignment;
                    }
                }
                parent = parent.getParent();
            }
            return null;
        }
    }
}
