package com.ellelia.jtest.standards.rules.builtin.CODSTA.EPC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Flags assignments and variable initializations within one method that mix bitwise and arithmetic
 * operators, either directly or through variables whose recorded type is the other kind.
 */
public class NCBAV extends JavaRule
{
	public NCBAV( JtestRuleTemplate ruleTemplate )
	{
		super( ruleTemplate );
	}
	
	private enum EExpressionType
	{
		BITWISE,
		ARITHMETIC,
		WRONG,
		UNKNOWN;
		
		/**
		 * Calculates the type of an expression based on two passed statuses. Rules of calculation:
		 * <li> WRONG != WRONG == WRONG
		 * <li> BITWISE != ARITHMETIC == WRONG
		 * <li> UNKNOWN != type == type
		 * <li> type != type == type
		 *
		 * @param first first statuses to compare
		 * @param second second statuses to compare
		 * @return the result of an operation
		 */
		static EExpressionType calculateResult( EExpressionType first, EExpressionType second )
		{
			if ( first == second )
				return first;
			else if ( first == WRONG || second == WRONG )
				return WRONG;
			else if ( first == UNKNOWN )
				return second;
			else if ( second == UNKNOWN )
				return first;
			else
				return WRONG;
		}
	}
	
	/**
	 * UNKNOWN is used so that a variable not yet seen leaves the combined type unchanged instead
	 * of forcing a kind.
	 */
	private static final EExpressionType _DEFAULT_EXPRESSION_TYPE = EExpressionType.UNKNOWN; // the type of a new variable
	private static final Set< String > _BITWISE_OPERATORS = new HashSet<>( Arrays.asList( "<<", ">>", ">>>",
			"<<=", ">>=", ">>>=", "|", "&", "^", "~", "|=", "&=", "^=", "~=" ) );
	private static final Set< String > _ARITHMETIC_OPERATORS = new HashSet<>( Arrays.asList( "+", "-", "/", "*", "%",
			"+=", "-=", "/=", "*=", "%=" ) );
	
	@Override
	protected void build( Node< IXASTNode, IXCompilationUnit > headNode )
	{
		headNode.setNodeChecker( this::checkNode );
		headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
	}
	
	@Override
	protected int[] getHeadNodeTypes()
	{
		// Head nodes of this type are cast to IXMethodDeclaration, so the tracked variable types
		// are scoped to one method.
		return new int[]{ IXASTNode.METHOD_DECLARATION };
	}
	
	private CheckType.CType checkNode( Node< IXASTNode, IXCompilationUnit > node, IXASTNode javaNode )
	{
		final IXMethodDeclaration ixMethodDeclaration = (IXMethodDeclaration)javaNode;
		// VARIABLE_DECLARATION_FRAGMENT nodes are handled as IXVariableDeclarationFragment and
		// ASSIGNMENT nodes as IXAssignment; the helpers below branch on these two types only.
		final List< IXASTNode > nodesToCheck = ixMethodDeclaration.findSubNodes(
				new int[]{ IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT } );
		
		List< IXASTNode > nodesToReportViolations = validateNodes( nodesToCheck );
		if ( nodesToReportViolations.isEmpty() )
			return ICheckerType.FALSE;

		// Each violating declaration or assignment produces its own error, and all of them use
		// message 1.
		final List< JtestError > errors = nodesToReportViolations.stream().map( xNode ->
		{
			return new JtestError( getPosition( xNode ), getErrorMessage( 1 ) );
		} ).collect( Collectors.toList() );
		node.setAttribute( "ERRORS", errors );
		return ICheckerType.TRUE;
	}
	
	/**
	 * Validates nodes to check. Calculates types of expressions and helper variables during the process. Stores names of
	 * the variables and their types in order to be able to use this information.
	 *
	 * @param xNodes the list of nodes to check
	 * @return the list of statements in which rules were broken
	 */
	private List< IXASTNode > validateNodes( List< IXASTNode > xNodes )
	{
		// store names of the variables and associated types
		final Map< String, EExpressionType > variablesTypes = new HashMap<>();
		final List< IXASTNode > nodesToReportViolations = new ArrayList<>();
		
		// Nodes are processed in list order. A type recorded for a variable only affects the
		// entries that follow it.
		for ( IXASTNode xNode : xNodes )
		{
			final String sVarName = getVariableName( xNode );
			// check type of an expression for helper variables
			final EExpressionType expressionTypeOfHelperVars = getExpressionTypeOfHelperVars( variablesTypes, getInitializerNode( xNode ) );
			// WRONG is stored for the assigned variable, so any later expression that reads it
			// also becomes WRONG.
			if ( expressionTypeOfHelperVars == EExpressionType.WRONG )
			{
				variablesTypes.put( sVarName, expressionTypeOfHelperVars );
				nodesToReportViolations.add( xNode );
				continue; // nothing more to do here, rule is broken
			}
			// check type of an expression for operators
			final EExpressionType operatorsType = getExpressionTypeOfOperators( xNode );
			// Example: if "x" was stored as BITWISE and the node is "y = x + 1", the result is
			// BITWISE combined with ARITHMETIC, which is WRONG.
			final EExpressionType expressionType =
					EExpressionType.calculateResult( expressionTypeOfHelperVars, operatorsType );
			// store expression type
			variablesTypes.put( sVarName, expressionType );
			if ( expressionType == EExpressionType.WRONG )
				nodesToReportViolations.add( xNode );
		}
		
		return nodesToReportViolations;
	}
	
