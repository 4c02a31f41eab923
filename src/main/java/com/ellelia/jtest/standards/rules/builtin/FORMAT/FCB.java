/*
 * Checks where each opening brace sits relative to the construct that owns it, and reports braces
 * whose placement differs from the configured style. build must run first: it reads the rule
 * parameters into per-node-type maps and into the method, constructor and block fields that check
 * consults. check classifies the observed placement with getBracePosition, picks the expected
 * value by owner type, and compares the two in checkBrace. After two optional suppressions, it
 * stores the error type and node type as attributes on the node. getErrors later reads those
 * attributes back to build the message and marker attributes.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.SelfBuildJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FCB extends SelfBuildJavaRule implements IJtestLogger {

	/**
	 * Marker attribute key under which getErrors records the expected placement as 1 to 4, or -1
	 * when no message branch matched.
	 */
	public static final String BRACE_POSITION = "BRACE_POSITION";
	public static final int END_OF_THE_LINE = 1;
	public static final int BY_ITSELF = 2;
	public static final int BY_ITSELF_WITH_INDENTATION = 3;

	// Includes all node types: type, anonymous class, array, block, etc.

	private static final int ALL_NODE_TYPES[] = { -99999 };
	/**
	 * Passed to getPreviousNode as the list of node codes to skip over.
	 */
	private static final int IGNORE_WHITESPACE[] = { -100, -101,
	-102, -121, -135 };

	/**
	 * Substituted for the node type when a method body belongs to a constructor, so
	 * nodeTypeToString picks the constructor message instead of the method one.
	 */
	private static final int CONSTRUCTOR_TYPE = 0;

	public static final int DEFAULT_SELECTION = 0;

	public static final String COMMENT_ABOVE_BRACE = "IGNORE_IF_COMMENT_ABOVE_BRACE";
	public static final String IS_OPEN_AND_CLOSE_ON_SAME_LINE = "IGNORE_IF_OPEN_AND_CLOSE_ON_SAME_LINE";
	private static final String CLASS_DECL = "CLASS_DECL";
	private static final String ANONY_DECL = "ANONY_DECL";
	private static final String CONSTRUCTOR_DECL  = "CONSTRUCTOR_DECL" ;
	private static final int CONSTRUCTOR_DECL_DEFAULT = 1;
	private static final String ENUM_DECL = "ENUM_DECL";
	private static final String ENUM_CONSTANT = "ENUM_CONSTANT";
	private static final String ANNOTATION_DECL = "ANNOTATION_DECL";
	private static final String METHOD_DECL = "METHOD_DECL";
	private static final int METHOD_DECL_DEFAULT = 1;
	private static final String STATIC_INIT = "STATIC_INIT";
	private static final String BLOCK_DECL = "BLOCK";
	private static final int BLOCK_DECL_DEFAULT = 1;
	private static final String BLOCK_IN_CASE = "BLOCK_IN_CASE";
	private static final String SWITCH = "SWITCH";
	private static final String IF = "IF";
	private static final String ELSE = "ELSE";
	private static final String FOR = "FOR";
	private static final String WHILE = "WHILE";
	private static final String DO = "DO";
	private static final String TRY = "TRY";
	private static final String CATCH = "CATCH";
	private static final String FINALLY = "FINALLY";
	private static final String ARRAY = "ARRAY";
	private static final String ERR_NODE_TYPE = "NODE_TYPE";
	private static final String SYNC_STATEMENT = "SYNC_STATEMENT";

	public static final String SAME_LINE = "SAME_LINE";
	public static final String NEXT_LINE = "NEXT_LINE";
	public static final String NEXT_LINE_INDENT = "NEXT_LINE_INDENT";
	public static final String NEXT_LINE_ON_WRAP = "NEXT_LINE_ON_WRAP";
	public static final String IGNORE = "IGNORE";

	/*
	* In user interface the brace placement settings are defined, if code
	 * formatter settings is used, them we have to handle different values.
	*/

	private static final String BRACE_VALUE_SAME_LINE = "end_of_line";
	/**
	 * Placement names in the code formatter's vocabulary; getBracePosition and the is* tests use
	 * them instead of the lowercased names when _bLinkBox is set.
	 */
	private static final String BRACE_VALUE_NEXT_LINE = "next_line";
	private static final String BRACE_VALUE_NEXT_INDENT = "next_line_shifted";
	private static final String BRACE_VALUE_NEXT_WRAP_LINE = "next_line_on_wrap";

	/**
	 * A stored parameter value is an index into this array: 0 same_line, 1 next_line, 2
	 * next_line_indent, 3 next_line_on_wrap, 4 ignore. A stored "2", for example, becomes
	 * "next_line_indent".
	 */
	public final String[] SELECTION = new String[] { SAME_LINE.toLowerCase(), NEXT_LINE.toLowerCase(),
	NEXT_LINE_INDENT.toLowerCase(), NEXT_LINE_ON_WRAP.toLowerCase(), IGNORE.toLowerCase() };

	public static final String[] ELEMENT = new String[] { CLASS_DECL, ANONY_DECL, CONSTRUCTOR_DECL, ENUM_DECL,
											ENUM_CONSTANT, ANNOTATION_DECL, METHOD_DECL, STATIC_INIT, ARRAY, BLOCK_DECL,
											 IF, ELSE, FOR, WHILE, DO, TRY, 
											 SYNC_STATEMENT, 
											 CATCH, FINALLY, SWITCH,BLOCK_IN_CASE   };

	/**
	 * Each row holds a node type as a string, the Brace key that selects a formatter getter, and
	 * the parameter name read in build. FOR and SWITCH each appear in two rows, so both node types
	 * in a pair share one setting.
	 */
	private static final Object NODE_MAPPING[][] = new Object[][] {
		{ String.valueOf(IXASTNode.TYPE_DECLARATION),    Brace.BRACE_POSITION_FOR_TYPE_PREFERENCE,             CLASS_DECL},
		{ String.valueOf(IXASTNode.ANONYMOUS_CLASS_DECLARATION),     Brace.BRACE_POSITION_FOR_ANONYMOUS_PREFERENCE,        ANONY_DECL},
		{ String.valueOf(IXASTNode.ARRAY_INITIALIZER),     Brace.BRACE_POSITION_FOR_ARRAY_INIT_PREFERENCE,       ARRAY},
		{ String.valueOf(IXASTNode.ENUM_DECLARATION),    Brace.BRACE_POSITION_FOR_ENUM_DECLARATION_PREFERENCE, ENUM_DECL},
		{ String.valueOf(IXASTNode.ENUM_CONSTANT_DECLARATION),    Brace.BRACE_POSITION_FOR_ENUM_CONSTANT_PREFERENCE,    ENUM_CONSTANT},
		{ String.valueOf(IXASTNode.ANNOTATION_TYPE_DECLARATION),    Brace.BRACE_POSITION_FOR_ANNOTATION_DECLARATION_PREFERENCE, ANNOTATION_DECL},
		{ String.valueOf(IXASTNode.IF_STATEMENT),    Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            IF},
		{ String.valueOf(-125),  Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            ELSE},
		{ String.valueOf(IXASTNode.FOR_STATEMENT),    Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            FOR},
		{ String.valueOf(IXASTNode.ENHANCED_FOR_STATEMENT),    Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            FOR},
		{ String.valueOf(IXASTNode.WHILE_STATEMENT),    Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            WHILE},
		{ String.valueOf(IXASTNode.DO_STATEMENT),    Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            DO},
		{ String.valueOf(IXASTNode.TRY_STATEMENT),    Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            TRY},
		{ String.valueOf(IXASTNode.SYNCHRONIZED_STATEMENT),    Brace.BRACE_POSITION_FOR_SYNCHRONIZED_STATEMENT_PREFERENCE,SYNC_STATEMENT},
		{ String.valueOf(IXASTNode.CATCH_CLAUSE),    Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            CATCH },
		{ String.valueOf(-126),  Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            FINALLY },
		{ String.valueOf(IXASTNode.SWITCH_STATEMENT),    Brace.BRACE_POSITION_FOR_SWITCH_PREFERENCE,            SWITCH },
		{ String.valueOf(IXASTNode.SWITCH_EXPRESSION),   Brace.BRACE_POSITION_FOR_SWITCH_PREFERENCE,            SWITCH },
		{ String.valueOf(IXASTNode.SWITCH_CASE),    Brace.BRACE_POSITION_FOR_CASE_BLOCK_PREFERENCE,        BLOCK_IN_CASE },
		{ String.valueOf(-130),  Brace.BRACE_POSITION_FOR_BLOCK_PREFERENCE,            STATIC_INIT },
	};

	/**
	 * Column indices into a NODE_MAPPING row.
	 */
	private static final int NODE_TYPE = 0;
	private static final int BRACE_TYPE = 1;
	private static final int PARAMETER_NAME = 2;

	public static final int NUMBER_OF_ELEMENTS = ELEMENT.length;

	/* When adding new elements remember to add mapping node type / eclipse preference
	 * key and parameter name. */

	public static final boolean COMMENT_ABOVE_BRACE_DEFAULT = true;
	public static final boolean IS_OPEN_AND_CLOSE_ON_SAME_LINE_DEFAULT = true;

	/**
	 * Both maps are keyed by node type and filled from NODE_MAPPING in build; check reads them
	 * only for the node types listed there.
	 */
	private Map<Integer, String> _parameterObject = null;
	private Map<Integer, Brace> _bracePosition = null;

	/**
	 * Suppression options read in build; when true, a found mismatch is dropped under the
	 * conditions tested at the end of check.
	 */
	private boolean _bIgnoreIfAfterComment = false;
	private boolean _bIgnoreIfOpenCloseOnSameLine = false;
	private boolean _bLinkBox = false;

	/**
	 * Expected placements for method bodies, constructor bodies and any other block, kept apart
	 * from the maps because their owner types are not rows of NODE_MAPPING.
	 */
	private String _sMethodDecl = null;
	private String _sConstructorDecl = null;
	private String _sBlockDecl = null;

	public FCB(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate, -104);
	}

	/**
	 * Only opening braces with a parent are examined. The parent is either the owning construct
	 * itself or a BLOCK, and for a BLOCK the expected setting depends on the block's own parent.
	 * Returns TRUE only when a mismatch survives both suppressions, leaving "ERROR" and the node
	 * type on the node for getErrors.
	 */
	public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
		IXBrace brace = (IXBrace) javaNode;
		if (brace.isOpenScope()) {
			IXASTNode parent = brace.getParent();
			if (parent != null) {
				// A null result means the placement could not be measured, so the brace is skipped
				// rather than reported.
				String[] values = getBracePosition(parent, brace);
				String value = null;
				if(values!=null) value = values[0];
				if (value != null) {
					String error_type = null;

					int nodeType = parent.getNodeType();
					Brace braceType = null;
					String sBraceSetting = null;
					
					switch (nodeType) {
						case IXASTNode.ENUM_DECLARATION:
						case IXASTNode.ENUM_CONSTANT_DECLARATION:
						case IXASTNode.TYPE_DECLARATION:
						case IXASTNode.ANNOTATION_TYPE_DECLARATION:
						case IXASTNode.ARRAY_INITIALIZER:
						case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
						case IXASTNode.SWITCH_STATEMENT:
						case IXASTNode.SWITCH_EXPRESSION:
							// For these types the brace belongs directly to the declaration or
							// initializer, so the parent's own type selects both the formatter
							// setting and the configured value.
							braceType = _bracePosition.get(nodeType);
							sBraceSetting = getBraceSetting(braceType);
							String jtestValue = _parameterObject.get(nodeType);
							error_type = checkBrace(values, sBraceSetting, jtestValue);
							break;
						case IXASTNode.BLOCK:
							// From here nodeType is replaced by the block owner's type, and that
							// replaced value is the one stored for the message.
							IXBlock block = (IXBlock) parent;
							IXASTNode block_parent = block.getParent();
							if (block_parent != null) {
								nodeType = block_parent.getNodeType();
								switch (nodeType) {
								// These types will store mapped values inside
								case IXASTNode.TRY_STATEMENT:
								case -126:
								case IXASTNode.IF_STATEMENT:
								case -125:
								case IXASTNode.WHILE_STATEMENT:
								case IXASTNode.DO_STATEMENT:
								case IXASTNode.SYNCHRONIZED_STATEMENT:
								case IXASTNode.CATCH_CLAUSE:
								case IXASTNode.FOR_STATEMENT:
								case IXASTNode.ENHANCED_FOR_STATEMENT:
								case IXASTNode.SWITCH_CASE:
								case IXASTNode.SWITCH_STATEMENT:
								case IXASTNode.SWITCH_EXPRESSION:
									// Every owner type in this group has a NODE_MAPPING row, so
									// both maps return an entry for it.
									braceType = _bracePosition.get(nodeType);
									sBraceSetting = getBraceSetting(braceType);
									String jsetting = _parameterObject.get(nodeType);
									error_type = checkBrace(values, sBraceSetting, jsetting);
									break;
								// Only static initializers are checked; the brace of an instance
								// initializer leaves error_type null and is never reported.
								case IXASTNode.INITIALIZER:
									IXInitializer initializer = (IXInitializer) block_parent;
									if (initializer.isStaticInitializer()) {
										String selected = _parameterObject.get(-130);
										error_type = checkBrace(values, getFormatterSettings().getBracePositionforBlock(getFile()), selected);
									}
									break;
								// Constructors and methods share one node type, so isConstructor
								// picks both the formatter getter and the configured field, and
								// nodeType becomes CONSTRUCTOR_TYPE for the message.
								case IXASTNode.METHOD_DECLARATION:
									IXMethodDeclaration mdecl = (IXMethodDeclaration) block_parent;
									if (mdecl.isConstructor())
										nodeType = CONSTRUCTOR_TYPE;
									if (mdecl.isConstructor())
										sBraceSetting = getFormatterSettings().getBracePositionforConstructorDeclaration(getFile());
									else
										sBraceSetting = getFormatterSettings().getBracePositionforMethodDeclaration(getFile());
									String jtSetting = mdecl.isConstructor() ? _sConstructorDecl : _sMethodDecl;
									error_type = checkBrace(values, sBraceSetting, jtSetting);
									break;	
								default:
									// Any other block uses the generic block setting
									error_type = checkBrace(values, getFormatterSettings().getBracePositionforBlock(getFile()), _sBlockDecl);									break;
								}
							} else {
								// A block without a parent falls back to the generic block
								// setting, and nodeType stays BLOCK.
								error_type = checkBrace(values, getFormatterSettings().getBracePositionforBlock(getFile()), _sBlockDecl);
							}
							break;
						default:
							break;
					}
					// When the node just before the brace owner is a comment ending on the line
					// where the owner starts, the mismatch is ignored. For example, a comment that
					// ends on the owner's first line causes the brace to be skipped.
					if (error_type != null && _bIgnoreIfAfterComment) {
						Object previous = getPreviousNode(ALL_NODE_TYPES,
								IGNORE_WHITESPACE, parent);
						if (previous != null) {
							IXASTNode previousNode = (IXASTNode) previous;
							if (!previousNode.isNonCommentNode()) {
								if(previousNode.getEndLine() == parent.getStartLine()) {
									error_type = null;
								}
							}
						}
					}
					// A brace whose matching close brace starts on the same line, such as a
					// one-line block, is not reported when this option is on.
					if (error_type != null && _bIgnoreIfOpenCloseOnSameLine) {
						IXBrace close = (IXBrace) brace.getCorrespondingCloseScope();
						if (close != null &&  brace.getStartLine() == close.getStartLine()) {
							error_type = null;
						}
					}

					// The nodeType stored here is the owner's type after the substitutions above,
					// not necessarily the parent's.
					if (error_type != null) {
						node.setAttribute("ERROR", error_type);
						node.setAttribute(ERR_NODE_TYPE, nodeType);
						return ICheckerType.TRUE;
					}
				}
			}
		}

		return ICheckerType.FALSE;
	}

	/**
	 * Turns the attributes left by check into one error. The stored error type is the expected
	 * placement returned by checkBrace, and each is* test maps it to a message index and the same
	 * number for the marker.
	 */
	public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
		if (javaNodes.size() > 0) {
			String error_type = (String) node.getAttribute("ERROR");
			Integer nodeTypeObj = (Integer) node.getAttribute(ERR_NODE_TYPE);
			String nodeTypeStr = nodeTypeToString(nodeTypeObj);

			if (error_type != null) {
				int ext_attr_type = -1;
				String error_message = null;
				// The order of these tests does not matter, since each expected value matches at
				// most one of them.
				if (isSameLine(error_type)) {
					error_message = getErrorMessage(1, nodeTypeStr);
					ext_attr_type = 1;
				} else if (isNextLine(error_type)) {
					error_message = getErrorMessage(2,nodeTypeStr);
					ext_attr_type = 2;
				} else if (isNextIndentLine(error_type)) {
					error_message = getErrorMessage(3,nodeTypeStr);
					ext_attr_type = 3;
				} else if (isWrapLine(error_type)) {
					error_message = getErrorMessage(4,nodeTypeStr);
					ext_attr_type = 4;
				}
				if(UString.isEmptyStringTrimmed(error_message)) {
					System.currentTimeMillis();
				}
				// The tab policy and tab size travel with the marker together with the brace code,
				// alongside the position of the current node.
				JtestError err = new JtestError(getPosition((IXASTNode) node.getCurrentJavaNode()), error_message);
				err.addExtraMarkerAttribute("TAB_POLICY", getFormatterSettings().getTabPolicy(getFile()));
				err.addExtraMarkerAttribute("SPACES_PER_TAB", String.valueOf(getFormatterSettings().getTabSize(getFile())).intern());
				err.addExtraMarkerAttribute(BRACE_POSITION, String.valueOf(ext_attr_type)); // Used to indicate the brace preferences
				return toJtestErrorArray(err);
			}
		}

		return NO_ERROR;
	}

	/**
	 * Returns the expected placement when the observed one differs, or null when they agree.
	 * values[1] == "true" also satisfies an expected next_line_on_wrap. With _bLinkBox the
	 * formatter value is the expectation; otherwise the configured value is used and "ignore"
	 * disables the check.
	 */
	private String checkBrace(String[] values, String eclipse_value, String jtest_value) {
		String value = values[0];
		String nextLineWrap = values[1];

		if (value == null)
			return null;
		
		if(_bLinkBox) {
			// Example: observed same_line with the flag "true" against an expected
			// next_line_on_wrap yields null, so no error.
			if (!value.equals(eclipse_value) && !("true".equals(nextLineWrap) && "next_line_on_wrap".equals(eclipse_value)))
				return eclipse_value;
			return null;
		}
		if (IGNORE.toLowerCase().equals(jtest_value))
			return null;
			// An observed "nowhere" never equals a configured value, and its flag is always
			// "false", so such a brace is reported unless the value is ignore.
			if (!value.equals(jtest_value) && !("true".equals(nextLineWrap) && "next_line_on_wrap".equals(jtest_value)))
				return jtest_value;
		
		
		return null;
	}

	
	/** @return 	[0] brace position
	 * 				[1] indicates extratype NEXT_LINE_ON_WRAP
	 * */
	private String[] getBracePosition(IXASTNode parent, IXBrace brace) {
		
		// Measures where the brace sits and returns the placement plus a flag in values[1]. The
		// flag is "true" for a same-line brace with any parentheses on one line, or for an
		// indented brace after parentheses that span lines, which is the shape next_line_on_wrap
		// accepts.
		String isLine = "parens on same line";
		int braceStartPosition = brace.getStartPosition();
		IXLine startLineNode = brace.getStartLineNode();
		int open = -2;
		int close = -2;
		
		// For a block owned by a parenthesized construct, compare the start line of the open
		// parenthesis with the end line of the close parenthesis. If they differ, the condition
		// wraps across lines.
		if (parent.getNodeType() == IXASTNode.BLOCK) {
			IXParenthesizedBlock parenblock = RulesUtil.getParenthesizedBlock(parent.getParent());
			if (parenblock != null) {
				if(parenblock.getOpenParenthesis() == null) 
					return null; // Something wrong.
				open = parenblock.getOpenParenthesis().getStartLine();
				close = parenblock.getCloseParenthesis().getEndLine();
				if (open != close)
					isLine = "parens on dif lines";
				else
					isLine = "parens on same line";
			}
		}
		/* 
		 * OPEN      = class Test
		 * { .
		 * 
		 * OPTION 1  = open brace in same line with keyword
		 * SAME_LINE = class Test {
		 * 
		 * OPTION 2  = open brace in following line 
		 * NEXT_LINE = class Test .
		 * {
		 * 
		 * OPTION 3  = open brace in following line indented by the tab size
		 *             NEXT_LINE_INDENT = class Test
		 * .
		 * 
		 * OPTION 4  = esoteric brace placement for this rule, which is used only if
		 *             "next_line_on_wrap" is defined in Eclipse Formatter
		 *             NEXT_LINE_ON_WRAP = class Test .
		 * { 
		 */
		if (startLineNode == null) return null; // Developed in order to avoid nullpointers like this
		
		// If some token on the brace's line starts before the brace, the brace shares a line with
		// code in front of it, so the placement is same line.
		IXASTNode brace_first_token = startLineNode.getFirstNonWhitespaceAndCommentToken();
		if(brace_first_token == null) return null;
		int braceFTStartPosition = brace_first_token.getStartPosition();

		// Without a parenthesized owner, isLine keeps its initial value, so a same-line brace is
		// flagged "true".
		if (braceFTStartPosition < braceStartPosition) {
			/* brace node is located on the same line with declaration or with closing parens -> option 1*/
			if("parens on same line".equals(isLine)) 
				isLine = "true";
			else 
				isLine = "false"; 
			
			if(_bLinkBox) {
				return new String[]{BRACE_VALUE_SAME_LINE,isLine};
			}
			return new String[] { SAME_LINE.toLowerCase() ,isLine};
		}
		// Columns are measured against the block's owner, such as the if or for keyword, unless
		// that owner is itself a block, in which case the nested block is the reference.
		if (parent.getNodeType() == IXASTNode.BLOCK) {
			 IXASTNode block_parent = parent.getParent(); 
			if(block_parent!=null && block_parent.getNodeType() != IXASTNode.BLOCK) 
				parent = block_parent;
		}
		int parentStartColumn = parent.getStartRealColumn();
		int bsc = brace.getStartRealColumn();
		// Example: owner at column 4 and brace at column 4 gives next_line.
		if (parentStartColumn == bsc) {
			/* brace node is located on the first column of the paren declaration line -> option 2*/
			isLine="false";
			if(_bLinkBox) {
				return new String[]{BRACE_VALUE_NEXT_LINE, isLine};
			}
			return new String[] { NEXT_LINE.toLowerCase() ,isLine};
		}
		// Example: owner at column 4, tab size 4, brace at column 8 gives next_line_indent; a
		// brace at column 6 falls through to "nowhere".
		int tabSize = getFormatterSettings().getTabSize(getFile());
		if (bsc == parentStartColumn + tabSize) {
			if ("parens on dif lines".equals(isLine))
				isLine = "true";
			else
				isLine = "false";
			/* brace node is located on the next line and it is indented
			 * by the tab size.  -> option 3*/
			if(_bLinkBox) {
				return new String[]{BRACE_VALUE_NEXT_INDENT,isLine};
			}
			return new String[] { NEXT_LINE_INDENT.toLowerCase() , isLine};
		}
		// Any other column is reported as "nowhere", which matches no setting.
		isLine = "false";
		if(_bLinkBox) {
			return new String[]{"nowhere", isLine};
		}
		return new String[]{ "nowhere", isLine};
	}

	/**
	 * Maps a Brace key from NODE_MAPPING to the matching formatter getter for the current file; it
	 * returns null only if a key has no case.
	 */
	private String getBraceSetting(Brace brace) {
		switch (brace) {
		case BRACE_POSITION_FOR_TYPE_PREFERENCE:
			return getFormatterSettings().getBracePositionforTypeDeclaration(getFile());
		case BRACE_POSITION_FOR_ANONYMOUS_PREFERENCE:
			return getFormatterSettings().getBracePositionforAnonymousDeclaration(getFile());
		case BRACE_POSITION_FOR_ARRAY_INIT_PREFERENCE:
			return getFormatterSettings().getBracePositionforArrayInitializer(getFile());
		case BRACE_POSITION_FOR_ENUM_DECLARATION_PREFERENCE:
			return getFormatterSettings().getBracePositionforEnumDeclaration(getFile());
		case BRACE_POSITION_FOR_ENUM_CONSTANT_PREFERENCE:
			return getFormatterSettings().getBracePositionforEnumConstantDeclaration(getFile());
		case BRACE_POSITION_FOR_ANNOTATION_DECLARATION_PREFERENCE:
			return getFormatterSettings().getBracePositionforAnnotationDeclaration(getFile());
		case BRACE_POSITION_FOR_BLOCK_PREFERENCE:
			return getFormatterSettings().getBracePositionforBlock(getFile());
		case BRACE_POSITION_FOR_SYNCHRONIZED_STATEMENT_PREFERENCE:
			return getFormatterSettings().getBracePositionForSynchronizedStatement(getFile());
		case BRACE_POSITION_FOR_SWITCH_PREFERENCE:
			return getFormatterSettings().getBracePositionforSwitchStatement(getFile());
		case BRACE_POSITION_FOR_CASE_BLOCK_PREFERENCE:
			return getFormatterSettings().getBracePositionforCaseBlock(getFile());			
		}
		return null;
	}

	/**
	 * The four is* tests compare against the formatter names when _bLinkBox is set and against the
	 * lowercased names otherwise, and each returns false for null.
	 */
	private boolean isNextIndentLine(String value) {
		if (value == null)
			return false;
		if(_bLinkBox) {
			return BRACE_VALUE_NEXT_INDENT.equals(value);
		}
		return value.equals(NEXT_LINE_INDENT.toLowerCase());
	}

	private boolean isNextLine(String value) {
		if (value == null)
			return false;
		if(_bLinkBox) {
			return BRACE_VALUE_NEXT_LINE.equals(value);
		}
		return value.equals(NEXT_LINE.toLowerCase());
	}

	private boolean isSameLine(String value) {
		if (value == null)
			return false;
		if(_bLinkBox) { // Selected if value is set properly in code formatter settings
			return BRACE_VALUE_SAME_LINE.equals(value);  
		}
		return value.equals(SAME_LINE.toLowerCase());
	}

	private boolean isWrapLine(String value) {
		if (value == null)
			return false;
		if(_bLinkBox) {
			return BRACE_VALUE_NEXT_WRAP_LINE.equals(value);
		}
		return value.equals(NEXT_LINE_ON_WRAP.toLowerCase());
	}

	/**
	 * Must complete before check runs, since check reads both maps and the three fields without
	 * testing them for null.
	 */
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		super.build(headNode);

		// -----------------------------------------------------------------------------
		// Get options for this checker
		// -----------------------------------------------------------------------------

		_bIgnoreIfAfterComment = getBooleanStoreValue(COMMENT_ABOVE_BRACE);
		_bIgnoreIfOpenCloseOnSameLine = getBooleanStoreValue(IS_OPEN_AND_CLOSE_ON_SAME_LINE);

		_bracePosition = new HashMap<Integer, Brace>();
		_parameterObject = new HashMap<Integer, String>();

		int numberOfNodeMappings = NODE_MAPPING.length;
		// For each row, the node type string is parsed, and the stored parameter is read under the
		// row's parameter name and turned into a SELECTION entry.
		for (int index = 0; index < numberOfNodeMappings; index++) {
			int nodeType = Integer.parseInt((String) NODE_MAPPING[index][0]);
			String stSetting = (String) NODE_MAPPING[index][PARAMETER_NAME];
			String sValue = getStringStoreValue(stSetting);
			// An unparsable stored value leaves index 0, so that node type expects same_line.
			int intValue = DEFAULT_SELECTION;
			try {
				intValue = Integer.parseInt(sValue);
			} catch (NumberFormatException nfe) {
			}
			_parameterObject.put(nodeType, SELECTION[intValue]);
			// Rows sharing a parameter name store the same value under their separate node types.
			_bracePosition.put(nodeType, (Brace) NODE_MAPPING[index][BRACE_TYPE]);
		}

		// Constructor, method and block settings default to index 1, next_line, when the stored
		// value is not a number, and the parse failure is logged.
		try {
			_sConstructorDecl = SELECTION[Integer.parseInt(getStringStoreValue(CONSTRUCTOR_DECL))];

		} catch (NumberFormatException nfe) {
			debug(nfe);
			_sConstructorDecl = SELECTION[CONSTRUCTOR_DECL_DEFAULT];
		}
		try {
			_sMethodDecl = SELECTION[Integer.parseInt(getStringStoreValue(METHOD_DECL))];
		} catch (NumberFormatException nfe) {
			debug(nfe);
			_sMethodDecl = SELECTION[METHOD_DECL_DEFAULT];
		}
		try {
			_sBlockDecl = SELECTION[Integer.parseInt(getStringStoreValue(BLOCK_DECL))];
		} catch (NumberFormatException nfe) {
			debug(nfe);
			_sBlockDecl = SELECTION[BLOCK_DECL_DEFAULT];
		}
	}

	/**
	 * Keys that pick which formatter getter getBraceSetting calls for a node type.
	 */
	private static enum Brace {
		BRACE_POSITION_FOR_TYPE_PREFERENCE,
		BRACE_POSITION_FOR_ANONYMOUS_PREFERENCE, 
		BRACE_POSITION_FOR_ARRAY_INIT_PREFERENCE,
		BRACE_POSITION_FOR_ENUM_DECLARATION_PREFERENCE,
		BRACE_POSITION_FOR_ENUM_CONSTANT_PREFERENCE, 
		BRACE_POSITION_FOR_ANNOTATION_DECLARATION_PREFERENCE, 
		BRACE_POSITION_FOR_BLOCK_PREFERENCE,
		BRACE_POSITION_FOR_SYNCHRONIZED_STATEMENT_PREFERENCE,
		BRACE_POSITION_FOR_SWITCH_PREFERENCE,
		BRACE_POSITION_FOR_CASE_BLOCK_PREFERENCE; 
	}

	/**
	 * Chooses the description used in the error message. Types without a case, such as a block
	 * owner that reached the default branch of check, get an empty string.
	 */
	private static String nodeTypeToString(int nodeType) {
		switch ( nodeType ) {
			case IXASTNode.TRY_STATEMENT : 
			case IXASTNode.DO_STATEMENT   :
			case IXASTNode.WHILE_STATEMENT  :  
			case IXASTNode.FOR_STATEMENT   :   
			case IXASTNode.ENHANCED_FOR_STATEMENT   :   
			case IXASTNode.IF_STATEMENT :
			case -125 :
			case IXASTNode.SYNCHRONIZED_STATEMENT :			
			case IXASTNode.SWITCH_STATEMENT :
			case IXASTNode.SWITCH_EXPRESSION :
			case IXASTNode.BLOCK :
				return Messages.FCB_STATEMENT;
			case IXASTNode.INITIALIZER :
				return Messages.FCB_STATIC_INITIALIZER;
			case IXASTNode.ARRAY_INITIALIZER :
				return Messages.FCB_ARRAY_INITIALIZER;
			case IXASTNode.ANNOTATION_TYPE_DECLARATION  : 
			case IXASTNode.ENUM_DECLARATION :               
			case IXASTNode.TYPE_DECLARATION :
			case IXASTNode.ANONYMOUS_CLASS_DECLARATION :
				return Messages.FCB_TYPE_DECLARATION;	
			case IXASTNode.ENUM_CONSTANT_DECLARATION  :
				return Messages.FCB_CONSTANT_DECLARATION;
			case IXASTNode.CATCH_CLAUSE :
				return Messages.FCB_CATCH_CLAUSE;
			case -126 :
				return Messages.FCB_FINALLY_KEYWORD;				
			case IXASTNode.SWITCH_CASE :							              
				return Messages.FCB_SWITCH_CASE;
			case IXASTNode.METHOD_DECLARATION :
				return Messages.FCB_METHOD_DECLARATION;
			case CONSTRUCTOR_TYPE:
				return Messages.FCB_CONSTRUCTOR_DECLARATION; 
								
		}
		/*
		 * No specific description for other node types.
		 */
		return "";
	}

}
