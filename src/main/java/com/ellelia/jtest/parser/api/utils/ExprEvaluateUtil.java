package com.ellelia.jtest.parser.api.utils;

import com.google.common.base.Preconditions;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.internal.ConstantsCollector;
import com.ellelia.jtest.parser.api.internal.ConstantsTableCache;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Utility class to evaluate expressions in an AST.
 */
public final class ExprEvaluateUtil implements IJavaCommonTypeNames
{
  private static final String _BOOLEAN_TYPE_NAME = "boolean"; //$NON-NLS-1$

  /**
   * Float.MIN_VALUE and Double.MIN_VALUE are the smallest positive values, about 1.4E-45 and
   * 4.9E-324, not the most negative. Float bounds are widened to Double and integral bounds kept
   * as Long to match what evaluateNumeric produces.
   */
  private static final Double MIN_DOUBLE = Double.MIN_VALUE;
  private static final Double MAX_DOUBLE = Double.MAX_VALUE;
  private static final Double MIN_FLOAT = (double)Float.MIN_VALUE;
  private static final Double MAX_FLOAT = (double)Float.MAX_VALUE;
  private static final Long MIN_LONG = Long.MIN_VALUE;
  private static final Long MAX_LONG = Long.MAX_VALUE;
  private static final Long MIN_INT = Long.valueOf(Integer.MIN_VALUE);
  private static final Long MAX_INT = Long.valueOf(Integer.MAX_VALUE);
  private static final Long MIN_SHORT = Long.valueOf(Short.MIN_VALUE);
  private static final Long MAX_SHORT = Long.valueOf(Short.MAX_VALUE);
  private static final Long MIN_BYTE = Long.valueOf(Byte.MIN_VALUE);
  private static final Long MAX_BYTE = Long.valueOf(Byte.MAX_VALUE);

  
  private static final NumberFormat NUM_PARSER = NumberFormat.getInstance();

  /**
   * Shared by all callers of the static methods; replaced whole by clearConstantsTable and
   * setConstantsTable.
   */
  private static ConstantsTableCache _constantsTable = new ConstantsTableCache();

  private static final Long ZERO = Long.valueOf(0);

  private static final String READ = "read"; //$NON-NLS-1$
  private static final String INPUT_STREAM = "java.io.InputStream"; //$NON-NLS-1$

  private ExprEvaluateUtil() {}

  // PRQA S 3010 L1
  /**
   * Call to add a constant to the constants table.
   * @param binding
   * @param init
   * @return if successful Symbol could be inserted, false otherwise.
   */
  public static boolean addConstant(final IXVariableBinding binding, final IXExpression init){
    final IXTypeBinding xType = binding.getType();
    if(XASTNodeUtil.isNullBinding(xType)){
      return false;
    }
    // Only primitives and String are accepted; other reference types are refused.
    if(!xType.isPrimitive() && !JAVA_LANG_STRING.equals(xType.getQualifiedName())){
      return false;
    }
    if(xType.isArray()){
      return false;
    }
    final String qualifiedName = xType.getQualifiedName();
    // Boolean constants are registered together with their initializer; other types by binding
    // alone.
    if(!_BOOLEAN_TYPE_NAME.equals(qualifiedName)){
      _constantsTable.getResultNoExceptions(new Object[]{binding});
    }
    else {
      _constantsTable.getResultNoExceptions(new Object[]{binding, init});
    }

    // True means the binding was handed to the table, not that a value was found; the lookup
    // result is not checked.
    return true;
  }

  /**
   * Clear the cache that keeps mapping of constant variables to their values.
   */
  public static void clearConstantsTable(){
    // A new table is assigned rather than emptying the old one, so a table given through
    // setConstantsTable keeps its entries for anyone else holding it.
    _constantsTable =  new ConstantsTableCache();
  }

  /**
   * Replaces the cache that keeps mapping of constant variables to their values.
   * 
   * @param cache	
   */
  public static void setConstantsTable(ConstantsTableCache cache) {
    _constantsTable = cache;
  }
  
  /**
   * Evaluates the Java Expression based on its type. See the various evaluate
   * methods for details as to what is supported.
   * 
   * @param expr
   * @return Boolean - as Boolean if boolean type, Number if numeric type, or
   *         Object if unspecified type. If the expression could not be
   *         evaluated, an exception is thrown
   * @throws ValueCannotBeResolvedException
   *           if the expression cannot be evaluated
   * @throws VariableException
   *           if there was a variable that cannot be resolved
   * @throws IllegalArgumentException
   *           if the parameter passed in is null or unsupported
   */
  public static Object evaluate(final IXExpression expr) throws ValueCannotBeResolvedException, VariableException{
    final ResultType resultType = getResultType(expr);

    // Dispatch follows the static type. A String-typed expression goes to evaluateString, which
    // returns null instead of throwing when the value is unknown.
    switch(resultType){
      case BOOLEAN:
        return evaluateBoolean(expr);
      case NUMERIC:
        return evaluateNumeric(expr);
      case COMPLEX:
        return evaluateComplex(expr);
      case STRING:
        return evaluateString(expr);
      default:
        throw new IllegalArgumentException("Unrecognized expresion type: " + expr.toString()); //$NON-NLS-1$
    }

  }

