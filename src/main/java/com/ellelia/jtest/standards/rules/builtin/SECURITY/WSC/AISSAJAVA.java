/*
 * Reports creations of, or getInstance calls on, password encoder classes listed as banned. It
 * also reports MessageDigestPasswordEncoder constructions whose algorithm argument is a banned
 * name. build loads two one-column tables from the BANNED_ALGO_ENCODERS and BANNED_ALGO_NAMES
 * store values into _bannedAlgoEncoders and _bannedAlgoNames, then installs the checker. For each
 * CLASS_INSTANCE_CREATION or METHOD_INVOCATION node, the checker resolves a type. It tests that
 * type against the encoder list first, and otherwise against the two MessageDigestPasswordEncoder
 * names. It stores one error under ERROR, with message 1 or 2, for the single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * AISSAJAVA  Reports password encoders, and MessageDigestPasswordEncoder algorithms, that are listed as banned.
 */
public class AISSAJAVA extends AbstractParameterizedRule {

    //////////////////////////////////////////////////
    // inner classes
    //////////////////////////////////////////////////
    
    private final class AISSAJAVAChecker implements IJavaNodeChecker {

        public AISSAJAVAChecker() {
            super();
        }

        /**
         * Derives a type binding from the node and decides the violation node and message number.
         * It records the error only when a violation node was set.
         */
        public CheckType.CType check(Node node, IXASTNode xJavaNode) {

            IXASTNode xViolationNode = null;
            // Message 1 is for banned encoder classes. It becomes 2 on the
            // MessageDigestPasswordEncoder path.
            int iMessageType = 1;

            // Identify the type of Java Node
            IXTypeBinding xTypeBinding = null;
            // For a constructor call, the type checked is the type being created.
            if (xJavaNode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
                xTypeBinding = ((IXClassInstanceCreation) xJavaNode).resolveTypeBinding();
            } else {
                IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xJavaNode;
                // Only invocations named getInstance are considered. The type checked is the
                // method's declaring class, so an inherited getInstance resolves to the class that
                // declares it.
                if (xMethodInvocation.getName().getIdentifier().equals("getInstance")) {
                    IXMethodBinding xMethodBinding = ((IXMethodInvocation) xJavaNode).resolveMethodBinding();
                    if (xMethodBinding != null) {
                        xTypeBinding = xMethodBinding.getDeclaringClass();
                    }
                }
            }

            // Any other method invocation, or an unresolved binding, ends here without a report.
            if (xTypeBinding == null) {
                return FALSE;
            }

            // Check if the Node points to a blacklisted encoder
            String sQualifiedName = xTypeBinding.getQualifiedName();
            // The encoder list is checked first. If a MessageDigestPasswordEncoder name is also
            // listed, every creation of it is reported with message 1 regardless of its argument.
            if (_bannedAlgoEncoders.contains(sQualifiedName)) {
                xViolationNode = xJavaNode;

                // For MessageDigestPasswordEncoder we need to report the error when the Java Node has a parameter that is
                // in the algorithm list/blacklist
            } else if (
                    MESSAGE_DIGEST_ENCODER_CRYPTO.equals(sQualifiedName) 
                    || MESSAGE_DIGEST_ENCODER_AUTH.equals(sQualifiedName)) {

                // Set before any argument check; it only matters if a violation is found below.
                iMessageType = 2;

                // On this path only constructor calls are examined, so getInstance on these
                // encoder types is never reported.
                if (xJavaNode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {

                    List<IXExpression> xArguments = ((IXClassInstanceCreation) xJavaNode).arguments();
                    IXExpression xFirstArgument = xArguments.get(0);

                    // Example: new MessageDigestPasswordEncoder("MD5") is reported only if "MD5"
                    // appears in the banned names list, compared exactly.
                    if (xFirstArgument.getNodeType() == IXASTNode.STRING_LITERAL) {
                        String sAlgoName = ((IXStringLiteral) xFirstArgument).getLiteralValue();
                        if (_bannedAlgoNames.contains(sAlgoName)) { xViolationNode = xJavaNode; }
                    }

                    else if (xFirstArgument.getNodeType() == IXASTNode.SIMPLE_NAME){
                    	// A simple name is reported only if it resolves to a String compile-time
                    	// constant in the banned list. Non-constant or non-String names, and other
                    	// argument kinds, are not reported.
                    	Object constantValue = ((IXSimpleName)xFirstArgument).resolveConstantExpressionValue();
                    	if(constantValue instanceof String){
                    		if(_bannedAlgoNames.contains((String)constantValue)) xViolationNode = xJavaNode;
                    	}	
                    }
                }
            }

            // Stores one error at the whole creation or invocation node, not at its argument.
            if (xViolationNode != null) {
                node.setAttribute("ERROR", new JtestError(getPosition(xViolationNode), getErrorMessage(iMessageType)));
                return TRUE;
            }

            return FALSE;
        }
    }

