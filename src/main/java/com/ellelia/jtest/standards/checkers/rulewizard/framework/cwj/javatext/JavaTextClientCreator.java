/*
 * Turns the menu names that a rule uses for its nodes into Java text lookup objects, and supplies
 * the other pieces the generic wizard framework asks a client creator for: a node displayer, a
 * node comparator, output clients, node clients, a single enforcer and a chooser. Every piece that
 * needs an enforcer gets the one passed to the constructor. Node clients and the deep enforcer are
 * both tagged with ParserType.JAVA_TEXT_TYPE. createLookup first passes the name through
 * StringUtil.smush, then compares it case-insensitively against the name constants, builds the
 * matching lookup and attaches the rule from the inherited context. An unknown name raises
 * IllegalArgumentException, and the chooser type depends on the rule's version.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjDeepEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjNodeComparator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjNodeDisplayer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjOutputClient;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitorNodeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.ParserType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.AllIgnoreWhitespaceAndCommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.AllIgnoreWhitespaceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.AllLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.BodyLinesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.BodyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.CloseAngleBracketLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.CloseBraceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.CloseBracketLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.CloseParenthesisLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.ColonColonLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.ContextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.EndColumnLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.EndLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.EndPositionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.FileNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.FirstInBodyIgnoringWhitespaceAndCommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.FirstInBodyIgnoringWhitespaceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.FirstInBodyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.FirstInLineIgnoringWhitespaceAndCommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.FirstInLineIgnoringWhitespaceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.FirstInLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsBlankLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsCloseCommentLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsCommentLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsDeclLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsEmptyLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsFirstLineInFileLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsLastLineInFileLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsOpenCommentLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsTypeVariableLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.IsWildcardTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.LambdaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.LastInBodyIgnoringWhitespaceAndCommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.LastInBodyIgnoringWhitespaceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.LastInBodyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.LastInLineIgnoringWhitespaceAndCommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.LastInLineIgnoringWhitespaceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.LastInLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.LineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.NameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.NestedLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.NextIgnoringWhitespaceAndCommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.NextIgnoringWhitespaceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.NextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.NextNonBlankLineAndCommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.NextNonBlankLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.OpenAngleBracketLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.OpenBraceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.OpenBracketLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.OpenParenthesisLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.PreviousIgnoringWhitespaceAndCommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.PreviousIgnoringWhitespaceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.PreviousLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.PreviousNonBlankLineAndCommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.PreviousNonBlankLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.StartColumnLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.StartLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.StartPositionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.ValuesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.VarLookup;
import com.ellelia.util.StringUtil;

import webtool.wizard.Chooser;
import webtool.wizard.EnforcerClient;
import webtool.wizard.GenericClientCreator;
import webtool.wizard.Lookup;
import webtool.wizard.NodeClient;
import webtool.wizard.NodeComparator;
import webtool.wizard.NodeDisplayer;
import webtool.wizard.OutputClient;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.WizardEnforcer;
import webtool.wizard.WizardOutput;

import wizard.rule.NodeComponent;
import wizard.rule.OutputComponent;

/**
 * Client creator for Java text rules
 */
