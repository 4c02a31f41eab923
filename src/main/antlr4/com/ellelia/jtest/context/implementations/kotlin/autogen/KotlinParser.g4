/*
 * Kotlin parser, rule names as KotlinParserVisitor names them. Line breaks are hidden tokens;
 * noNL() keeps a line break from joining two statements where Kotlin ends a statement there.
 */
parser grammar KotlinParser;

options { tokenVocab = KotlinLexer; contextSuperClass = KotlinParserRuleContext; }

@members {
  /** True when no line break stands between the previous token and the next one. */
  protected boolean noNL() {
    int i = _input.index() - 1;
    while( i >= 0) {
      Token t = _input.get( i);
      if( t.getChannel() != Token.HIDDEN_CHANNEL) {
        return true;
      }
      if( t.getType() == KotlinLexer.NL) {
        return false;
      }
      i--;
    }
    return true;
  }
}

// files

kotlinFile : shebangLine? fileAnnotation* packageHeader importList topLevelObject* EOF ;
script : shebangLine? fileAnnotation* packageHeader importList ( statement semis? )* EOF ;
shebangLine : ShebangLine ;
fileAnnotation : AT FILE COLON ( LSQUARE unescapedAnnotation+ RSQUARE | unescapedAnnotation ) semis? ;
packageHeader : ( PACKAGE identifier semi? )? ;
importList : importHeader* ;
importHeader : IMPORT identifier ( DOT MULT | importAlias )? semi? ;
importAlias : AS simpleIdentifier ;
topLevelObject : declaration semis? ;
typeAlias : modifiers? TYPE_ALIAS simpleIdentifier typeParameters? ASSIGNMENT type ;
declaration : classDeclaration | objectDeclaration | functionDeclaration | propertyDeclaration | typeAlias ;

// classes

classDeclaration
    : modifiers? ( CLASS | FUN? INTERFACE ) simpleIdentifier typeParameters? primaryConstructor?
      ( COLON delegationSpecifiers )? typeConstraints? ( classBody | enumClassBody )?
    ;
primaryConstructor : ( modifiers? CONSTRUCTOR )? classParameters ;
classBody : LCURL classMemberDeclarations RCURL ;
classParameters : LPAREN ( classParameter ( COMMA classParameter )* COMMA? )? RPAREN ;
classParameter : modifiers? ( VAL | VAR )? simpleIdentifier COLON type ( ASSIGNMENT expression )? ;
delegationSpecifiers : annotatedDelegationSpecifier ( COMMA annotatedDelegationSpecifier )* ;
delegationSpecifier : constructorInvocation | explicitDelegation | userType | functionType | SUSPEND functionType ;
constructorInvocation : userType valueArguments ;
annotatedDelegationSpecifier : annotation* delegationSpecifier ;
explicitDelegation : ( userType | functionType ) BY expression ;
typeParameters : LANGLE typeParameter ( COMMA typeParameter )* COMMA? RANGLE ;
typeParameter : typeParameterModifiers? simpleIdentifier ( COLON type )? ;
typeConstraints : WHERE typeConstraint ( COMMA typeConstraint )* ;
typeConstraint : annotation* simpleIdentifier COLON type ;
classMemberDeclarations : ( classMemberDeclaration semis? )* ;
classMemberDeclaration : declaration | companionObject | anonymousInitializer | secondaryConstructor ;
anonymousInitializer : INIT block ;
companionObject
    : modifiers? COMPANION DATA? OBJECT simpleIdentifier? ( COLON delegationSpecifiers )? classBody?
    ;
functionValueParameters : LPAREN ( functionValueParameter ( COMMA functionValueParameter )* COMMA? )? RPAREN ;
functionValueParameter : parameterModifiers? parameter ( ASSIGNMENT expression )? ;
functionDeclaration
    : modifiers? FUN typeParameters? ( receiverType DOT )? simpleIdentifier functionValueParameters
      ( COLON type )? typeConstraints? functionBody?
    ;
functionBody : block | ASSIGNMENT expression ;
variableDeclaration : annotation* simpleIdentifier ( COLON type )? ;
multiVariableDeclaration : LPAREN variableDeclaration ( COMMA variableDeclaration )* COMMA? RPAREN ;
propertyDeclaration
    : modifiers? ( VAL | VAR ) typeParameters? ( receiverType DOT )? ( multiVariableDeclaration | variableDeclaration )
      typeConstraints? ( ASSIGNMENT expression | propertyDelegate )? semi?
      ( getter ( semi? setter )? | setter ( semi? getter )? )?
    ;
