package com.ellelia.jtest.parser.java.lexer.autogen;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.misc.Interval;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;

/**
 * Java lexer feeding XASTExpander: every character of the file ends up in one token, whitespace
 * and comments included. The scanning is done by JDT's scanner, so token offsets are the same
 * UTF-16 offsets as those of the JDT tree. Whitespace runs are split into one token per space, tab
 * or line end, and shift operators into one token per angle bracket (generic type arguments close
 * with the same characters). Token types are the numbers XASTExpander dispatches on.
 */
public class JavaLexer extends Lexer
{
  /** module, open, requires, transitive, exports, opens, to, uses, provides, with */
  public static final int MODULE_KEYWORD = 1;
  /** abstract, final, native, private, protected, public, sealed, non-sealed, transient, volatile */
  public static final int MODIFIER = 2;
  /** boolean, byte, char, double, float, int, long, short, void */
  public static final int PRIMITIVE_TYPE = 3;
  public static final int ASSERT = 12;
  public static final int BREAK = 14;
  public static final int CASE = 16;
  public static final int CATCH = 17;
  public static final int CLASS = 19;
  public static final int CONST = 20;
  public static final int CONTINUE = 21;
  public static final int DEFAULT = 22;
  public static final int DO = 23;
  public static final int ELSE = 25;
  public static final int ENUM = 26;
  public static final int EXTENDS = 27;
  public static final int FINALLY = 29;
  public static final int FOR = 31;
  public static final int GOTO = 32;
  public static final int IF = 33;
  public static final int IMPLEMENTS = 34;
  public static final int IMPORT = 35;
  public static final int INSTANCEOF = 36;
  public static final int INTERFACE = 38;
  public static final int NEW = 40;
  public static final int PACKAGE = 41;
  public static final int PERMITS = 42;
  public static final int RETURN = 43;
  public static final int RECORD = 47;
  public static final int STRICTFP = 48;
  public static final int SWITCH = 49;
  public static final int THROW = 50;
  public static final int STATIC = 52;
  public static final int THROWS = 53;
  public static final int SUPER = 54;
  public static final int TRY = 55;
  public static final int SYNCHRONIZED = 56;
  public static final int THIS = 57;
  public static final int WHEN = 58;
  public static final int WHILE = 59;
  public static final int YIELD = 67;
  /** number, boolean and null literals */
  public static final int LITERAL = 68;
  public static final int IDENTIFIER = 72;
  public static final int CHAR_LITERAL = 73;
  /** string literals and text blocks */
  public static final int STRING_LITERAL = 74;
  public static final int LPAREN = 76;
  public static final int RPAREN = 77;
  public static final int LBRACE = 78;
  public static final int RBRACE = 79;
  public static final int LBRACK = 80;
  public static final int RBRACK = 81;
  public static final int SEMI = 82;
  public static final int COMMA = 83;
  public static final int DOT = 84;
  public static final int ELLIPSIS = 85;
  public static final int AT = 86;
  public static final int COLONCOLON = 87;
  public static final int ASSIGN = 88;
  public static final int GT = 89;
  public static final int LT = 90;
  public static final int BANG = 91;
  public static final int TILDE = 92;
  public static final int QUESTION = 93;
  public static final int COLON = 94;
  public static final int ARROW = 95;
  public static final int EQUAL = 96;
  public static final int LE = 97;
  public static final int GE = 98;
  public static final int NOTEQUAL = 99;
  public static final int AND = 100;
  public static final int OR = 101;
  public static final int INC = 102;
  public static final int DEC = 103;
  public static final int ADD = 104;
  public static final int SUB = 105;
  public static final int MUL = 106;
  public static final int DIV = 107;
  public static final int BITAND = 108;
  public static final int BITOR = 109;
  public static final int CARET = 110;
  public static final int MOD = 111;
  public static final int ADD_ASSIGN = 112;
  public static final int SUB_ASSIGN = 113;
  public static final int MUL_ASSIGN = 114;
  public static final int DIV_ASSIGN = 115;
  public static final int AND_ASSIGN = 116;
  public static final int OR_ASSIGN = 117;
  public static final int XOR_ASSIGN = 118;
  public static final int MOD_ASSIGN = 119;
  public static final int LSHIFT_ASSIGN = 120;
  public static final int RSHIFT_ASSIGN = 121;
  public static final int URSHIFT_ASSIGN = 122;
  /** a character the scanner does not accept */
  public static final int ERROR_CHAR = 123;
  public static final int SPACE = 124;
  public static final int TAB = 125;
  public static final int CRLF = 126;
  public static final int LF = 127;
  public static final int CR = 128;
  /** form feed */
  public static final int FF = 129;
  public static final int BLOCK_COMMENT = 130;
  public static final int LINE_COMMENT = 131;

