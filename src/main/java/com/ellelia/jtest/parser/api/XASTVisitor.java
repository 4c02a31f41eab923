package com.ellelia.jtest.parser.api;

import com.ellelia.jtest.parser.api.java.IXAbstractUnionType;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXAnnotationSign;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCaseDefaultExpression;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXGuardedPattern;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXMethodRefParameter;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleModifier;
import com.ellelia.jtest.parser.api.java.IXMultipleBoundSymbol;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNullPattern;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXQualifiedType;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordPattern;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStaticImportKeyword;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.parser.api.java.IXTypeParameter;
import com.ellelia.jtest.parser.api.java.IXTypePattern;
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

/**
 * <p>Visitor abstract class.</p>
 *
 * <p>Extend this class to traverse the XAST nodes tree using visitor pattern.</p>
 * <p>For each different XAST node it calls <code>visit(...)</code> or <code>endVisit(...)</code> 
 * method on the visitor. The <code>visit(...)</code> methods return bool.
 * If <code>true</code> is returned, every children node of the specific parameter node will be accepted.</p>
 * 
 * <p>Note that <code>true</code> is the default value for <code>visit(...)</code> methods.</p>
 */
public abstract class XASTVisitor {

	/**
	 * Visits the anonymous class declaration node.
	 */
	public boolean visit(IXAnonymousClassDeclaration node) {
		// An override must use exactly this parameter type. A method taking any other node type is
		// a separate overload and leaves this default in place. Returning false here skips every
		// child of the anonymous class.
		return true;
	}

	/**
	 * Visits the array access expression node.
	 */
	public boolean visit(IXArrayAccess node) {
		// Returning false treats the whole access as one unit, so none of its subexpressions are
		// visited.
		return true;
	}

	/**
	 * Visits the array creation expression node.
	 */
	public boolean visit(IXArrayCreation node) {
		// This overload is independent of the array initializer one. Overriding it leaves the
		// initializer callback at its default of true.
		return true;
	}

	/**
	 * Visits the array initializer expression node.
	 */
	public boolean visit(IXArrayInitializer node) {
		// This overload is independent of the array creation one. Each has to be overridden on its
		// own.
		return true;
	}

	/**
	 * Visits the array type node.
	 */
	public boolean visit(IXArrayType node) {
		// Dimensions and varargs have their own overloads further down. Overriding this one does
		// not change how they are visited.
		return true;
	}

	/**
	 * Visits the assert statement node.
	 */
	public boolean visit(IXAssertStatement node) {
		return true;
	}

	/**
	 * Visits the assignment expression node.
	 */
	public boolean visit(IXAssignment node) {
		// Returning false skips both the assigned target and the value, so neither is seen by the
		// name or expression callbacks.
		return true;
	}

	/**
	 * Visits the block statement node.
	 */
	public boolean visit(IXBlock node) {
		// Blocks nest, so returning false here prunes every statement below this block, not only
		// its direct children.
		return true;
	}

	/**
	 * Visits the boolean literal expression node.
	 */
	public boolean visit(IXBooleanLiteral node) {
		return true;
	}

	/**
	 * Visits the break statement node.
	 */
	public boolean visit(IXBreakStatement node) {
		return true;
	}

	/**
	 * Visits the cast expression node.
	 */
	public boolean visit(IXCastExpression node) {
		// Returning false skips the target type as well as the operand.
		return true;
	}

	/**
	 * Visits the catch block node.
	 */
	public boolean visit(IXCatchClause node) {
		// The finally part has its own overload further down and is not affected by what this
		// method returns.
		return true;
	}

	/**
	 * Visits the character literal expression node.
	 */
	public boolean visit(IXCharacterLiteral node) {
		return true;
	}

	/**
	 * Visits the class instance expression node.
	 */
	public boolean visit(IXClassInstanceCreation node) {
		// Anonymous class bodies have their own overload. Returning false here prunes whatever
		// children this node has, including any such body beneath it.
		return true;
	}

	/**
	 * Visits the compilation unit node
	 */
	public boolean visit(IXCompilationUnit node) {
		// This is the widest cut available. Returning false skips every node of the file,
		// including imports, types, comments and whitespace.
		return true;
	}

	/**
	 * Visits the conditional expression node.
	 */
	public boolean visit(IXConditionalExpression node) {
		// Returning false skips the condition and both branches together.
		return true;
	}

	/**
	 * Visits the constructor invocation node.
	 */
	public boolean visit(IXConstructorInvocation node) {
		// Super constructor calls use their own overload and are not affected by this one.
		return true;
	}

	/**
	 * Visits the continue statement node.
	 */
	public boolean visit(IXContinueStatement node) {
		return true;
	}

	/**
	 * Visits the do statement node.
	 */
	public boolean visit(IXDoStatement node) {
		return true;
	}

	/**
	 * Visits the empty statement node.
	 */
	public boolean visit(IXEmptyStatement node) {
		// Returning false has an effect only if the node has children, so the default is harmless
		// here.
		return true;
	}

	/**
	 * Visits the expression statement node.
	 */
	public boolean visit(IXExpressionStatement node) {
		return true;
	}

	/**
	 * Visits the field access expression node.
	 */
	public boolean visit(IXFieldAccess node) {
		// Super field access has its own overload. A visitor that needs both kinds of field access
		// must override both.
		return true;
	}

	/**
	 * Visits the field declaration node.
	 */
	public boolean visit(IXFieldDeclaration node) {
		// Returning false hides the field's type, modifiers and all declared fragments from the
		// other callbacks.
		return true;
	}

	/**
	 * Visits the for statement node.
	 */
	public boolean visit(IXForStatement node) {
		// The enhanced for loop has a separate overload further down. Overriding this one leaves
		// that loop at its default.
		return true;
	}

