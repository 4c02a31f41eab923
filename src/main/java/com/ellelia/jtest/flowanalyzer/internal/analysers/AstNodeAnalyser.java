package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.ExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.ClassFieldsDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptorStack;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.INamedVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.MethodParameterScope;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.VariableVisibilityScope;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelLambdaMethod;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.List;

/**
 * Analyser of Abstract Syntax Tree node
 */
public abstract class AstNodeAnalyser{

	private SourceLocation _srcLocation= null;
	protected CfgBuildingContext _context;
	
	
	AstNodeAnalyser( CfgBuildingContext context ) {
		_context= context;
	}

	/**
	 * Performs the analysis of AST node
	 * 
	 * @throws GraphCreationException
	 * @throws LanguageModelException 
	 */
	public abstract IRWCfg analyse() throws GraphCreationException, LanguageModelException;
	
	protected ILValue findNamedVariable(VariableVisibilityScope scope, IXSimpleName name) throws LanguageModelException {
		// The name must resolve to a variable binding, or the cast fails. Fields are resolved
		// through their declaring class; everything else is looked up by name from the given
		// scope.
		IXVariableBinding variableBinding = (IXVariableBinding) name.resolveBinding();
		if (variableBinding.isField()) {
			return findField(variableBinding, name);
		} else {
			String bindingName = variableBinding.getName();
			return findLocalVariable(scope, getContext().getBuilder(), bindingName, getContext());
		}
	}

	protected ILValue findField(IXVariableBinding variableBinding, IXASTNode originator) throws LanguageModelException {
		String fieldName= variableBinding.getName();
		IModelMethod method= getContext().getBuilder().getMethod();
		IModelProject project = method.getProject();
		
		IXTypeBinding declaringClass= variableBinding.getDeclaringClass();
		// The field descriptor is looked up on the class that declares the field, which may differ
		// from the class of the current method.
		IModelType declType= JavaModelFactory.INSTANCE.getType(declaringClass, project);
		return ClassFieldsDescriptor.getDescriptor(declType).getVariable(fieldName, getBuilder());
	}
			
	/**
	 * Analyzes sub-expression and appends it to given CFG.
	 * 
	 * @param expression the sub-expression that should be translated.
	 * @param graph the CFG to append the resulting expressions to, can't be null.
	 * @return simple expression corresponding to sub-expression passed in <var>expression</var> parameter.
	 * @throws GraphCreationException
	 * @throws LanguageModelException 
	 */
	protected final ISimpleExpression getSubExpressionValue( IXExpression expression, IRWCfg graph ) throws GraphCreationException, LanguageModelException {
		IModelGeneralType tempVarType = resolveExpressionGeneralType(expression);
		TemporaryVariable tempVar = getBuilder().createTemporaryVariable( tempVarType, getSourceLocationForTemporaryVariable(expression) );
		PseudoExpressionAnalyser analyser = PseudoExpressionAnalyser.findAnalyser(expression, tempVar, getContext(), true);
		IExpression expressionAst = analyser.analyseExpression( graph );
		// A simple result is returned directly and the temporary variable is left undefined. Any
		// other non-null result is assigned to the temporary, and the temporary is returned. When
		// the analyser returns null, no definition is appended here.
		if (expressionAst instanceof ISimpleExpression) {
			return (ISimpleExpression)expressionAst;
		} else if (expressionAst != null) {
			graph.append(analyser.getBuilder().createDefinition(tempVar, expressionAst, true, analyser.getSourceLocation()));
		}
		return tempVar;
	}

	private SourceLocation getSourceLocationForTemporaryVariable(IXExpression expression) {
		// Only array creations, method invocations and string-concatenation infix expressions give the temporary a
		// source location. Every other expression gets null.
		switch(expression.getNodeType()) {
		case IXASTNode.INFIX_EXPRESSION:
			if (!StringConcatenationAnalyser.isStringConcatenation((IXInfixExpression)expression)) {
				return null;
			}
			break;
		case IXASTNode.ARRAY_CREATION: // fall-through
		case IXASTNode.METHOD_INVOCATION:
			break;
		default:
			return null;
		}
		return getSourceLocation(expression);
	}