  private static final Map<String, Integer> _TYPES = new HashMap<String, Integer>();

  static {
    for( String s : new String[] { "module", "open", "requires", "transitive", "exports", "opens", "to", "uses", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
        "provides", "with" } ) { //$NON-NLS-1$ //$NON-NLS-2$
      _TYPES.put( s, MODULE_KEYWORD );
    }
    for( String s : new String[] { "abstract", "final", "native", "private", "protected", "public", "sealed", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        "non-sealed", "transient", "volatile" } ) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      _TYPES.put( s, MODIFIER );
    }
    for( String s : new String[] { "boolean", "byte", "char", "double", "float", "int", "long", "short", "void" } ) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
      _TYPES.put( s, PRIMITIVE_TYPE );
    }
    for( String s : new String[] { "true", "false", "null" } ) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      _TYPES.put( s, LITERAL );
    }
    Object[][] words = { { "assert", ASSERT }, { "break", BREAK }, { "case", CASE }, { "catch", CATCH }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        { "class", CLASS }, { "const", CONST }, { "continue", CONTINUE }, { "default", DEFAULT }, { "do", DO }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "else", ELSE }, { "enum", ENUM }, { "extends", EXTENDS }, { "finally", FINALLY }, { "for", FOR }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "goto", GOTO }, { "if", IF }, { "implements", IMPLEMENTS }, { "import", IMPORT }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        { "instanceof", INSTANCEOF }, { "interface", INTERFACE }, { "new", NEW }, { "package", PACKAGE }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        { "permits", PERMITS }, { "return", RETURN }, { "record", RECORD }, { "strictfp", STRICTFP }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        { "switch", SWITCH }, { "throw", THROW }, { "static", STATIC }, { "throws", THROWS }, { "super", SUPER }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "try", TRY }, { "synchronized", SYNCHRONIZED }, { "this", THIS }, { "when", WHEN }, { "while", WHILE }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "yield", YIELD }, //$NON-NLS-1$
        { "(", LPAREN }, { ")", RPAREN }, { "{", LBRACE }, { "}", RBRACE }, { "[", LBRACK }, { "]", RBRACK }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        { ";", SEMI }, { ",", COMMA }, { ".", DOT }, { "...", ELLIPSIS }, { "@", AT }, { "::", COLONCOLON }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        { "=", ASSIGN }, { ">", GT }, { "<", LT }, { "!", BANG }, { "~", TILDE }, { "?", QUESTION }, { ":", COLON }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        { "->", ARROW }, { "==", EQUAL }, { "<=", LE }, { ">=", GE }, { "!=", NOTEQUAL }, { "&&", AND }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        { "||", OR }, { "++", INC }, { "--", DEC }, { "+", ADD }, { "-", SUB }, { "*", MUL }, { "/", DIV }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        { "&", BITAND }, { "|", BITOR }, { "^", CARET }, { "%", MOD }, { "+=", ADD_ASSIGN }, { "-=", SUB_ASSIGN }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        { "*=", MUL_ASSIGN }, { "/=", DIV_ASSIGN }, { "&=", AND_ASSIGN }, { "|=", OR_ASSIGN }, { "^=", XOR_ASSIGN }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "%=", MOD_ASSIGN }, { "<<=", LSHIFT_ASSIGN }, { ">>=", RSHIFT_ASSIGN }, { ">>>=", URSHIFT_ASSIGN } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    for( Object[] w : words ) {
      _TYPES.put( (String) w[0], (Integer) w[1] );
    }
  }

  private static final String[] _RULE_NAMES = new String[0];

  private final String _text;

  private final IScanner _scanner;

  /** Tokens scanned but not yet handed out, with the significant ones looked ahead at. */
  private final Deque<CommonToken> _pending = new ArrayDeque<CommonToken>();

  private CommonToken _previousSignificant = null;

  private boolean _eof = false;

  private int[] _lineStarts;

  public JavaLexer( CharStream input )
  {
    super( input );
    _text = input.size() == 0 ? "" : input.getText( Interval.of( 0, input.size() - 1 ) ); //$NON-NLS-1$
    _scanner = ToolFactory.createScanner( true, true, true, "21", "21", false ); //$NON-NLS-1$ //$NON-NLS-2$
    _scanner.setSource( _text.toCharArray() );
    computeLineStarts();
  }

  @Override
  public Token nextToken()
  {
    if( _pending.isEmpty() ) {
      scan();
    }
    CommonToken token = _pending.removeFirst();
    if( token.getType() != Token.EOF && token.getChannel() == Token.DEFAULT_CHANNEL ) {
      resolveContextual( token );
      _previousSignificant = token;
    }
    return token;
  }

  /**
   * "when" and "permits" are keywords only where an identifier cannot stand: "when" after a
   * pattern (a name or ')') and before an expression, "permits" between a type header and a type
   * name.
   */
  private void resolveContextual( CommonToken token )
  {
    if( token.getType() != WHEN && token.getType() != PERMITS ) {
      return;
    }
    CommonToken next = peekSignificant();
    int prev_type = _previousSignificant == null ? -1 : _previousSignificant.getType();
    boolean keyword;
    if( token.getType() == WHEN ) {
      keyword = ( prev_type == IDENTIFIER || prev_type == RPAREN ) && next != null
          && !isFollowerOfName( next.getType() );
    }
    else {
      keyword = ( prev_type == IDENTIFIER || prev_type == GT ) && next != null && next.getType() == IDENTIFIER;
    }
    if( !keyword ) {
      token.setType( IDENTIFIER );
    }
  }

  private static boolean isFollowerOfName( int type )
  {
    return type == ASSIGN || type == SEMI || type == COMMA || type == RPAREN || type == DOT || type == RBRACK
        || type == LBRACK || type == COLON || type == ARROW || type == INC || type == DEC
        || ( type >= ADD_ASSIGN && type <= URSHIFT_ASSIGN ) || type == LBRACE;
  }

  private CommonToken peekSignificant()
  {
    while( true ) {
      for( CommonToken t : _pending ) {
        if( t.getType() == Token.EOF ) {
          return null;
        }
        if( t.getChannel() == Token.DEFAULT_CHANNEL ) {
          return t;
        }
      }
      scan();
    }
  }

  /**
   * Scans the next JDT token and appends the tokens it gives to the pending queue.
   */
  private void scan()
  {
    if( _eof ) {
      _pending.addLast( createToken( Token.EOF, _text.length(), _text.length() - 1, Token.DEFAULT_CHANNEL ) );
      return;
    }
    int kind;
    try {
      kind = _scanner.getNextToken();
    }
    catch( InvalidInputException e ) {
      // The offending character becomes a token of its own and scanning goes on after it.
      int start = _scanner.getCurrentTokenStartPosition();
      if( start < 0 || start >= _text.length() ) {
        start = Math.max( 0, _scanner.getCurrentTokenEndPosition() + 1 );
      }
      if( start >= _text.length() ) {
        _eof = true;
        scan();
        return;
      }
      _pending.addLast( createToken( ERROR_CHAR, start, start, Token.DEFAULT_CHANNEL ) );
      _scanner.resetTo( start + 1, _text.length() - 1 );
      return;
    }
    if( kind == ITerminalSymbols.TokenNameEOF ) {
      _eof = true;
      scan();
      return;
    }
    int start = _scanner.getCurrentTokenStartPosition();
    int stop = _scanner.getCurrentTokenEndPosition();
    switch( kind ) {
      case ITerminalSymbols.TokenNameWHITESPACE:
        addWhitespace( start, stop );
        break;
      case ITerminalSymbols.TokenNameCOMMENT_LINE:
        // The line end that closes the comment is a token of its own.
        int end = stop;
        while( end >= start && ( _text.charAt( end ) == '\n' || _text.charAt( end ) == '\r' ) ) {
          end--;
        }
        _pending.addLast( createToken( LINE_COMMENT, start, end, Token.HIDDEN_CHANNEL ) );
        addWhitespace( end + 1, stop );
        break;
      case ITerminalSymbols.TokenNameCOMMENT_BLOCK:
      case ITerminalSymbols.TokenNameCOMMENT_JAVADOC:
        _pending.addLast( createToken( BLOCK_COMMENT, start, stop, Token.HIDDEN_CHANNEL ) );
        break;
      case ITerminalSymbols.TokenNameStringLiteral:
      case ITerminalSymbols.TokenNameTextBlock:
        _pending.addLast( createToken( STRING_LITERAL, start, stop, Token.DEFAULT_CHANNEL ) );
        break;
      case ITerminalSymbols.TokenNameCharacterLiteral:
        _pending.addLast( createToken( CHAR_LITERAL, start, stop, Token.DEFAULT_CHANNEL ) );
        break;
      default:
        addWord( start, stop );
        break;
    }
  }

  private void addWord( int start, int stop )
  {
    String text = _text.substring( start, stop + 1 );
    if( ">>".equals( text ) || ">>>".equals( text ) || "<<".equals( text ) ) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      for( int i = start; i <= stop; i++ ) {
        _pending.addLast( createToken( _text.charAt( i ) == '>' ? GT : LT, i, i, Token.DEFAULT_CHANNEL ) );
      }
      return;
    }
    // "non-sealed" may come as three tokens: "non", "-" and "sealed" written together.
    if( "non".equals( text ) && _text.startsWith( "-sealed", stop + 1 ) //$NON-NLS-1$ //$NON-NLS-2$
        && ( stop + 8 >= _text.length() || !Character.isJavaIdentifierPart( _text.charAt( stop + 8 ) ) ) ) {
      _pending.addLast( createToken( MODIFIER, start, stop + 7, Token.DEFAULT_CHANNEL ) );
      _scanner.resetTo( stop + 8, _text.length() - 1 );
      return;
    }
    Integer type = _TYPES.get( text );
    if( type == null ) {
      type = Character.isJavaIdentifierStart( text.charAt( 0 ) ) ? IDENTIFIER : LITERAL;
    }
    _pending.addLast( createToken( type, start, stop, Token.DEFAULT_CHANNEL ) );
  }

  private void addWhitespace( int start, int stop )
  {
    for( int i = start; i <= stop; i++ ) {
      char c = _text.charAt( i );
      int type;
      int end = i;
      if( c == '\r' && i + 1 <= stop && _text.charAt( i + 1 ) == '\n' ) {
        type = CRLF;
        end = i + 1;
      }
      else if( c == '\n' ) {
        type = LF;
      }
      else if( c == '\r' ) {
        type = CR;
      }
      else if( c == '\t' ) {
        type = TAB;
      }
      else if( c == ' ' ) {
        type = SPACE;
      }
      else {
        type = FF;
      }
      _pending.addLast( createToken( type, i, end, Token.HIDDEN_CHANNEL ) );
      i = end;
    }
  }

  private CommonToken createToken( int type, int start, int stop, int channel )
  {
    CommonToken token = new CommonToken( type, type == Token.EOF ? "<EOF>" : _text.substring( start, stop + 1 ) ); //$NON-NLS-1$
    token.setChannel( channel );
    token.setStartIndex( start );
    token.setStopIndex( stop );
    int line = lineOf( start );
    token.setLine( line + 1 );
    token.setCharPositionInLine( start - _lineStarts[line] );
    return token;
  }

  private void computeLineStarts()
  {
    int count = 1;
    for( int i = 0; i < _text.length(); i++ ) {
      char c = _text.charAt( i );
      if( c == '\n' || ( c == '\r' && ( i + 1 >= _text.length() || _text.charAt( i + 1 ) != '\n' ) ) ) {
        count++;
      }
    }
    _lineStarts = new int[count];
    int line = 1;
    for( int i = 0; i < _text.length(); i++ ) {
      char c = _text.charAt( i );
      if( c == '\n' || ( c == '\r' && ( i + 1 >= _text.length() || _text.charAt( i + 1 ) != '\n' ) ) ) {
        _lineStarts[line++] = i + 1;
      }
    }
  }

  /**
   * @return the 0-based line of the offset
   */
  private int lineOf( int offset )
  {
    int low = 0;
    int high = _lineStarts.length - 1;
    while( low < high ) {
      int mid = ( low + high + 1 ) >>> 1;
      if( _lineStarts[mid] <= offset ) {
        low = mid;
      }
      else {
        high = mid - 1;
      }
    }
    return low;
  }

  @Override
  public String[] getRuleNames()
  {
    return _RULE_NAMES;
  }

  @Override
  public String getGrammarFileName()
  {
    return "Java"; //$NON-NLS-1$
  }

  /**
   * The scanning is done by JDT's scanner, so there is no ATN.
   */
  @Override
  public ATN getATN()
  {
    return null;
  }
}
