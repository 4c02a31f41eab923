package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.IConstant;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaKeywordsAndTokens;

import java.util.List;

/* ===============================================================================
 *
 * CLASS SAP
 *
 * This rule checks to make sure that the numbers of spaces around certain
 * symbol(s) is correct.
 *
 * ===============================================================================
 */
public class SAP
   extends AbstractSymbolSpace
   implements IJavaErrorDisplay, IConstant, IJavaKeywordsAndTokens {
	/**
	 * Configuration key for the required number of spaces after the bracket, read as text in build
	 * and parsed by getSpace.
	 */
	public static final String SYMBOL_SPACE = "SYMBOL_SPACE";
	public static final String IGNORE_EMPTY_ITER = "IGNORE_EMPTY_ITER";
	private static final String[] SYMBOLS
	      = new String[] { "(" };
	public static final String NUMBER_SPACES = "NUMBER_SPACES";
	public static final int DEFAULT_SYMBOL_SPACE = 1;
	private static final int NO_TYPE = -1;
	private static final char SEMICOLON = ";".charAt(0);
	private boolean _bIgnoreEmptyBool = false;

	private String _sSymbolSpace = null;
	
	private static final int[] TYPES = new int[] { -99999 };
	private static final int[] TAB_SPACE =
	{	-101,
		-100
	};
	public static final boolean IGNORE_EMPTY_ITER_DEFAULT = true;
	

	/**
	 * Constructor for SAP.
	 * @param template The base rule template, possibly containing configurable parameters. 
	 */
	public SAP(JtestRuleTemplate template) {
		super(template);
	} // end of SAP()

	@Override
	@SuppressWarnings("unchecked")
	public final List<IJtestError> getErrors(List<IXASTNode> java_nodes, Node<IXASTNode, IXCompilationUnit> head_node) {
		// <LEFT_ROUND_BRACKET>
		IXASTNode curr_node = java_nodes.get(0);
		// The error is reported at the bracket itself, so its position is taken before curr_node
		// is advanced.
		ErrorPosition pos = getPosition(curr_node);
		// NO_TYPE stands for "no following node"; it matches neither line-related type, so a
		// bracket with nothing after it is still reported.
		int next_node_type = NO_TYPE;
		// Nodes of type -119 are stepped over one by one until another type or the end (null) is
		// reached.
		do
		{
			// get the next node, skip the <TAB> and <TAB_SPACE>
			curr_node = getNextNode(TYPES, TAB_SPACE, curr_node);
			next_node_type = (curr_node == null) ? NO_TYPE : curr_node.getNodeType();
		} while (next_node_type == -119);

        // no error if the next token is line-related
		if (next_node_type == -102 || next_node_type == -120)
			return JtestRule.NO_ERROR;

		// get the configured number of spaces
		int num_space = getSpace(_sSymbolSpace, DEFAULT_SYMBOL_SPACE);
		// print out the error
		JtestError error = null;
		// Zero or one space selects message variant 1, more selects variant 2; both carry the
		// configured count.
		if(num_space <= 1)
		    error = new JtestError(pos, getErrorMessage(1, num_space));
		else
			error = new JtestError(pos, getErrorMessage(2, num_space));
		// The count is also attached as text, e.g. "2", under NUMBER_SPACES.
		error.addExtraMarkerAttribute(NUMBER_SPACES, String.valueOf(num_space));
		return toJtestErrorArray(error);
	}

	/**
	 * @see AbstractSymbolSpace#build
	 */
	protected void build(Node head_node)
	{
		// parent method
		super.build(head_node);
        // Both options are reread on every build; checkSymbol and getErrors use only these cached
        // copies.
        _bIgnoreEmptyBool = getBooleanStoreValue(IGNORE_EMPTY_ITER);
        _sSymbolSpace = getStringStoreValue(SYMBOL_SPACE);
	} // end

    /**
     * @see AbstractSymbolSpace#checkSymbol
     */
    protected boolean checkSymbol(IXSymbol symbol)
    {
        // Only symbols of type -105 are candidates, and the cast below relies on that type being a
        // parenthesis.
        if (symbol.getNodeType() == -105)
        {
            // get the jnode of the left round bracket's parent
            IXParenthesis sym_par = (IXParenthesis)symbol;
            IXASTNode parent = sym_par.getParent();
            // Only a bracket whose parent is a parenthesized block is checked; the block's parent
            // decides the statement kind.
            if (parent instanceof IXParenthesizedBlock)
            {
                // there should be a grand parent
                parent = parent.getParent();
                if (parent == null)
                    return false;
                // only the statement kinds whose header comes in brackets "()"
                int type = parent.getNodeType();
                if (type == IXASTNode.IF_STATEMENT
                    || type == -125
                    || type == IXASTNode.FOR_STATEMENT
                    || type == IXASTNode.WHILE_STATEMENT 
                    || type == IXASTNode.SWITCH_STATEMENT
                    || type == IXASTNode.SWITCH_EXPRESSION
                    || type == IXASTNode.CATCH_CLAUSE)
                {
                	// With IGNORE_EMPTY_ITER on, a bracket directly followed by ';' is not
                	// checked. For example, with the bracket at offset 10 and ';' at 11, it is
                	// skipped.
                	if(_bIgnoreEmptyBool)
                	{
                		// start_pos is an offset into the file text. A bracket that is the last
                		// character of the file is still checked.
                		int start_pos = symbol.getStartPosition();
						
                		String file_content = getCompilationUnit().getFileContent();
						
                		//left bracket is the last character
                		if( file_content.length() <= (start_pos+1) )
							return true;
						
						int next_char_index = start_pos+1;
						char next_char = file_content.charAt(next_char_index);
						//the bracket is followed by a semicolon
						if(next_char == SEMICOLON)
							return false;
                	}
                    return true;
                }

                return false;
            }

            // not grand parent
            return false;
        }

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
        // Uses the same parse as getErrors, so the count checked and the count reported always
        // agree.
        return String.valueOf(getSpace(_sSymbolSpace, DEFAULT_SYMBOL_SPACE));
    }

    /**
     * @see AbstractSymbolSpace#getNumberOfSpaceBefore
     */
    protected final String getNumberOfSpaceBefore()
    {
        // null means there is no requirement on spaces before the bracket.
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
    * Trims and parses the configured count. Null, blank or non-numeric text falls back to the
    * default, so " 2 " gives 2 and "x" gives 1. A negative number is returned unchanged.
    */
   private static int getSpace(String value, int default_value)
   {
      int num_space = default_value;
      if (value != null)
      {
         value = value.trim();
         try
         {
            num_space = Integer.parseInt(value);
         } catch (Exception e){}
      }
      return num_space;
   }
} // end of class
