/*
 * Flags catch clauses whose body does not handle the caught exception by logging or rethrowing it,
 * with the strictness chosen by a configured flag level. build reads the settings from the rule
 * store and installs a LogChecker on catch clause head nodes. For each clause, the checker
 * collects the body's method invocations, throw statements and COMMENT_TYPE nodes, and classifies
 * the logging with hasLogMethod. Depending on that result and the flag level, it then may test the
 * throw statements. Errors collect in a list stored on the node under "ERRORS", and check returns
 * TRUE only after adding at least one. The checker reads the fields that build sets, so build must
 * run before any check.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.UEHL;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.common.containers.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rule whose only head node type is the catch clause, so every node handed to LogChecker is an
 * IXCatchClause.
 */
public class LGE extends LicensedJavaParameterizedRule {

    /**
     * Inner class that reads the enclosing rule's configuration fields and error helpers, so it
     * holds no state of its own.
     */
    private final class LogChecker implements IJavaNodeChecker {

        /**
         * Flag levels branch as follows. Level 0 reports any clause without a log call. Level 1
         * reports a clause without a log call only when the throw test fails. Level 2 does the
         * same, but only when there are also no comment nodes. Whatever the level, if the clause
         * has no return before the final check and its log calls all omit the exception, the
         * errors collected for those calls are reported.
         */
        @Override
        public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode ) {
            // Virtual nodes return before the ERRORS attribute is set.
            if ( javanode.isVirtualNode() ) {
                return ICheckerType.FALSE;
            }

            IXCatchClause catchCl = (IXCatchClause)javanode;
            List<IXMethodInvocation> methods = catchCl.getBody().findNodes( METHOD_AND_THROW_TYPE[0] );
            List<IXThrowStatement> throwStatements = catchCl.getBody().findNodes( METHOD_AND_THROW_TYPE[1] );
            List<IXASTNode> comments = catchCl.getBody().findNodes(COMMENT_TYPE);
            List<JtestError> errors = new ArrayList<JtestError>();
            // The list is attached before anything is added, so every non-virtual clause carries
            // an ERRORS list, possibly empty.
            node.setAttribute( "ERRORS", errors );
            Pair<Integer, List<JtestError>> logMethodInfo = hasLogMethod( methods, catchCl );
            IXSingleVariableDeclaration svd = catchCl.getException();
            IXSimpleName ixSimpleName = svd.getName();
            String name = ixSimpleName.getIdentifier();

            // A catch parameter whose name matches an ignore-list pattern suppresses all
            // reporting. The logging analysis above has already run, but its errors are discarded.
            if( isMatchRegEx(name)){
                return FALSE;
            }

            Integer logMethod = logMethodInfo.getFirst();
            if(_flagLevel == 0){
                if(NO_LOG_METHOD.equals(logMethod)){
                    return reportError(catchCl, errors);
                }
            }else{
                if (_flagLevel == 1){
                    if (NO_LOG_METHOD.equals(logMethod)){
                        // If the test returns false, for example because a throw carries the
                        // exception, control falls through to the final check. With NO_LOG_METHOD
                        // that check returns FALSE.
                        if(ifThrowStatementNotEmpty(catchCl, throwStatements, errors, svd)){
                            return TRUE;
                        }
                    }
                }else if(_flagLevel == 2){
                    if (NO_LOG_METHOD.equals(logMethod) && comments.isEmpty()){
                        if(ifThrowStatementNotEmpty(catchCl, throwStatements, errors, svd)){
                            return TRUE;
                        }
                    }
                }
            }
            // Reached, for example, when log calls exist but none passes the exception.
            // hasLogMethod's errors are merged only in this case.
            if ( logMethodInfo.getFirst() == LOG_WITHOUT_EXCEPTION) {
                errors.addAll( logMethodInfo.getSecond() );
                return TRUE;
            }
            return FALSE;
        }

        /**
         * Error codes 1, 2 and 3 correspond to flag levels 0, 1 and 2, placed at the catch
         * keyword.
         */
        private CheckType.CType reportError(IXCatchClause catchCl, List<JtestError> errors) {
            JtestError err = new JtestError( getPosition( catchCl.getCatchKeyword() ), getErrorMessage(_flagLevel + 1));
            errors.add(err);
            return TRUE;
        }