	public static IModelGeneralType resolveGeneralType(IXType type, IModelProject project, CfgBuildingContext context) {
		return resolveGeneralType(type, 0, project, context);
	}

	public static IModelGeneralType resolveGeneralType(IXType type, int extraDimensions, IModelProject project, CfgBuildingContext context) {
		if (type instanceof IXIntersectionType) {
			return JavaModelFactory.INSTANCE.getGeneralType((IXIntersectionType)type, project, context.getBuilder().getMethod());
		}
		IXTypeBinding typeBinding= type.resolveBinding();
		return resolveBindingGeneralType(typeBinding, extraDimensions, project, context);
	}

	protected IModelGeneralType resolveExpressionGeneralType(IXExpression expression) throws GraphCreationException {
		return resolveExpressionGeneralType(expression, getProject(), getContext());
	}

	/**
	 * Resolves the type of the temporary variable for given expression.
	 */
	protected static IModelGeneralType resolveExpressionGeneralType(IXExpression expression, IModelProject project, CfgBuildingContext context) {
		IXTypeBinding typeBinding= expression.resolveTypeBinding();
		// A wildcard type is replaced by its erasure before the general type is resolved.
		IXTypeBinding wildCardBinding = typeBinding!=null ? typeBinding.getWildcard() : null;
		typeBinding = wildCardBinding!=null ? wildCardBinding.getErasure() : typeBinding;
		// A missing binding is accepted only for a pattern instanceof, even inside parentheses,
		// which is typed as boolean. Any other expression without a binding throws
		// IllegalArgumentException.
		if(typeBinding==null) {
			// Without a type binding, unwrap parenthesized expressions first.
			// A pattern instanceof expression is typed as boolean.
			IXExpression unwrapped = expression;
			while(unwrapped instanceof IXParenthesizedExpression) {
				unwrapped = ((IXParenthesizedExpression)unwrapped).getExpression();
			}

			if(unwrapped instanceof IXPatternInstanceOfExpression) {
				return context.getBuilder().getLanguageDialect().getPrimitiveBoolean();
			} else {
				throw new IllegalArgumentException("Type binding is null");
			}
		}
		return resolveBindingGeneralType(typeBinding, project, context);
	}
	
	public static IModelGeneralType resolveBindingGeneralType(IXTypeBinding typeBinding, int extraDimensions, IModelProject project, CfgBuildingContext context) {
		// Only a positive count wraps the binding in an array type. Zero or a negative count keeps
		// the binding unchanged.
		if (extraDimensions > 0) {
			typeBinding= typeBinding.createArrayType(extraDimensions);
		}
		return resolveBindingGeneralType(typeBinding, project, context);
	}
	
	public static IModelGeneralType resolveBindingGeneralType(IXTypeBinding typeBinding, IModelProject project, CfgBuildingContext context) {
		return JavaModelFactory.INSTANCE.getGeneralType(typeBinding, project, context.getBuilder().getMethod());
	}
	
	protected IModelProject getProject() {
		return getBuilder().getMethod().getProject();
	}
	
	public final CfgBuildingContext getContext() {
		return _context;
	}
	
	
	/**
	 * @param context Should not be null.
	 */
	public final void setContext(CfgBuildingContext context) {
		_context= context ;
	}
	
	protected CfgBuilder getBuilder() {
		return getContext().getBuilder();
	}

	protected final IModelGeneralType getBooleanType() {
		return getLanguageDialect().getPrimitiveBoolean();
	}
	
	private ILanguageDialect getLanguageDialect() {
		return _context.getBuilder().getLanguageDialect();
	}

	protected abstract IXASTNode getNode();
	