propertyDelegate : BY expression ;
getter : modifiers? GET ( LPAREN RPAREN ( COLON type )? functionBody )? ;
setter : modifiers? SET ( LPAREN functionValueParameterWithOptionalType COMMA? RPAREN ( COLON type )? functionBody )? ;
parametersWithOptionalType
    : LPAREN ( functionValueParameterWithOptionalType ( COMMA functionValueParameterWithOptionalType )* COMMA? )? RPAREN
    ;
functionValueParameterWithOptionalType : parameterModifiers? parameterWithOptionalType ( ASSIGNMENT expression )? ;
parameterWithOptionalType : simpleIdentifier ( COLON type )? ;
parameter : simpleIdentifier COLON type ;
objectDeclaration : modifiers? OBJECT simpleIdentifier ( COLON delegationSpecifiers )? classBody? ;
secondaryConstructor
    : modifiers? CONSTRUCTOR functionValueParameters ( COLON constructorDelegationCall )? block?
    ;
constructorDelegationCall : ( THIS | SUPER ) valueArguments ;
enumClassBody : LCURL enumEntries? ( SEMICOLON classMemberDeclarations )? RCURL ;
enumEntries : enumEntry ( COMMA enumEntry )* COMMA? ;
enumEntry : modifiers? simpleIdentifier valueArguments? classBody? ;

// types

type : typeModifiers? ( functionType | parenthesizedType | nullableType | typeReference | definitelyNonNullableType ) ;
typeReference : userType | DYNAMIC ;
nullableType : ( typeReference | parenthesizedType ) quest+ ;
quest : QUEST ;
userType : simpleUserType ( DOT simpleUserType )* ;
simpleUserType : simpleIdentifier typeArguments? ;
typeProjection : typeProjectionModifiers? type | MULT ;
typeProjectionModifiers : typeProjectionModifier+ ;
typeProjectionModifier : varianceModifier | annotation ;
functionType : ( receiverType DOT )? functionTypeParameters ARROW type ;
functionTypeParameters : LPAREN ( ( parameter | type ) ( COMMA ( parameter | type ) )* COMMA? )? RPAREN ;
parenthesizedType : LPAREN type RPAREN ;
receiverType : typeModifiers? ( parenthesizedType | nullableType | typeReference ) ;
parenthesizedUserType : LPAREN ( userType | parenthesizedUserType ) RPAREN ;
definitelyNonNullableType
    : typeModifiers? ( userType | parenthesizedUserType ) AMP typeModifiers? ( userType | parenthesizedUserType )
    ;

// statements

statements : ( statement semis? )* ;
statement : ( label | annotation )* ( declaration | assignment | loopStatement | expression ) ;
label : simpleIdentifier AT_NO_WS ;
controlStructureBody : block | statement ;
block : LCURL statements RCURL ;
loopStatement : forStatement | whileStatement | doWhileStatement ;
forStatement
    : FOR LPAREN annotation* ( variableDeclaration | multiVariableDeclaration ) IN expression RPAREN controlStructureBody?
    ;
whileStatement : WHILE LPAREN expression RPAREN ( controlStructureBody | SEMICOLON ) ;
doWhileStatement : DO controlStructureBody? WHILE LPAREN expression RPAREN ;
assignment
    : directlyAssignableExpression ASSIGNMENT expression
    | assignableExpression assignmentAndOperator expression
    ;
semi : SEMICOLON ;
semis : SEMICOLON+ ;

// expressions

expression : disjunction ;
disjunction : conjunction ( DISJ conjunction )* ;
conjunction : equality ( CONJ equality )* ;
equality : comparison ( {noNL()}? equalityOperator comparison )* ;
comparison : genericCallLikeComparison ( {noNL()}? comparisonOperator genericCallLikeComparison )* ;
genericCallLikeComparison : infixOperation ( {noNL()}? callSuffix )* ;
infixOperation : elvisExpression ( {noNL()}? inOperator elvisExpression | {noNL()}? isOperator type )* ;
elvisExpression : infixFunctionCall ( elvis infixFunctionCall )* ;
elvis : QUEST COLON ;
infixFunctionCall : rangeExpression ( {noNL()}? simpleIdentifier rangeExpression )* ;
rangeExpression : additiveExpression ( {noNL()}? ( RANGE | RANGE_UNTIL ) additiveExpression )* ;
additiveExpression : multiplicativeExpression ( {noNL()}? additiveOperator multiplicativeExpression )* ;
multiplicativeExpression : asExpression ( {noNL()}? multiplicativeOperator asExpression )* ;
asExpression : prefixUnaryExpression ( {noNL()}? asOperator type )* ;
prefixUnaryExpression : unaryPrefix* postfixUnaryExpression ;
unaryPrefix : annotation | label | prefixUnaryOperator ;
postfixUnaryExpression : primaryExpression postfixUnarySuffix* ;
postfixUnarySuffix
    : {noNL()}? postfixUnaryOperator
    | {noNL()}? typeArguments
    | {noNL()}? callSuffix
    | {noNL()}? indexingSuffix
    | navigationSuffix
    ;
