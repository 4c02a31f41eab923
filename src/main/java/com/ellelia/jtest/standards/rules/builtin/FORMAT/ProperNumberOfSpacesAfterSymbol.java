/*
 * Base for rules that check the spacing after one fixed symbol, with an optional check that no
 * space comes before it. Each subclass passes its symbol to the constructor, and build reads the
 * configured space count and the no-space-before flag from the store. The overridden getters
 * supply the symbol, the required space after it and the optional zero before it to
 * AbstractSymbolSpace. The rule is its own error display: getErrors turns the AFTER and BEFORE
 * attributes found on the node into at most two errors.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public abstract class ProperNumberOfSpacesAfterSymbol extends AbstractSymbolSpace  implements IJavaErrorDisplay {

    public final static String NUMBER_SPACES = "NUMBER_SPACES"; 

    /**
     * Sentinel type for the case where no next node exists; it matches none of the type codes
     * tested below, so a missing node ends the loop and leads to an AFTER error.
     */
    private final static int NO_TYPE= -1;
    
    public final static String NO_SPACE_BEFORE = "NO_SPACE_BEFORE";
    
    public final static String SYMBOL_SPACE = "SYMBOL_SPACE";
    
    public final static int DEFAULT_SYMBOL_SPACE = 1;

    public final static boolean NO_SPACE_BEFORE_DEFAULT = false;
    
	/**
	 * Single-element array holding the subclass's symbol, returned by getSymbols.
	 */
	private final String[] SYMBOLS;

	private boolean _noBefore;

	private String _symbolSpace;
	
	protected ProperNumberOfSpacesAfterSymbol(final JtestRuleTemplate rule_template,final String symbol) {
		super(rule_template);
		SYMBOLS = new String[]{symbol};
	}

	/**
	 * Store values are read after super.build. Before build runs, _symbolSpace is null, so the
	 * after count falls back to 1, and getNumberOfSpaceBefore returns null.
	 */
	@Override
	protected void build(Node head_node) {
		super.build(head_node);
		
		_noBefore = getBooleanStoreValue(NO_SPACE_BEFORE);
		_symbolSpace = getStringStoreValue(SYMBOL_SPACE);
	}

	@Override
	protected boolean checkSymbol(final IXSymbol symbol) {
		return true;
	}

	@Override
	protected IJavaErrorDisplay getError(){
		return this;
	}
	
	@Override
	final protected String getNumberOfSpaceAfter() {
		return String.valueOf(getSpace(_symbolSpace,DEFAULT_SYMBOL_SPACE));
	}

	@Override
	final protected String getNumberOfSpaceBefore() {
		if (_noBefore){
			return "0";
		}
		return null;
	}
	
	@Override
	final protected String[] getSymbols() {
		return SYMBOLS;
	}

	/**
	 * Null or unparsable text keeps the default, and surrounding blanks are trimmed first. With a
	 * default of 1, " 2 " gives 2 and "two" gives 1. Negative numbers pass through unchanged.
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

	@Override
	public List<IJtestError> getErrors(final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node) {
		// Only the first collected node is examined, and its position is used for both errors.
		IXASTNode symbol = javaNodes.get(0);
		final ErrorPosition errorPosition = getPosition(symbol);
		final List<JtestError> errors = new ArrayList<JtestError>();
		
		if (node.getAttribute("AFTER") != null) {
			int type = NO_TYPE;
			// Steps forward from the symbol with the given filters, passing over every node of
			// type -119, and stops at the first node of any other type or at null.
			do {
			symbol = getNextNode(
					new int[]{-99999},
					new int[]{-101, -100, -135},
					symbol);
			type = symbol == null ? NO_TYPE : symbol.getNodeType();

			}while(type == -119);
			
			// A line-related token after the symbol needs no AFTER error; BEFORE is still checked.
			if (type != -102 && type != -120 && type != -107){
			// Counts up to 1 use message 1 and larger counts use message 2. A configured "3"
			// yields message 2 with 3, while an unset value yields message 1 with 1. The count is
			// also stored as the NUMBER_SPACES marker attribute.
			final int spaces = getSpace(_symbolSpace,DEFAULT_SYMBOL_SPACE);
			JtestError err = null;
			if (spaces <= DEFAULT_SYMBOL_SPACE){
				err= new JtestError(errorPosition, getErrorMessage(1,spaces));	
			}else{
				err= new JtestError(errorPosition, getErrorMessage(2,spaces));					
			}
			err.addExtraMarkerAttribute(NUMBER_SPACES, String.valueOf(spaces));
			err.addExtraMarkerAttribute("ERROR_TYPE", "AFTER");
			errors.add(err);
			}
		}
		if (node.getAttribute("BEFORE") != null) {
			final JtestError err = new JtestError(errorPosition, getErrorMessage(3));
			err.addExtraMarkerAttribute("ERROR_TYPE", "BEFORE");
			errors.add(err);			
		}
		// When there is no error, null is returned rather than an empty result.
		if (errors.size() == 0) {
			return null;
		}
    	return toJtestErrorArray(errors);
	}
}
