package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestDirectory;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.parser.api.FastJavaNodeLookup;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * <p>
 * Common utility methods used for FindingRules checks.
 * </p>
 */
public final class RulesUtil implements IJtestLogger {

  /**
   * Return if method called, not called or out of range
   */
  public static enum CallMethod {CALLED,NOT_CALLED, OUT_OF_RANGE}
  
  /**
   * Passed to getTypeHierarchyList in isCompatibleTypes so that java.lang.Object is left out of
   * both hierarchies.
   */
  private static final String[] IGNORE_OBJECT = { IJavaCommonTypeNames.JAVA_LANG_OBJECT };

  /**
   * Zero-length arrays cannot be changed, so one instance is shared by every empty result.
   */
  private static final IXTypeBinding[] EMPTY_BINDING = new IXTypeBinding[0];
  
  private final static String EQUALS = "equals";
  private static final String GET_CLASS = "getClass";

  private RulesUtil()
  {
  }
  
  /**
   * Return whether a method implements a method declared in any abstract class
   * or in any interface.
   * 
   * @param mb
   *            a method to be tested.
   * @param ignore_static
   *            if true, any overridden methods from abstract class which are
   *            <code>static</code> are ignored.
   * @param ignore_private
   *            any overridden methods from abstract class which are
   *            <code>private</code> are ignored.
   * @return <code>true</code> if the specified method implements a method
   *         declared some abstract classes or interfaces.
   */
  public static boolean isImplementingMethod(IXMethodBinding mb, boolean ignore_static, boolean ignore_private) 
  {
    return isImplementingMethod(mb, null, ignore_static, ignore_private);
  }
  
  /**
   * Return a array of method implemented by <code>mb</code>.
   * 
   * @param mb
   *            a method to be tested.
   * @param qualified_interface_names
   *            a list of qualified interface names.
   * @param ignore_static
   *            if true, any overridden methods from abstract class which are
   *            <code>static</code> are ignored.
   * @param ignore_private
   *            any overridden methods from abstract class which are
   *            <code>private</code> are ignored.
   * @return an array of method binding by <code>mb</code> in these
   *         specified interfaces.
   */
  public static IXMethodBinding[] getImplementedMethod(IXMethodBinding mb, String[] qualified_interface_names, boolean ignore_static, boolean ignore_private)
  {
    List<IXMethodBinding> list = new ArrayList<IXMethodBinding>();
    if ( !XASTNodeUtil.isNullBinding(mb))
    {
      // With names given, every overridden method from a listed interface is returned. Without
      // names, only the single binding from getOverriddenMethodBinding is tested, so the result is
      // empty when that one is declared in a class.
      if (qualified_interface_names != null && qualified_interface_names.length != 0)
      {
        List<IXMethodBinding> mlist = mb.getOverriddenMethodBindingList(ignore_static, ignore_private);
        IXMethodBinding[] ombs = mlist.toArray(new IXMethodBinding[mlist.size()]);
        for (int i = 0; i < ombs.length; i++)
        {
          IXTypeBinding tb = ombs[i].getDeclaringClass();
          if ( !XASTNodeUtil.isNullBinding(tb))
          {
            for (int j = 0; j < qualified_interface_names.length; j++)
              if (tb.isInterface() && tb.getQualifiedName().equals(qualified_interface_names[j]))
                list.add(ombs[i]);
          }
        }
      }
      else
      {
        IXMethodBinding omb = mb.getOverriddenMethodBinding(ignore_static, ignore_private);
        if ( !XASTNodeUtil.isNullBinding(omb) && omb.getDeclaringClass().isInterface())
          list.add(omb);
      }
    }
    return list.toArray(new IXMethodBinding[list.size()]);
  }
  
  /**
   * Return whether a method implements a method declared in interface 
   * which is contained in <code>qualified_interface_names</code>
   * 
   * @param mb
   *            a method to be tested.
   * @param qualified_interface_names
   *            a list of qualified interface names.
   * @param ignore_static
   *            if true, any overridden methods from abstract class which are
   *            <code>static</code> are ignored.
   * @param ignore_private
   *            any overridden methods from abstract class which are
   *            <code>private</code> are ignored.
   * @return <code>true</code> if the specified method implements a method
   *         declared in the list <code>qualified_interface_names</code>.
   */
  public static boolean isImplementingMethod(IXMethodBinding mb, String[] qualified_interface_names, boolean ignore_static, boolean ignore_private) 
  {
    IXMethodBinding[] mbs = getImplementedMethod(mb, qualified_interface_names, ignore_static, ignore_private);
    if (mbs != null && mbs.length > 0) return true;
    return false;
  }
  
  /**
   * Return whether the specified method binding is a public, non-static,
   * non-abstract <code>boolean equals(java.lang.Object)</code>.
   */
  public static boolean isEqualsMeth(IXMethodBinding methBind) {
    IXTypeBinding[] params = methBind.getParameterTypes();
    int mods = methBind.getModifiers();
    if (!EQUALS.equals(methBind.getName()))
      return false;

    if (params.length != 1)
      return false;

    if (!XModifierUtil.isPublic(mods) || XModifierUtil.isStatic(mods)
        || XModifierUtil.isAbstract(mods))
      return false;

    IXTypeBinding param1 = params[0];
    if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(param1.getQualifiedName())) {
      return false;
    }

    IXTypeBinding retType = methBind.getReturnType();
    // An unresolved return type does not reject the method.
    if (!isNullBinding(retType) && !IJavaCommonTypeNames.PRIMITIVE_BOOLEAN.equals(retType.getName())) {
      return false;
    }