directlyAssignableExpression
    : postfixUnaryExpression assignableSuffix
    | simpleIdentifier
    | parenthesizedDirectlyAssignableExpression
    ;
parenthesizedDirectlyAssignableExpression : LPAREN directlyAssignableExpression RPAREN ;
assignableExpression : prefixUnaryExpression | parenthesizedAssignableExpression ;
parenthesizedAssignableExpression : LPAREN assignableExpression RPAREN ;
assignableSuffix : typeArguments | indexingSuffix | navigationSuffix ;
indexingSuffix : LSQUARE expression ( COMMA expression )* COMMA? RSQUARE ;
navigationSuffix : memberAccessOperator ( simpleIdentifier | parenthesizedExpression | CLASS ) ;
callSuffix : typeArguments? ( valueArguments? annotatedLambda | valueArguments ) ;
annotatedLambda : annotation* label? lambdaLiteral ;
typeArguments : LANGLE typeProjection ( COMMA typeProjection )* COMMA? RANGLE ;
valueArguments : LPAREN ( valueArgument ( COMMA valueArgument )* COMMA? )? RPAREN ;
valueArgument : annotation? ( simpleIdentifier ASSIGNMENT )? MULT? expression ;
primaryExpression
    : parenthesizedExpression
    | simpleIdentifier
    | literalConstant
    | stringLiteral
    | callableReference
    | functionLiteral
    | objectLiteral
    | collectionLiteral
    | thisExpression
    | superExpression
    | ifExpression
    | whenExpression
    | tryExpression
    | jumpExpression
    ;
parenthesizedExpression : LPAREN expression RPAREN ;
collectionLiteral : LSQUARE ( expression ( COMMA expression )* COMMA? )? RSQUARE ;
literalConstant
    : BooleanLiteral | IntegerLiteral | HexLiteral | BinLiteral | CharacterLiteral | RealLiteral
    | NullLiteral | LongLiteral | UnsignedLiteral
    ;
stringLiteral : lineStringLiteral | multiLineStringLiteral ;
lineStringLiteral : QUOTE_OPEN ( lineStringContent | lineStringExpression )* ( QUOTE_CLOSE | LineStrNewline ) ;
multiLineStringLiteral
    : TRIPLE_QUOTE_OPEN ( multiLineStringContent | multiLineStringExpression | MultiLineStringQuote )* TRIPLE_QUOTE_CLOSE
    ;
lineStringContent : LineStrText | LineStrEscapedChar | LineStrRef ;
lineStringExpression : LineStrExprStart expression RCURL ;
multiLineStringContent : MultiLineStrText | MultiLineStringQuote | MultiLineStrRef ;
multiLineStringExpression : MultiLineStrExprStart expression RCURL ;
lambdaLiteral : LCURL ( lambdaParameters? ARROW )? statements RCURL ;
lambdaParameters : lambdaParameter ( COMMA lambdaParameter )* COMMA? ;
lambdaParameter : variableDeclaration | multiVariableDeclaration ( COLON type )? ;
anonymousFunction
    : SUSPEND? FUN ( type DOT )? parametersWithOptionalType ( COLON type )? typeConstraints? functionBody?
    ;
functionLiteral : lambdaLiteral | anonymousFunction ;
objectLiteral : DATA? OBJECT ( COLON delegationSpecifiers )? classBody? ;
thisExpression : THIS | THIS_AT ;
superExpression : ( SUPER ( LANGLE type RANGLE )? | SUPER_AT ) ( AT simpleIdentifier )? ;
ifExpression
    : IF LPAREN expression RPAREN ( controlStructureBody? SEMICOLON? ELSE ( controlStructureBody | SEMICOLON ) | controlStructureBody | SEMICOLON )
    ;