        /**
         * Returns true once an error has been added. With _bCheckExceptThrown on, a clause without
         * throws is reported, and so is the first throw that does not carry the exception. With it
         * off, only a clause with no throw at all is reported. Example: catch (IOException e) {
         * throw new RuntimeException("x"); } with the option on gives error 6 naming e, because
         * the only argument is a String.
         */
        private boolean ifThrowStatementNotEmpty(IXCatchClause catchCl, List<IXThrowStatement> throwStatements, List<JtestError> errors, IXSingleVariableDeclaration svd) {
            if (_bCheckExceptThrown) {
                if (!throwStatements.isEmpty()) {
                    // The loop stops at the first offending throw, so a clause gets at most one
                    // error here. A throw that passes the exception lets the loop go on to the
                    // next one.
                    for (IXThrowStatement throwStmt: throwStatements){
                        IXExpression expression = throwStmt.getExpression();
                        if (expression instanceof IXClassInstanceCreation){
                            List<IXExpression> arguments = ((IXClassInstanceCreation)expression).arguments();
                            if(processArguments(catchCl, errors, svd, arguments)) {
                                return true;
                            }
                        }if (expression instanceof IXMethodInvocation){
                            List<IXExpression> arguments = ((IXMethodInvocation)expression).arguments();
                            if(processArguments(catchCl, errors, svd, arguments)) {
                                return true;
                            }

                        } if (expression instanceof IXSimpleName) {
                            IXBinding ixBinding = ((IXSimpleName)expression).resolveBinding();
                            if (!isNullBinding(ixBinding) && !ixBinding.isEqualTo(svd.resolveBinding())) {
                                JtestError err = new JtestError( getPosition( catchCl.getCatchKeyword() ), getErrorMessage(6, svd.getName().getIdentifier()));
                                errors.add(err);
                                return true;
                            }
                        }
                    }
                } else {
                    reportError(catchCl, errors);
                    return true;
                }
            } else {
                if (throwStatements.isEmpty()) {
                    reportError(catchCl, errors);
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns a code of 0, 1 or 2 paired with per-call errors. With _bCheckExceptLoggedObj
         * off, vbind stays null and the first log call found counts as valid.
         */
        private Pair<Integer, List<JtestError>> hasLogMethod( List<IXMethodInvocation> allMethods, IXCatchClause catchCl ) {
            List<JtestError> errors = new ArrayList<JtestError>();
            IXVariableBinding vbind = null;
            String name = null;
            IXTypeBinding vTypeBind = null;
            if ( _bCheckExceptLoggedObj ) {
                IXSingleVariableDeclaration svd = catchCl.getException();
                vbind = svd.resolveBinding();
                vTypeBind = svd.getType().resolveBinding();
                name = vbind.getName();
            }
            boolean hasLogWithNoException = false;
            Iterator<IXMethodInvocation> iter = allMethods.iterator();
            while ( iter.hasNext() ) {
                IXMethodInvocation methInv = iter.next();
                if ( isLogMethod( methInv ) ) {
                    // A null or unresolved catch-variable binding also makes any log call count as
                    // valid.
                    if ( !isNullBinding( vbind ) ) {
                        if ( _bCheckExceptFullPassed ) {
                            if ( checkIfFullyPassed( vTypeBind, methInv ) ) {
                                return new Pair<Integer, List<JtestError>>( HAS_VALID_LOG_METHOD, errors );
                            }
                        }
                        else {
                            if ( checkIfPassedPoorly( vbind, methInv ) ) {
                                return new Pair<Integer, List<JtestError>>( HAS_VALID_LOG_METHOD, errors );
                            }
                        }
                        // Error 5 is used in full-passed mode and error 4 otherwise, each naming
                        // the variable. The loop continues, so a later valid call still returns
                        // HAS_VALID_LOG_METHOD and drops these errors. Example: log("start") then
                        // log(e) is valid, and the first call's error is discarded.
                        JtestError err = new JtestError( getPosition( methInv.getName() ), getErrorMessage(_bCheckExceptFullPassed ?  5: 4, name) );
                        errors.add( err );
                        hasLogWithNoException = true;
                    }
                    else {
                        return new Pair<Integer, List<JtestError>>( HAS_VALID_LOG_METHOD, errors );
                    }
                }
            }
            if ( hasLogWithNoException ) {
                return new Pair<Integer, List<JtestError>>( LOG_WITHOUT_EXCEPTION, errors );
            }
            return new Pair<Integer, List<JtestError>>( NO_LOG_METHOD, errors );
        }

        /**
         * Passes when any simple name anywhere inside the call's parentheses resolves to the catch
         * variable. For example, log.info("x" + e.getMessage()) counts, because e appears in it.
         */
        private boolean checkIfPassedPoorly( IXVariableBinding vbind, IXMethodInvocation methInv ) {
            IXParenthesizedBlock parenBlock = methInv.getParenthesizedBlock();
            List<IXSimpleName> sns = parenBlock.findNodes( IXASTNode.SIMPLE_NAME );
            int size = sns.size();
            for ( int j = 0; j < size; j++ ) {
                IXSimpleName sn = sns.get( j );
                IXBinding bind = sn.resolveBinding();
                if ( !isNullBinding( bind ) && bind.equals( vbind ) ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Stricter check: some direct argument's static type must equal the catch parameter's
         * declared type. So e.getMessage(), a String, does not count, while e itself does.
         */
        private boolean checkIfFullyPassed( IXTypeBinding vTypeBind, IXMethodInvocation methInv ) {
            List<IXExpression> expressionList = methInv.arguments();
            if(!expressionList.isEmpty()) {
                for(IXExpression expr : expressionList) {
                    IXTypeBinding ixTypeBinding = expr.resolveTypeBinding();
                    if(!isNullBinding(ixTypeBinding) && ixTypeBinding.equals(vTypeBind)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A call counts as logging in either of two cases. One is when its receiver's static type
         * has a configured logger name in its type hierarchy. The other is when its simple name
         * matches one of the log-method patterns. Unqualified calls have no receiver, so only the
         * name patterns apply to them.
         */
        private boolean isLogMethod( IXMethodInvocation methInv ) {
            IXMethodBinding ixmb = methInv.resolveMethodBinding();
            if ( !isNullBinding(ixmb) ) {
                IXTypeBinding ixtb = null;
                IXExpression xe = methInv.getExpression();
                ixtb = xe != null ?  xe.resolveTypeBinding() : null;
                if(!isNullBinding(ixtb)){
                    // The hierarchy list is built once and then searched for each configured
                    // logger name.
                    List<IXTypeBinding> hier = ixtb.getTypeHierarchyList( IXTypeBinding.ALL_TYPES, true, true );
                    for ( int i = 0; i < _loggerNames.length; i++ ) {
                        if ( ixtb.isHierarchyContain( hier, _loggerNames[i] ) ) {
                            return true;
                        }
                    }
                }
            }

            // The name test runs even when the method binding or the receiver type is unresolved.
            // That lets a call such as logError(...) match the name patterns without binding
            // information.
            IXSimpleName methodSimpleName = methInv.getName();
            if(methodSimpleName!=null){
                for(int i = 0;i<_logMethodExpressions.length;i++){
                    if(isValidRegExp(_logMethodExpressions[i], methodSimpleName.toString(), false)){
                        return true;
                    }
                }
                return false;
            }else{
                return false;
            }
        }
    }

    private boolean _bCheckExceptLoggedObj = false;
    private boolean _bCheckExceptThrown = false;
    private boolean _bCheckExceptFullPassed = false;
    /**
     * Package-visible, and overwritten from the FLAG_LEVEL store value in build. Only values 0, 1
     * and 2 have branches in check.
     */
    int _flagLevel = 1;
    private List<String> _ignoreList = null;
    private String[] _loggerNames = null;
    private String[] _logMethodExpressions = null;
    /**
     * Separator used when loading the list-valued settings.
     */
    public final static String SP = ";";
    public static final String CHECK_EXCEPT_LOGGED = "CHECK_EXCEPT_LOGGED";
    public static final String CHECK_EXCEPT_THROW = "CHECK_EXCEPT_THROW";
    public static final String CHECK_EXCEPT_FULL_PASSED = "CHECK_EXCEPT_FULL_PASSED";
    public static final boolean CHECK_EXCEPT_LOGGED_DEFAULT = false;
    /**
     * Used only at flag level 2, where any match in the body suppresses the no-log, no-throw
     * report.
     */
    private static final int[] COMMENT_TYPE = {-119, -120};
    public static final int DEFAULT_FLAG_LEVEL = 1;
    public static final String DEFAULT_LOG_METHOD_EXPRESSION = "^log.*";
    public static final String DEFAULT_LOGGER_NAMES = "java.util.logging.Logger;org.apache.log4j.Logger;org.apache.logging.log4j.Logger";
    public static final String DEFAULT_REG_EXP = "^ignore$";
    public static final String FLAG_IF_NO_LOG = "FLAG_IF_NO_LOG";
    public static final String FLAG_IF_NO_LOG_AND_THROW = "FLAG_IF_NO_LOG_AND_THROW";
    public static final String FLAG_IF_NO_LOG_AND_THROW_AND_COMMENT = "FLAG_IF_NO_LOG_AND_THROW_AND_COMMENT";
    public static final String FLAG_LEVEL = "FLAG_LEVEL";
    /**
     * The three codes returned by hasLogMethod, compared against logMethodInfo.getFirst() in
     * check.
     */
    public static final Integer HAS_VALID_LOG_METHOD = 0;
    private static final int[] HEAD_NODES = {IXASTNode.CATCH_CLAUSE};
    public final static String IGNORE_LIST = "IGNORE_LIST";
    public final static String IGNORE_LIST_TAB = "IGNORE_LIST_TAB";
    public final static String LOG_METHOD_EXPRESSION = "LOG_METHOD_EXPRESSION";
    public static final Integer LOG_WITHOUT_EXCEPTION = 1;
    public final static String LOGGER_NAMES = "LOGGER_NAMES";
    public final static String LOGGERS_TAB = "LOGGERS_TAB";
    /**
     * Index 0 selects method invocations and index 1 selects throw statements in the catch body.
     */
    private static final int[] METHOD_AND_THROW_TYPE = {IXASTNode.METHOD_INVOCATION, IXASTNode.THROW_STATEMENT};
    public static final Integer NO_LOG_METHOD = 2;

    public LGE( JtestRuleTemplate ruleTemplate ) {
        super( ruleTemplate );
    }

    /**
     * Each list setting is a semicolon-separated string loaded through ListModel. The arrays and
     * flags set here are what LogChecker reads during checks.
     */
    @Override
    protected void build( Node<IXASTNode, IXCompilationUnit> head_node ) {
        head_node.setNodeChecker( new LogChecker() );
        head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );

        List<String> logMethodsExpression = new ListModel(SP).load( getStringStoreValue( LOG_METHOD_EXPRESSION ) ).getList();
        _logMethodExpressions = logMethodsExpression.toArray( new String[logMethodsExpression.size()] );
        List<String> loggerNames = new ListModel(SP).load( getStringStoreValue( LOGGER_NAMES ) ).getList();
        _loggerNames = loggerNames.toArray( new String[loggerNames.size()] );
        _flagLevel = getIntStoreValue( FLAG_LEVEL );
        _ignoreList = new ListModel(SP).load( getStringStoreValue( IGNORE_LIST ) ).getList();
        _bCheckExceptLoggedObj = getBooleanStoreValue( CHECK_EXCEPT_LOGGED );
        _bCheckExceptThrown = getBooleanStoreValue( CHECK_EXCEPT_THROW );
        _bCheckExceptFullPassed = getBooleanStoreValue( CHECK_EXCEPT_FULL_PASSED );
    }

    @Override
    public void cleanup() {
        if ( _logMethodExpressions != null ) {
            _logMethodExpressions = UString.NO_LINES;
        }
        if ( _loggerNames != null ) {
            _loggerNames = UString.NO_LINES;
        }
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    /**
     * Walks the ignore list until some pattern satisfies isValidRegExp for the name. An empty list
     * returns false.
     */
    boolean isMatchRegEx( String sName ) {
        Iterator iterator = _ignoreList.iterator();
        String sRegExp;
        do {
            if ( !iterator.hasNext() ) {
                return false;
            }
            sRegExp = (String) iterator.next();
        }
        while ( !isValidRegExp( sRegExp, sName, true ) );
        return true;
    }

    /**
     * Passes if any argument's static type equals the catch parameter's declared type, so wrapping
     * with new RuntimeException(e) passes. On failure it adds error 6, naming the catch variable,
     * and returns true so the caller stops.
     */
    private boolean processArguments(IXCatchClause catchCl, List<JtestError> errors, IXSingleVariableDeclaration svd, List<IXExpression> arguments) {
        boolean isPassedToThrow = false;
        for(IXExpression ixExpression : arguments){
            IXTypeBinding ixTypeBinding = ixExpression.resolveTypeBinding();
            if(!isNullBinding(ixTypeBinding) && ixTypeBinding.isEqualTo(svd.getType().resolveBinding())){
                isPassedToThrow = true;
            }
        }
        if (!isPassedToThrow){
            JtestError err = new JtestError( getPosition( catchCl.getCatchKeyword() ), getErrorMessage(6,svd.getName().getIdentifier()));
            errors.add(err);
            return true;
        }else{
            return false;
        }
    }

}
