package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.utils.ConstantUtil;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationProblemException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.USimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.CharConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.Constant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.StringConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.Operator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.ChangeableLocalScope;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;

import java.math.BigInteger;

/**
 * String concatenation can be represented in the PST as an infix expression
 * with '+' operator (e.g. &quot;aaa&quot;+&quot;bbb&quot;+&quot;ccc&quot;). It
 * can also be <code>a += b</code> where <code>a</code> and <code>b</code> are
 * of the String type. In case of '+' operator, IXInfixExpression may contain
 * IXParenthesizedExpression which must be analysed.
 */
public final class StringConcatenationAnalyser extends PseudoExpressionAnalyser {

  /**
   * Concatenation expression if starting as a simple infix expression or a part
   * of an infix expression (e.g. for {@code "aa" + "bbb" + "c"} expression 1st
   * time {@code "aa" + "bbb"} expression is passed to the constructor).
   * <p>
   * Alternatively concatenation can only be part of an assignment. In that case
   * only {@link #_leftHandSideNode} is used to determine whether concatenation
   * is on the right side.
   */
  private final IXExpression _expression;

  /**
   * Informs if current expression is a part of a '+=' assignment expression.
   */
  private final boolean _bPlusAssignment;

  /**
   * Used only for concatenation in assignment expressions.<br>
   * In case of <code>a = b + c</code>, {@link #_expression} will be
   * <code>b + c</code> and {@link #_leftHandSideNode} will be <code>a</code>.
   */
  private final IXExpression _leftHandSideNode;

  /** Name of the class of objects for string concatenation. */
  private static final String _STRING_BUFFER = "StringBuffer";

  /** Name of the method for creating a string. */
  private static final String _TO_STRING_METHOD = "toString";

  /** Name of the method for appending an object. */
  private static final String _APPEND_METHOD = "append";

  /** Name of the class for initialization string concatenation. */
  private static final String _JAVA_LANG_STRING_BUFFER = "java.lang.StringBuffer";

  /** Name of the <code>byte</code> primitive type. */
  private static final String _BYTE_PRIMITIVE = "byte";

  /** Name of the <code>short</code> primitive type. */
  private static final String _SHORT_PRIMITIVE = "short";

  //===============================================================================================================

  /**
   * For the concatenation being a part of another infix expression.
   */
  StringConcatenationAnalyser( IXExpression concatExpressionNode, ILValue lhsForConcat, CfgBuildingContext context, boolean bIsDeclaration,
      boolean bPlusAssignment ) {
    this(concatExpressionNode, lhsForConcat, context, bIsDeclaration, bPlusAssignment, null);
  }

  /**
   * For concatenation being right side of an assignment.
   */
  StringConcatenationAnalyser( IXAssignment assignNode, CfgBuildingContext context, boolean bIsDeclaration, boolean bPlusAssignment ) {
    this(assignNode.getRightHandSide(), null, context, bIsDeclaration, bPlusAssignment, assignNode.getLeftHandSide());
  }

  private StringConcatenationAnalyser( IXExpression expressionNode, ILValue lhs, CfgBuildingContext context, boolean bIsDeclaration,
      boolean bPlusAssignment, IXExpression leftHandSide ) {
    super(lhs, context, bIsDeclaration);
    _expression = expressionNode;
    _bPlusAssignment = bPlusAssignment;
    _leftHandSideNode = leftHandSide;
  }

  //===============================================================================================================

  /**
   * Checks whether infix expression is a string concatenation. If node is of
   * the String type, it is a concatenation.
   *
   * @param expressionNode expression which can represent a concatenation
   */
  public static boolean isStringConcatenation( IXInfixExpression expressionNode ) {
    return isStringType(expressionNode);
  }

  /**
   * Checks whether assignment expression is a string concatenation. If node
   * is of the String type, it is a concatenation.
   *
   * @param assignNode       assignment expression which can represent a
   *                         concatenation
   * @param assignOperation  assignment symbolic representation
   *                         ('<code>+=</code>' for many concatenations)
   */
  public static boolean isStringConcatenation( IXAssignment assignNode, Operator assignOperation ) {
    // For += the String type of the assignment alone decides, whatever the right side is.
    if( BinaryOperator.PLUS_ASSIGN == assignOperation ) {
      return isStringType(assignNode);
    }
    else if( Operator.ASSIGN == assignOperation && isStringType(assignNode) && assignNode.getRightHandSide() instanceof IXInfixExpression ) {
      return isStringConcatenation((IXInfixExpression)assignNode.getRightHandSide());
    }
    else {
      return false;
    }
  }

