/*
 * Base for rules that require a set number of spaces on both sides of operator symbols. Subclasses
 * supply the symbols and the formatter-preference hooks, and build reads the before and after
 * counts from the store. getNumberOfSpaceBefore and getNumberOfSpaceAfter hand these counts to
 * AbstractSymbolSpace as strings. OperatorError, returned by getError, parses them back into
 * numbers and builds one error for a BEFORE attribute and one for an AFTER attribute on the
 * collected node.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public abstract class ProperNumberOfSpacesBeforeAndAfterSymbol extends AbstractSymbolSpace implements IJtestLogger{
    
    public final static String NUMBER_SPACES = "NUMBER_SPACES";  

    public final static String SYMBOL_SPACE_BEFORE= "SYMBOL_SPACE_BEFORE"; 
    
    public final static String SYMBOL_SPACE_AFTER= "SYMBOL_SPACE_AFTER";
    
    public final static int DEFAULT_SYMBOL_SPACE_BEFORE = 1;
    
    public final static int DEFAULT_SYMBOL_SPACE_AFTER = 1;

    /**
     * When true, both counts come from the subclass's formatter-preference hooks instead of the
     * store.
     */
    private boolean _linkBox = false;

	private String _symbolSpaceBefore;
	
   	private String _symbolSpaceAfter;
   	
	protected ProperNumberOfSpacesBeforeAndAfterSymbol(final JtestRuleTemplate rule_template) {
		super(rule_template);
	}

	/**
	 * Store values are read after super.build; until build runs, both strings are null and each
	 * count falls back to 1.
	 */
	@Override
	protected void build(Node head_node) {
		super.build(head_node);
		_symbolSpaceBefore = getStringStoreValue(SYMBOL_SPACE_BEFORE);
		_symbolSpaceAfter = getStringStoreValue(SYMBOL_SPACE_AFTER);
	}

	@Override
	protected boolean checkSymbol(final IXSymbol symbol) {
		return true;
	}

	@Override
	protected IJavaErrorDisplay getError(){
		return new OperatorError();
	}
	
	
	private final class OperatorError implements IJavaErrorDisplay,IJtestLogger{

		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			final List<JtestError> errors= new ArrayList<JtestError>();
			
			// The BEFORE attribute holds the node the error is placed on and named by in the
			// message. The AFTER error uses the current java node instead, which must be an
			// IXSymbol for the cast to succeed.
			IXASTNode before = (IXASTNode) node.getAttribute("BEFORE");
			if (before != null) {
				int spaces = getNumber(getNumberOfSpaceBefore(),0);
				JtestError err = null;
				// Counts up to 1 use message 1 and larger counts use message 2. E.g. a before
				// count of 2 gives message 2 with the node's text and 2.
				if (spaces <= 1){
					err= new JtestError(getPosition(before), getErrorMessage(1,before.toString(),spaces));	
				}else{
					err= new JtestError(getPosition(before), getErrorMessage(2,before.toString(),spaces));
				}
				err.addExtraMarkerAttribute(NUMBER_SPACES, String.valueOf(spaces));
				errors.add(err);
			}
			if (node.containsAttribute("AFTER")) {
				final IXSymbol sym = (IXSymbol)node.getCurrentJavaNode();
				int spaces = getNumber(getNumberOfSpaceAfter(),0);
				JtestError err = null;
				if (spaces <= 1){
					err= new JtestError(getPosition(sym), getErrorMessage(1,sym.toString(),spaces));	
				}else{
					err= new JtestError(getPosition(sym), getErrorMessage(2,sym.toString(),spaces));
				}				
				err.addExtraMarkerAttribute(NUMBER_SPACES, String.valueOf(spaces));
				errors.add(err);
			}
			// An empty list is still converted and returned, unlike the after-only base, which
			// returns null.
			return toJtestErrorArray(errors);
		}
	
		/**
		 * Returns the given default, 0 at both call sites, and logs the exception at debug level
		 * when the text is not an integer.
		 */
		private int getNumber(final String sNumber, final int iDefaultNumber){
			try {
				return Integer.parseInt(sNumber);
			} catch (final Exception e){
				debug(e);
			}
			return iDefaultNumber;
		}

	}

	/**
	 * Space count to use after the symbol when _linkBox ties the counts to formatter preferences.
	 */
	protected abstract int getEclipsePreferenceSpaceAfter();
	
	protected abstract int getEclipsePreferenceSpaceBefore();
	
	@Override
	protected String getNumberOfSpaceAfter() {
		if (_linkBox){
			return String.valueOf(getEclipsePreferenceSpaceAfter());
		}
		return String.valueOf(getSpace(_symbolSpaceAfter,DEFAULT_SYMBOL_SPACE_AFTER));
	}

	@Override
	protected String getNumberOfSpaceBefore() {
		if (_linkBox){
			return String.valueOf(getEclipsePreferenceSpaceBefore());
		}
		return String.valueOf(getSpace(_symbolSpaceBefore,DEFAULT_SYMBOL_SPACE_BEFORE));
	}

	/**
	 * Null or unparsable text keeps the default, and surrounding blanks are trimmed before
	 * parsing, so " 3 " gives 3.
	 */
	private static int getSpace(String value,final int default_value) {
		int spaces = default_value;
		if (value != null) {
			value = value.trim();
			try {
				spaces = Integer.parseInt(value);
			} catch (final Exception e) {
				// ignore
			}
		}
		return spaces;
	}
}