	/**
	 * Visits the if statement node.
	 */
	public boolean visit(IXIfStatement node) {
		// The else part has its own overload and is reached only when this method returns true.
		return true;
	}

	/**
	 * Visits the import declaration node.
	 */
	public boolean visit(IXImportDeclaration node) {
		return true;
	}

	/**
	 * Visits the infix expression node.
	 */
	public boolean visit(IXInfixExpression node) {
		// Returning false skips every operand beneath this node, not only the first two.
		return true;
	}

	/**
	 * Visits the instanceof expression node.
	 */
	public boolean visit(IXInstanceofExpression node) {
		// The pattern form of instanceof has its own overload. Overriding this one does not change
		// how that form is visited.
		return true;
	}

	/**
	 * Visits the initializer declaration node.
	 */
	public boolean visit(IXInitializer node) {
		return true;
	}

	/**
	 * Visits the javadoc node.
	 */
	public boolean visit(IXJavadoc node) {
		// Returning false skips everything inside the comment, including its header, tags and
		// reference separators. Use it when only code matters.
		return true;
	}

	/**
	 * Visits the labeled statement node.
	 */
	public boolean visit(IXLabeledStatement node) {
		return true;
	}

	/**
	 * Visits the method declaration node.
	 */
	public boolean visit(IXMethodDeclaration node) {
		// Returning false keeps the parameters, body and any local or anonymous types inside from
		// being visited.
		return true;
	}

	/**
	 * Visits the method invocation expression node.
	 */
	public boolean visit(IXMethodInvocation node) {
		// Super method invocations and method references use separate overloads, so overriding
		// this one does not cover them.
		return true;
	}

	/**
	 * Visits the null literal expression node.
	 */
	public boolean visit(IXNullLiteral node) {
		return true;
	}

	/**
	 * Visits the number literal expression node.
	 */
	public boolean visit(IXNumberLiteral node) {
		return true;
	}

	/**
	 * Visits the package declaration node.
	 */
	public boolean visit(IXPackageDeclaration node) {
		return true;
	}

	/**
	 * Visits the parenthesized expression node.
	 */
	public boolean visit(IXParenthesizedExpression node) {
		// Returning false skips the inner expression as well as the parentheses.
		return true;
	}

	/**
	 * Visits the postfix expression node.
	 */
	public boolean visit(IXPostfixExpression node) {
		return true;
	}

	/**
	 * Visits the prefix expression node.
	 */
	public boolean visit(IXPrefixExpression node) {
		return true;
	}

	/**
	 * Visits the primitive type node.
	 */
	public boolean visit(IXPrimitiveType node) {
		return true;
	}

	/**
	 * Visits the qualified name node.
	 */
	public boolean visit(IXQualifiedName node) {
		// Returning false stops the visitor before it reaches the simple names that make up the
		// qualified name.
		return true;
	}

	/**
	 * Visits the record declaration node.
	 */
	public boolean visit(IXRecordDeclaration node) {
		// Records are not routed through the type declaration overload by this class. Override
		// this one to handle them.
		return true;
	}

	/**
	 * Visits the return statement node.
	 */
	public boolean visit(IXReturnStatement node) {
		return true;
	}

	/**
	 * Visits the simple name node.
	 */
	public boolean visit(IXSimpleName node) {
		// Simple names can sit under qualified names, types and declarations alike. An override
		// that reacts to every call also sees names inside those larger nodes unless a parent
		// returned false.
		return true;
	}

	/**
	 * Visits the simple type node.
	 */
	public boolean visit(IXSimpleType node) {
		// Qualified, parameterized and name-qualified types each have their own overload, so
		// overriding this one does not cover them.
		return true;
	}

	/**
	 * Visits the string literal expression node.
	 */
	public boolean visit(IXStringLiteral node) {
		// Text blocks have their own overload. A visitor that needs every string must override
		// both.
		return true;
	}

	/**
	 * Visits the super constructor invocation node.
	 */
	public boolean visit(IXSuperConstructorInvocation node) {
		// This is kept apart from the plain constructor invocation overload. Each has to be
		// overridden on its own.
		return true;
	}

	/**
	 * Visits the super field access expression node.
	 */
	public boolean visit(IXSuperFieldAccess node) {
		return true;
	}

	/**
	 * Visits the super method invocation expression node.
	 */
	public boolean visit(IXSuperMethodInvocation node) {
		// Plain method invocations and super method references have their own overloads.
		return true;
	}

	/**
	 * Visits the switch case node.
	 */
	public boolean visit(IXSwitchCase node) {
		// Switch statements and switch expressions each have their own overload. Returning false
		// here skips only this one case.
		return true;
	}

	/**
	 * Visits the switch statement node.
	 */
	public boolean visit(IXSwitchStatement node) {
		// Switch expressions are a separate overload. A visitor that needs all switches must
		// override both.
		return true;
	}

	/**
	 * Visits the switch expression node.
	 */
	public boolean visit(IXSwitchExpression node) {
		// Returning false skips every case of this expression, including the patterns and guards
		// beneath them.
		return true;
	}
	/**
	 * Visits the synchronized statement node.
	 */
	public boolean visit(IXSynchronizedStatement node) {
		// The keyword has its own overload, and it is reached only if this method returns true.
		return true;
	}

	/**
	 * Visits the text block node.
	 */
	public boolean visit(IXTextBlock node) {
		// This overload is independent of the string literal one.
		return true;
	}

	/**
	 * Visits the this expression node.
	 */
	public boolean visit(IXThisExpression node) {
		// The keyword form has its own overload. Overriding this one does not change that form.
		return true;
	}

	/**
	 * Visits the throw statement node.
	 */
	public boolean visit(IXThrowStatement node) {
		return true;
	}

