/*
 * Kotlin lexer. Line breaks go to the hidden channel; the parser looks at them where Kotlin
 * gives them meaning (see noNL in KotlinParser.g4). Strings use modes for their templates.
 */
lexer grammar KotlinLexer;

@members {
  // A '}' with no open '{' or template start must not pop an empty mode stack.
  @Override
  public int popMode() {
    return _modeStack.isEmpty() ? DEFAULT_MODE : super.popMode();
  }
}

ShebangLine : '#!' ~[\r\n]* ;
DelimitedComment : '/*' ( DelimitedComment | . )*? '*/' -> channel(HIDDEN) ;
LineComment : '//' ~[\r\n]* -> channel(HIDDEN) ;
WS : [\u0020\u0009\u000C]+ -> channel(HIDDEN) ;
NL : ( '\n' | '\r' '\n'? ) -> channel(HIDDEN) ;

RESERVED : '...' ;
DOT : '.' ;
COMMA : ',' ;
LPAREN : '(' ;
RPAREN : ')' ;
LSQUARE : '[' ;
RSQUARE : ']' ;
LCURL : '{' -> pushMode(DEFAULT_MODE) ;
RCURL : '}' -> popMode ;
MULT : '*' ;
MOD : '%' ;
DIV : '/' ;
ADD : '+' ;
SUB : '-' ;
INCR : '++' ;
DECR : '--' ;
CONJ : '&&' ;
DISJ : '||' ;
EXCL : '!' ;
COLON : ':' ;
SEMICOLON : ';' ;
ASSIGNMENT : '=' ;
ADD_ASSIGNMENT : '+=' ;
SUB_ASSIGNMENT : '-=' ;
MULT_ASSIGNMENT : '*=' ;
DIV_ASSIGNMENT : '/=' ;
MOD_ASSIGNMENT : '%=' ;
ARROW : '->' ;
DOUBLE_ARROW : '=>' ;
RANGE : '..' ;
RANGE_UNTIL : '..<' ;
COLONCOLON : '::' ;
DOUBLE_SEMICOLON : ';;' ;
HASH : '#' ;
// '@' right after a name ends a label (loop@); any other '@' starts an annotation.
AT_NO_WS : '@' { Character.isJavaIdentifierPart( _input.LA( -2)) || _input.LA( -2) == '`' }? ;
AT : '@' ;
QUEST : '?' ;
LANGLE : '<' ;
RANGLE : '>' ;
LE : '<=' ;
GE : '>=' ;
EXCL_EQ : '!=' ;
EXCL_EQEQ : '!==' ;
AS_SAFE : 'as?' ;
EQEQ : '==' ;
EQEQEQ : '===' ;
SINGLE_QUOTE : '\'' ;
AMP : '&' ;

RETURN_AT : 'return@' Identifier ;
CONTINUE_AT : 'continue@' Identifier ;
BREAK_AT : 'break@' Identifier ;
THIS_AT : 'this@' Identifier ;
SUPER_AT : 'super@' Identifier ;

FILE : 'file' ;
FIELD : 'field' ;
PROPERTY : 'property' ;
GET : 'get' ;
SET : 'set' ;
RECEIVER : 'receiver' ;
PARAM : 'param' ;
SETPARAM : 'setparam' ;
DELEGATE : 'delegate' ;

PACKAGE : 'package' ;
IMPORT : 'import' ;
CLASS : 'class' ;
INTERFACE : 'interface' ;
FUN : 'fun' ;
OBJECT : 'object' ;
VAL : 'val' ;
VAR : 'var' ;
TYPE_ALIAS : 'typealias' ;
CONSTRUCTOR : 'constructor' ;
BY : 'by' ;
COMPANION : 'companion' ;
INIT : 'init' ;
THIS : 'this' ;
SUPER : 'super' ;
TYPEOF : 'typeof' ;
WHERE : 'where' ;
IF : 'if' ;
ELSE : 'else' ;
WHEN : 'when' ;
TRY : 'try' ;
CATCH : 'catch' ;
FINALLY : 'finally' ;
FOR : 'for' ;
DO : 'do' ;
WHILE : 'while' ;
THROW : 'throw' ;
RETURN : 'return' ;
CONTINUE : 'continue' ;
BREAK : 'break' ;
AS : 'as' ;
IS : 'is' ;
IN : 'in' ;
NOT_IS : '!is' { !Character.isJavaIdentifierPart( _input.LA( 1)) }? ;
NOT_IN : '!in' { !Character.isJavaIdentifierPart( _input.LA( 1)) }? ;
OUT : 'out' ;
DYNAMIC : 'dynamic' ;

