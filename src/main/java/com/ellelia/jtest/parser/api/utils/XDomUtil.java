package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers over parser nodes and bindings. The private constructor keeps it from being
 * instantiated.
 */
public final class XDomUtil {

  /**
   * Map entry is [Class name, Method name], Class name - is the name of super class, typically
   * interface/superclass; <br>
   * Method name - is the collection of method names which are modified the collection.
   */
  private static final Map<String, Set<String>> _MOD_METHODS = new HashMap<String, Set<String>>();

  /**
   * Node types compared with getNodeType(). The code casts nodes of these types to
   * IXFieldDeclaration and IXMethodDeclaration.
   */
  private static final int _FIELD = IXASTNode.FIELD_DECLARATION;
  private static final int _METHOD = IXASTNode.METHOD_DECLARATION;

  /**
   * Shared by isModifyCollection and the java.util.Collection entry of _MOD_METHODS. It is
   * unmodifiable, so both see the same fixed set.
   */
  private static final Set<String> _COLLECTION_MOD_METHODS;

  static {
    Set<String> collectionModMeths = new HashSet<>();
    collectionModMeths.add("add");
    collectionModMeths.add("addAll");
    collectionModMeths.add("clear");
    collectionModMeths.add("remove");
    collectionModMeths.add("removeAll");
    collectionModMeths.add("retainAll");
    _COLLECTION_MOD_METHODS = Collections.unmodifiableSet(collectionModMeths);

    // Keys are qualified type names, matched against the whole hierarchy of a method's declaring
    // class in isOtherWriteAccess. Values are method names. The map is filled only in this block.
    _MOD_METHODS.put("java.util.Collection", _COLLECTION_MOD_METHODS);
    Set<String> meths = new HashSet<String>();
    // The next* methods advance the generator's internal state, so calling them counts as
    // modifying the Random object.
    meths.add("next");
    meths.add("nextBoolean");
    meths.add("nextBytes");
    meths.add("nextDouble");
    meths.add("nextFloat");
    meths.add("nextGaussian");
    meths.add("nextInt");
    meths.add("nextLong");
    meths.add("setSeed");
    _MOD_METHODS.put("java.util.Random", meths);
    meths = new HashSet<String>();
    meths.add("clear");
    meths.add("put");
    meths.add("putAll");
    meths.add("remove");
    _MOD_METHODS.put("java.util.Map", meths);
    meths = new HashSet<String>();
    meths.add("exec");
    meths.add("removeShutdownHook");
    _MOD_METHODS.put("java.lang.Runtime", meths);
    meths = new HashSet<String>();
    meths.add("waitFor");
    _MOD_METHODS.put("java.lang.Process", meths);
  }

  private XDomUtil() {
  }

  /**
   * Strips off parenthesized and cast expressions from an Expression and returns the core Expression
   */
  public static IXExpression findExpression(final IXExpression expr) {
    if (expr == null) {
      return null;
    }
    IXExpression expression = expr;
    // Layers are stripped in any order, e.g. "((String) (x))" ends at x.
    while (expression instanceof IXParenthesizedExpression || expression instanceof IXCastExpression) {
      expression = expression.getRidOfParenthesizedExpression();
      // A CAST_EXPRESSION is unwrapped after parentheses are removed. Its operand may be
      // parenthesized again, so the loop repeats.
      if (expression.getNodeType() == IXASTNode.CAST_EXPRESSION) {
        expression = ((IXCastExpression) expression).getExpression();
      }
    }
    return expression;
  }

  /**
   * Counts the levels of Array in an ArrayInitializer expression, returns 0 (zero) if the
   * expression is not in one of the following forms:
   * 
   * <pre>
   * <code>int myArray[] = {};
   * int myArray[][] = {{}};
   * Object myArray[] = new int[]{};</code>
   * </pre>
   */
  public static int getArrayDimensions(final IXArrayInitializer array) {
    IXASTNode parent = array.getParent();
    int dimensions = 0;
    if (parent instanceof IXArrayCreation) {
      IXArrayType arrayType = ((IXArrayCreation) parent).getType();
      if (arrayType == null) {
        return 0;
      }
      // For "new int[][]{...}" the count comes from the creation type, giving 2. A creation with
      // no type gives 0.
      dimensions = arrayType.getDimensions();
    } else if (parent instanceof IXVariableDeclarationFragment) {
      IXType type = null;
      // Brackets after the variable name add to the declared type's dimensions. "int[] a[] = {{}}"
      // gives 1 + 1 = 2.
      dimensions = ((IXVariableDeclarationFragment) parent).getExtraDimensions();
      // Only a field declaration or a variable declaration statement supplies the declared type.
      // Any other parent leaves only the extra dimensions.
      parent = parent.getParent();
      if (parent instanceof IXFieldDeclaration) {
        type = ((IXFieldDeclaration) parent).getType();
      } else if (parent instanceof IXVariableDeclarationStatement) {
        type = ((IXVariableDeclarationStatement) parent).getType();
      }
      if (type instanceof IXArrayType) {
        dimensions = dimensions + ((IXArrayType) type).getDimensions();
      }
    }
    return dimensions;
  }

  /**
   * Returns the type of elements in an array. For example in the following code the element type
   * will be "int" for both arrays:
   * 
   * <pre>
   * <code>int[] array = {0};
   * Object a = new int[] {0};</code>
   * </pre>
   */
  public static IXType getArrayElementType(final IXArrayInitializer array) {
    IXType type = null;
    IXASTNode parent = array.getParent();
    if (parent instanceof IXArrayCreation) {
      IXArrayType arrayType = ((IXArrayCreation) parent).getType();
      if (arrayType == null) {
        return null;
      }
      type = arrayType.getElementType();
    } else if (parent instanceof IXVariableDeclarationFragment) {
      parent = parent.getParent();
      if (parent instanceof IXFieldDeclaration) {
        type = ((IXFieldDeclaration) parent).getType();
      } else if (parent instanceof IXVariableDeclarationStatement) {
        type = ((IXVariableDeclarationStatement) parent).getType();
      } else {
        return null;
      }
      if (type instanceof IXArrayType) {
        // A declared type that is not an array, as in "int a[] = {0}", is already the element type
        // and is returned unchanged.
        type = ((IXArrayType) type).getElementType();
      }
    } else {
      return null;
    }
    return type;
  }