	/**
	 * Visits the try statement node.
	 */
	public boolean visit(IXTryStatement node) {
		// Returning false skips the catch clauses and finally block along with the body.
		return true;
	}

	/**
	 * Visits the type declaration node.
	 */
	public boolean visit(IXTypeDeclaration node) {
		// Records, enums and annotation types each have their own overload and are not routed here
		// by this class.
		return true;
	}

	/**
	 * Visits the type declaration statement node.
	 */
	public boolean visit(IXTypeDeclarationStatement node) {
		// Returning false skips the local type declared by this statement.
		return true;
	}

	/**
	 * Visits the type literal expression node.
	 */
	public boolean visit(IXTypeLiteral node) {
		return true;
	}

	/**
	 * Visits the single variable declaration node.
	 */
	public boolean visit(IXSingleVariableDeclaration node) {
		// The other two variable declaration forms have separate overloads. A visitor that needs
		// all variables must override all three.
		return true;
	}

	/**
	 * Visits the variable declaration expression node.
	 */
	public boolean visit(IXVariableDeclarationExpression node) {
		return true;
	}

	/**
	 * Visits the variable declaration statement node.
	 */
	public boolean visit(IXVariableDeclarationStatement node) {
		return true;
	}

	/**
	 * Visits the variable declaration fragment node.
	 */
	public boolean visit(IXVariableDeclarationFragment node) {
		// Fragments hang under field, statement and expression declarations. A parent overload
		// returning false means this method is never reached for them.
		return true;
	}

	/**
	 * Visits the while statement node.
	 */
	public boolean visit(IXWhileStatement node) {
		return true;
	}

	/**
	 * Visits the yield statement node.
	 */
	public boolean visit(IXYieldStatement node) {
		// Returning false skips the yielded expression.
		return true;
	}

	/**
	 * Visits the space node.
	 */
	public boolean visit(IXSpace node) {
		// Whitespace shows up as tree nodes. A visitor that counts nodes or rebuilds text receives
		// these callbacks unless a parent returned false.
		return true;
	}

	/**
	 * Visits the tab node.
	 */
	public boolean visit(IXTab node) {
		// Tabs are kept apart from spaces, so whitespace handling needs this overload as well.
		return true;
	}

	/**
	 * Visits the new line node.
	 */
	public boolean visit(IXNewLine node) {
		// Line breaks are nodes too. This overload is separate from the line and comment line
		// overloads.
		return true;
	}

	/**
	 * Visits the brace node.
	 */
	public boolean visit(IXBrace node) {
		// Brace, parenthesis, bracket and angle bracket tokens each have their own overload.
		return true;
	}

	/**
	 * Visits the parenthesis node.
	 */
	public boolean visit(IXParenthesis node) {
		// This single token is different from the parenthesized block and parenthesized expression
		// overloads.
		return true;
	}

	/**
	 * Visits the bracket node.
	 */
	public boolean visit(IXBracket node) {
		// This single token is different from the bracket block overload.
		return true;
	}

	/**
	 * Visits the semi-colon node.
	 */
	public boolean visit(IXSemiColon node) {
		return true;
	}

	/**
	 * Visits the dot node.
	 */
	public boolean visit(IXDot node) {
		return true;
	}

	/**
	 * Visits the comma node.
	 */
	public boolean visit(IXComma node) {
		return true;
	}

	/**
	 * Visits the colon node.
	 */
	public boolean visit(IXColon node) {
		// The double colon token has its own overload and is not routed here.
		return true;
	}

	/**
	 * Visits the question node.
	 */
	public boolean visit(IXQMark node) {
		return true;
	}

	/**
	 * Visits the operator leaf node.
	 */
	public boolean visit(IXOperator node) {
		// Returning true has an effect only if the node has children, so this default is harmless.
		return true;
	}

	/**
	 * Visits the method access node.
	 */
	public boolean visit(IXMethodAccess node) {
		// This overload is independent of the method invocation one, and also of the super method
		// access one.
		return true;
	}

	/**
	 * Visits the super method access node.
	 */
	public boolean visit(IXSuperMethodAccess node) {
		return true;
	}

	/**
	 * Visits the super keyword node.
	 */
	public boolean visit(IXSuperKeyword node) {
		// This keyword node is separate from super field access, super method invocation and super
		// constructor invocation.
		return true;
	}

	/**
	 * Visits the this keyword node.
	 */
	public boolean visit(IXThisKeyword node) {
		return true;
	}

	/**
	 * Visits the modifier keyword node.
	 */
	public boolean visit(IXModifierKeyword node) {
		// The extended modifier keyword and the modifier node each have their own overload.
		return true;
	}

	/**
	 * Visits the syntax keyword node.
	 */
	public boolean visit(IXSyntaxKeyword node) {
		// The synchronized statement, static initializer and static import keywords have their own
		// overloads and do not come here.
		return true;
	}

	/**
	 * Visits the javadoc header node.
	 */
	public boolean visit(IXJavadocHeader node) {
		return true;
	}

	/**
	 * Visits the javadoc tag node.
	 */
	public boolean visit(IXJavadocTag node) {
		return true;
	}

	/**
	 * Visits the c-style comment node.
	 */
	public boolean visit(IXCStyleComment node) {
		// Javadoc and single-line comments each have their own overload. A visitor that needs
		// every comment must override all three.
		return true;
	}

	/**
	 * Visits the single-line comment node.
	 */
	public boolean visit(IXSingleLineComment node) {
		return true;
	}

	/**
	 * Visits the line node.
	 */
	public boolean visit(IXLine node) {
		// This is separate from the comment line overload, so overriding one leaves the other at
		// its default.
		return true;
	}

	/**
	 * Visits the else block node.
	 */
	public boolean visit(IXElseStatement node) {
		return true;
	}