	/**
	 * Traverses AST up from <var>baseNode</var> to the first node whose starting position is not 0.
	 * <p>If no such node is found, <var>baseNode</var> is returned.
	 */
	protected IXASTNode getNodeForSourceLocation(IXASTNode baseNode) {
		IXASTNode node= baseNode;
		// A start position of 0 is treated as "no position", so the walk climbs to the first
		// ancestor that has one. If every ancestor is at 0, the original node is used.
		while (node != null && node.getStartPosition() == 0) {
			node= node.getParent();
		}
		
		return node != null ? node : baseNode;
	}
	
	protected SourceLocation getSourceLocation() {
		// The location is computed once and cached. Later changes to the node or the context do
		// not update it.
		if (_srcLocation == null) {
			_srcLocation= getSourceLocation(getNodeForSourceLocation(getNode()));
		}
		return _srcLocation;
	}
	
	/**
	 * The parameters are (length, offset), while the factory takes (offset, length).
	 */
	protected final SourceLocation getSourceLocation(int length, int offset) {
		return getContext().getSourceLocationFactory().getSourceLocation( offset, length );
	}
	
	protected SourceLocation getSourceLocation( IXASTNode node ) {
		// The node must have a parent. Under a variable declaration fragment, the grandparent's range is used,
		// with leading comments skipped.
		IXASTNode nodeParent = node.getParent();
		if (nodeParent.getNodeType()==IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
			SourceLocationFactory factory = getContext().getSourceLocationFactory();
			return factory.getSourceLocationSkipComments(nodeParent.getParent().getStartPosition(),  nodeParent.getParent().getLength());
		}
		return getSourceLocation( node.getLength(), node.getStartPosition() );
	}
	
	protected FlowBreakPointDescriptorStack getBreakPointDescriptorStack() {
		return getBuilder().getBreakPointDescriptorStack();
	}

