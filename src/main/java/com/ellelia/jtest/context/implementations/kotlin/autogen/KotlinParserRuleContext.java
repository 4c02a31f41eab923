/*
 * Routes a parse-tree node to the matching method of a Kotlin-specific visitor, so that callers
 * can walk a Kotlin parse tree with typed callbacks. A caller hands any ParseTreeVisitor to
 * accept; a KotlinParserVisitor gets the node passed to the method for its rule, and any other
 * visitor gets the plain child walk from ANTLR. The choice is made from the node's rule index
 * alone, so each context subclass must report the rule index that belongs to its own class. The
 * visitor's return value is passed straight back as the result of accept, and no state is kept
 * between calls.
 */
package com.ellelia.jtest.context.implementations.kotlin.autogen;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Super class of the contexts of {@link KotlinParser}: hands each node to its method of a
 * {@link KotlinParserVisitor}, as the parser is generated without a visitor of its own.
 */
class KotlinParserRuleContext extends ParserRuleContext {

	/**
	 * Leaves the parent null and the invoking state at the ANTLR default, so a node built this way
	 * is a detached root until a caller links it into a tree. Package-private, like the class, so
	 * only code in this package can create or extend these contexts.
	 */
	KotlinParserRuleContext() {
	}

	/**
	 * Links the new node under parent and records the parser state that invoked the rule. Both
	 * values are stored by ParserRuleContext; this class adds no fields of its own, so these two
	 * constructors are the only state set here.
	 */
	KotlinParserRuleContext(ParserRuleContext parent, int invokingStateNumber) {
		super(parent, invokingStateNumber);
	}

