package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.Operator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.UOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Class for analysis AST (JDT) expressions not present in Basic control flow graph.
 *
 */
abstract class PseudoExpressionAnalyser extends AstNodeAnalyser {
  
  /**
   * Destination of the expression value. When null, the caller handles the value, and
   * attachExpressionGraph adds no definition.
   */
  protected ILValue _lhs = null;
  /**
   * Passed on to the boxing helper when the definition is attached. It is true when _lhs is
   * declared by this expression rather than already existing.
   */
  protected boolean _bIsDeclaration = false;
  
  /**
   * Constructor.
   * 
   * @param lhs Destination lValue.
   * @param context Represents information with JDT model.
   * @param bIsDeclaration Flag indicating whether the destination lValue is declared in expression
   */
  PseudoExpressionAnalyser(ILValue lhs, CfgBuildingContext context, boolean bIsDeclaration) {
    super(context);
    _lhs = lhs;
    _bIsDeclaration = bIsDeclaration;
  }

  /**
   * Analyse expression and creates CFG.
   * 
   * @param parentGraph CFG in which build the expression graph.
   * @return Expression value.
   * @throws LanguageModelException 
   */
  protected abstract IExpression analyseExpression(IRWCfg parentGraph) throws GraphCreationException, LanguageModelException;
  
  /*
   * Not operable method for expressions.
   */
  @Override
  public IRWCfg analyse() throws GraphCreationException, LanguageModelException {
    // Expressions are built through analyseExpression(IRWCfg). This override only returns an empty
    // graph on the current builder.
    return new RWCfg(getBuilder());
  }
  
  /**
   * Analyses given expression and creates corresponding control flow graph.
   * @param node expression node to analyse
   * @param lhs optional left hand side - if specified, expression will be assigned or set into it
   * @param context build context
   * @param bIsDeclaration indicates whether <code>lhs</code> is a part of variable declaration
   * @return expression CFG
   * @throws GraphCreationException in case of CFG creation problems
   * @throws LanguageModelException in case of problems with obtaining JDT model data
   */
  protected static IRWCfg analyseExpression(IXASTNode node, ILValue lhs, CfgBuildingContext context, boolean bIsDeclaration) throws GraphCreationException, LanguageModelException { 
    // Every instruction for the expression and its subexpressions is appended to this one graph.
    IRWCfg graph = new RWCfg(context.getBuilder());
    PseudoExpressionAnalyser analyser = findAnalyser(node, lhs, context, bIsDeclaration); 
    // Order matters here. The value and its leading instructions must be in the graph before the
    // definition of lhs is attached after them.
    IExpression resultExpression = analyser.analyseExpression(graph);
    // This does nothing when lhs is null or the analyser produced no value.
    analyser.attachExpressionGraph(resultExpression, graph);
    return graph;
  }
  
  /**
   * Analyses given subexpression.
   * @param expression expression to analyse
   * @param parentGraph contains expression leading instructions
   * @return expression value
   * @throws GraphCreationException in case of CFG creation problems
   * @throws LanguageModelException in case of problems with obtaining JDT model data
   */
  protected IExpression analyseExpression(IXExpression expression, IRWCfg parentGraph) throws GraphCreationException, LanguageModelException {
    // The child gets this analyser's destination and declaration flag unchanged. Its value is only
    // returned here, and attaching it is left to the caller.
    PseudoExpressionAnalyser analyser = findAnalyser(expression, _lhs, getContext(), _bIsDeclaration);
    return analyser.analyseExpression(parentGraph);
  }
  
  /**
   * Analyses given child expression but assigns its value to the LHS value in parameter - it differs from { analyseExpression } calling
   * another analyser but does not allocate new temporary variable if possible.
   * @param lhs a LValue that receives new expression result
   * @param expression expression to analyse
   * @param parentGraph contains expression leading instructions
   * @return expression value
   * @throws GraphCreationException in case of CFG creation problems
   * @throws LanguageModelException in case of problems with obtaining JDT model data
   */
  protected final IExpression analyseExpression(ILValue lhs, IXExpression expression, IRWCfg parentGraph) throws GraphCreationException, LanguageModelException {
    // A temporary variable is treated as declared by this expression. Any other lvalue, including
    // null, counts as already existing.
    boolean bDeclaration = lhs instanceof TemporaryVariable;
    PseudoExpressionAnalyser analyser = findAnalyser(expression, lhs, getContext(), bDeclaration);
    return analyser.analyseExpression(parentGraph);
  }
  