PUBLIC : 'public' ;
PRIVATE : 'private' ;
PROTECTED : 'protected' ;
INTERNAL : 'internal' ;
ENUM : 'enum' ;
SEALED : 'sealed' ;
ANNOTATION : 'annotation' ;
DATA : 'data' ;
INNER : 'inner' ;
VALUE : 'value' ;
TAILREC : 'tailrec' ;
OPERATOR : 'operator' ;
INLINE : 'inline' ;
INFIX : 'infix' ;
EXTERNAL : 'external' ;
SUSPEND : 'suspend' ;
OVERRIDE : 'override' ;
ABSTRACT : 'abstract' ;
FINAL : 'final' ;
OPEN : 'open' ;
CONST : 'const' ;
LATEINIT : 'lateinit' ;
VARARG : 'vararg' ;
NOINLINE : 'noinline' ;
CROSSINLINE : 'crossinline' ;
REIFIED : 'reified' ;
EXPECT : 'expect' ;
ACTUAL : 'actual' ;

fragment DecDigit : [0-9] ;
fragment DecDigits : DecDigit ( [0-9_]* DecDigit )? ;
fragment DoubleExponent : [eE] [+-]? DecDigits ;
fragment HexDigit : [0-9a-fA-F] ;
fragment HexDigits : HexDigit ( [0-9a-fA-F_]* HexDigit )? ;

RealLiteral : FloatLiteral | DoubleLiteral ;
FloatLiteral : ( DoubleLiteral | DecDigits ) [fF] ;
DoubleLiteral : DecDigits? '.' DecDigits DoubleExponent? | DecDigits DoubleExponent ;
IntegerLiteral : DecDigits ;
HexLiteral : '0' [xX] HexDigits ;
BinLiteral : '0' [bB] [01] ( [01_]* [01] )? ;
UnsignedLiteral : ( IntegerLiteral | HexLiteral | BinLiteral ) [uU] 'L'? ;
LongLiteral : ( IntegerLiteral | HexLiteral | BinLiteral ) 'L' ;
BooleanLiteral : 'true' | 'false' ;
NullLiteral : 'null' ;
CharacterLiteral : '\'' ( EscapeSeq | ~[\n\r'\\] ) '\'' ;

fragment UniCharacterLiteral : '\\' 'u' HexDigit HexDigit HexDigit HexDigit ;
fragment EscapedIdentifier : '\\' [tbrn'"\\$] ;
fragment EscapeSeq : UniCharacterLiteral | EscapedIdentifier ;

Identifier : [\p{L}_] [\p{L}\p{Nd}_]* | '`' ~[`\r\n]+ '`' ;
fragment FieldIdentifier : '$' Identifier ;

QUOTE_OPEN : '"' -> pushMode(LineString) ;
TRIPLE_QUOTE_OPEN : '"""' -> pushMode(MultiLineString) ;

ErrorCharacter : . ;

mode LineString;

QUOTE_CLOSE : '"' -> popMode ;
LineStrRef : FieldIdentifier ;
LineStrText : ~[\\"$\r\n]+ | '$' ;
LineStrEscapedChar : EscapedIdentifier | UniCharacterLiteral | '\\' . ;
LineStrExprStart : '${' -> pushMode(DEFAULT_MODE) ;
LineStrNewline : [\r\n] -> popMode ;

mode MultiLineString;

TRIPLE_QUOTE_CLOSE : MultiLineStringQuote? '"""' -> popMode ;
MultiLineStringQuote : '"'+ ;
MultiLineStrRef : FieldIdentifier ;
MultiLineStrText : ~["$]+ | '$' ;
MultiLineStrExprStart : '${' -> pushMode(DEFAULT_MODE) ;
