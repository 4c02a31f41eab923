package com.ellelia.jtest.standards.api.checkers;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.ArrayList;
import java.util.List;

/**
 * SetupProblem implementation which informs about activation of Rules in current activation test configuration, but
 * not included in the set of rules licensed for current user.   
 */

public class NotLicensedRulesSetupProblem extends AbstractSetupProblem
{
	///////////////////////////////////////////////////////////////////
	// Static definitions 

	/** Default limit of 'Error' text line length for rendering in the formatted message.*/
	private static final int _LINE_LEN_LIMIT_DEFAULT = 180;

	/** Identifier of this SetupProblem type.*/
	private static final String SETUP_PROBLEM_TYPE = "NotLicensedRulesSetupProblem";
	
	
	/** The limit of 'Error' text line length for rendering in formatted message.*/
	private final int _lineLenLimit;
	
	/** List of not licensed rules - content for 'Errors' slot of the SetupProblem.*/	
	private final List<String> _notLicensedRules = new ArrayList<String>();


	///////////////////////////////////////////////////////////////////////
	// Ctors 
	
   /**
    * Constructor which sets the problem parameters. 
    * 
    * @param notLicensedRules  - list of rules not licensed for current user;
    *                            if defined then content for 'Errors' slot will be created.
    */
	public NotLicensedRulesSetupProblem(List<String> notLicensedRules)
	{
		this(notLicensedRules, _LINE_LEN_LIMIT_DEFAULT);
	}
	

   /**
    * The full constructor which sets the problem parameters. 
    * 
    * @param notLicensedRules  - list of rules not licensed for current user;
    *                            if defined then content for 'Errors' slot will be created.
    * @param lineLenLimit      - the limit of 'Error' text line length for rendering in formatted message.
    */
	public NotLicensedRulesSetupProblem(List<String> notLicensedRules,int lineLenLimit)	{
		super(SETUP_PROBLEM_TYPE, Messages.Not_Licensed_Rules_Problem_Title, 1);
		// The rules are copied into this object's own list, so later changes to the caller's list
		// are not seen. A null list throws NullPointerException.
		_notLicensedRules.addAll(notLicensedRules);
		_lineLenLimit = lineLenLimit;
	}
	
	
   /**
    * @see com.ellelia.xtest.common.problems.SetupProblem#getErrors
    */
	public String[] getErrors()
	{
		StringBuilder sb = new StringBuilder();
		String delim = "";
		
		int curLineLen = 0;
		for(String notLicensedRule : _notLicensedRules)
		{
			// The limit is checked before a rule is appended, so a line can run past it by up to
			// one entry. With a limit of 0 or less, a break comes before every rule, the first
			// included.
			if(curLineLen >= _lineLenLimit) 
			{
				curLineLen = 0;
				// On a wrap the comma ends the old line, and the next rule starts without one.
				sb.append( delim + "\n");
				delim = "";
			}
			// Every rule gets a trailing space. With limit 10 and A1234, B1234, C the result is
			// "A1234 ,B1234 ,\nC ".
			String ruleToAdd = delim + notLicensedRule + " ";
			sb.append(ruleToAdd);				
			delim = ",";
			
			curLineLen += ruleToAdd.length();
		}
	
		// No rules gives an empty array. Otherwise all rules come back as one string with embedded
		// line breaks.
		return sb.length() == 0 ? new String[0] : new String[]{sb.toString()};
	}

}