  /**
   * Evaluates the boolean expression - with support for infix, prefix, and
   * literal expressions.
   * 
   * @param expr
   *          that is to be evaluated - cannot be null
   * @return the result of the boolean expression as Boolean
   * @throws ValueCannotBeResolvedException
   *           if the expression cannot be evaluated
   * @throws IllegalArgumentException
   *           if the parameter passed in is null
   */
  @Nonnull
  public static Boolean evaluateBoolean(@Nonnull IXExpression expr) throws ValueCannotBeResolvedException, VariableException{
    if(expr == null){
      throw new IllegalArgumentException("Given null parameter"); //$NON-NLS-1$
    }
    // Parentheses are removed but casts are not, so a cast falls through to
    // ValueCannotBeResolvedException.
    expr = expr.getRidOfParenthesizedExpression();

    if(expr.getNodeType() == IXASTNode.BOOLEAN_LITERAL){
      return ((IXBooleanLiteral)expr).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
    }
    else if(expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION){
      try {
        final IXPrefixExpression prefixExpr = (IXPrefixExpression)expr;
        if(IXPrefixExpression.Operator.NOT.equals(prefixExpr.getOperator())){
          return evaluateBoolean(prefixExpr.getOperand()) ? Boolean.FALSE : Boolean.TRUE;
        }
      }
      catch(final VariableException e){
        // An unknown operand under ! is reported as unresolvable, not as a variable.
        throw new ValueCannotBeResolvedException(expr);
      }
    }
    else if(expr.getNodeType() == IXASTNode.ASSIGNMENT){
      if(IXAssignment.Operator.ASSIGN.equals(((IXAssignment)expr).getOperator())){
        return evaluateBoolean(((IXAssignment)expr).getRightHandSide());
      }
    }
    else if(expr.getNodeType() == IXASTNode.INFIX_EXPRESSION){
      final IXInfixExpression infixExpr = (IXInfixExpression)expr;
      final IXInfixExpression.Operator operator = infixExpr.getOperator();
      if(isLogicalOperator(operator)){
        return evaluateLogical(infixExpr);
      }
      else if(isComparisonOperator(operator)){
        return evaluateComparison(infixExpr);
      }
      else {
        throw new ValueCannotBeResolvedException(expr);
      }
    }
    else if(expr.getNodeType() == IXASTNode.SIMPLE_NAME || expr.getNodeType() == IXASTNode.QUALIFIED_NAME){
      // simple or qualified name
      final IXBinding binding = ((IXName)expr).resolveBinding();
      final Boolean constantValue = (Boolean)findConstant(binding, expr, false);
      if(constantValue == null){
        throw new VariableException(expr);
      }
      return constantValue;
    }
    else if(expr.getNodeType() == IXASTNode.METHOD_INVOCATION || expr.getNodeType() == IXASTNode.FIELD_ACCESS){
      // Method invocations and field accesses are reported as variables.
      throw new VariableException(expr);
    }
    else {
      throw new ValueCannotBeResolvedException(expr);
    }

    return Boolean.FALSE;
  }

  /**
   * Evaluate boolean but returns when a value can not be found. Will always
   * return a Boolean object.
   * 
   * @param expr
   * @return the expression as a Boolean
   * @throws ValueCannotBeResolvedException
   *           when the value could not be resolved, or was IllegalArgument
   */
  public static Boolean evaluateBooleanPossiblyUnknown(final IXExpression expr) throws ValueCannotBeResolvedException{
    try {
      return evaluateBoolean(expr);
    }
    catch(final Exception e){
      // Any failure, including a null argument, falls back to UnknownEvaluateUtil; only a Boolean
      // from it is accepted.
      final Object value = UnknownEvaluateUtil.evaluateBoolean(expr);
      if(value instanceof Boolean){
        return (Boolean)value;
      }
      else {
        throw new ValueCannotBeResolvedException(expr);
      }
    }
  }

  /**
   * Evaluates the expression only if it is a constant or a variable.
   * 
   * @param expr
   *          - can not be null
   * @return the boolean value of the expression
   * @throws ValueCannotBeResolvedException
   *           - if the expression is not a boolean literal or a name
   * @throws VariableException
   *           - if the name does not represent a variable that is declared as a
   *           constant
   * @throws NullPointerException
   *           if the parameter passed in is null
   */
  public static Boolean evaluateBooleanVariableOrConstant(@Nonnull final IXExpression expr) throws ValueCannotBeResolvedException, VariableException{
    Preconditions.checkNotNull(expr);
    final IXExpression expr0 = expr.getRidOfParenthesizedExpression();

    // Only a boolean literal or a name is accepted; operators and calls are refused even when
    // their value would be known.
    if(expr0.getNodeType() == IXASTNode.BOOLEAN_LITERAL || expr0.getNodeType() == IXASTNode.QUALIFIED_NAME || expr0.getNodeType() == IXASTNode.SIMPLE_NAME){
      return evaluateBoolean(expr0);
    }
    throw new ValueCannotBeResolvedException(expr0);
  }

  /**
   * Evaluate a complex object expression - NullObject, String literals.
   * 
   * @param expr
   *          that is to be evaluated - cannot be null
   * @return the resulting object
   * @throws ValueCannotBeResolvedException
   *           is the expression is not complex/recognized or the process fails
   * @throws VariableException
   *           if there is an error resolving the structure
   * @throws IllegalArgumentException
   *           if the parameter passed in is null
   */
  @Nonnull
  public static Object evaluateComplex(@Nonnull IXExpression expr) throws ValueCannotBeResolvedException, VariableException{
    if(expr == null){
      throw new IllegalArgumentException("Given null argument"); //$NON-NLS-1$
    }
    expr = expr.getRidOfParenthesizedExpression();

    if(expr.getNodeType() == IXASTNode.NULL_LITERAL){
      return NullObject.INSTANCE;
    }

    if(expr.getNodeType() == IXASTNode.QUALIFIED_NAME || expr.getNodeType() == IXASTNode.SIMPLE_NAME){
      final IXName name = (IXName)expr;
      final IXBinding bind = name.resolveBinding();
      if(XASTNodeUtil.isNullBinding(bind)){
        throw new VariableException(name);
      }
      if(bind.getKind() != IXBinding.VARIABLE){
        throw new VariableException(name);
      }
      // NullObject is allowed here, so a field recorded as null is returned.
      final Object constVal = findConstant(bind, name, true);
      if(constVal == null){
        throw new VariableException(name);
      }
      return constVal;
    }
    else if(expr.getNodeType() == IXASTNode.METHOD_INVOCATION || expr.getNodeType() == IXASTNode.FIELD_ACCESS){
      throw new VariableException(expr);
    }
    else if(expr.getNodeType() == IXASTNode.STRING_LITERAL){
      return ((IXStringLiteral)expr).getLiteralValue();
    }
    throw new ValueCannotBeResolvedException(expr);
  }