whenSubject : LPAREN ( annotation* VAL variableDeclaration ASSIGNMENT )? expression RPAREN ;
whenExpression : WHEN whenSubject? LCURL whenEntry* RCURL ;
whenEntry
    : whenCondition ( COMMA whenCondition )* COMMA? ARROW controlStructureBody semi?
    | ELSE ARROW controlStructureBody semi?
    ;
whenCondition : expression | rangeTest | typeTest ;
rangeTest : inOperator expression ;
typeTest : isOperator type ;
tryExpression : TRY block ( catchBlock+ finallyBlock? | finallyBlock ) ;
catchBlock : CATCH LPAREN annotation* simpleIdentifier COLON type COMMA? RPAREN block ;
finallyBlock : FINALLY block ;
jumpExpression
    : THROW expression
    | ( RETURN | RETURN_AT ) ( {noNL()}? expression )?
    | CONTINUE | CONTINUE_AT
    | BREAK | BREAK_AT
    ;
callableReference : receiverType? COLONCOLON ( simpleIdentifier | CLASS ) ;
assignmentAndOperator : ADD_ASSIGNMENT | SUB_ASSIGNMENT | MULT_ASSIGNMENT | DIV_ASSIGNMENT | MOD_ASSIGNMENT ;
equalityOperator : EXCL_EQ | EXCL_EQEQ | EQEQ | EQEQEQ ;
comparisonOperator : LANGLE | RANGLE | LE | GE ;
inOperator : IN | NOT_IN ;
isOperator : IS | NOT_IS ;
additiveOperator : ADD | SUB ;
multiplicativeOperator : MULT | DIV | MOD ;
asOperator : AS | AS_SAFE ;
prefixUnaryOperator : INCR | DECR | SUB | ADD | excl ;
postfixUnaryOperator : INCR | DECR | EXCL excl ;
excl : EXCL ;
memberAccessOperator : DOT | safeNav | COLONCOLON ;
safeNav : QUEST DOT ;

// modifiers

modifiers : ( annotation | modifier )+ ;
parameterModifiers : ( annotation | parameterModifier )+ ;
modifier
    : classModifier | memberModifier | visibilityModifier | functionModifier | propertyModifier
    | inheritanceModifier | parameterModifier | platformModifier
    ;
typeModifiers : typeModifier+ ;
typeModifier : annotation | SUSPEND ;
classModifier : ENUM | SEALED | ANNOTATION | DATA | INNER | VALUE ;
memberModifier : OVERRIDE | LATEINIT ;
visibilityModifier : PUBLIC | PRIVATE | INTERNAL | PROTECTED ;
varianceModifier : IN | OUT ;
typeParameterModifiers : typeParameterModifier+ ;
typeParameterModifier : reificationModifier | varianceModifier | annotation ;
functionModifier : TAILREC | OPERATOR | INFIX | INLINE | EXTERNAL | SUSPEND ;
propertyModifier : CONST ;
inheritanceModifier : ABSTRACT | FINAL | OPEN ;
parameterModifier : VARARG | NOINLINE | CROSSINLINE ;
reificationModifier : REIFIED ;
platformModifier : EXPECT | ACTUAL ;

// annotations

annotation : singleAnnotation | multiAnnotation ;
singleAnnotation : ( annotationUseSiteTarget | AT ) unescapedAnnotation ;
multiAnnotation : ( annotationUseSiteTarget | AT ) LSQUARE unescapedAnnotation+ RSQUARE ;
annotationUseSiteTarget : AT ( FIELD | PROPERTY | GET | SET | RECEIVER | PARAM | SETPARAM | DELEGATE ) COLON ;
unescapedAnnotation : constructorInvocation | userType ;

// identifiers

simpleIdentifier
    : Identifier
    | ABSTRACT | ANNOTATION | BY | CATCH | COMPANION | CONSTRUCTOR | CROSSINLINE | DATA | DYNAMIC | ENUM
    | EXTERNAL | FINAL | FINALLY | GET | IMPORT | INFIX | INIT | INLINE | INNER | INTERNAL | LATEINIT
    | NOINLINE | OPEN | OPERATOR | OUT | OVERRIDE | PRIVATE | PROTECTED | PUBLIC | REIFIED | SEALED
    | TAILREC | SET | VARARG | WHERE | FIELD | PROPERTY | RECEIVER | PARAM | SETPARAM | DELEGATE | FILE
    | EXPECT | ACTUAL | CONST | SUSPEND | VALUE
    ;
identifier : simpleIdentifier ( DOT simpleIdentifier )* ;
