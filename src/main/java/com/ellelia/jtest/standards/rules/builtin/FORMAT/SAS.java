package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXScopeBlock;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/* ==========================================================================
 *
 * CLASS SAS
 *
 * This rule checks to make sure that the semicolons in the header of a
 * "for" statement are followed by the correct number of spaces.
 *
 * ==========================================================================
 */
public class SAS extends AbstractSymbolSpace implements IJavaErrorDisplay
{
	// the number of spaces marker attribute
	public static final String NUMBER_SPACES = "NUMBER_SPACES";
	private static final String[] SYMBOLS = new String[] { ";" };
	public static final String SYMBOL_SPACE = "SYMBOL_SPACE";
	public static final String IGNORE_EMPTY_ITER = "IGNORE_EMPTY_ITER";
	public static final int DEFAULT_SYMBOL_SPACE = 1;
	private final static int NO_TYPE = -1;

	private final static char SEMICOLON = ";".charAt(0);
	private final static char CLOSING_PARENTHESIS =
		")".charAt(0);

	public static final boolean IGNORE_EMPTY_ITER_DEFAULT = true;

	private boolean _ignoreEmptyBool = false;

	private String _symbolSpace = null;


	public SAS(JtestRuleTemplate supportedRuleInfo)
	{
		super(supportedRuleInfo);
	} // end of SAS()

	@Override
	@SuppressWarnings("unchecked")
	public List<IJtestError> getErrors(List<IXASTNode> java_nodes, Node<IXASTNode, IXCompilationUnit> head_node) {
		// <SEMI_COLON>
		IXASTNode curr_node = java_nodes.get(0);
		// The error is reported at the semicolon, so its position is taken before curr_node is
		// advanced.
		ErrorPosition pos = getPosition(curr_node);
		int next_node_type = NO_TYPE;
		// Nodes of type -119 are stepped over until another type or the end (null); a semicolon
		// with nothing after it is still reported.
		do
		{
			// get the next node, skip the <TAB> and <TAB_SPACE>
			curr_node = getNextNode(new int[] { -99999 },
					new int[] { -101,
							-100 }, curr_node);
			next_node_type = (curr_node == null) ? NO_TYPE : curr_node.getNodeType();
		} while (next_node_type == -119);

        // no error if the next token is line-related
        if (next_node_type == -102 || next_node_type == -120)
            return JtestRule.NO_ERROR;

		// get the configured number of spaces
		int num_space = getSpace(_symbolSpace, DEFAULT_SYMBOL_SPACE);
		// print out the error
		JtestError error = null;
		// Zero or one space selects message variant 1, more selects variant 2.
		if(num_space <= 1)
		    error = new JtestError(pos, getErrorMessage(1, num_space));
		else
			error = new JtestError(pos, getErrorMessage(2, num_space));
		error.addExtraMarkerAttribute(NUMBER_SPACES, String.valueOf(num_space));
		return toJtestErrorArray(error);
	}

	/**
	 * @see AbstractSymbolSpace#build
	 */
	@SuppressWarnings("unchecked")
	protected void build(Node head_node)
	{
		// The options are cached here; checkSymbol and getErrors read only these fields.
		_ignoreEmptyBool = getBooleanStoreValue(IGNORE_EMPTY_ITER);
		_symbolSpace = getStringStoreValue( SYMBOL_SPACE);

		super.build(head_node);
	} // end of build

    /**
     * @see AbstractSymbolSpace#checkSymbol
     */
    protected boolean checkSymbol(IXSymbol symbol)
    {

		// <SEMI_COLON>
		int start_pos = symbol.getStartPosition();
		//
		// check if the node is in a "for" statement
		// if yes, check if it inside the for-body
		// if no, i.e. one of the two <SEMI_COLON>s
		// of the for header, then return true
		// else (yes) return false
		//
		IXASTNode parent = symbol.getParent();
		// A semicolon directly inside a scope block is judged from the block's parent.
		if(parent instanceof IXScopeBlock)
		    parent = parent.getParent();
		if(parent == null)
			return false;
		// Walks up to the nearest enclosing statement. Only when that innermost statement is a for
		// statement can the semicolon be checked; any other statement found first excludes it.
		IXASTNode gparent = parent;
		// search all the ancestors
		while (gparent != null)
		{
			// if found "for" statement
			if (gparent instanceof IXForStatement)
			{
				// Both offsets index the same file text, so a semicolon at or after the start of
				// the body belongs to the body, not the header.
				int forBodyStart =
					( ( IXForStatement ) gparent ).getBody().getStartPosition();
				// if inside for-body, then return false
				if (start_pos >= forBodyStart)
					return false;

				// With IGNORE_EMPTY_ITER on, a header semicolon directly followed by ';' or ')' is
				// skipped. In "for(;;)" both semicolons are skipped.
				if(this._ignoreEmptyBool)
				{
					String file_content =
						this.getCompilationUnit().getFileContent();
					//<SEMI_COLON> is the last character
					if( file_content.length() <= (start_pos+1) )
						return true;
					int next_char_index = start_pos+1;
					char next_char = file_content.charAt(next_char_index);
					//the semi-colon is followed by a semicolon or closing parenthesis
					if (next_char == this.SEMICOLON
						|| next_char == this.CLOSING_PARENTHESIS )
					{
						return false;
					}
				}	
				return true;
			}
			// check only inner most statement
			else if (gparent instanceof IXStatement)
				return false;
			gparent = gparent.getParent();
		}

		// Reached when no statement at all encloses the semicolon.
		return false;
    } // end of checkSymbol()

    /**
     * @see AbstractSymbolSpace#getError
     */
    protected IJavaErrorDisplay getError()
    {
        return this;
    }

    /**
     * @see AbstractSymbolSpace#getNumberOfSpaceAfter
     */
    protected final String getNumberOfSpaceAfter()
    {
        // Same parse as getErrors, so the count checked and the count reported agree.
        return String.valueOf(getSpace(_symbolSpace, DEFAULT_SYMBOL_SPACE));
    }

    /**
     * @see AbstractSymbolSpace#getNumberOfSpaceBefore
     */
    protected final String getNumberOfSpaceBefore()
    {
        // null means there is no requirement on spaces before the semicolon.
        return null;
    }

    /**
     * @see AbstractSymbolSpace#getSymbols
     */
    protected final String[] getSymbols()
    {
        return SYMBOLS;
    }

   /**
    * Null returns the default at once. Otherwise the text is trimmed and parsed, and unparsable
    * text keeps the default, e.g. "x" gives 1.
    */
   private static int getSpace(String value, int default_value)
   {
      if (value == null)
         return default_value;

      int num_space = default_value;
      value = value.trim();
      try
      {
         num_space = Integer.parseInt(value);
      } catch (Exception e){}

      return num_space;
   }
} // end of class