  /**
   * Evaluate the numeric expression - supports simple names, prefix
   * expressions, parenthesized expressions (Note: NESTED parenthesized
   * expressions), literals. Parenthesized expressions such as "(80)" (with
   * no operator between them), is used for conversion purpose. Supports infix
   * expressions of the same numeric value, or between byte and int, byte and
   * short, short and int.
   * 
   * @param expr
   *          - cannot be null
   * @return the result of the expression as a Number - can return NaN
   * @throws ValueCannotBeResolvedException
   *           if the expression cannot be resolved
   * @throws VariableException
   *           if there is an error resolving the structure
   * @throws NullPointerException
   *           if passed parameter is null
   */
  @Nonnull
  public static Number evaluateNumeric(@Nonnull IXExpression expr) throws ValueCannotBeResolvedException, VariableException{
    Preconditions.checkNotNull(expr);
    expr = expr.getRidOfParenthesizedExpression();
    // Only float and double literals are parsed as Double; all other literals become Long. A float
    // literal is read at double precision, so 1.1f gives the double nearest 1.1.
    if(expr.getNodeType() == IXASTNode.NUMBER_LITERAL){
      final String numString = ((IXNumberLiteral)expr).toString();
      Number numObj;
      if (PRIMITIVE_DOUBLE.equals(expr.resolveTypeBinding().getName()) || PRIMITIVE_FLOAT.equals(expr.resolveTypeBinding().getName())) {
        numObj = getDoubleFromString(numString);
      }else{
        numObj = getLongFromString(numString);
      }
      if (numObj == null) {
        throw new ValueCannotBeResolvedException(expr);
      }
      return numObj;
    }
    else if(expr.getNodeType() == IXASTNode.CHARACTER_LITERAL){
      // A char literal counts as its code: 'A' gives 65.
      return Long.valueOf(((IXCharacterLiteral)expr).charValue());
    }
    else if(expr.getNodeType() == IXASTNode.CAST_EXPRESSION){
      // Casts are kept here, unlike in findExpression, so the value is converted for the target
      // type.
      return evaluateCastExpression((IXCastExpression)expr);
    }
    else if(expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION){
      try {
        final IXPrefixExpression prefixExpr = (IXPrefixExpression)expr;
        final Number resultValue = evaluatePrefixNumericOperation(prefixExpr.getOperator(), evaluateNumeric(prefixExpr.getOperand()));
        if(resultValue == null){
          throw new ValueCannotBeResolvedException(expr);
        }
        return resultValue;
      }
      catch(final VariableException e){
        throw new ValueCannotBeResolvedException(expr);
      }
    }
    else if(expr.getNodeType() == IXASTNode.INFIX_EXPRESSION){
      final IXInfixExpression infixExpr = (IXInfixExpression)expr;
      final IXExpression lhs = infixExpr.getLeftOperand();
      final IXExpression rhs = infixExpr.getRightOperand();
      final List allOperands = new ArrayList();
      allOperands.add(lhs);
      allOperands.add(rhs);
      allOperands.addAll(infixExpr.extendedOperands());
      final IXInfixExpression.Operator oper = infixExpr.getOperator();
      // Bitwise AND with an operand known to be zero is zero whatever the others are, so x & 0
      // gives 0 even when x cannot be resolved. This runs before the fold below, which would fail
      // on the unknown operand.
      if(IXInfixExpression.Operator.AND.equals(oper) && hasZero(allOperands)){
        return ZERO;
      }
      try {
        // Operands, including the extended operands of a chain, are folded left to right as Java
        // associates them: 10 - 3 - 2 is (10 - 3) - 2 = 5. A failing operand or an unsupported
        // operator fails the whole expression.
        Number resultValue = evaluateNumeric((IXExpression)allOperands.get(0));
        final int size = allOperands.size();
        for(int i = 1; i < size; i++){
          resultValue = evaluateInfixNumericOperation(infixExpr.getOperator(), resultValue, evaluateNumeric((IXExpression)allOperands.get(i)));
          if(resultValue == null){
            throw new ValueCannotBeResolvedException(expr);
          }
        }
        return resultValue;
      }
      catch(final VariableException e){
        // Inside a compound expression an unknown variable is reported as unresolvable; only a
        // bare name or call raises VariableException.
        throw new ValueCannotBeResolvedException(expr);
      }
    }
    else if(expr.getNodeType() == IXASTNode.QUALIFIED_NAME || expr.getNodeType() == IXASTNode.SIMPLE_NAME || expr.getNodeType() == IXASTNode.FIELD_ACCESS || expr.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS){
      // names, field accesses and super field accesses
      final IXBinding binding;
      if(expr.getNodeType() == IXASTNode.QUALIFIED_NAME || expr.getNodeType() == IXASTNode.SIMPLE_NAME){
        binding = ((IXName)expr).resolveBinding();
      }
      else if(expr.getNodeType() == IXASTNode.FIELD_ACCESS){
        binding = ((IXFieldAccess)expr).getName().resolveBinding();
      }
      else {
        binding = ((IXSuperFieldAccess)expr).getName().resolveBinding();
      }
      // Only the binding kind that findConstant casts to IXVariableBinding can hold a constant.
      if(binding.getKind() != IXBinding.VARIABLE){
        throw new ValueCannotBeResolvedException(expr);
      }
      // MIN_VALUE and MAX_VALUE of the wrapper classes are answered from fixed values before any
      // table lookup.
      Number constantValue = getWrapperConstant((IXVariableBinding)binding);
      if(constantValue != null){
        return constantValue;
      }
      else {
        final Object constVal = findConstant(binding, expr, false);
        // A non-numeric constant, such as a boolean, is ignored and the name reported as a
        // variable.
        if(constVal instanceof Number){
          constantValue = (Number)constVal;
        }
        if(constantValue != null){
          return constantValue;
        }
      }
      throw new VariableException(expr);
    }
    else if(expr.getNodeType() == IXASTNode.METHOD_INVOCATION || expr.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION || expr.getNodeType() == -123){
      throw new VariableException(expr);
    }
    else if(expr.getNodeType() == IXASTNode.ASSIGNMENT){
      return evaluateNumeric(((IXAssignment)expr).getRightHandSide());
    }
    throw new ValueCannotBeResolvedException(expr);
  }

  /**
   * Evaluates the given expression as a String Value. That is, the expression
   * does have to make reference to the value of a variable (as an enclosing
   * infix expression having an initializer having the value of 2
   * ("String" + 2) cannot be recognized. However, the enclosing infix expression having an
   * initializer ("String" + "2") **CAN** be recognized.
   * 
   * @param xExpr
   *          expression to evaluate - may be null
   * @return the string represented by this expression - only literals and
   *         "simple case" instances of method reference having the value as
   *         parameters are supported. A non-literal/non-method reference
   *         (variable reference, array access, concatenations where the
   *         enclosing infix expression has an operand representing a variable)
   *         represents an unknown. Returns null is the expression
   *         cannot be recognized or is null.
   */
  public static Object evaluateString(IXExpression xExpr){
    xExpr = findExpression(xExpr);
    if(xExpr == null){
      return null;
    }

    // A constant value resolved by the parser takes priority; the handling below covers only what
    // it leaves unresolved.
    final Object value = xExpr.resolveConstantExpressionValue();
    if(value instanceof String){
      return value;
    }

    if(xExpr.getNodeType() == IXASTNode.INFIX_EXPRESSION){
      return findString((IXInfixExpression)xExpr);
    }
    else if(xExpr.getNodeType() == IXASTNode.METHOD_INVOCATION){
      // valueOf -- call evaluate to find the value
      final IXMethodInvocation methInv = (IXMethodInvocation)xExpr;
      final IXMethodBinding mbind = methInv.resolveMethodBinding();
      // Only a one-argument method named valueOf is followed: String.valueOf(5) yields "5". A
      // NullObject argument is returned as is rather than as text, and any evaluation failure
      // gives null.
      if((!XASTNodeUtil.isNullBinding(mbind)) && "valueOf".equals(mbind.getName())){ //$NON-NLS-1$
        @SuppressWarnings("unchecked")
        final List<IXExpression> args = methInv.arguments();
        if(args.size() == 1){
          final IXExpression arg1 = args.get(0);
          try {
            final Object argValue = evaluate(arg1);
            if(argValue == null){
              return null;
            }
            else if(argValue instanceof NullObject){
              return argValue;
            }
            return String.valueOf(argValue);
          }
          catch(final Exception e){}
        }
      }
    }
    return null;
  }

