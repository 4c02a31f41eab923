/*
 * Flags casts to a primitive type whose operand has a primitive type of higher rank, using the
 * ranking char < byte < short < int < long < float < double, with all other types ranked last.
 * CastChecker.check runs on each cast node and passes through a chain of exemptions before the
 * final rank comparison. A cast is exempt when its operand is tested in an enclosing if condition,
 * when a constant operand survives the narrowing unchanged, when an int-to-char cast feeds a
 * String concatenation or a call with char and int overloads, or when a Math.min or Math.max
 * result is bounded to fit. A reported cast stores its two type names as node attributes, which
 * CastError then reads to build the message.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <h3>CLP</h3>
 * Reports narrowing primitive casts that may lose data.
 */
public final class CLP extends JavaRule
{
  /**
   * Nodes that this rule starts looking for (cast expressions)
   */
  private static final int [] HEAD_NODES = {IXASTNode.CAST_EXPRESSION};

  /**
   * CHECKER
   */
  static final class CastChecker implements IJavaNodeChecker
  {
    /**
     * Rank values from getPrimitiveTypeOrder for char and int. They are named because check()
     * compares against them to single out int-to-char casts.
     */
    private static final int CHAR_CODE = 1;
    private static final int INT_CODE = 4;

    /**
     * Picks the code of higher rank from the lower or upper bounds of two bound records, returning
     * the first code when the ranks are equal. Example: INT against BYTE yields INT.
     */
    private static IXPrimitiveType.Code getBiggest(TypeBoundsData d1, TypeBoundsData d2, boolean checkLower)
    {
      IXPrimitiveType.Code c1 = checkLower ? d1.getLowerBound() : d1.getUpperBound();
      IXPrimitiveType.Code c2 = checkLower ? d2.getLowerBound() : d2.getUpperBound();
      
      int order1 = getPrimitiveTypeOrder(c1);
      int order2 = getPrimitiveTypeOrder(c2);

      return isNarrowCasting(order1,order2) ? c2 : c1;
    }
    
    /**
     * Maps a binding to a primitive code, treating each wrapper class like its primitive, so
     * Integer gives INT. Any other type, such as String, gives null, which getPrimitiveTypeOrder
     * ranks last.
     */
    private static IXPrimitiveType.Code getPrimitiveTypeCode(IXTypeBinding typeBind)
    {
      IXPrimitiveType.Code code = null;
      if(typeBind.isPrimitiveOrWrapperBoolean())
        code = IXPrimitiveType.BOOLEAN;
      else if(typeBind.isPrimitiveOrWrapperByte())
        code = IXPrimitiveType.BYTE;
      else if(typeBind.isPrimitiveOrWrapperChar())
        code = IXPrimitiveType.CHAR;
      else if(typeBind.isPrimitiveOrWrapperDouble())
        code = IXPrimitiveType.DOUBLE;
      else if(typeBind.isPrimitiveOrWrapperFloat())
        code = IXPrimitiveType.FLOAT;
      else if(typeBind.isPrimitiveOrWrapperInteger())
        code = IXPrimitiveType.INT;
      else if(typeBind.isPrimitiveOrWrapperLong())
        code = IXPrimitiveType.LONG;
      else if(typeBind.isPrimitiveOrWrapperShort())
        code = IXPrimitiveType.SHORT;
      return code;
    }

    /**
     * Ranks codes for narrowing tests, with lower meaning narrower. Char ranks below byte, so a
     * byte-to-char cast counts as narrowing and a char-to-byte cast does not. Null, boolean and
     * unknown codes all get 8.
     */
    private static int getPrimitiveTypeOrder(IXPrimitiveType.Code code)
    {
      if(code == null)
        return 8;
      if(IXPrimitiveType.CHAR.equals(code))
        return CHAR_CODE;
      if(IXPrimitiveType.BYTE.equals(code))
        return 2;
      if(IXPrimitiveType.SHORT.equals(code))
        return 3;
      if(IXPrimitiveType.INT.equals(code))
        return INT_CODE;
      if(IXPrimitiveType.LONG.equals(code))
        return 5;
      if(IXPrimitiveType.FLOAT.equals(code))
        return 6;
      if(IXPrimitiveType.DOUBLE.equals(code))
        return 7;
      return 8;
    }
    
