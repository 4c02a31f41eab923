/*
 * Reports problems with the suite method of JUnit TestCase-derived classes, checking each type
 * declaration through SuiteChecker. build attaches the checker and a DefaultJavaErrorDisplay to
 * the head node, then copies five boolean options from the rule's store into fields that check
 * reads, so build has to run before any check. For each class, check looks only at methods that
 * override nothing. It either records a near-miss spelling of suite, or lists each way a method
 * named suite differs from a public static no-argument method returning junit.framework.Test. Any
 * errors found are left on the node under the attribute ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

public class UPSS extends AbstractParameterizedRule {

	// type declaration node type
	private static final int[] TYPE_DECLS = new int[] {IXASTNode.TYPE_DECLARATION};
	
    /**
     * Store keys for the five options; build reads each one with getBooleanStoreValue to decide
     * whether the matching check in SuiteChecker runs.
     */
    public static final String TYPO = "TYPO"; //$NON-NLS-1$
    public static final String PUBLIC = "PUBLIC"; //$NON-NLS-1$
    public static final String STATIC = "STATIC"; //$NON-NLS-1$
    public static final String NO_PARAMS = "NO_PARAMS"; //$NON-NLS-1$
    public static final String RETURN_TYPE = "RETURN_TYPE"; //$NON-NLS-1$
    
    public static final boolean RETURN_TYPE_DEFAULT = true;
    public static final boolean TYPO_DEFAULT = true;
    public static final boolean PUBLIC_DEFAULT = true;
    public static final boolean STATIC_DEFAULT = true;
    public static final boolean NO_PARAMS_DEFAULT = true;
    
    /**
     * Option values as loaded by build; until build runs they are all false, and SuiteChecker
     * would then make none of its checks.
     */
    private boolean _publicObj = false;
    private boolean _staticObj = false;
    private boolean _typoObj = false;
    private boolean _noParamsObj = false;
    private boolean _retTypeObj = false;    
    
	public UPSS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	@Override
	protected void build(Node head_node){
		head_node.setNodeChecker(new SuiteChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
        
		// The options are read after the checker is attached but before any check runs, so every
		// type declaration checked afterwards sees the same settings.
		_publicObj = getBooleanStoreValue(PUBLIC);
		_staticObj = getBooleanStoreValue(STATIC);
		_typoObj = getBooleanStoreValue(TYPO);
		_noParamsObj = getBooleanStoreValue(NO_PARAMS);
		_retTypeObj = getBooleanStoreValue(RETURN_TYPE);
	}

	@Override
	protected int[] getHeadNodeTypes(){
		return TYPE_DECLS;
	}
    
    private final class SuiteChecker implements IJavaNodeChecker {

        /**
         * Passed to RulesUtil.isTypo as its third argument; being zero-length, it supplies no
         * extra entries.
         */
        private final String[][] EMPTY_ARRAY = new String[0][0];
        
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            
            // The cast relies on the node being a type declaration, the only node type
            // getHeadNodeTypes names.
            IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
            IXTypeBinding tbind = tdecl.resolveBinding();
            
            // no type binding, then don't go further
            if(isNullBinding(tbind)){
                return FALSE;
            }
            
            // only applies to JUnit TestCase-derived classes
            if (!JUnitUtil.isTestCaseClass(tdecl, tbind)) {
                return FALSE;
            }
            
            List<JtestError> errors = new ArrayList<JtestError>();
            
            IXMethodDeclaration[] mdecls = tdecl.getMethods();
            boolean foundSuite = false;
            // Holds at most one typo error; a later misspelled method replaces an earlier one, so
            // only the last match is reported.
            JtestError typoError = null;
            for (int i = 0; i < mdecls.length; i++) {
                IXMethodDeclaration mdecl = mdecls[i];
                IXMethodBinding mbind = mdecl.resolveBinding();
                if (isNullBinding(mbind)) {
                    continue;
                }
                String name = mbind.getName();
                // Only methods for which getOverriddenMethodBinding gives a null binding are
                // examined; methods that override another are skipped entirely.
                IXMethodBinding parent = mbind.getOverriddenMethodBinding(false, false);
                if(isNullBinding(parent)){
                    int mods = mbind.getModifiers();
                    // testing for typos, make sure that method matches the signature exactly
                    if(_typoObj && RulesUtil.isTypo(name, "suite", EMPTY_ARRAY)){ //$NON-NLS-1$
                        // A name isTypo flags takes this branch instead of the exact-name branch,
                        // and counts only if matchesSignature also holds, so a misspelled helper
                        // with a different signature is ignored.
                        if(matchesSignature(mbind, mods)){
                            typoError = new JtestError(getPosition(mdecl.getName()),
                                    getErrorMessage(1, name));
                        }
                    }else if("suite".equals(name)){ //$NON-NLS-1$
                        // Each check below adds its own error independently, so one method can
                        // produce up to four; e.g. a public method Test suite(int n) with all
                        // options on yields message 3 (not static) and message 4 (has a parameter)
                        // but neither 2 nor 5.
                        foundSuite = true;
                        if(_publicObj && !XModifierUtil.isPublic(mods)){
                            JtestError err = new JtestError(getPosition(mdecl.getName()),
                                                    getErrorMessage(2));
                            errors.add(err);
                        }
                        if(_staticObj && !XModifierUtil.isStatic(mods)){
                            JtestError err = new JtestError(getPosition(mdecl.getName()),
                                                    getErrorMessage(3));
                            errors.add(err);
                        }
                        List<IXSingleVariableDeclaration> params = mdecl.parameters();
                        if(_noParamsObj && params.size() != 0 ){
                            JtestError err = new JtestError(getPosition(mdecl.getName()),
                                                    getErrorMessage(4));
                            errors.add(err);
                        }
                        // The return type is compared by exact qualified name, so a suite method
                        // declared to return junit.framework.TestSuite still gets message 5.
                        IXTypeBinding retType = mbind.getReturnType();
                        if(_retTypeObj && 
                                !"junit.framework.Test".equals(retType.getQualifiedName())){ //$NON-NLS-1$
                            JtestError err = new JtestError(getPosition(mdecl.getName()),
                                                    getErrorMessage(5));
                            errors.add(err);
                        }
                    }
                }
            }
            
            // A class that already declares a method named exactly suite never gets the typo
            // message.
            if(!foundSuite && (typoError != null)){
                errors.add(typoError);
            }
            
            // TRUE means errors were stored; FALSE, with nothing stored, covers classes without a
            // binding, non-TestCase classes and suites with no problems.
            if(errors.size() != 0){
                // add these errors to the node's store for later retrieval
                node.setAttribute("ERRORS", errors); //$NON-NLS-1$
                return TRUE;
            }else{
                return FALSE;
            }
        }
        
        /**
         * Decides whether a misspelled method would otherwise be a valid suite: it must be static,
         * take no parameters and return junit.framework.Test; being public is not required.
         */
        private boolean matchesSignature(IXMethodBinding mbind, int mods){
            
            // first check modifiers, if not static then return false
            if(!XModifierUtil.isStatic(mods)){
                return false;
            }
            
            // then check parameter list, if anything, not a typo
            if(mbind.getParameterTypes().length != 0){
                return false;
            }
            
            // then check return type, if not junit.framework.Test, not a typo
            IXTypeBinding retType = mbind.getReturnType();
            // An unresolved return type throws IllegalStateException, which propagates out of
            // check rather than being treated as a mismatch.
            if(retType == null){
                throw new IllegalStateException("Could not resolve return type for method: " + mbind.getFullyQualifiedName()); //$NON-NLS-1$
            }
            if(!"junit.framework.Test".equals(retType.getQualifiedName())){ //$NON-NLS-1$
                return false;
            }
            return true;
        }
    }
}
