package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CompatibilityChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Separate the digits of large decimal number literals into evenly sized groups with underscores,
 * and do not use underscores in small ones.
 */

public class ULIT extends AbstractParameterizedRule
{
    public static final String IS_TOO_SHORT_EXTRA_PARAM = "isTooShort";
    public static final String DENSITY_EXTRA_PARAM = "density";

    /**
     * Parameter. Limits variable declarations checking to initialization statements only (marked 'true' or 'false')
     */
    public static final String CHECK_ONLY_INITIALIZE_PROPERTY_NAME = "CHECK_ONLY_INITIALIZE";

    /**
     * Parameter. Specifies how dense the digits should be separated
     */
    public static final String DENSITY_PROPERTY_NAME = "DENSITY";

    /**
     * Parameter. Specifies the min value to be considered by the rule (literals less then the value
     * aren't reported)
     */
    public static final String MINIMAL_VALUE_PROPERTY_NAME = "MINIMAL_VALUE";

    /**
     * Default value of {@link #CHECK_ONLY_INITIALIZE_PROPERTY_NAME} property
     */
    public static final boolean CHECK_ONLY_INITIALIZE_DEFAULT = false;

    /**
     * Default value of {@link #DENSITY_PROPERTY_NAME} property
     */
    public static final String DENSITY_DEFAULT = "3";

    /**
     * Default value of {@link #MINIMAL_VALUE_PROPERTY_NAME} property
     */
    public static final String MINIMAL_VALUE_DEFAULT = "100000";

    private static final String RULE_NAME = "CODSTA.READ.ULIT";

    /**
     * Reports two cases. A long-valued literal above minimalValue is reported when its underscore
     * grouping does not match density. A literal at or below minimalValue is reported when it
     * contains any underscore.
     */
    private final class ULITChecker implements IJavaNodeChecker
    {
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode)
        {
            IXNumberLiteral num = (IXNumberLiteral)javanode;
            
            // Underscores in numeric literals need Java 7, so this check runs before anything
            // else. It stores the setup problem under ERRORS, and TRUE reports it.
            if (!CompatibilityChecker.isJava7Compatible(node, javanode, RULE_NAME))
            {
                return ICheckerType.TRUE;
            }

            List<JtestError> errors = new ArrayList<JtestError>();
            String numStr = num.getToken();

            // Binary and hex literals are never reported, however their digits are grouped.
            if (num.isBinary() || num.isHex())
            {
                return ICheckerType.FALSE;
            }

            // The literal must itself be the whole initializer. In `int x = 1000000 + 1` its
            // parent is the addition, not the fragment, so it is skipped.
            if (checkOnlyInitialize && !(num.getParent() instanceof IXVariableDeclarationFragment))
            {
                return ICheckerType.FALSE;
            }
            // Only literals with a long value are checked; any other literal is never reported.
            if (num.isLongValue())
            {
                long value = num.getLongValue();
                // The comparison is strict, so a literal equal to minimalValue counts as small.
                // With the default 100000, `100_000` is reported for its underscores, while
                // `100001` must be grouped.
                if (value > minimalValue)
                {
                    if (!checkUnderscores(numStr, density))
                    {
                        // Message 1 means the literal has no separators at all; message 2 means it
                        // is grouped the wrong way.
                        int errorN = 1;
                        if (numStr.contains("_"))
                        {
                            errorN = 2;
                        }
                        JtestError error = new JtestError(getPosition(num), getErrorMessage(errorN, numStr));
                        error.addExtraMarkerAttribute(DENSITY_EXTRA_PARAM, Integer.toString(density));
                        errors.add(error);
                    }
                }
                else
                {
                    // value of numer is too short to keep in pieces but it contains underscores
                    if (numStr.contains("_"))
                    {
                        // Message 3 takes the configured threshold as its argument, not the
                        // literal text.
                        JtestError error = new JtestError(getPosition(num), getErrorMessage(3,
                                Integer.toString(minimalValue)));
                        error.addExtraMarkerAttribute(IS_TOO_SHORT_EXTRA_PARAM, "true");
                        error.addExtraMarkerAttribute(DENSITY_EXTRA_PARAM, Integer.toString(density));
                        errors.add(error);
                    }
                }
                // The list holds at most one error, since each branch above adds one or none.
                if (errors.size() > 0)
                {
                    node.setAttribute("ERRORS", errors);
                    return ICheckerType.TRUE;
                }
                return ICheckerType.FALSE;
            }
            return ICheckerType.FALSE;
        }

        /**
         * @param numStr
         *        - a numerical string to be checked
         * @param numberCap
         *        - a maximal allowed length of the first number chunk and the exact length of the following ones
         * @return true if number string well formatted, false if not
         */
        private boolean checkUnderscores(String numStr, int numberCap)
        {
            // Drops a single trailing type suffix so it isn't counted as a digit of the last
            // group.
            if (numStr.matches(".*[fdFDlL]$"))
            {
                numStr = numStr.substring(0, numStr.length() - 1);
            }
            // With numberCap 3, `1_234_567` splits into "1", "234", "567" and passes. `12_34_567`
            // fails because "34" has length 2. `1234567` is one chunk of length 7 and fails.
            String[] split = numStr.split("_");
            // The leading group may hold from 1 up to numberCap digits.
            if (split.length > 0 && split[0].length()> numberCap)
            {
                return false;
            }
            // Every group after the first must be exactly numberCap digits long.
            for (int i = 1; i < split.length; i++)
            {
                if (split[i].length() != numberCap)
                {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Limits variable declarations checking to initialization statements only
     */
    private boolean checkOnlyInitialize = CHECK_ONLY_INITIALIZE_DEFAULT;

    /**
     * The default density of number chunks
     */
    private int density = Integer.parseInt(DENSITY_DEFAULT);

    /**
     * The default minimal value to be considered by the rule
     */
    private int minimalValue = Integer.parseInt(MINIMAL_VALUE_DEFAULT);

    /**
     * @param ruleTemplate template of the rule
     */
    public ULIT(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node headNode)
    {
        headNode.setNodeChecker(new ULITChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
        // These replace the field initial values, so the parameters take effect only once build
        // has run.
        minimalValue = getIntStoreValue(MINIMAL_VALUE_PROPERTY_NAME);
        density = getIntStoreValue(DENSITY_PROPERTY_NAME);
        checkOnlyInitialize = getBooleanStoreValue(CHECK_ONLY_INITIALIZE_PROPERTY_NAME);
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return new int[] { IXASTNode.NUMBER_LITERAL };
    }
}