	/**
	 * Called by a visitor's visit method on a node, and in turn calls back into that visitor,
	 * which is the double dispatch ANTLR trees use. The result type T comes from the visitor, so
	 * whatever the chosen visit method returns, including null, is what accept returns.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A visitor that does not implement KotlinParserVisitor has no rule-specific methods to
		// call, so it is asked to visit this node's children instead. For example, a generic
		// ParseTreeVisitor that only counts leaves still walks the whole Kotlin tree through this
		// branch without any of the casts below being reached.
		if (!(visitor instanceof KotlinParserVisitor)) {
			// Hands this node back to the visitor's own visitChildren, which decides how child
			// results are combined; this class does not aggregate anything itself.
			return visitor.visitChildren(this);
		}
		// Unchecked cast: the instanceof test above cannot check the generic argument because it
		// is erased at run time, so a visitor declared for a different result type would only fail
		// later where its result is used. Reusing the caller's bound ? extends T lets every case
		// return the visitor's result as T with no further cast.
		KotlinParserVisitor<? extends T> v = (KotlinParserVisitor<? extends T>) visitor;
		// getRuleIndex is overridden per context subclass to name its grammar rule; RuleContext
		// returns -1 when it is not overridden, which matches no case and lands in the default
		// branch. Each case label must be a distinct compile-time constant, so two rules sharing
		// one index would not compile.
		switch (getRuleIndex()) {
		// Each case pairs one rule constant with one visit method and one context class, and
		// returns at once, so there is no fall-through. Worked example: a node whose getRuleIndex
		// equals RULE_kotlinFile is cast to KotlinFileContext and passed to visitKotlinFile, and
		// that method's return value becomes the result of accept.
		case KotlinParser.RULE_kotlinFile: return v.visitKotlinFile((KotlinParser.KotlinFileContext) this);
		case KotlinParser.RULE_script: return v.visitScript((KotlinParser.ScriptContext) this);
		case KotlinParser.RULE_shebangLine: return v.visitShebangLine((KotlinParser.ShebangLineContext) this);
		case KotlinParser.RULE_fileAnnotation: return v.visitFileAnnotation((KotlinParser.FileAnnotationContext) this);
		case KotlinParser.RULE_packageHeader: return v.visitPackageHeader((KotlinParser.PackageHeaderContext) this);
		case KotlinParser.RULE_importList: return v.visitImportList((KotlinParser.ImportListContext) this);
		case KotlinParser.RULE_importHeader: return v.visitImportHeader((KotlinParser.ImportHeaderContext) this);
		case KotlinParser.RULE_importAlias: return v.visitImportAlias((KotlinParser.ImportAliasContext) this);
		case KotlinParser.RULE_topLevelObject: return v.visitTopLevelObject((KotlinParser.TopLevelObjectContext) this);
		case KotlinParser.RULE_typeAlias: return v.visitTypeAlias((KotlinParser.TypeAliasContext) this);
		// The cast in each case is checked at run time: if a node reported RULE_declaration while
		// not being a DeclarationContext, a ClassCastException would be thrown here rather than
		// the node being sent to the wrong method.
		case KotlinParser.RULE_declaration: return v.visitDeclaration((KotlinParser.DeclarationContext) this);
		case KotlinParser.RULE_classDeclaration: return v.visitClassDeclaration((KotlinParser.ClassDeclarationContext) this);
		case KotlinParser.RULE_primaryConstructor: return v.visitPrimaryConstructor((KotlinParser.PrimaryConstructorContext) this);
		case KotlinParser.RULE_classBody: return v.visitClassBody((KotlinParser.ClassBodyContext) this);
		case KotlinParser.RULE_classParameters: return v.visitClassParameters((KotlinParser.ClassParametersContext) this);
		case KotlinParser.RULE_classParameter: return v.visitClassParameter((KotlinParser.ClassParameterContext) this);
		case KotlinParser.RULE_delegationSpecifiers: return v.visitDelegationSpecifiers((KotlinParser.DelegationSpecifiersContext) this);
		case KotlinParser.RULE_delegationSpecifier: return v.visitDelegationSpecifier((KotlinParser.DelegationSpecifierContext) this);
		case KotlinParser.RULE_constructorInvocation: return v.visitConstructorInvocation((KotlinParser.ConstructorInvocationContext) this);
		case KotlinParser.RULE_annotatedDelegationSpecifier: return v.visitAnnotatedDelegationSpecifier((KotlinParser.AnnotatedDelegationSpecifierContext) this);
		case KotlinParser.RULE_explicitDelegation: return v.visitExplicitDelegation((KotlinParser.ExplicitDelegationContext) this);
		// The order of case labels has no effect on which method runs, because the switch matches
		// on the value of the rule index; cases can be added or moved anywhere in this list.
		case KotlinParser.RULE_typeParameters: return v.visitTypeParameters((KotlinParser.TypeParametersContext) this);
		case KotlinParser.RULE_typeParameter: return v.visitTypeParameter((KotlinParser.TypeParameterContext) this);
		case KotlinParser.RULE_typeConstraints: return v.visitTypeConstraints((KotlinParser.TypeConstraintsContext) this);
		case KotlinParser.RULE_typeConstraint: return v.visitTypeConstraint((KotlinParser.TypeConstraintContext) this);
		case KotlinParser.RULE_classMemberDeclarations: return v.visitClassMemberDeclarations((KotlinParser.ClassMemberDeclarationsContext) this);
		case KotlinParser.RULE_classMemberDeclaration: return v.visitClassMemberDeclaration((KotlinParser.ClassMemberDeclarationContext) this);
		case KotlinParser.RULE_anonymousInitializer: return v.visitAnonymousInitializer((KotlinParser.AnonymousInitializerContext) this);
		case KotlinParser.RULE_companionObject: return v.visitCompanionObject((KotlinParser.CompanionObjectContext) this);
		case KotlinParser.RULE_functionValueParameters: return v.visitFunctionValueParameters((KotlinParser.FunctionValueParametersContext) this);
		case KotlinParser.RULE_functionValueParameter: return v.visitFunctionValueParameter((KotlinParser.FunctionValueParameterContext) this);
		case KotlinParser.RULE_functionDeclaration: return v.visitFunctionDeclaration((KotlinParser.FunctionDeclarationContext) this);
		case KotlinParser.RULE_functionBody: return v.visitFunctionBody((KotlinParser.FunctionBodyContext) this);
		case KotlinParser.RULE_variableDeclaration: return v.visitVariableDeclaration((KotlinParser.VariableDeclarationContext) this);
		case KotlinParser.RULE_multiVariableDeclaration: return v.visitMultiVariableDeclaration((KotlinParser.MultiVariableDeclarationContext) this);
		case KotlinParser.RULE_propertyDeclaration: return v.visitPropertyDeclaration((KotlinParser.PropertyDeclarationContext) this);
		case KotlinParser.RULE_propertyDelegate: return v.visitPropertyDelegate((KotlinParser.PropertyDelegateContext) this);
		case KotlinParser.RULE_getter: return v.visitGetter((KotlinParser.GetterContext) this);
		case KotlinParser.RULE_setter: return v.visitSetter((KotlinParser.SetterContext) this);
		case KotlinParser.RULE_parametersWithOptionalType: return v.visitParametersWithOptionalType((KotlinParser.ParametersWithOptionalTypeContext) this);
		case KotlinParser.RULE_functionValueParameterWithOptionalType: return v.visitFunctionValueParameterWithOptionalType((KotlinParser.FunctionValueParameterWithOptionalTypeContext) this);
		case KotlinParser.RULE_parameterWithOptionalType: return v.visitParameterWithOptionalType((KotlinParser.ParameterWithOptionalTypeContext) this);
		case KotlinParser.RULE_parameter: return v.visitParameter((KotlinParser.ParameterContext) this);
		case KotlinParser.RULE_objectDeclaration: return v.visitObjectDeclaration((KotlinParser.ObjectDeclarationContext) this);
		case KotlinParser.RULE_secondaryConstructor: return v.visitSecondaryConstructor((KotlinParser.SecondaryConstructorContext) this);
		case KotlinParser.RULE_constructorDelegationCall: return v.visitConstructorDelegationCall((KotlinParser.ConstructorDelegationCallContext) this);
		case KotlinParser.RULE_enumClassBody: return v.visitEnumClassBody((KotlinParser.EnumClassBodyContext) this);
		case KotlinParser.RULE_enumEntries: return v.visitEnumEntries((KotlinParser.EnumEntriesContext) this);
		case KotlinParser.RULE_enumEntry: return v.visitEnumEntry((KotlinParser.EnumEntryContext) this);
		// The cases from RULE_type through RULE_definitelyNonNullableType follow the same pattern:
		// rule index in, typed context out to the visitor method of the same name.
		case KotlinParser.RULE_type: return v.visitType((KotlinParser.TypeContext) this);
		case KotlinParser.RULE_typeReference: return v.visitTypeReference((KotlinParser.TypeReferenceContext) this);
		case KotlinParser.RULE_nullableType: return v.visitNullableType((KotlinParser.NullableTypeContext) this);
		case KotlinParser.RULE_quest: return v.visitQuest((KotlinParser.QuestContext) this);
		case KotlinParser.RULE_userType: return v.visitUserType((KotlinParser.UserTypeContext) this);
		case KotlinParser.RULE_simpleUserType: return v.visitSimpleUserType((KotlinParser.SimpleUserTypeContext) this);
		case KotlinParser.RULE_typeProjection: return v.visitTypeProjection((KotlinParser.TypeProjectionContext) this);
		case KotlinParser.RULE_typeProjectionModifiers: return v.visitTypeProjectionModifiers((KotlinParser.TypeProjectionModifiersContext) this);
		case KotlinParser.RULE_typeProjectionModifier: return v.visitTypeProjectionModifier((KotlinParser.TypeProjectionModifierContext) this);
		case KotlinParser.RULE_functionType: return v.visitFunctionType((KotlinParser.FunctionTypeContext) this);
		case KotlinParser.RULE_functionTypeParameters: return v.visitFunctionTypeParameters((KotlinParser.FunctionTypeParametersContext) this);
		case KotlinParser.RULE_parenthesizedType: return v.visitParenthesizedType((KotlinParser.ParenthesizedTypeContext) this);
		case KotlinParser.RULE_receiverType: return v.visitReceiverType((KotlinParser.ReceiverTypeContext) this);
		case KotlinParser.RULE_parenthesizedUserType: return v.visitParenthesizedUserType((KotlinParser.ParenthesizedUserTypeContext) this);
		case KotlinParser.RULE_definitelyNonNullableType: return v.visitDefinitelyNonNullableType((KotlinParser.DefinitelyNonNullableTypeContext) this);
		// A rule that had no case in this switch would still be accepted, but its nodes would go
		// through the default branch to visitChildren, so a KotlinParserVisitor would never see
		// them in a method of their own. Adding a rule therefore means adding a case here together
		// with a matching visitor method.
		case KotlinParser.RULE_statements: return v.visitStatements((KotlinParser.StatementsContext) this);
		case KotlinParser.RULE_statement: return v.visitStatement((KotlinParser.StatementContext) this);
		case KotlinParser.RULE_label: return v.visitLabel((KotlinParser.LabelContext) this);
		case KotlinParser.RULE_controlStructureBody: return v.visitControlStructureBody((KotlinParser.ControlStructureBodyContext) this);
		case KotlinParser.RULE_block: return v.visitBlock((KotlinParser.BlockContext) this);
		case KotlinParser.RULE_loopStatement: return v.visitLoopStatement((KotlinParser.LoopStatementContext) this);
		case KotlinParser.RULE_forStatement: return v.visitForStatement((KotlinParser.ForStatementContext) this);
		case KotlinParser.RULE_whileStatement: return v.visitWhileStatement((KotlinParser.WhileStatementContext) this);
		case KotlinParser.RULE_doWhileStatement: return v.visitDoWhileStatement((KotlinParser.DoWhileStatementContext) this);
		case KotlinParser.RULE_assignment: return v.visitAssignment((KotlinParser.AssignmentContext) this);
		case KotlinParser.RULE_semi: return v.visitSemi((KotlinParser.SemiContext) this);
		case KotlinParser.RULE_semis: return v.visitSemis((KotlinParser.SemisContext) this);
		// Worked example: for a node reporting RULE_expression, visitExpression receives it as an
		// ExpressionContext; if that method in turn visits the node's children, each child's own
		// accept runs this switch again with that child's rule index, which is how a whole subtree
		// is walked one node at a time.
		case KotlinParser.RULE_expression: return v.visitExpression((KotlinParser.ExpressionContext) this);
		case KotlinParser.RULE_disjunction: return v.visitDisjunction((KotlinParser.DisjunctionContext) this);
		case KotlinParser.RULE_conjunction: return v.visitConjunction((KotlinParser.ConjunctionContext) this);
		case KotlinParser.RULE_equality: return v.visitEquality((KotlinParser.EqualityContext) this);
		case KotlinParser.RULE_comparison: return v.visitComparison((KotlinParser.ComparisonContext) this);
		case KotlinParser.RULE_genericCallLikeComparison: return v.visitGenericCallLikeComparison((KotlinParser.GenericCallLikeComparisonContext) this);
		case KotlinParser.RULE_infixOperation: return v.visitInfixOperation((KotlinParser.InfixOperationContext) this);
		case KotlinParser.RULE_elvisExpression: return v.visitElvisExpression((KotlinParser.ElvisExpressionContext) this);
		case KotlinParser.RULE_elvis: return v.visitElvis((KotlinParser.ElvisContext) this);
		case KotlinParser.RULE_infixFunctionCall: return v.visitInfixFunctionCall((KotlinParser.InfixFunctionCallContext) this);
		case KotlinParser.RULE_rangeExpression: return v.visitRangeExpression((KotlinParser.RangeExpressionContext) this);
		case KotlinParser.RULE_additiveExpression: return v.visitAdditiveExpression((KotlinParser.AdditiveExpressionContext) this);
		case KotlinParser.RULE_multiplicativeExpression: return v.visitMultiplicativeExpression((KotlinParser.MultiplicativeExpressionContext) this);
		case KotlinParser.RULE_asExpression: return v.visitAsExpression((KotlinParser.AsExpressionContext) this);
		case KotlinParser.RULE_prefixUnaryExpression: return v.visitPrefixUnaryExpression((KotlinParser.PrefixUnaryExpressionContext) this);
		case KotlinParser.RULE_unaryPrefix: return v.visitUnaryPrefix((KotlinParser.UnaryPrefixContext) this);
		case KotlinParser.RULE_postfixUnaryExpression: return v.visitPostfixUnaryExpression((KotlinParser.PostfixUnaryExpressionContext) this);
		case KotlinParser.RULE_postfixUnarySuffix: return v.visitPostfixUnarySuffix((KotlinParser.PostfixUnarySuffixContext) this);
		case KotlinParser.RULE_directlyAssignableExpression: return v.visitDirectlyAssignableExpression((KotlinParser.DirectlyAssignableExpressionContext) this);
		case KotlinParser.RULE_parenthesizedDirectlyAssignableExpression: return v.visitParenthesizedDirectlyAssignableExpression((KotlinParser.ParenthesizedDirectlyAssignableExpressionContext) this);
		case KotlinParser.RULE_assignableExpression: return v.visitAssignableExpression((KotlinParser.AssignableExpressionContext) this);
		case KotlinParser.RULE_parenthesizedAssignableExpression: return v.visitParenthesizedAssignableExpression((KotlinParser.ParenthesizedAssignableExpressionContext) this);
		case KotlinParser.RULE_assignableSuffix: return v.visitAssignableSuffix((KotlinParser.AssignableSuffixContext) this);
		case KotlinParser.RULE_indexingSuffix: return v.visitIndexingSuffix((KotlinParser.IndexingSuffixContext) this);
		case KotlinParser.RULE_navigationSuffix: return v.visitNavigationSuffix((KotlinParser.NavigationSuffixContext) this);
		case KotlinParser.RULE_callSuffix: return v.visitCallSuffix((KotlinParser.CallSuffixContext) this);
		case KotlinParser.RULE_annotatedLambda: return v.visitAnnotatedLambda((KotlinParser.AnnotatedLambdaContext) this);
		case KotlinParser.RULE_typeArguments: return v.visitTypeArguments((KotlinParser.TypeArgumentsContext) this);
		case KotlinParser.RULE_valueArguments: return v.visitValueArguments((KotlinParser.ValueArgumentsContext) this);
		case KotlinParser.RULE_valueArgument: return v.visitValueArgument((KotlinParser.ValueArgumentContext) this);
		// Dispatch cost does not depend on the depth of the tree: each call to accept does one
		// instanceof test, one switch on an int and one cast before handing control to the
		// visitor.
		case KotlinParser.RULE_primaryExpression: return v.visitPrimaryExpression((KotlinParser.PrimaryExpressionContext) this);
		case KotlinParser.RULE_parenthesizedExpression: return v.visitParenthesizedExpression((KotlinParser.ParenthesizedExpressionContext) this);
		case KotlinParser.RULE_collectionLiteral: return v.visitCollectionLiteral((KotlinParser.CollectionLiteralContext) this);
		case KotlinParser.RULE_literalConstant: return v.visitLiteralConstant((KotlinParser.LiteralConstantContext) this);
		case KotlinParser.RULE_stringLiteral: return v.visitStringLiteral((KotlinParser.StringLiteralContext) this);
		case KotlinParser.RULE_lineStringLiteral: return v.visitLineStringLiteral((KotlinParser.LineStringLiteralContext) this);
		case KotlinParser.RULE_multiLineStringLiteral: return v.visitMultiLineStringLiteral((KotlinParser.MultiLineStringLiteralContext) this);
		case KotlinParser.RULE_lineStringContent: return v.visitLineStringContent((KotlinParser.LineStringContentContext) this);
		case KotlinParser.RULE_lineStringExpression: return v.visitLineStringExpression((KotlinParser.LineStringExpressionContext) this);
		case KotlinParser.RULE_multiLineStringContent: return v.visitMultiLineStringContent((KotlinParser.MultiLineStringContentContext) this);
		case KotlinParser.RULE_multiLineStringExpression: return v.visitMultiLineStringExpression((KotlinParser.MultiLineStringExpressionContext) this);
		case KotlinParser.RULE_lambdaLiteral: return v.visitLambdaLiteral((KotlinParser.LambdaLiteralContext) this);
		case KotlinParser.RULE_lambdaParameters: return v.visitLambdaParameters((KotlinParser.LambdaParametersContext) this);
		case KotlinParser.RULE_lambdaParameter: return v.visitLambdaParameter((KotlinParser.LambdaParameterContext) this);
		case KotlinParser.RULE_anonymousFunction: return v.visitAnonymousFunction((KotlinParser.AnonymousFunctionContext) this);
		case KotlinParser.RULE_functionLiteral: return v.visitFunctionLiteral((KotlinParser.FunctionLiteralContext) this);
		case KotlinParser.RULE_objectLiteral: return v.visitObjectLiteral((KotlinParser.ObjectLiteralContext) this);
		case KotlinParser.RULE_thisExpression: return v.visitThisExpression((KotlinParser.ThisExpressionContext) this);
		case KotlinParser.RULE_superExpression: return v.visitSuperExpression((KotlinParser.SuperExpressionContext) this);
		// Each method called here receives the node itself, not a copy, so changes a visitor makes
		// to the node or its children are seen by every later visit of the same tree.
		case KotlinParser.RULE_ifExpression: return v.visitIfExpression((KotlinParser.IfExpressionContext) this);
		case KotlinParser.RULE_whenSubject: return v.visitWhenSubject((KotlinParser.WhenSubjectContext) this);
		case KotlinParser.RULE_whenExpression: return v.visitWhenExpression((KotlinParser.WhenExpressionContext) this);
		case KotlinParser.RULE_whenEntry: return v.visitWhenEntry((KotlinParser.WhenEntryContext) this);
		case KotlinParser.RULE_whenCondition: return v.visitWhenCondition((KotlinParser.WhenConditionContext) this);
		case KotlinParser.RULE_rangeTest: return v.visitRangeTest((KotlinParser.RangeTestContext) this);
		case KotlinParser.RULE_typeTest: return v.visitTypeTest((KotlinParser.TypeTestContext) this);
		case KotlinParser.RULE_tryExpression: return v.visitTryExpression((KotlinParser.TryExpressionContext) this);
		case KotlinParser.RULE_catchBlock: return v.visitCatchBlock((KotlinParser.CatchBlockContext) this);
		case KotlinParser.RULE_finallyBlock: return v.visitFinallyBlock((KotlinParser.FinallyBlockContext) this);
		case KotlinParser.RULE_jumpExpression: return v.visitJumpExpression((KotlinParser.JumpExpressionContext) this);
		case KotlinParser.RULE_callableReference: return v.visitCallableReference((KotlinParser.CallableReferenceContext) this);
		case KotlinParser.RULE_assignmentAndOperator: return v.visitAssignmentAndOperator((KotlinParser.AssignmentAndOperatorContext) this);
		// The cases from RULE_assignmentAndOperator through RULE_safeNav use the same one-line
		// form; a visitor that wants only some of them can still reach the rest through the
		// visitChildren route its own methods choose.
		case KotlinParser.RULE_equalityOperator: return v.visitEqualityOperator((KotlinParser.EqualityOperatorContext) this);
		case KotlinParser.RULE_comparisonOperator: return v.visitComparisonOperator((KotlinParser.ComparisonOperatorContext) this);
		case KotlinParser.RULE_inOperator: return v.visitInOperator((KotlinParser.InOperatorContext) this);
		case KotlinParser.RULE_isOperator: return v.visitIsOperator((KotlinParser.IsOperatorContext) this);
		case KotlinParser.RULE_additiveOperator: return v.visitAdditiveOperator((KotlinParser.AdditiveOperatorContext) this);
		case KotlinParser.RULE_multiplicativeOperator: return v.visitMultiplicativeOperator((KotlinParser.MultiplicativeOperatorContext) this);
		case KotlinParser.RULE_asOperator: return v.visitAsOperator((KotlinParser.AsOperatorContext) this);
		case KotlinParser.RULE_prefixUnaryOperator: return v.visitPrefixUnaryOperator((KotlinParser.PrefixUnaryOperatorContext) this);
		case KotlinParser.RULE_postfixUnaryOperator: return v.visitPostfixUnaryOperator((KotlinParser.PostfixUnaryOperatorContext) this);
		case KotlinParser.RULE_excl: return v.visitExcl((KotlinParser.ExclContext) this);
		case KotlinParser.RULE_memberAccessOperator: return v.visitMemberAccessOperator((KotlinParser.MemberAccessOperatorContext) this);
		case KotlinParser.RULE_safeNav: return v.visitSafeNav((KotlinParser.SafeNavContext) this);
		// The cases from RULE_modifiers through RULE_platformModifier continue the same mapping;
		// none of them inspects the node's text or tokens, so the method chosen depends only on
		// the rule index.
		case KotlinParser.RULE_modifiers: return v.visitModifiers((KotlinParser.ModifiersContext) this);
		case KotlinParser.RULE_parameterModifiers: return v.visitParameterModifiers((KotlinParser.ParameterModifiersContext) this);
		case KotlinParser.RULE_modifier: return v.visitModifier((KotlinParser.ModifierContext) this);
		case KotlinParser.RULE_typeModifiers: return v.visitTypeModifiers((KotlinParser.TypeModifiersContext) this);
		case KotlinParser.RULE_typeModifier: return v.visitTypeModifier((KotlinParser.TypeModifierContext) this);
		case KotlinParser.RULE_classModifier: return v.visitClassModifier((KotlinParser.ClassModifierContext) this);
		case KotlinParser.RULE_memberModifier: return v.visitMemberModifier((KotlinParser.MemberModifierContext) this);
		case KotlinParser.RULE_visibilityModifier: return v.visitVisibilityModifier((KotlinParser.VisibilityModifierContext) this);
		case KotlinParser.RULE_varianceModifier: return v.visitVarianceModifier((KotlinParser.VarianceModifierContext) this);
		case KotlinParser.RULE_typeParameterModifiers: return v.visitTypeParameterModifiers((KotlinParser.TypeParameterModifiersContext) this);
		case KotlinParser.RULE_typeParameterModifier: return v.visitTypeParameterModifier((KotlinParser.TypeParameterModifierContext) this);
		case KotlinParser.RULE_functionModifier: return v.visitFunctionModifier((KotlinParser.FunctionModifierContext) this);
		case KotlinParser.RULE_propertyModifier: return v.visitPropertyModifier((KotlinParser.PropertyModifierContext) this);
		case KotlinParser.RULE_inheritanceModifier: return v.visitInheritanceModifier((KotlinParser.InheritanceModifierContext) this);
		case KotlinParser.RULE_parameterModifier: return v.visitParameterModifier((KotlinParser.ParameterModifierContext) this);
		case KotlinParser.RULE_reificationModifier: return v.visitReificationModifier((KotlinParser.ReificationModifierContext) this);
		case KotlinParser.RULE_platformModifier: return v.visitPlatformModifier((KotlinParser.PlatformModifierContext) this);
		// The annotation cases keep the same shape: the node is cast once to its own context
		// class, passed to the visitor method of the same name, and that result is returned
		// unchanged.
		case KotlinParser.RULE_annotation: return v.visitAnnotation((KotlinParser.AnnotationContext) this);
		case KotlinParser.RULE_singleAnnotation: return v.visitSingleAnnotation((KotlinParser.SingleAnnotationContext) this);
		case KotlinParser.RULE_multiAnnotation: return v.visitMultiAnnotation((KotlinParser.MultiAnnotationContext) this);
		case KotlinParser.RULE_annotationUseSiteTarget: return v.visitAnnotationUseSiteTarget((KotlinParser.AnnotationUseSiteTargetContext) this);
		case KotlinParser.RULE_unescapedAnnotation: return v.visitUnescapedAnnotation((KotlinParser.UnescapedAnnotationContext) this);
		// The cases for RULE_simpleIdentifier and RULE_identifier are the last two named rules in
		// this switch; any rule index after them reaches the default branch.
		case KotlinParser.RULE_simpleIdentifier: return v.visitSimpleIdentifier((KotlinParser.SimpleIdentifierContext) this);
		case KotlinParser.RULE_identifier: return v.visitIdentifier((KotlinParser.IdentifierContext) this);
		// Reached for any rule index not listed above, including -1; the node is then treated the
		// same way as with a non-Kotlin visitor, so traversal goes on through its children instead
		// of failing.
		default: return visitor.visitChildren(this);
		}
	}
}
