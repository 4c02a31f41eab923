/*
 * Wraps a JDT variable declaration expression as an xast node and builds its child wrappers for
 * modifiers, type and fragments lazily on first access. parse1 reads the source in order: modifier
 * keyword, then type, then each fragment followed by the comma separating it from the next,
 * passing one RecordPosition from step to step. accept0 sends visitors through the same order,
 * pairing each fragment with the next recorded comma. The extended modifier keyword is set either
 * by parse1 or lazily by its getter, with a volatile flag recording which has happened.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class XVariableDeclarationExpression extends XExpression implements IXVariableDeclarationExpression, ICommaAcceptor {
	private XType _baseType = null;

	// Save the list of the variable declaration fragments that we
	// make xast's for, so that only one time we create them.
	private List<XVariableDeclarationFragment> _variableDeclarationFragments;

	// modifiers and annotations
	private IXModifierKeyword _optionalModifierKeyword;

	private XExtendedModifierKeyword _optionalExtendedModifierKeyword;

	/**
	 * parse1 replaces this list, and addComma from ICommaAcceptor appends to whichever list is
	 * current.
	 */
	private List<XComma> _optionalCommas = new ArrayList<XComma>();

	// A list of modifier_or_annotation
	private List _modifierList;

	/**
	 * Volatile so the double-checked lock in getOptionalExtendedModifierKeyword sees a value
	 * published by another thread.
	 */
	private volatile boolean _optionalExtendedModifierKeywordSet = false;

	// CTOR
	public XVariableDeclarationExpression(IXAST ast, XASTNode parent, VariableDeclarationExpression exp) {
		super(ast, parent, exp);
	}

	// API Methods
	public final List<XVariableDeclarationFragment> fragments() {
		// The wrappers are created once and then reused, so every caller sees the same fragment
		// objects.
		initFragments();
		return _variableDeclarationFragments;
	}

	/*
	 * @see org.eclipse.jdt.core.dom.VariableDeclarationExpression#getModifiers()
	 */
	public final int getModifiers() {
		return getVariableDeclarationExpression().getModifiers();
	}

	/**
	 * Returns the integer code for a variable declaration expression node.
	 * 
	 * @see com.ellelia.jtest.parser.api.IXNode#getNodeType()
	 */
	public int getNodeType() {
		return VARIABLE_DECLARATION_EXPRESSION;
	}

	public final List<XComma> getOptionalCommas() {
		return _optionalCommas;
	}

	public void addComma(XComma comma) {
		_optionalCommas.add(comma);
	}

	public final XExtendedModifierKeyword getOptionalExtendedModifierKeyword() {
		// If parse1 already stored a parsed keyword, the flag is set and the factory is skipped.
		if (!_optionalExtendedModifierKeywordSet) {
			synchronized (this) {
				if (!_optionalExtendedModifierKeywordSet) {
					_optionalExtendedModifierKeyword = XFactory.createExtendedModifierKeyword(getXAST(), modifiers(), this, getModifiers());
					_optionalExtendedModifierKeywordSet = true;
				}
			}
		}

		return _optionalExtendedModifierKeyword;
	}

	public final IXModifierKeyword getOptionalModifierKeyword() {
		// Each call converts again and overwrites the field; the field is never read elsewhere in
		// this class.
		_optionalModifierKeyword = InternalParserUtil.convertToModifierKeyword(getOptionalExtendedModifierKeyword());

		return _optionalModifierKeyword;
	}

	public final XType getType() {
		initType();
		return _baseType;
	}

	public final VariableDeclarationExpression getVariableDeclarationExpression() {
		return (VariableDeclarationExpression) getASTNode();
	}

	@SuppressWarnings("unchecked")
	public final List modifiers() {
		// the xast list of modifiers is built lazily on first request
		initModifiers();
		return _modifierList;
	}

	/**
	 * Accepts the given visitor on a visit of the current node.
	 * 
	 * @param visitor the physical visitor object
	 * @param visit_type the kind of visit
	 */
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		// start visit
		boolean visitChildren = visitor.visit(this);

		if (visitChildren) {
			// visit children in normal left to right reading order

			if (modifiers().size() > 0) {
				// The keyword node is visited only when the modifier list is non-empty.
				acceptChild(visitor, getOptionalExtendedModifierKeyword(), visit_type);
			}
			acceptChild(visitor, getType(), visit_type);

			Iterator<XVariableDeclarationFragment> iter = fragments().iterator();
			Iterator<XComma> commas = getOptionalCommas().iterator();

			// With fragments a, b, c and commas c1, c2 the visit order is a, c1, b, c2, c; if
			// fewer commas were recorded, the remaining fragments are visited without one.
			while (iter.hasNext()) {
				acceptChild(visitor, iter.next(), visit_type);
				if (commas.hasNext()) {
					acceptChild(visitor, commas.next(), visit_type);
				}
			}
		}

		// end visit
		visitor.endVisit(this);
	}

	protected RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
		traceAccessToRemovedMethod();

		// Keyword parsing runs only when the modifier flags are nonzero; otherwise the lazy getter
		// can build the keyword later.
		if (getModifiers() != 0) {
			_optionalExtendedModifierKeyword = XKeywordParser.parseXExtendedModifierKeyword(resolver, current_position, this, modifiers(), getModifiers());
			// The flag is set only for a non-null result, so a failed parse still lets the getter
			// fall back to the factory.
			if (_optionalExtendedModifierKeyword != null) {
				_optionalExtendedModifierKeywordSet = true;
			}
			if (_optionalExtendedModifierKeyword != null && _optionalExtendedModifierKeyword.isValid()) {
				_optionalExtendedModifierKeyword.setTypeBinding(resolveTypeBinding());
			}
		}

		// parse the type of the variable declaration expression.
		current_position = parse(resolver, getType(), this, current_position, null, false, false, -1);

		// Parse the variable declaration fragments for this declaration
		List<XVariableDeclarationFragment> frags = fragments();
		if (frags != null) {

			int len = frags.size();
			// A fresh list is created so that parsing again does not add duplicate commas.
			_optionalCommas = new ArrayList<XComma>();

			for (int i = 0; i < len; i++) {
				XASTNode frag = frags.get(i);

				current_position = parse(resolver, frag, this, current_position, null, false, false, -1);

				// A comma is expected only between fragments: for three fragments, only after
				// indexes 0 and 1.
				if (i + 1 < len) {

					XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, this, false);
					// A missing or invalid comma is not recorded, and this leaves accept0 with
					// fewer commas to pair.
					if (comma != null && comma.isValid()) {
						comma.setTypeBinding(resolveTypeBinding());
						_optionalCommas.add(comma);
					}
				}
			}
			return current_position;
		}
		return current_position;
	}

	/**
	 * Returns the first token of the modifiers if present, otherwise of the type.
	 */
	public IXASTNode getFirstNonWhitespaceToken() {
		// Reads the field directly, so a keyword that the lazy getter has not yet built is not
		// considered here.
		return (_optionalExtendedModifierKeyword != null) ? _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken() : getType().getFirstNonWhitespaceToken();
	}

	public IXASTNode getLastNonWhitespaceToken() {
		if (fragments() != null && fragments().size() > 0) {
			// The last fragment ends the expression; with no fragments the result is null.
			return ((XVariableDeclarationFragment) fragments().get(fragments().size() - 1)).getLastNonWhitespaceToken();
		} else {
			return null;
		}
	}

	protected void postParse(XJavaResolver resolver, RecordPosition current_position) {
		// The keyword passed here is the one set by parse1 and may be null when there were no
		// modifier flags.
		XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
	}

	private void initFragments() {
		if (_variableDeclarationFragments == null) {

			_variableDeclarationFragments = new ArrayList<XVariableDeclarationFragment>();

			List fragment = getVariableDeclarationExpression().fragments();
			int size = fragment.size();

			for (int i = 0; i < size; i++) {

				VariableDeclarationFragment frag = (VariableDeclarationFragment) fragment.get(i);
				XVariableDeclarationFragment xfrag = (XVariableDeclarationFragment) getXAST().getXASTNode(this, frag);

				// Passes the position and the first and last flags; a single fragment has index 0
				// and is both first and last.
				xfrag.setIndexing(i, i == 0, i == size - 1);
				_variableDeclarationFragments.add(xfrag);
			}
			return;
		}
	}

	private void initModifiers() {
		if (_modifierList == null) {
			// The list wraps modifiers and annotations in source order and is built on first
			// request.
			_modifierList = getXAST().getXASTNodeList(this, getVariableDeclarationExpression().modifiers());
		}
	}

	private void initType() {
		if (_baseType == null) {

			// The type wrapper is created once and reused by both parsing and visiting.
			_baseType = (XType) getXAST().getXASTNode(this, getVariableDeclarationExpression().getType());
		}
	}
}