	/**
	 * Visits the finally block node.
	 */
	public boolean visit(IXFinallyBlock node) {
		return true;
	}

	/**
	 * Visits the modifier node.
	 */
	public boolean visit(IXModifier node) {
		// Returning false hides the keyword child from the modifier keyword callback.
		return true;
	}

	/**
	 * Visits the wildcard name node.
	 */
	public boolean visit(IXWildcard node) {
		// This overload is independent of the wildcard type overload.
		return true;
	}

	/**
	 * Visits the 'synchronized' statement keyword node.
	 */
	public boolean visit(IXSynchronizedStatementKeyword node) {
		return true;
	}

	/**
	 * Visits the 'static' initializer keyword node.
	 */
	public boolean visit(IXStaticInitializerKeyword node) {
		return true;
	}

	/**
	 * Visits the javadoc tag type node.
	 */
	public boolean visit(IXJavadocTagType node) {
		return true;
	}

	/**
	 * Visits the javadoc tag name node.
	 */
	public boolean visit(IXJavadocTagName node) {
		return true;
	}

	/**
	 * Visits the javadoc tag value node.
	 */
	public boolean visit(IXJavadocTagValue node) {
		return true;
	}

	/**
	 * Visits the parenthesized block node.
	 */
	public boolean visit(IXParenthesizedBlock node) {
		return true;
	}

	/**
	 * Visits the bracket block node.
	 */
	public boolean visit(IXBracketBlock node) {
		return true;
	}

	/**
	 * Visits the comment line node.
	 */
	public boolean visit(IXCommentLine node) {
		return true;
	}

	/**
	 * Visits the empty declaration node.
	 */
	public boolean visit(IXEmptyDeclaration node) {
		return true;
	}

	/**
	 * Visits the default constructor node.
	 */
	public boolean visit(IXDefaultConstructor node) {
		// This node is visited through its own overload, separately from method declarations.
		return true;
	}

	/**
	 * Visits the method argument node.
	 */
	public boolean visit(IXMethodArgument node) {
		return true;
	}

	/**
	 * Visits the type binding node.
	 */
	public boolean visit(IXTypeBinding binding) {
		// Binding nodes follow the same rule as syntax nodes: returning false skips the binding's
		// children.
		return true;
	}

	/**
	 * Visits the annotation binding node.
	 */
	public boolean visit(IXAnnotationBinding binding) {
		return true;
	}

	/**
	 * Visits the member name / value pair node.
	 */
	public boolean visit(IXMemberValuePairBinding binding) {
		// This is the binding overload, apart from the syntax overload for member value pairs.
		return true;
	}

	/**
	 * Visits the method binding node.
	 */
	public boolean visit(IXMethodBinding binding) {
		return true;
	}

	/**
	 * Visits the variable binding node.
	 */
	public boolean visit(IXVariableBinding binding) {
		return true;
	}

	/**
	 * Visits the package binding node.
	 */
	public boolean visit(IXPackageBinding binding) {
		return true;
	}

	/**
	 * Visits the anonymous class declaration node.
	 */
	public void endVisit(IXAnonymousClassDeclaration node) {
	}

	/**
	 * Visits the array access expression node.
	 */
	public void endVisit(IXArrayAccess node) {
	}

	/**
	 * Visits the array creation expression node.
	 */
	public void endVisit(IXArrayCreation node) {
	}

	/**
	 * Visits the array initializer expression node.
	 */
	public void endVisit(IXArrayInitializer node) {
	}

	/**
	 * Visits the array type node.
	 */
	public void endVisit(IXArrayType node) {
	}

	/**
	 * Visits the assert statement node.
	 */
	public void endVisit(IXAssertStatement node) {
	}

	/**
	 * Visits the assignment expression node.
	 */
	public void endVisit(IXAssignment node) {
	}

	/**
	 * Visits the block statement node.
	 */
	public void endVisit(IXBlock node) {
	}

	/**
	 * Visits the boolean literal expression node.
	 */
	public void endVisit(IXBooleanLiteral node) {
	}

	/**
	 * Visits the break statement node.
	 */
	public void endVisit(IXBreakStatement node) {
	}

	/**
	 * Visits the cast expression node.
	 */
	public void endVisit(IXCastExpression node) {
	}

	/**
	 * Visits the catch block node.
	 */
	public void endVisit(IXCatchClause node) {
	}

	/**
	 * Visits the character literal expression node.
	 */
	public void endVisit(IXCharacterLiteral node) {
	}

	/**
	 * Visits the class instance expression node.
	 */
	public void endVisit(IXClassInstanceCreation node) {
	}

	/**
	 * Visits the compilation unit node
	 */
	public void endVisit(IXCompilationUnit node) {
	}

	/**
	 * Visits the conditional expression node.
	 */
	public void endVisit(IXConditionalExpression node) {
	}

	/**
	 * Visits the constructor invocation node.
	 */
	public void endVisit(IXConstructorInvocation node) {
	}

	/**
	 * Visits the continue statement node.
	 */
	public void endVisit(IXContinueStatement node) {
	}

	/**
	 * Visits the do statement node.
	 */
	public void endVisit(IXDoStatement node) {
	}

	/**
	 * Visits the empty statement node.
	 */
	public void endVisit(IXEmptyStatement node) {
	}

	/**
	 * Visits the expression statement node.
	 */
	public void endVisit(IXExpressionStatement node) {
	}

	/**
	 * Visits the field access expression node.
	 */
	public void endVisit(IXFieldAccess node) {
	}

	/**
	 * Visits the field declaration node.
	 */
	public void endVisit(IXFieldDeclaration node) {
	}

	/**
	 * Visits the for statement node.
	 */
	public void endVisit(IXForStatement node) {
	}

	/**
	 * Visits the if statement node.
	 */
	public void endVisit(IXIfStatement node) {
	}