  // PRQA S 3540 L1
  /**
   * For the specified assignment node - return an array of the variable
   * binding and the value expression. May return null if cannot be resolved.
   * 
   * @param node
   *          usually IXVariableDeclarationFragment or IXAssignment
   * @return array of variable binding & value expression, null otherwise
   */
  public static Object[] getAssignment(final IXASTNode node){
    final Object[] assignArray = new Object[2];
    final int type = node.getNodeType();
    if(type == IXASTNode.VARIABLE_DECLARATION_FRAGMENT){
      final IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment)node;
      final IXExpression init = findExpression(vdf.getInitializer());
      // A declaration without an initializer has nothing to evaluate.
      if(init == null){
        return null;
      }
      final IXVariableBinding bind = vdf.resolveBinding();
      if(XASTNodeUtil.isNullBinding(bind)){
        return null;
      }
      assignArray[0] = bind;
      assignArray[1] = init;
    }
    else if(type == IXASTNode.ASSIGNMENT){
      final IXAssignment assign = (IXAssignment)node;
      final IXExpression lhs = assign.getLeftHandSide();
      // For a target that is not a name, such as an array element, the binding slot stays null
      // while the value slot is still filled.
      if(lhs instanceof IXName){
        final IXBinding bind = ((IXName)lhs).resolveBinding();
        if( XASTNodeUtil.isNullBinding(bind) || ( bind.getKind() != IXBinding.VARIABLE )) {
          return null;
        }
        assignArray[0] = bind;
      }
      assignArray[1] = findExpression(assign.getRightHandSide());
    }
    else {
      return null;
    }