	private static boolean isMostOuterLambdaMethodScope(VariableVisibilityScope scope) {
		// This returns true only for a lambda parameter scope that has no lambda parameter scope
		// among its enclosing scopes. A scope that is not a lambda parameter scope always gives
		// false.
		if (scope instanceof MethodParameterScope && scope.getMethod() instanceof IModelLambdaMethod) {
			//Find the most outer lambda method scope and compare it with the current scope
			while (scope.getEnclosingScope() != null) {
				scope = scope.getEnclosingScope();
				if (scope instanceof MethodParameterScope && scope.getMethod() instanceof IModelLambdaMethod) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Looks up for variable with the specified <var>name</var> in the <var>scope</var> by walking up the scope to
	 * its ancestors as well as using the name of this variable to find representing field of outer class of the current
	 * method. First the first local member (which can be a local variable or method parameter) is look for. If the local
	 * member is not found there's also a check on local class fields.
	 * 
	 * @param scope the scope from which the variable representation should be get, not null
	 * @param builder the current CFG builder, not null
	 * @param name the name of the variable to find, not null
	 * @param currentContext the context of the current builder, not null
	 * @return representation of a local variable with the specified <var>name</var>, or local class field with the
	 *         specified name, null in case not found.
	 * @throws LanguageModelException
	 */
	public static ILValue findLocalVariable(VariableVisibilityScope scope, CfgBuilder builder, String name, CfgBuildingContext currentContext) throws LanguageModelException {
		ILValue parentReference= null;
		ILValue parentInstanceReference= builder.getThisReference();
		ClassFieldsDescriptor fieldDescr= null;
		INamedVariable result= null;

		CfgBuilder currentBuilder= currentContext.getBuilder();
		IModelType declarationTypeOfWalkedMember = currentBuilder.getMethod().getDeclaringType(); // Method's declaring class
		// The outer loop first searches the scope chain of the current builder. It then moves to
		// each enclosing context, so a name captured by a local or anonymous class is found in the
		// method that declares that class.
		while (currentBuilder != null) {
			// A result from an inner scope stops the walk, so the innermost declaration of the
			// name shadows any outer one.
			while (scope != null && result == null) {
				result= scope.getMember(name);
				// Scopes outside the outermost lambda parameter scope belong to the enclosing
				// method body, not to the lambda, so they are not searched from here.
				if (isMostOuterLambdaMethodScope(scope)) {
					//Finish scope walking for the most outside lambda method parameter
					//because variables after it do not belong to method (function) scope
					scope = null;
				} else {
					scope= scope.getEnclosingScope();
				}
			}
			if (result != null) { break; }
			
			// Prepare to find local class field
			currentContext= currentContext.getEnclosingContext();
			currentBuilder= currentContext.getBuilder();
			if (currentBuilder != null) {
				scope= currentBuilder.getCurrentScope();
				IModelType walkedMemberDeclaringClass= scope.getMethod().getDeclaringType(); // Class of the method where walked member was declared
				// Find the parent class of a walked box of the local class
				while (true) {
					IModelType parentDeclarationTypeOfWalkedMember= declarationTypeOfWalkedMember.getDeclaringType();
					if ( parentDeclarationTypeOfWalkedMember == null)  { 
						Logger.INSTANCE.warn("Could not find declaring type."); // Should not happen
						break;
					}
					if ( parentDeclarationTypeOfWalkedMember.equals(walkedMemberDeclaringClass) ) {  // If we found the parent of the box
						break;
					}
					declarationTypeOfWalkedMember = parentDeclarationTypeOfWalkedMember; // Else, let's go up
				}
				// since we are asking for parent field
				fieldDescr= ClassFieldsDescriptor.getDescriptor(declarationTypeOfWalkedMember);
				// parentReference keeps the instance reference of the level just left.
				// parentInstanceReference then moves one level outward through the enclosing
				// instance accessor, if there is one, for the next round.
				parentReference= parentInstanceReference;
				if (fieldDescr.getEnclosingInstanceAccessor() != null) {
					parentInstanceReference= FieldAccess.getInstanceFieldAccess(fieldDescr.getEnclosingInstanceAccessor(), parentInstanceReference);
				}
			}
		}
		
		// A variable found in the builder's own scopes is returned as is, because parentReference
		// is still null. One found in an enclosing context is read as a synthetic field of the
		// local class, named and typed like the captured variable.
		if (parentReference != null && result != null) {
			return FieldAccess.getInstanceFieldAccess(fieldDescr.getFakeSourceField(result.getName(), result.getType()), parentReference);
		} else {
			return result;
		}
	}
	
	public final ILValue findParentField( IModelType ownerType ) throws LanguageModelException {
		return UCfgBuilder.findParentField( getBuilder(), ownerType );
	}
	
	/**
	 * Creates <code>IExceptionBlockSourceRangeProvider</code> spanning from the start of the body to its first
	 * statement and covering the last character of the body. In case the body is not a block or has no statements,
	 * <code>null</code> will be returned.
	 */
	protected IExceptionBlockSourceRangeProvider createBodySourceRangeProvider(IXASTNode bodyStatement) {
		if (!(bodyStatement instanceof IXBlock)) {
			return null;
		}
		IXBlock block= (IXBlock) bodyStatement;
		List<IXStatement> statements= block.statements();
		if (statements.isEmpty()) {
			return null;
		} else {
			// For example, a block starting at 100 with length 50 whose first statement starts at
			// 104 gives a first range (100, 4) covering the opening brace up to that statement.
			// The last range is (149, 1), the final character of the block.
			int length= bodyStatement.getLength();
			int startPos= bodyStatement.getStartPosition();
			IXASTNode firstStatement= statements.iterator().next();
			int length2= firstStatement.getStartPosition() - startPos;
			SourceLocationFactory factory= getContext().getSourceLocationFactory();
			return new ExceptionBlockSourceRangeProvider(factory.getSourceLocation( startPos, length2 ), 
					factory.getSourceLocation(startPos + length - 1, 1));
		}
	}
}