public class JavaTextClientCreator extends GenericClientCreator
{
	/**
	 * Value returned by the static getName, so callers can get the creator's name without an
	 * instance.
	 */
	private static final String NL_JAVA_TEXT_CLIENT_CREATOR = "JavaTextClientCreator";
	/**
	 * Each NL_ constant is a menu name that createLookup accepts; adding a new lookup takes a
	 * constant here plus a branch in createLookup's if-else chain.
	 */
	private static final String NL_BODY = "Body";
	/**
	 * Constants declared without private, such as this one and the Nested, BodyLines, All,
	 * Previous and Next families, have package visibility, so other classes in this package can
	 * refer to them; the private ones are visible only in this class.
	 */
	final static String NL_CONTEXT = "Context";
	private static final String NL_END_COLUMN = "EndColumn";
	private static final String NL_END_LINE = "EndLine";
	private static final String NL_NAME = "Name";
	private static final String NL_START_COLUMN = "StartColumn";
	private static final String NL_START_LINE = "StartLine";
	private static final String NL_LINE = "Line";
	final static String NL_NESTED = "Nested";
	final static String NL_BODY_LINES="BodyLines";
	/**
	 * The menu name is the singular "Value", but createLookup maps it to ValuesLookup, so search
	 * by the constant, not by the class name, when tracing this entry.
	 */
	private static final String NL_VALUE = "Value";
	final static String NL_ALL = "All";
	final static String NL_ALL_IGNORE_WHITESPACE = "AllIgnoreWhitespace";
	final static String NL_ALL_IGNORE_WHITESPACE_AND_COMMENT = "AllIgnoreWhitespaceAndComment";
	private static final String NL_OPEN_BRACE = "OpenBrace";
	private static final String NL_CLOSE_BRACE = "CloseBrace";
	private static final String NL_OPEN_BRACKET = "OpenBracket";
	private static final String NL_CLOSE_BRACKET = "CloseBracket";
	private static final String NL_OPEN_PARENTHESIS = "OpenParenthesis";
	private static final String NL_CLOSE_PARENTHESIS = "CloseParenthesis";
	private static final String NL_START_POSITION = "StartPosition";
	private static final String NL_END_POSITION = "EndPosition";
	private static final String NL_FILENAME = "Filename";
	private static final String NL_FIRST_IN_LINE = "FirstInLine";
	private static final String NL_FIRST_IN_LINE_IGNORING_WHITESPACE = "FirstInLineIgnoringWhitespace";
	private static final String NL_FIRST_IN_LINE_IGNORING_WHITESPACE_AND_COMMENT = "FirstInLineIgnoringWhitespaceAndComment";
	private static final String NL_LAST_IN_LINE = "LastInLine";
	private static final String NL_LAST_IN_LINE_IGNORING_WHITESPACE = "LastInLineIgnoringWhitespace";
	private static final String NL_LAST_IN_LINE_IGNORING_WHITESPACE_AND_COMMENT = "LastInLineIgnoringWhitespaceAndComment";
	private static final String NL_FIRST_IN_BODY = "FirstInBody";
	private static final String NL_FIRST_IN_BODY_IGNORING_WHITESPACE = "FirstInBodyIgnoringWhitespace";
	private static final String NL_FIRST_IN_BODY_IGNORING_WHITESPACE_AND_COMMENT = "FirstInBodyIgnoringWhitespaceAndComment";
	private static final String NL_LAST_IN_BODY = "LastInBody";
	private static final String NL_LAST_IN_BODY_IGNORING_WHITESPACE = "LastInBodyIgnoringWhitespace";
	private static final String NL_LAST_IN_BODY_IGNORING_WHITESPACE_AND_COMMENT = "LastInBodyIgnoringWhitespaceAndComment";
	final static String NL_PREVIOUS = "Previous";
	final static String NL_PREVIOUS_NON_BLANK_LINE="PreviousNonBlankLine";
	/**
	 * The menu text is "PreviousNonBlankAndCommentLine", while createLookup builds
	 * PreviousNonBlankLineAndCommentLookup for it; the two word orders differ, and rules must use
	 * the constant's spelling. The Next variant below follows the same pattern.
	 */
	final static String NL_PREVIOUS_NON_BLANK_AND_COMMENT_LINE="PreviousNonBlankAndCommentLine";
	final static String NL_PREVIOUS_IGNORING_WHITESPACE = "PreviousIgnoringWhitespace";
	final static String NL_PREVIOUS_IGNORING_WHITESPACE_AND_COMMENT = "PreviousIgnoringWhitespaceAndComment";
	final static String NL_NEXT = "Next";
	final static String NL_NEXT_NON_BLANK_LINE="NextNonBlankLine";
	final static String NL_NEXT_NON_BLANK_AND_COMMENT_LINE="NextNonBlankAndCommentLine";
	final static String NL_NEXT_IGNORING_WHITESPACE = "NextIgnoringWhitespace";
	final static String NL_NEXT_IGNORING_WHITESPACE_AND_COMMENT = "NextIgnoringWhitespaceAndComment";
	private static final String NL_IS_FIRST_LINE_IN_FILE = "IsFirstLineInFile";
	private static final String NL_IS_LAST_LINE_IN_FILE = "IsLastLineInFile";
	private static final String NL_IS_EMPTY_LINE = "IsEmptyLine";
	private static final String NL_IS_BLANK_LINE = "IsBlankLine";
	private static final String NL_IS_COMMENT_LINE = "IsCommentLine";
	private static final String NL_IS_OPEN_COMMENT_LINE = "IsOpenCommentLine";
	private static final String NL_IS_CLOSE_COMMENT_LINE = "IsCloseCommentLine";
	private static final String NL_OPEN_ANGLE_BRACKET = "OpenAngleBracket";
	private static final String NL_CLOSE_ANGLE_BRACKET = "CloseAngleBracket";
	private static final String NL_IS_WILDCARD_TYPE = "IsWildcardType";
	private static final String NL_IS_TYPE_VARIABLE = "IsTypeVariable";
	private static final String NL_IS_DECL = "IsDecl";
	/**
	 * The last three menu names are the symbols "::" and "->" and the keyword "var" rather than
	 * camel-case words; they are matched by the same equalsIgnoreCase test as the others.
	 */
	private static final String NL_COLONCOLON = "::";
	private static final String NL_VAR = "var";
	private static final String NL_LAMBDA = "->";

