package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.utils.ConstantUtil;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.USimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.IntegerConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.UConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.Operator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.TypeOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.math.BigInteger;

/**
 * Maps a leaf expression (literal, simple name, this or type literal) to a flow-analysis
 * expression. Only the type-literal branch appends elements to parentGraph.
 */
final class SimpleExpressionAnalyser extends PseudoExpressionAnalyser {

  /**
   * Source expression.
   */
  private IXExpression _expression = null;

  /**
   * Name of the java class java.lang.Class.
   */
  private static final String _JAVA_LANG_CLASS = "java.lang.Class"; //$NON-NLS-1$

  /**
   * Constructor.
   * @param expression Expression.
   * @param leftHandSide Left-hand side definition.
   * @param context Context.
   * @param bIsDeclaration true if analysing is declaration part, false if usage part.
   */
  SimpleExpressionAnalyser( IXExpression expression,
                            ILValue leftHandSide,
                            CfgBuildingContext context,
                            boolean bIsDeclaration ) {
    super( leftHandSide, context, bIsDeclaration );
    _expression = expression;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph ) throws GraphCreationException, LanguageModelException {
    int nodeType = _expression.getNodeType();
    // The type is resolved once before the switch so that literal branches build constants of the
    // expression's own type. For example, a number literal of type long becomes a long constant.
    IModelGeneralType type = resolveExpressionGeneralType( _expression );
    switch( nodeType ) {
      case IXASTNode.BOOLEAN_LITERAL:
        return UConstant.get( ((IXBooleanLiteral)_expression).booleanValue(), getBuilder().getLanguageDialect() );
      case IXASTNode.CHARACTER_LITERAL:
        return handleCharacterLiteral( (IXCharacterLiteral)_expression, type );
      case IXASTNode.NULL_LITERAL:
        return NullReference.INSTANCE;
      case IXASTNode.NUMBER_LITERAL:
        return handleNumberLiteral( (IXNumberLiteral)_expression, type );
      case IXASTNode.SIMPLE_NAME:
        return analyseVariable( (IXSimpleName)_expression );
      case IXASTNode.STRING_LITERAL:
        return ConstantUtil.createStringConstant( ((IXStringLiteral)_expression).getLiteralValue(), getProject() );
      case IXASTNode.TEXT_BLOCK:
        return handleTextBlock( type );
      case IXASTNode.THIS_EXPRESSION:
        return resolveThisReference( (IXThisExpression)_expression );
      case IXASTNode.TYPE_LITERAL:
        return handleTypeLiteral( (IXTypeLiteral)_expression, type, parentGraph );
      case IXASTNode.TYPE_METHOD_REFERENCE:
        // This branch logs an error and yields null, so the caller gets no value for the
        // expression.
        Logger.INSTANCE.error( "Java 8 support error: Flow Analysis could not analyse TYPE_METHOD_REFERENCE" ); //$NON-NLS-1$
        Logger.INSTANCE.debug( _expression.toString() );
        return null;
      case IXASTNode.VARIABLE_DECLARATION_EXPRESSION:
        Logger.INSTANCE.warn( createProblemDescription( _expression ) );
        // An unprocessed node is replaced by zero of its resolved type after a warning, so graph
        // building goes on instead of failing.
        return IntegerConstant.get( type, BigInteger.ZERO );
      case IXASTNode.TYPE_PATTERN:
      case IXASTNode.GUARDED_PATTERN:
      case IXASTNode.NULL_PATTERN:
      case IXASTNode.RECORD_PATTERN:
        // These node types yield no value and append nothing.
        return null;
      default:
        // Any other node type aborts graph creation.
        throw new InternalGraphCreationException( "Unknown type of expression" ); //$NON-NLS-1$
    }
  }

  @Override
  protected IXASTNode getNode() {
    return _expression;
  }

  /**
   * Generates expression for the 'this' reference.
   * @param expression 'this' expression.
   * @return 'this' reference.
   * @throws GraphCreationException when reference resolution fails.
   * @throws LanguageModelException when language model fails.
   */
  private ISimpleExpression resolveThisReference( IXThisExpression expression ) throws GraphCreationException,
                                                                                LanguageModelException {
    IXExpression qualifier = expression.getQualifier();
    IModelGeneralType thisExpressionType;
    if( qualifier == null ) {
      // this reference without qualifier
      ThisReference thisReference = getContext().getBuilder().getThisReferenceWithRespectToReferenceMethod();
      // When the builder gives no this reference, the caller gets null rather than an exception.
      if( thisReference == null ) {
        // type of the 'this' reference is unknown
        return null;
      }
      thisExpressionType = thisReference.getType();
    } else {
      // qualified this reference
      thisExpressionType = resolveExpressionGeneralType( qualifier );
    }
    // Both the qualified and the unqualified form end in findParentField on the simple type.
    return findParentField( thisExpressionType.getSimpleType() );
  }