    /**
     * Mirror of getBiggest: returns the code of lower rank, or the second code when the ranks are
     * equal.
     */
    private static IXPrimitiveType.Code getSmallest(TypeBoundsData d1, TypeBoundsData d2, boolean checkLower)
    {
      IXPrimitiveType.Code c1 = checkLower ? d1.getLowerBound() : d1.getUpperBound();
      IXPrimitiveType.Code c2 = checkLower ? d2.getLowerBound() : d2.getUpperBound();
      int order1 = getPrimitiveTypeOrder(c1);
      int order2 = getPrimitiveTypeOrder(c2);

      return isNarrowCasting(order1,order2) ? c1 : c2;
    }

    /**
     * Finds the narrowest primitive code that holds a constant's value. Integral values are tested
     * against the byte, short and int ranges in turn, so 300 gives SHORT and 5000000000L gives
     * LONG. Floating values from Float.MIN_VALUE, the smallest positive float, up to
     * Float.MAX_VALUE give FLOAT, while zero and negative values give DOUBLE. Other Number types
     * give null.
     */
    private static IXPrimitiveType.Code getSmallestContainer(Number num)
    {
      IXPrimitiveType.Code code = null;
      if ((num instanceof Double) || (num instanceof Float))
      {
        
        double val = num.doubleValue();
        if (val <= Float.MAX_VALUE && val >= Float.MIN_VALUE)
          code = IXPrimitiveType.FLOAT;
        else
          code = IXPrimitiveType.DOUBLE;
      }
      else if(num instanceof Byte || num instanceof Short || num instanceof Integer || num instanceof Long)
      {
        long l_val = num.longValue();
        if (l_val <= Byte.MAX_VALUE && l_val >= Byte.MIN_VALUE)
          code = IXPrimitiveType.BYTE;
        else if (l_val <= Short.MAX_VALUE && l_val >= Short.MIN_VALUE)
          code = IXPrimitiveType.SHORT;
        else if (l_val <= Integer.MAX_VALUE && l_val >= Integer.MIN_VALUE)
          code = IXPrimitiveType.INT;
        else 
          code = IXPrimitiveType.LONG;
      }
      return code;
    }

    /**
     * True when the method's declaring type offers one-parameter methods of the same name taking
     * char and taking int, so a char cast in the argument selects the char version. Methods with
     * other parameter counts are skipped.
     */
    private static boolean hasCharAndIntVersions(IXTypeBinding tbind, IXMethodBinding mbind)
    {
      String name = mbind.getName();
      List<IXMethodBinding> methBinds = tbind.findMethods(name, true);
      boolean hasChar = false;
      boolean hasInt = false;
      Iterator<IXMethodBinding> iter = methBinds.iterator();
      while(iter.hasNext())
      {
        IXMethodBinding mb = iter.next();
        IXTypeBinding[] arguments = mb.getParameterTypes();
        if(arguments.length != 1)
          continue;
        if(arguments[0].isCharType())
          hasChar = true;
        if(arguments[0].isIntegerType())
          hasInt = true;
        if(hasChar && hasInt)
          break;
      }
      if (!(hasChar && hasInt))
        return false;
      return true;    
    }