	/**
	 * Visits the import declaration node.
	 */
	public void endVisit(IXImportDeclaration node) {
	}

	/**
	 * Visits the infix expression node.
	 */
	public void endVisit(IXInfixExpression node) {
	}

	/**
	 * Visits the instanceof expression node.
	 */
	public void endVisit(IXInstanceofExpression node) {
	}

	/**
	 * Visits the initializer declaration node.
	 */
	public void endVisit(IXInitializer node) {
	}

	/**
	 * Visits the javadoc node.
	 */
	public void endVisit(IXJavadoc node) {
	}

	/**
	 * Visits the labeled statement node.
	 */
	public void endVisit(IXLabeledStatement node) {
	}

	/**
	 * Visits the method declaration node.
	 */
	public void endVisit(IXMethodDeclaration node) {
	}

	/**
	 * Visits the method invocation expression node.
	 */
	public void endVisit(IXMethodInvocation node) {
	}

	/**
	 * Visits the null literal expression node.
	 */
	public void endVisit(IXNullLiteral node) {
	}

	/**
	 * Visits the number literal expression node.
	 */
	public void endVisit(IXNumberLiteral node) {
	}

	/**
	 * Visits the package declaration node.
	 */
	public void endVisit(IXPackageDeclaration node) {
	}

	/**
	 * Visits the parenthesized expression node.
	 */
	public void endVisit(IXParenthesizedExpression node) {
	}

	/**
	 * Visits the postfix expression node.
	 */
	public void endVisit(IXPostfixExpression node) {
	}

	/**
	 * Visits the prefix expression node.
	 */
	public void endVisit(IXPrefixExpression node) {
	}

	/**
	 * Visits the primitive type node.
	 */
	public void endVisit(IXPrimitiveType node) {
	}

	/**
	 * Visits the qualified name node.
	 */
	public void endVisit(IXQualifiedName node) {
	}

	/**
	 * Visits the return statement node.
	 */
	public void endVisit(IXReturnStatement node) {
	}

	/**
	 * Visits the record declaration node.
	 */
	public void endVisit(IXRecordDeclaration node) {
	}

	/**
	 * Visits the simple name node.
	 */
	public void endVisit(IXSimpleName node) {
	}

	/**
	 * Visits the simple type node.
	 */
	public void endVisit(IXSimpleType node) {
	}

	/**
	 * Visits the string literal expression node.
	 */
	public void endVisit(IXStringLiteral node) {
	}

	/**
	 * Visits the super constructor invocation node.
	 */
	public void endVisit(IXSuperConstructorInvocation node) {
	}

	/**
	 * Visits the super field access expression node.
	 */
	public void endVisit(IXSuperFieldAccess node) {
	}

	/**
	 * Visits the super method invocation expression node.
	 */
	public void endVisit(IXSuperMethodInvocation node) {
	}

	/**
	 * Visits the switch case node.
	 */
	public void endVisit(IXSwitchCase node) {
	}

	/**
	 * Visits the switch statement node.
	 */
	public void endVisit(IXSwitchStatement node) {
	}

	/**
	 * Visits the switch expression node.
	 */
	public void endVisit(IXSwitchExpression node) {
	}

	/**
	 * Visits the synchronized statement node.
	 */
	public void endVisit(IXSynchronizedStatement node) {
	}

	/**
	 * Visits the text block node.
	 */
	public void endVisit(IXTextBlock node) {
	}

	/**
	 * Visits the this expression node.
	 */
	public void endVisit(IXThisExpression node) {
	}

	/**
	 * Visits the throw statement node.
	 */
	public void endVisit(IXThrowStatement node) {
	}

	/**
	 * Visits the try statement node.
	 */
	public void endVisit(IXTryStatement node) {
	}

	/**
	 * Visits the type declaration node.
	 */
	public void endVisit(IXTypeDeclaration node) {
	}

	/**
	 * Visits the type declaration statement node.
	 */
	public void endVisit(IXTypeDeclarationStatement node) {
	}

	/**
	 * Visits the type literal expression node.
	 */
	public void endVisit(IXTypeLiteral node) {
	}

	/**
	 * Visits the single variable declaration node.
	 */
	public void endVisit(IXSingleVariableDeclaration node) {
	}

	/**
	 * Visits the variable declaration expression node.
	 */
	public void endVisit(IXVariableDeclarationExpression node) {
	}

	/**
	 * Visits the variable declaration statement node.
	 */
	public void endVisit(IXVariableDeclarationStatement node) {
	}

	/**
	 * Visits the variable declaration fragment node.
	 */
	public void endVisit(IXVariableDeclarationFragment node) {
	}

	/**
	 * Visits the while statement node.
	 */
	public void endVisit(IXWhileStatement node) {
	}

	/**
	 * Visits the yield statement node.
	 */
	public void endVisit(IXYieldStatement node) {
	}

	/**
	 * Visits the space node.
	 */
	public void endVisit(IXSpace node) {
	}

	/**
	 * Visits the tab node.
	 */
	public void endVisit(IXTab node) {
	}

	/**
	 * Visits the new line node.
	 */
	public void endVisit(IXNewLine node) {
	}

	/**
	 * Visits the brace node.
	 */
	public void endVisit(IXBrace node) {
	}

	/**
	 * Visits the parenthesis node.
	 */
	public void endVisit(IXParenthesis node) {
	}

	/**
	 * Visits the bracket node.
	 */
	public void endVisit(IXBracket node) {
	}

	/**
	 * Visits the semi-colon node.
	 */
	public void endVisit(IXSemiColon node) {
	}

	/**
	 * Visits the dot node.
	 */
	public void endVisit(IXDot node) {
	}

	/**
	 * Visits the comma node.
	 */
	public void endVisit(IXComma node) {
	}

