package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/* ==========================================================================
 * 
 * CLASS SCOP
 * 
 * This rule checks to make sure that the numbers of spaces around certain
 * symbol(s) is correct.
 * 
 *   -#- Operator IS: ?
 * 
 * ==========================================================================
 */
public class SCOP extends ProperNumberOfSpacesBeforeAndAfterSymbol
{
	/**
	 * Only the "?" of the conditional operator is checked here.
	 */
	private static final String[] OPTERATOR =
		{"?"};

	/**
	 * Constructor for SCOP.
	 * @param supportedRuleInfo The base rule information, possibly containing configurable information.
	 */
	public SCOP(JtestRuleTemplate supportedRuleInfo)
	{
		super(supportedRuleInfo);
	} // end of SCOP()

	/**
	 * @see ProperNumberOfSpacesBeforeAndAfterSymbol#checkSymbol
	 */
	@Override
	protected boolean checkSymbol(IXSymbol symbol)
	{
        // skip symbols that have an ancestor that is a parameterized type
        IXASTNode parent = symbol.getParent();
        // Walks every ancestor up to the root, so a parameterized type anywhere above the symbol
        // excludes it, not only one directly above.
        while (parent != null)
        {
            if (parent.getNodeType() == IXASTNode.PARAMETERIZED_TYPE)
            {
                return false;
            }
            parent = parent.getParent();
        } 
        return true;
	}


    /**
     * This function returns the number of space after the symbol based on Eclipse format preference setting
     * @return  the number of space after the symbol from preference value.
     */
    @Override
    protected int getEclipsePreferenceSpaceAfter()
	{
		// A missing formatter setting (null) means one space; true gives 1 and false gives 0.
		Boolean bool = getFormatterSettings().insertSpaceAfterQuestionOperator( getFile() );
		if( bool == null )
			return 1;
		return bool.booleanValue() ? 1 : 0;
    } // end of getEclipsePreferenceSpaceAfter()

    /**
     * This function returns the number of space before the symbol based on Eclipse format preference setting
     * @return  the number of space before the symbol from preference value.
     */
    @Override
    protected int getEclipsePreferenceSpaceBefore()
	{
		// A missing formatter setting (null) means one space; true gives 1 and false gives 0.
		Boolean bool = getFormatterSettings().insertSpaceBeforeQuestionOperator( getFile() );
		if( bool == null )
			return 1;
		return bool.booleanValue() ? 1 : 0;
    } // end of getEclipsePreferenceSpaceBefore()


	/**
	 * @see ProperNumberOfSpacesBeforeAndAfterSymbol#getSymbols
	 */
	@Override
	protected String[] getSymbols()
	{
		return OPTERATOR;
	}

} // end of class