  /**
   * Analyses given left hand side child expression.
   * @param leftHandSideExpression expression to analyse
   * @param parentGraph contains expression leading instructions
   * @return expression value
   * @throws GraphCreationException in case of CFG creation problems
   * @throws LanguageModelException in case of problems with obtaining JDT model data
   */
  protected final ILValue analyseLhsExpression(IXExpression leftHandSideExpression, IRWCfg parentGraph) throws GraphCreationException, LanguageModelException{
    // A null destination makes the child compute only the assignment target, without defining
    // anything into it.
    IExpression resultExpression = analyseExpression(null, leftHandSideExpression, parentGraph);
        
    // A result that cannot be written to, such as a constant or a computed value, is rejected as a
    // left side.
    if(resultExpression instanceof ILValue){
      return (ILValue)resultExpression;
    } else {
      throw new InternalGraphCreationException("Got unexpected expression in left side:", "[" + resultExpression + "]");
    }
  }
  
  /**
   * Finds proper expression analyser for passed node and left hand side value.
   * 
   * @param node Node to analyse.
   * @param lhs Expression left hand side value.
   * @param context Represents information with JDT model.
   * @param bIsDeclaration Flag indicating whether the destination lValue is declared in expression
   * @return analyser for the node
   */
  protected static PseudoExpressionAnalyser findAnalyser(IXASTNode node, ILValue lhs, CfgBuildingContext context, boolean bIsDeclaration) {

    // Node type codes are matched by number. Each case must cast to the interface its code belongs
    // to, or a ClassCastException follows. Unlisted codes fall to the default, which still
    // requires an IXExpression.
    switch( node.getNodeType() ) {
    case IXASTNode.ARRAY_ACCESS:
      return new ArrayAccessAnalyser((IXArrayAccess)node, lhs, context, bIsDeclaration);
    case IXASTNode.ARRAY_CREATION:
      return new ArrayCreationAnalyzer((IXArrayCreation)node, lhs, context, bIsDeclaration);
    case IXASTNode.ARRAY_INITIALIZER:
      return new ArrayInitializerAnalyzer((IXArrayInitializer)node, lhs, context, bIsDeclaration);
    case IXASTNode.ASSIGNMENT:
      // Assignments and infix expressions go through factories that check for string concatenation
      // first.
      return createAssignmentAnalyser((IXAssignment)node, lhs, context, bIsDeclaration);
    case IXASTNode.CAST_EXPRESSION:
      return new CastExpressionAnalyser((IXCastExpression)node, lhs, context, bIsDeclaration);
    case IXASTNode.CLASS_INSTANCE_CREATION:
      return new ClassInstanceCreationAnalyzer((IXClassInstanceCreation)node, lhs, context, bIsDeclaration);
    case IXASTNode.CONDITIONAL_EXPRESSION:
      return new ConditionalExpressionAnalyser((IXConditionalExpression)node, lhs, context, bIsDeclaration);
    case IXASTNode.CONSTRUCTOR_INVOCATION:
      // Constructor invocations produce no value for a destination, so lhs and bIsDeclaration are
      // dropped here and in the super constructor case.
      return new ConstructorInvocationAnalyzer((IXConstructorInvocation)node, context);
    case IXASTNode.FIELD_ACCESS:
      return new FieldAccessAnalyser((IXFieldAccess)node, lhs, context, bIsDeclaration);
    case IXASTNode.INFIX_EXPRESSION:
      return createInfixExpressionAnalyser((IXInfixExpression)node, lhs, context, bIsDeclaration);
    case IXASTNode.INSTANCEOF_EXPRESSION: 
      return new InstanceofExpressionAnalyser((IXInstanceofExpression)node, lhs, context, bIsDeclaration);
    case IXASTNode.PARENTHESIZED_EXPRESSION:
      return new ParenthesizedExpressionAnalyser((IXParenthesizedExpression)node, lhs, context, bIsDeclaration);
    case IXASTNode.POSTFIX_EXPRESSION:
      return new PostfixExpressionAnalyser((IXPostfixExpression)node, lhs, context, bIsDeclaration);
    case IXASTNode.PREFIX_EXPRESSION:
      return new PrefixExpressionAnalyser((IXPrefixExpression)node, lhs, context, bIsDeclaration);
    case IXASTNode.QUALIFIED_NAME:
      return new FullyQualifiedNameExpressionAnalyser((IXQualifiedName)node, lhs, context, bIsDeclaration);
    case IXASTNode.SUPER_CONSTRUCTOR_INVOCATION:
      return new SuperConstructorInvocationAnalyzer((IXSuperConstructorInvocation)node, context);
    case IXASTNode.SUPER_FIELD_ACCESS:
      return new SuperFieldAccessAnalyser((IXSuperFieldAccess)node, lhs, context, bIsDeclaration);
    case IXASTNode.SUPER_METHOD_INVOCATION:
      return new SuperMethodInvocationAnalyzer((IXSuperMethodInvocation)node, lhs, context, bIsDeclaration);
    case IXASTNode.METHOD_INVOCATION:
      return new MethodInvocationAnalyzer((IXMethodInvocation)node, lhs, context, bIsDeclaration);
    case IXASTNode.LAMBDA_EXPRESSION:
      return new LambdaExpressionAnalyser((IXLambdaExpression)node, lhs, context, bIsDeclaration);
    case IXASTNode.CREATION_REFERENCE:
      // All four method reference forms share one analyser through its overloaded constructors.
      return new MethodReferenceAnalyser((IXCreationReference)node, lhs, context, bIsDeclaration);
    case IXASTNode.EXPRESSION_METHOD_REFERENCE:
      return new MethodReferenceAnalyser((IXExpressionMethodReference)node, lhs, context, bIsDeclaration);
    case IXASTNode.SUPER_METHOD_REFERENCE:
      return new MethodReferenceAnalyser((IXSuperMethodReference)node, lhs, context, bIsDeclaration);
    case IXASTNode.TYPE_METHOD_REFERENCE:
      return new MethodReferenceAnalyser((IXTypeMethodReference)node, lhs, context, bIsDeclaration);
    case IXASTNode.SWITCH_EXPRESSION:
      return new SwitchExpressionAnalyser((IXSwitchExpression)node, lhs, context, bIsDeclaration);
    case IXASTNode.PATTERN_INSTANCEOF_EXPRESSION:
      return new PatternInstanceofExpressionAnalyser((IXPatternInstanceOfExpression)node, lhs, context, bIsDeclaration);
    default:
      return new SimpleExpressionAnalyser((IXExpression)node, lhs, context, bIsDeclaration);
    }
  }
  