	/**
	 * The single enforcer this creator works for; it is handed to every CwjOutputClient built
	 * here, returned by getEnforcer, and read in createLookup to add the current rule's name to
	 * error messages.
	 */
	private final JavaTextEnforcer _enforcer;

	/**
	 * The enforcer must not be null for createLookup's error path, which calls
	 * getCurrentWebtoolRule on it without a check.
	 */
	public JavaTextClientCreator(JavaTextEnforcer enforcer)
	{
		// Stored once and never reassigned, since the field is final.
		_enforcer = enforcer;
	}

	/**
	 * Method getName
	 * @return String
	 */
	public static String getName()
	{
		// A fixed string, identical on every call.
		return NL_JAVA_TEXT_CLIENT_CREATOR;
	}

	/**
	 * Method getNodeDisplayer
	 * @return NodeDisplayer
	 */
	public final NodeDisplayer getNodeDisplayer()
	{

		// Builds a new CwjNodeDisplayer on each call instead of sharing one.
		return new CwjNodeDisplayer();
	}

	/**
	 * Method getNodeComparator
	 * @return NodeComparator
	 */
	public final NodeComparator getNodeComparator()
	{
		// Builds a new CwjNodeComparator on each call, always with the constructor argument false.
		return new CwjNodeComparator(false);
	}

