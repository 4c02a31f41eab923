package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.math.UInteger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* =========================================================================
 * 
 * CLASS SC
 * 
 * This rule enforces checking of the configured number of spaces between
 * a control statement keyword and the bracket that follows it on the same line.
 *  
 * <p> These keywords will be detected:
 * <ul>
 * 		<li> if
 * 		<li> else
 * 		<li> for
 * 		<li> while
 * 		<li> switch
 * 		<li> catch
 * </ul>
 * 
 * ==========================================================================
 */
public class SC extends AbstractParameterizedRule
{
	/**
	 * Only nodes of type -116 reach SpaceError, which casts them to IXSyntaxKeyword.
	 */
	private static final int[] NODE_TYPES = new int[] { -116 };
	
	/**
	 * the keyword we want to check
	 */
	private static final Set<String> CHECK_KEYWORD = new HashSet<String>();

	/**
	 * Only these keywords are checked; any other keyword yields null.
	 */
	static 
	{
		CHECK_KEYWORD.add("if");
		CHECK_KEYWORD.add("else");
		CHECK_KEYWORD.add("for");
		CHECK_KEYWORD.add("while");
		CHECK_KEYWORD.add("switch");
		CHECK_KEYWORD.add("catch");
	}
	
	private final static String NUM_SPACES =
		"NUM_SPACES";
	public static final String SPACE_BEFORE = "SPACE_BEFORE";
	public static final String DEFAULT_SPACE_BEFORE = "1";

	private int _spaces = 0;

	public SC(JtestRuleTemplate supportedRuleInfo)
	{
		super(supportedRuleInfo);
	}

	/**
	 * @see AbstractParameterizedRule#build
	 */
	@Override
	protected void build(Node head_node) 
	{
		// Parsed once per build; the same value drives both the comparison and the message.
		_spaces = UInteger.parseInt(getStringStoreValue(SPACE_BEFORE));
		head_node.setErrorDisplay(new SpaceError());
	} // end of build()

	private final class SpaceError implements IJavaErrorDisplay
	{

		public List<IJtestError> getErrors(
			List<IXASTNode> javanodes,
			Node<IXASTNode, IXCompilationUnit> node) throws Exception
		{
			IXSyntaxKeyword keyword = (IXSyntaxKeyword)node.getCurrentJavaNode();
			String key_str = keyword.getKeyword();
			// Keywords outside the set, and keywords without a parent, yield null rather than an
			// error list.
			if (!CHECK_KEYWORD.contains(key_str))
			    return null;
				
			IXASTNode parent = keyword.getParent();
			if( parent == null )
				return null;
			
			List<JtestError> errors = new ArrayList<JtestError>();
			// get the next node for check
			IXASTNode next = keyword.getNextNonWhitespaceLeafNode();
			// Only a following leaf of type -105 or -104 is checked; anything else gives an empty
			// result.
			if (next != null && (next.getNodeType() == -105 || 
				next.getNodeType() == -104))
			{
				String file_content = next.getFileContent();
				// Get the sub-string between keyword and '(' to check the space
				// between keyword and '(', if there.
				if (keyword.getStartLine() == next.getStartLine())
				{
					// with in one line
					String sub_content = file_content.substring(keyword.getEndPosition() + 1, next.getStartPosition());
					if (sub_content.length() != _spaces)
					{
						// Insert one or more space before the token
					    int err_type = ( _spaces <= 1 ) ? 1 : 2;
						JtestError error = new JtestError(getPosition(keyword),
						getErrorMessage(err_type, _spaces,	keyword));
						error.addExtraMarkerAttribute(NUM_SPACES, String.valueOf(_spaces));
						errors.add(error);
					}
				} 
			}
			// Holds at most one error, since only one keyword is examined per call.
			return toJtestErrorArray(errors);
		}
	} // end of SpaceError

	/*
	 * @see AbstractParameterizedRule#getHeadNodeTypes()
	 */
	@Override
	protected int[] getHeadNodeTypes()
	{
		return NODE_TYPES;
	}

} // end of class SC
