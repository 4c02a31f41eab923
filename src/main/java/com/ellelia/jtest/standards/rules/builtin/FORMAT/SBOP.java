package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/* =======================================================================
 * 
 * CLASS SBOP
 * 
 * This fast rule checks to make sure that binary operator have correct
 * numbers (i.e. 1) of spaces before and after symbol
 * 
 * OPERATOR IS: & -- Bitwise AND ^ -- Bitwise XOR | -- Bitwise OR << -- shift-left
 * >> -- shift-right >>> -- shift-right (0 extended)
 * 
 * ========================================================================
 */
public class SBOP extends ProperNumberOfSpacesBeforeAndAfterSymbol
{

	/**
	 * Operators checked by the parent rule for spaces before and after.
	 */
	private static final String[] BITWISE =
		{ "&", "^", "|", "<<", ">>", ">>>" };


	/**
	 * Constructor for SBOP.
	 * @param supportedRuleInfo The base rule information, possibly containing configurable information. 
	 */
	public SBOP(JtestRuleTemplate supportedRuleInfo)
	{
		super(supportedRuleInfo);
	}
    
    /**
     * This function returns the number of space after the symbol based on Eclipse format preference setting
     * @return  the number of space after the symbol from preference value.
     */
    @Override
    protected int getEclipsePreferenceSpaceAfter()
	{
        // A missing formatter setting (null) means one space; true gives 1 and false gives 0.
        Boolean bool = getFormatterSettings().insertSpaceAfterBinaryOperator( getFile() );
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
        Boolean bool = getFormatterSettings().insertSpaceBeforeBinaryOperator( getFile() );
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
		// The shared static array is returned directly, so callers must not modify it.
		return BITWISE;
	}

} // end of class