	/**
	 * Method createLookup
	 * @param String
	 * @return Lookup
	 */
	public Lookup createLookup(String name)
	{
		// The parameter is replaced by its smushed form, and that form is used for all later
		// comparisons, passed to the lookup constructor and quoted in the error message, so
		// callers never see the raw text.
		name = StringUtil.smush(name);

		// create the lookup
		JavaTextLookup lookup = null;

		// Each test uses equalsIgnoreCase on the whole string, so a smushed name of "openbrace" or
		// "OPENBRACE" selects OpenBraceLookup, and "Previous" does not match
		// "PreviousNonBlankLine". The order of the branches therefore does not change which lookup
		// is chosen. A new constant must still differ from every existing one ignoring case, or
		// the earlier branch wins and the new branch can never be reached.
		if (NL_IS_FIRST_LINE_IN_FILE.equalsIgnoreCase(name))
			lookup = new IsFirstLineInFileLookup(name);
		else if (NL_IS_LAST_LINE_IN_FILE.equalsIgnoreCase(name))
			lookup = new IsLastLineInFileLookup(name);
		else if (NL_BODY.equalsIgnoreCase(name))
			lookup = new BodyLookup(name);
		else if (NL_NAME.equalsIgnoreCase(name))
			lookup = new NameLookup(name);
		else if (NL_CONTEXT.equalsIgnoreCase(name))
			lookup = new ContextLookup(name);
		else if (NL_START_COLUMN.equalsIgnoreCase(name))
			lookup = new StartColumnLookup(name);
		else if (NL_END_COLUMN.equalsIgnoreCase(name))
			lookup = new EndColumnLookup(name);
		else if (NL_START_LINE.equalsIgnoreCase(name))
			lookup = new StartLineLookup(name);
		else if (NL_END_LINE.equalsIgnoreCase(name))
			lookup = new EndLineLookup(name);
		else if (NL_START_POSITION.equalsIgnoreCase(name))
			lookup = new StartPositionLookup(name);
		else if (NL_END_POSITION.equalsIgnoreCase(name))
			lookup = new EndPositionLookup(name);
		else if (NL_FIRST_IN_LINE.equalsIgnoreCase(name))
			lookup = new FirstInLineLookup(name);
		else if (NL_FIRST_IN_LINE_IGNORING_WHITESPACE.equalsIgnoreCase(name))
			lookup = new FirstInLineIgnoringWhitespaceLookup(name);
		else if (NL_FIRST_IN_LINE_IGNORING_WHITESPACE_AND_COMMENT.equalsIgnoreCase(name))
			lookup = new FirstInLineIgnoringWhitespaceAndCommentLookup(name);
		else if (NL_LAST_IN_LINE.equalsIgnoreCase(name))
			lookup = new LastInLineLookup(name);
		else if (NL_LAST_IN_LINE_IGNORING_WHITESPACE.equalsIgnoreCase(name))
			lookup = new LastInLineIgnoringWhitespaceLookup(name);
		else if (NL_LAST_IN_LINE_IGNORING_WHITESPACE_AND_COMMENT.equalsIgnoreCase(name))
			lookup = new LastInLineIgnoringWhitespaceAndCommentLookup(name);
		else if (NL_FIRST_IN_BODY.equalsIgnoreCase(name))
			lookup = new FirstInBodyLookup(name);
		else if (NL_FIRST_IN_BODY_IGNORING_WHITESPACE.equalsIgnoreCase(name))
			lookup = new FirstInBodyIgnoringWhitespaceLookup(name);
		else if (NL_FIRST_IN_BODY_IGNORING_WHITESPACE_AND_COMMENT.equalsIgnoreCase(name))
			lookup = new FirstInBodyIgnoringWhitespaceAndCommentLookup(name);
		else if (NL_LAST_IN_BODY.equalsIgnoreCase(name))
			lookup = new LastInBodyLookup(name);
		else if (NL_LAST_IN_BODY_IGNORING_WHITESPACE.equalsIgnoreCase(name))
			lookup = new LastInBodyIgnoringWhitespaceLookup(name);
		else if (NL_LAST_IN_BODY_IGNORING_WHITESPACE_AND_COMMENT.equalsIgnoreCase(name))
			lookup = new LastInBodyIgnoringWhitespaceAndCommentLookup(name);
		else if (NL_PREVIOUS.equalsIgnoreCase(name))
			lookup = new PreviousLookup(name);
		else if (NL_PREVIOUS_IGNORING_WHITESPACE.equalsIgnoreCase(name))
			lookup = new PreviousIgnoringWhitespaceLookup(name);
		else if (NL_PREVIOUS_IGNORING_WHITESPACE_AND_COMMENT.equalsIgnoreCase(name))
			lookup = new PreviousIgnoringWhitespaceAndCommentLookup(name);
		else if (NL_NEXT.equalsIgnoreCase(name))
			lookup = new NextLookup(name);
		else if (NL_NEXT_IGNORING_WHITESPACE.equalsIgnoreCase(name))
			lookup = new NextIgnoringWhitespaceLookup(name);
		else if (NL_NEXT_IGNORING_WHITESPACE_AND_COMMENT.equalsIgnoreCase(name))
			lookup = new NextIgnoringWhitespaceAndCommentLookup(name);
		else if (NL_ALL.equalsIgnoreCase(name))
			lookup = new AllLookup(name);
		else if (NL_ALL_IGNORE_WHITESPACE.equalsIgnoreCase(name))
			lookup = new AllIgnoreWhitespaceLookup(name);
		else if (NL_ALL_IGNORE_WHITESPACE_AND_COMMENT.equalsIgnoreCase(name))
			lookup = new AllIgnoreWhitespaceAndCommentLookup(name);
		else if (NL_LINE.equalsIgnoreCase(name))
			lookup = new LineLookup(name);
		else if (NL_NESTED.equalsIgnoreCase(name))
			lookup = new NestedLookup(name);
		else if (NL_BODY_LINES.equalsIgnoreCase(name))
			lookup = new BodyLinesLookup(name);
		else if (NL_VALUE.equalsIgnoreCase(name))
			lookup = new ValuesLookup(name);
		else if (NL_OPEN_BRACE.equalsIgnoreCase(name))
			lookup = new OpenBraceLookup(name);
		else if (NL_CLOSE_BRACE.equalsIgnoreCase(name))
			lookup = new CloseBraceLookup(name);
		else if (NL_OPEN_BRACKET.equalsIgnoreCase(name))
			lookup = new OpenBracketLookup(name);
		else if (NL_CLOSE_BRACKET.equalsIgnoreCase(name))
			lookup = new CloseBracketLookup(name);
		else if (NL_OPEN_PARENTHESIS.equalsIgnoreCase(name))
			lookup = new OpenParenthesisLookup(name);
		else if (NL_CLOSE_PARENTHESIS.equalsIgnoreCase(name))
			lookup = new CloseParenthesisLookup(name);
		else if (NL_FILENAME.equalsIgnoreCase(name))
			lookup = new FileNameLookup(name);
		else if (NL_PREVIOUS_NON_BLANK_LINE.equalsIgnoreCase(name))
			lookup = new PreviousNonBlankLineLookup(name);
		else if (NL_PREVIOUS_NON_BLANK_AND_COMMENT_LINE.equalsIgnoreCase(name))
			lookup = new PreviousNonBlankLineAndCommentLookup(name);
		else if (NL_NEXT_NON_BLANK_LINE.equalsIgnoreCase(name))
			lookup = new NextNonBlankLineLookup(name);
		else if (NL_NEXT_NON_BLANK_AND_COMMENT_LINE.equalsIgnoreCase(name))
			lookup = new NextNonBlankLineAndCommentLookup(name);
		else if (NL_IS_DECL.equalsIgnoreCase(name))
			lookup = new IsDeclLookup(name);
		else if (NL_IS_EMPTY_LINE.equalsIgnoreCase(name))
			lookup = new IsEmptyLineLookup(name);
		else if (NL_IS_BLANK_LINE.equalsIgnoreCase(name))
			lookup = new IsBlankLineLookup(name);
		else if (NL_IS_COMMENT_LINE.equalsIgnoreCase(name))
			lookup = new IsCommentLineLookup(name);
		else if (NL_IS_OPEN_COMMENT_LINE.equalsIgnoreCase(name))
			lookup = new IsOpenCommentLineLookup(name);
		else if (NL_IS_CLOSE_COMMENT_LINE.equalsIgnoreCase(name))
			lookup = new IsCloseCommentLineLookup(name);
		else if (NL_OPEN_ANGLE_BRACKET.equalsIgnoreCase(name))
			lookup = new OpenAngleBracketLookup(name);
		else if (NL_CLOSE_ANGLE_BRACKET.equalsIgnoreCase(name))
			lookup = new CloseAngleBracketLookup(name);
		else if (NL_IS_WILDCARD_TYPE.equalsIgnoreCase(name))
			lookup = new IsWildcardTypeLookup(name);
		else if (NL_IS_TYPE_VARIABLE.equalsIgnoreCase(name))
			lookup = new IsTypeVariableLookup(name);
		else if (NL_COLONCOLON.equalsIgnoreCase(name))
			lookup = new ColonColonLookup(name);
		else if (NL_LAMBDA.equalsIgnoreCase(name))
			lookup = new LambdaLookup(name);
		else if (NL_VAR.equalsIgnoreCase(name))
			lookup = new VarLookup(name);
		else
		{
			// No constant matched. For a name "Foo" in a rule named "R1", the message becomes
			// "Invalid Node menu Foo in rule R1"; when there is no current rule it stops at
			// "Invalid Node menu Foo in rule".
			String err = "Invalid Node menu " + name + " in rule";
			
			// The current rule may be null, so its name is appended only after this check;
			// getCurrentWebtoolRule is called a second time to read the name.
			if (_enforcer.getCurrentWebtoolRule() != null) {
				err += " " + _enforcer.getCurrentWebtoolRule().getName();
			}
			
			// The unknown name is reported by exception rather than by returning null, so callers
			// of createLookup either get a lookup or an IllegalArgumentException.
			throw new IllegalArgumentException(err);
		}
		// Every branch that reaches this point assigned a freshly built lookup, and the unmatched
		// case has already thrown.
		if(lookup!=null){
			// The rule comes from the context inherited from GenericClientCreator, and it is
			// attached to each lookup before the lookup leaves this method.
			lookup.setRule(getContext().getRule());
		}
		
		return lookup;
	}

