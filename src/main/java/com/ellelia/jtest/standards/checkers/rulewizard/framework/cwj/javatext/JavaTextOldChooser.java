/*
 * Decides whether one parsed Java node matches a rule wizard node component by mapping the node's
 * kind to one of the inherited boolean _accept_ flags. accept is the entry point: it handles the
 * empty-configuration and null cases, clears the shared _accept field and calls visit. visit
 * switches on the node type and narrows the choice by modifier bits, operator symbol, keyword
 * text, bracket side or name binding, then stores the matching flag in _accept. setTokenNode then
 * ORs in the token flag for most node types, and isMethodReturnType lets type nodes also match
 * through the return-type flag. Because _accept is an instance field, one instance must not run
 * accept for two nodes at once.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

import wizard.rule.NodeComponent;

public class JavaTextOldChooser extends JtestTextAbstractChooser {

	/**
	 * Hands the node component to the parent chooser. The _accept_ flags and _bits read below are
	 * inherited from it and are not set here.
	 */
	public JavaTextOldChooser(NodeComponent nc) {
		super( nc );
	}

	/**
	 * Called only from accept, after _accept has been reset to false, so an ORed flag in the first
	 * assignment acts like a plain one. A null node returns false at once and skips setTokenNode.
	 * A node type with no matching case leaves _accept false until setTokenNode runs.
	 */
	private boolean visit( IXASTNode node ) {
		if (node == null) return false;

		int type = node.getNodeType();
		switch (type) {
		case -135: // comment line
			// The comment-line type is also in setTokenNode's excluded list, so it can match only
			// through _accept_comment_line.
			_accept = _accept_comment_line;
			break;

		case IXASTNode.NULL_LITERAL: // null literal
			// Null and boolean literals match through either the identifier flag or their own
			// flag, since the two are ORed.
			_accept = _accept_identifier_constant;
			_accept |= _accept_null;
			break;

		case IXASTNode.BOOLEAN_LITERAL: // boolean literal
			_accept = _accept_identifier_constant;
			_accept |= _accept_boolean_constant;
			break;

		case IXASTNode.NUMBER_LITERAL: // number literal
			// Number, character and string literals use only their own flag here, but setTokenNode
			// can still add the token flag afterwards.
			_accept = _accept_number_constant;
			break;

		case IXASTNode.CHARACTER_LITERAL: // character literal
			_accept = _accept_char_constant;
			break;

		case IXASTNode.STRING_LITERAL: // string literal
			_accept = _accept_string_constant;
			break;

		case -100: // space
			_accept = _accept_space;
			break;

		case -101: // tab
			_accept = _accept_tab;
			break;

		case -121: // line
			// The first test in setTokenNode keeps the token flag off this type, so it matches
			// only through _accept_line.
			_accept = _accept_line;
			break;

		case -127: // wildcard
			_accept = _accept_wild_card;
			break;

		case IXASTNode.COMPILATION_UNIT: // compilation unit
			_accept = _accept_compilation_unit;
			break;

		case -108: // dot
			_accept = _accept_dot;
			break;

		case -109: // comma
			_accept = _accept_comma;
			break;

		case -110: // colon
			_accept = _accept_colon;
			break;

		case -111: // question mark
			_accept = _accept_qmark;
			break;

		case -107: // semicolon
			_accept = _accept_semi_colon;
			break;

		case IXASTNode.MODIFIER: // modifier
			_accept = _accept_identifier_constant;

			// Only the first matching test in this chain counts. If the flag word had both the
			// public and static bits set, only _accept_public is ORed in. A flag word that passes
			// none of the tests leaves just the identifier flag.
			IXModifier modifier = (IXModifier) node;
			int flag = modifier.getModifierType();
			if (XModifierUtil.isPublic( flag )) {
				_accept |= _accept_public;
			}
			else if (XModifierUtil.isProtected( flag )) {
				_accept |= _accept_protected;
			}
			else if (XModifierUtil.isPrivate( flag )) {
				_accept |= _accept_private;
			}
			else if (XModifierUtil.isAbstract( flag )) {
				_accept |= _accept_abstract;
			}
			else if (XModifierUtil.isFinal( flag )) {
				_accept |= _accept_final;
			}
			else if (XModifierUtil.isNative( flag )) {
				_accept |= _accept_native;
			}
			else if (XModifierUtil.isStatic( flag )) {
				_accept |= _accept_static;
			}
			else if (XModifierUtil.isSynchronized( flag )) {
				_accept |= _accept_synchronized;
			}
			else if (XModifierUtil.isTransient( flag )) {
				_accept |= _accept_transient;
			}
			else if (XModifierUtil.isVolatile( flag )) {
				_accept |= _accept_volatile;
			}
			else if (XModifierUtil.isStrictfp( flag )) {
				_accept |= _accept_strictfp;
			}
			break;

		case -112: // operator
			IXOperator op = (IXOperator) node;
			String symbol = op.getSymbol();

			// Symbols are compared for exact equality, so the order of the tests does not matter;
			// for example, ">>>=" never matches ">>". A symbol that is not listed, or a null one,
			// leaves _accept false before the token step. "?" and "." reuse the question-mark and
			// dot flags of their own cases.
			if ("=".equals( symbol )) {
				_accept = _accept_assign;
			}
			else if ("++".equals( symbol )) {
				_accept = _accept_inc;
			}
			else if ("--".equals( symbol )) {
				_accept = _accept_dec;
			}
			else if ("%=".equals( symbol )) {
				_accept = _accept_mod_equal;
			}
			else if ("&=".equals( symbol )) {
				_accept = _accept_bitwise_and_equal;
			}
			else if ("*=".equals( symbol )) {
				_accept = _accept_mul_equal;
			}
			else if ("/=".equals( symbol )) {
				_accept = _accept_div_equal;
			}
			else if ("+=".equals( symbol )) {
				_accept = _accept_plus_equal;
			}
			else if ("-=".equals( symbol )) {
				_accept = _accept_minus_equal;
			}
			else if ("<<=".equals( symbol )) {
				_accept = _accept_shift_left_equal;
			}
			else if (">>=".equals( symbol )) {
				_accept = _accept_shift_right_equal;
			}
			else if (">>>=".equals( symbol )) {
				_accept = _accept_shift_unsigned_right_equal;
			}
			else if ("^=".equals( symbol )) {
				_accept = _accept_xor_equal;
			}
			else if ("|=".equals( symbol )) {
				_accept = _accept_bitwise_or_equal;
			}
			else if ("&".equals( symbol )) {
				_accept = _accept_bitwise_and;
			}
			else if ("^".equals( symbol )) {
				_accept = _accept_xor;
			}
			else if ("|".equals( symbol )) {
				_accept = _accept_bitwise_or;
			}
			else if ("~".equals( symbol )) {
				_accept = _accept_complement;
			}
			else if ("!=".equals( symbol )) {
				_accept = _accept_not_equal;
			}
			else if ("<=".equals( symbol )) {
				_accept = _accept_lt_and_eq;
			}
			else if ("<".equals( symbol )) {
				_accept = _accept_lt;
			}
			else if (">=".equals( symbol )) {
				_accept = _accept_gt_and_eq;
			}
			else if (">".equals( symbol )) {
				_accept = _accept_gt;
			}
			else if ("==".equals( symbol )) {
				_accept = _accept_equal;
			}
			else if ("!".equals( symbol )) {
				_accept = _accept_not;
			}
			else if ("&&".equals( symbol )) {
				_accept = _accept_conditional_and;
			}
			else if ("||".equals( symbol )) {
				_accept = _accept_conditional_or;
			}
			else if ("?".equals( symbol )) {
				_accept = _accept_qmark;
			}
			else if (".".equals( symbol )) {
				_accept = _accept_dot;
			}
			else if ("-".equals( symbol )) {
				_accept = _accept_minus;
			}
			else if ("%".equals( symbol )) {
				_accept = _accept_mod;
			}
			else if ("+".equals( symbol )) {
				_accept = _accept_plus;
			}
			else if ("*".equals( symbol )) {
				_accept = _accept_mul;
			}
			else if ("/".equals( symbol )) {
				_accept = _accept_divide;
			}
			else if ("<<".equals( symbol )) {
				_accept = _accept_shift_left;
			}
			else if (">>".equals( symbol )) {
				_accept = _accept_shift_right;
			}
			else if (">>>".equals( symbol )) {
				_accept = _accept_shift_unsigned_right;
			}
			break;

		case -105: // parenthesis
			IXParenthesis parenthesis = (IXParenthesis) node;
			// The open side selects _accept_optn_parenthesis and the close side selects
			// _accept_close_parenthesis; brackets below follow the same pattern.
			if (parenthesis.isOpenScope()) {
				_accept = _accept_optn_parenthesis; // IXParenthesis
			}
			else {
				_accept = _accept_close_parenthesis; // IXParenthesis
			}
			break;

		case -106: // bracket
			IXBracket bracket = (IXBracket) node;
			if (bracket.isOpenScope()) {
				_accept = _accept_open_bracket;
			}
			else {
				_accept = _accept_close_bracket;
			}
			break;

		case IXASTNode.SIMPLE_NAME: // simple name
			IXSimpleName simple_name = (IXSimpleName) node;
			// A name used as a type is resolved through its binding. Other names fall through to
			// the method, label and variable tests, and a name that passes none of them ends with
			// only the identifier flag.
			if (simple_name.isType()) {
				IXBinding binding = simple_name.resolveBinding();
				// Only a binding of kind TYPE, which is cast to IXTypeBinding, adds array,
				// interface or class. Other kinds keep only the return-type and identifier flags.
				if (binding.getKind() == IXBinding.TYPE) {
					IXTypeBinding typeBinding = (IXTypeBinding) binding;
					if (typeBinding.isArray()) {
						// This uses plain assignment, but _accept is still false at this point, so
						// it has the same effect as the |= used for interfaces and classes.
						_accept = _accept_array;
					}
					else if (simple_name.isInterface()) {
						_accept |= _accept_interface;
					}
					else {
						_accept |= _accept_class;
					}
				}

				// Any type name, whether an array or not and whatever its binding kind, can also
				// match through the return-type flag.
				if (isMethodReturnType( node )) {
					_accept |= _accept_return_type;
				}
			}
			else if (simple_name.isMethod()) {
				_accept = _accept_method;
			}
			else if (simple_name.isLabel()) {
				_accept = _accept_label;
			}
			else if (simple_name.isVariable()) {
				// Variables are split into field first, then parameter, then local variable, in
				// that order of precedence.
				if (simple_name.isField()) {
					_accept = _accept_field;
				}
				else if (simple_name.isDerivedFromParameter()) {
					_accept = _accept_parameter;
				}
				else {
					_accept = _accept_local_variable;
				}
			}
			// Applies to every simple name, whichever branch ran above.
			_accept |= _accept_identifier_constant;
			break;

		case IXASTNode.PRIMITIVE_TYPE: // primitive type
			_accept = _accept_primitive;

			_accept |= _accept_identifier_constant;

			// If this is a primitive type, it sometimes still
			// be a return type (e.g. "public int f(){...}")
			if (isMethodReturnType( node )) {
				_accept |= _accept_return_type;
			}
			break;

		case -116: // syntax keyword
			IXSyntaxKeyword syntax_keyword = (IXSyntaxKeyword) node;
			String keyword = syntax_keyword.getKeyword();

			// This is set before the keyword tests, so it survives only for keywords that OR in
			// their flag (instanceof, throw, class, interface, extends, implements, throws, new,
			// finally, import, package) and for keywords not listed at all. For break, case,
			// catch, continue, default, do, while, for, if, else, goto, return, switch, try and
			// assert, the plain assignment replaces it, so "return", for example, matches only
			// through _accept_return.
			_accept |= _accept_identifier_constant;

			if ("break".equals( keyword )) {
				_accept = _accept_break;
			}
			else if ("case".equals( keyword )) {
				_accept = _accept_case;
			}
			else if ("catch".equals( keyword )) {
				_accept = _accept_catch;
			}
			else if ("continue".equals( keyword )) {
				_accept = _accept_continue;
			}
			else if ("default".equals( keyword )) {
				_accept = _accept_default;
			}
			else if ("do".equals( keyword )) {
				_accept = _accept_do;
			}
			else if ("while".equals( keyword )) {
				_accept = _accept_while;
			}
			else if ("for".equals( keyword )) {
				_accept = _accept_for;
			}
			else if ("if".equals( keyword )) {
				_accept = _accept_if;
			}
			else if ("else".equals( keyword )) {
				_accept = _accept_else;
			}
			else if ("goto".equals( keyword )) {
				_accept = _accept_goto;
			}
			else if ("return".equals( keyword )) {
				_accept = _accept_return;
			}
			else if ("switch".equals( keyword )) {
				_accept = _accept_switch;
			}
			else if ("try".equals( keyword )) {
				_accept = _accept_try;
			}
			else if ("instanceof".equals( keyword )) {
				_accept |= _accept_instanceof_key;
			}
			else if ("throw".equals( keyword )) {
				_accept |= _accept_throw_statement;
			}
			else if ("class".equals( keyword )) {
				_accept |= _accept_class_key;
			}
			else if ("interface".equals( keyword )) {
				_accept |= _accept_interface_key;
			}
			else if ("extends".equals( keyword )) {
				_accept |= _accept_extends_key;
			}
			else if ("implements".equals( keyword )) {
				_accept |= _accept_implements_key;
			}
			else if ("throws".equals( keyword )) {
				_accept |= _accept_throws_key;
			}
			else if ("new".equals( keyword )) {
				_accept |= _accept_new_key;
			}
			else if ("finally".equals( keyword )) {
				_accept |= _accept_finally;
			}
			else if ("assert".equals( keyword )) {
				_accept = _accept_assert;
			}
			else if ("import".equals( keyword )) {
				_accept |= _accept_import_key;
			}
			else if ("package".equals( keyword )) {
				_accept |= _accept_package_key;
			}
			break;

		case -129: // synchronized statement keyword
			// The synchronized-statement and static-initializer keywords, like super and this
			// below, match through either the identifier flag or their own flag.
			_accept = _accept_identifier_constant;
			_accept |= _accept_synchronized_statement;
			break;

		case -130: // static initializer keyword
			_accept = _accept_identifier_constant;
			_accept |= _accept_static_initializer;
			break;

		case -113: // super keyword
			_accept = _accept_identifier_constant;
			_accept |= _accept_super_key;
			break;

		case -114: // this keyword
			_accept = _accept_identifier_constant;
			_accept |= _accept_this_key;
			break;

		case -104: // brace
			IXBrace brace = (IXBrace) node;
			if (brace.isOpenScope()) {
				_accept = _accept_open_brace;
				// An opening brace gets the initializer flag only when its parent is a block whose
				// own parent is a non-static initializer. A static initializer's brace matches
				// only through _accept_open_brace.
				IXASTNode brace_parent = brace.getParent();
				// open brace of a block directly inside a non-static initializer
				if (brace_parent != null && brace_parent.getNodeType() == IXASTNode.BLOCK) {
					brace_parent = brace_parent.getParent();
					if (brace_parent.getNodeType() == IXASTNode.INITIALIZER) {
						IXInitializer initializer = (IXInitializer) brace_parent;
						if (!initializer.isStaticInitializer()) {
							_accept |= _accept_initializer;
						}
					}
				}
			}
			else {
				_accept = _accept_close_brace;
			}
			break;

		case IXASTNode.JAVADOC: // comment
			// JAVADOC and the C-style comment type share one flag.
			_accept = _accept_c_style_comment;
			break;

		case -119: // C-style comment
			_accept = _accept_c_style_comment;
			break;

		case -120: // single line comment
			_accept = _accept_single_line_comment;
			break;

		}
		// Runs for every non-null node, including types that no case handled, so such nodes can
		// still be accepted through the token flag.
		setTokenNode( node, type );
		return _accept;
	}

	/**
	 * ORs _accept_token into the result unless the type is the line type or one of the listed
	 * codes; nothing else about _accept changes here. Example: a number literal whose
	 * _accept_number_constant is false is still accepted when _accept_token is true.
	 */
	private void setTokenNode( IXASTNode node, int type ) {
		if (type == -121) {
			return;
		}
		switch (type) {
		case -135:
		case -117:
		case -118:
		case -131:
		case -132:
		case -133:
		case -102:
		case -115:
			return;
		}
		_accept |= _accept_token;
	}

	@Override
	public final boolean accept( Object node ) {
		// With no bits configured, the chooser rejects every real node and accepts only null.
		if (_bits == 0) {
			//No paste nodes specified
			return node == null;
		}
		if (node == null) {
			return false;
		}

		// Cleared on every call so the previous node's result cannot leak into this one. The |=
		// steps in visit and setTokenNode rely on starting from false.
		_accept = false;

		// Objects that are not IXASTNode instances skip visit and return false.
		if (node instanceof IXASTNode) {
			visit( (IXASTNode) node );
		}
		return _accept;
	}

	/**
	 * Returns true if 'node' is a method return type.
	 */
	private static boolean isMethodReturnType( IXASTNode node ) {
		if (node == null) {
			return false;
		}

		// [1] Compute the 'rtype' that is the method return type if any.
		IXType rtype = null;
		// Climbs while the node is an IXType, so rtype ends as the outermost enclosing type, and a
		// type nested inside another type node counts as the return type of the whole. A start
		// node that is not an IXType leaves rtype null, and the result is false.
		while (node != null && node instanceof IXType) {
			rtype = (IXType) node;
			node = node.getParent();
		}
		if (rtype != null) {
			// [2] Check the 'rtype' parent which should be a method declaration.
			IXASTNode parent = rtype.getParent();
			// Only a type whose direct parent is of kind METHOD_DECLARATION, which is cast to
			// IXMethodDeclaration, can qualify.
			if (parent != null && parent.getNodeType() == IXASTNode.METHOD_DECLARATION) {
				IXMethodDeclaration mdecl = (IXMethodDeclaration) parent;

				// [3] The 'node' is a method return type if the 'mdecl' is not
				// a constructor and its return type is the 'rtype' node.
				if (!mdecl.isConstructor() && rtype.equals( mdecl.getReturnType() )) {
					return true;
				}
			}
		}
		return false;
	}
}