	/**
	 * Visits the colon node.
	 */
	public void endVisit(IXColon node) {
	}

	/**
	 * Visits the question node.
	 */
	public void endVisit(IXQMark node) {
	}

	/**
	 * Visits the operator leaf node.
	 */
	public void endVisit(IXOperator node) {
	}

	/**
	 * Visits the super keyword node.
	 */
	public void endVisit(IXSuperKeyword node) {
	}

	/**
	 * Visits the this keyword node.
	 */
	public void endVisit(IXThisKeyword node) {
	}

	/**
	 * Visits the modifier keyword node.
	 */
	public void endVisit(IXModifierKeyword node) {
	}

	/**
	 * Visits the syntax keyword node.
	 */
	public void endVisit(IXSyntaxKeyword node) {
	}

	/**
	 * Visits the javadoc header node.
	 */
	public void endVisit(IXJavadocHeader node) {
	}

	/**
	 * Visits the javadoc tag node.
	 */
	public void endVisit(IXJavadocTag node) {
	}

	/**
	 * Visits the c-style comment node.
	 */
	public void endVisit(IXCStyleComment node) {
	}

	/**
	 * Visits the single-line comment node.
	 */
	public void endVisit(IXSingleLineComment node) {
	}

	/**
	 * Visits the line node.
	 */
	public void endVisit(IXLine node) {
	}

	/**
	 * Visits the method access node.
	 */
	public void endVisit(IXMethodAccess node) {
	}

	/**
	 * Visits the super method access node.
	 */
	public void endVisit(IXSuperMethodAccess node) {
	}

	/**
	 * Visits the else block node.
	 */
	public void endVisit(IXElseStatement node) {
	}

	/**
	 * Visits the finally block node.
	 */
	public void endVisit(IXFinallyBlock node) {
	}

	/**
	 * Visits the modifier node.
	 */
	public void endVisit(IXModifier node) {
	}

	/**
	 * Visits the wildcard name node.
	 */
	public void endVisit(IXWildcard node) {
	}

	/**
	 * Visits the 'synchronized' statement keyword node.
	 */
	public void endVisit(IXSynchronizedStatementKeyword node) {
	}

	/**
	 * Visits the 'static' initializer keyword node.
	 */
	public void endVisit(IXStaticInitializerKeyword node) {
	}

	/**
	 * Visits the javadoc tag type node.
	 */
	public void endVisit(IXJavadocTagType node) {
	}

	/**
	 * Visits the javadoc tag name node.
	 */
	public void endVisit(IXJavadocTagName node) {
	}

	/**
	 * Visits the javadoc tag value node.
	 */
	public void endVisit(IXJavadocTagValue node) {
	}

	/**
	 * Visits the parenthesized block node.
	 */
	public void endVisit(IXParenthesizedBlock node) {
	}

	/**
	 * Visits the bracket block node.
	 */
	public void endVisit(IXBracketBlock node) {
	}

	/**
	 * Visits the comment line node.
	 */
	public void endVisit(IXCommentLine node) {
	}

	/**
	 * Visits the empty declaration node.
	 */
	public void endVisit(IXEmptyDeclaration node) {
	}

	/**
	 * Visits the default constructor node.
	 */
	public void endVisit(IXDefaultConstructor node) {
	}

	/**
	 * Visits the method argument node.
	 */
	public void endVisit(IXMethodArgument node) {
	}

	/**
	 * Visits the type binding node.
	 */
	public void endVisit(IXTypeBinding binding) {
	}

	/**
	 * Visits the annotation binding node.
	 */
	public void endVisit(IXAnnotationBinding binding) {
	}

	/**
	 * Visits the member name / value pair node.
	 */
	public void endVisit(IXMemberValuePairBinding binding) {
	}

	/**
	 * Visits the method binding node.
	 */
	public void endVisit(IXMethodBinding binding) {
	}

	/**
	 * Visits the variable binding node.
	 */
	public void endVisit(IXVariableBinding binding) {
	}

	/**
	 * Visits the package binding node.
	 */
	public void endVisit(IXPackageBinding binding) {
	}

	/**
	 * Visits the annotation type declaration node.
	 */
	public boolean visit(IXAnnotationTypeDeclaration node) {
		// Annotation type declarations use this overload instead of the type declaration one.
		return true;
	}

	/**
	 * Visits the annotation type member declaration node.
	 */
	public boolean visit(IXAnnotationTypeMemberDeclaration node) {
		return true;
	}

	/**
	 * Visits the enhanced for statement node.
	 */
	public boolean visit(IXEnhancedForStatement node) {
		return true;
	}

	/**
	 * Visits the enum constant declaration node.
	 */
	public boolean visit(IXEnumConstantDeclaration node) {
		return true;
	}

	/**
	 * Visits the enum declaration node.
	 */
	public boolean visit(IXEnumDeclaration node) {
		// Enum declarations use this overload instead of the type declaration one. Their constants
		// are reached only if this returns true.
		return true;
	}

	/**
	 * Visits the marker annotation node.
	 */
	public boolean visit(IXMarkerAnnotation node) {
		return true;
	}

	/**
	 * Visits the member reference node.
	 */
	public boolean visit(IXMemberRef node) {
		return true;
	}

	/**
	 * Visits the member value pair node.
	 */
	public boolean visit(IXMemberValuePair node) {
		// This is the syntax overload, apart from the member value pair binding overload.
		return true;
	}

	/**
	 * Visits the method reference node.
	 */
	public boolean visit(IXMethodRef node) {
		// This is independent of the expression, type, super and creation method reference
		// overloads.
		return true;
	}

	/**
	 * Visits the method reference parameter node.
	 */
	public boolean visit(IXMethodRefParameter node) {
		return true;
	}

	/**
	 * Visits the normal annotation node.
	 */
	public boolean visit(IXNormalAnnotation node) {
		return true;
	}