	/**
	 * Method getEnforcer
	 * @return WizardEnforcer
	 */
	public final WizardEnforcer getEnforcer()
	{
		// The same instance that was passed to the constructor, exposed under the framework's
		// WizardEnforcer type.
		return _enforcer;
	}

	/**
	 * Method createOutputClient
	 * @param OutputComponent
	 * @param WizardOutput
	 * @return OutputClient
	 */
	protected OutputClient createOutputClient(
		OutputComponent comp,
		WizardOutput output)
	{
		// Builds the output client from this creator's enforcer, the given component and this
		// creator. The overload below builds an identical kind of client from the same three
		// values.
		return new CwjOutputClient(_enforcer, comp, this);
	}

	/**
	 * Method createOutputClient
	 * @param OutputComponent
	 * @return OutputClient
	 */
	protected OutputClient createOutputClient(OutputComponent outputComponent)
	{
		// Same construction as the two-argument overload, for callers that have only a component.
		return new CwjOutputClient(_enforcer, outputComponent,this);
	}

	/**
	 * Method createNodeClient
	 * @param NodeComponent
	 * @param Lookup
	 * @return NodeClient
	 */
	protected NodeClient createNodeClient(NodeComponent nodeComponent,
			Lookup lookup)
	{
		// Wraps the component and the given lookup, together with this creator, in a
		// CwjVisitorNodeLookup tagged with ParserType.JAVA_TEXT_TYPE, the same parser type that
		// create passes to CwjDeepEnforcer.
		return new CwjVisitorNodeLookup(nodeComponent, this, lookup,ParserType.JAVA_TEXT_TYPE);

	}

	/**
	 * Method create
	 * @param EnforcerClient
	 * @return SingleEnforcer
	 */
	protected SingleEnforcer create(EnforcerClient enforcerClient)
	{
		// Each call makes a new CwjDeepEnforcer for the given enforcer client, fixed to
		// ParserType.JAVA_TEXT_TYPE so it matches the node clients built by createNodeClient.
		return new CwjDeepEnforcer(enforcerClient,ParserType.JAVA_TEXT_TYPE);
	}

	/**
	 * Method createChooser
	 * @param NodeComponent
	 * @return Chooser
	 */
	public final Chooser createChooser(NodeComponent nodeComponent)
	{
		// The version is read from the rule held by the inherited context, so the chooser kind
		// follows that rule's version, not anything in the component.
		int version=CwjUtil.getRuleVersion(getContext().getRule());
		// CwjUtil.isOldVersion alone decides the branch. Rules it flags as old get
		// JavaTextOldChooser, and every other version gets JavaTextChooser; each call returns a
		// new chooser for the given component.
		if(CwjUtil.isOldVersion(version)){
			return new JavaTextOldChooser(nodeComponent);
		}else{
			return new JavaTextChooser(nodeComponent);	
		}
		
	}

}