  /**
   * Resolve identifier, extract it from existing scope and return ISimpleExpression representing it.
   * @param sn Variable name representing identifier.
   * @throws GraphCreationException when variable analysis fails.
   * @throws LanguageModelException when language model fails.
   */
  private ISimpleExpression analyseVariable( IXSimpleName sn ) throws GraphCreationException, LanguageModelException {
    IXBinding binding = sn.resolveBinding();
    if( binding instanceof IXVariableBinding ) {
      IXVariableBinding variableBinding = (IXVariableBinding)binding;
      Object constantValue = variableBinding.getConstantValue();

      // A variable with a compile-time constant value is replaced by that constant. A read of a
      // static final int set to 5 becomes the constant 5, not a variable use. Non-constant
      // variables and other bindings fall through to the scope lookup.
      if( constantValue != null ) {
        IModelGeneralType type = resolveExpressionGeneralType( sn );
        return ConstantUtil.createCompileTimeConstant( type, constantValue, getProject(), sn.toString() );
      }
    }

    return findNamedVariable( getBuilder().getCurrentScope(), sn );
  }

  /**
   * Compute and create appropriate value for this numerical literal
   * @param expr numerical literal.
   * @param type of the expression.
   * @return IValue representing given numerical literal.
   */
  private Value handleNumberLiteral( IXNumberLiteral expr, IModelGeneralType type ) {
    try {
      return ConstantUtil.parseNumberLiteral( expr.getToken(), type );
    } catch( NumberFormatException nfe ) {
      Logger.INSTANCE.warn( UFormat.format( "Error decoding number: [{0}] zero substitution performed",
          new Object[] { _expression } ) );

      // A token that cannot be parsed yields the type's default value instead of failing the graph
      // build.
      return DefaultValuesFactory.getInstance().getDefaultValue( type );
    }
  }

  /**
   * Compute and create appropriate value for character literal.
   * @param expr IXCharacterLiteral.
   * @param type type of the literal.
   * @return character literal constant or default value.
   */
  private Value handleCharacterLiteral( IXCharacterLiteral expr, IModelGeneralType type ) {
    try {
      return ConstantUtil.createCharacterConstant( expr.charValue(), type, expr.toString() );
    } catch( IllegalArgumentException iae ) {
      Logger.INSTANCE.warn( UFormat.format( "Error parsing character: [{0}] default values is used",
          new Object[] { _expression } ) );

      // A character that cannot be converted yields the type's default value instead of failing
      // the graph build.
      return DefaultValuesFactory.getInstance().getDefaultValue( type );
    }
  }

  /**
   * Handle type literal ( .class)
   * @param expr IXTypeLiteral.
   * @param type type of the literal.
   * @param parentGraph graph the definition is appended to.
   * @return temporary variable holding the class object.
   */
  private TemporaryVariable handleTypeLiteral( IXTypeLiteral expr, IModelGeneralType type, IRWCfg parentGraph ) {
    // expression is the type literal ( .class) ==> invoke java.lang.Class
    IXTypeBinding typeBinding = expr.getType().resolveBinding();
    // Expression type is java.lang.Class... when requesting typebinding for it the type will be the requested class
    // ( e.g. for java.lang.String.class the type will be java.lang.String instead of java.lang.Class

    IModelGeneralType classType = getProject().findGeneralType( _JAVA_LANG_CLASS );
    TemporaryVariable tmpVar = getBuilder().createTemporaryVariable( classType );

    // The CLASS operator takes no operand. The referenced type is carried as the operator's type,
    // e.g. String for String.class.
    IExpression typeOperator = new TypeOperatorExpression( Operator.CLASS,
        USimpleExpression.EMPTY,
        JavaModelFactory.INSTANCE.getGeneralType( typeBinding, getProject(), null ) );
    // The definition is appended before tmpVar is returned, so every later use of tmpVar reads a
    // defined variable.
    parentGraph.append( getBuilder().createDefinition( tmpVar, typeOperator, true, getSourceLocation() ) );

    return tmpVar;
  }

  /**
   * Create concrete text block value.
   * @param type type of this literal
   * @return text block value.
   */
  private Value handleTextBlock( IModelGeneralType type ) {
    try {
      // A resolved String constant is preferred. The raw literal value is used only when no String
      // resolves.
      Object constantValue = _expression.resolveConstantExpressionValue();
      String sValue;
      if( constantValue instanceof String ) {
        sValue = (String)constantValue;
      } else {
        // Any exception here, including a failed cast or get() finding no value, lands in the
        // catch below and yields the default value.
        sValue = ((IXTextBlock)_expression).getLiteralValue().get();
      }
      return ConstantUtil.createStringConstant( sValue, getProject() );
    } catch( Exception ignore ) {
      Logger.INSTANCE.warn( UFormat.format( "Error parsing text block: [{0}] default values is used",
          new Object[] { _expression } ) );

      return DefaultValuesFactory.getInstance().getDefaultValue( type );
    }
  }

  /**
   * Keeps only the part after the last dot of the class name. For example, a.b.Foo gives Foo and
   * a.b.Outer$Inner gives Outer$Inner. For a class with no package, lastIndexOf returns -1, so the
   * whole name is kept.
   */
  private static String createProblemDescription( IXASTNode node ) {
    String sName = node.getClass().getName();
    sName = sName.substring( sName.lastIndexOf( '.' ) + 1 );
    return UFormat.format( "Unprocessed expression: {0} [{1}]", new Object[] { sName, node } ); //$NON-NLS-1$
  }
}