  /**
   * Attach expression graph to CFG.
   * 
   * @param operatorExpression Expression to attach.
   * @param parentGraph Graph to which add expression graph.
   */
  protected void attachExpressionGraph(IExpression operatorExpression, IRWCfg parentGraph) {
    // Expression does not have destination! Graph is attaching in other part.
    if(_lhs == null || operatorExpression == null) {return;}
    
    // Boxing or unboxing may be inserted between the value and the destination. The definition is
    // added to parentGraph in either case.
    BoxedTypesUtil.boxIfNecessaryAlwaysAttachDefinition(_lhs, operatorExpression, parentGraph, getSourceLocation(), getBuilder(), _bIsDeclaration);
  }
  
  /**
   * Get source location.
   * 
   * @param node Node for which the location is computed.
   */
  @Override
  protected SourceLocation getSourceLocation(IXASTNode node) {
    // The node must have a parent; a root node would throw NullPointerException here.
    int parentType = node.getParent().getNodeType();
    // for this parent node type the parent's location is used
    if(parentType == IXASTNode.EXPRESSION_STATEMENT) {
      // For a parent expression statement, the parent's location is reported, so the expression shares
      // the position of its enclosing node.
      node = node.getParent();
    }
    
    return super.getSourceLocation(node);
  }

  /**
   * Create analyser for assignment expression.
   * 
   * @param assignmentNode Assignment node.
   * @param lhs Assignment left hand side.
   * @param context Represents information with JDT model.
   * @param bIsDeclaration Flag indicating whether the destination lValue is declared in expression
   * @return analyser for the assignment
   */
  @SuppressWarnings("restriction")
  private static PseudoExpressionAnalyser createAssignmentAnalyser(IXAssignment assignmentNode, ILValue lhs, CfgBuildingContext context, boolean bIsDeclaration) {
   
    // The operator text is mapped to a flow-analysis operator. This lets the concatenation check
    // and the += test below compare operator objects rather than strings.
    Operator assignmentOperator = UOperator.getOperator(assignmentNode.getOperator().toString());
    if(StringConcatenationAnalyser.isStringConcatenation(assignmentNode, assignmentOperator)) {
      // The concatenation analyser gets no lhs from here. The last argument is true only for +=,
      // as opposed to plain assignment.
      return new StringConcatenationAnalyser(assignmentNode, context, bIsDeclaration, BinaryOperator.PLUS_ASSIGN  == assignmentOperator);
    } 
    
    // Every assignment not detected as string concatenation goes to the general analyser,
    // including compound numeric ones.
    return new AssignmentExpressionAnalyser(assignmentNode, lhs, context, bIsDeclaration);
  }
  
  /**
   * Crates analyser for infix expressions.
   * 
   * @param infixNode Infix expression node.
   * @param lhs Expression left hand side.
   * @param context Represents information with JDT model.
   * @param bIsDeclaration Flag indicating whether the destination lValue is declared in expression
   * @return analyser for the infix expression
   */
  @SuppressWarnings("restriction")
  private static PseudoExpressionAnalyser createInfixExpressionAnalyser(IXInfixExpression infixNode, ILValue lhs, CfgBuildingContext context, boolean bIsDeclaration) {
    if(StringConcatenationAnalyser.isStringConcatenation(infixNode)) {
      // This is false because an infix expression is never a compound assignment.
      return new StringConcatenationAnalyser(infixNode, lhs, context, bIsDeclaration, false);
    }
    return new InfixExpressionAnalyser(infixNode, lhs, context, bIsDeclaration);
  }

}
