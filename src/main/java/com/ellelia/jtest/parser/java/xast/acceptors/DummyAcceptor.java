/*
 * A fallback acceptor that implements many acceptor interfaces and treats any token handed to it
 * as one no real node claimed. Every callback ignores its argument and calls
 * logWarningAndMarkTokensMismatch. That method's behaviour depends on the optional debug data
 * stored by setDebugData. With a token and a file name it warns, or throws in strict mode, and
 * with a compilation unit it flags that unit as mismatched. Because all callbacks share this one
 * reporting path, supporting another acceptor interface needs only one more method that forwards
 * to it.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.java.xast.XAngleBracket;
import com.ellelia.jtest.parser.java.xast.XAnnotationSign;
import com.ellelia.jtest.parser.java.xast.XArrow;
import com.ellelia.jtest.parser.java.xast.XBrace;
import com.ellelia.jtest.parser.java.xast.XBracket;
import com.ellelia.jtest.parser.java.xast.XColon;
import com.ellelia.jtest.parser.java.xast.XColonColon;
import com.ellelia.jtest.parser.java.xast.XComma;
import com.ellelia.jtest.parser.java.xast.XDot;
import com.ellelia.jtest.parser.java.xast.XEmptyDeclaration;
import com.ellelia.jtest.parser.java.xast.XOperator;
import com.ellelia.jtest.parser.java.xast.XParenthesis;
import com.ellelia.jtest.parser.java.xast.XQMark;
import com.ellelia.jtest.parser.java.xast.XSemiColon;
import com.ellelia.jtest.parser.java.xast.XStaticImportKeyword;
import com.ellelia.jtest.parser.java.xast.XStaticInitializerKeyword;
import com.ellelia.jtest.parser.java.xast.XSuperKeyword;
import com.ellelia.jtest.parser.java.xast.XSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.java.xast.XSyntaxKeyword;
import com.ellelia.jtest.parser.java.xast.XThisKeyword;
import com.ellelia.jtest.parser.java.xast.XVarargs;
import com.ellelia.jtest.parser.java.xast.XWildCard;

import java.text.MessageFormat;

public class DummyAcceptor implements IBraceAcceptor, IDotAcceptor, IOperatorAcceptor, IParenthesisAcceptor, ISemiColonAcceptor,
	IThisKeywordAcceptor, ISuperKeywordAcceptor, ICommaAcceptor, ISyntaxKeywordAcceptor, IBracketAcceptor, IWildcardAcceptor,
	IColonAcceptor, IStaticImportAcceptor, IQuestionMarkAcceptor, IAngleBracketAcceptor, IAnnotationSignAcceptor,
	IStaticInitializerKeywordAcceptor, ISynchronizedKeywordAcceptor, IVarargsAcceptor, IArrowAcceptor,
	IColonColonAcceptor, IEmptyDeclarationAcceptor, IModuleSyntaxKeyword, IJtestLogger {

	/**
	 * Optional debug data; the token and file name are only used together, so a message needs both
	 * non-null, while the compilation unit is used on its own.
	 */
	private String _sToken = null;
	private String _sFileName = null;
	private IXCompilationUnit _cunit = null;
	
	/**
	 * An instance keeps the data from its last setDebugData call; this overload clears all three
	 * fields, so later callbacks neither report nor mark a unit.
	 */
	public DummyAcceptor setDebugData() {
		return setDebugData( null, null, null );
	}

	/**
	 * Returns this so the call can be chained, e.g. new DummyAcceptor().setDebugData(token, file,
	 * unit).
	 */
	public DummyAcceptor setDebugData( String sToken, String sFileName, IXCompilationUnit cunit ) {
		_sToken = sToken;
		_sFileName = sFileName;
		_cunit = cunit;
		return this;
	}
	
	private void logWarningAndMarkTokensMismatch() {
		if (_sToken != null && _sFileName != null) {
			// Strict mode is on only when the system property expander_strict_mode is exactly
			// true; the exception then leaves the method before the unit is marked.
			if ("true".equals( System.getProperty( "expander_strict_mode" ) )) {
				throw new IllegalStateException( MessageFormat.format( "Acceptor for token >{0}< was not found in file: {1}", _sToken, _sFileName ) );
			}

			// warn comes through IJtestLogger; outside strict mode processing continues after the
			// message.
			warn( MessageFormat.format( "Acceptor for token: >{0}< was not found in file: {1}", _sToken, _sFileName ) );
		}
		
		// Marking does not depend on the token or file name, so a unit can be flagged without any
		// message.
		if (_cunit != null) {
			_cunit.setTokensMismatch();
		}
	}
	
	/**
	 * Like every callback in this class, drops the token and only reports the mismatch; the node
	 * passed in is not stored by this class.
	 */
	@Override
	public void setSemiColon( XSemiColon semiColon ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setOpenParenthesis( XParenthesis openParenthesis ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setCloseParenthesis( XParenthesis closeParenthesis ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setOperator( XOperator operator ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setDot( XDot dot ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setOpenBrace( XBrace openBrace ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setCloseBrace( XBrace closeBrace ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setSuperKeyword( XSuperKeyword superKeyword ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void addComma( XComma comma ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void addSyntaxKeyword( XSyntaxKeyword syntaxKeyword ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setOpenBracket( XBracket bracket ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setCloseBracket( XBracket bracket ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setThisKeyword( XThisKeyword thisKeyword ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setColon( XColon colon ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setWildcard( XWildCard wildcard ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setStaticImportKeyword( XStaticImportKeyword staticImport ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setQuestionMark( XQMark questionMark ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setOpenAngleBracket( XAngleBracket angleBracket ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setCloseAngleBracket( XAngleBracket angleBracket ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void addAnnotationSign( XAnnotationSign atNode ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setStaticInitializerKeyword( XStaticInitializerKeyword staticInitKeyword ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setSynchronizedKeyword( XSynchronizedStatementKeyword synchronizedStatementKeyword ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setVarargs( XVarargs varargs ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setArrow( XArrow arrow ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void setColonColon( XColonColon colonColon ) {
		logWarningAndMarkTokensMismatch();
	}

	@Override
	public void addEmptyDeclaration( XEmptyDeclaration emptyDeclaration ) {
		logWarningAndMarkTokensMismatch();
	}

	/**
	 * The module keyword callback is handled the same way, so an unclaimed module keyword counts
	 * as a mismatch like any other token.
	 */
	@Override
	public void addModuleSyntaxKeyword( XSyntaxKeyword syntaxKeyword ) {
		logWarningAndMarkTokensMismatch();
	}

}