	/**
	 * Visits the parameterized type node.
	 */
	public boolean visit(IXParameterizedType node) {
		return true;
	}

	/**
	 * Visits the qualified type node.
	 */
	public boolean visit(IXQualifiedType node) {
		return true;
	}

	/**
	 * Visits the single member annotation node.
	 */
	public boolean visit(IXSingleMemberAnnotation node) {
		return true;
	}

	/**
	 * Visits the type parameter node.
	 */
	public boolean visit(IXTypeParameter node) {
		return true;
	}

	/**
	 * Visits the wildcard type node.
	 */
	public boolean visit(IXWildcardType node) {
		// This is separate from the single wildcard node overload.
		return true;
	}

	/**
	 * Visits the varargs node.
	 */
	public boolean visit(IXVarargs node) {
		return true;
	}

	/**
	 * Visits the angle bracket node.
	 */
	public boolean visit(IXAngleBracket node) {
		return true;
	}

	/**
	 * Visits the angle bracket block node.
	 */
	public boolean visit(IXAngleBracketBlock node) {
		// Returning false skips the type arguments or type parameters enclosed by this block.
		return true;
	}

	/**
	 * Visits the static import keyword node.
	 */
	public boolean visit(IXStaticImportKeyword node) {
		return true;
	}

	/**
	 * Visits the annotation sign node.
	 */
	public boolean visit(IXAnnotationSign node) {
		return true;
	}

	/**
	 * Visits the javadoc reference separator node.
	 */
	public boolean visit(IXJavadocRefSeparator node) {
		return true;
	}

	/**
	 * Visits the extended modifier keyword node.
	 */
	public boolean visit(IXExtendedModifierKeyword node) {
		return true;
	}

	/**
	 * Visits the multiple bound symbol node.
	 */
	public boolean visit(IXMultipleBoundSymbol node) {
		return true;
	}

	/**
	 * Visits the union type node.
	 */
	public boolean visit(IXAbstractUnionType node) {
		// Intersection types have their own overload, declared next to the lambda one.
		return true;
	}

	/**
	 * Visits the multiple bound symbol node.
	 */
	public void endVisit(IXMultipleBoundSymbol node) {
	}

	/**
	 * Visits the extended modifier keyword node.
	 */
	public void endVisit(IXExtendedModifierKeyword node) {
	}

	/**
	 * Visits the javadoc reference separator node.
	 */
	public void endVisit(IXJavadocRefSeparator node) {
	}

	/**
	 * Visits the annotation sign node.
	 */
	public void endVisit(IXAnnotationSign node) {
	}

	/**
	 * Visits the static import keyword node.
	 */
	public void endVisit(IXStaticImportKeyword node) {
	}

	/**
	 * Visits the angle bracket block node.
	 */
	public void endVisit(IXAngleBracketBlock node) {
	}

	/**
	 * Visits the angle bracket node.
	 */
	public void endVisit(IXAngleBracket node) {
	}

	/**
	 * Visits the varargs node.
	 */
	public void endVisit(IXVarargs node) {
	}

	/**
	 * Visits the wildcard type node.
	 */
	public void endVisit(IXWildcardType node) {
	}

	/**
	 * Visits the type parameter node.
	 */
	public void endVisit(IXTypeParameter node) {
	}

	/**
	 * Visits the single member annotation node.
	 */
	public void endVisit(IXSingleMemberAnnotation node) {
	}

	/**
	 * Visits the qualified type node.
	 */
	public void endVisit(IXQualifiedType node) {
	}

	/**
	 * Visits the parameterized type node.
	 */
	public void endVisit(IXParameterizedType node) {
	}

	/**
	 * Visits the normal annotation node.
	 */
	public void endVisit(IXNormalAnnotation node) {
	}

	/**
	 * Visits the method reference parameter node.
	 */
	public void endVisit(IXMethodRefParameter node) {
	}

	/**
	 * Visits the method reference node.
	 */
	public void endVisit(IXMethodRef node) {
	}

	/**
	 * Visits the member value pair node.
	 */
	public void endVisit(IXMemberValuePair node) {
	}

	/**
	 * Visits the member reference node.
	 */
	public void endVisit(IXMemberRef node) {
	}

	/**
	 * Visits the marker annotation node.
	 */
	public void endVisit(IXMarkerAnnotation node) {
	}

	/**
	 * Visits the enum declaration node.
	 */
	public void endVisit(IXEnumDeclaration node) {
	}

	/**
	 * Visits the enum constant declaration node.
	 */
	public void endVisit(IXEnumConstantDeclaration node) {
	}

	/**
	 * Visits the enhanced for statement node.
	 */
	public void endVisit(IXEnhancedForStatement node) {
	}

	/**
	 * Visits the annotation type member declaration node.
	 */
	public void endVisit(IXAnnotationTypeMemberDeclaration node) {
	}

	/**
	 * Visits the annotation type declaration node.
	 */
	public void endVisit(IXAnnotationTypeDeclaration node) {
	}

	/**
	 * Visits the union type node.
	 */
	public void endVisit(IXAbstractUnionType node) {
	}

	/**
	 * Visits the intersection type node.
	 */
	public boolean visit(IXIntersectionType node) {
		return true;
	}

	/**
	 * Visits the intersection type node.
	 */
	public void endVisit(IXIntersectionType node) {
	}

	/**
	 * Visits the lambda expression node.
	 */
	public boolean visit(IXLambdaExpression node) {
		// Returning false skips the lambda's parameters and body, including the arrow token.
		return true;
	}

	/**
	 * Visits the lambda expression node.
	 */
	public void endVisit(IXLambdaExpression node) {
	}

	/**
	 * Visits the arrow node.
	 */
	public boolean visit(IXArrow xArrow) {
		return true;
	}