    return assignArray;
  }

  public static Double getDoubleFromString(final String numString){
    // Double.valueOf accepts f/F and d/D suffixes and exponents, so "2.5f" and "1e3" parse here.
    // Forms it rejects, such as the hex integer "0x10", go through long parsing and give 16.0.
    try {
      return Double.valueOf(numString);
    }
    catch(final NumberFormatException e){}

    final Long longValue = getLongFromString(numString);
    if(longValue != null){
      return Double.valueOf(longValue.doubleValue());
    }
    else {
      return null;
    }
  }

  /**
   * Method simply returns the long value of the specified number. It does
   * minimal processing and only handles if the expression is prefixed with
   * octal (012) or hex (0x12) or is appended with an l (0x12l).
   * 
   * @param numString
   *          value to convert
   * @return the long, or null if cannot be resolved.
   */
  public static Long getLongFromString(String numString){
    if(numString == null){
      return null;
    }
    // Long.decode rejects the l/L suffix, so it is removed first: "0x1FL" becomes "0x1F" and
    // decodes to 31. A leading 0 is read as octal, so "012" gives 10.
    if(numString.endsWith("l") || numString.endsWith("L")){ //$NON-NLS-1$  //$NON-NLS-2$
      numString = numString.substring(0, numString.length() - 1);
    }
    try {
      return Long.decode(numString);
    }
    catch(final NumberFormatException e){}

    // The fallback uses the default-locale NumberFormat fixed at class load, so grouping
    // separators are accepted; in an English locale "1,000" parses to 1000. It parses a leading
    // number and may ignore trailing text.
    try {
      return (Long)NUM_PARSER.parse(numString);
    }
    catch(final ParseException e){
      // "zero" is accepted as 0 only after both parsers fail.
      if("zero".equals(numString)){ //$NON-NLS-1$
        return Long.valueOf("0"); //$NON-NLS-1$
      }
      else {
        return null;
      }
    }
  }

  /**
   * Given an expression determine the resolved type of this expression.
   * 
   * @param expr
   *          - cannot be null
   * @return the resulting type
   * @throws IllegalArgumentException
   *           if the parameter passed in is null
   */
  public static ResultType getResultType(@Nonnull final IXExpression expr){
    if(expr == null){
      throw new IllegalArgumentException("Given null argument"); //$NON-NLS-1$
    }
    // String is tested first because it is not primitive; boxed types such as Integer count as
    // COMPLEX, and char counts as NUMERIC.
    final IXTypeBinding tbind = expr.resolveTypeBinding();
    if(JAVA_LANG_STRING.equals(tbind.getQualifiedName())){
      return ResultType.STRING;
    }
    else if(!tbind.isPrimitive()){
      return ResultType.COMPLEX;
    }
    else if(PRIMITIVE_BOOLEAN.equals(tbind.getName())){
      return ResultType.BOOLEAN;
    }
    else {
      return ResultType.NUMERIC;
    }
  }

  /**
   * Returns the variables key.
   * 
   * @param varBind
   *          to reference - can be qualified or simple
   * @return the hash key of the variable binding
   */
  public static String getVariableKey(final IXVariableBinding varBind){
    return varBind.getHashKey();
  }

  public static boolean isComparisonOperator(final IXInfixExpression.Operator operator){
    if(IXInfixExpression.Operator.EQUALS.equals(operator) || IXInfixExpression.Operator.NOT_EQUALS.equals(operator) || IXInfixExpression.Operator.GREATER.equals(operator) ||
       IXInfixExpression.Operator.GREATER_EQUALS.equals(operator) || IXInfixExpression.Operator.LESS.equals(operator) || IXInfixExpression.Operator.LESS_EQUALS.equals(operator)){
      return true;
    }
    else {
      return false;
    }
  }

  public static boolean isConstantInitialized(final IXVariableBinding binding){
    if(XASTNodeUtil.isNullBinding(binding)){
      return false;
    }
    final String hashKey = getVariableKey(binding);
    return _constantsTable.containsKey(hashKey);
  }

  public static boolean isLogicalOperator(final IXInfixExpression.Operator operator){
    if(IXInfixExpression.Operator.CONDITIONAL_AND.equals(operator) || IXInfixExpression.Operator.CONDITIONAL_OR.equals(operator) || IXInfixExpression.Operator.AND.equals(operator) ||
       IXInfixExpression.Operator.OR.equals(operator)){
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns true if the specified expression evaluates to a null object. This
   * method will look through mappings of constants and any known values to
   * determine if a value is found and set to a null object.
   * 
   * @param expr
   *          to evaluate
   * @return true if value is found to be set to null
   */
  public static boolean isNull(final IXExpression expr){
    Object value = null;
    try {
      value = evaluate(expr);
    }
    catch(final Exception e){
      return false;
    }
    // Compared by identity with the shared instance; an evaluation failure counts as not null.
    if(value == NullObject.INSTANCE){
      return true;
    }
    return false;
  }

  /**
   * Calculates constants based on the structure tree that starts at the
   * specified node - typically a method declaration node or compilation node.
   * 
   * @param headNode
   *          starting node upon which the search begins
   */
  public static void retrieveConstants(final IXASTNode headNode){
    ConstantsCollector.retrieveConstantMapping(headNode);
  }

  /**
   * Evaluates the cast expression - integral target types give a long,
   * floating point target types give a double.
   * 
   * @param castExpr
   *          the cast expression
   * @return number or long
   * @throws ValueCannotBeResolvedException
   *           if the expression cannot be evaluated
   * @throws VariableException
   */
  private static Number evaluateCastExpression(final IXCastExpression castExpr) throws ValueCannotBeResolvedException, VariableException{
    final Number uncastedValue = evaluateNumeric(castExpr.getExpression());
    final IXTypeBinding tbind = castExpr.getType().resolveBinding();
    if(XASTNodeUtil.isNullBinding(tbind)){
      throw new ValueCannotBeResolvedException(castExpr);
    }
    else {
      if(PRIMITIVE_BYTE.equals(tbind.getQualifiedName()) || PRIMITIVE_SHORT.equals(tbind.getQualifiedName()) || PRIMITIVE_INT.equals(tbind.getQualifiedName()) ||
         PRIMITIVE_LONG.equals(tbind.getQualifiedName())){
        // Integral targets truncate toward zero: (int) 3.9 gives 3 and (long) -3.9 gives -3. Other
        // targets, such as char, throw.
        return Long.valueOf(uncastedValue.longValue());
      }
      else if(PRIMITIVE_FLOAT.equals(castExpr.getType().resolveBinding().getQualifiedName()) || PRIMITIVE_DOUBLE.equals(castExpr.getType().resolveBinding().getQualifiedName())){
        return Double.valueOf(uncastedValue.doubleValue());
      }
    }
    throw new ValueCannotBeResolvedException(castExpr);
  }

  /**
   * Evaluates an infix comparison - comparison operators ==, !=, <, <=, >, >=.
   * 
   * @param expr
   * @return the result as Boolean
   * @throws ValueCannotBeResolvedException
   */
  private static Boolean evaluateComparison(final IXInfixExpression expr) throws ValueCannotBeResolvedException{
    // PRQA S 3101 2
    Boolean value = null;
    final IXExpression lhs = XDomUtil.findExpression(expr.getLeftOperand());
    final IXExpression rhs = XDomUtil.findExpression(expr.getRightOperand());
    if(lhs == null || rhs == null){
      throw new ValueCannotBeResolvedException(expr);
    }
    // The left operand's type decides the kind of comparison; booleans support only == and !=.
    final ResultType resultType = getResultType(lhs);
    if(ResultType.BOOLEAN.equals(resultType)){
      final boolean lhsValue;
      final boolean rhsValue;
      try {
        lhsValue = evaluateBoolean(lhs).booleanValue();
        rhsValue = evaluateBoolean(rhs).booleanValue();
      }
      catch(final VariableException e){
        throw new ValueCannotBeResolvedException(expr);
      }

      if(IXInfixExpression.Operator.EQUALS.equals(expr.getOperator())){
        return rhsValue == lhsValue ? Boolean.TRUE : Boolean.FALSE;
      }
      else if(IXInfixExpression.Operator.NOT_EQUALS.equals(expr.getOperator())){
        return rhsValue != lhsValue ? Boolean.TRUE : Boolean.FALSE;
      }
      else {
        throw new ValueCannotBeResolvedException(expr);
      }
    }
    else {
      // look for {varNode} .read()
      boolean left_exception = false;
      boolean right_exception = false;
      Number lhsValue = null;
      Number rhsValue = null;

      try {
        lhsValue = evaluateNumeric(lhs);
      }
      catch(final VariableException e){
        left_exception = true;
      }
      try {
        rhsValue = evaluateNumeric(rhs);
      }
      catch(final VariableException e){
        right_exception = true;
      }

      // evaluateNumeric raises VariableException for method invocations and non-constant names,
      // which sends a case such as in.read() == -1 here. ValueCannotBeResolvedException is not
      // caught and propagates without this check.
      if(left_exception || right_exception){
        final Boolean result = evaluateSpecialCaseInputRead(lhs, rhs, expr.getOperator());
        if(result == null){
          throw new ValueCannotBeResolvedException(expr);
        }
        return result;
      }

      if(IXInfixExpression.Operator.EQUALS.equals(expr.getOperator())){
        value = lhsValue.doubleValue() == rhsValue.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
      }
      else if(IXInfixExpression.Operator.NOT_EQUALS.equals(expr.getOperator())){
        value = lhsValue.doubleValue() != rhsValue.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
      }
      else if(IXInfixExpression.Operator.GREATER.equals(expr.getOperator())){
        value = lhsValue.doubleValue() > rhsValue.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
      }
      else if(IXInfixExpression.Operator.GREATER_EQUALS.equals(expr.getOperator())){
        value = lhsValue.doubleValue() >= rhsValue.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
      }
      else if(IXInfixExpression.Operator.LESS_EQUALS.equals(expr.getOperator())){
        value = lhsValue.doubleValue() <= rhsValue.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
      }
      else if(IXInfixExpression.Operator.LESS.equals(expr.getOperator())){
        value = lhsValue.doubleValue() < rhsValue.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
      }
      else {
        throw new ValueCannotBeResolvedException(expr);
      }
    }
    return value;
  }

  /**
   * Evaluates the numeric infix operators.
   * 
   * @param operator
   *          - cannot be null
   * @param lhs
   *          - cannot be null
   * @param rhs
   *          - cannot be null
   * @return resultant as a numeric type, null if the operator or the operand
   *         types are not supported.
   */
  // PRQA S 3757 L1
  private static Number evaluateInfixNumericOperation(final IXInfixExpression.Operator operator, final Number lhs, final Number rhs){
    // evaluateNumeric produces only Long or Double, so these branches cover every value it passes
    // in. Integral values are computed in long arithmetic whatever their declared type, so
    // Integer.MAX_VALUE + 1 yields 2147483648 here.
    if(lhs instanceof Long && rhs instanceof Long){
      long resultLongValue; // PRQA S 3504
      final long lhsValue = ((Long)lhs).longValue();
      final long rhsValue = ((Long)rhs).longValue();
      if(IXInfixExpression.Operator.AND.equals(operator)){
        resultLongValue = lhsValue & rhsValue;
      }
      else if(IXInfixExpression.Operator.OR.equals(operator)){
        resultLongValue = lhsValue | rhsValue;
      }
      else if(IXInfixExpression.Operator.PLUS.equals(operator)){
        resultLongValue = lhsValue + rhsValue;
      }
      else if(IXInfixExpression.Operator.MINUS.equals(operator)){
        resultLongValue = lhsValue - rhsValue;
      }
      else if(IXInfixExpression.Operator.TIMES.equals(operator)){
        resultLongValue = lhsValue * rhsValue;
      }
      else if(IXInfixExpression.Operator.DIVIDE.equals(operator)){
        if(rhsValue == 0){
          return null;
        }
        resultLongValue = lhsValue / rhsValue;
      }
      else if(IXInfixExpression.Operator.REMAINDER.equals(operator)){
        if(rhsValue == 0){
          return null;
        }
        resultLongValue = lhsValue % rhsValue;
      }
      else {
        // Shifts, XOR and other operators return null, which the caller reports as unresolvable.
        return null;
      }
      return Long.valueOf(resultLongValue);
    }
    else if((lhs instanceof Long && rhs instanceof Double) || (lhs instanceof Double && rhs instanceof Long) || (lhs instanceof Double && rhs instanceof Double)){
      double lhsValue; // PRQA S 3504
      double rhsValue; // PRQA S 3504
      if(lhs instanceof Long && rhs instanceof Double){
        lhsValue = ((Long)lhs).doubleValue();
        rhsValue = ((Double)rhs).doubleValue();
      }
      else if(lhs instanceof Double && rhs instanceof Long){
        lhsValue = ((Double)lhs).doubleValue();
        rhsValue = ((Long)rhs).doubleValue();
      }
      else {
        lhsValue = ((Double)lhs).doubleValue();
        rhsValue = ((Double)rhs).doubleValue();
      }

      double resultDoubleValue; // PRQA S 3504
      if(IXInfixExpression.Operator.PLUS.equals(operator)){
        resultDoubleValue = lhsValue + rhsValue;
      }
      else if(IXInfixExpression.Operator.MINUS.equals(operator)){
        resultDoubleValue = lhsValue - rhsValue;
      }
      else if(IXInfixExpression.Operator.TIMES.equals(operator)){
        resultDoubleValue = lhsValue * rhsValue;
      }
      else if(IXInfixExpression.Operator.DIVIDE.equals(operator)){
        resultDoubleValue = lhsValue / rhsValue;
      }
      else if(IXInfixExpression.Operator.REMAINDER.equals(operator)){
        resultDoubleValue = lhsValue % rhsValue;
      }
      else {
        // Bitwise operators have no floating-point case and return null.
        return null;
      }
      return Double.valueOf(resultDoubleValue);
    }
    else {
      return null;
    }
  }

  /**
   * Evaluates ExprEvaluateUtil.isLogicalOperator expressions.
   * 
   * @param expr
   * @return the result of the expression as a Boolean
   * @throws ValueCannotBeResolvedException
   *           - cannot be null, operators are &&, ||, &, |.
   */
  private static Boolean evaluateLogical(final IXInfixExpression expr) throws ValueCannotBeResolvedException{
    final IXExpression lhs = expr.getLeftOperand();
    final IXExpression rhs = expr.getRightOperand();
    final List<IXExpression> allOperands = new ArrayList<IXExpression>();
    allOperands.add(lhs);
    allOperands.add(rhs);
    allOperands.addAll(expr.extendedOperands());
    try {
      // && and || short-circuit, so operands after a settled result are not evaluated: false && x
      // gives false even if x is unknown, while x && false fails. & and | are folded the same way,
      // which gives the same value for booleans.
      boolean resultValue = evaluateBoolean(allOperands.get(0));
      final int size = allOperands.size();
      for(int i = 1; i < size; i++){
        if(IXInfixExpression.Operator.CONDITIONAL_AND.equals(expr.getOperator()) || IXInfixExpression.Operator.AND.equals(expr.getOperator())){
          resultValue = resultValue && evaluateBoolean(allOperands.get(i));
        }
        else if(IXInfixExpression.Operator.CONDITIONAL_OR.equals(expr.getOperator()) || IXInfixExpression.Operator.OR.equals(expr.getOperator())){
          resultValue = resultValue || evaluateBoolean(allOperands.get(i));
        }
        else {
          throw new ValueCannotBeResolvedException(expr);
        }
      }
      return resultValue ? Boolean.TRUE : Boolean.FALSE;
    }
    catch(final VariableException e){
      // An unknown variable in any operand is reported as unresolvable, as in the numeric infix
      // case.
      throw new ValueCannotBeResolvedException(expr);
    }
  }

  /**
   * Processes the internal numeric prefix operation and returns the result as a
   * number. If it cannot evaluate the prefix expression, then it returns null.
   * 
   * @param operator
   *          - cannot be null
   * @param operand
   *          - cannot be null
   * @return the resulting operation, null otherwise
   */
  private static Number evaluatePrefixNumericOperation(final IXPrefixExpression.Operator operator, final Number operand){
    // Only unary plus and minus are handled; other prefix operators return null.
    if(IXPrefixExpression.Operator.PLUS.equals(operator)){
      return operand;
    }
    else if(IXPrefixExpression.Operator.MINUS.equals(operator)){
      if(operand instanceof Long){
        return Long.valueOf(-1 * ((Long)operand).longValue());
      }
      else {
        if(operand == null){
          return null;
        }
        // Double returned
        return Double.valueOf(-1 * ((Double)operand).doubleValue());
      }
    }

    return null;
  }

  /**
   * Analyze the pattern to determine the value: {varNode}.read() {relational
   * operator} {expression}. Pattern is located anywhere within an expression,
   * expression being anything else (from char to the number, etc.)
   * 
   * @param lhs
   *          - cannot be null
   * @param rhs
   *          - cannot be null
   * @param oper
   *          - cannot be null
   * @return the evaluated value of the expression, will return only true or
   *         false upon evaluation.
   */
  private static Boolean evaluateSpecialCaseInputRead(final IXExpression lhs, final IXExpression rhs, final IXInfixExpression.Operator oper){
    // A no-argument read() returns a value from -1 to 255, so a comparison against a constant
    // outside that range is decided without knowing the stream: read() == 300 is false, read() !=
    // -5 is true and read() > 255 is false. A constant inside the range leaves the result open,
    // and null is returned.
    if(isInputStreamRead(lhs)){
      Number rhsValue = null;
      try {
        rhsValue = evaluateNumeric(rhs);
      }
      catch(final Exception e){
        // The other side must be a resolvable number; if it is a call or an unknown variable, no
        // decision is made.
        return null;
      }
      if(IXInfixExpression.Operator.EQUALS.equals(oper)){
        if(rhsValue.doubleValue() > 255 || rhsValue.doubleValue() < -1){
          return Boolean.FALSE;
        }
      }
      else if(IXInfixExpression.Operator.NOT_EQUALS.equals(oper)){
        if(rhsValue.doubleValue() > 255 || rhsValue.doubleValue() < -1){
          return Boolean.TRUE;
        }
      }
      else if(IXInfixExpression.Operator.GREATER.equals(oper)){
        if(rhsValue.doubleValue() >= 255){
          return Boolean.FALSE;
        }
        else if(rhsValue.doubleValue() < -1){
          return Boolean.TRUE;
        }
      }
      else if(IXInfixExpression.Operator.LESS.equals(oper)){
        if(rhsValue.doubleValue() > 255){
          return Boolean.TRUE;
        }
        else if(rhsValue.doubleValue() <= -1){
          return Boolean.FALSE;
        }
      }
      else if(IXInfixExpression.Operator.GREATER_EQUALS.equals(oper)){
        if(rhsValue.doubleValue() > 255){
          return Boolean.FALSE;
        }
        else if(rhsValue.doubleValue() <= -1){
          return Boolean.TRUE;
        }
      }
      else if(IXInfixExpression.Operator.LESS_EQUALS.equals(oper)){
        if(rhsValue.doubleValue() >= 255){
          return Boolean.TRUE;
        }
        else if(rhsValue.doubleValue() < -1){
          return Boolean.FALSE;
        }
      }
    }
    else if(isInputStreamRead(rhs)){
      // With read() on the right, the operator is mirrored so the recursive call keeps read() on
      // the left: 5 < in.read() is checked as in.read() > 5. == and != are symmetric and pass
      // through unchanged.
      if(IXInfixExpression.Operator.LESS_EQUALS.equals(oper)){
        return evaluateSpecialCaseInputRead(rhs, lhs, IXInfixExpression.Operator.GREATER_EQUALS);
      }
      else if(IXInfixExpression.Operator.GREATER_EQUALS.equals(oper)){
        return evaluateSpecialCaseInputRead(rhs, lhs, IXInfixExpression.Operator.LESS_EQUALS);
      }
      else if(IXInfixExpression.Operator.GREATER.equals(oper)){
        return evaluateSpecialCaseInputRead(rhs, lhs, IXInfixExpression.Operator.LESS);
      }
      else if(IXInfixExpression.Operator.LESS.equals(oper)){
        return evaluateSpecialCaseInputRead(rhs, lhs, IXInfixExpression.Operator.GREATER);
      }
      else {
        return evaluateSpecialCaseInputRead(rhs, lhs, oper);
      }
    }
    return null;
  }

  /**
   * From the specified binding - if it represents a constant - find it in the
   * constants table.
   * 
   * @param binding
   * @param expr
   * @param allowNullObject
   * @return object if it is in table, null otherwise
   */
  private static Object findConstant(final IXBinding binding, final IXExpression expr, final boolean allowNullObject){
    if((binding == null) || (binding.getKind() != IXBinding.VARIABLE)){
      return null;
    }
    final IXVariableBinding variableBinding = (IXVariableBinding)binding;
    // Only final variables are looked up; any other variable is never given a value.
    if(!XModifierUtil.isFinal(variableBinding.getModifiers())){
      return null;
    }
    if(!variableBinding.isField()){
      // the variable is within a method - seek the variable's value within
      // this method only - for the single assignment node to the specified binding.
      IXASTNode block = expr.getEnclosingNode(IXASTNode.BLOCK);
      // Exactly one declaration or assignment to the variable must be found at a level. A final
      // local assigned in both branches, as in final int x; if (c) x = 1; else x = 2;, gives two
      // matches and is treated as unknown. If none is found, the search moves to the next
      // enclosing node and stops once the parent is the method body.
      while(block != null){
        // variable declaration fragments and assignments
        List assigns = block.findNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT });
        final int size = assigns.size();
        boolean evaluated = false;
        Object value = null;
        for(int i = 0; i < size; i++){
          final IXASTNode assign = (IXASTNode)assigns.get(i);
          final Object[] assignArray = getAssignment(assign);
          if(assignArray == null){
            continue;
          }
          // Entries with a null binding slot, such as assignments to a field access, never match.
          if(variableBinding.equals(assignArray[0])){
            try {
              if(!evaluated){
                evaluated = true;
                value = evaluate((IXExpression)assignArray[1]);
              }
              else {
                // indeterminate value
                return null;
              }
            }
            catch(final Exception e){
              // indeterminate value
              return null;
            }
          }
        }
        if(evaluated){
          return value;
        }
        else {
          // Look upstream at the parent (must exist for a non-field
          // binding).
          if(block.getParent().getNodeType() == IXASTNode.METHOD_DECLARATION){
            // reached the method body - stop searching
            break;
          }
          else {
            block = block.getEnclosingNode(IXASTNode.BLOCK);
          }
        }
      }
    }
    else {
      final Object value = _constantsTable.getResultNoExceptions(new Object[]{variableBinding});
      // Fields come from the shared constants table. A NullObject entry is returned only when the
      // caller allows it, so numeric and boolean callers get null instead.
      if(allowNullObject || !(value instanceof NullObject)){
        return value;
      }
    }
    return null;
  }

  /**
   * Strips the parentheses and casts surrounding the expression. Can be null
   * going in.
   * 
   * @param expr
   *          to process
   * @return the stripped expression
   */
  public static IXExpression findExpression(IXExpression expr){
    if(expr == null){
      return null;
    }
    // Parentheses and casts may nest in any order, as in ((String)(x)), so both are stripped until
    // neither remains. Casts are dropped without converting the value.
    while(expr instanceof IXParenthesizedExpression || expr instanceof IXCastExpression){
      expr = expr.getRidOfParenthesizedExpression();
      if(expr.getNodeType() == IXASTNode.CAST_EXPRESSION){
        expr = ((IXCastExpression)expr).getExpression();
      }
    }
    return expr;
  }

  /**
   * Finds the string of the string infix expression
   * 
   * @param infExpr
   *          given infix expression
   * @return the string, possibly null if indeterminate.
   */
  private static String findString(final IXInfixExpression infExpr){
    final IXExpression lhs = findExpression(infExpr.getLeftOperand());
    final IXExpression rhs = findExpression(infExpr.getRightOperand());
    final IXInfixExpression.Operator oper = infExpr.getOperator();
    // Only literal + literal and literal + nested concatenation on the right are joined: "a" +
    // ("b" + "c") gives "abc". Any other operand, such as a variable or a number, gives null.
    if((rhs != null) && (lhs != null)){
      if((IXInfixExpression.Operator.PLUS.equals(oper))){
        if((lhs.getNodeType() == IXASTNode.STRING_LITERAL) && (rhs.getNodeType() == IXASTNode.STRING_LITERAL)){
          return ((IXStringLiteral)lhs).getLiteralValue() + ((IXStringLiteral)rhs).getLiteralValue();
        }
        else if((lhs.getNodeType() == IXASTNode.STRING_LITERAL) && (rhs.getNodeType() == IXASTNode.INFIX_EXPRESSION)){
          final String rhsStr = findString((IXInfixExpression)rhs);
          if(rhsStr != null){
            // "a"+("b"+...)
            return ((IXStringLiteral)lhs).getLiteralValue() + rhsStr;
          }
        }
      }
    }
    return null;
  }

  /**
   * Handles substitution for any values stored for wrapper classes - for
   * {@link IJavaCommonTypeNames#JAVA_LANG_DOUBLE},
   * {@link IJavaCommonTypeNames#JAVA_LANG_FLOAT} ,
   * {@link IJavaCommonTypeNames#JAVA_LANG_BYTE},
   * {@link IJavaCommonTypeNames#JAVA_LANG_LONG}, & others. Attempts to resolve
   * a value to a binding known in the array.
   * 
   * @param variable
   *          to resolve
   * @return the value of the variable, null otherwise
   */
  private static Number getWrapperConstant(final IXVariableBinding variable){
    final String varName = variable.getName();
    if(varName == null){
      return null;
    }
    // Only MIN_VALUE and MAX_VALUE of Byte, Short, Integer, Long, Float and Double are answered;
    // anything else returns null so the caller falls back to the constants table.
    if(("MAX_VALUE".equals(varName)) || ("MIN_VALUE".equals(varName))){
      final boolean isMaxValue = "MAX_VALUE".equals(varName);
      if(variable.getDeclaringClass() == null){
        return null;
      }
      final IXTypeBinding tbind = variable.getDeclaringClass();
      if(XASTNodeUtil.isNullBinding(tbind)){
        return null;
      }
      final String varClassName = tbind.getQualifiedName();
      if(JAVA_LANG_BYTE.equals(varClassName)){
        if(isMaxValue){
          return MAX_BYTE;
        }
        else {
          return MIN_BYTE;
        }
      }
      else if(JAVA_LANG_SHORT.equals(varClassName)){
        if(isMaxValue){
          return MAX_SHORT;
        }
        else {
          return MIN_SHORT;
        }
      }
      else if(JAVA_LANG_INTEGER.equals(varClassName)){
        if(isMaxValue){
          return MAX_INT;
        }
        else {
          return MIN_INT;
        }
      }
      else if(JAVA_LANG_LONG.equals(varClassName)){
        if(isMaxValue){
          return MAX_LONG;
        }
        else {
          return MIN_LONG;
        }
      }
      else if(JAVA_LANG_FLOAT.equals(varClassName)){
        if(isMaxValue){
          return MAX_FLOAT;
        }
        else {
          return MIN_FLOAT;
        }
      }
      else if(JAVA_LANG_DOUBLE.equals(varClassName)){
        if(isMaxValue){
          return MAX_DOUBLE;
        }
        else {
          return MIN_DOUBLE;
        }
      }
      else {
        return null;
      }
    }
    return null;
  }

  /**
   * Loops through all operands searching for evidence that one or more is
   * equal to zero. If (&) expression where one operand is zero - this makes
   * the entire expression zero. Upon the condition being true, the evaluation
   * is immediately exited.
   * 
   * @param opers
   *          list of {@link IXExpression} objects
   * @return true if one of the operands evaluates to zero
   */
  private static boolean hasZero(final List opers){
    final Iterator iter = opers.iterator();
    while(iter.hasNext()){
      try {
        final Number resultValue = evaluateNumeric((IXExpression)iter.next());
        // Operands that cannot be evaluated are skipped, so one known zero is enough.
        if(resultValue.longValue() == 0){
          return true;
        }
      }
      catch(final ValueCannotBeResolvedException e){}
      catch(final VariableException e){
      }
    }
    return false;
  }

  /**
   * Determines if this is a inputstream read method invocation.
   * 
   * @param lhs
   *          expression
   * @return true if this node is a read method invocation
   */
  private static boolean isInputStreamRead(final IXExpression lhs){
    if(lhs.getNodeType() != IXASTNode.METHOD_INVOCATION){
      return false;
    }
    final IXMethodBinding mbind = ((IXMethodInvocation)lhs).resolveMethodBinding();
    if(XASTNodeUtil.isNullBinding(mbind)){
      return false;
    }
    if(!READ.equals(mbind.getName())){
      return false;
    }
    // Only the no-argument read() qualifies, since it returns one byte or -1; read(byte[]) returns
    // a count instead.
    if(mbind.getParameterTypes().length != 0){
      return false;
    }

    // The declaring class must be java.io.InputStream or extend it.
    final IXTypeBinding declType = mbind.getDeclaringClass();
    final List<IXTypeBinding> hier = declType.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
    if(!declType.isHierarchyContain(hier, INPUT_STREAM)){
      return false;
    }

    return true;
  }

  /**
   * Describes the result type of a Java Expression's evaluation. It may be as
   * simple as BOOLEAN or NUMERIC, or may be more complicated (COMPLEX). Strings
   * (subclassed java.lang.String are evaluated to find their resolved value -
   * the result is the resolved value.)
   */
  public static enum ResultType {
    BOOLEAN,
    NUMERIC,
    COMPLEX,
    STRING}

}