  //===============================================================================================================

  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph ) throws GraphCreationException, LanguageModelException {
    // Separate graph so that it can be dropped entirely when every part folds into one constant,
    // taking the StringBuffer constructor call with it.
    IRWCfg concatenationGraph = new RWCfg(getBuilder());

    // For +=
    // If lhs is analysed, lhs expression can be modified by the graph builder.
    if( null != _leftHandSideNode ) {
      _lhs = analyseLhsExpression(_leftHandSideNode, parentGraph);
    }

    // Creating expression to keep track of the state of StringBuffer local that
    // is building the string expression.
    BufferValue bufferExpression = new BufferValue(createStringBufferCtorCall(concatenationGraph));
    // _leftHandSideNode is set only by the assignment constructor. For a += b the current value of
    // a is appended first, giving append(a) then append(b). Because this marks an append as done,
    // += is never folded into a plain constant.
    if( _bPlusAssignment && null != _leftHandSideNode ) {
      addAppendMethodCall(concatenationGraph, bufferExpression, _lhs, getSourceLocation(_leftHandSideNode));
    }

    // Recursively processing expression
    processExpression(concatenationGraph, bufferExpression, _expression);

    // After processing all parts of the expression, if append was not done once,
    // changing initialization to the constant creation. Removing StringBuffer.
    if( !bufferExpression._anyAppendDone ) {

      ((ChangeableLocalScope)bufferExpression._stringBufferVar.getScope()).removeVariable(bufferExpression._stringBufferVar);

      StringConstant stringConstant = ConstantUtil.createStringConstant(bufferExpression._constToAppend, getProject());

      // For +=
      if( null != _lhs ) {
        // The constant is assigned to _lhs directly. Returning null tells the caller the value is
        // already stored.
        parentGraph.append(getBuilder().createDefinition(_lhs, stringConstant, _bIsDeclaration, getSourceLocation()));
        return null;
      }
      else {
        return stringConstant;
      }
    }
    else {
      // Passing constant to append method if there is a constant to append.
      if( null != bufferExpression._constToAppend ) {
        addAppendMethodCall(concatenationGraph, bufferExpression, ConstantUtil.createStringConstant(bufferExpression._constToAppend, getProject()),
          bufferExpression.getSourceLocation());
      }
      parentGraph.append(concatenationGraph);

      // For +=
      if( null != _lhs ) {
        addToStringMethodCall(parentGraph, bufferExpression, _lhs, _bIsDeclaration);
        return null;
      }
      else {
        IModelGeneralType stringType = getProject().findGeneralType(IJavaCommonTypeNames.JAVA_LANG_STRING);
        ILValue resultVar = getBuilder().createTemporaryVariable(stringType);
        // The temporary is created here, so its definition is marked as a declaration.
        addToStringMethodCall(parentGraph, bufferExpression, resultVar, true);

        return resultVar;
      }
    }
  }
  //End of analyseExpression()

  //===============================================================================================================

  /**
   * Creates graph instruction for creating StringBuffer object.
   */
  private TemporaryVariable createStringBufferCtorCall( IRWCfg graph ) throws LanguageModelException {
    IModelProject project = getProject();
    if( null == project ) {
      return null;
    }

    IModelGeneralType javaLangStringBufferType = project.findGeneralType(_JAVA_LANG_STRING_BUFFER);

    // The no-argument StringBuffer constructor, looked up by the class's simple name and an empty
    // parameter list.
    IModelMethod ctorMethod = javaLangStringBufferType.getSimpleType().getMethod(_STRING_BUFFER, "()");
    return UCfgBuilder.appendNewObjectCreation(graph, getBuilder(), ctorMethod, USimpleExpression.EMPTY, getSourceLocation(_expression));
  }
  //End of createStringBufferCtorCall()

  //===============================================================================================================

  /**
   * Creates a graph instruction for the toString() method call.
   *
   * @param concatenationCfg cfg of the concatenation expression
   * @param bufferValue      an expression informing about state of the
   *                         stringBuffer
   * @param lValue           the left side of the assignment
   */
  private void addToStringMethodCall( IRWCfg concatenationCfg, BufferValue bufferValue, ILValue lValue, boolean bDeclaration )
    throws LanguageModelException {
    // If the type does not resolve, no toString call is added.
    IModelType javaLangStringBufferType = bufferValue._stringBufferVar.getType().getSimpleType();
    if( null == javaLangStringBufferType ) {
      return;
    }
    IModelMethod method = javaLangStringBufferType.getMethod(_TO_STRING_METHOD, "()");

    MethodCall.ComponentsBundle components = new MethodCall.ComponentsBundle(method, bufferValue._stringBufferVar, USimpleExpression.EMPTY, lValue);
    concatenationCfg.append(getBuilder().createMethodCall(getSourceLocation(), components, bDeclaration));
  }
  //End of addToStringMethodCall()

  //===============================================================================================================

  @Override
  protected IXASTNode getNode() {
    return _expression;
  }

  /**
   * Gets the source location for a method call instruction which is a part of
   * the concatenation.
   * <p>
   * If concatenation is on the right side of the assignment, getting
   * location from the parent of the {@link #_expression}.
   */
  @Override
  protected SourceLocation getSourceLocation() {
    IXASTNode node = (null == _leftHandSideNode ? _expression : _expression.getParent());
    return super.getSourceLocation(node);
  }
  //End of getSourceLocation()

  //===============================================================================================================

  /**
   * Processes a single part of a concatenation (e.g. <code>""</code> in a
   * <code>"" + var1 + var2 + "string"</code> compound expression), or a nested
   * concatenation by processing each of its operands.
   * <p>
   * Constants and null references are collected in the buffer; other values are
   * passed to append method calls.
   */
  private void processExpression( IRWCfg concatCfg, BufferValue bufferValue, IXExpression expr )
    throws GraphCreationException, LanguageModelException {
    // Nested String infix operands are flattened into the same buffer, so constants merge across
    // parentheses: "a" + ("b" + "c") collects "abc".
    if( processInfixExpression(concatCfg, bufferValue, expr) ) {
      return;
    }

    // The operand is evaluated into its own graph so that any pending constant can be appended
    // before the operand's instructions, keeping left-to-right order.
    IRWCfg cfg = new RWCfg(getBuilder());
    ISimpleExpression expressionToAdd = getSubExpressionValue(expr, cfg);

    // Constants and nulls are only collected. Their graph is still appended, even though it
    // produces no append call.
    if( expressionToAdd instanceof Constant || expressionToAdd instanceof NullReference ) {
      concatCfg.append(cfg);
      bufferValue.update(expr, expressionToAdd);
    }
    else {
      // If there is a constant to append, passing it to append method.
      if( null != bufferValue._constToAppend ) {
        addAppendMethodCall(concatCfg, bufferValue, ConstantUtil.createStringConstant(bufferValue._constToAppend, getProject()),
          bufferValue.getSourceLocation());
      }

      concatCfg.append(cfg);
      addAppendMethodCall(concatCfg, bufferValue, expressionToAdd, getSourceLocation(expr));
    }
  }
  //End of processExpression()

  /**
   * Processes an infix expression (e.g. "" + var1 + var2 + "string"), which may
   * or may not contain a string concatenation.
   */
  private boolean processInfixExpression( IRWCfg graph, BufferValue bufferValue, IXExpression exprParam )
    throws GraphCreationException, LanguageModelException {

    // Find the actual expression behind parentheses.
    IXExpression expr = exprParam;
    while( expr.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION ) {
      expr = ((IXParenthesizedExpression)expr).getExpression();
    }

    // If the expression is an infix expression and is of the String type,
    // get all its operands.
    if( expr.getNodeType() == IXASTNode.INFIX_EXPRESSION && isStringType(expr) ) {
      IXInfixExpression infixOperand = (IXInfixExpression)expr;
      // Operands are handled by a nested analyser but written into the caller's graph and buffer,
      // so folding and append order continue across the nesting.
      StringConcatenationAnalyser operandAnalyser = new StringConcatenationAnalyser(infixOperand, _lhs, getContext(), _bIsDeclaration,
        _bPlusAssignment);
      IXExpression[] operands = InfixExpressionAnalyser.extractAllOperands(infixOperand);
      // Operands are processed strictly left to right; the order of append calls follows source
      // order.
      for( int i = 0; i < operands.length; ++i ) {
        operandAnalyser.processExpression(graph, bufferValue, operands[i]);
      }
      return true;
    }

    return false;
  }

  /**
   * Creates a method call instruction for the append(..) method.
   *
   * @param bufferValue      an expression informing about state of the
   *                         stringBuffer
   * @param expressionToAdd  the expression to be appended
   */
  private void addAppendMethodCall( IRWCfg graph, BufferValue bufferValue, ISimpleExpression expressionToAdd, SourceLocation sourceLocation )
    throws LanguageModelException, GraphCreationException {
    IModelProject project = getProject();
    if( null == project ) {
      return;
    }
    // Every append call is made on the StringBuffer temporary held by bufferValue.
    IModelType stringBufferType = project.findType(_JAVA_LANG_STRING_BUFFER);
    IModelMethod appendMethod = findAppendMethod(expressionToAdd, stringBufferType);

    MethodCall.ComponentsBundle components = new MethodCall.ComponentsBundle(appendMethod, bufferValue._stringBufferVar,
      new ISimpleExpression[] {expressionToAdd}, null);
    graph.append(getBuilder().createMethodCall(sourceLocation, components, true, false, true));

    // Every append clears the pending constant and marks that the buffer is really used.
    bufferValue.reset();
  }
  //End of addAppendMethodCall()

  /**
   * Finds the most suitable append method. If a method with parameter of the
   * expression type exists, it is returned. Otherwise, for a non-primitive
   * expression the method with a <code>java.lang.Object</code> parameter is
   * returned.
   */
  private IModelMethod findAppendMethod( ISimpleExpression expr, IModelType stringBufferType )
    throws GraphCreationException, LanguageModelException {
    // An exact parameter-type match wins. append(Object) is kept only as a fallback for reference
    // types.
    IModelGeneralType type = getParameterType(expr);
    IModelMethod[] appendMethods = stringBufferType.getMethods();
    IModelGeneralType javaLangObjectType = getJavaLangObjectType();
    IModelMethod objectParamAppendMethod = null;

    for( int i = 0; i < appendMethods.length; ++i ) {
      IModelGeneralType[] parameterlTypes = appendMethods[i].getParameterGeneralTypes();
      // Only single-parameter, non-synthetic append overloads are considered, so each declared
      // overload is matched once.
      if( _APPEND_METHOD.equals(appendMethods[i].getName()) && parameterlTypes.length == 1
        && !UFlags.isSynthetic(appendMethods[i].getFlags()) ) {
        IModelGeneralType parameterType = parameterlTypes[0];
        if( parameterType.equals(type) ) {
          return appendMethods[i];
        }
        // e.g. a String operand takes append(String); a value of some other class with no exact
        // overload falls back to append(Object).
        if( parameterType.equals(javaLangObjectType) ) {
          // We should save it now,
          // because a method with a more detailed argument may exist.
          objectParamAppendMethod = appendMethods[i];
        }
      }
    }
    // A primitive with no exact overload, or a reference type without an Object overload, cannot
    // be mapped; graph creation fails.
    if( type.isPrimitive() || null == objectParamAppendMethod ) {
      throw new GraphCreationProblemException(getBuilder().getMethod(), "Method '" + _APPEND_METHOD + "' not found for expression " + expr);
    }
    return objectParamAppendMethod;
  }

  //===============================================================================================================

  /**
   * Finds the type of the append method parameter for the expression. Untyped
   * expressions are treated as <code>java.lang.Object</code>; <code>short</code>
   * and <code>byte</code> values are treated as <code>int</code>.
   */
  private IModelGeneralType getParameterType( ISimpleExpression parameterExpression ) throws LanguageModelException {
    // Untyped operands can only be appended as Object.
    if( !(parameterExpression instanceof ITyped) ) {
      return getJavaLangObjectType();
    }
    IModelGeneralType expressionType = ((ITyped)parameterExpression).getType();
    if( expressionType.isPrimitive() ) {
      // Always int is passed to append method by Java when appending short or
      // byte variable values in concatenation. Not char for short or byte.
      String typeName = expressionType.getName();
      if( _SHORT_PRIMITIVE.equals(typeName) || _BYTE_PRIMITIVE.equals(typeName) ) {
        expressionType = ConstantUtil.INTEGER_TYPE;
      }
    }
    return expressionType;
  }

  private IModelGeneralType getJavaLangObjectType() throws LanguageModelException {
    return getProject().getRootType().toGeneralType();
  }

  //===============================================================================================================

  private static boolean isStringType( IXExpression expression ) {
    // An unresolved binding counts as not a String, so such expressions are not treated as
    // concatenation.
    final IXTypeBinding typeBinding = expression.resolveTypeBinding();
    if( null == typeBinding ) {
      return false;
    }
    // Matches the fully qualified name, so only java.lang.String qualifies.
    return IJavaCommonTypeNames.JAVA_LANG_STRING.equals(typeBinding.getQualifiedName2());
  }

  //===============================================================================================================

  /**
   * Temporary class for information needed for analysing expression
   * (<code>StringBuffer</code> variable), appending its parts, and building
   * resulting expression.
   */
  private class BufferValue {
    private TemporaryVariable _stringBufferVar;
    /**
     * null means nothing is pending. An empty string means an empty constant is pending, and it is
     * still appended as "".
     */
    private String _constToAppend;
    /**
     * Span of the pending constants, used to locate the merged append; both are null whenever
     * nothing is pending.
     */
    private SourceLocation _firstSourceLocation;
    private SourceLocation _lastSourceLocation;
    /**
     * Once true it stays true: reset is called only after an append.
     */
    private boolean _anyAppendDone = false;

    private BufferValue( TemporaryVariable stringBufferVar ) {
      _stringBufferVar = stringBufferVar;
      _constToAppend = null;
      _firstSourceLocation = null;
      _lastSourceLocation = null;
    }

    //=============================================================================================================

    private String dumpConstant( Constant constant ) {
      Object valueObject = constant.getValueObject();

      // Char constants hold their code as a BigInteger, so they are turned back into the
      // one-character text, e.g. 'x' gives "x", not its number.
      if( constant instanceof CharConstant ) {
        valueObject = Character.toString((char)((BigInteger)valueObject).intValue());
      }
      return valueObject.toString();
    }

    /**
     * Adds content of the expression to <code>StringBuffer</code> buffer.
     */
    private void update( IXExpression expr, ISimpleExpression expressionToAdd ) {
      // Starts the pending text on the first constant after a reset.
      if( null == _constToAppend ) {
        _constToAppend = "";
      }
      if( expressionToAdd instanceof Constant ) {
        _constToAppend += dumpConstant((Constant)expressionToAdd);
      }
      else if( expressionToAdd instanceof NullReference ) {
        _constToAppend += "null";
      }

      // Only the first constant sets the start; every constant moves the end.
      if( null == _firstSourceLocation ) {
        _firstSourceLocation = StringConcatenationAnalyser.this.getSourceLocation(expr);
      }
      _lastSourceLocation = StringConcatenationAnalyser.this.getSourceLocation(expr);
    }

    /**
     * Resets the buffer. It means all data represented in the buffer should be
     * already passed to method call for append method.
     */
    private void reset() {
      _anyAppendDone = true;
      _constToAppend = null;
      _firstSourceLocation = null;
      _lastSourceLocation = null;
    }

    //=============================================================================================================

    /**
     * Gets source location of all variables and constants contained in the
     * buffer, spanning from the start of the first element to the end of the
     * last element.
     */
    private SourceLocation getSourceLocation() {
      // Needs at least one update since the last reset; callers only ask when _constToAppend is
      // non-null, which guarantees that.
      return new SourceLocation(StringConcatenationAnalyser.this.getSourceLocation().getFile(),
        StringConcatenationAnalyser.this.getSourceLocation().getEncoding(), _firstSourceLocation.getStartLine(), _firstSourceLocation.getStartLineOffset(),
        _lastSourceLocation.getEndLine(), _lastSourceLocation.getEndLineOffset());
    }
  }
  //End of class BufferValue
}