    /**
     * Decides whether an int-to-char cast is exempt because of where it sits. It is exempt inside
     * a call to a method with char and int overloads, inside a + whose direct operand is a String,
     * or inside a += onto a String. The checks run in that order. An unresolved binding for the
     * enclosing call ends the search with false and skips the other two checks.
     */
    private static boolean ignoreCastToChar(IXCastExpression castexp)
    {
      // enclosing method invocation
      IXMethodInvocation methInv = castexp.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
      if (methInv != null)
      {
        final IXMethodBinding mbind = methInv.resolveMethodBinding();
        if (isNullBinding(mbind))
          return false;
        IXTypeBinding tbind = mbind.getDeclaringClass();
        if (hasCharAndIntVersions(tbind, mbind))
          return true;
      }
      // enclosing infix expression
      IXInfixExpression infixExpr = castexp.getEnclosingNode(IXASTNode.INFIX_EXPRESSION);
      if (infixExpr != null)
      {
        IXInfixExpression.Operator oper = infixExpr.getOperator();
        // Only the two direct operands' types are compared with String. For "s" + (char) n the
        // left operand is a String, so the cast is exempt.
        if (IXInfixExpression.Operator.PLUS.equals(oper))
        {
          IXExpression lhs = infixExpr.getLeftOperand();
          IXExpression rhs = infixExpr.getRightOperand();
          IXTypeBinding ltype = lhs.resolveTypeBinding();
          IXTypeBinding rtype = rhs.resolveTypeBinding();
          if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(ltype.getQualifiedName()) || 
              IJavaCommonTypeNames.JAVA_LANG_STRING.equals(rtype.getQualifiedName()))
            return true;
        }
      }
      // enclosing assignment
      IXAssignment assign = castexp.getEnclosingNode(IXASTNode.ASSIGNMENT);
      if (assign != null)
      {
        IXAssignment.Operator oper = assign.getOperator();
        // Only += qualifies, and only when its left side is a String.
        if (IXAssignment.Operator.PLUS_ASSIGN.equals(oper))
        {
          IXExpression lhs = assign.getLeftHandSide();
          IXTypeBinding ltype = lhs.resolveTypeBinding();
          if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(ltype.getQualifiedName()))
            return true;
        }
      }
      return false;
    }    

    /**
     * Matches Math.abs with one parameter; getPrimitiveTypeBounds uses this to mark a result as
     * non-negative.
     */
    private static boolean isMathAbs(IXMethodBinding methBind) {
      if(ABS.equals(methBind.getName()) && methBind.getParameterTypes().length == 1 && isMathMethod(methBind)) {
        return true;
      }
      return false;
    }

    /**
     * Math.max and Math.min must have two parameters, which getTypeBounds relies on when it reads
     * arguments 0 and 1.
     */
    private static boolean isMathMax(IXMethodBinding methBind) {
      if(MAX.equals(methBind.getName()) && methBind.getParameterTypes().length == 2 && isMathMethod(methBind)) {
        return true;
      }
      return false;
    }

    /**
     * Compares the declaring class's qualified name with java.lang.Math; a null declaring class
     * gives false.
     */
    private static boolean isMathMethod(IXMethodBinding methBind) {
      IXTypeBinding typeBind = methBind.getDeclaringClass();
      if (isNullBinding(typeBind))
        return false;      
      String sQN = typeBind.getQualifiedName2();
      return JAVA_LANG_MATH.equals(sQN);
    }

    private static boolean isMathMin(IXMethodBinding methBind) {
      if(MIN.equals(methBind.getName()) && methBind.getParameterTypes().length == 2 && isMathMethod(methBind)) {
        return true;
      }
      return false;
    }

    /**
     * A cast is narrowing when the target rank is strictly lower than the source rank. Equal
     * ranks, such as long to long, are not narrowing.
     */
    private static boolean isNarrowCasting(int cast_type, int exp_type)
    {
      if(cast_type < exp_type)
      {
        return true;
      }
      return false;
    }
 
    /**
     * Exempts casts whose operand evaluates to a constant that the target type represents exactly.
     * The value is narrowed with the matching Number conversion and compared with its double
     * value. So (byte) 100 keeps 100, but (byte) 200 becomes -56 and fails, as does (int) 2.5,
     * which becomes 2. A cast to double always passes. Any other target, or an operand that cannot
     * be evaluated, fails.
     */
    private static boolean isValidConstantCasting(IXASTNode javanode)
    {
      try
      {
        IXCastExpression castExpression = (IXCastExpression) javanode;
        Number uncastedValue = ExprEvaluateUtil.evaluateNumeric(castExpression.getExpression());
        // The cast type is known to be primitive here because check() rejects other casts before
        // calling this method.
        IXPrimitiveType.Code castTypeCode = ((IXPrimitiveType) castExpression.getType()).getPrimitiveTypeCode();
        
        double uncastedValueAsDouble = uncastedValue.doubleValue();
        
        if (IXPrimitiveType.DOUBLE.equals(castTypeCode))
        {
          return true;
        }
        else if (IXPrimitiveType.FLOAT.equals(castTypeCode))
        {
          // Example: (float) 0.1 fails, since 0.1 stored as a float differs from 0.1 as a double.
          return uncastedValueAsDouble == uncastedValue.floatValue();
        }
        else if (IXPrimitiveType.LONG.equals(castTypeCode))
        {
          return uncastedValueAsDouble == uncastedValue.longValue();
        }
        else if (IXPrimitiveType.INT.equals(castTypeCode))
        {
          return uncastedValueAsDouble == uncastedValue.intValue();
        }
        else if (IXPrimitiveType.SHORT.equals(castTypeCode))
        {
          return uncastedValueAsDouble == uncastedValue.shortValue();
        }
        else if (IXPrimitiveType.BYTE.equals(castTypeCode))
        {
          return uncastedValueAsDouble == uncastedValue.byteValue();
        }
        else if (IXPrimitiveType.CHAR.equals(castTypeCode))
        {
          // A char constant must be a whole number in 0..65535; the intValue comparison alone
          // would accept negatives such as -1.
          return uncastedValueAsDouble == uncastedValue.intValue() && 
                 uncastedValueAsDouble >= 0 && 
                 uncastedValueAsDouble <= 65535;
        }
      }
      catch(ValueCannotBeResolvedException e)
      {
        return false;
      }
      catch(VariableException e)
      {
        return false;
      }
      return false;
    }
    
    /**
     * When expr names a variable for which getAssignmentMap lists exactly one expression within
     * the enclosing type, returns that expression passed through RulesUtil.findExpression.
     * Otherwise, including for zero or several assignments, it returns expr itself.
     */
    private static IXExpression resolveIfReference(IXExpression expr)
    {
      IXVariableBinding varBind = RulesUtil.getVariableBinding(expr);
      if (!isNullBinding(varBind))
      {
        IXAbstractTypeDeclaration typeDecl = expr.getEnclosingType2();
        if (typeDecl != null)
        {
          List<IXVariableBinding> varBinds = new ArrayList<IXVariableBinding>();
          varBinds.add(varBind);
          Map<IXVariableBinding, List<IXExpression>> assignmentMap = RulesUtil.getAssignmentMap(varBinds, typeDecl, false);
          List<IXExpression> assigns = assignmentMap.get(varBind);
          if ((assigns != null) && (assigns.size() == 1))
          {
            IXExpression expr0 = assigns.get(0);
            return RulesUtil.findExpression(expr0);
          }
        }
      }
      return expr;
    }

    private CastChecker(){}
    
    /**
     * Do NOT report a violation if any of the following are true:
     * 
     * - The cast expression contains a non-primitive type.
     * - The expression attempting to be cast is not primitive.
     * - The cast is a widening primitive cast that does not drop any 
     * high-order bits.
     * - The expression attempting to be cast is checked in an if
     * statement's conditions to see if it is within range.
     * - The expression that is being cast is the return value of 
     *   a Math.min() or Math.max() call whose bounds fit the cast type.
     * 
     */
    public CheckType.CType check(Node node, IXASTNode javanode)
    { 
      IXCastExpression castexp = (IXCastExpression) javanode;
      if (castexp.isVirtualNode()==true) return FALSE;
      IXType type = castexp.getType();
      if(!type.isPrimitiveType())
      {
        return FALSE;
      }
      IXPrimitiveType ptype = (IXPrimitiveType) type;
      if(IXPrimitiveType.VOID.equals(ptype.getPrimitiveTypeCode()))
      {
        return FALSE;
      }
      IXExpression exp = castexp.getExpression();
      IXTypeBinding tb = exp.resolveTypeBinding();
      // Operands of wrapper type, such as Integer, fail isPrimitive and are not checked.
      if(isNullBinding(tb) || !tb.isPrimitive())  
      {
        return FALSE;
      }
      // Runs before the constant test, so an operand named in an enclosing if condition is never
      // evaluated.
      if(isExplicityCheck(castexp.getExpression()))
      {
        return FALSE;
      }
      // The source type's qualified name serves both as the key for Code.toCode and as the EXP
      // attribute text.
      String primitive_key_str = tb.getQualifiedName2();
      int cast_type_code = getPrimitiveTypeOrder(ptype.getPrimitiveTypeCode());
      int exp_type_code = getPrimitiveTypeOrder(IXPrimitiveType.Code.toCode(primitive_key_str));
      if(isValidConstantCasting(javanode))
      {
        return FALSE;
      }
      // Example: (char) n with n an int gives cast rank 1 and source rank 4; ignoreCastToChar is
      // consulted only for this pair.
      if(cast_type_code == CHAR_CODE && exp_type_code == INT_CODE && ignoreCastToChar(castexp))
      {
        return FALSE;
      }
      // Passes the raw operand; the exemption applies only when that operand is a Math.min or
      // Math.max call.
      if(isValidMathMinMaxComparison(cast_type_code, exp))
      {
        return FALSE;
      }
      // Example: (short) x with x a long compares rank 3 to 5 and reports. (long) x with x an int
      // compares 5 to 4 and passes.
      if(isNarrowCasting(cast_type_code, exp_type_code))
      {
        // These attributes are the only channel to CastError, which reports nothing unless both
        // are set.
        node.setAttribute(CAST, ptype.getPrimitiveTypeCode().toString());
        node.setAttribute(EXP, primitive_key_str);
        return TRUE;
      }
      return FALSE;
    }
    
    /**
     * Searches only the if condition and matches by text, as ExpressionVisitor does, so a
     * different expression with the same text also matches.
     */
    private boolean findExpression(IXIfStatement if_stat, IXExpression exp)
    {
      ExpressionVisitor visitor = new ExpressionVisitor(exp);
      if_stat.getExpression().accept(visitor);
      return visitor.isFound();
    }
    
    /**
     * Retrieves the type bounds of an expression.
     * Returns null if bounds cannot be assigned.
     * @param expr the expression to examine
     * @return New object of TypeBoundsData
     */
    private TypeBoundsData getPrimitiveTypeBounds(IXExpression expr)
    {
      expr = RulesUtil.findExpression(expr);
      // Resolve expression in case it's a reference
      IXExpression resolvedReference = resolveIfReference(expr);
      Number num = null;
      // Swaps a variable for its single assigned expression. For example, with int v = 50, the
      // argument v in Math.min(x, v) is bounded by the constant 50.
      if (!expr.equals(resolvedReference))
      {
        // If the enclosing statement contains the old expression, then don't substitute it
        IXStatement enclosingStatement = expr.getEnclosingStatment();
        if (enclosingStatement != null && enclosingStatement.contain(resolvedReference, true))
          return null;
        expr = resolvedReference;
      }
      try
      {
        num = ExprEvaluateUtil.evaluateNumeric(expr);
      }
      catch(ValueCannotBeResolvedException e)
      {
      }
      catch(VariableException e)
      {
      }
      // A constant gets the same code for both bounds, so 100 gives (BYTE, BYTE). It counts as
      // non-negative when it is at least zero.
      if (num != null)
      {
        IXPrimitiveType.Code code = getSmallestContainer(num);
        boolean isPositive = (num.doubleValue() >= 0);
        return new TypeBoundsData(code, code, isPositive);
      }
      else    // Fall back on the expression's type
      {
        boolean isPositive = false;
        // Math.abs only sets the sign flag and then falls through to the type. Math.min and
        // Math.max recurse through getTypeBounds, so nested calls such as Math.min(Math.max(a, 0),
        // 255) are bounded argument by argument.
        if(expr.getNodeType() == IXASTNode.METHOD_INVOCATION) // method invocation
        {
          IXMethodInvocation methInv = (IXMethodInvocation) expr;
          IXMethodBinding methBind = methInv.resolveMethodBinding();
          if(!isNullBinding(methBind))
          {
            // Math.abs() results are treated as non-negative
            if(isMathAbs(methBind)) 
            {
              isPositive = true;
            }
            else if(isMathMin(methBind))
            {
              return getTypeBounds(methInv, true);
            }
            else if(isMathMax(methBind)) 
            {
              return getTypeBounds(methInv, false);
            }
          }
        }
        
        IXTypeBinding typeBind = expr.resolveTypeBinding();
        if(!isNullBinding(typeBind))
        {
          // Both bounds take the operand's declared type. The code is null for non-numeric types,
          // and the record is still returned.
          IXPrimitiveType.Code code = getPrimitiveTypeCode(typeBind);        
          return new TypeBoundsData(code, code, isPositive);
        }
      }
      return null;
    }
    
    /**
     * Combines the bounds of the two arguments of Math.min (isMin true) or Math.max. For max, the
     * result is non-negative if either argument is; the lower bound is the narrower one and the
     * upper bound the wider one. For min, both arguments must be non-negative, and the upper bound
     * is the narrower one. Returns null when either argument's bounds are unknown.
     */
    private TypeBoundsData getTypeBounds(IXMethodInvocation methInv, boolean isMin)
    {
      List<IXExpression> args = methInv.arguments();
      IXExpression expr0 = args.get(0);
      IXExpression expr1 = args.get(1);
      TypeBoundsData data0 = getPrimitiveTypeBounds(expr0);
      TypeBoundsData data1 = getPrimitiveTypeBounds(expr1);
      if ((data0 != null) && (data1 != null))
      {
        boolean isPositive;
        if (isMin)
          isPositive = data0.isPositive() && data1.isPositive();
        else
          isPositive = data0.isPositive() || data1.isPositive();

        if (isMin)
        {
          final IXPrimitiveType.Code code0;
          // Lower bound of min: with both arguments non-negative, the narrower lower bound is
          // taken. With one non-negative, the result can be the other argument, so that argument's
          // lower bound is taken. With neither, the wider one is taken. Example:
          // Math.min(Math.abs(i), 100) with a non-constant int i gives (INT, true) and (BYTE,
          // true), so the bounds are (BYTE, BYTE).
          if (isPositive)
            code0 = getSmallest(data0, data1, true);
          else
          {
            if (data0.isPositive())
              code0 = data1.getLowerBound();
            else if (data1.isPositive())
              code0 = data0.getLowerBound();
            else 
              code0 = getBiggest(data0, data1, true);
          }
          final IXPrimitiveType.Code code1 = getSmallest(data0, data1, false);
          return new TypeBoundsData(code0, code1, isPositive);
        }
        else
        {
          final IXPrimitiveType.Code code0 = getSmallest(data0, data1, true);
          final IXPrimitiveType.Code code1 = getBiggest(data0, data1, false);
          return new TypeBoundsData(code0, code1, isPositive);
        }
      }
      return null;
    }
    
    /**
     * Walks every ancestor and returns true if any enclosing if statement's condition mentions the
     * operand, whether the cast sits in that condition or in either branch. A null operand also
     * returns true, which exempts the cast.
     */
    private boolean isExplicityCheck(IXExpression exp)
    {
      if(exp == null)
        return true;
      IXASTNode parent = exp.getParent();
      while(parent != null)
      {
        if(parent.getNodeType() == IXASTNode.IF_STATEMENT) // if statement
        {
          IXIfStatement if_stat = (IXIfStatement) parent; 
          if(findExpression(if_stat, exp))
            return true;
        }
        parent = parent.getParent();
      }
      return false;
    }
    
    /**
     * Exempts a cast of a Math.min or Math.max call when a bound fits the cast type: the lower
     * bound for min, the upper bound for max. Continuing the getTypeBounds example, (byte)
     * Math.min(Math.abs(i), 100) has limit BYTE, rank 2 against cast rank 2, so it is not
     * reported.
     */
    private boolean isValidMathMinMaxComparison(int cast_type_code, IXExpression expr)
    {
      if(expr.getNodeType() != IXASTNode.METHOD_INVOCATION) // method invocation
        return false;
      IXMethodInvocation methInv = (IXMethodInvocation) expr;
      IXMethodBinding methBind = methInv.resolveMethodBinding();
      if(isNullBinding(methBind))
        return false;
      
      IXPrimitiveType.Code limitCode = null;
      if(isMathMin(methBind)) 
      {
        TypeBoundsData typeBounds = getTypeBounds(methInv, true);
        if (typeBounds != null)
          limitCode = typeBounds.getLowerBound();
      }
      else if(isMathMax(methBind)) 
      {
        TypeBoundsData typeBounds = getTypeBounds(methInv, false);
        if (typeBounds != null)
          limitCode = typeBounds.getUpperBound();
      }
      // A null limit, from unknown bounds, leaves the cast to the ordinary narrowing test in
      // check().
      if(limitCode != null)
      {
        int limit_type_code = getPrimitiveTypeOrder(limitCode);
        return !isNarrowCasting(cast_type_code, limit_type_code);
      }
      return false;
    }
    
    /**
     * Stores bounds of a child node type of an expression
     */
    private static class TypeBoundsData
    {
      /**
       * Lower and upper primitive codes of a value; either may be null for a non-numeric operand
       * type. _isPositive means the value is known to be at least zero.
       */
      private final IXPrimitiveType.Code _lowerBound;
      private final IXPrimitiveType.Code _upperBound;
      private final boolean _isPositive;
      TypeBoundsData(IXPrimitiveType.Code lower, IXPrimitiveType.Code upper, boolean isPositive)
      {
        _lowerBound = lower;
        _upperBound = upper;
        _isPositive = isPositive;
      }
      IXPrimitiveType.Code getLowerBound(){ return _lowerBound; }
      IXPrimitiveType.Code getUpperBound(){ return _upperBound; }
      boolean isPositive(){ return _isPositive; }
    }
  }

  /**
   * Attribute keys written by CastChecker.check and read by CastError; both sides must use the
   * same keys.
   */
  private final static String CAST = "CAST";
  private final static String EXP = "EXP";
  /**
   * Method names that are matched together with the java.lang.Math declaring class.
   */
  private final static String MIN = "min";
  private final static String MAX = "max";
  private final static String ABS = "abs";
  private final static String JAVA_LANG_MATH = "java.lang.Math";

  public CLP(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }
  
  /**
   * Installs the cast checker and its error display
   */
  protected void build(Node head_node)
  {
    // Runs on the compilation unit before the checker is attached, and so before any check() call
    // evaluates constants through ExprEvaluateUtil.
    ExprEvaluateUtil.retrieveConstants(getCompilationUnit());
    head_node.setNodeChecker(new CastChecker());
    head_node.setErrorDisplay(new CastError());
  }

  /**
   * Returns the array that defines which java nodes this search starts on 
   * @return array of start NodeTypes
   */
  protected int [] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
  
  /**
   * ERROR
   */
  private final class CastError implements IJavaErrorDisplay
  {
    /**
     * {@inheritDoc}
     */
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node)
    {
      // The current node is always a cast, since HEAD_NODES holds only CAST_EXPRESSION.
      final IXCastExpression castexp = (IXCastExpression) node.getCurrentJavaNode();
      final IXType cast = castexp.getType();
      final String casttype = (String) node.getAttribute(CAST);
      final String exptype = (String) node.getAttribute(EXP);
      final List<JtestError> errors = new ArrayList<JtestError>();
      if(casttype != null && exptype != null)
      {
        // The error is positioned at the cast's type node, and message 1 receives the source type
        // name before the target type name.
        final JtestError error = new JtestError(getPosition(cast), getErrorMessage(1, exptype, casttype));
        errors.add(error);
      }
      return toJtestErrorArray(errors);
    }
  }
}