	/**
	 * Checks whether at least one helper variable is a <code>String</code> object or there is call to the
	 * <code>String</code> class.
	 * @param xNode AST node to check
	 * @return {@literal true} if there is at least one helper variable that is a <code>String</code> object;
	 * {@literal false} otherwise
	 */
	private boolean someHelperVarIsString( IXASTNode xNode )
	{
		// Any node of type STRING_LITERAL in the subtree counts as a String use, whatever the
		// bindings say.
		if ( !xNode.findNodes( new int[]{ IXASTNode.STRING_LITERAL } ).isEmpty() )
			return true;
		
		final List< IXSimpleName > helperVars = xNode.findNodes( new int[]{ IXASTNode.SIMPLE_NAME } );
		// Names whose type binding does not resolve are ignored. The match is on the simple type
		// name "String".
		return helperVars.stream().
				map( IXExpression::resolveTypeBinding ).
				filter( Objects::nonNull ).
				map( IXTypeBinding::getName ).
				anyMatch( "String"::equals );
	}
	
	/**
	 * Returns an node which contains an initialization of a variable.
	 *
	 * @param xNode AST node to check
	 * @return the node which contains the initialization
	 */
	private IXASTNode getInitializerNode( IXASTNode xNode )
	{
		// Other node types are returned unchanged, so their whole subtree is scanned for variable
		// names.
		if ( xNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT )
			return ( (IXVariableDeclarationFragment)xNode ).getInitializer();
		else if ( xNode.getNodeType() == IXASTNode.ASSIGNMENT )
			return ( (IXAssignment)xNode ).getRightHandSide();

		return xNode;
	}
	
	/**
	 * Returns the name of the variable.
	 *
	 * @param xNode AST node to check
	 * @return the name of the variable
	 */
	private String getVariableName( IXASTNode xNode )
	{
		if ( xNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT )
			return ( (IXVariableDeclarationFragment)xNode ).getName().getIdentifier();
		else
			return Optional.ofNullable( ( (IXAssignment)xNode ).getLeftHandSide() ).
					map( IXExpression::getXSimpleName ).
					map( IXSimpleName::getIdentifier ).
					orElse( "" );
	}
	
	/**
	 * Checks the type of helper variables. If the variable is unknown then
	 * {@link NCBAV#_DEFAULT_EXPRESSION_TYPE default type} is used.
	 * 
	 * @param variablesTypes the map of variables and their types
	 * @param xNode AST node to check
	 * @return the status of the expression
	 */
	private EExpressionType getExpressionTypeOfHelperVars( Map< String, EExpressionType > variablesTypes,
														   IXASTNode xNode )
	{
		// Declarations without an initializer carry no information from helper variables.
		if ( xNode == null )
			return EExpressionType.UNKNOWN;

		final List< IXSimpleName > variablesUsedInInitialization = xNode.findNodes( new int[]{ IXASTNode.SIMPLE_NAME } );
		// Every simple name in the initializer is looked up, and the results are combined starting
		// from UNKNOWN. An expression with no names gives UNKNOWN.
		return variablesUsedInInitialization.stream().
				map( IXSimpleName::getIdentifier ).
				map( varName -> variablesTypes.getOrDefault( varName, _DEFAULT_EXPRESSION_TYPE ) ).
				reduce( EExpressionType.UNKNOWN, EExpressionType::calculateResult );
	}
	
	/**
	 * Returns the type of an expression for operators.
	 *
	 * @param xNode AST node to check
	 * @return the status of the expression
	 */
	private EExpressionType getExpressionTypeOfOperators( IXASTNode xNode )
	{
		final Set< String > sOperators = getOperatorsToCheck( xNode ).stream().
				map( IXSymbol::getSymbol ).
				collect( Collectors.toSet() );
		
		// Operators outside both sets, such as comparisons, do not influence the result. For
		// example, "a + (b << 1)" has both kinds and gives WRONG.
		final boolean hasArithmeticOperator = sOperators.stream().anyMatch( _ARITHMETIC_OPERATORS::contains );
		final boolean hasBitwiseOperator = sOperators.stream().anyMatch( _BITWISE_OPERATORS::contains );
		
		if ( hasArithmeticOperator && hasBitwiseOperator )
			return EExpressionType.WRONG;
		else if ( hasArithmeticOperator )
			return EExpressionType.ARITHMETIC;
		else if ( hasBitwiseOperator )
			return EExpressionType.BITWISE;
		else
			return EExpressionType.UNKNOWN;
	}
	
	/**
	 * Returns operators which need to be checked if their coding style is compatible with rules.
	 *
	 * @param xNode AST node to check
	 * @return the list of operators which need to be checked
	 */
	private List< IXOperator > getOperatorsToCheck( IXASTNode xNode )
	{
		// For an assignment, operators are taken from the whole assignment, so a compound operator
		// like "+=" is included. If the right-hand side involves a String, the assignment is
		// skipped entirely, which keeps "+" used for concatenation from counting as arithmetic.
		if ( xNode.getNodeType() == IXASTNode.ASSIGNMENT )
		{
			if ( someHelperVarIsString( ( ( IXAssignment )xNode).getRightHandSide() ) )
				return Collections.emptyList();

			return xNode.findNodes( new int[]{ -112 } );
		}
		else
		{
			// For a declaration, only infix expressions are examined. Each one that involves a
			// String is skipped on its own.
			List< IXInfixExpression > xInfixExpressions = xNode.findNodes( new int[]{ IXASTNode.INFIX_EXPRESSION } );
			return xInfixExpressions.stream().
					filter( xInfixExpression -> !someHelperVarIsString( xInfixExpression ) ).
					map( xInfixExpression -> xInfixExpression.<IXOperator>findNodes( new int[]{ -112 } ) ).
					flatMap( Collection::stream ).
					collect( Collectors.toList() );
		}
	}
	
}