	/**
	 * Visits the arrow node.
	 */
	public void endVisit(IXArrow xArrow) {
	}

	/**
	 * Visits the name qualified type node.
	 */
	public boolean visit(IXNameQualifiedType xNameQualifiedType) {
		return true;
	}

	/**
	 * Visits the name qualified type node.
	 */
	public void endVisit(IXNameQualifiedType xNameQualifiedType) {
	}

	/**
	 * Visits the dimension node.
	 */
	public boolean visit(IXDimension xDimension) {
		return true;
	}

	/**
	 * Visits the dimension node.
	 */
	public void endVisit(IXDimension xDimension) {
	}

	/**
	 * Visits the creation reference node.
	 */
	public boolean visit(IXCreationReference xCreationReference) {
		// Creation references are kept apart from the other method reference overloads.
		return true;
	}

	/**
	 * Visits the creation reference node.
	 */
	public void endVisit(IXCreationReference xCreationReference) {
	}

	/**
	 * Visits the colon colon node.
	 */
	public boolean visit(IXColonColon node) {
		return true;
	}

	/**
	 * Visits the colon colon node.
	 */
	public void endVisit(IXColonColon node) {
	}

	/**
	 * Visits the expression method reference node.
	 */
	public boolean visit(IXExpressionMethodReference node) {
		return true;
	}

	/**
	 * Visits the expression method reference node.
	 */
	public void endVisit(IXExpressionMethodReference node) {
	}

	/**
	 * Visits the type method reference node.
	 */
	public boolean visit(IXTypeMethodReference node) {
		return true;
	}

	/**
	 * Visits the type method reference node.
	 */
	public void endVisit(IXTypeMethodReference node) {
	}

	/**
	 * Visits the super method reference node.
	 */
	public boolean visit(IXSuperMethodReference node) {
		return true;
	}

	/**
	 * Visits the super method reference node.
	 */
	public void endVisit(IXSuperMethodReference xSuperMethodReference) {
	}

	/**
	 * Visits the module declaration node.
	 */
	public boolean visit(IXModuleDeclaration xModuleDeclaration) {
		// Returning false skips every directive of the module.
		return true;
	}

	/**
	 * Visits the module declaration node.
	 */
	public void endVisit(IXModuleDeclaration xModuleDeclaration) {
	}

	/**
	 * Visits the module modifier node.
	 */
	public boolean visit(IXModuleModifier xModuleModifier) {
		return true;
	}

	/**
	 * Visits the module modifier node.
	 */
	public void endVisit(IXModuleModifier xModuleModifier) {
	}

	/**
	 * Visits the opens directive node.
	 */
	public boolean visit(IXOpensDirective xOpensDirective) {
		return true;
	}

	/**
	 * Visits the opens directive node.
	 */
	public void endVisit(IXOpensDirective xOpensDirective) {
	}

	/**
	 * Visits the exports directive node.
	 */
	public boolean visit(IXExportsDirective xExportsDirective) {
		return true;
	}

	/**
	 * Visits the exports directive node.
	 */
	public void endVisit(IXExportsDirective xExportsDirective) {
	}

	/**
	 * Visits the requires directive node.
	 */
	public boolean visit(IXRequiresDirective xRequiresDirective) {
		return true;
	}

	/**
	 * Visits the requires directive node.
	 */
	public void endVisit(IXRequiresDirective xRequiresDirective) {
	}

	/**
	 * Visits the uses directive node.
	 */
	public boolean visit(IXUsesDirective xUsesDirective) {
		return true;
	}

	/**
	 * Visits the uses directive node.
	 */
	public void endVisit(IXUsesDirective xUsesDirective) {
	}

	/**
	 * Visits the provides directive node.
	 */
	public boolean visit(IXProvidesDirective xProvidesDirective) {
		return true;
	}

	/**
	 * Visits the provides directive node.
	 */
	public void endVisit(IXProvidesDirective xProvidesDirective) {
	}

	/**
	 * Visits the pattern instance of expression.
	 */
	public boolean visit(IXPatternInstanceOfExpression expression) {
		// This overload is separate from the plain instanceof one.
		return true;
	}

	/**
	 * Visits the pattern instance of expression.
	 */
	public void endVisit(IXPatternInstanceOfExpression expression) {
	}

	/**
	 * Visits the type pattern node.
	 */
	public boolean visit(IXTypePattern typePattern) {
		return true;
	}

	/**
	 * Visits the type pattern node.
	 */
	public void endVisit(IXTypePattern typePattern) {
	}

	/**
	 * Visits the null pattern node.
	 */
	public boolean visit(IXNullPattern nullPattern) {
		return true;
	}

	/**
	 * Visits the null pattern node.
	 */
	public void endVisit(IXNullPattern nullPattern) {
	}

	/**
	 * Visits the case default expression node.
	 */
	public boolean visit(IXCaseDefaultExpression caseDefaultExpression) {
		return true;
	}

	/**
	 * Visits the case default expression node.
	 */
	public void endVisit(IXCaseDefaultExpression caseDefaultExpression) {
	}

	/**
	 * Visits the guarded pattern node.
	 */
	public boolean visit(IXGuardedPattern guardedPattern) {
		// Returning false hides the guard's pattern from the type, record and null pattern
		// callbacks.
		return true;
	}

	/**
	 * Visits the guarded pattern node.
	 */
	public void endVisit(IXGuardedPattern guardedPattern) {
	}

	/**
	 * Visits the record pattern node.
	 */
	public boolean visit(IXRecordPattern recordPattern) {
		// Record patterns can nest, so returning false prunes every pattern beneath this one.
		return true;
	}

	/**
	 * Visits the record pattern node.
	 */
	public void endVisit(IXRecordPattern recordPattern) {
	}

}