    //////////////////////////////////////////////////
    // body of the class
    //////////////////////////////////////////////////

    private final static String CRYPTO_PACKAGE = "org.springframework.security.crypto.password."; 
    private final static String AUTH_PACKAGE   = "org.springframework.security.authentication.encoding."; 
   
    /**
     * Filled by build with cell 0 of each table row. Matching uses exact string equality through
     * contains.
     */
    private List<String> _bannedAlgoEncoders = new ArrayList<>();
    private List<String> _bannedAlgoNames    = new ArrayList<>();

    private final static String SEPARATOR = ";";
    private final static String BANNED_ALGO_ENCODERS = "BANNED_ALGO_ENCODERS";
    private final static String BANNED_ALGO_NAMES    = "BANNED_ALGO_NAMES";
   
    /**
     * Full qualified names of the two MessageDigestPasswordEncoder classes, built from the package
     * prefixes above.
     */
    private final static String MESSAGE_DIGEST_ENCODER_CRYPTO = new StringBuilder().append(CRYPTO_PACKAGE).append("MessageDigestPasswordEncoder").toString();
    private final static String MESSAGE_DIGEST_ENCODER_AUTH   = new StringBuilder().append(AUTH_PACKAGE).append("MessageDigestPasswordEncoder").toString();

    public AISSAJAVA(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(final Node headNode) {

    	// Each table has one text column keyed by the column constants declared at the end of the
    	// class.
    	TableColumnTextModel bannedAlgoEncodersColumn = new TableColumnTextModel(SECURITY_WSC_AISSAJAVA_BANNED_ALGO_ENCODERS_COLUMN1, "");
    	TableModel bannedAlgoEncodersTable = new TableModel(new TableColumnModel[] { bannedAlgoEncodersColumn });
    	
    	TableColumnTextModel bannedAlgoNamesColumn = new TableColumnTextModel(SECURITY_WSC_AISSAJAVA_BANNED_ALGO_NAMES_COLUMN1, "");
    	TableModel bannedAlgoNamesTable = new TableModel(new TableColumnModel[] { bannedAlgoNamesColumn });

        // load returns the table itself, so the rows are read straight from the parsed store
        // value.
        List<TableRowModel> bannedAlgoEncodersRows = bannedAlgoEncodersTable.load(getStringStoreValue(BANNED_ALGO_ENCODERS)).getTableRows();
        List<TableRowModel> bannedAlgoNamesRows    = bannedAlgoNamesTable.load(getStringStoreValue(BANNED_ALGO_NAMES)).getTableRows();

        // Read out the algorithms from the backing data model
        bannedAlgoEncodersRows.stream().forEach(row -> _bannedAlgoEncoders.add(row.getCell(0).getStringValue()));
        bannedAlgoNamesRows.stream().forEach(row -> _bannedAlgoNames.add(row.getCell(0).getStringValue()));

        headNode.setNodeChecker(new AISSAJAVAChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    protected int[] getHeadNodeTypes() {

        // Both node kinds reach the checker, which tells them apart by node type.
        return new int[] { IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.METHOD_INVOCATION };
    }
    
    /**
     * Column identifiers passed to TableColumnTextModel in build.
     */
    private static final String SECURITY_WSC_AISSAJAVA_BANNED_ALGO_ENCODERS_COLUMN1 = "SECURITY_WSC_AISSAJAVA_BANNED_ALGO_ENCODERS_COLUMN1";
    private static final String SECURITY_WSC_AISSAJAVA_BANNED_ALGO_NAMES_COLUMN1 = "SECURITY_WSC_AISSAJAVA_BANNED_ALGO_NAMES_COLUMN1";
    
    private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