    return true;
  }
  
  /** Node types of method invocations, instance creations and constructor invocations */
  public static final int[] METH_INV_TYPES = { IXASTNode.METHOD_INVOCATION, IXASTNode.CLASS_INSTANCE_CREATION,
      IXASTNode.CONSTRUCTOR_INVOCATION, IXASTNode.SUPER_CONSTRUCTOR_INVOCATION, IXASTNode.SUPER_METHOD_INVOCATION };

  /**
   * Return whether tbs contains a type whose package name equals one of
   * <code>pkgs</code> (unnamed package compares as "") and whose simple name
   * ends with the corresponding entry in <code>class_names</code>.
   */
  public static boolean constainEndsWith(IXTypeBinding[] tbs, String[] pkgs,
      String[] class_names) {
    return checkContains(tbs, pkgs, class_names, 1);
  }

  /**
   * Return whether tbs contains a type whose package name equals one of
   * <code>pkgs</code> (unnamed package compares as "") and whose simple name
   * equals the corresponding entry in <code>class_names</code>.
   */
  public static boolean containEquals(IXTypeBinding[] tbs, String[] pkgs,
      String[] class_names) {
    return checkContains(tbs, pkgs, class_names, 0);
  }

  /**
   * Returns the expression within parenthesis and cast
   * E.g. <code>((((z)))) </code> returns <code>z<code>
   */
  public static IXExpression findExpression(IXExpression expr) {
    if (expr == null)
      return null;

    // Parentheses and casts are removed in any mix: "((String)(x))" gives x.
    while (expr instanceof IXParenthesizedExpression
        || expr instanceof IXCastExpression) {
      expr = expr.getRidOfParenthesizedExpression();
      if (expr.getNodeType() == IXASTNode.CAST_EXPRESSION)
        expr = ((IXCastExpression)expr).getExpression();
    }
    return expr;
  }

  /**
   * Try to find Getter variable by method name
   */
  public static IXVariableBinding findGetterField(IXMethodDeclaration mdecl) {
    if (isNullBinding(mdecl.resolveBinding())
        || XModifierUtil.isAbstract(mdecl.getModifiers())
        || XModifierUtil.isStatic(mdecl.getModifiers())) {
      return null;
    }
    String methodName = mdecl.getName().getIdentifier();

    String prefix = null;
    if (methodName.startsWith("get")) {
      prefix = "get";
    } else if (methodName.startsWith("is")) {
      prefix = "is";
    }

    if (prefix != null) {

      IXType rtype = mdecl.getReturnType2();
      if (rtype == null) {
        return null;
      }
      IXTypeBinding return_tb = rtype.resolveBinding();
      if (isNullBinding(return_tb)) {
        return null;
      }

      // an "is" prefix requires a boolean return type
      if ("is".equals(prefix) && !return_tb.isBooleanType()
          && !IJavaCommonTypeNames.JAVA_LANG_BOOLEAN.equals(return_tb.getQualifiedName())) {
        return null;
      }

      // A void "get" or "is" method is not a getter.
      if (!return_tb.isVoidType()) {
        String targetVarName = methodName.substring(prefix.length());
        return getActualField(targetVarName, mdecl, true);
      }
    }
    return null;
  }

  /**
   * Check for the following pattern for determining if a method is actually a getter
   * public Object getObject() {
   *    return object;
   * }
   */
  public static IXVariableBinding findGetterFieldAnalyzeCode(IXMethodDeclaration mdecl) {
    if (mdecl == null) {
      return null;
    }
    if(mdecl.parameters().size()!=0){
      return null;//not a getter's parameter size
    }
    IXMethodBinding mbind = mdecl.resolveBinding();
    if (isNullBinding(mbind)
        || XModifierUtil.isAbstract(mdecl.getModifiers())) {
      return null;
    }
  
    if(mbind.isVoidReturnType()){
      return null;
    }
    
    String methodName = mdecl.getName().getIdentifier();

    if (!methodName.startsWith("get"))
      return null;
    
    IXBlock body = mdecl.getBody();
    if(body==null)
      return null;
    List<IXStatement> stmts = body.statements();
    if(stmts.size()==0)
      return null;
    // Only the first statement is examined, and it must return a bare field name; "return this.x;"
    // is a field access and gives null. Static methods are allowed here, unlike findGetterField.
    IXStatement stmt = stmts.get(0);
    
    if(stmt.getNodeType()==IXASTNode.RETURN_STATEMENT)
    {
      IXReturnStatement retStmt = (IXReturnStatement)stmt;
      IXExpression expr = retStmt.getExpression();
      expr = findExpression(expr);
      if(expr.getNodeType()!=IXASTNode.SIMPLE_NAME)
        return null;
      IXBinding bind = ((IXSimpleName)expr).resolveBinding();
      if(bind.getKind()==IXBinding.VARIABLE)
      {
        IXVariableBinding vbind = (IXVariableBinding)bind;
        if(!vbind.isField()) return null;
        return vbind;
      }
    }
  
      return null;
  }

  /**
   * Returns the actual value of statement
   * 
   * @param expression
   *            - the expression
   * @return branch - the value of this expression
   */
  public static IXASTNode findMeaningfulExpression(IXExpression expression) {
    IXExpression xChildExpression = findExpression(expression);
    if (xChildExpression == null) {
      return null;
    }
    // A field access such as "this.x" gives its name x.
    if (xChildExpression.getNodeType() == IXASTNode.FIELD_ACCESS) {
      return ((IXFieldAccess)xChildExpression).getName();
    }
    else
      if (xChildExpression.getNodeType() == IXASTNode.QUALIFIED_NAME) {
        return ((IXQualifiedName)xChildExpression).getName();
      }
    return xChildExpression;
  }

  public static IXMethodBinding[] findMethods(IXTypeBinding tb, String method_name, boolean include_sun_api, boolean indirect)
  {
    List<IXMethodBinding> methods = new ArrayList<IXMethodBinding>();
    if ( !XASTNodeUtil.isNullBinding(tb) && method_name != null)
    {
      // Includes tb itself. Every method with the name is returned, overloads and overriding
      // versions alike, in hierarchy order.
      IXTypeBinding[] tbs = getTypeHierarchy(tb, true, include_sun_api, indirect);
      for (int i = 0; i < tbs.length; i++)
      {
        IXMethodBinding[] mbs = tbs[i].getDeclaredMethods();
        for (int j = 0; j < mbs.length; j++)
          if ( method_name.equals(mbs[j].getName()))
            methods.add(mbs[j]);
      }
    }
    return methods.toArray(new IXMethodBinding[methods.size()]);
  }

  /**
   * Try to find Setter variable by method name
   */
  public static IXVariableBinding findSetterField(IXMethodDeclaration mdecl) {
    if (isNullBinding(mdecl.resolveBinding())
        || XModifierUtil.isAbstract(mdecl.getModifiers())
        || XModifierUtil.isStatic(mdecl.getModifiers())) {
      return null;
    }
    String methodName = mdecl.getName().getIdentifier();

    // Requires exactly one parameter; the field is then found by name through getActualField
    // without checking the return type.
    if (!methodName.startsWith("set") || mdecl.parameters().size() != 1) {
      return null;
    }
    String targetVarName = methodName.substring("set".length());
    return getActualField(targetVarName, mdecl, false);
  }

  
  /**
   * Check for the setter method by analyzing the contents of the method
   * for a single assignment of the form assignment (field = parameter)
   * with only one parameter
   * 
   */
  public static IXVariableBinding findSetterFieldAnalyzeCode(IXMethodDeclaration mdecl) {
    if (mdecl == null) {
      return null;
    }
    if(mdecl.parameters().size()!=1){
      return null;//have to have only one parameter for setter
    }
    IXMethodBinding mbind = mdecl.resolveBinding();
    if (isNullBinding(mbind)
        || XModifierUtil.isAbstract(mdecl.getModifiers())) {
      return null;
    }
    if(!mbind.isVoidReturnType()){
      return null;
    }
  
    String methodName = mdecl.getName().getIdentifier();
    if (!methodName.startsWith("set"))
      return null;

    IXBlock body = mdecl.getBody();
    if(body==null)
      return null;
    List<IXStatement> stmts = body.statements();
    // The body must be exactly one statement assigning to a bare field name; "this.x = x;" gives
    // null because its target is a field access. The assigned value is not checked against the
    // parameter.
    if(stmts.size()!=1)
      return null;
    
    IXStatement stmt = stmts.get(0);
    if(stmt.getNodeType()==IXASTNode.EXPRESSION_STATEMENT)
    {
      IXExpressionStatement assign = (IXExpressionStatement)stmt;
      IXExpression expr = assign.getExpression();
      
      if(expr.getNodeType()!=IXASTNode.ASSIGNMENT)
        return null;

      IXExpression lhs = ((IXAssignment)expr).getLeftHandSide();
      lhs = findExpression(lhs);
      if(lhs.getNodeType()!=IXASTNode.SIMPLE_NAME)
        return null;
      IXBinding bind = ((IXSimpleName)lhs).resolveBinding();
      if(bind.getKind()==IXBinding.VARIABLE)
      {
        IXVariableBinding vbind = (IXVariableBinding)bind;
        if(!vbind.isField()) return null;
        return vbind;
      }
    }

      return null;
  }

  /** Removes all characters that are not letters or digits */
  public static String formatName(String oldName) {
    // "first_name" gives "firstname".
    StringBuffer newName = new StringBuffer("");// empty string
    int length = oldName.length();
    for (int i = 0; i < length; i++) {
      char currentChar = oldName.charAt(i);
      if (Character.isLetterOrDigit(currentChar)) {
        newName.append(currentChar);
      }
    }
    return newName.toString();
  }

  /**
   * Return the annotation node of specified annotation name declared on a
   * method or type declaration, or null if none is found.
   */
  public static IXAnnotation getAnnotation(IXASTNode xastn, String qn) {
    IXBinding ixb = null;
    int nodeType = xastn.getNodeType();
    // Only method and type declarations resolve to a binding here; any other node returns null.
    if (nodeType == IXASTNode.METHOD_DECLARATION) {
      ixb = ((IXMethodDeclaration)xastn).resolveBinding();
    }
    else if (nodeType == IXASTNode.TYPE_DECLARATION) {
      ixb = ((IXTypeDeclaration)xastn).resolveBinding();
    }
    if (isNullBinding(ixb)) {
      return null;
    }
    List<IXAnnotationBinding> annotations = Arrays.asList(ixb.getAnnotations());
    // findNodes searches the whole subtree, so it also finds annotations on parameters, nested
    // types and statements in the body. Only annotations whose binding is among the declaration's
    // own annotations are accepted.
    List<? extends IXAnnotation> xas = xastn.findNodes(new int[] { IXASTNode.MARKER_ANNOTATION,
            IXASTNode.NORMAL_ANNOTATION, IXASTNode.SINGLE_MEMBER_ANNOTATION });
    Iterator<? extends IXAnnotation> iter = xas.iterator();
    while (iter.hasNext()) {
      IXAnnotation xa = iter.next();
      IXAnnotationBinding ixab = xa.resolveAnnotationBinding();
      if (!isNullBinding(ixab)) {
        if (annotations.contains(ixab)) {
          IXTypeBinding ixtb = ixab.getAnnotationType();
          // The first matching annotation in search order is returned.
          if (qn.equals(ixtb.getQualifiedName2())) {
            return xa;
          }
        }
      }
    }
    return null;
  }

  /**
   * Get list of arguments of a method invocation, super method invocation,
   * constructor invocation, super constructor invocation or class instance
   * creation; an empty list for any other node.
   * 
   * @param node
   *          the node to get arguments from
   */
  public static List<IXExpression> getArguments(IXASTNode node) {
    switch (node.getNodeType()) {
      case IXASTNode.CLASS_INSTANCE_CREATION :
        return ((IXClassInstanceCreation)node).arguments();
      case IXASTNode.CONSTRUCTOR_INVOCATION :
        return ((IXConstructorInvocation)node).arguments();
      case IXASTNode.METHOD_INVOCATION :
        return ((IXMethodInvocation)node).arguments();
      case IXASTNode.SUPER_CONSTRUCTOR_INVOCATION :
        return ((IXSuperConstructorInvocation)node).arguments();
      case IXASTNode.SUPER_METHOD_INVOCATION :
        return ((IXSuperMethodInvocation)node).arguments();
    }
    // The shared empty list is immutable, so callers must not add to it.
    return _EMPTY_LIST;
  }

  private final static List<IXExpression> _EMPTY_LIST = Collections
      .emptyList();

  /**
   * Get variable binding assigned to this expression if any. Example: method(a
   * = b.getObject()); b = t.getObject(); Test.this.a =
   * this.getObject2(); n = getObject2() Order.type = "Old"; type = "old";
   * int a = s.getInt(); Object o = b = getObject2(); x = getObject2();
   * <P>
   * Returns null if xe is not a result of an assignment or declaration but the
   * result of a method call, cast expression, etc..., or xe is not assigned to
   * this expression (for example: assigned to an array, or method argument)
   * 
   */
  public static IXVariableBinding getAssigneeBinding(IXExpression xe) {
    xe = findExpression(xe);
    IXVariableBinding varBind = null;
    // When xe lies inside any variable declaration fragment, only that fragment's initializer is
    // compared and the assignment branch is not tried. In "int a = f(b = g())", the call g() gets
    // null.
    IXVariableDeclarationFragment varDeclFrag = (IXVariableDeclarationFragment)xe
        .getEnclosingNode(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
    if (varDeclFrag != null) {
      IXExpression init = varDeclFrag.getInitializer();
      if (init != null) {
        init = findExpression(init);
        if (init.equals(xe)) {
          varBind = varDeclFrag.resolveBinding();
        }
      }
    }
    else {
      IXAssignment assign = (IXAssignment)xe
          .getEnclosingNode(new int[] { IXASTNode.ASSIGNMENT });
      if (assign != null) {
        IXExpression rhs = assign.getRightHandSide();
        rhs = findExpression(rhs);
        if (rhs.getNodeType() == IXASTNode.ASSIGNMENT) {
          rhs = ((IXAssignment)rhs).getLeftHandSide();
          rhs = findExpression(rhs);
        }

        if (rhs.equals(xe)) {
          IXExpression lhs = assign.getLeftHandSide();
          varBind = getVariableBinding(lhs);
        }
      }
    }
    // The result is mapped through getVariableDeclarationBinding, the same form getVariableBinding
    // returns.
    if ( !XASTNodeUtil.isNullBinding(varBind)) {
      varBind = varBind.getVariableDeclarationBinding();
    }
    return varBind;
  }

  /**
   * Return array of 3 elements if @param node contain assignARray[0] =
   * IXVariableBinding assignARray[1] = IXExpression assignARray[2] = IXName
   * which can be IXSimpleName, IXQualifiedName, or IXFieldAccess
   */
  public static Object[] getAssignment(IXASTNode node) {
    // The slots hold the variable binding, the assigned expression with parentheses and casts
    // removed, and the name node of the target. The result is null for other node kinds, for
    // declarations without an initializer, and for targets that are not variables.
    Object[] assignArray = new Object[3];

    if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
      IXVariableDeclarationFragment vdf = ((IXVariableDeclarationFragment)node);
      IXExpression init = findExpression(vdf.getInitializer());
      if (init == null)
        return null;
      IXVariableBinding bind = vdf.resolveBinding();
      if (isNullBinding(bind))
        return null;
      assignArray[0] = bind;
      assignArray[1] = init;
      assignArray[2] = vdf.getName();
    }
    else if (node.getNodeType() == IXASTNode.ASSIGNMENT) {
      IXAssignment assign = ((IXAssignment)node);
      IXExpression lhs = getLHS(assign);
      if ( !(lhs instanceof IXName))
        return null;
      IXBinding bind = ((IXName)lhs).resolveBinding();
      if (isNullBinding(bind))
        return null;
      if (bind.getKind() != IXBinding.VARIABLE)
        return null;

      assignArray[0] = bind;
      assignArray[1] = findExpression(assign.getRightHandSide());
      assignArray[2] = lhs;
    }
    else
      return null;

    return assignArray;
  }

  /**
   * Reduces an assignment target to the name written: "this.x = v" gives x, "super.x = v" gives x,
   * and "arr[i] = v" gives arr. The last check repeats the field access step because an array
   * access may sit on one, as in "this.arr[i] = v", which yields arr. Only one array level is
   * removed, so "arr[i][j] = v" leaves an array access and getAssignment returns null.
   */
  private static IXExpression getLHS(IXAssignment assign) {
    IXExpression lhs = assign.getLeftHandSide();
    if (lhs.getNodeType() == IXASTNode.FIELD_ACCESS) {
      lhs = ((IXFieldAccess)lhs).getName();
    }
    if (lhs.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS) {
      lhs = ((IXSuperFieldAccess)lhs).getName();
    }
    if (lhs.getNodeType() == IXASTNode.ARRAY_ACCESS) {
      lhs = ((IXArrayAccess)lhs).getArray();
    }
    if (lhs instanceof IXFieldAccess) {
      lhs = ((IXFieldAccess)lhs).getName();
    }
    return lhs;
  }

  /**
   * Builds a map of variable bindings to assigned values. The possible values
   * include expressions in assignments and variable initializers.
   * 
   * @param varBinds
   *          collection of variables whose assignments that are to be searched
   *          for
   *          
   * @param typeDecl
   *          the type declaration to find variable assignments in
   *          
   * @param includeNulls
   *          whether the results should include <code>null</code> values
   *          
   * @return a map of the given variable bindings to expressions assigned to those variable
   */
  public static Map<IXVariableBinding, List<IXExpression>> getAssignmentMap(
      Collection<IXVariableBinding> varBinds, IXAbstractTypeDeclaration typeDecl, boolean includeNulls) {

    Map<IXVariableBinding, List<IXExpression>> assignmentMap = new HashMap<IXVariableBinding, List<IXExpression>>();

    Iterator<IXVariableBinding> iter = varBinds.iterator();
    while (iter.hasNext()) {
      IXVariableBinding varBind = iter.next();
      List<IXExpression> assignedValues = new ArrayList<IXExpression>();
      // Every requested binding gets a list, so a variable that is never assigned maps to an empty
      // list rather than being absent.
      assignmentMap.put(varBind, assignedValues);

      IXVariableDeclaration varDecl = null;
      try {
        varDecl = varBind.getVariableDeclaration();
      }
      catch (ParseException e) {
        // Declaration lookup failures are logged and that variable's initializer is skipped;
        // assignments below are still collected.
        StaticLogger.error(e);
      }
      catch (BigFileException e) {
        StaticLogger.error(e);
      }
      if (varDecl != null) {
        IXExpression init = varDecl.getInitializer();
        if (init != null) {
          // For a chained initializer "a = b = c", the value recorded is b, the inner assignment's
          // target, not c.
          init = getLhsIfAssignment(init);
          if (init != null) {
            // With includeNulls false, null literal values are left out; this continue moves on
            // to the next binding.
            if (!includeNulls && init.getNodeType() == IXASTNode.NULL_LITERAL) {
              continue;
            }
            assignedValues.add(init);
          }
        }
      }
    }
    // Only assignments inside typeDecl are searched; writes from other types are not seen.
    List<IXAssignment> assigns = typeDecl.findNodes(new int[] { IXASTNode.ASSIGNMENT });
    Iterator<IXAssignment> iter1 = assigns.iterator();
    while (iter1.hasNext()) {
      IXAssignment assign = iter1.next();
      IXExpression lhs = assign.getLeftHandSide();
      // Targets are looked up by declaration binding, so the keys must be declaration bindings to
      // collect anything.
      IXVariableBinding varBind = getVariableBinding(lhs);
      if (isNullBinding(varBind)) {
        continue;
      }
      List<IXExpression> assignedValues = assignmentMap.get(varBind);
      if (assignedValues != null) {
        IXExpression rhs = assign.getRightHandSide();
        rhs = getLhsIfAssignment(rhs);
        if (rhs != null) {
          if (!includeNulls && rhs.getNodeType() == IXASTNode.NULL_LITERAL) {
            continue;
          }
          assignedValues.add(rhs);
        }
      }
    }
    return assignmentMap;
  }

  public static IXStatement getBody(IXASTNode node) {
    if (node.getNodeType() == IXASTNode.FOR_STATEMENT) {
      return ((IXForStatement)node).getBody();
    }
    if (node.getNodeType() == IXASTNode.WHILE_STATEMENT) {
      return ((IXWhileStatement)node).getBody();
    }
    if (node.getNodeType() == IXASTNode.DO_STATEMENT) {
      return ((IXDoStatement)node).getBody();
    }
    if (node.getNodeType() == IXASTNode.ENHANCED_FOR_STATEMENT) {
      return ((IXEnhancedForStatement)node).getBody();
    }
    if (node.getNodeType() == IXASTNode.IF_STATEMENT) {
      return ((IXIfStatement)node).getThenStatement();
    }
    if (node.getNodeType() == -125) {
      return ((IXElseStatement)node).getBody();
    }
    return null;
  }

  /**
   * For a Method invocation, as in:
   * 
   * x.getValue().getName()
   * 
   * returns x as an IXVariableBinding, if x is a local variable or field,
   * otherwise null. "this." is implied if a field is used. Note that this
   * method only returns the calling variable, not method name, parameters, etc.
   * 
   */
  public static IXVariableBinding getCallingVariable(IXMethodInvocation methInv) {
    IXExpression expr = findExpression(methInv.getExpression());
    if (expr == null) {
      return null;
    }
    if ( !(expr instanceof IXName)) {
      return null;
    }
    IXBinding bind = ((IXName)expr).resolveBinding();
    // The binding is returned as resolved, not through getVariableDeclarationBinding. Only a
    // receiver that is a name, after parentheses and casts, counts; a call without a receiver
    // gives null.
    if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) {
      return null;
    }
    return (IXVariableBinding)bind;
  }

  /**
   * If the specified method invocation is a call to <code>add(Object)</code>
   * upon java.util.Collection (specifically, any class implementing
   * java.util.Collection) using the specified variable binding as the caller,
   * returns an integer for which argument is the target of the call to add
   * 
   * @param methInv
   *          a method invocation to check
   *          
   * @param vbind
   *          a variable binding to check as the caller of the method
   *          
   * @return an integer designating which argument is the target of add,where -1
   *         indicates it's not a call to java.util.Collection.add() using that
   *         variable binding, and any other return value is zero-based (0,1,2,etc).
   */
  public static int getCollectionAddIndex(IXMethodInvocation methInv, IXVariableBinding vbind) {
    IXMethodBinding mbind = methInv.resolveMethodBinding();
    if (isNullBinding(mbind)) {
      return -1;
    }
    if ( !"add".equals(mbind.getName())) {
      return -1;
    }

    IXTypeBinding declType = mbind.getDeclaringClass();
    // The declaring type must have java.util.Collection among its interfaces, and the receiver
    // must resolve to vbind.
    @SuppressWarnings("unchecked")
    List<IXTypeBinding> hier = declType.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
    if ( !declType.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_COLLECTION)) {
      return -1;
    }

    if ( !isSameBinding(methInv, vbind)) {
      return -1;
    }
    // For the two-argument add on the type named by JAVA_UTIL_VECTOR, the element is the second
    // argument, index 1.
    if (IJavaCommonTypeNames.JAVA_UTIL_VECTOR.equals(declType.getQualifiedName2())) {
      List<IXExpression> args = methInv.arguments();
      if (args.size() == 2) {
        return 1;
      }
    }
    return 0;//index of first parameter as zero-based
  }

  /**
   * Given a control structure such as a loop or if statement, returns the main
   * conditional/comparison expression. For example:<br>
   * <br>
   * if (x)<br>
   * while((i < 10))<br>
   * do ( true)<br>
   * for( j=0; j<10; j++)<br>
   * <br>
   * Supported nodes are for, while, do and if statements and conditional
   * expressions; null is returned for any other node.
   * 
   */
  public static IXExpression getCondition(IXASTNode construct) {
    // Enhanced for loops and any other node give null.
    int nodeType = construct.getNodeType();
    if (nodeType == IXASTNode.FOR_STATEMENT) {
      return ((IXForStatement)construct).getExpression();
    }
    else if (nodeType == IXASTNode.WHILE_STATEMENT) {
      return ((IXWhileStatement)construct).getExpression();
    }
    else if (nodeType == IXASTNode.DO_STATEMENT) {
      return ((IXDoStatement)construct).getExpression();
    }
    else if (nodeType == IXASTNode.IF_STATEMENT) {
      return ((IXIfStatement)construct).getExpression();
    }
    else if (nodeType == IXASTNode.CONDITIONAL_EXPRESSION) {
      return ((IXConditionalExpression)construct).getExpression();
    }
    return null;
  }

  /**
   * Return a list of expression, which is true and false expression of a conditional
   * expression. Example: For the following statement: Object x = a!=null?a:b;
   * This method will return a,b all as IXNames. For a nested conditional
   * expression e.g. a!=null?(b+1):(b>2?(x+y):z), will return:
   * <code>{(b+1), (x+y), z}</code>
   *
   * @param condExpr
   *          The Conditional expression to look into
   * @return A List of the non-conditional branch values, nested conditional
   *         expressions being expanded into their own branch values
   */
  public static List<IXExpression> getConditionalExpressionValues(IXConditionalExpression condExpr) {
    List<IXExpression> values = new ArrayList<IXExpression>();
    IXExpression thenExpr = findExpression(condExpr.getThenExpression());
    if (thenExpr != null) {
      // Nested conditionals are flattened depth first, with then-branch values before else-branch
      // values. Branches that reduce to null are skipped.
      if (thenExpr.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
        values.addAll(getConditionalExpressionValues((IXConditionalExpression)thenExpr));
      }
      else {
        values.add(thenExpr);
      }
    }

    IXExpression elseExpr = findExpression(condExpr.getElseExpression());
    if (elseExpr != null) {
      if (elseExpr.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
        values.addAll(getConditionalExpressionValues((IXConditionalExpression)elseExpr));
      }
      else {
        values.add(elseExpr);
      }
    }
    return values;

  }

  /**
   * Returns the constructors among the body declarations of a type declaration.
   * 
   * @param currentClassDeclaration
   *          the type declaration to get constructors from
   *          
   * @return a list of constructors
   */
  public static List<IXBodyDeclaration> getConstructorDeclarations(IXTypeDeclaration currentClassDeclaration) {
    List<IXBodyDeclaration> bodyDeclarations = currentClassDeclaration.bodyDeclarations();
    List<IXBodyDeclaration> constructorDeclarations = new ArrayList<IXBodyDeclaration>();
    Iterator<IXBodyDeclaration> iter = bodyDeclarations.iterator();
    while (iter.hasNext()) {
      IXBodyDeclaration bodyDeclaration = iter.next();
      // Only direct body declarations are scanned, so constructors of nested types are not
      // included.
      if (bodyDeclaration.getNodeType() == IXASTNode.METHOD_DECLARATION) {
        if (((IXMethodDeclaration)bodyDeclaration).isConstructor()) {
          constructorDeclarations.add(bodyDeclaration);
        }
      }
    }
    return constructorDeclarations;
  }

  /** Returns the variable name, prefixed with "DeclaringClass:" when the declaring class is known */
  public static String getDefinition(IXVariableBinding vb) {
    // A field total declared in p.Order gives "p.Order:total".
    if (isNullBinding(vb)) return "";
    String def = vb.getName();
    IXTypeBinding tb = vb.getDeclaringClass();
    if (!isNullBinding(tb)) def = tb.getQualifiedName()+":"+def;
    return def;
  }
  
  /**
   * Returns a map of dependencies for the specified method declaration, as
   * collected by a {@link DependencyVisitor}.
   * 
   * @param mdecl
   *            the method declaration to get dependencies for
   *            
   * @return a map of bindings to the variable bindings they depend on
   */
  public static Map<IXBinding, Set<IXVariableBinding>> getDependencies(IXMethodDeclaration mdecl)
  {
    DependencyVisitor visitor = new DependencyVisitor();
    mdecl.accept(visitor);
    return visitor.getDependencies();
  }
  
  /**
   * Get the outermost of the consecutive enclosing IXArrayAccess nodes, or
   * null if none found. For example, from this code:
   * <pre>
   * Type[] array;
   * array[i][j][k] = value;
   * </pre>
   * 
   * If you pass in "array", this method would return the
   * <code>array[i][j][k]</code> array access
   * 
   * @param name
   *          xp node
   */
  public static IXArrayAccess getEnclosingArrayAccess(IXASTNode name) {
    IXASTNode parent = getNonParenParent(name);
    IXArrayAccess prevParent = null;
    // Climbs consecutive array accesses through parentheses and casts. The result is null when the
    // first such parent is not an array access.
    while (parent != null && parent.getNodeType() == IXASTNode.ARRAY_ACCESS) {
      prevParent = (IXArrayAccess)parent;
      parent = getNonParenParent(parent);
    }
    return prevParent;
  }

  /**
   * Gets the first parent that is a code block. The expression could be a
   * condition used by loops or if statements (all of these have their own
   * scope.)
   * 
   * @param node 
   *           node to search for scope
   *           
   * @return xmi node that is a scope     
   */
  @SuppressWarnings("null")
  @Nonnull
  public static IXASTNode getEnclosingScope(@Nonnull IXASTNode node) {
    int maxPos = -1;
    IXASTNode maxNode = null;
    // if, for, else, do, while, enhanced for, block and type declaration
    int[] nodeTypes =
      new int[] { IXASTNode.IF_STATEMENT, IXASTNode.FOR_STATEMENT, -125, IXASTNode.DO_STATEMENT,
        IXASTNode.WHILE_STATEMENT, IXASTNode.ENHANCED_FOR_STATEMENT, IXASTNode.BLOCK, IXASTNode.TYPE_DECLARATION };

    // Each getEnclosingNode call gives the nearest enclosing node of one kind. The one that starts
    // last in the file is the innermost of them. For a name in "while (c) { if (d) x = 1; }", the
    // if statement wins over the while and its block.
    for (int i = 0; i < nodeTypes.length; i++) {
      IXASTNode enclNode = node.getEnclosingNode(nodeTypes[i]);
      if (enclNode != null && enclNode.getStartPosition() > maxPos) {
        maxNode = enclNode;
        maxPos = enclNode.getStartPosition();
      }
    }

    // A node with none of these kinds around it throws IllegalStateException instead of returning
    // null.
    if(maxNode==null)
      throw new IllegalStateException("Enclosing node could not be found");
    
    return maxNode;
  }

  /**
   * Return a list comprised of a node representing each condition from the flow
   * of if-statements. For example, if we have a flow of if-then-elseif-else,
   * which may be represented specifically as: 
   * <pre>
   * if(a){
   * }
   * else{
   * 	  if(b){
   * 	  }
   * 	  else{
   * 		  if(c){
   * 		  }
   * 		  else{
   * 		  }
   *   }
   * }
   * </pre>
   * This method returns a list of parsed conditions containing conditions a, b,
   * and c
   * 
   * @param ifStmt
   *          the outer if statement to be analyzed
   * @return list of IXExpressions, each representing the condition of each from
   *         the list of if-else combination statement.
   */
  public static List<IXExpression> getIfConditions(IXIfStatement ifStmt) {
    IXExpression expr = findExpression(ifStmt.getExpression());
    List<IXExpression> conditions = new ArrayList<IXExpression>();
    conditions.add(expr);

    IXElseStatement elseStmt = ifStmt.getOptionalElseStatement();
    while (elseStmt != null) {
      IXStatement body = elseStmt.getBody();
      // Only an else whose body is itself an if statement continues the chain. An else with a
      // braced block ends it, as does a plain else. Each condition has parentheses and casts
      // removed.
      if (body.getNodeType() != IXASTNode.IF_STATEMENT) {
        break;
      }
      ifStmt = (IXIfStatement)body;
      expr = findExpression(ifStmt.getExpression());
      conditions.add(expr);
      elseStmt = ifStmt.getOptionalElseStatement();
    }
    return conditions;
  }

  /**
   * Returns the enclosing method invocation whose caller is the specified
   * expression, or null if the expression is not being used as a caller of a
   * method.
   * 
   * @param expr
   *          an expression to check for its use in a method invocation.
   *          
   * @return an IXMethodInvocation only if this expression is the caller of the method.
   *         If the expression is used to exclusively as an argument to a method call,
   *         this returns null.
   */
  public static IXMethodInvocation getInvokedMethod(IXExpression expr) {
    // Only the nearest enclosing invocation is tested. For a in "a.b().c()", that is "a.b()". For
    // x in "f(x)", the caller is not x, so the result is null.
    IXMethodInvocation methInv = (IXMethodInvocation)expr
        .getEnclosingNode(new int[] { IXASTNode.METHOD_INVOCATION });
    if (methInv != null) {
      IXExpression methCaller = methInv.getExpression();
      if (methCaller != null) {
        expr = findExpression(expr);
        methCaller = findExpression(methCaller);
        if (expr.equals(methCaller)) {
          return methInv;
        }
      }
    }
    return null;

  }

  /**
   * Returns the method or constructor binding of an invocation or new
   * instance node.
   * 
   * @param node
   *          a node to resolve
   *          
   * @return the binding of a method invocation, super method invocation,
   *         constructor invocation, super constructor invocation or class
   *         instance creation; null for any other node.
   */
  public static IXMethodBinding getMethodBindingIfAny(IXASTNode node) {
    // These node kinds are the same ones listed in METH_INV_TYPES and handled by getArguments.
    int type = node.getNodeType();
    if(type==IXASTNode.METHOD_INVOCATION){
      return ((IXMethodInvocation) node).resolveMethodBinding();
    }
    if(type==IXASTNode.SUPER_METHOD_INVOCATION){
      return ((IXSuperMethodInvocation) node).resolveMethodBinding();
    }
    if(type==IXASTNode.CONSTRUCTOR_INVOCATION){
      return ((IXConstructorInvocation) node).resolveConstructorBinding();
    }
    if(type==IXASTNode.SUPER_CONSTRUCTOR_INVOCATION){
      return ((IXSuperConstructorInvocation) node).resolveConstructorBinding();
    }
    if(type==IXASTNode.CLASS_INSTANCE_CREATION){
      return ((IXClassInstanceCreation) node).resolveConstructorBinding();
    }
    return null;
  }

  /**
   * Return the enclosing method declaration,
   * including the specified node itself
   * 
   * @param node
   *          an AST node to return method declaration.
   *          
   * @return an enclosing method declaration, or null if not found.
   */
  public static IXMethodDeclaration getMethodDeclaration(IXASTNode node) {
    if (node == null) return null;
    // Stops at the nearest method, so a node in a method of an anonymous class yields that method,
    // not the outer one.
    while (node != null) {
      if (node.getNodeType() == IXASTNode.METHOD_DECLARATION) {
        return (IXMethodDeclaration)node;
      }
      node = node.getParent();
    }
    return null;
  }
  
  /**
   * Return the method signature with the specified method binding, as in
   * MyClass#methodA(int,String,int[])
   * 
   * @param mbind
   *            a method binding to build the signature.
   * @param with_declaring_type
   *            if <code>true</code>, the declaring type signature is added as
   *            prefix.
   * @return a method signature string
   * @throws IllegalArgumentException if <code>mbind</code> is a null binding.
   */
  public static String getMethodSignature(@Nonnull IXMethodBinding mbind, boolean with_declaring_type)
  {
    if ( XASTNodeUtil.isNullBinding(mbind))
      throw new IllegalArgumentException("Argument is null");
    
    StringBuilder signature = new StringBuilder("");
    if (with_declaring_type)
    {
      IXTypeBinding tbind = mbind.getDeclaringClass();
      signature.append(tbind.getQualifiedName()).append('#');
    }
    signature.append(mbind.getMethodDefinition(true));
    return signature.toString();
  }
  
  /**
   * Returns the next meaningful enclosing node of an expression.
   */
  public static IXASTNode getNextHighestMeaningfulNode(IXExpression expr) {
    IXASTNode parent = getNonParenParent(expr);
    if (parent == null) {
      return parent;
    }
    // One field access or qualified name level is stepped over, so for x in "return this.x;" the
    // return statement is returned. Only one level is skipped: for a in "a.b.c", the result is the
    // outer qualified name.
    if (parent.getNodeType() != IXASTNode.FIELD_ACCESS
        && parent.getNodeType() != IXASTNode.QUALIFIED_NAME) {
      return parent;
    }
    return getNonParenParent(parent);
  }

  /** Returns the first parent that is neither a parenthesized nor a cast expression */
  @CheckForNull
  public static IXASTNode getNonParenParent(@Nonnull IXASTNode expr) {

    if (expr == null)
      throw new IllegalArgumentException("Argument is null");

    // Parenthesized and cast parents are skipped, so for x in "f((T) x)" the method invocation is
    // returned. The result is null at the root.
    IXASTNode parent = expr.getParent();
    while (parent != null && parent.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION
        || parent != null && parent.getNodeType() == IXASTNode.CAST_EXPRESSION) {
      parent = parent.getParent();
    }
    return parent;
  }

  /**
   * Return a array of method overridden by <code>mb</code>.
   * 
   * @param mb
   *            a method to be tested.
   * @param qualified_class_names
   *            a list of qualified class names.
   * @param ignore_static
   *            if true, any overridden methods from abstract class that are
   *            <code>static</code> are ignored.
   * @param ignore_private
   *            if true,any overridden methods from abstract class that are
   *            <code>private</code> are ignored.
   * @return an array of method binding overridden by <code>mb</code> in these
   *         specified abstract classes.
   */
  public static IXMethodBinding[] getOverriddenMethod(IXMethodBinding mb, String[] qualified_class_names, boolean ignore_static, boolean ignore_private)
  {
    List<IXMethodBinding> list = new ArrayList<IXMethodBinding>();
    if ( !XASTNodeUtil.isNullBinding(mb))
    {
      // With names given, every overridden method from a non-interface type whose qualified name
      // is listed is returned; a name listed twice adds the method twice. Without names, only the
      // single binding from getOverriddenMethodBinding is tested, so the result is empty when that
      // one is declared in an interface.
      if (qualified_class_names != null && qualified_class_names.length != 0)
      {
        List<IXMethodBinding> mlist = mb.getOverriddenMethodBindingList(ignore_static, ignore_private);
        IXMethodBinding[] ombs = mlist.toArray(new IXMethodBinding[mlist.size()]);
        for (int i = 0; i < ombs.length; i++)
        {
          IXTypeBinding tb = ombs[i].getDeclaringClass();
          if ( !XASTNodeUtil.isNullBinding(tb) )
          {
            for (int j = 0; j < qualified_class_names.length; j++)
              if ( !tb.isInterface() && tb.getQualifiedName().equals(qualified_class_names[j]))
                list.add(ombs[i]);
          }
        }
      }
      else
      {
        IXMethodBinding omb = mb.getOverriddenMethodBinding(ignore_static, ignore_private);
        if ( !XASTNodeUtil.isNullBinding(omb) && !omb.getDeclaringClass().isInterface())
          list.add(omb);
      }
    }
    return list.toArray(new IXMethodBinding[list.size()]);
  }

  /**
   * retrieve the name of the Pojo from the logical unit name using the
   * enforcement prefix or postfix
   * 
   * @param sBeanName
   *          is the logical unit name
   * @param sPrefixBeanEnforcement
   *          is the prefix at the beginning of the Pojo name
   * @param sPostfixBeanEnforcement
   *          is the postfix at the End of the Pojo name
   */
  public static String getRealBeanQualifiedName(String sBeanName,
      String sPrefixBeanEnforcement, String sPostfixBeanEnforcement) {

    if (null == sBeanName)
      return null;

    // The prefix is tried first and wins. With prefix "Bean" and postfix "Impl", "BeanOrder" gives
    // "Order", "OrderImpl" gives "Order", and "BeanOrderImpl" gives "OrderImpl". A name matching
    // neither gives null.
    if (null != sPrefixBeanEnforcement
        && sBeanName.startsWith(sPrefixBeanEnforcement)) {
      return (sBeanName.substring(sPrefixBeanEnforcement.length()));
    }

    if (null != sPostfixBeanEnforcement
        && sBeanName.endsWith(sPostfixBeanEnforcement)) {
      return (sBeanName.substring(0, sBeanName.length()
          - sPostfixBeanEnforcement.length()));
    }

    return null;
  }

  /*******
   * Return the expression where all enclosing parentheses are removed,
   * example (((aaa))) gives aaa
   */
  @CheckForNull
  public static IXExpression getRidOfParenthesizedExpression(@Nonnull IXExpression exp) {
    // Unlike findExpression, casts are kept: "((String)x)" gives "(String)x".
    IXExpression node = exp;
    while (node != null && node.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION) {
      IXParenthesizedExpression pexp = (IXParenthesizedExpression)node;
      node = pexp.getExpression();
    }
    return node;
  }

  /**
   * Returns the top level class of this node.
   * 
   * @param node
   *          start node
   *          
   * @return null if no top level class exists
   */
  public static IXTypeDeclaration getTopLevelClass(IXASTNode node) {
    while (node != null) {
      if (node.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
        IXTypeBinding tb = tdecl.resolveBinding();
        // Member and local type declarations are passed over until one whose binding is top level.
        // A declaration with an unresolved binding is passed over too.
        if ( !XASTNodeUtil.isNullBinding(tb) && tb.isTopLevel()) {
          return tdecl;
        }
      }
      node = node.getParent();
    }
    return null;
  }

  /** Gets the type (class,interface,Annotation or enum) of type declaration */
  public static String getType(IXAbstractTypeDeclaration tdecl) {

    int type = tdecl.getNodeType();
    if (type == IXASTNode.ENUM_DECLARATION) {
      return "enum";
    }
    else if (type == IXASTNode.ANNOTATION_TYPE_DECLARATION) {
      return Messages.Annotation;
    }
    else if (type == IXASTNode.TYPE_DECLARATION) {
      IXTypeDeclaration xtd = (IXTypeDeclaration)tdecl;
      if (xtd.isInterface()) {
        return "interface";
      }
      return "class";
    }
    // Unknown declaration kinds are logged and give null.
    StaticLogger
        .error("Util.getType() was called with an IXAbstractTypeDeclaration node that was not recognized.  The node type was: "
            + tdecl.getClass());
    return null;
  }

  /**
   * Return the type binding of the specified node
   * 
   * @param node
   *          an AST node to return its type:<br>
   *          1. IXExpression's type<br>
   *          2. when node is IXTypeDeclaration<br>
   *          3. when node is IXAnonymousClassDeclaration<br>
   *          4. when node is IXTypeDeclarationStatement<br>
   *          5. node is any child node in the step 2, 3, 4
   *          
   * @return a type binding of the specified node.
   *         <code>null</code> at first node isn't ASTNode or not enclosed by
   *         any definition type
   */
  public static IXTypeBinding getTypeBinding(IXASTNode node) {
    if (node == null)
      return null;

    IXASTNode temp = node;
    IXTypeBinding tb = null;
    if (temp instanceof IXExpression) {
      IXExpression exp = (IXExpression)temp;
      tb = exp.resolveTypeBinding();
    }
    else {
      while (temp != null) {
        if (temp.getNodeType() == IXASTNode.SIMPLE_NAME) {
          tb = getNameType((IXSimpleName)temp);
          break;
        }
        else if (temp.getNodeType() == IXASTNode.TYPE_DECLARATION) {
          IXTypeDeclaration decl = (IXTypeDeclaration)temp;
          IXASTNode parent = decl.getParent();
          // A type declared inside a declaration statement takes the statement's binding.
          if (parent != null && parent.getNodeType() == IXASTNode.TYPE_DECLARATION_STATEMENT) {
            IXTypeDeclarationStatement declstat = (IXTypeDeclarationStatement)parent;
            tb = declstat.resolveBinding();
            break;
          }
          tb = decl.resolveBinding();
          break;
        }
        else if (temp.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION) {
          IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration)temp;
          tb = anony.resolveBinding();
          break;
        }
        else if (temp.getNodeType() == IXASTNode.TYPE_DECLARATION_STATEMENT) {
          IXTypeDeclarationStatement decl = (IXTypeDeclarationStatement)temp;
          tb = decl.resolveBinding();
          break;
        }
        temp = temp.getParent();
      }
    }
    return tb;
  }

  /**
   * Returns the type hierarchy list (including Interfaces and the Sun classes).
   * 
   * @param tb
   *          start type binding
   *          
   * @param include_itself
   *          whether start type is added to the hierarchy list
   *          
   * @param indirect
   *          whether the hierarchy is searched indirectly
   *          
   * @return an array of type bindings, or an empty array if none exists
   */
  public static IXTypeBinding[] getTypeHierarchy(IXTypeBinding tb, boolean include_itself, boolean indirect)
  {
    // include_sun_api is true here, so java.* and javax.* supertypes are kept.
    return getTypeHierarchy(tb, include_itself, true, indirect);
  }
  
  /**
   * Returns the type hierarchy list (including Interfaces).
   * 
   * @param tb
   *          start type binding
   *          
   * @param include_itself
   *          whether start type is added to the hierarchy list
   *          
   * @param include_sun_api
   *          whether the Sun classes are in hierarchy list
   *          
   * @return an array of type bindings, or an empty array if none exists
   */
  public static IXTypeBinding[] getTypeHierarchy(IXTypeBinding tb, boolean include_itself, boolean include_sun_api, boolean indirect) {

    // A null binding gets the shared zero-length array.
    if (XASTNodeUtil.isNullBinding(tb)) return EMPTY_BINDING;
    
    List<IXTypeBinding> hier = new ArrayList<IXTypeBinding>();
    if (include_itself) hier.add(tb);
    lookUp(hier, tb, true, true, include_sun_api, indirect);

    return hier.toArray(new IXTypeBinding[hier.size()]);
  }

  /**
   * Returns the declaration binding of the variable named by the expression
   * (simple name, qualified name, field access or super field access), or null.
   */
  public static IXVariableBinding getVariableBinding(IXExpression xe) {
    // "((T) this.x)" gives the declaration binding of x.
    xe = findExpression(xe);
    IXSimpleName xsn = getSimpleName(xe);
    if (xsn != null) {
      IXBinding ixb = xsn.resolveBinding();
      if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
        IXVariableBinding ixvb = (IXVariableBinding)ixb;
        ixvb = ixvb.getVariableDeclarationBinding();
        return ixvb;
      }
    }
    return null;
  }

  /**
   * Returns the simple name of a simple name, qualified name, field access or
   * super field access expression, or null for any other expression.
   */
  public static IXSimpleName getSimpleName(IXExpression xe) {
    IXSimpleName xsn = null;
    int nodeType = xe.getNodeType();
    if (nodeType == IXASTNode.SIMPLE_NAME) {
      xsn = (IXSimpleName)xe;
    }
    else if (nodeType == IXASTNode.QUALIFIED_NAME) {
      // "a.b.c" gives c.
      xsn = ((IXQualifiedName)xe).getName();
    }
    else if (nodeType == IXASTNode.FIELD_ACCESS) {
      xsn = ((IXFieldAccess)xe).getName();
    }
    else if (nodeType == IXASTNode.SUPER_FIELD_ACCESS) {
      xsn = ((IXSuperFieldAccess)xe).getName();
    }
    return xsn;
  }

  /**
   * Returns the variable compared to <code>null</code> by the specified infix
   * expression using the given operator, or null if there is none.
   */
  public static IXVariableBinding getVariableComparedToNull(IXInfixExpression infExpr,
      IXInfixExpression.Operator oper) {
    if (!infExpr.getOperator().equals(oper)) {
      return null;
    }
    // The left operand is tried first. An operand counts as null when ExprEvaluateUtil evaluates
    // it to a NullObject; evaluation failures count as not null.
    IXExpression lhs = findExpression(infExpr.getLeftOperand());
    IXExpression rhs = findExpression(infExpr.getRightOperand());
    if (lhs instanceof IXName) {
      IXBinding bind = ((IXName)lhs).resolveBinding();
      if (bind.getKind() == IXBinding.VARIABLE) {
        try {
          Object rhsEval = ExprEvaluateUtil.evaluateComplex(rhs);
          if (rhsEval instanceof NullObject) {
            return (IXVariableBinding)bind;
          }
        }
        catch (Exception e) {
          //swallow exception
        }
      }
    }
    if (rhs instanceof IXName) {
      IXBinding bind = ((IXName)rhs).resolveBinding();
      if (bind.getKind() == IXBinding.VARIABLE) {
        try {
          Object lhsEval = ExprEvaluateUtil.evaluateComplex(lhs);
          if (lhsEval instanceof NullObject) {
            return (IXVariableBinding)bind;
          }
        }
        catch (Exception e) {
          //swallow exception
        }
        return null;
      }
    }
    return null;
  }

  /** Checks whether the binding has an annotation of the given qualified name */
  public static boolean hasAnnotation(IXBinding ixb, String annotation_name) {
    IXAnnotationBinding[] ixabs = ixb.getAnnotations();
    for (int i = 0; i < ixabs.length; i++) {
      IXAnnotationBinding ixab = ixabs[i];
      IXTypeBinding ixtb = ixab.getAnnotationType();
      if (annotation_name.equals(ixtb.getQualifiedName2())) {
        return true;
      }
    }
    return false;
  }

  /** Checks whether the body declaration has an annotation modifier of the given qualified name */
  public static boolean hasAnnotation(IXBodyDeclaration bdecl, String qualName) {
    List<IXExtendedModifier> mods = bdecl.modifiers();
    int size = mods.size();
    for (int i = 0; i < size; i++) {
      IXExtendedModifier mod = mods.get(i);
      if (mod.isAnnotation()) {
        IXAnnotation annot = (IXAnnotation)mod;
        IXTypeBinding tbind = annot.resolveTypeBinding();
        if (!XASTNodeUtil.isNullBinding(tbind)) {
          String annotName = tbind.getQualifiedName();
          if (annotName.equals(qualName)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns whether the type or any type in its hierarchy (except
   * java.lang.Object) declares a non-static method (other than a constructor),
   * field or member type.
   */
  public static boolean hasNonStaticMember(@Nonnull IXTypeBinding tbind) {
    if (tbind == null) {
      throw new IllegalArgumentException("Arg is null");
    }
    List<IXTypeBinding> types = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    int size = types.size();
    for (int i = 0; i < size; i++) {
      IXTypeBinding type = types.get(i);
      // java.lang.Object is skipped because it declares instance methods, which would make every
      // type answer true.
      if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(type.getQualifiedName())) {
        continue;
      }
      IXMethodBinding[] meths = type.getDeclaredMethods();
      for (int j = 0; j < meths.length; j++) {
        IXMethodBinding meth = meths[j];
        if (!XModifierUtil.isStatic(meth.getModifiers()) && !meth.isConstructor()) {
          return true;
        }
      }
      IXVariableBinding[] vars = type.getDeclaredFields();
      for (int j = 0; j < vars.length; j++) {
        IXVariableBinding var = vars[j];
        if (!XModifierUtil.isStatic(var.getModifiers())) {
          return true;
        }
      }
      IXTypeBinding[] declTypes = type.getDeclaredTypes();
      for (int j = 0; j < declTypes.length; j++) {
        IXTypeBinding membType = declTypes[j];
        if (!XModifierUtil.isStatic(membType.getModifiers())) {
          return true;
        }
      }
    }
    return false;
  }

  /** Checks whether a variable is written within the body (and optionally the condition) of a loop */
  public static boolean isModified(IXVariableBinding vbind, IXASTNode loop,
      boolean includeExpr) {

    IXStatement body = null;
    IXExpression expr = null;
    // Only for, while, do and enhanced for loops are accepted; anything else throws
    // IllegalStateException.
    if (loop.getNodeType() == IXASTNode.FOR_STATEMENT) {
      body = ((IXForStatement)loop).getBody();
    }
    else if (loop.getNodeType() == IXASTNode.WHILE_STATEMENT) {
      body = ((IXWhileStatement)loop).getBody();
    }
    else if (loop.getNodeType() == IXASTNode.DO_STATEMENT) {
      body = ((IXDoStatement)loop).getBody();
    }
    else if (loop.getNodeType() == IXASTNode.ENHANCED_FOR_STATEMENT) {
      body = ((IXEnhancedForStatement)loop).getBody();
    }
    else {
      throw new IllegalStateException("Body is null");
    }

    // For loops also search their updaters, so the "i++" in a for header counts as a write inside
    // the loop.
    List<IXASTNode> sns = body.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
    if (loop.getNodeType() == IXASTNode.FOR_STATEMENT) {
      @SuppressWarnings("unchecked")
      List<IXExpression> updaters = ((IXForStatement)loop).updaters();
      int size = updaters.size();
      for (int i = 0; i < size; i++) {
        IXExpression updater = updaters.get(i);
        sns.addAll(updater.findNodes(new int[] { IXASTNode.SIMPLE_NAME }));
      }
    }

    // includeExpr adds the loop's expression: the condition for for, while and do loops, and the
    // iterated expression for an enhanced for.
    if (includeExpr) {
      if (loop.getNodeType() == IXASTNode.FOR_STATEMENT) {
        expr = ((IXForStatement)loop).getExpression();
      }
      else if (loop.getNodeType() == IXASTNode.WHILE_STATEMENT) {
        expr = ((IXWhileStatement)loop).getExpression();
      }
      else if (loop.getNodeType() == IXASTNode.DO_STATEMENT) {
        expr = ((IXDoStatement)loop).getExpression();
      }
      else if (loop.getNodeType() == IXASTNode.ENHANCED_FOR_STATEMENT) {
        expr = ((IXEnhancedForStatement)loop).getExpression();
      }
      else {
        throw new IllegalStateException("Unknown node type : "
            + loop.getNodeType());
      }

      if (expr != null) {
        sns.addAll(expr.findNodes(new int[] { IXASTNode.SIMPLE_NAME }));
      }
    }

    int size = sns.size();
    for (int j = 0; j < size; j++) {
      IXSimpleName sn = (IXSimpleName)sns.get(j);
      IXBinding currBind = sn.resolveBinding();
      // Names are matched by binding equality, so a different variable with the same spelling is
      // not counted.
      if (currBind != null && currBind.equals(vbind)) {
        if (XDomUtil.isVariableWriteAccess(sn)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns true if the variable declared is modified, false if only assigned
   * like so: <br/>
   * <code>
   * 1. int a = 1;
   * 2. a += 2;
   * 3. a = 5;
   * </code>
   * In the example above, method will return false if only line 1 is passed
   * in and true if lines 1 and 2 or 1 and 3 are passed in
   * 
   * @param vdf
   *          - the xp node.
   *          
   * @param vbind
   *          binding of vdf
   * @return true if the variable is modified/reassigned. If the variable
   *         declaration is passed in, then method will return true if the
   *         variable is actually initialized and reassigned.
   */
  public static boolean isModified(IXVariableDeclarationFragment vdf, IXVariableBinding vbind) {
    // Only names inside the innermost scope around the declaration are considered.
    // getEnclosingScope throws if the declaration has no such scope.
    IXASTNode enclScope = getEnclosingScope(vdf);
    String id = vbind.getName();
    boolean isInit = false;
    if (vdf.getInitializer() != null) {
      isInit = true;
    }
    List<IXASTNode> sns = enclScope.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
    for (int i = 0; i < sns.size(); i++) {
      IXSimpleName sn = (IXSimpleName)sns.get(i);
      // Comparing identifiers first avoids resolving the binding of every simple name in the
      // scope.
      if (id.equals(sn.getIdentifier())) {
        IXBinding bind = sn.resolveBinding();
        // The declaring name itself lies inside vdf and so never counts as a write.
        if (vbind.equals(bind) && XDomUtil.isVariableWriteAccess(sn)
            && !isWithinNode(sn, vdf)) {
          IXASTNode snScope = getEnclosingScope(sn);
          // A write in a nested scope, such as inside an if block, counts as a modification at
          // once, since the declaration is not inside that scope. A write in the declaration's own
          // scope is the first assignment if there was no initializer, and a modification
          // otherwise. So "int a; a = 5;" gives false, "int a = 1; a = 5;" gives true, and "int a;
          // if (c) { a = 5; }" gives true.
          if (!isWithinNode(vdf, snScope)) {
            return true;
          }
          else if (isInit) {
            return true;
          }
          else {
            isInit = true;
          }
        }
      }
    }

    // A variable declared without an initializer and never written in its own scope also gives
    // true.
    return !isInit;
  }

  /**
   * Returns whether the name is returned, either directly by a return
   * statement or as a branch of a conditional expression that is returned.
   * 
   * @param name
   *          an expression to be tested.
   *          
   * @return whether the node <code>name</code> is being returned.
   */
  public static boolean isBeingReturned(IXName name) {

    if (isParentType(name, IXASTNode.RETURN_STATEMENT)) {
      return true;
    }

    IXASTNode parent = getNextHighestMeaningfulNode(name);
    if (parent == null) {
      return false;
    }
    // A name that is one branch of a conditional counts only when the conditional sits directly
    // under a return, apart from parentheses and casts. "return c ? x : y;" counts for x; "return
    // f(c ? x : y);" does not.
    if (parent.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
      IXConditionalExpression condExpr = (IXConditionalExpression)parent;
      IXExpression thenExpr = findExpression(condExpr.getThenExpression());
      IXExpression elseExpr = findExpression(condExpr.getElseExpression());
      if (thenExpr.equals(name) || elseExpr.equals(name)) {
        parent = getNonParenParent(parent);
        if (parent != null && parent.getNodeType() == IXASTNode.RETURN_STATEMENT) {
          return true;
        }
      }
    }
    return false;
  }

  /** Checks whether this method is a boolean getter method */
  public static boolean isBooleanGetter(IXMethodDeclaration mdecl) {
    IXType retType = mdecl.getReturnType2();
    if (retType == null) return false;
    IXTypeBinding tbind = retType.resolveBinding();
    if (isNullBinding(tbind) || !tbind.isBooleanType()) return false;
    return isGetter(mdecl, true);
  }

  /** Checks whether the type is java.util.Collection */
  public static boolean isCollection(IXTypeBinding tbind)
  {
    if (isNullBinding(tbind))
      return false;

    @SuppressWarnings("unchecked")
    List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    if (tbind.isHierarchyContain(hier,
        "java.util.Collection"))
      return true;
    return false;
  }

  /**
   * Return whether node is comparing variable defined by name with null by the
   * specified infix expression
   */
  public static boolean isComparisonToNull(IXInfixExpression expr, IXSimpleName name) {

    IXBinding bind = name.resolveBinding();
    if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE)
      return false;

    return isComparisonToNull(expr, (IXVariableBinding)bind);
  }

  /**
   * Tests whether a variable is compared to <code>null</code>.
   * 
   * @param expr
   *          an infix expression to test which contains usage of the specified
   *          variable as a comparison to <code>null</code>
   *          
   * @param vbind
   *          a variable binding whose symbol is used in the infix expression
   *          
   * @return <code>true</code> if the specified infix expression uses the name
   *         in the context of comparing its value to <code>null</code>, or
   *         <code>false</code> if the two are not related in this way.
   */
  public static boolean isComparisonToNull(IXInfixExpression expr, IXVariableBinding vbind) {
    if (expr == null) {
      return false;
    }

    // Any operator is accepted, so "x != null" and "x == null" both count. Evaluation failures
    // give false.
    IXExpression lhs = findExpression(expr.getLeftOperand());
    IXExpression rhs = findExpression(expr.getRightOperand());

    if (lhs instanceof IXName) {
      IXBinding bind = ((IXName)lhs).resolveBinding();
      if (bind.equals(vbind)) {
        try {
          Object rhsEval = ExprEvaluateUtil.evaluateComplex(rhs);
          if (rhsEval instanceof NullObject) {
            return true;
          }
        }
        catch (Exception e) {
          //swallow exception
        }
        return false;
      }
    }
    else if (rhs instanceof IXName) {
      IXBinding bind = ((IXName)rhs).resolveBinding();
      if (bind.equals(vbind)) {
        try {
          Object lhsEval = ExprEvaluateUtil.evaluateComplex(lhs);
          if (lhsEval instanceof NullObject) {
            return true;
          }
        }
        catch (Exception e) {
          //swallow exception
        }
        return false;
      }
    }
    return false;
  }

  /**
   * Returns whether the operand class is the wrapper class of the primitive
   * argument class.
   */
  public static boolean isCompatibleClasses(IXTypeBinding operandClass, IXTypeBinding argumentClass) {
    String qualName = operandClass.getQualifiedName();
    // Direction matters: an Integer operand with an int argument is compatible, but an int operand
    // with an Integer argument is not.
    if ((argumentClass.isIntegerType() && IJavaCommonTypeNames.JAVA_LANG_INTEGER.equals(qualName))
        || (argumentClass.isByteType() && IJavaCommonTypeNames.JAVA_LANG_BYTE.equals(qualName))
        || (argumentClass.isLongType() && IJavaCommonTypeNames.JAVA_LANG_LONG.equals(qualName))
        || (argumentClass.isFloatType() && IJavaCommonTypeNames.JAVA_LANG_FLOAT.equals(qualName))
        || (argumentClass.isDoubleType() && IJavaCommonTypeNames.JAVA_LANG_DOUBLE.equals(qualName))
        || (argumentClass.isBooleanType() && IJavaCommonTypeNames.JAVA_LANG_BOOLEAN.equals(qualName))
        || (argumentClass.isShortType() && IJavaCommonTypeNames.JAVA_LANG_SHORT.equals(qualName))
        || (argumentClass.isCharType() && IJavaCommonTypeNames.JAVA_LANG_CHARACTER.equals(qualName))) {
      return true;
    }
    return false;
  }

  /**
   * Returns whether two types are compatible, which returns <code>true</code>
   * if either type is equal to the other or is a sub- or super-type for the
   * other, or if the types can be parameterized compatibly with each other.
   * 
   * @param type1
   *          the first type to check
   *          
   * @param type2
   *          the second type to check
   *          
   * @return whether the two types are compatible
   */
  public static boolean isCompatibleTypes(IXTypeBinding type1, IXTypeBinding type2) {
    if (Objects.equals(type1, type2)) {
      return true;
    }
    // Two parameterizations of one generic type are compatible whatever their arguments, so
    // List<String> and List<Integer> give true.
    if (type1.isParameterizedType() && type2.isParameterizedType()) {
      IXTypeBinding declBind1 = type1.getTypeDeclarationBinding();
      IXTypeBinding declBind2 = type2.getTypeDeclarationBinding();
      if (declBind1 != null) {
        return declBind1.equals(declBind2);
      }
    }
    // java.lang.Object is left out of both hierarchies, so two unrelated classes are not
    // compatible merely through Object.
    String type1Name = type1.getQualifiedName();
    String type2Name = type2.getQualifiedName();

    // There can be type differences. For each type we shall find its
    // super_types, and then check if either of the lists contain the
    // other type. If yes we pass. Also take care of boxing conversion.
    @SuppressWarnings("unchecked")
    List<IXTypeBinding> hier1 = type1.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, IGNORE_OBJECT,
        false, true);
    @SuppressWarnings("unchecked")
    List<IXTypeBinding> hier2 = type2.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, IGNORE_OBJECT,
        false, true);
    // ArrayList and List are compatible through ArrayList's hierarchy, and int and Integer through
    // the wrapper check.
    if ( !type1.isHierarchyContain(hier1, type2Name)
        && !type2.isHierarchyContain(hier2, type1Name)
        && !type1.isEquivalentWrapperType(type2)) {
      return false;
    }
    return true;
  }

  /** Returns whether an expression is a number, null, string or boolean literal, or a final variable */
  public static boolean isConstant(IXExpression expr) {

    int nodeType = expr.getNodeType();
    if (nodeType == IXASTNode.NUMBER_LITERAL || nodeType == IXASTNode.NULL_LITERAL
        || nodeType == IXASTNode.STRING_LITERAL || nodeType == IXASTNode.BOOLEAN_LITERAL) {
      return true;
    }
    else if (expr instanceof IXName) {
      IXBinding bind = ((IXName)expr).resolveBinding();
      if ( !isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
        IXVariableBinding vbind = (IXVariableBinding)bind;
        // Any final variable counts, including one initialized from a method call.
        if (XModifierUtil.isFinal(vbind.getModifiers())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Helper method for checking if expression is an empty array and to avoid
   * repetition of code. Checks if expr is an array creation without bounds (ie
   * String []b = new MyClass[]) Checks if expr is an array creation with a null
   * dimension (ie String []b = new MyClass[0]) Checks if expr is an array
   * initializer without any expressions (ie {@code String []b = {};})
   * 
   */
  public static boolean isEmptyArray(IXExpression xe) {

    if (xe == null) return false;
    int nodeType = xe.getNodeType();
    if (nodeType == IXASTNode.ARRAY_CREATION) {
      IXArrayCreation xac = (IXArrayCreation)xe;
      @SuppressWarnings("unchecked")
      List<IXExpression> dimensions = xac.dimensions();
      // Without dimension expressions, only an initializer with no elements counts: "new int[]{}"
      // is empty, "new int[]{1}" is not.
      if (dimensions.size() <= 0) {
        return isEmptyArrayInitializer(xac.getInitializer());
      }
      else {
        // Only the first dimension is read, so "new int[0][5]" counts as empty. A dimension that
        // cannot be evaluated to a number does not count.
        IXExpression xe0 = dimensions.get(0);
        xe0 = findExpression(xe0);
        Number n = null;
        try {
          n = ExprEvaluateUtil.evaluateNumeric(xe0);
        }
        catch (ValueCannotBeResolvedException e) {
          //Swallow
        }
        catch (VariableException e) {
          //Swallow
        }
        if (n != null && n.intValue() == 0) {
          return true;
        }
      }
    }
    else if (nodeType == IXASTNode.ARRAY_INITIALIZER) {
      return isEmptyArrayInitializer((IXArrayInitializer)xe);
    }

    else if (nodeType == IXASTNode.NULL_LITERAL) {
      return true;
    }
    return false;
  }

  /**
   * Returns whether an assignment is equivalent to increment by 1:
   * 1) x += 1 2) x = x + 1
   * 
   * @param vbind
   *          a variable binding that would be getting incremented, to check
   *          against the assignment
   *          
   * @param assign
   *          an assignment to check
   *          
   * @return if the assignment is equivalent to incrementing a variable by one.
   */
  public static boolean isEquivalentToIncrement(IXVariableBinding vbind, IXAssignment assign) {
    IXAssignment.Operator oper = assign.getOperator();
    IXExpression lhs = findExpression(assign.getLeftHandSide());
    IXExpression rhs = findExpression(assign.getRightHandSide());
    Number value = null;
    // Accepts "x += 1", "x = x + 1" and "x = 1 + x"; any other operator returns false. A side that
    // cannot be evaluated returns false.
    if (oper == IXAssignment.Operator.PLUS_ASSIGN) {
      if (lhs instanceof IXName) {
        IXBinding bind = ((IXName)lhs).resolveBinding();
        if ( !isNullBinding(bind) && bind.equals(vbind)) {
          try {
            value = ExprEvaluateUtil.evaluateNumeric(rhs);
          }
          catch (VariableException e) {
            return false;
          }
          catch (ValueCannotBeResolvedException e) {
            return false;
          }
          if (value.intValue() == 1) {
            return true;
          }
        }
      }
      else {
        return false;
      }
    }
    else if (oper == IXAssignment.Operator.ASSIGN) {
      if (lhs instanceof IXName) {
        IXBinding bind = ((IXName)lhs).resolveBinding();
        if ( !isNullBinding(bind) && vbind.equals(bind)) {
          if (rhs.getNodeType() != IXASTNode.INFIX_EXPRESSION) {
            return false;
          }
          IXInfixExpression infExpr = (IXInfixExpression)rhs;
          IXInfixExpression.Operator infOper = infExpr.getOperator();
          if (infOper != IXInfixExpression.Operator.PLUS) {
            return false;
          }
          IXExpression[] exprs = { findExpression(infExpr.getLeftOperand()),
              findExpression(infExpr.getRightOperand()) };
          boolean foundVbind = false;
          boolean foundOne = false;
          // Both operands are scanned: one must be the variable and the other must evaluate to 1.
          for (int i = 0; i < exprs.length; i++) {
            if (exprs[i] instanceof IXName) {
              bind = ((IXName)exprs[i]).resolveBinding();
              if ( !isNullBinding(bind) && bind.equals(vbind)) {
                foundVbind = true;
              }
            }
            else {
              try {
                value = ExprEvaluateUtil.evaluateNumeric(exprs[i]);
              }
              catch (VariableException e) {
                return false;
              }
              catch (ValueCannotBeResolvedException e) {
                return false;
              }
              if (value.intValue() == 1) {
                foundOne = true;
              }
            }
          }
          if (foundOne && foundVbind) {
            return true;
          }
        }
        else {
          return false;
        }
      }
    }
    return false;
  }

  /** Checks whether method is a static method returning an object, whose body is a single statement */
  public static boolean isFactoryMethod(IXMethodInvocation methInv) {
    IXMethodBinding mbind = methInv.resolveMethodBinding();
    if (XASTNodeUtil.isNullBinding(mbind)) return false;
    if ( !XModifierUtil.isStatic(mbind.getModifiers())) return false;
    IXTypeBinding retType = mbind.getReturnType();
    // An unresolved return type does not reject the method; primitive and array return types do.
    if (retType != null && (retType.isPrimitive() || retType.isArray()))
      return false;
    IXMethodDeclaration mdecl = null;
    try
    {
      // The declaration is looked up from the binding, and lookup failures are logged at debug
      // level and give false.
      mdecl = mbind.getMethodDeclaration();
    }
    catch (ParseException e)
    {
      StaticLogger.debug(e);
      return false;
    }
    catch (BigFileException e)
    {
      StaticLogger.debug(e);
      return false;
    }

    if (mdecl == null)
      return false;
    IXBlock body = mdecl.getBody();
    if (body == null)
      return false;
    List<IXStatement> stmts = body.statements();
    if (stmts.size() != 1)
      return false;
    IXStatement stmt = stmts.get(0);
    List<IXReturnStatement> retStmts = stmt.findNodes(new int[] { IXASTNode.RETURN_STATEMENT });
    int size = retStmts.size();
    for (int i = 0; i < size; i++) {
      IXReturnStatement retStmt = retStmts.get(i);
      IXExpression expr = findExpression(retStmt.getExpression());
      if (expr.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
        return true;
    }
    return true;
  }

  /** Checks whether this method is the getClass() method */
  public static boolean isGetClassMethod(IXMethodInvocation methInv) {

    IXMethodBinding mbind = methInv.resolveMethodBinding();
    if (isNullBinding(mbind))
      return false;

    if ( !GET_CLASS.equals(mbind.getName()))
      return false;

    if (mbind.getParameterTypes().length != 0)
      return false;

    IXTypeBinding retType = mbind.getReturnType();
    // An unresolved return type throws IllegalStateException instead of returning false.
    if (retType == null) {
      throw new IllegalStateException("Could not resolve method return type: "
          + methInv.getName());
    }
    if ( !IJavaCommonTypeNames.JAVA_LANG_CLASS.equals(retType.getQualifiedName()))
      return false;

    return true;
  }

  /**
   * Returns whether a method is a getter or not.
   * 
   * @param mdecl
   *          method declaration to be tested.
   * @param allowBoolean
   *          Whether to consider boolean returning methods as getters
   * @return <code>true</code> if the specified method is a getter or not.
   */
  public static boolean isGetter(IXMethodDeclaration mdecl, boolean allowBoolean) {

    IXBlock body = mdecl.getBody();
    if (body == null)
      return false;
    IXType type = mdecl.getReturnType2();
    if (type == null)
      return false;
    IXTypeBinding tbind = type.resolveBinding();
    if ( !isNullBinding(tbind) && tbind.isVoidType())
      return false;
    if ( !allowBoolean && tbind.isBooleanType())
      return false;

    @SuppressWarnings("unchecked")
    List<IXStatement> stmts = body.statements();
    Iterator<IXStatement> iter = stmts.iterator();
    while (iter.hasNext()) {
      Object next = iter.next();
      if (next instanceof IXEmptyStatement) {
        iter.remove();
      }
    }
    if (stmts.size() != 1)
      return false; //The only statement body must be a return stmt
    IXStatement stmt = stmts.get(0);
    if (stmt.getNodeType() != IXASTNode.RETURN_STATEMENT)
      return false;
    IXReturnStatement retStmt = (IXReturnStatement)stmt;
    IXExpression expr = findExpression(retStmt.getExpression());
    // A field access is accepted only on this: "return this.x;" qualifies, "return other.x;" does
    // not.
    if (expr.getNodeType() == IXASTNode.FIELD_ACCESS) {
      IXExpression accessExpr = findExpression(((IXFieldAccess)expr).getExpression());
      expr = ((IXFieldAccess)expr).getName();
      if (accessExpr.getNodeType() != IXASTNode.THIS_EXPRESSION)
        return false;
    }
    if (expr.getNodeType() != IXASTNode.SIMPLE_NAME)
      return false;
    IXSimpleName sn = (IXSimpleName)expr;
    IXBinding bind = sn.resolveBinding();
    if (bind.getKind() != IXBinding.VARIABLE)
      return false;
    IXVariableBinding vbind = (IXVariableBinding)bind;
    if ( !vbind.isField())
      return false;
    // Static fields do not make a getter.
    if (XModifierUtil.isStatic(vbind.getModifiers()))
      return false;
    return true;
  }
  
  /**
   * Return whether the specified method binding is a public, non-static,
   * non-abstract method with no parameters returning <code>int</code>.
   */
  public static boolean isHashMethod(IXMethodBinding methBind)
  {
    IXTypeBinding[] parameters = methBind.getParameterTypes();
    int mods = methBind.getModifiers();
    if (parameters.length != 0) return false;
    if ( !XModifierUtil.isPublic(mods) || XModifierUtil.isStatic(mods) || XModifierUtil.isAbstract(mods)) return false;
    IXTypeBinding retType = methBind.getReturnType();
    // An unresolved return type does not reject the method.
    if ( !isNullBinding(retType) && !IJavaCommonTypeNames.PRIMITIVE_INT.equals(retType.getName()))
      return false;
    return true;
  }

  /** Checks whether a node is part of a method */
  public static boolean isInMethod(IXASTNode node) {
    if (getMethodDeclaration(node) != null)
      return true;
    return false;
  }
  
  /**
   * Return whether the tag value states that the result is not null, i.e.
   * contains <code>$result!=null</code> ignoring whitespace and case.
   * 
   * @param tagVal
   *            a value of a javadoc tag which contain statement
   *            about the return value can be null or not.
   * @return <code>true</code> if the returned value is declared can't be null.
   */
  public static boolean isJavadocNotNull(String tagVal)
  {
    // Whitespace is stripped and case folded before matching, so "$Result != NULL" matches.
    String spaceStripped = tagVal.replaceAll("[ \t\n\r]", "").toLowerCase();
    if (spaceStripped.indexOf("$result!=null") != -1) return true;
    return false;
  }
  
  /**
   * Return whether the specified name starts with
   * <pre>
   * <code>"java." or "javax."</code>
   * </pre>
   *  
   * @param name
   *          a value to test
   * @return If the name starts with one of these prefix.
   */
  public static boolean isJavaOrJavaxPackage(String name) {
    // The dot is required: "java" alone and "javafx.scene" give false.
    if (name.startsWith("java.") || name.startsWith("javax."))
      return true;
    return false;
  }

  /**
   * Returns whether a binding is for a local variable or not
   * 
   * @param bind
   *          the binding to test
   * @return <code>true</code> if is local variable.
   */
  public static boolean isLocalVar(IXBinding bind) {
    if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE)
      return false;
    IXVariableBinding vbind = (IXVariableBinding)bind;
    // Any variable binding that is neither a parameter nor a field counts as local.
    if (vbind.isParameter() || vbind.isField())
      return false;
    else
      return true;
  }

  /**
   * Return whether the method declaration is main() method
   * 
   * @param mb
   *            a method declaration to be tested.
   * @return <code>true</code> if the method declaration is main method.
   */
  public static boolean isMain(IXMethodBinding mb)
  {
    return mb.isMain();
  }
  
  /**
   * If the specified method invocation is a call to <code>put</code> upon
   * java.util.Map (specifically, any class implementing java.util.Map) using
   * the specified variable binding as the caller, returns true
   * 
   * @param methInv
   *          a method invocation to check
   *          
   * @param vbind
   *          the variable binding to check as the caller of the method
   * @return <code>true</code> if the method invocation is put method of java.util.Map
   */
  public static boolean isMapPut(IXMethodInvocation methInv, IXVariableBinding vbind) {
    IXMethodBinding mbind = methInv.resolveMethodBinding();
    if (isNullBinding(mbind)) {
      return false;
    }
    if ( !"put".equals(mbind.getName())) {
      return false;
    }
    IXTypeBinding declType = mbind.getDeclaringClass();
    @SuppressWarnings("unchecked")
    List<IXTypeBinding> hier = declType.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
    // The declaring type must have java.util.Map among its interfaces, and the receiver must
    // resolve to vbind.
    if ( !declType.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_MAP)) {
      return false;
    }

    if ( !isSameBinding(methInv, vbind)) {
      return false;
    }
    return true;
  }

  /**
   * Returns FALSE if the type of any argument is java.util.Locale or one of
   * its subclasses, TRUE otherwise.
   * 
   * @param arguments
   *          list of argument expressions to check
   */
  public static CheckType.CType argumentIsNotLocale(List arguments) {
    int size = arguments.size();
    for(int i =0 ;i<size;i++){
      IXTypeBinding currentBinding = ((IXExpression)arguments.get(i)).resolveTypeBinding();
      // Only superclasses are walked, not interfaces. An argument with an unresolved type is
      // skipped.
      while(!isNullBinding(currentBinding)){
        if(("java.util.Locale").equals(currentBinding.getQualifiedName())){
          return ICheckerType.FALSE;
        }
        currentBinding = currentBinding.getSuperclass();
      }
    }
    return ICheckerType.TRUE;//none of the arguments are locale
  }


  /**
   * Return whether the a specified method binding is overriding a superclass or
   * superinterface.
   * 
   * @param mb
   *            a method to be tested.
   * @param ignore_static
   *            if true, any overridden methods from abstract class which are
   *            <code>static</code> are ignored.
   * @param ignore_private
   *            any overridden methods from abstract class which are
   *            <code>private</code> are ignored.
   * @return <code>true</code> if the method declaration is overridden or
   *         not.
   */
  public static boolean isOverriding(IXMethodBinding mb, boolean ignore_static, boolean ignore_private) 
  {
    return isOverriding(mb, null, ignore_static, ignore_private);
  }
  
  /**
   * Return whether the a specified method binding is overriding a superclass or
   * superinterface in the class names list which contains <code>class_names</code>.
   * 
   * @param mb
   *            a method binding to be tested.
   * @param qualified_class_names
   *            a list of qualified class or interface names.
   * @param ignore_static
   *            if true, any overridden methods from abstract class which are
   *            <code>static</code> are ignored.
   * @param ignore_private
   *            any overridden methods from abstract class which are
   *            <code>private</code> are ignored.
   * @return <code>true</code> if the method declaration is overriding any class in
   *         the list of <code>class_names</code>.
   */
  public static boolean isOverriding(IXMethodBinding mb, String[] qualified_class_names, boolean ignore_static, boolean ignore_private) 
  {
    IXMethodBinding[] mbs = getOverriddenMethod(mb, qualified_class_names, ignore_static, ignore_private);
    if (mbs != null && mbs.length > 0) return true;
    return false;
  }
  
  /**
   * Return whether the next meaningful parent of the name has the specified
   * node type.
   * 
   * @param name
   *            an expression to be tested.
   * @param parentType
   *            the expected node type of the parent
   * @return <code>true</code> if the parent has the given node type.
   */
  public static boolean isParentType(IXName name, int parentType) {

    IXASTNode parent = getNextHighestMeaningfulNode(name);
    if (parent == null) {
      return false;
    }
    if (parent.getNodeType() == parentType) {
      return true;
    }
    return false;
  }

  /**
   * Return whether the "node" is being reassigned to a new variable, or being
   * re-assigned to another value.
   * <p>
   * For example:
   * 
   * <code>int a = b;</code>
   * 
   * The expression "b" is being assigned to another variable, thus is being
   * reassigned (even though it is not a variable) and returns true.
   * 
   * @param name
   *          an expression to be tested.
   *          
   * @return <code>true</code> if a variable or node is being reassigned to a
   *         new variable
   */
  public static boolean isReassigned(IXName name) {
    // Only the nearest enclosing declaration fragment or assignment is tested. "a = f(b)" gives
    // true for b, while "x[b] = 1" gives false because b is on the left side.
    IXASTNode enclNode = name.getEnclosingNode(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
        IXASTNode.ASSIGNMENT });

    if (enclNode == null) {
      return false;
    }
    if (enclNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
      IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment)enclNode;
      IXExpression init = vdf.getInitializer();
      if (init != null && isWithinNode(name, init)) {
        return true;
      }
    }
    else if (enclNode.getNodeType() == IXASTNode.ASSIGNMENT) {

      IXAssignment assign = (IXAssignment)enclNode;
      if (isWithinNode(name, assign.getRightHandSide())) {
        return true;
      }
    }
    return false;
  }

  /** Checks whether this method is a setter method */
  public static boolean isSetter(IXMethodDeclaration mdecl) {

    IXBlock body = mdecl.getBody();
    if (body == null)
      return false;

    IXType type = mdecl.getReturnType2();
    if (type == null)
      return false;
    IXTypeBinding tbind = type.resolveBinding();
    if (isNullBinding(tbind) || !tbind.isVoidType())
      return false;
    @SuppressWarnings("unchecked")
    List<IXStatement> stmts = body.statements();
    Iterator<IXStatement> iter = stmts.iterator();
    while (iter.hasNext()) {
      Object next = iter.next();
      if (next instanceof IXEmptyStatement) {
        iter.remove();
      }
    }
    if (stmts.size() != 1)
      return false; //The only statement body must be an assignment
    IXStatement stmt = stmts.get(0);
    if (stmt.getNodeType() != IXASTNode.EXPRESSION_STATEMENT)
      return false;

    IXExpressionStatement exprStmt = (IXExpressionStatement)stmt;
    IXExpression expr = findExpression(exprStmt.getExpression());
    if (expr.getNodeType() != IXASTNode.ASSIGNMENT)
      return false;
    IXAssignment assign = (IXAssignment)expr;
    // Only plain "=" counts, so "x += v" is not a setter.
    if ( !IXAssignment.Operator.ASSIGN.equals(assign.getOperator()))
      return false;
    expr = findExpression(assign.getLeftHandSide());
    // As in isGetter, "this.x = v" is accepted but "other.x = v" is not.
    if (expr.getNodeType() == IXASTNode.FIELD_ACCESS) {
      IXExpression accessExpr = findExpression(((IXFieldAccess)expr).getExpression());
      expr = ((IXFieldAccess)expr).getName();
      if (accessExpr.getNodeType() != IXASTNode.THIS_EXPRESSION)
        return false;
    }
    if (expr.getNodeType() != IXASTNode.SIMPLE_NAME)
      return false;
    IXSimpleName sn = (IXSimpleName)expr;
    IXBinding bind = sn.resolveBinding();
    if (bind.getKind() != IXBinding.VARIABLE)
      return false;
    IXVariableBinding vbind = (IXVariableBinding)bind;
    if ( !vbind.isField())
      return false;
    if (XModifierUtil.isStatic(vbind.getModifiers()))
      return false;
    return true;
  }

  /**
   * Return whether the a specified type binding is declared in Sun API
   * (java.* and javax.*).
   * 
   * @param tb
   *            a typ binding to be tested.
   * @return <code>true</code> if the specified type binding is declared in
   *         Sun API, or <code>false</code> if any type binding is from 3rd
   *         party or user code.
   */
  public static boolean isSunAPI(IXTypeBinding tb) {

    if (XASTNodeUtil.isNullBinding(tb))
      return false;

    IXPackageBinding pkg = tb.getPackage();
    if (XASTNodeUtil.isNullBinding(pkg))
      return false;

    return isJavaOrJavaxPackage(pkg.getName());
  }

  /**
   * Return whether the a specified type binding is in super class list which
   * contains <code>pkg</code> and <code>class_name</code>.
   * 
   * @param tb
   *            a type binding to be tested.
   * @param pkg
   *            a package to be tested.
   * @param class_name
   *            a class name to be tested.
   * @param indirect
   *            if true, search hierarchy list directly and indirectly in
   *            super class list.
   * @return <code>true</code> if the specified type binding is in super
   *         class list which contains <code>pkg</code> and
   *         <code>class_name</code>.
   */
  public static boolean isSuperClass(IXTypeBinding tb, String pkg, String class_name, boolean indirect)
  {
    if (XASTNodeUtil.isNullBinding(tb))
      return false;
    
    List<IXTypeBinding> list = new ArrayList<IXTypeBinding>();
    // Only superclasses are collected; with indirect false, only the direct superclass is.
    lookUp(list, tb, true, false, true, indirect);
    IXTypeBinding[] tbs = list.toArray(new IXTypeBinding[list.size()]);
    return containEquals(tbs, new String[]
    {
      pkg
    }, new String[]
    {
      class_name
    });
  }

  /**
   * Return whether the a specified type binding is in super interface list
   * which contains <code>pkg</code> and <code>interface_name</code>.
   * 
   * @param tb
   *            a type binding to be tested.
   * @param pkg
   *            a package to be tested.
   * @param interface_name
   *            an interface name to be tested.
   * @param indirect
   *            if true, search hierarchy list directly and indirectly in
   *            super interface list.
   * @return <code>true</code> if the specified type binding is in super
   *         interface list which contains <code>pkg</code> and
   *         <code>interface_name</code>.
   */
  public static boolean isSuperInterface(IXTypeBinding tb, String pkg, String interface_name, boolean indirect)
  {
    if (XASTNodeUtil.isNullBinding(tb))
      return false;
    
    List<IXTypeBinding> list = new ArrayList<IXTypeBinding>();
    // Only interfaces are collected, but the walk still passes through superclasses. With indirect
    // true, an interface implemented by a superclass is found.
    lookUp(list, tb, false, true, true, indirect);
    IXTypeBinding[] tbs = list.toArray(new IXTypeBinding[list.size()]);
    return containEquals(tbs, new String[]
    {
      pkg
    }, new String[]
    {
      interface_name
    });
  }

  /**
   * Checks whether two names differ only by case or by a single edit
   * (swapped, added, removed or changed character).
   * 
   * @param method
   *          one of the methods to be checked
   *          
   * @param base_name
   *          extracted from the other method to be checked
   *          
   * @param ignoreList
   *          list of tested patterns
   *          
   * @return whether the method and extracted name are a suspected case of a
   *         typo method or a legal alternative
   */
  public static boolean isTypo(String method, String base_name, String[][] ignoreList) {
    // Uses exact text comparison of the ignore list. Names that are null or at most two characters
    // long are never typos.
    return isTypo(method, base_name, ignoreList, false);
  }

  /**
   * Checks whether two names differ only by case or by a single edit
   * (swapped, added, removed or changed character).
   * 
   * @param method
   *          one of the methods to be checked
   *          
   * @param base_name
   *          extracted from the other method to be checked
   *          
   * @param ignoreList
   *          list of tested patterns
   *          
   * @param bIsRegExp
   *          if true, values within ignore list are treated as regular
   *          expressions, otherwise strict text comparison is used.
   * @return whether the method and extracted name are a suspected case of a
   *         typo method or a legal alternative
   */
  public static boolean isTypo(String method, String base_name, String[][] ignoreList, boolean bIsRegExp) {
    // first checks clearly out of bound cases
    if ( !(method == null || method.length() <= 2 || base_name == null
        || base_name.length() <= 2)) {
      // second checks for allowed cases
      // pattern list check
      for (int i = 0; i < ignoreList.length; i++) {
        // Only two-element rows are used, and a row matches in either order, so {"a","b"} exempts
        // both (a, b) and (b, a). Rows of any other length are ignored.
        String[] list = ignoreList[i];
        if (list.length == 2) {
          if (bIsRegExp) {
            if ((method.matches(list[0]) && base_name.matches(list[1]))
                || (base_name.matches(list[0]) && method.matches(list[1]))) return false;
          }else{
            if ((method.equals(list[0]) && base_name.equals(list[1]))
                || (base_name.equals(list[0]) && method.equals(list[1]))) { return false; }
          }
        }
      }
      // Names that differ only in case, such as "getname" and "getName", count as a typo before
      // any edit counting.
      if (!method.equals(base_name) && method.compareToIgnoreCase(base_name) == 0) {
        return true;
      }

      // Levenshtein distance checks editing distance which cover switched
      // chars,
      // added chars, etc
      int dist = 0;
      int index_a = 0;
      int index_b = 0;

      // Walks both names in step and counts edits, stopping as soon as a second edit is found. A
      // mismatch is tried in this order: a swap of two adjacent characters, a character only in
      // base_name, a character only in method, then a changed character. For "getNmae" against
      // "getName", the swap test matches at index 4 and the walk ends with a distance of 1.
      while (index_a < method.length() && index_b < base_name.length()
          && dist <= 1) {
        if (method.charAt(index_a) == base_name.charAt(index_b)) {
          index_a++;
          index_b++;
        }
        else if (index_a + 1 < method.length() && index_b + 1 < base_name.length()
            && method.charAt(index_a) == base_name.charAt(index_b + 1)
            && base_name.charAt(index_b) == method.charAt(index_a + 1)) {
          dist++;
          index_a += 2;
          index_b += 2;
        }
        else if (index_b + 1 < base_name.length()
            && method.charAt(index_a) == base_name.charAt(index_b + 1)) {
          dist++;
          index_b++;
        }
        else if (index_a + 1 < method.length()
            && base_name.charAt(index_b) == method.charAt(index_a + 1)) {
          dist++;
          index_a++;
        }
        else {
          dist++;
          index_a++;
          index_b++;
        }
      }
      // Characters left over in either name count one edit each. For "getName" against "getNames",
      // the loop ends with both indexes at 7 and this adds 1 for the trailing 's'.
      dist += (method.length() - index_a) + (base_name.length() - index_b);

      // Exactly one edit is a suspected typo. Identical names give 0 and are never reported. Two
      // or more edits mean different names.
      if (dist == 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tells whether the first node is within the second node.
   * 
   * @param innerNode
   *          inner node to check; this should supposedly be a subnode of the outer
   *          node
   *          
   * @param outerNode
   *          outer node to check
   *          
   * @return whether the inner node's positional range is within the outer node's pos. range.
   * @throws IllegalArgumentException if either inner node or outer node is <code>null</code>
   */
  public static boolean isWithinNode(@Nonnull IXASTNode innerNode, @Nonnull IXASTNode outerNode) {
    if (innerNode == null || outerNode == null) {
      throw new IllegalArgumentException("One of args (or both) is null");
    }
    else {
      // Within means that it can be equal to parent location range as well.
      if (innerNode.getStartPosition() >= outerNode.getStartPosition()
          && innerNode.getEndPosition() <= outerNode.getEndPosition()) {
        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Create a list of VariableReferenceInfo(s) from array of names and array of IXVariableBinding(s)
   * 
   * @param name
   *          array of names (IXSimpleName)
   *          
   * @param ivb
   *          array of corresponding IXVariableBinding's
   *          
   * @return array of VariableReferenceInfo's, or null if the array lengths differ
   */
  public static VariableReferenceInfo[] makeVRI(IXSimpleName[] name, IXVariableBinding[] ivb)
  {
    int length = name.length;
    // Entries are paired by index, name[i] with ivb[i].
    if (length != ivb.length) return null;
    
    VariableReferenceInfo[] info = new VariableReferenceInfo[length];
    for (int index = 0; index < length; index++)
      info[index] = new VariableReferenceInfo(name[index], ivb[index]);

    return info;
  }
  
  /**
   * Returns Setter/Getter method name
   * 
   * @param isgetter
   *          Whether returns getter method name or not
   *          
   * @param vb
   *          Field variable binding
   *          
   * @return getter/setter method name
   */
  public static String toName(boolean isgetter, IXVariableBinding vb)
  {
    if(isNullBinding(vb)) return null;
    String prefix = "";
    if(isgetter)
    {
      IXTypeBinding tb = vb.getType();
      if(isNullBinding(tb)) return null;
      // A field "count" gives "getCount" or "setCount"; a boolean-typed field "valid" gives
      // "isValid".
      if(tb.isBooleanType()) prefix = "is";
      else prefix = "get";
    }
    else
      prefix = "set";
    String field_name = vb.getName();
    field_name = field_name.substring(0,1).toUpperCase(Locale.ROOT) +field_name.substring(1);
    return prefix+field_name;
  }
  
  /**
   * Return a string which does not contained white space of the input string,
   * or null if the input is null
   */
  public static String trimSpace(String str)
  {
    if (str == null) return null;
    StringBuffer buf = new StringBuffer();
    int size = str.length();
    for(int i = 0;i<size;i++){
      char c = str.charAt(i);
      if(!Character.isWhitespace(c)) buf.append(c);
    }
    return buf.toString();
  }
  
  /**
   * Check is a IXBinding object is null
   * 
   * @param binding
   *          A IXBinding object instance
   *          
   * @return For normal object, return false, otherwise return true.
   */
  static boolean isNullBinding(IXBinding binding) {
    if (XASTNodeUtil.isNullBinding(binding))
      return true;

    return false;
  }

  /**
   * Return whether tbs contains a type whose name matches an entry of
   * class_names by [_check_type] and whose package name (unnamed package
   * compares as "") equals the corresponding entry of pkgs. If class_names is
   * null, only the package names are compared.
   *   
   * @param _check_type 0:equals 1:endWith -1:startWith
   */
  private static boolean checkContains(IXTypeBinding[] tbs, String[] pkgs,
      String[] class_names, int _check_type)
  {
    // A null or empty tbs never matches, whatever the name arrays hold.
    if (tbs == null || tbs.length == 0)
      return false;

    // A null class_names means a package-only search: any type whose package name equals any entry
    // of pkgs matches.
    if (pkgs == null && class_names == null) return false;
    if (pkgs == null) pkgs = new String[0];
    if (class_names == null)
    {
      class_names = new String[0];
      for (int i = 0; i < pkgs.length; i++)
      {
        String pkg = pkgs[i];
        for (int j = 0; j < tbs.length; j++)
        {
          IXPackageBinding pb = tbs[j].getPackage();
          if ( !XASTNodeUtil.isNullBinding(pb))
          {
            String pn = "";
            if ( !pb.isUnnamed()) pn = pb.getName();
            if (pn.equals(pkg)) return true;
          }
        }
      }
      return false;
    }
    else
    {
      // pkgs[j] and class_names[j] form one pair, so the arrays must have the same length;
      // otherwise nothing matches.
      if (pkgs.length != class_names.length) return false;
      boolean found_cl = class_names.length == 0;
      boolean found_pkg = pkgs.length == 0;
      boolean found_cl_orig = found_cl;
      boolean found_pkg_orig = found_pkg;
      for (int i = 0; i < tbs.length; i++)
      {
        if (XASTNodeUtil.isNullBinding(tbs[i])) continue;
        for (int j = 0; j < class_names.length; j++)
        {
          String class_name = class_names[j];
          String pkg = pkgs[j];
          // The flags are reset for every pair, so a class name from one pair and a package from
          // another never combine into a match. A null entry in either array leaves its flag
          // unset, so that pair can never match.
          found_cl = found_cl_orig;
          found_pkg = found_pkg_orig;
          if (class_name != null)
          {
            // For a type java.util.ArrayList with the pair ("java.util", "List"), mode 1 matches
            // because "ArrayList" ends with "List". Mode 0 does not match.
            if (_check_type == 0)
            {
              if (tbs[i].getName().equals(class_name)) found_cl = true;
            }
            else if (_check_type > 0)
            {
              if (tbs[i].getName().endsWith(class_name)) found_cl = true;
            }
            else if (tbs[i].getName().startsWith(class_name)) found_cl = true;
          }
          if (found_cl && pkg != null)
          {
            IXPackageBinding pb = tbs[i].getPackage();
            if ( !XASTNodeUtil.isNullBinding(pb))
            {
              String pn = "";
              if ( !pb.isUnnamed()) pn = pb.getName();
              if (pn.equals(pkg)) found_pkg = true;
            }
          }
          if (found_cl && found_pkg) return true;
        }
      }
      return false;
    }
  }


  
  /**
   * Returns the actual field that would be set or returned by a setter or
   * getter method
   * 
   * @param targetVarName
   *          derived targeted variable
   *          
   * @param mdecl
   *          method declaration
   *          
   * @param checkReturnType
   *          whether the field's type hierarchy must contain the method's
   *          return type
   * 
   * @return binding of field or <code>null</code> if not found in class
   *         declaration
   */
  private static IXVariableBinding getActualField(String targetVarName, IXMethodDeclaration mdecl, boolean checkReturnType) {

    IXTypeDeclaration enclosingType = mdecl.getEnclosingType();
    if (enclosingType != null) {
      IXTypeBinding tb = enclosingType.resolveBinding();
      if ( !XASTNodeUtil.isNullBinding(tb)) {
        IXVariableBinding[] variableBindings = tb.getDeclaredFields();
        // Only fields declared in the method's own enclosing type are searched, not inherited
        // ones. The first non-static, non-final field in declaration order whose name
        // fuzzy-matches wins. For getUserName, the derived name "UserName" matches a field
        // "user_name" or "userName".
        for (int j = 0; j < variableBindings.length; j++) {
          if ( !XASTNodeUtil.isNullBinding(variableBindings[j])) {
            int modifiers = variableBindings[j].getModifiers();
            if ( !XModifierUtil.isStatic(modifiers)
                && !XModifierUtil.isFinal(modifiers)
                && (!checkReturnType || isReturnTypeMatch(variableBindings[j], mdecl))
                && isFuzzyMatch(targetVarName, variableBindings[j].getName())) { return variableBindings[j]; }
          }
        }
      }
    }

    return null;
  }

  /**
   * For "a = b" this returns a. Anything else is returned with parentheses and casts removed.
   */
  private static IXExpression getLhsIfAssignment(IXExpression expr) {
    expr = findExpression(expr);
    if (expr == null)
      return null;
    if (expr.getNodeType() == IXASTNode.ASSIGNMENT) {
      expr = ((IXAssignment)expr).getLeftHandSide();
      expr = findExpression(expr);
    }
    return expr;
  }

  private static IXTypeBinding getNameType(IXSimpleName name) {
    return name.resolveTypeBinding();
  }

  private static boolean isEmptyArrayInitializer(IXArrayInitializer xai) {

    if (xai != null) {
      @SuppressWarnings("unchecked")
      List<IXExpression> expressions = xai.expressions();
      if (expressions.size() == 0) {
        return true;
      }
    }
    return false;
  }

  /** Both strings, reduced to letters and digits, should be the same if ignoring case */
  private static boolean isFuzzyMatch(String targetName, String compareToName) {
    // "user_Name" and "USERNAME" both reduce to the same letters and match.
    targetName = formatName(targetName);
    compareToName = formatName(compareToName);
    return targetName.equalsIgnoreCase(compareToName);
  }

  /** The type (or type hierarchy) should have the same return type */
  private static boolean isReturnTypeMatch(IXVariableBinding binding, IXMethodDeclaration mdecl) {

    IXType rtype = mdecl.getReturnType2();
    if (rtype != null) {
      IXTypeBinding returnTypeBinding = rtype.resolveBinding();
      if ( !XASTNodeUtil.isNullBinding(returnTypeBinding)) {
        // The field's type or one of its supertypes must equal the method's return type, so a
        // field of type ArrayList matches a getter returning List.
        List<IXTypeBinding> typeBindings = binding.getType().getTypeHierarchyList(
            IXTypeBinding.ALL_TYPES, true, true);
        Iterator<IXTypeBinding> iter = typeBindings.iterator();
        while (iter.hasNext()) {
          if (iter.next().equals(returnTypeBinding)) { return true; }
        }
      }
    }
    return false;
  }

  /**
   * Returns whether the caller of a method invocation is a name resolving to
   * the given variable binding
   */
  private static boolean isSameBinding(IXMethodInvocation methInv, IXVariableBinding vbind) {
    // The receiver's binding is compared as resolved; a call without a receiver gives false.
    IXExpression callingObj = findExpression(methInv.getExpression());
    if ( !(callingObj instanceof IXName)) {
      return false;
    }
    IXBinding bind = ((IXName)callingObj).resolveBinding();
    if (isNullBinding(bind)) {
      return false;
    }

    return bind.equals(vbind);
  }

  /**
   * Appends the supertypes of tb to list, superclass before interfaces, depth first when indirect
   * is true. Arrays are replaced by their element type first, so String[] yields the supertypes of
   * String. extend and impl only decide what is added. The walk still climbs through superclasses
   * when extend is false, so an interface search with indirect also finds interfaces declared on
   * superclasses. No visited set is kept, so a type reachable along two paths is added twice.
   */
  private static void lookUp(List<IXTypeBinding> list, IXTypeBinding tb, boolean extend,
      boolean impl, boolean include_sun_api, boolean indirect) {

    if (list == null || XASTNodeUtil.isNullBinding(tb) || tb.isSynthetic())
      return;

    // resolve array type
    if (tb.isArray())
      tb = tb.getElementType();

    IXTypeBinding sc = tb.getSuperclass();
    if (extend && !XASTNodeUtil.isNullBinding(sc)) {
      // With include_sun_api false, supertypes in java.* or javax.* packages are left out of the
      // list but are still walked through below.
      if ( !(!include_sun_api && isSunAPI(sc))) list.add(sc);
    }
    // Recursing on a null superclass returns at once from the guard above, so the walk ends at
    // types without a superclass.
    if(indirect) lookUp(list, sc, extend, impl, include_sun_api, indirect);
    IXTypeBinding[] ics = tb.getInterfaces();
    for (int i = 0; ics != null && i < ics.length; i++) {
      if (impl && !XASTNodeUtil.isNullBinding(ics[i])) {
        if ( !(!include_sun_api && isSunAPI(ics[i]))) list.add(ics[i]);
      }
      if(indirect) lookUp(list, ics[i], extend, impl, include_sun_api, indirect);
    }
  }

  /** Return import package name */
  public static String getImportPackageName(IXImportDeclaration importdecl)
  {
    if (importdecl == null) return null;
    IXBinding b = importdecl.resolveBinding();
    if (XASTNodeUtil.isNullBinding(b)) return null;
    if (b instanceof IXTypeBinding) b = ((IXTypeBinding)b).getPackage();
    // Static imports resolve to a field or method, and that member's declaring class supplies the
    // package.
    if (b instanceof IXVariableBinding)
    {
      IXVariableBinding variableBinding = (IXVariableBinding)b;
      b = variableBinding.getDeclaringClass().getPackage();
    }
    if (b instanceof IXMethodBinding)
    {
      IXMethodBinding methodBinding = (IXMethodBinding)b;
      b = methodBinding.getDeclaringClass().getPackage();
    }
    if ( !(b instanceof IXPackageBinding))
    {
      return null;
    }
    IXPackageBinding pb = (IXPackageBinding)b;
    if (pb.isUnnamed())
    {
      return "";
    }
    return pb.getName();
  }

  /**
   * Returns the parenthesized block of this statement.
   * <p>
   * The statements currently supported are: 
   * <pre>
   *  IXCatchClause, IXDoStatement, IXForStatement, IXIfStatement, 
   *  IXMethodDeclaration, IXSwitchStatement, IXSynchronizedStatement,
   *  IXWhileStatement, IXEnhancedForStatement
   * </pre>
   */
  public static IXParenthesizedBlock getParenthesizedBlock(IXASTNode statement)
  {
    int nodeType = statement.getNodeType();
    switch(nodeType)
    {
    case IXASTNode.CATCH_CLAUSE:
      return ((IXCatchClause)statement).getParenthesizedBlock();
    case IXASTNode.DO_STATEMENT:
      return ((IXDoStatement)statement).getParenthesizedBlock();
    case IXASTNode.FOR_STATEMENT:
      return ((IXForStatement)statement).getParenthesizedBlock();
    case IXASTNode.IF_STATEMENT:
      return ((IXIfStatement)statement).getParenthesizedBlock();
    case IXASTNode.METHOD_DECLARATION:
      return ((IXMethodDeclaration)statement).getParenthesizedBlock();
    case IXASTNode.SWITCH_STATEMENT:
      // Switch statements expose their block through a differently named getter.
      return ((IXSwitchStatement)statement).getParenthesizedBlockOfControlStatement();
    case IXASTNode.SYNCHRONIZED_STATEMENT:
      return ((IXSynchronizedStatement)statement).getParenthesizedBlock();
    case IXASTNode.WHILE_STATEMENT:
      return ((IXWhileStatement)statement).getParenthesizedBlock();
    case IXASTNode.ENHANCED_FOR_STATEMENT:
      return ((IXEnhancedForStatement)statement).getParenthesizedBlock();
    }
    return null;
  }
  
  
  /**
   * Return whether a character (line comment or block comment) at the specified position
   * In the specified file unit.
   *
   * @param unit
   *          a specified file unit.	
   * @param position
   *          a character position in the file unit.	  
   * 
   * @return <code>true</code> if the character at the specified position is
   *         comment.
   */
  public static boolean isComment(IXCompilationUnit unit, int position)
  {
    if (XASTNodeUtil.isEnclosingNode(unit, position, -119)
        || XASTNodeUtil.isEnclosingNode(unit, position, -120))
      return true;
    return false;
  }
  
  /**
   * Return whether a Javadoc comment at the specified position
   * In the specified file unit.
   *
   * @param unit
   *          a specified file unit.	
   * @param position
   *          a character position in the file unit.	
   * 
   * @return <code>true</code> if the character at the specified position is
   *         Javadoc comment.
   */
  public static boolean isJavadoc(IXCompilationUnit unit, int position)
  {
    return XASTNodeUtil.isEnclosingNode(unit, position, IXASTNode.JAVADOC);
  }
  
  /**
   * Returns <code>true</code> if this position is the first non whitespace
   * character on the given line of the specified compilation unit.
   * @param cunit compilation unit.
   * @param line line number to check.
   * @param position position on line to check.
   * @return <code>true</code> if <code>position</code> is the first non
   *         whitespace character on the given line, otherwise returns
   *         <code>false</code>.
   */
  public static boolean isFirstNonWhitespaceOnLine(IXCompilationUnit cunit, int line, int position)
  {
    return isFirstNonWhitespaceOnLine(cunit, line, position, false);
  }

  /**
   * Returns <code>true</code> if this position is the first non whitespace
   * character on the given line of the specified compilation unit. If
   * ignore_comment is <code>true</code> and the line starts with a comment,
   * the first non-comment, non-whitespace character after it is checked.
   * @param cunit compilation unit to check.
   * @param line line number to check.
   * @param position position on the line to check.
   * @param ignore_comment allow comment on line before this position is
   *            considered first non whitespace character. <code>true</code>
   *            allow comments, otherwise disallow comments.
   * @return <code>true</code> if <code>position</code> is first non
   *         whitespace character on the given line, otherwise returns
   *         <code>false</code>.
   */
  public static boolean isFirstNonWhitespaceOnLine(IXCompilationUnit cunit,
      int line, int position, boolean ignore_comment)
  {
    if (cunit == null) return false;

    String content = cunit.getFileContent();
    int fsp = PositionUtil.getFirstPositionOnLine(content, line, true);
    if (fsp == -1)
    {
      // unable to find first position on the line.
      return false;
    }
    else if (fsp == position)
    {
      return true;
    }
    else if (ignore_comment)
    {
      // If current searching position falls into the comment, the result of
      // comment should be ignored.
      if (isComment(cunit, fsp))
      {
        int next = CommentLiteralPositionUtil.nextNonCommentIgnoreWhitespaceCharacter(content,
            fsp, false);
        if (next == position) return true;
      }
    }
    return false;
  }

  /**
   * Returns <code>true</code> if this position is the last non whitespace
   * character on the given line of the specified compilation unit.
   * @param cunit compilation unit to check.
   * @param line line number to check.
   * @param position position on the line to check.
   * @return <code>true</code> if <code>position</code> is the last non
   *         whitespace character on the given line, otherwise returns
   *         <code>false</code>.
   */
  public static boolean isLastNonWhitespaceOnLine(IXCompilationUnit cunit,
      int line, int position)
  {
    return isLastNonWhitespaceOnLine(cunit, line, position, false);
  }

  /**
   * Returns <code>true</code> if this position is the last non whitespace
   * character on the given line of the specified compilation unit. If
   * ignore_comment is <code>true</code> and the line ends with a comment,
   * the last non-comment, non-whitespace character before it is checked.
   * @param cunit compilation unit to check.
   * @param line line number to check.
   * @param position position on the line to check.
   * @param ignore_comment allow comment on line after this position is
   *            considered last non whitespace character. <code>true</code>
   *            allow comments, otherwise disallow comments.
   * @return <code>true</code> if <code>position</code> is last non
   *         whitespace character on the given line, otherwise returns
   *         <code>false</code>.
   */
  public static boolean isLastNonWhitespaceOnLine(@Nonnull IXCompilationUnit cunit, int line, int position, boolean ignore_comment)
  {
    if (cunit == null) return false;
    String content = cunit.getFileContent();
    int lsp = PositionUtil.getLastPositionOnLine(content, line, true);
    if (lsp == -1)
    {
      // unable to find the last non comment character at the end of line.
      return false;
    }
    else if (lsp == position)
    {
      return true;
    }
    else if (ignore_comment)
    {
      // If current searching position falls into the comment, the result of
      // comment should be ignored.
      if (isComment(cunit, lsp))
      {
        // When the line ends with a comment, the last character before it, skipping comments and
        // whitespace, is compared instead. For "foo(); // x", the position of ';' is accepted.
        int prev = CommentLiteralPositionUtil.prevNonCommentIgnoreWhitespaceCharacter(content,
            lsp, false);
        if (prev == position) return true;
      }
    }
    return false;
  }
  
  /**
   * Find files in the project with specified match pattern
   * 
   * @param proj
   *          the project to search
   * @param match
   *          A string for file name match or extension match
   * @param isExtension
   *          Whether match extension or match file name.<br/>
   *          If true, match extension.<br/>
   *          If false, match file name.
   * @return the matching files, empty if the project is null
   */
  @Nonnull
  public static List<IFile> getFiles(@Nonnull IJtestProject proj, @Nonnull String match,
      boolean isExtension) {
    List<IFile> files = new ArrayList<IFile>();
    if (proj == null) { return files; }
    collectFiles(proj.getChildren(), files, new FilterImpl(isExtension, match));
    return files;
  }

  private static List<IFile> collectFiles(Map<String,IJtestResource> filesToScan, List<IFile> files,
      Filter filter) {
    for (Map.Entry<String, IJtestResource> entry : filesToScan.entrySet()) {
      final IJtestResource value = entry.getValue();
      if (value instanceof IJtestDirectory) {
        if (value.getName().startsWith(".")) {
          // Do not try to visit hidden directories.
          continue;
        }
        collectFiles(value.getChildren(), files, filter);
      }
      // Files are added in the map's iteration order, with directory contents added at the point
      // where the directory is met.
      if (value instanceof IFile && filter.isAccepted((IFile)value)) {
        files.add((IFile)value);
      }
    }
    return files;
  }

  private static final class FilterImpl implements Filter {

    private final boolean bIsExtension;

    private final String match;

    private FilterImpl(boolean bIsExtParam, String matchParam) {
      bIsExtension = bIsExtParam;
      match = matchParam;
    }

    @Override
    public boolean isAccepted(IFile file) {
      if (bIsExtension) {
        // Extension matching is a plain suffix test on the name, so the match should include the
        // dot. ".java" accepts "A.java", while "java" would also accept "Ajava".
        if (file.getName().endsWith(match)) return true;
      }
      else if (file.getName().equals(match)) { return true; }
      return false;
    }
  }

  /**
   * Get name of EJB defined from an annotation
   * 
   * @param xtd
   *          IXTypeDeclration
   *          
   * @return name attribute from the annotation if defined, or null if the name
   *         is missing
   */
  public static String getEjbName(IXTypeDeclaration xtd) {
    // Stateless, Stateful and MessageDriven are tried in that order, and the first one present
    // decides.
    IXAnnotation xa = getAnnotation(xtd, "javax.ejb.Stateless");
    if (xa == null) {
      xa = getAnnotation(xtd, "javax.ejb.Stateful");
      if (xa == null) {
        xa = getAnnotation(xtd, "javax.ejb.MessageDriven");
      }
    }
    // Only the normal annotation form carries member-value pairs; a marker or single-member
    // annotation gives null.
    if (xa != null && xa.getNodeType() == IXASTNode.NORMAL_ANNOTATION) {
      IXNormalAnnotation xna = (IXNormalAnnotation)xa;

      @SuppressWarnings("unchecked")
      List<IXMemberValuePair> values = xna.values();
      Iterator<IXMemberValuePair> iter = values.iterator();
      while (iter.hasNext()) {
        IXMemberValuePair xmvp = iter.next();
        String name = xmvp.getName().getIdentifier();
        if ("name".equals(name)) {
          IXExpression xe = xmvp.getValue();
          // Only a string literal name is returned; a constant or a concatenation gives null.
          if (xe.getNodeType() == IXASTNode.STRING_LITERAL) {
            IXStringLiteral xsl = (IXStringLiteral)xe;
            return xsl.getLiteralValue();
          }
        }
      }

    }
    return null;
  }

  /**
   * Save IXMethodDeclaration in multilevel hashtable: table maps key_index to
   * a Hashtable mapping key to value. Nothing is done if any argument is null.
   */
  public static void addItemInTable(Map table, String key_index, String key, IXMethodDeclaration value)
  {
    if (table != null && key_index != null && key != null && value != null)
    {
      // The inner table for key_index is created on first use and reused after that; a second
      // value for the same key replaces the first.
      Hashtable t = (Hashtable)table.get(key_index);
      if (t == null) t = new Hashtable();
      t.put(key, value);
      table.put(key_index, t);
    }
  }
  
  /**
   * Return a variable declaration in the specified file.
   * @param vbind a specified variable binding.
   * @param file a specified file path.
   * @return a variable declaration in the specified file.
   */
  public static IXVariableDeclaration getVariableDeclarationInCurrentFile(IXVariableBinding vbind, IFile file)
  {
    try
    {
      // Lookup failures are logged as warnings and give null. A declaration whose file path
      // differs from file also gives null.
      IXVariableDeclaration vdecl = vbind.getVariableDeclaration();

      // Can't report on any fields or parameters that are not directly in the
      // file
      if (vdecl == null
          || !vdecl.getResource().getFileLocation().getAbsolutePath()
              .equals(file.getFileLocation().getAbsolutePath()))
        return null;
      return vdecl;
    }
    catch (ParseException e)
    {
      StaticLogger.warn(e);
    }
    catch (BigFileException e)
    {
      StaticLogger.warn(e);
    }
    return null;
  }
 
  /**
   * Convenient method for obtaining an <code>IXMLDocument</code> model for the
   * specified <code>IFile</code> in given analyzer context.
   * 
   * @param xmlFile
   *        The <code>IFile</code> XML file.
   * @param context
   *        The analyzer context.
   * @return Returns the <code>IXMLDocument</code> for <code>xmlFile</code>,
   *         or <code>null</code> if no parser service is available or the
   *         parsed unit is not an XML document.
   */
  @CheckForNull
  public static IXMLDocument getXMLDocument( @Nonnull IFile xmlFile, @Nonnull IParasoftServiceContext context)
  {
    final IParserService service = ServiceUtil.getService(IParserService.class, context);
    if (service == null) {
      StaticLogger.warnTrace("Got null parser service");
      return null;
    }
    
    final IParsedUnit parsedObject = service.getNodeWrapper(xmlFile).getParsedUnit();
    if (parsedObject == null) {
      StaticLogger.warnTrace("Got null parsed object");
      return null;
    }
    
    if (!(parsedObject instanceof IXMLDocument)) {
      StaticLogger.warnTrace(MessageFormat.format("Got invalid parsed object, expected: {0} but got: {1}", IXMLDocument.class.getName(), parsedObject.getClass().getName())); //$NON-NLS-1$
      return null;
    }
    return (IXMLDocument) parsedObject;
  }

  /**
   * Return whether the a specified method binding is java.lang.Object#hashCode()
   */
  public static boolean isHashMeth( @Nonnull IXMethodBinding methBind)
  {
    IXTypeBinding[] params = methBind.getParameterTypes();
    int mods = methBind.getModifiers();
    if (params == null || params.length != 0) return false;
    if ( !XModifierUtil.isPublic(mods) || XModifierUtil.isStatic(mods) || XModifierUtil.isAbstract(mods)) return false;
    IXTypeBinding retType = methBind.getReturnType();
    // An unresolved return type does not reject the method.
    if ( !isNullBinding(retType) && !IJavaCommonTypeNames.PRIMITIVE_INT.equals(retType.getName()))
      return false;
    return true;
  }
  
  /**
   * Return whether the type declaration has any abstract method.
   */
  public static boolean hasAbstractMethod( IXTypeDeclaration tdecl)
  {
    IXMethodDeclaration[] mdecls = tdecl.getMethods();
    for (int i = 0; i < mdecls.length; i++)
    {
      IXMethodDeclaration mdecl = mdecls[i];
      if (XModifierUtil.isAbstract(mdecl.getModifiers())) return true;
    }
    return false;
  }

  /**
   * Whether Java type is unchecked exception
   */
  public static boolean isUncheckedException( IXTypeBinding tb)
  {
    if ( isNullBinding(tb)) return false;
    List hier = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    // Error, RuntimeException and their subclasses count as unchecked.
    if ( !tb.isHierarchyContain(hier, "java.lang.Error") && !tb.isHierarchyContain(hier, "java.lang.RuntimeException"))
      return false;
    return true;
  }
  
  /**
   * Return whether the node resides in a local class.
   */
  public static boolean isInLocalClass(IXASTNode node)
  {
    IXTypeBinding tb = getTypeBinding(node);
    if ( isNullBinding(tb)) return false;
    // Anonymous classes are excluded even though they are local.
    if ( !tb.isAnonymous() && tb.isLocal()) return true;
    return false;
  }

  /**
   * Return an array with method binding and method invocation AST node.
   *
   * @param node
   *          the node to search
   * @return method references information.
   */
  public static MethodReferenceInfo[] getMethodReference(IXASTNode node)
  {
    List info = new ArrayList();
    IXASTNode last = null;
    if (node == null) return (MethodReferenceInfo[])info.toArray(new MethodReferenceInfo[info.size()]);
    // We need to try to resolve all kinds of methods. To only way is to loop
    // through all the AST nodes to filter out those we care about.
    int types[] =   {2, 48, 32};
    List nodes = node.findNodes(types);
    for(Iterator iter = nodes.iterator(); iter.hasNext(); )
    {
      IXASTNode n = (IXASTNode)iter.next();
      if (visitMethodRefNode(info, n)) {
          last = n;
          continue;
      }
    }

    return (MethodReferenceInfo[])info.toArray(new MethodReferenceInfo[info.size()]);
  }
  
  private static boolean visitMethodRefNode(List info, IXASTNode astnode)
  {
    if (astnode == null || !astnode.isASTNode()) return false;
    // return true if we want to bypass checking this node's child.
    if (astnode.getNodeType() == IXASTNode.ARRAY_ACCESS)
    {
      // If node type is array access, we need to check the 2 nodes which are
      // in the array access.
      IXArrayAccess ac = (IXArrayAccess)astnode;
      checkMethodRefExpression(info, ac.getArray());
      checkMethodRefExpression(info, ac.getIndex());
    }
    else if (astnode.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION)
    {
      // If node type is super method invocation, we need to check the name
      // node and also the list of arguments.
      IXSuperMethodInvocation smi = (IXSuperMethodInvocation)astnode;
      checkMethodRefArgument(info, smi.arguments());
      checkAndSaveMethodReference(info, smi.getName(), smi);
    }
    else if (astnode.getNodeType() == IXASTNode.METHOD_INVOCATION)
    {
      // If node type is a method invocation, we need to check the list of
      // arguments and then walk the chain of calling expressions.
      IXMethodInvocation minv = (IXMethodInvocation)astnode;
      checkMethodRefArgument(info, minv.arguments());
      
      // The name saved is the one of the innermost invocation of the call
      // chain, e.g. getDefault for Locale.getDefault().getLanguage().
      
      IXSimpleName name = minv.getName();
      // Walks down the receiver chain, scanning each call's arguments and stepping through
      // parentheses and casts.
      IXASTNode call = minv.getExpression();
      // Only chains rooted at nothing, at this, or at a super call record a name. A chain rooted
      // at a variable, field or other expression, such as "list.size()", records nothing for the
      // chain, though its arguments were already scanned.
      while(call != null)
      {
        if (call.getNodeType() ==  IXASTNode.METHOD_INVOCATION)
        {
          IXMethodInvocation mv = (IXMethodInvocation)call;
          checkMethodRefArgument(info, mv.arguments());
          
          name = mv.getName();
          call = mv.getExpression();
        }
        else if (call.getNodeType() == IXASTNode.THIS_EXPRESSION)
        {
          //name, call already have this result.
          break;
        }
        else if(call.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION)
        {
          // A super call at the root supplies the recorded name.
          IXSuperMethodInvocation smv = (IXSuperMethodInvocation)call;
          
          name = smv.getName();
          break;
        }
        else if (call.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION)
        {
          IXParenthesizedExpression pexp = (IXParenthesizedExpression)call;
          call = pexp.getExpression();
        }
        else if(call.getNodeType() == IXASTNode.CAST_EXPRESSION)
        {
          IXCastExpression cexp = (IXCastExpression) call;
          call = cexp.getExpression();
        }
        else
        {
          //Not possible to be suspect
          return false;
        }
      }

      // "getLocale().getLanguage()" records getLocale with its method binding, and "this.a().b()"
      // records "a".
      checkAndSaveMethodReference(info, name, call);
      return false;
    }
    else
    {
      return false;
    }
    return false;
  }
  
  private static void checkMethodRefArgument(List info, List args)
  {
    if (args == null) return;
    for(Iterator iter = args.iterator(); iter.hasNext(); )
    {
      IXASTNode arg = (IXASTNode)iter.next();
      checkMethodRefExpression(info, (IXExpression)arg);
    }
  }
  
  /**
   * Scans an expression for calls. It descends through parentheses, infix operands, instance
   * creation arguments, anonymous class bodies, array dimensions and initializers, casts, and
   * field access receivers.
   */
  private static void checkMethodRefExpression(List info, IXExpression exp)
  {
    if (exp == null) return;
    if (exp.getNodeType() == IXASTNode.ARRAY_ACCESS || exp.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION || 
            exp.getNodeType() == IXASTNode.METHOD_INVOCATION)
    {
      visitMethodRefNode(info, exp);
    }
    else
    {
      while(exp.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION)
      {
        exp = ((IXParenthesizedExpression)exp).getExpression();
      }
      if (exp.getNodeType() ==  IXASTNode.INFIX_EXPRESSION)
      {
        IXInfixExpression infix = (IXInfixExpression)exp;
        IXExpression left = infix.getLeftOperand();
        checkMethodRefExpression(info, left);
        IXExpression right = infix.getRightOperand();
        checkMethodRefExpression(info, right);

        List extra = infix.extendedOperands();
        for(Iterator iter = extra.iterator(); iter.hasNext(); )
        {
          IXExpression e = (IXExpression)iter.next();
          checkMethodRefExpression(info, e);
        }
      }
      else if (exp.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
      {
        IXClassInstanceCreation cc = (IXClassInstanceCreation)exp;
        checkMethodRefArgument(info, cc.arguments());
        IXAnonymousClassDeclaration anony = cc.getAnonymousClassDeclaration();
        if (anony != null)
        {
          // Calls inside an anonymous class body are collected by a separate search and appended.
          MethodReferenceInfo[] sublist = getMethodReference(anony);
          for(int i=0;i<sublist.length; i++)
          {
            info.add(sublist[i]);
          }
        }
      }
      else if (exp.getNodeType() == IXASTNode.ARRAY_CREATION)
      {
        IXArrayCreation ac = (IXArrayCreation)exp;
        checkMethodRefArgument(info, ac.dimensions());
        IXArrayInitializer init = ac.getInitializer();
        if (init != null)
        {
          checkMethodRefArgument(info, init.expressions());
        }
      }
      else if (exp.getNodeType() == IXASTNode.CAST_EXPRESSION)
      {
        IXCastExpression cexp = (IXCastExpression)exp;
        checkMethodRefExpression(info, cexp.getExpression());
      }
      else if (exp.getNodeType() == IXASTNode.FIELD_ACCESS)
      {
        IXFieldAccess faccess = (IXFieldAccess) exp;
        checkMethodRefExpression(info, faccess.getExpression());
      }
    }
  }

  private static void checkAndSaveMethodReference(List info, IXSimpleName node, IXASTNode parent)
  {
    if (node == null) return;
    IXBinding b = node.resolveBinding();
    // Names of kind METHOD resolve to method bindings, as the cast shows; other names are ignored.
    if ( !isNullBinding(b) && b.getKind() == IXBinding.METHOD)
    {
      IXMethodBinding mb = (IXMethodBinding)b;
      MethodReferenceInfo minfo = new MethodReferenceInfo(node, mb);
      info.add(minfo);
    }
  }

  /*************** Getter for variable reference BEGIN ********************/
  /**
   * Return an array with variable binding and simple name AST node. The
   * specified AST node may contain more than one simple-name
   */
  public static VariableReferenceInfo[] getVariableReference(IXASTNode node)
  {
    List info = new ArrayList();
    // Collects simple names, array accesses, qualified names, field accesses and super field
    // accesses. The visitor below turns each of them into references.
    int types[] =   {42, 2, 40, 22, 47};
    if (node == null) return (VariableReferenceInfo[]) info.toArray(new VariableReferenceInfo[info.size()]);

    List nodes = node.findNodes(types);
    IXASTNode last = null;
    for(Iterator iter = nodes.iterator(); iter.hasNext(); )
    {
      IXASTNode nn = (IXASTNode)iter.next();
      if (nn.getNodeType() == IXASTNode.SIMPLE_NAME)
      {
        IXSimpleName n = (IXSimpleName)nn;
        IXBinding b = n.resolveBinding();
        if (isNullBinding(b) || b.getKind() != IXBinding.VARIABLE) continue;
        
        // skip names declared by field, variable and single variable declarations
        IXASTNode parent = n.getParent();
        if (parent.getNodeType() == IXASTNode.FIELD_DECLARATION ||
                parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT ||
                parent.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION)
          continue;
        // A simple name whose parent is a fragment is either the declared name or a bare
        // initializer, as in "int a = b;". Only the one spelled like the declared name is skipped.
        if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT)
        {
          IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)parent;
          if (frag.getName().getIdentifier().equals(n.getIdentifier()))
          {
            continue;
          }
        }
      }
      // The found nodes may nest. A node that starts at or before the end of the last visited node
      // was already covered by visiting that node, so it is skipped. Whichever of two overlapping
      // nodes is found first is the one visited.
      if (last != null )
      {
        int ep = last.getEndPosition();
        int sp = nn.getStartPosition();
        if (sp <= ep) continue;
      }
      visitVariableRefNode(info, nn);
      // last moves only when a node is visited, so skipped names do not shift the overlap window.
      last = nn;
    }
    
    return (VariableReferenceInfo[]) info.toArray(new VariableReferenceInfo[info.size()]);
  }
  
  private static boolean visitVariableRefNode(List info, IXASTNode astnode)
  {
    if (astnode == null || !astnode.isASTNode()) return false;
    // return true if we want to bypass checking this node's child.
    if (astnode.getNodeType() == IXASTNode.SIMPLE_NAME)
    {
      // If node type is simple name, we need to save it
      IXSimpleName snode = (IXSimpleName)astnode;
      checkAndSaveVariableRef(info, snode);
    }
    else if (astnode.getNodeType() == IXASTNode.ARRAY_ACCESS)
    {
      // If node type is array access, we need to check the 2 nodes which are
      // in the array access.
      IXArrayAccess ac = (IXArrayAccess)astnode;
      checkVariableRefExpression(info, ac.getArray());
      checkVariableRefExpression(info, ac.getIndex());
    }
    else if (astnode.getNodeType() == IXASTNode.QUALIFIED_NAME)
    {
      // If node type is qualified name, we check the leftmost qualifier,
      // which must resolve to a variable binding
      IXQualifiedName qn = (IXQualifiedName)astnode;
      // For a qualified name only its leftmost part is recorded. "a.b.c" records "a", and records
      // nothing if "a" does not resolve to a variable.
      IXName name = qn.getQualifier();
      while(name.getNodeType() == IXASTNode.QUALIFIED_NAME)
      {
        IXQualifiedName n = (IXQualifiedName)name;
        name = n.getQualifier();
      }
      checkAndSaveVariableRef(info, (IXSimpleName)name);
    }
    else if (astnode.getNodeType() == IXASTNode.FIELD_ACCESS)
    {
      // If node type is field access, we need to check the last field name
      // and the entire expression
      IXFieldAccess facc = (IXFieldAccess)astnode;
      IXSimpleName name = facc.getName();
      IXASTNode exp = facc.getExpression();
      // Walks the receiver chain of a field access towards its root. The name finally saved is the
      // field nearest the root, so "this.x.y" saves "x". A method call or array access in the
      // chain clears the name, so "foo().y" saves nothing for "y"; the call's arguments or the
      // array index are still scanned.
      while (exp != null)
      {
        if (exp.getNodeType() ==  IXASTNode.PARENTHESIZED_EXPRESSION)
        {
          IXParenthesizedExpression pexp = (IXParenthesizedExpression)exp;
          exp = pexp.getExpression();
        }
        else if(exp.getNodeType() == IXASTNode.CAST_EXPRESSION)
        {
          IXCastExpression cexp = (IXCastExpression) exp;
          exp = cexp.getExpression();
        }
        else if (exp.getNodeType() == IXASTNode.THIS_EXPRESSION)
        {
          // name, call already have this result.
          break;
        }
        else if(exp.getNodeType() == IXASTNode.FIELD_ACCESS)
        {
          IXFieldAccess fa = (IXFieldAccess)exp;
          name = fa.getName();
          exp = fa.getExpression();
        }
        else if(exp.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS)
        {
          // When the root is a name or a super field access, only that root is visited and the
          // field names after it are not saved: "obj.f" records "obj".
          return visitVariableRefNode(info, exp);
        }
        else if(exp.getNodeType() == IXASTNode.SIMPLE_NAME)
        {
          return visitVariableRefNode(info, exp);
        }
        else if(exp.getNodeType() == IXASTNode.QUALIFIED_NAME)
        {
          return visitVariableRefNode(info, exp);
        }
        else if (exp.getNodeType() == IXASTNode.METHOD_INVOCATION)
        {
          IXMethodInvocation mv = (IXMethodInvocation)exp;
          checkVariableRefArgument(info, mv.arguments());
          
          name = null;
          exp = mv.getExpression();
        }
        else if(exp.getNodeType() == IXASTNode.ARRAY_ACCESS)
        {
          IXArrayAccess ac = (IXArrayAccess)exp;
          checkVariableRefExpression(info, ac.getIndex());
          
          exp = ac.getArray();
          name = null;
        }
        else
        {
          //Not possible to be suspect
          return false;
        }
      }

      // If name can be resolved to variable binding, save it.
      checkAndSaveVariableRef(info, name);
      return false;
    }
    else if (astnode.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS)
    {
      // If node type is super field access, we need to check this field.
      IXSuperFieldAccess sfa = (IXSuperFieldAccess)astnode;
      checkAndSaveVariableRef(info, sfa.getName());
    }
    else
    {
      return false;
    }
    return false;
  }
  
  private static void checkVariableRefArgument(List info, List args)
  {
    if (args == null) return;
    for(Iterator iter = args.iterator(); iter.hasNext(); )
    {
      IXASTNode arg = (IXASTNode)iter.next();
      checkVariableRefExpression(info, (IXExpression)arg);
    }
  }
  
  /**
   * Scans an expression for variable references. It descends through parentheses, casts, infix
   * operands including extended ones, call arguments and receivers, instance creation arguments,
   * anonymous class bodies, and array dimensions and initializers. Other expression kinds are not
   * searched.
   */
  private static void checkVariableRefExpression(List info, IXExpression exp)
  {
    if (exp == null) return;
    if (exp.getNodeType() == IXASTNode.FIELD_ACCESS || exp.getNodeType() == IXASTNode.SIMPLE_NAME || 
        exp.getNodeType() == IXASTNode.ARRAY_ACCESS || exp.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS)
    {
      visitVariableRefNode(info, exp);
    }
    else
    {
      while(exp.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION)
      {
        exp = ((IXParenthesizedExpression)exp).getExpression();
      }
      if (exp.getNodeType() ==  IXASTNode.INFIX_EXPRESSION)
      {
        IXInfixExpression infix = (IXInfixExpression)exp;
        IXExpression left = infix.getLeftOperand();
        checkVariableRefExpression(info, left);
        IXExpression right = infix.getRightOperand();
        checkVariableRefExpression(info, right);

        List extra = infix.extendedOperands();
        for(Iterator iter = extra.iterator(); iter.hasNext(); )
        {
          IXExpression e = (IXExpression)iter.next();
          checkVariableRefExpression(info, e);
        }
      }
      else if (exp.getNodeType() == IXASTNode.CAST_EXPRESSION)
      {
        IXCastExpression cexp = (IXCastExpression)exp;
        checkVariableRefExpression(info, cexp.getExpression());
      }
      else if(exp.getNodeType() == IXASTNode.METHOD_INVOCATION)
      {
        IXMethodInvocation mv = (IXMethodInvocation)exp;
        checkVariableRefArgument(info, mv.arguments());
        
        // A call's receiver is scanned too, so "list.size()" records "list".
        checkVariableRefExpression(info, mv.getExpression());
      }
      else if (exp.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION)
      {
        // A super call has no receiver to scan, only its arguments.
        IXSuperMethodInvocation smv = (IXSuperMethodInvocation)exp;
        checkVariableRefArgument(info, smv.arguments());
      }
      else if (exp.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
      {
        IXClassInstanceCreation cc = (IXClassInstanceCreation)exp;
        checkVariableRefArgument(info, cc.arguments());
        IXAnonymousClassDeclaration anony = cc.getAnonymousClassDeclaration();
        if (anony != null)
        {
          // An anonymous class body is searched by a separate call with its own overlap window,
          // and its results are appended.
          VariableReferenceInfo[] sublist = getVariableReference(anony);
          for(int i=0;i<sublist.length; i++)
          {
            info.add(sublist[i]);
          }
        }
      }
      else if (exp.getNodeType() == IXASTNode.ARRAY_CREATION)
      {
        IXArrayCreation ac = (IXArrayCreation)exp;
        checkVariableRefArgument(info, ac.dimensions());
        IXArrayInitializer init = ac.getInitializer();
        if (init != null)
        {
          checkVariableRefArgument(info, init.expressions());
        }
      }
    }
  }

  /**
   * Names of kind VARIABLE resolve to variable bindings, as the cast shows. Names of methods, types
   * and packages are dropped.
   */
  private static void checkAndSaveVariableRef(List info, IXSimpleName node)
  {
    if (node == null) return;

    IXBinding b = node.resolveBinding();
    if ( !isNullBinding(b) && b.getKind() == IXBinding.VARIABLE)
    {
      IXVariableBinding vb = (IXVariableBinding)b;
      VariableReferenceInfo var = new VariableReferenceInfo(node, vb);
      info.add(var);
    }
  }
  /*************** Getter for variable reference END ********************/

  /**
   * Get all this expressions within the specified AST node that are not
   * followed by a "."; this expressions used as this.something are ignored
   */
  public static IXThisExpression[] getThisReference(IXASTNode jnode)
  {
    List info = new ArrayList();
    if (jnode == null) return (IXThisExpression[]) info.toArray(new IXThisExpression[info.size()]);
    
    int types[] =   {52};
    List nodes = jnode.findNodes(types);
    for(Iterator iter = nodes.iterator(); iter.hasNext(); )
    {
      IXASTNode n = (IXASTNode)iter.next();
      
      // Skip all this expression used in this.getXX(), super.getXX(), and
      // SomeClass.this.getXX()
      int[] types2 = { -99999 };
      int[] ignore_types =
      {-100, -101, -102, -121, -135};
      FastJavaNodeLookup lookup = jnode.getXCompilationUnit().getFastNodeLookup();
      int[] complete_types = lookup.filterOutNodeTypes(types2, ignore_types, jnode.getXCompilationUnit().getFileName());
      IXASTNode next = n.getNextNode(complete_types);
      // A this expression is kept when the next node after it is not ".". So "this.x" and
      // "this.f()" are dropped, while the this in "return this;" or "f(this)" is kept. A this with
      // no following node is dropped too.
      if ( next != null && !next.toString().equals("."))
      {
        info.add(n);
      }
    }

    return (IXThisExpression[]) info.toArray(new IXThisExpression[info.size()]);
  }
  
  /**
   * Get all class instance creation for the specified AST node.
   * 
   * @param jnode an ASTNode to search for instance creation.
   * @param only_this_ref On IXClassInstanceCreation node only contains
   * instance creation like <i>new MyClass().new InnerA();</i>
   * @return the class instance creations found
   */
  public static IXClassInstanceCreation[] getInstanceCreation(IXASTNode jnode, boolean only_this_ref)
  {
    List info = new ArrayList();
    if (jnode == null) return (IXClassInstanceCreation[]) info.toArray(new IXClassInstanceCreation[info.size()]);
    
    int types[] =   {14};
    List nodes = jnode.findNodes(types);
    IXASTNode stored = null;
    for(Iterator iter = nodes.iterator(); iter.hasNext(); )
    {
      IXASTNode n = (IXASTNode)iter.next();
      // With only_this_ref, when two consecutively found creations start at the same offset, as in
      // "new A().new B()", only the later one found stays in the result.
      if (only_this_ref)
      {
        if (stored != null)
        {
          // If node type is class instance creation with "this." composition
          // skip "new MyClass()" in the "new MyClass().new InclassB()"
          int sp = stored.getStartPosition();
          int sp2 = n.getStartPosition();
          if (sp == sp2)
          {
            info.remove(stored);
          }
        }
        info.add(n);
        stored = n;
      }
      else
      {
        info.add(n);
      }
    }

    return (IXClassInstanceCreation[]) info.toArray(new IXClassInstanceCreation[info.size()]);
  }


  /**
   * Return whether the specified binding is referenced (by a simple name or a
   * class instance creation) within a nested type declaration or an
   * anonymous class of the specified type declaration.
   */
  public static boolean hasInnerClassReference(IXAbstractTypeDeclaration tdecl, IXBinding b)
  {
    if (tdecl == null || XASTNodeUtil.isNullBinding(b)) return false;

    final class InnerVisitor extends SimpleXASTVisitor {

      private IXBinding _b;

      private boolean _hasInnerRef;

      InnerVisitor(IXBinding binding) {
        _b = binding;
      }

      @Override
      public boolean checkNode(IXNode node)
      {
        if (node instanceof IXASTNode)
        {
          IXASTNode xastnode = (IXASTNode)node;
          if (xastnode.getNodeType() == IXASTNode.SIMPLE_NAME)
          {
            IXSimpleName sn = (IXSimpleName)xastnode;
            // A reference is a simple name whose binding equals b, or an instance creation whose
            // constructor binding equals b.
            if (_b.equals(sn.resolveBinding()))
            {
              _hasInnerRef = true;
              // Returning false stops the visit below this node once a reference is found.
              return false;
            }
          }
          else if (xastnode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
          {
            IXClassInstanceCreation cic = (IXClassInstanceCreation)xastnode;
            if (_b.equals(cic.resolveConstructorBinding()))
            {
              _hasInnerRef = true;
              return false;
            }
          }
        }
        return true;
      }
      
      boolean hasInnerReference()
      {
        return _hasInnerRef;
      }
    }

    // One visitor serves all the searches and its flag is never reset, so after the first hit
    // every check below returns true.
    InnerVisitor inner_visitor = new InnerVisitor(b);
    List body = tdecl.bodyDeclarations();
    for (Iterator iter = body.iterator(); iter.hasNext();)
    {
      IXASTNode n = (IXASTNode)iter.next();
      if (n instanceof IXAbstractTypeDeclaration)
      {
        IXAbstractTypeDeclaration bd = (IXAbstractTypeDeclaration)n;
        // Only member types declared directly in tdecl, and nested, are visited. Anonymous classes
        // are found anywhere below tdecl, including inside those member types and in method
        // bodies.
        if (bd.resolveBinding().isNested())
        {
          bd.accept(inner_visitor);
          if (inner_visitor.hasInnerReference())
            return true;
        }
      }
    }
    
    List anonymousClasses = tdecl.findNodes(new int[] { IXASTNode.ANONYMOUS_CLASS_DECLARATION });
    for (Iterator iter = anonymousClasses.iterator(); iter.hasNext();)
    {
      IXAnonymousClassDeclaration anonymousClass = (IXAnonymousClassDeclaration) iter.next();
      anonymousClass.accept(inner_visitor);
      if (inner_visitor.hasInnerReference())
        return true;
    }
    return false;
  }
  
  /**
   * Return if variable was calling a method or not
   * 
   * @param xVariableFragment
   *          to determine if was called
   *          
   * @param methodMustBeCalledQName
   *          look to fragment for this method called
   *          
   * @param methodThatCloseScope
   *          list of methods that suspend determination if was called, it
   *          supend determination before reach all methods from source
   *          
   * @return result if fragment called the method
   */
  
  public static CallMethod checkIfMethodIsCalledOnVariable(IXVariableDeclarationFragment xVariableFragment,
                                                           Set<String> methodMustBeCalledQName,
                                                           Set<String> methodThatCloseScope) {
    // The result is OUT_OF_RANGE unless the follower reports a listed call before it stops.
    CallerChecker checker = new CallerChecker(methodMustBeCalledQName, methodThatCloseScope);
    StandardsUtil.followWithVariable(xVariableFragment, checker);
    return checker.getResult();
  }

  private static class CallerChecker extends AbstractFollowerVariable {

    private Set<String> _methodMustBeCalledQName = new HashSet<String>();
    private Set<String> _methodThatCloseScope = new HashSet<String>();

    /**
     * Stays OUT_OF_RANGE when following ends, or externalCall stops it, before any listed method
     * is seen.
     */
    private CallMethod _result = CallMethod.OUT_OF_RANGE;

    public CallerChecker(Set<String> methodMustBeCalledQName, Set<String> methodThatCloseScope) {
      super();
      // Both sets must be non-null, since contains on a null set throws NullPointerException.
      _methodMustBeCalledQName = methodMustBeCalledQName;
      _methodThatCloseScope = methodThatCloseScope;
    }

    @Override
    public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {
      if (_methodMustBeCalledQName.contains(sQualifiedNameMethod)) {
        _result = CallMethod.CALLED;
        stop();
      }
      // A method in both sets ends as NOT_CALLED, because this check runs second and overwrites
      // CALLED.
      if (_methodThatCloseScope.contains(sQualifiedNameMethod)) {
        _result = CallMethod.NOT_CALLED;
        stop();
      }
    }

    /**
     * An external call stops following and keeps whatever result was reached so far.
     */
    public void externalCall() {
      stop();
    }

    public CallMethod getResult() {
      return _result;
    }
  }

  /** Interface for Filter */
  public interface Filter {

    /**
     * Whether a file is accepted
     * 
     * @param file
     *          the file to test
     * 
     * @return Whether a file is accepted
     */
    boolean isAccepted(IFile file);
  }
}