  /**
   * Returns IXVariableBinding when node is Assignment or VariableDeclaration.<br>
   * For other node type returns null.
   */
  public static IXVariableBinding getAssignedVariable(final IXASTNode node) {
    IXSimpleName sn = null;
    // An ASSIGNMENT and a VARIABLE_DECLARATION_FRAGMENT are handled. Only three left-hand shapes
    // are handled: a simple name, a qualified name (its last segment) and a field access (its
    // name). Anything else, such as an array element, gives null.
    if (node.getNodeType() == IXASTNode.ASSIGNMENT) {
      IXExpression assignedVar = ((IXAssignment) node).getLeftHandSide();
      if (assignedVar.getNodeType() == IXASTNode.SIMPLE_NAME) {
        sn = (IXSimpleName) assignedVar;
      } else if (assignedVar.getNodeType() == IXASTNode.QUALIFIED_NAME) {
        sn = ((IXQualifiedName) assignedVar).getName();
      } else if (assignedVar.getNodeType() == IXASTNode.FIELD_ACCESS) {
        sn = ((IXFieldAccess) assignedVar).getName();
      }
    } else if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
      sn = ((IXVariableDeclarationFragment) node).getName();
    }
    if (sn == null) {
      return null;
    }
    IXBinding bind = sn.resolveBinding();
    // A binding of kind VARIABLE is cast to a variable binding. An unresolved binding or any
    // other kind gives null.
    if (XASTNodeUtil.isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) {
      return null;
    }
    return (IXVariableBinding) bind;
  }

  /**
   * Walks up the class hierarchy to find a particular field given its name.
   */
  public static IXVariableBinding getFieldBinding(IXTypeBinding type, final String fieldName) {
    // type must be non-null on entry. Only the superclass chain is walked, not interfaces. The
    // first match wins, so a subclass field hides a superclass field of the same name.
    do {
      for (IXVariableBinding field : type.getDeclaredFields()) {
        if (field.getName().equals(fieldName)) {
          return field;
        }
      }
      type = type.getSuperclass();
    } while (type != null);
    // field was not found, return null
    return null;
  }

  /**
   * Gets a methodDeclaration from a typeDeclaration that matches a name and a parameter list
   */
  public static IXMethodDeclaration getMethod(final IXAbstractTypeDeclaration type,
      final String name, final String[] arg) {
    List<IXBodyDeclaration> body = type.bodyDeclarations();
    for (Iterator iter = body.iterator(); iter.hasNext();) {
      IXASTNode n = (IXASTNode) iter.next();
      // Only body declarations of node type _METHOD are compared. A declaration whose binding is
      // unresolved never matches, because isSameMethod rejects null bindings.
      if (n.getNodeType() == _METHOD) {
        IXMethodDeclaration method = (IXMethodDeclaration) n;
        if (isSameMethod(method.resolveBinding(), name, arg)) {
          return method;
        }
      }
    }
    return null;
  }

  /**
   * Gets a IXMethodBinding from an IXTypeBinding that matches the method name and parameters
   */
  public static IXMethodBinding getMethodBinding(final IXTypeBinding type, final String name,
      final String[] args) {
    if (XASTNodeUtil.isNullBinding(type))
      return null;

    // Only methods declared directly on the type are searched. Inherited ones are found through
    // isMethodContainedInType.
    IXMethodBinding[] method = type.getDeclaredMethods();
    for (int i = 0, length = method.length; i < length; i++) {
      if (isSameMethod(method[i], name, args))
        return method[i];
    }
    return null;
  }

  /**
   * Gets the SimpleName matching the method name of a method invocation. It will be on either
   * MethodInvocation or SuperMethodInvocation
   */
  public static IXSimpleName getMethodName(final IXASTNode node) {
    // METHOD_INVOCATION and SUPER_METHOD_INVOCATION nodes are cast to a method invocation and a
    // super method invocation. Any other node gives null.
    if (node.getNodeType() == IXASTNode.METHOD_INVOCATION) {
      return ((IXMethodInvocation) node).getName();
    } else if (node.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
      return ((IXSuperMethodInvocation) node).getName();
    }
    return null;
  }

  /**
   * Returns IVariableBinding wrapping the specified expression if the expression denotes variable
   * bound to an expression which is a static constant, otherwise returns null.<br>
   * <br>
   * For example:<br>
   * The follwing calls will return IXVariableBinding wrapping the declaration of "a" as other
   * variables are not bound:
   * 
   * <pre>
   *   <code>getSingleConstant("a");
   *   getSingleConstant("!a");
   *   getSingleConstant("a == false");
   *   getSingleConstant("a != false");
   *   getSingleConstant("(a) == false");
   *   getSingleConstant("a == (false)");
   *   getSingleConstant("(a) == (false)");
   *  </code> 
   * </pre>
   * The following calls will all return null as any non-binding expression makes
   * getSingleConstant() return null:
   * 
   * <pre>
   *    <code>getSingleConstant("!!a");
   *   getSingleConstant("a == (a == (false))");
   *   getSingleConstant("a == (true && false)");
   *   getSingleConstant("a == (!(false))");
   *  </code>
   * </pre>
   * 
   * <pre>
   *  <code>private static final boolean a = true;   // static final
   *  static boolean b = true;            // static, not final
   *  private final boolean c = true;     // final, not static
   *  private boolean d = true;           // not final, not static </code>
   * </pre>
   * 
   * @param expr
   * @return The constant binding/variable or null if expression denotes no variable or the variable
   *         is not bound to a constant.
   */
  public static IXVariableBinding getSingleConstant(IXExpression expr) {
    if (expr == null)
      return null;

    // Order matters. Casts and parentheses are stripped, then at most one NOT is removed, then
    // they are stripped again. So "!(a)" works and "!!a" ends on a prefix node and yields null.
    expr = findExpression(expr);
    if (expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION
        && IXPrefixExpression.Operator.NOT.equals(((IXPrefixExpression) expr).getOperator())) {
      expr = ((IXPrefixExpression) expr).getOperand();
      if (expr == null) {
        return null;
      }
      expr = findExpression(expr);
    }

    IXName name;
    // An INFIX_EXPRESSION is handled. Only == and != against an evaluable boolean
    // constant yield a name.
    if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
      IXInfixExpression infixExpr = (IXInfixExpression) expr;
      name = getInfixVariableChecked(infixExpr);
    } else if (expr instanceof IXName) {
      name = (IXName) expr;
    } else {
      return null;
    }

    if (name == null)
      return null;

    // Make sure that it resolves to a field that is STATIC and FINAL, and returning the Variable Binding.
    IXBinding bind = name.resolveBinding();
    if (XASTNodeUtil.isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE)
      return null;

    IXVariableBinding vbind = (IXVariableBinding) bind;
    int mods = vbind.getModifiers();
    // Only static and final variables are accepted. Fields b, c and d in the example above give
    // null.
    if (XModifierUtil.isFinal(mods) && XModifierUtil.isStatic(mods)) {
      return vbind;
    }
    return null;
  }

  /**
   * Gets type binding from a node that is either ITypeDeclaration or ITypeDeclarationStatement or
   * IAnonymousClassDeclaration
   * 
   * @param node
   * @return ITypeBinding, if node is not ITypeDeclaration or ITypeDeclarationStatement or
   *         IAnonymousClassDeclaration, returns null
   */
  public static IXTypeBinding getTypeBinding(final IXASTNode node) {
    // The abstract type declaration is tested with instanceof. TYPE_DECLARATION_STATEMENT and
    // ANONYMOUS_CLASS_DECLARATION nodes are cast to a type declaration statement and an anonymous
    // class declaration.
    if (node instanceof IXAbstractTypeDeclaration) {
      return ((IXAbstractTypeDeclaration) node).resolveBinding();
    } else if (node.getNodeType() == IXASTNode.TYPE_DECLARATION_STATEMENT) {
      return ((IXTypeDeclarationStatement) node).resolveBinding();
    } else if (node.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION) {
      return ((IXAnonymousClassDeclaration) node).resolveBinding();
    }
    return null;
  }

  /**
   * Sizes in bytes returned by getTypeSize. Boolean is counted as 1 byte and void as 0.
   */
  private static final int SIZE_OF_BYTE = 1;
  private static final int SIZE_OF_SHORT = 2;
  private static final int SIZE_OF_INT = 4;
  private static final int SIZE_OF_LONG = 8;
  private static final int SIZE_OF_CHAR = 2;
  private static final int SIZE_OF_BOOLEAN = 1;
  private static final int SIZE_OF_FLOAT = 4;
  private static final int SIZE_OF_DOUBLE = 8;
  private static final int SIZE_OF_VOID = 0;

  /**
   * Returns Type size in bytes.
   */
  public static int getTypeSize(IXPrimitiveType type) {
    // The code is compared with equals against each constant. Any other code, including void,
    // gives 0.
    Object code = type.getPrimitiveTypeCode();
    if (code.equals(IXPrimitiveType.BYTE)) {
      return SIZE_OF_BYTE;
    } else if (code.equals(IXPrimitiveType.SHORT)) {
      return SIZE_OF_SHORT;
    } else if (code.equals(IXPrimitiveType.INT)) {
      return SIZE_OF_INT;
    } else if (code.equals(IXPrimitiveType.LONG)) {
      return SIZE_OF_LONG;
    } else if (code.equals(IXPrimitiveType.CHAR)) {
      return SIZE_OF_CHAR;
    } else if (code.equals(IXPrimitiveType.BOOLEAN)) {
      return SIZE_OF_BOOLEAN;
    } else if (code.equals(IXPrimitiveType.FLOAT)) {
      return SIZE_OF_FLOAT;
    } else if (code.equals(IXPrimitiveType.DOUBLE)) {
      return SIZE_OF_DOUBLE;
    }

    return SIZE_OF_VOID;
  }

  /**
   * Check if a ITypeBinding class implements an interface
   * 
   * @param classBinding
   * @param interfaceName
   * @return boolean: true, if the class implements the interface, false if it does not
   */
  public static boolean implementsInterface(final IXTypeBinding classBinding,
      final String interfaceName) {
    // Each level checks the class's interfaces and their superinterfaces, then recurses into the
    // superclass. The recursion ends when the superclass binding is a null binding, returning
    // false.
    if (XASTNodeUtil.isNullBinding(classBinding))
      return false;

    IXTypeBinding[] interfaces = classBinding.getInterfaces();
    int count = interfaces.length;
    // first check to see if any interfaces that this class implements equals interfaceName
    for (int index = 0; index < count; index++) {
      if (isSubInterfaceOrSame(interfaces[index], interfaceName)) { return true; }
    }
    // now check the super classes and see if they implement this
    return implementsInterface(classBinding.getSuperclass(), interfaceName);
  }

  /**
   * Returns whether variable is a field associated with an anonymous class.
   * 
   * @param vbinding
   * @return
   */
  public static boolean isAnonymousField(final IXVariableBinding vbinding) {
    // Missing bindings throw instead of returning false, so callers must pass resolved bindings.
    if (XASTNodeUtil.isNullBinding(vbinding))
      throw new IllegalArgumentException("Variable binding is null");
    IXTypeBinding tb = vbinding.getDeclaringClass();
    if (XASTNodeUtil.isNullBinding(tb))
      throw new IllegalStateException("Type Binding is null");
    return tb.isAnonymous();
  }

  /**
   * Returns whether method is within an anonymous class declaration or not. TRUE if in an anonymous
   * class, FALSE if not.
   * 
   * @param MethodBinding
   * @returns boolean
   */
  public static boolean isAnonymousMethod(final IXMethodBinding mbinding) {
    if (XASTNodeUtil.isNullBinding(mbinding))
      throw new IllegalArgumentException("Method binding is null");
    if (XASTNodeUtil.isNullBinding(mbinding.getDeclaringClass()))
      throw new IllegalArgumentException("Declaring class is null");
    return mbinding.getDeclaringClass().isAnonymous();
  }

  /**
   * Returns TRUE if the passed variable represents the LHS of an assignment operation. FALSE
   * otherwise.
   */
  public static boolean isAssignmentLHS(final IXSimpleName variable) {
    // Only a plain '=' counts; "x += 1" is not an assignment LHS here.
    return isAssignmentLHS(variable, IXAssignment.Operator.ASSIGN);
  }

  /**
   * Returns true or false based on whether the expression is on the RHS of an assignment expression
   * or a subexpression.
   * 
   * @param expression identifies the expression
   * @return boolean
   */
  public static boolean isAssignmentRHS(final IXExpression expression) {
    return isAssignmentRHS(expression, true);
  }

  /**
   * With direct true the loop body runs once and only the immediate parent is tested. With direct
   * false the walk climbs until an assignment, a block or the root. For "a = b + c", c is on the
   * RHS only when direct is false, because the 'b + c' node is the RHS. The nearest assignment
   * wins: in "a = (b = c)", c belongs to the inner one.
   */
  public static boolean isAssignmentRHS(final IXExpression expression, final boolean direct) {
    IXASTNode parent = expression;
    IXASTNode previous = expression;

    // if expression is a descendant of block, it may be an expression in a statement
    boolean nodeIsBlock = false;
    // if someValue = expression, the parent node will be an assignment
    boolean nodeIsAssignment = false;

    do {
      previous = parent;
      parent = parent.getParent();
      nodeIsBlock = (parent instanceof IXBlock);
      nodeIsAssignment = (parent instanceof IXAssignment);
    } while (!direct && !(parent == null) && !(nodeIsAssignment) && !(nodeIsBlock));

    if (nodeIsAssignment) {
      IXAssignment assignment = (IXAssignment) parent;
      IXExpression rightHandSide = assignment.getRightHandSide();
      // The RHS is compared with the child the walk came from, not with the original expression.
      if (rightHandSide != null) { return (rightHandSide.equals(previous)); }
    }
    return false;
  }

  /**
   * Returns TRUE if final variable is a "blank final" variable; FALSE otherwise.<br>
   * If variable is not final, method returns FALSE.
   * 
   * @param variable binding is checked.
   * @returns boolean
   */
  public static boolean isBlankFinal(final IXVariableBinding variable) throws ParseException,
      BigFileException {
    // A final variable whose declaration cannot be found is reported as not blank.
    boolean isBlank = false;
    int mods = variable.getModifiers();
    if (XModifierUtil.isFinal(mods)) {
      IXVariableDeclaration declaration = variable.getVariableDeclaration();
      if (declaration != null) {
        if (declaration.getInitializer() == null) {
          isBlank = true;
        }
      }
    }
    return isBlank;
  }

  /**
   * Checks if expression contains constant expression.
   * 
   * @param expression
   * @return true : if expression contains constant<br>
   *         false: if expression does not contain constant
   */
  public static boolean isConstantExpression(IXExpression expression) {
    // Only one prefix operator is skipped. "-1" and "!true" count; "- -1" and any infix expression
    // do not.
    if (expression instanceof IXPrefixExpression) {
      expression = ((IXPrefixExpression) expression).getOperand();
    }
    if ((expression instanceof IXNumberLiteral) || (expression instanceof IXNullLiteral)
        || (expression instanceof IXBooleanLiteral) || (expression instanceof IXCharacterLiteral)
        || (expression instanceof IXStringLiteral) || (expression instanceof IXTypeLiteral)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * <p>
   * Decides whether a string literal is in a String Constant declaration or not. Some of the cases
   * are:
   * 
   * <pre>
   * <code> static private final String TYPE = "Type" ;   // true for "Type"
   * static private        String name = "name";          // false for "name"
   * </code>
   * </pre>
   * 
   * </p>
   * <p>
   * Supports
   * <ul>
   * <li/>final: JLS3 4.12.4 - A constant variable is a final variable of primitive type or type
   * String that is initialized with a constant expression.
   * <li/>static: JLS3 8.3.1.1: A field within a class can be declared to be static
   * </ul>
   * </p>
   * 
   * @param sl is the String literal to examine.
   * @return true if the literal specifies a staticly defined final variable of type String.
   */
  public static boolean isDeclInStringConstantDeclaration(final IXStringLiteral sl) {
    if (sl == null) {
      return false;
    }

    // traverse parents to find the previous variable declaration
    IXASTNode parent = sl.getParent();
    // Every ancestor fragment is tried, not only the nearest one. True only when the literal is
    // the whole initializer after parentheses are removed: "static final String A = ("x");"
    // matches, and "x" in "... = "x" + "y";" does not.
    while (parent != null) {
      if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
        IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) parent;
        IXVariableBinding vb = frag.resolveBinding();
        if (!XASTNodeUtil.isNullBinding(vb) && vb.isField()
            && XModifierUtil.isStatic(vb.getModifiers()) && XModifierUtil.isFinal(vb.getModifiers())) {

          // find the initializer expression for the declared variable
          IXExpression initializer = frag.getInitializer();
          initializer = initializer.getRidOfParenthesizedExpression();

          // if the initializer is the string literal we started with then
          // return true, because it's a Constant String Declaration
          if (sl.equals(initializer)) { return true; }
        }
      }

      // move up to the parent.
      parent = parent.getParent();
    }

    return false;
  }

  /**
   * Determines if the exception is caught by an enclosing try statement within the method.
   * 
   * @param node the node from which the search starts; the node and its parents up to the first
   *        MethodDeclaration node are searched
   * @param exception is the fully qualified name of the given exception
   * @return true, if exception is caught in a try-catch block in the method
   */
  public static boolean isExceptionCaught(IXASTNode node, final String exception) {
    // find if node is a descendant of a Try statement (up to the first
    // MethodDeclaration)
    while ((node != null) && !(node instanceof IXMethodDeclaration)) {
      // The search stops at the first enclosing method declaration. Catch types are compared by
      // exact qualified name, so catching java.lang.Exception does not count for
      // java.io.IOException.
      if (node instanceof IXTryStatement) {
        List<IXCatchClause> catches = ((IXTryStatement) node).catchClauses();
        for (Iterator<IXCatchClause> iter = catches.iterator(); iter.hasNext();) {
          IXCatchClause clause = iter.next();
          IXSingleVariableDeclaration declaration = clause.getException();

          if (declaration != null && declaration.getType() != null) {
            IXTypeBinding type = declaration.getType().resolveBinding();

            if (!XASTNodeUtil.isNullBinding(type) && type.getQualifiedName().equals(exception)) { return true; }
          }
        }
      }
      node = node.getParent();
    }
    return false;
  }

  /**
   * Returns true if field is defined in interface as per JLS3 9.3
   * 
   * @param field_frag
   * @return true : if interface contains the field <br>
   *         false: if interface does not contain the field.
   */
  public static boolean isInterfaceField(final IXVariableDeclarationFragment field_frag) {
    // A null fragment throws IllegalArgumentException. An unresolved variable binding throws
    // IllegalStateException. An unresolved declaring class gives false.
    if (field_frag == null) {
      throw new IllegalArgumentException("VariableDeclarationFragment is null");
    }

    IXVariableBinding vbinding = field_frag.resolveBinding();
    if (XASTNodeUtil.isNullBinding(vbinding)) { throw new IllegalStateException("Variable binding is null"); }
    IXTypeBinding tbinding = vbinding.getDeclaringClass();
    if (XASTNodeUtil.isNullBinding(tbinding))
      return false;
    return tbinding.isInterface();
  }

  /**
   * Returns true if method declared in an interface.<br>
   * JLS3 9.4
   * 
   * @param methodBinding
   * @returns true : if method declared in an interface <br>
   *          false: if method not declared in an interface
   */
  public static boolean isInterfaceMethod(final IXMethodBinding mbinding) {
    if (XASTNodeUtil.isNullBinding(mbinding))
      throw new IllegalArgumentException("Method binding is null");
    return mbinding.getDeclaringClass().isInterface();
  }

  /**
   * Determines if method binding is contained in declared method or inherited from super class.
   * 
   * @param method : method binding to search for.
   * @param type : type binding to start search from.
   * @return
   */
  public static boolean isMethodContainedInType(final IXMethodBinding method, final IXTypeBinding type) {
    // An unresolved type starts from an empty method list. The search order is declared methods,
    // then the superclass chain, then interfaces. Recursion into interfaces also covers their
    // superinterfaces.
    IXMethodBinding[] methods = new IXMethodBinding[0];
    if (!XASTNodeUtil.isNullBinding(type)) {
      methods = type.getDeclaredMethods();
    }
    for (int index = 0, count = methods.length; index < count; index++) {
      if (isSameMethod(method, methods[index])) return true;
    }
    IXTypeBinding superclass = type.getSuperclass(); // check parent class's methods
    if (superclass != null && isMethodContainedInType(method, superclass)) return true;

    IXTypeBinding[] interfaces = type.getInterfaces(); // check parent interface's methods
    for (int index = 0, count = interfaces.length; index < count; index++) {
      if (isMethodContainedInType(method, interfaces[index])) return true;
    }
    return false;
  }

  /**
   * Determines if method binding is contained in declared method or inherited from super class.
   * 
   * @param method : method naem to search for.
   * @param type : type binding to start search from.
   * @return
   */
  public static boolean isMethodContainedInType(final String method, final Class[] param,
      final IXTypeBinding type) {
    // Class.getName() gives "[I" for int[] and uses '$' for nested classes. A parameter matches
    // only if the binding's qualified name is spelled the same way.
    String[] name = new String[param.length];
    for (int i = 0; i < param.length; i++) {
      name[i] = param[i].getName();
    }
    return isMethodContainedInType(method, name, type);

  }

  /**
   * Determines if method binding is contained in declared method or inherited from super class.
   * 
   * @param name-Method name
   * @param parameter array
   * @param type : type binding to start search from.
   * @return true if the method is found
   */
  public static boolean isMethodContainedInType(final String name, final String[] params,
      final IXTypeBinding type) {
    IXMethodBinding[] methods = new IXMethodBinding[0];
    if (!XASTNodeUtil.isNullBinding(type)) {
      methods = type.getDeclaredMethods();
    }
    for (int index = 0, count = methods.length; index < count; index++) {
      if (isSameMethod(methods[index], name, params)) return true;
    }
    IXTypeBinding superclass = type.getSuperclass(); // check parent class's methods
    if (superclass != null && isMethodContainedInType(name, params, superclass)) return true;

    IXTypeBinding[] interfaces = type.getInterfaces(); // check parent interface's methods
    for (int index = 0, count = interfaces.length; index < count; index++) {
      if (isMethodContainedInType(name, params, interfaces[index])) return true;
    }
    return false;
  }

  /**
   * Checks if the collection is modified within given node.<br>
   * A collection is modified by calls of the java.util.Collection methods "add", "addAll",
   * "clear", "remove", "removeAll", "retainAll".
   * 
   * @param node is the root of the searched subtree.
   * @param collVar is variable binding to search for.
   * @return true : if variable found in one of the nodes, otherwise false.
   */
  public static boolean isModifyCollection(final IXASTNode node, final IXVariableBinding collVar) {
    // Collects every METHOD_INVOCATION node in the subtree. Only receivers that are
    // plain names, after stripping casts and parentheses, are matched. "this.list.add(x)" and
    // calls without a receiver are not counted.
    List methInvs = node.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
    int size = methInvs.size();
    for (int i = 0; i < size; i++) {
      IXMethodInvocation methodInv = (IXMethodInvocation) methInvs.get(i);
      IXExpression expr = findExpression(methodInv.getExpression());
      if (expr instanceof IXName) {
        IXName name = (IXName) expr;
        IXBinding bind = name.resolveBinding();
        if (!XASTNodeUtil.isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE
            && bind.equals(collVar)) {
          IXMethodBinding mbind = methodInv.resolveMethodBinding();
          if (!XASTNodeUtil.isNullBinding(mbind)) {
            IXTypeBinding declType = mbind.getDeclaringClass();
            List<IXTypeBinding> hier = declType.getTypeHierarchyList(IXTypeBinding.INTERFACE, true,
                true);
            // Only methods whose declaring class has java.util.Collection in its interface
            // hierarchy count. Map.put is not a modification here, unlike in isOtherWriteAccess.
            if (declType.isHierarchyContain(hier, "java.util.Collection")) {
              if (_COLLECTION_MOD_METHODS.contains(mbind.getName())) return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Checks if the variable (through a possible access chain) is the target of a method call that
   * is known to modify its object, as listed in _MOD_METHODS.
   * 
   * @return true if such a modifying method is called; otherwise false.
   */
  public static boolean isOtherWriteAccess(final IXSimpleName variable) {
    // 1. try to search method call (through possible object chain)
    IXASTNode parent = variable.getParent();
    while (parent != null) {
      if (parent.getNodeType() != IXASTNode.FIELD_ACCESS
          && parent.getNodeType() != IXASTNode.SUPER_FIELD_ACCESS
          && parent.getNodeType() != IXASTNode.PARENTHESIZED_EXPRESSION
          && parent.getNodeType() != IXASTNode.QUALIFIED_NAME) {
        break;
      }
      parent = parent.getParent();
    }
    // -122: method access node
    if (parent == null || parent.getNodeType() != -122)
      return false;
    // 2. check if method name is "modifying" or not, if it is so, returns 'true'
    IXMethodBinding mbind = ((IXMethodAccess) parent).resolveMethodBinding();
    if (XASTNodeUtil.isNullBinding(mbind))
      return false;
    String sName = mbind.getName();
    // 3. check type name
    IXTypeBinding declType = mbind.getDeclaringClass();
    // The declaring class's full hierarchy is checked against every key. A call to add on an
    // ArrayList matches through the "java.util.Collection" key even though ArrayList itself is not
    // a key.
    List<IXTypeBinding> hier = declType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    Set<Map.Entry<String, Set<String>>> entries = _MOD_METHODS.entrySet();
    for (Iterator<Map.Entry<String, Set<String>>> iter = entries.iterator(); iter.hasNext();) {
      Map.Entry<String, Set<String>> entry = iter.next();
      String sKey = entry.getKey();
      if (declType.isHierarchyContain(hier, sKey)) {
        Set<String> meths = entry.getValue();
        if (meths.contains(sName)) return true;
      }
    }
    return false;
  }

  /**
   * Checks if a type binding is a primitive wrapper class or not.<br>
   * There are primitive wrapper classes (wrapper objects): Byte (byte), Short (short), Integer
   * (int), Long (long), Float (float), Double (double), Boolean (boolean).
   * 
   * @param tbind is type binding to evaluate.
   * @return true if type binding is one of wrapper types; otherwise false.
   */
  public static boolean isPrimitiveWrapperClass(final IXTypeBinding tbind) {
    // tbind must be non-null. The qualified name must match exactly. Character and Void are not in
    // WRAPPER_TYPES, so they give false.
    String name = tbind.getQualifiedName();
    for (int i = 0; i < WRAPPER_TYPES.length; i++) {
      if (name.equals(WRAPPER_TYPES[i])) return true;
    }
    return false;
  }

  /**
   * Method returns 'true' if and only if the first binding param is not null, has the same method
   * name, the parameters numbers of both methods are the same and parameters types of the methods
   * are the same. The second binding is null or has different method name returns 'false'.
   */
  public static boolean isSameMethod(final IXMethodBinding method1, final IXMethodBinding method2) {
    // Only the name and the parameter types, compared by position with equals, decide the match.
    // Declaring class and return type are ignored.
    if (XASTNodeUtil.isNullBinding(method1) || XASTNodeUtil.isNullBinding(method2)
        || !method1.getName().equals(method2.getName())) { return false; }

    IXTypeBinding[] descriptor1 = method1.getParameterTypes();
    IXTypeBinding[] descriptor2 = method2.getParameterTypes();

    if (descriptor1.length == descriptor2.length) {
      for (int index = 0, length = descriptor1.length; index < length; index++) {
        if (!descriptor1[index].equals(descriptor2[index])) { return false; }
      }
      return true;
    }
    return false;
  }

  /**
   * Method returns 'true' if the method with name and array of parameter types the declaration is
   * given and this method define same method as the passed binding.
   */
  public static boolean isSameMethod(final IXMethodBinding method, final String name,
      final String[] paramTypes) {
    // paramTypes must be non-null and hold qualified names in order, e.g. {"java.lang.String",
    // "int"}.
    if (XASTNodeUtil.isNullBinding(method) || !method.getName().equals(name)) { return false; }

    IXTypeBinding[] descriptor = method.getParameterTypes();

    if (descriptor.length == paramTypes.length) {
      for (int index = 0, length = descriptor.length; index < length; index++) {
        if (!descriptor[index].getQualifiedName().equals(paramTypes[index])) { return false; }
      }
      return true;
    }
    return false;
  }

  /**
   * Recursively check if a ITypeBinding contains the super interface in the hierarchy. Returns true
   * if interfaceName is the same as the super interface.
   * 
   * @param binding
   * @param interfaceName
   * @return boolean: true, if interfaceName = the super interface in the hierachy
   */
  public static boolean isSubInterfaceOrSame(final IXTypeBinding binding, final String interfaceName) {
    // Classes return false at once, so only interface bindings are walked.
    if (binding == null || !binding.isInterface()) { return false; }
    if (binding.getQualifiedName().equals(interfaceName)) { return true; }
    IXTypeBinding[] superInterface = binding.getInterfaces();
    int length = superInterface.length;
    for (int index = 0; index < length; index++) {
      if (isSubInterfaceOrSame(superInterface[index], interfaceName)) return true;
    }
    return false;
  }

  /**
   * Returns TRUE if the superbinding is a super type binding for the the subbinding
   */
  public static boolean isSuper(final IXTypeBinding type_super, final IXTypeBinding type) {
    // isSuper and isSuperOrSame call each other up the superclass and interface graph. A type is
    // not its own super here; isSuperOrSame adds that case.
    if (XASTNodeUtil.isNullBinding(type_super) || XASTNodeUtil.isNullBinding(type)) return false;

    if (isSuperOrSame(type_super, type.getSuperclass())) return true;
    IXTypeBinding[] interfaces = type.getInterfaces();
    for (int i = 0; i < interfaces.length; i++) {
      if (isSuperOrSame(type_super, interfaces[i])) return true;
    }
    return false;
  }

  /**
   * Returns TRUE if the superbinding is a super type binding for the the subbinding or same type
   */
  public static boolean isSuperOrSame(final IXTypeBinding type_super, final IXTypeBinding type) {
    if (XASTNodeUtil.isNullBinding(type_super) || XASTNodeUtil.isNullBinding(type)) return false;

    return type_super.equals(type) ? true : isSuper(type_super, type);
  }

  /**
   * Returns true if the <code>parent</code> field access or qualified name resolves to a binding
   * other than the <code>targetVariableBinding</code> variable
   */
  public static boolean isTargetVariableBinding(final IXASTNode parent,
      final IXBinding targetVariableBinding) {
    // Returns true when the accessed name resolves to a binding other than the target. In "x.y"
    // checked for x, the field access resolves to y, so x is just a qualifier.
    if (parent.getNodeType() == IXASTNode.FIELD_ACCESS) {
      if (!((IXFieldAccess) parent).getName().resolveBinding().equals(targetVariableBinding)) { return true; }
    } else if (parent.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS) {
      if (!((IXSuperFieldAccess) parent).getName().resolveBinding().equals(targetVariableBinding)) { return true; }
    } else if (parent.getNodeType() == IXASTNode.QUALIFIED_NAME) {
      if (!((IXQualifiedName) parent).resolveBinding().equals(targetVariableBinding)) { return true; }
    }
    return false;
  }

  /**
   * Checks if an expression is on the RHS of a variable declaration statement or variable
   * declaration expression or a subexpression.<br>
   * For example:
   * 
   * <pre>
   *   <code>int i = math.
   *         ^
   *         I am this expression</code>
   * </pre>
   * 
   * or:
   * 
   * <pre>
   *   <code>int something = foo.i+4;
   *                         ^
   *                         I am this expression</code>
   * </pre>
   * 
   * @param expression identifies the expression in question.
   * @return true or false.
   */
  public static boolean isVariableInitializer(final IXExpression expression) {
    return isVariableInitializer(expression, true);
  }

  /**
   * Same walk as isAssignmentRHS, but it also stops at a single variable declaration or a
   * fragment. For "int s = foo.i + 4;", 'foo.i' is an initializer only with direct false.
   */
  public static boolean isVariableInitializer(final IXExpression expression, final boolean direct) {
    IXASTNode parent = expression;
    IXASTNode previous = expression;

    boolean nodeIsBlock = false;
    boolean nodeIsSingle = false;
    boolean nodeIsFragment = false;

    do {
      previous = parent;
      parent = parent.getParent();
      nodeIsBlock = (parent instanceof IXBlock);
      nodeIsSingle = (parent instanceof IXSingleVariableDeclaration);
      nodeIsFragment = (parent instanceof IXVariableDeclarationFragment);
    } while (!direct && !(parent == null) && !(nodeIsSingle) && !(nodeIsFragment) && !(nodeIsBlock));

    // A walk that reaches the root without finding a declaration answers false.
    if (parent == null) return false;

    IXExpression initializer = null;

    // the expression must be in either a single variable declaration or a variable declaration fragment:
    if (nodeIsSingle) initializer = ((IXSingleVariableDeclaration) parent).getInitializer();
    if (nodeIsFragment) initializer = ((IXVariableDeclarationFragment) parent).getInitializer();

    // When the parent is a block, or has no initializer, initializer is null and the comparison is
    // false.
    return (previous.equals(initializer));
  }

  /**
   * Checks if a variable bound to the input IVariableBinding is being read or not, when searching
   * from the input IASTNode position.
   * 
   * @param variable
   * @return boolean
   */
  public static boolean isVariableReadAccess(final IXSimpleName variable) {
    IXASTNode parent = variable.getParent();
    IXASTNode previous = variable;

    IXBinding targetVariableBinding = variable.resolveBinding();
    // Climbs the access chain. When a chain node resolves to a different binding, the variable is
    // only a qualifier and is read to reach it: in "x.y = 1", x counts as read.
    while (parent != null) {
      if (parent.getNodeType() != IXASTNode.FIELD_ACCESS
          && parent.getNodeType() != IXASTNode.SUPER_FIELD_ACCESS
          && parent.getNodeType() != IXASTNode.ARRAY_ACCESS
          && parent.getNodeType() != IXASTNode.PARENTHESIZED_EXPRESSION
          && parent.getNodeType() != IXASTNode.QUALIFIED_NAME) {
        break;
      }
      if (isTargetVariableBinding(parent, targetVariableBinding)) { return true; }
      previous = parent;
      parent = parent.getParent();
    }
    // a plain assignment target, a declared name or an arraycopy destination is not a read
    if (parent != null) {
      // Only an assignment that is a whole expression statement makes its left side a non-read. An
      // assignment used as a value, e.g. inside a call argument, falls through to true.
      if (parent.getNodeType() == IXASTNode.ASSIGNMENT) {
        IXAssignment assignment = (IXAssignment) parent;

        if (assignment.getLeftHandSide().equals(previous) && (parent.getParent() instanceof IXExpressionStatement)) { return false; }
      } else if (parent instanceof IXVariableDeclaration) {
        if (((IXVariableDeclaration) parent).getName().equals(variable)) { return false; }
      } else if (parent.getNodeType() == -138 && isWriteOnlyArgument((IXMethodArgument) parent)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if a variable bound to the input IVariableBinding is being written or not, when
   * searching from the input IASTNode position. Variable is being written if it is on LHS of
   * assignment or the operand of an increment or decrement.
   * 
   * @param variable
   * @return boolean
   */
  public static boolean isVariableWriteAccess(final IXSimpleName variable) {
    // 1. Check if variable is on LHS of assignment
    // No need to filter assignment operator because all operator on LHS means write access
    if (isAssignmentLHS(variable, null)) return true;
    IXASTNode parent = variable.getParent();
    // getAccessParent returns a Boolean when it can decide. Otherwise it returns the parent node,
    // which means "not a write" here.
    Object result = getAccessParent(parent);
    if (result instanceof Boolean) return ((Boolean) result).booleanValue();
    return false;
  }

  /**
   * Checks if a variable bound to the input IVariableBinding is being written or is the target of
   * a method call, when searching from the input IASTNode position. Variable is being written if it
   * is on LHS of assignment or the operand of an increment or decrement.
   * 
   * @param variable
   * @return boolean
   */
  public static boolean isVariableWriteAccessOrMethodCall(final IXSimpleName variable) {
    if (isAssignmentLHS(variable, null)) return true;
    IXASTNode parent = variable.getParent();
    // This null check is explicit here. isVariableWriteAccess relies on getAccessParent returning
    // FALSE for a null parent instead.
    if (parent == null) return false;
    Object result = getAccessParent(parent);
    if (result instanceof Boolean) return ((Boolean) result).booleanValue();
    // A non-Boolean result from getAccessParent is always the first ancestor outside the access
    // chain.
    parent = (IXASTNode) result;
    // -122: method access node
    return (parent.getNodeType() == -122);
  }

  /**
   * Returns true or false, depending on whether the type is void.
   * 
   * @param type is type to check.
   * @return true or false
   */
  public static boolean isVoidType(final IXTypeBinding type) {
    // VOID is "void", the name of Void.TYPE. The primitive check keeps a type merely named "void"
    // from matching.
    if (!XASTNodeUtil.isNullBinding(type) && type.isPrimitive() && VOID.equals(type.getName())) { return true; }
    return false;
  }

  /**
   * Checks if node is within the range of other node (e.g. outerNode) - that means that between
   * position of node and outerNode a node (includeNode) can exists and also the nodes are same
   * 
   * @param innerNode
   * @param outerNode
   * @return true : if node IS within the range<br>
   *         false: if node is NOT within the range
   */
  public static boolean isWithinNode(final IXASTNode innerNode, final IXASTNode outerNode) {
    // Both bounds are inclusive, so a node is within itself.
    return (innerNode.getStartPosition() >= outerNode.getStartPosition() && innerNode.getEndPosition() <= outerNode.getEndPosition());
  }

  /**
   * Returns TRUE if node has object context, FALSE if it has non-object (static) context.
   * 
   * @param node to check
   * @return boolean
   */
  public static boolean nodeHasObjectContext(IXASTNode node) {
    boolean objectContext = false;

    // The nearest enclosing field or method declaration decides. A node in an anonymous class
    // method inside a static method gets that method's modifiers. A node under neither, such as an
    // initializer block, gives false.
    while (node != null && node.getNodeType() != _FIELD && node.getNodeType() != _METHOD) {
      node = node.getParent();
    }

    if (node != null) { // we have field or method declaration
      // check for the static modifier
      if (node.getNodeType() == _FIELD) {
        if ((((IXFieldDeclaration) node).getModifiers() & Modifier.STATIC) == 0) {
          objectContext = true;
        }
      } else if (node.getNodeType() == _METHOD) {
        if ((((IXMethodDeclaration) node).getModifiers() & Modifier.STATIC) == 0) {
          objectContext = true;
        }
      }
    }
    return objectContext;
  }

  /**
   * "a.b.c" gives "c". The name must be either a qualified name or a simple name.
   */
  public static String simpleIdentifier(IXName name) {
    if (name instanceof IXQualifiedName) {
      name = ((IXQualifiedName) name).getName();
    }
    return ((IXSimpleName) name).getIdentifier();
  }

  /**
   * Skips the enclosing field accesses, parentheses and qualified names and inspects the first
   * other parent.
   * 
   * @param parent
   * @return {@link Boolean#FALSE} if there is no such parent, {@link Boolean#TRUE} for a postfix
   *         expression, for a prefix expression {@link Boolean#TRUE} if it is an increment or
   *         decrement and {@link Boolean#FALSE} otherwise; any other parent is returned itself
   */
  private static Object getAccessParent(IXASTNode parent) {
    // 1. skip the access chain, e.g. for 'b.c.d'
    while (parent != null) {
      if (parent.getNodeType() != IXASTNode.FIELD_ACCESS
          && parent.getNodeType() != IXASTNode.SUPER_FIELD_ACCESS
          && parent.getNodeType() != IXASTNode.PARENTHESIZED_EXPRESSION
          && parent.getNodeType() != IXASTNode.QUALIFIED_NAME) {
        break;
      }
      parent = parent.getParent();
    }
    // No parent outside the access chain means the variable is not incremented or decremented.
    if (parent == null) return Boolean.FALSE;

    // 2. postfix expression ('a++', 'a--')
    if (parent.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) return Boolean.TRUE;

    // 3. prefix expression (simple name or qualified name)
    if (parent.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
      // Only ++ and -- write. "!a" and "-a" give FALSE.
      IXPrefixExpression.Operator operator = ((IXPrefixExpression) parent).getOperator();
      boolean value = IXPrefixExpression.Operator.INCREMENT.equals(operator)
          || IXPrefixExpression.Operator.DECREMENT.equals(operator);
      return value ? Boolean.TRUE : Boolean.FALSE;
    }
    // 4. any other parent is left to the caller
    return parent;
  }

  /**
   * The left operand is tried as the name first. If both sides are names, the right one must
   * evaluate to a boolean for the left one to be returned.
   */
  private static IXName getInfixVariableChecked(final IXInfixExpression infixExpr) {
    IXInfixExpression.Operator oper = infixExpr.getOperator();

    // Case 1: Must be an EQUALS or NOT_EQUALS infix operator.
    if (!IXInfixExpression.Operator.EQUALS.equals(oper)
        && !IXInfixExpression.Operator.NOT_EQUALS.equals(oper)) { return null; }

    IXExpression lhs = findExpression(infixExpr.getLeftOperand());
    IXExpression rhs = findExpression(infixExpr.getRightOperand());

    // Case 2: Must be a comparison to a name and a constant.
    IXName name;
    IXExpression possBool = null;

    if (lhs instanceof IXName) {
      name = (IXName) lhs;
      possBool = rhs;
    } else if (rhs instanceof IXName) {
      name = (IXName) rhs;
      possBool = lhs;
    } else
      return null;

    // Case 3: Must be a constant.
    Boolean value = null;

    // Any exception from the evaluator means "not a constant", so the method yields null rather
    // than failing.
    try {
      value = ExprEvaluateUtil.evaluateBooleanVariableOrConstant(possBool);
    } catch (Exception e) {
    }

    if (value != null) { return name; }

    return null;
  }

  /**
   * The method name is not compared. A call is taken as arraycopy purely because it is declared on
   * java.lang.System and has five parameters.
   */
  private static boolean isArraycopy(final IXMethodInvocation methInv) {
    IXMethodBinding mbind = methInv.resolveMethodBinding();
    if (XASTNodeUtil.isNullBinding(mbind))
      return false;
    if (!IJavaCommonTypeNames.JAVA_LANG_SYSTEM.equals(mbind.getDeclaringClass().getQualifiedName()))
      return false; // java.lang.System only
    if (mbind.getParameterTypes().length != 5)
      return false; // arraycopy(Object src, int srcPos, Object dest, int destPos, int length)
    return true;
  }

  /**
   * Climbs through the field-access and qualified-name chain above the name. A chain node whose
   * binding resolves to another variable means the name is only a qualifier, so the answer is
   * false. A chain node whose binding is unresolved is still taken as the target. A null operator
   * accepts any assignment operator, so "x += 1" counts as a write.
   */
  private static boolean isAssignmentLHS(final IXSimpleName variable,
      final IXAssignment.Operator operator) {
    IXASTNode parent = variable.getParent();
    IXASTNode previous = variable;

    IXBinding targetVariableBinding = variable.resolveBinding();
    while (parent != null) {
      if (parent.getNodeType() != IXASTNode.FIELD_ACCESS
          && parent.getNodeType() != IXASTNode.SUPER_FIELD_ACCESS
          && parent.getNodeType() != IXASTNode.ARRAY_ACCESS
          && parent.getNodeType() != IXASTNode.QUALIFIED_NAME) {
        break;
      }

      final IXBinding parentBind;
      boolean isTarget = true;

      if (parent.getNodeType() == IXASTNode.FIELD_ACCESS) {
        parentBind = ((IXFieldAccess) parent).getName().resolveBinding();
        if (!XASTNodeUtil.isNullBinding(parentBind) && !parentBind.equals(targetVariableBinding))
          isTarget = false;
      } else if (parent.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS) {
        parentBind = ((IXSuperFieldAccess) parent).getName().resolveBinding();
        if (!XASTNodeUtil.isNullBinding(parentBind) && !parentBind.equals(targetVariableBinding))
          isTarget = false;
      } else if (parent.getNodeType() == IXASTNode.QUALIFIED_NAME) {
        parentBind = ((IXQualifiedName) parent).resolveBinding();
        if (!XASTNodeUtil.isNullBinding(parentBind) && !parentBind.equals(targetVariableBinding))
          isTarget = false;
      }

      if (!isTarget) return false; // it is external variable

      previous = parent;
      parent = parent.getParent();
    }
    // if the new variable is on LHS of assignment then it is being "write"
    if (parent != null && parent.getNodeType() == IXASTNode.ASSIGNMENT) {
      IXAssignment assignment = (IXAssignment) parent;
      if (operator == null || assignment.getOperator().equals(operator)) { return (assignment.getLeftHandSide().equals(previous)); }
    }
    // A declaration with an initializer counts as a plain '=' write, so "int a = 1;" matches and
    // "int a;" does not. With a non-null operator other than ASSIGN it never matches.
    if (parent instanceof IXVariableDeclaration) {
      IXVariableDeclaration declaration = (IXVariableDeclaration) parent;
      if (declaration.getName().equals(variable) && declaration.getInitializer() != null) {
        if (operator == null || IXAssignment.Operator.ASSIGN.equals(operator)) return true;
      }
    }
    return false;
  }

  private static boolean isWriteOnlyArgument(final IXMethodArgument methArg) {
    // Uses the nearest enclosing method invocation. An argument with no such
    // invocation is never write-only.
    IXMethodInvocation methInv = methArg.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
    if (methInv == null) return false;
    if (isArraycopy(methInv)) {
      // Index 2 is the destination array in arraycopy(src, srcPos, dest, destPos, length).
      IXMethodArgument thirdArg = (IXMethodArgument) methInv.methodArguments().get(2);
      if (thirdArg.equals(methArg)) return true;
    }
    return false;
  }

  /**
   * Assigned in the static block below. Class initialization finishes before any static method
   * runs, so their use above is unaffected by textual order.
   */
  private static final String VOID;

  private static final String[] WRAPPER_TYPES;

  static {
    VOID = Void.TYPE.getName();
    WRAPPER_TYPES = new String[] { Byte.class.getName(), Short.class.getName(),
        Integer.class.getName(), Long.class.getName(), Float.class.getName(), Double.class.getName(),
        Boolean.class.getName(), };
  }
}
