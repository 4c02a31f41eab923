package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EOOM extends AbstractParameterizedRule
{
	// method declaration nodes
	private static final int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };

	public EOOM(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}

	protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
	{
		headNode.setNodeChecker(new ObjectOverrideChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
		_bCheckPrivateObj = getBooleanStoreValue(EOOM.CHECK_PRIVATE);
		_bCheckParametersObj = getBooleanStoreValue(EOOM.CHECK_PARAMETERS);
		_bCheckSpellingObj = getBooleanStoreValue(EOOM.CHECK_SPELLING);
	}

	protected int[] getHeadNodeTypes()
	{
		return EOOM.HEAD_NODES;
	}

	private final class ObjectOverrideChecker implements IJavaNodeChecker
	{
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
		{
			final IXMethodDeclaration xmd = (IXMethodDeclaration) javanode;

			final int mods = xmd.getModifiers();
			// Static methods cannot override instance methods of Object, so they are never
			// reported.
			if (XModifierUtil.isStatic(mods))
				return FALSE;

			// Private methods are skipped unless CHECK_PRIVATE is set, which defaults to false.
			if (!_bCheckPrivateObj && XModifierUtil.isPrivate(mods))
				return FALSE;

			IXSimpleName xsn = xmd.getName();
			String methodName = xsn.getIdentifier();

			List<JtestError> errors = new ArrayList<JtestError>();

			// close is excluded because it differs from clone in one letter and would otherwise be
			// reported as a misspelling.
			List<String> ignored = Arrays.asList(EOOM.IGNORED_METHOD_NAMES);
			if (ignored.contains(methodName))
				return FALSE;

			// An exact, case-sensitive name match gets only the parameter count check. The
			// spelling check runs only for names that are not exact matches.
			int nameIndex = getNameIndex(methodName);
			if (nameIndex != -1)
			{
				// For example, equals(Foo a, Foo b) has two parameters where one is expected and
				// gets message 1.
				if (_bCheckParametersObj && !numParamsMatch(xmd, nameIndex))
				{
					String origMethod = EOOM.OBJECT_METHOD_NAMES[nameIndex];
					errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, methodName, origMethod)));
				}
			}
			else if (_bCheckSpellingObj)
			{
				// Names are lower-cased first, so hashcode or ToString has zero mismatches and is
				// still reported as a misspelling of hashCode or toString.
				int misspell = getMisspelledIndex(methodName);
				if (misspell != -1)
				{
					String origMethod = EOOM.OBJECT_METHOD_NAMES[misspell];
					errors.add(new JtestError(getPosition(xsn), getErrorMessage(2, methodName, origMethod)));
				}
			}

			if (!errors.isEmpty())
			{
				node.setAttribute("ERRORS", errors);
				return TRUE;
			}

			return FALSE;
		}

		/**
		 * Assumes Strings are same length. Returns count of number of mismatched
		 * characters, except for the case where two distinct characters are
		 * transposed and that is the only error -- in which case it's one.
		 */
		private int countMisses(String str1, String str2)
		{
			int miss1 = 0;
			int miss2 = 0;
			int misses = 0;

			// Scanning stops at the third mismatch, so any result above two comes back as three.
			final int length = str1.length();
			for (int i = 0; i < length; i++)
			{
				if (str1.charAt(i) != str2.charAt(i))
				{
					misses++;

					if (misses == 1)
					{
						miss1 = i;
					}
					else if (misses == 2)
					{
						miss2 = i;
					}
					else
						break;
				}
			}

			// check if this is a transposition
			if (misses == 2 && isTransposed(str1, str2, miss1, miss2))
			{
				// Exactly two mismatches that swap the same pair of letters count as one, e.g.
				// tostirng against tostring.
				misses--;
			}

			return misses;
		}

		/**
		 * @return -1 if no similar names are found.
		 */
		private int getMisspelledIndex(String methodNameParam)
		{
			String methodName = methodNameParam.toLowerCase();

			// compare with object method names
			for (int i = 0; i < EOOM.OBJECT_METHOD_NAMES.length; i++)
			{
				String objectName = EOOM.OBJECT_METHOD_NAMES[i].toLowerCase();

				int diff = methodName.length() - objectName.length();
				// Names whose length differs from an Object method by more than one are never
				// compared with it.
				if (diff <= 1 && diff >= -1)
				{
					if (((diff == 0) && isMisspelling(methodName, objectName)) || ((diff == 1) && isExtraLetter(methodName, objectName))
							|| ((diff == -1) && isMissingLetter(methodName, objectName)))
					{
						// The first match in OBJECT_METHOD_NAMES order wins.
						return i;
					}
				}
			}

			return -1;
		}

		/**
		 * @returns -1 if not found.
		 */
		private int getNameIndex(String methodName)
		{
			for (int i = 0; i < EOOM.OBJECT_METHOD_NAMES.length; i++)
			{
				if (methodName.equals(EOOM.OBJECT_METHOD_NAMES[i]))
					return i;
			}

			return -1;
		}

		/**
		 * str1 and str2 must have Strings length diff of one. Checks if str1
		 * has extra letter.
		 */
		private boolean isExtraLetter(String str1, String str2)
		{
			return isMissingLetter(str2, str1);
		}

		/**
		 * Check if str1 is str2 with its first or last letter missing (a
		 * trailing digit is not counted). Strings must have length diff of one.
		 */
		private boolean isMissingLetter(String str1, String str2)
		{
			int length = str2.length();

			// First letter missing ?
			String candidate = str2.substring(1);
			// Only a dropped first or last letter is recognised: equal and quals match equals, but
			// equls does not.
			if (candidate.equals(str1))
				return true;

			// Last letter missing ?
			candidate = str2.substring(0, length - 1);
			String last = str2.substring(length - 1);

			try
			{
				// A trailing digit on the longer name blocks the last-letter match, so hashCode1
				// is not reported while 1hashCode is.
				Integer.parseInt(last);
				return false;
			}
			catch (NumberFormatException false_positive)
			{
			}
			if (candidate.equals(str1))
				return true;

			return false;
		}

		/**
		 * Checks if str2 is same as str1 but spelled slightly wrong (one letter
		 * off). Assumes Strings are same length -- should not call with words
		 * like "are" and "arent".
		 */
		private boolean isMisspelling(String str1, String str2)
		{
			return (countMisses(str1, str2) <= 1);
		}

		/**
		 * Determines whether the two mismatches are a transposition of two
		 * characters. Strings must be same length.
		 * 
		 * @param miss1
		 *            first index of error
		 * @param miss2
		 *            second index of error (miss1 < miss2)
		 */
		private boolean isTransposed(String str1, String str2, int miss1, int miss2)
		{
			if ((str1.charAt(miss1) == str2.charAt(miss2)) && (str1.charAt(miss2) == str2.charAt(miss1)))
			{
				return true;
			}
			return false;
		}

		/**
		 * Return if method has expected number of parameters.
		 */
		private boolean numParamsMatch(IXMethodDeclaration xmd, int nameIndex)
		{
			final int numParams = xmd.parameters().size();

			// OBJECT_METHOD_PARAMETERS is indexed in parallel with OBJECT_METHOD_NAMES, so both
			// arrays must keep the same order and length.
			if (numParams == EOOM.OBJECT_METHOD_PARAMETERS[nameIndex])
				return true;
			return false;
		}
	}

	public final static String CHECK_PARAMETERS = "CHECK_PARAMETERS";
	public final static String CHECK_SPELLING = "CHECK_SPELLING";
	public final static String CHECK_PRIVATE = "CHECK_PRIVATE";
	public static final boolean DEFAULT_CHECK_PARAMETERS = true;
	public static final boolean DEFAULT_CHECK_SPELLING = true;
	public static final boolean DEFAULT_CHECK_PRIVATE = false;

	private boolean _bCheckPrivateObj = false;
	private boolean _bCheckParametersObj = false;
	private boolean _bCheckSpellingObj = false;

	/**
	 * Array of Object class method names common to all Java platforms.
	 */
	final static String[] OBJECT_METHOD_NAMES = { "clone", "equals", "finalize", "hashCode", "toString" };

	/**
	 * Array of any standard Java methods which should be ignored.
	 */
	final static String[] IGNORED_METHOD_NAMES = { "close" };

	/**
	 * Array of number of input parameters for the corresponding method names.
	 */
	final static int[] OBJECT_METHOD_PARAMETERS = { 0, 1, 0, 0, 0 };

}
