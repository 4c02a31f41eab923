/*
 * Flags cast expressions judged unnecessary. The framework hands each cast expression to
 * CastChecker, which tests three things in order: whether the surrounding invocation, conditional
 * or return context needs the cast, whether the cast is a real narrowing, and whether removing it
 * could redirect a call to the enclosing method. The first test that finds the cast needed stops
 * the check with FALSE. A cast that passes all three gives TRUE, and CastError then reports it at
 * the cast's type. build must attach both helpers to the head node before any check runs.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Detects unnecessary casts.
 */
public final class UNC extends JavaRule implements IJtestLogger
{
  /**
   * The rule only ever receives cast expression nodes, and the checker's downcast relies on this.
   */
  private static final int[] HEAD_NODES = { IXASTNode.CAST_EXPRESSION };

  /**
   * @param ruleTemplate parameters the rule instance uses
   */
  public UNC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  // ------------------------------------------------------------------------
  // Builds node hierarchy  
  // ------------------------------------------------------------------------
  /** 
   * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
   */
  @Override
  public void build(Node head_node)
  {
    // The checker decides whether each cast is a violation; the display object is then used to
    // turn a TRUE result into an error.
    IJavaNodeChecker checker = new CastChecker();
    head_node.setNodeChecker(checker);
    IJavaErrorDisplay display = new CastError();
    head_node.setErrorDisplay(display);
  }
  
  // ------------------------------------------------------------------------
  // Node hierarchy descriptor
  // ------------------------------------------------------------------------ 
  /** 
   * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
   */
  @Override
  public int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
  
  // ------------------------------------------------------------------------
  // Node checker
  // ------------------------------------------------------------------------
  private final class CastChecker implements IJavaNodeChecker, IJtestLogger 
  {

    /**
     * Virtual nodes are never reported. The order matters only for cost, since each test can only
     * clear the cast; TRUE means no test found a reason to keep it.
     */
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      if (javanode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      
      // This cast holds because getHeadNodeTypes lists only CAST_EXPRESSION.
      final IXCastExpression castexp = (IXCastExpression)javanode;
      
      if ( isNecessaryCastMethodCall(castexp) ) {
        return ICheckerType.FALSE;
      }
      
      if ( isNecessaryCastCastable(castexp) ) {
        return ICheckerType.FALSE;
      }
      
      if ( couldCreateRecursiveCall(castexp) ) {
        return ICheckerType.FALSE;
      }
      
      return ICheckerType.TRUE;
    }
    
    /**
     * Returns true when the cast sits in an argument of a call whose target has the same name and
     * parameter count as the enclosing method, and the enclosing type's class hierarchy declares
     * such a method. Example: inside foo(Object o), a call foo((String) o) matches on name "foo"
     * and one parameter, so the cast is kept. Unresolved bindings, a missing enclosing method and
     * a missing type all give false.
     */
    private boolean couldCreateRecursiveCall(IXASTNode node)
    {
      final IXMethodDeclaration methDecl = node.getEnclosingMethod();
      if ( methDecl == null ) {
        return false;
      }
      
      final IXMethodBinding methDeclBind = methDecl.resolveBinding();
      if ( isNullBinding(methDeclBind) ) {
        return false;
      }
      
      final String name = methDeclBind.getName();
      final int numParams = methDeclBind.getParameterTypes().length;
      
      // Takes the nearest enclosing invocation; isArgument then requires the cast to lie inside
      // one of its arguments, so a cast in the receiver does not count.
      final IXASTNode method = node.getEnclosingNode(RulesUtil.METH_INV_TYPES);
      if ( (method == null) || !isArgument(method, node) ) {
        return false;
      }
      
      final IXMethodBinding methInvBind = RulesUtil.getMethodBindingIfAny(method);
      if ( isNullBinding(methInvBind) || !isSimilarMethod(methInvBind, name, numParams) ) {
        return false;
      }
      
      final IXAbstractTypeDeclaration typeDecl = node.getEnclosingType2();
      if ( typeDecl == null ) {
        return false;
      }
      
      // Only the name and arity are compared, so any same-arity overload in the hierarchy makes
      // the result true, whatever its parameter types.
      for ( final IXMethodBinding methBind : getSelfAndInheritedMethodBindings(typeDecl) ) {
        if ( isSimilarMethod(methBind, name, numParams) ) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * Collects every declared method of each type in the class hierarchy list into one flat list.
     * Duplicates are not removed, and an unresolved type gives an empty list.
     */
    private List<IXMethodBinding> getSelfAndInheritedMethodBindings(IXAbstractTypeDeclaration typeDecl)
    {
      final List<IXMethodBinding> methBindsList = new ArrayList<IXMethodBinding>();
      final IXTypeBinding typeBind = typeDecl.resolveBinding();
      if ( isNullBinding(typeBind) ) {
        return methBindsList;
      }
      
      final List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(
          IXTypeBinding.CLASS, true, true);
      for ( final IXTypeBinding typeBind0 : hier ){
        final IXMethodBinding[] methBinds = typeBind0.getDeclaredMethods();
        for (int i = 0; i < methBinds.length; i++){
          methBindsList.add(methBinds[i]);
        }
      }
      return methBindsList;
    }
    
    /**
     * True if the checked node is anywhere within any argument, including deep inside a nested
     * expression. Null or empty argument lists give false.
     */
    private boolean isArgument(IXASTNode method, IXASTNode check)
    {
      final List<IXExpression> arguments = RulesUtil.getArguments(method);
      if ( (arguments == null) || arguments.isEmpty() ) {
        return false;
      }
      
      for ( final IXExpression arg : arguments ) {
        if ( RulesUtil.isWithinNode(check, arg) ) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * Two types count as castable when either one's full hierarchy contains the other, or when
     * either one is the null type. Unresolved bindings give false.
     */
    private boolean isCastable(IXTypeBinding firstType, IXTypeBinding secondType)
    {
      if ( isNullBinding(firstType) || isNullBinding(secondType) ) {
        return false;
      }
      if ( firstType.isNullType() || secondType.isNullType() ) {
        return true;
      }
      if ( firstType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true).contains(secondType) 
          || secondType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true).contains(firstType) ) {
        return true;
      }
      return false;
    }
    
    /*
     * Returns true if mbind is a generic method which the specified cast
     * expression depends upon in order to get correct return type.
     */
    private boolean isGenericMethodWithReturnTypeBasedOnArgType(IXMethodInvocation methInv, IXMethodBinding mbind, IXCastExpression castExpr)
    {
      // Working on the declaration binding lets the parameter and return types be compared as
      // declared type variables rather than as the types at this call.
      mbind = mbind.getMethodDeclarationBinding();
      if ( isNullBinding(mbind) ) {
        return false;
      }
      
      final List<IXExpression> args = methInv.arguments();
      // An index of -1 means the cast, after stripping parentheses, is not itself a direct
      // argument, for example when it is nested inside another expression.
      int argIndex = -1;
      for (int i=0;i<args.size();i++) {
        IXExpression expr = args.get(i);
        expr = expr.getRidOfParenthesizedExpression();
        if (expr.equals(castExpr)) {
          argIndex = i;
          break;
        }
      }
      
      final IXTypeBinding[] paramTypes = mbind.getParameterTypes();
      // A cast beyond the declared parameters, such as an extra varargs argument, is not matched
      // here.
      if (argIndex==-1 || argIndex+1 > paramTypes.length) {
        return false;
      }
      IXTypeBinding correspondingType = paramTypes[argIndex];
      // A T[] parameter, as in varargs, is unwrapped to T so the type variable can be found.
      if (correspondingType.isArray()) {
        correspondingType = correspondingType.getElementType();
      }
      
      if (!correspondingType.isTypeVariable()) {
        return false;
      }
      
      IXTypeBinding returnType = mbind.getReturnType();
      if ( XASTNodeUtil.isNullBinding(returnType) ) {
        return false;
      }
      
      if ( !returnType.isParameterizedType() ) {
        return false;
      }
      
      // Example: for <T> List<T> asList(T... a) with the cast at index 0, the parameter T[]
      // becomes T, and the return type List<T> has the type argument T, so the result is true. The
      // cast fixes T and therefore the result type.
      IXTypeBinding[] typeArgs = returnType.getTypeArguments();
      for (int i=0;i<typeArgs.length;i++) {
        if (typeArgs[i].equals(correspondingType)) {
          return true;
        }
      }
      
      return false;
    }
    
    /**
     * True when removing the cast could change which method or constructor is chosen. This holds
     * when the invoked method or an overload of the same arity has a parameter type, at the cast's
     * position, that only one of the cast and uncast type hierarchies contains. It also holds when
     * a varargs element type equals the cast type at the last position. Empty arguments or an
     * unresolved binding give false.
     */
    private boolean isInvocationBaseOnCastUncastType(IXMethodBinding methodBinding, List arguments, IXCastExpression castExpression)
    {
      if ( isNullBinding(methodBinding) || (castExpression == null) || (arguments == null) || arguments.isEmpty() ) {
        return false;
      }
      
      // The argument is located by end position: the first argument ending at or after the cast's
      // end. Example: in f(a, (String) b) the cast ends where argument 1 ends, so the index is 1.
      // If none is found, the index stays 0.
      int parameterMapToIndex = 0;
      final int castExpressionEndPos = castExpression.getEndPosition();
      final int size = arguments.size();
      for (int i = 0; i < size; i++){
        final IXExpression argument = (IXExpression)arguments.get(i);
        final int argumentEndPos = argument.getEndPosition();
        if ( castExpressionEndPos <= argumentEndPos ) {
          parameterMapToIndex = i;
          break;
        }
      }
      
      final List<IXMethodBinding> overloadingMethodsAndSelf = methodBinding.getOverloadingMethods();
      // The invoked method is put first, so it is tested along with its overloads.
      overloadingMethodsAndSelf.add(0, methodBinding);
      
      List<IXTypeBinding> unCastedTypeScope = castExpression.getExpression().resolveTypeBinding().
      getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      
      List<IXTypeBinding> castedTypeScope = castExpression.resolveTypeBinding().
      getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      
      for ( final IXMethodBinding currentMethod : overloadingMethodsAndSelf ) {
        // Overloads with a different parameter count are skipped. A varargs position past the end
        // is mapped by getTypeBindingForIndex.
        if ( isNullBinding(currentMethod) || (currentMethod.getParameterTypes().length != methodBinding.getParameterTypes().length) ) {
          continue;
        }
        
        final IXTypeBinding parameterTypeBinding = getTypeBindingForIndex(parameterMapToIndex, currentMethod);
        
        // Example: uncast type Integer, cast to Object, parameter Number. Integer's hierarchy
        // contains Number but Object's does not, so the cast changes what the parameter accepts.
        if (unCastedTypeScope.contains(parameterTypeBinding) && !castedTypeScope.contains(parameterTypeBinding)) {
          return true;
        }
        
        if (castedTypeScope.contains(parameterTypeBinding) && !unCastedTypeScope.contains(parameterTypeBinding)) {
          return true;
        }
        
        // compare the erasure of the type binds which
        // is needed for generic types
        IXTypeBinding casType = castExpression.resolveTypeBinding().getErasure();
        IXTypeBinding paramType = parameterTypeBinding.getErasure();
        if (parameterTypeBinding.isArray())
          paramType = parameterTypeBinding.getElementType().getErasure();
        
        // Erasures are compared, and an array parameter is reduced to its element type, so
        // (List<String>) x passed to m(List... a) matches List.
        if (currentMethod.isVarargs()
            && paramType.equals(casType) 
            && parameterMapToIndex == methodBinding.getParameterTypes().length - 1) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * An index at or past the last parameter of a varargs method maps to the varargs parameter.
     * Example: for m(int, String...), index 3 returns the String[] parameter.
     */
    private IXTypeBinding getTypeBindingForIndex(int index, IXMethodBinding mbind)
    {
      final IXTypeBinding[] parameterTypes = mbind.getParameterTypes();
      if (mbind.isVarargs() && index >= parameterTypes.length) {
        return parameterTypes[parameterTypes.length - 1];
      }
      return parameterTypes[index];
    }
    
    /*
     * Returns true if cast is necessary. Assignability to the cast
     * type is NOT considered here if it is an upcast.
     */
    private boolean isNecessaryCastCastable(IXCastExpression castExpression)
    {
      // An unresolved cast type, or an inner expression that cannot be found, counts as necessary,
      // which keeps the cast unreported.
      IXType castType = castExpression.getType();
      IXTypeBinding castTypeBind = castType.resolveBinding();
      
      if (isNullBinding(castTypeBind)) {
        return true;
      }

      //unwrap spaces and parens
      IXExpression uncastedExpression = RulesUtil.findExpression(castExpression.getExpression());
      if (uncastedExpression == null) {
        return true;
      }
      
      IXTypeBinding uncastedType = uncastedExpression.resolveTypeBinding();
      
      // For a method call, the declared return type is used instead of the type at this call, so a
      // generic return such as a type variable is judged as declared.
      if (uncastedExpression.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation methInv = (IXMethodInvocation)uncastedExpression;
        IXMethodBinding mbind = methInv.resolveMethodBinding();
        if (!isNullBinding(mbind)) {
          mbind = mbind.getMethodDeclarationBinding();
          if (mbind == null) {
            debug("Cannot get method declaration binding for: " + 
                methInv.resolveMethodBinding().getFullyQualifiedName());
          } else {
            uncastedType = mbind.getReturnType();
          }
        }
      } 
      
      // special case 
      // if uncast type is array and cast type is array of object then
      // the cast is necessary
      if (uncastedType.isArray() == castTypeBind.isArray()) {
        // When the cast and uncast types are both arrays, or both non-arrays, and the target or
        // its element type is java.lang.Object, this test reports not necessary. The other tests
        // then decide. Example: (Object) s or (Object[]) arr.
        IXTypeBinding check_type = castTypeBind;
        if (check_type.isArray())
          check_type = check_type.getElementType();
        if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(check_type.getQualifiedName())) {
          return false;
        }
      }
      
      // The cast counts as necessary unless the target appears in the source's hierarchy list. A
      // null-type source always counts as an upcast.
      final boolean isNecessary = !isUpcast(uncastedType, castTypeBind);
      return isNecessary;
    }
    
    /*
     * Returns true if the given cast expression is necessary in a method 
     * invocation so that the correct method is called. The return type of the method
     * invocation being wrapped is checked.
     */
    private boolean isNecessaryCastMethodCall(IXCastExpression exp)
    {
      // Walks up from the cast to the first enclosing method call, constructor call, this or super
      // call, conditional or return statement, and lets that context decide. Other ancestors, such
      // as parentheses or operators, are passed through. No such context gives false.
      IXASTNode parent = exp.getParent();
      
      int startPos = exp.getStartPosition();
      
      while (parent != null){
        int type = parent.getNodeType();
        if (type == IXASTNode.METHOD_INVOCATION) {
          IXMethodInvocation methodInvocation = (IXMethodInvocation)parent;
          int methodNameStartPos = methodInvocation.getName().getStartPosition();
          
          // The cast starts after the method name, so it is in the arguments. A cast in the
          // receiver, as in ((Foo) o).bar(), falls to the false below, leaving the decision to the
          // castable test.
          if (startPos > methodNameStartPos) {
            
            
            final IXMethodBinding mbind = methodInvocation.resolveMethodBinding();
            if ( isGenericMethodWithReturnTypeBasedOnArgType(methodInvocation, mbind, exp) ) {
              return true;
            }
            
            // A lambda or method reference gets its type from the target, so its cast is checked
            // against overloads that differ at that position.
            int iExpressionType = exp.getExpression().getNodeType();
            if ((iExpressionType == IXASTNode.LAMBDA_EXPRESSION ||
                iExpressionType == IXASTNode.EXPRESSION_METHOD_REFERENCE)
                && isLambdaOrMethodReferenceExpressionCastRequired(exp, methodInvocation)) {
              return true;
            }
            IXExpression uncastedExpression = RulesUtil.findExpression(exp.getExpression());
            List<IXExpression> argList = methodInvocation.arguments();
            // A null cast as the last argument of a varargs method is kept. Example: for
            // m(Object... a), m((Object) null) passes one null element rather than a null array.
            if(argList.get(argList.size() - 1).equals(exp)
                && uncastedExpression instanceof IXNullLiteral
                && mbind.isVarargs()){
              return true;
            } else {
              return isInvocationBaseOnCastUncastType(mbind, methodInvocation.arguments(), exp);
            }
            
          }
          return false;
        } else if (type == IXASTNode.CONSTRUCTOR_INVOCATION) {
          // this(...) and super(...) calls have no name node, so every cast found inside them goes
          // to the overload test.
          IXConstructorInvocation ctorInvocation = (IXConstructorInvocation)parent;
          return isInvocationBaseOnCastUncastType(ctorInvocation.resolveConstructorBinding(), ctorInvocation.arguments(), exp);
        } else if (type == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
          IXSuperConstructorInvocation ctorInvocation = (IXSuperConstructorInvocation)parent;
          return isInvocationBaseOnCastUncastType(ctorInvocation.resolveConstructorBinding(), ctorInvocation.arguments(), exp);
        } else if (type == IXASTNode.CLASS_INSTANCE_CREATION) {
          IXClassInstanceCreation instanceCreation = (IXClassInstanceCreation)parent;
          IXName name = instanceCreation.getName();
          // A creation without a name node is never reported as needing the cast.
          if (name == null) {
            return false;
          }
          int instanceNameStartPos = name.getStartPosition();
          // A cast starting before the type name does not return here, and the walk continues to
          // outer ancestors.
          if (startPos > instanceNameStartPos) {
            return isInvocationBaseOnCastUncastType(instanceCreation.resolveConstructorBinding(), instanceCreation.arguments(), exp);
          }
        } else if (type == IXASTNode.CONDITIONAL_EXPRESSION) {
          IXConditionalExpression conditional = (IXConditionalExpression)parent;
          
          // A cast in one branch is needed unless its uncast type and the other branch's uncast
          // type are related by hierarchy or one is null. Example: c ? (Object) "a" : 1 has String
          // against Integer, which are unrelated, so the cast is kept because it fixes the result
          // type. A cast in the condition gives false.
          IXExpression thenExpression = conditional.getThenExpression().getRidOfParenthesizedExpression();
          IXExpression elseExpression = conditional.getElseExpression().getRidOfParenthesizedExpression();

          if (thenExpression.equals(exp)) {
            IXTypeBinding uncastedTypeBinding = exp.getExpression().resolveTypeBinding(); 
            IXTypeBinding uncastedElseBinding = elseExpression.getNodeType() == IXASTNode.CAST_EXPRESSION ? 
                ((IXCastExpression)elseExpression).getExpression().resolveTypeBinding() : 
                  elseExpression.resolveTypeBinding();
                if (isCastable(uncastedTypeBinding, uncastedElseBinding)) {
                  return false;
                }
                return true;
          } else if (elseExpression.equals(exp)) {
            IXTypeBinding uncastedTypeBinding = exp.getExpression().resolveTypeBinding();
            IXTypeBinding uncastedThenBinding = thenExpression.getNodeType() == IXASTNode.CAST_EXPRESSION ? 
                ((IXCastExpression)thenExpression).getExpression().resolveTypeBinding() : 
                  thenExpression.resolveTypeBinding();
                if (isCastable(uncastedTypeBinding, uncastedThenBinding)) {
                  return false;
                }
                return true;
          }
          return false;
        } else if(type == IXASTNode.RETURN_STATEMENT){
          IXReturnStatement retStmt = (IXReturnStatement)parent;
          // The test applies only when the returned expression itself, after parentheses, is a
          // cast. A null literal or unresolved type gives false.
          IXExpression expr = retStmt.getExpression().getRidOfParenthesizedExpression();
          IXTypeBinding retType = expr.resolveTypeBinding();
          if(isNullBinding(retType)){
            return false;
          }
          
          if(expr.getNodeType() == IXASTNode.CAST_EXPRESSION){
            IXExpression uncastedExpr = ((IXCastExpression)expr).getExpression();
            
            IXTypeBinding uncastType = uncastedExpr.resolveTypeBinding();
            if( isNullBinding(uncastType) || uncastType.isNullType()){
              return false;
            }
            
            // The cast is needed when the enclosing method's declared return type is not in the
            // uncast type's hierarchy. Example: returning (String) obj from a String method, where
            // Object's hierarchy lacks String, gives true. No enclosing declaration or binding
            // gives false.
            List<IXTypeBinding> typeHierarchyList =
              uncastType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            
            //get parent method return type
            return Optional.ofNullable(retStmt.getEnclosingNode(IXASTNode.METHOD_DECLARATION))
                    .map(enclosingNode -> (IXMethodDeclaration)enclosingNode)
                    .map(methodDeclaration -> methodDeclaration.getReturnType2())
                    .map(returnType -> returnType.resolveBinding())
                    .map(returnTypeBinding -> !typeHierarchyList.contains(returnTypeBinding))
                    .orElse(false);
          }else{
            return false;
          }
        }
        parent = parent.getParent();
        
      }
      return false;
    }
    
    /**
     * Arguments are compared with equals and no parentheses are stripped, so a parenthesized cast
     * argument gives -1.
     */
    private int getArgumentIndex(IXCastExpression xCastExpression, IXMethodInvocation xMethodInvocation) {
      for (int i = 0; i < xMethodInvocation.arguments().size(); i++) {
        if (xCastExpression.equals(xMethodInvocation.arguments().get(i))) {
          return i;
        }
      }
      return -1;
    }
    
    /*
     * Checks all overloaded methods for one whose parameters, apart from the one
     * at the cast argument's position, are the same as the invoked method's.
     * If one exists, then the cast expression around the lambda or method
     * reference is necessary.
     */
    private boolean isLambdaOrMethodReferenceExpressionCastRequired(IXCastExpression xCastExpression, IXMethodInvocation xMethodInvocation){
      // An index of -1 or a null binding takes the else branch and returns true, so the cast is
      // kept.
      int argumentIndex = getArgumentIndex(xCastExpression, xMethodInvocation);
      IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
      if ( (argumentIndex >= 0) && (xMethodBinding != null) ) {
        IXTypeBinding[] originalParameters = xMethodBinding.getParameterTypes();
        // Example: ExecutorService.submit(Runnable) against submit(Callable) has the same arity
        // and no other parameters to compare, so a cast lambda at index 0 is kept.
        for ( final IXMethodBinding overridingMethodsBindings : xMethodBinding.getOverloadingMethods() ) {
          IXTypeBinding[] parameterTypes = overridingMethodsBindings.getParameterTypes();
          if ( (originalParameters.length == parameterTypes.length) 
              && (parameterTypes.length > argumentIndex) 
              && otherArgumentsAreTheSame(argumentIndex, originalParameters, parameterTypes) ) {
            return true;
          }
        }
      } else {
        // if method binding is null then conservative approach is needed.
        return true;
      }
      return false;
    }
    
    /**
     * Types are compared only by getName, so same-named types count as equal. The caller ensures
     * both arrays have the same length.
     */
    private boolean otherArgumentsAreTheSame(int argumentIndex, IXTypeBinding[] originalParameters,
        IXTypeBinding[] parameterTypes) {
      for (int i = 0; i < parameterTypes.length; i++) {
        if (i != argumentIndex && !originalParameters[i].getName().equals(parameterTypes[i].getName())) {
          return false;
        }
      }
      return true;
    }
    
    /**
     * Overloads with different parameter types but the same arity count as similar.
     */
    private boolean isSimilarMethod(IXMethodBinding methBind, String name, 
        int numParams)
    {
      if (name.equals(methBind.getName()) && 
          methBind.getParameterTypes().length == numParams) {
        return true;
      }
      return false;
    }
    
    /**
     * A null target is never an upcast. Otherwise the target must appear in the source's full
     * hierarchy list, for example from String to CharSequence.
     */
    private boolean isUpcast(IXTypeBinding fromType, IXTypeBinding toType)
    {
      if (fromType.isNullType()) return true;
      if (toType == null) return false;
      final List<IXTypeBinding> hierarchyList = fromType.getTypeHierarchyList(
          IXTypeBinding.ALL_TYPES, true, true);
      return (hierarchyList.contains(toType));
    }

  }

  // ------------------------------------------------------------------------
  // Error generation   
  // ------------------------------------------------------------------------
  private final class CastError implements IJavaErrorDisplay 
  {
    /**
     * The javanodes list is not used. One error is built from the current cast, and the cast
     * type's name fills message slot 1. Example: (String) x reports String at the position of the
     * type, not of the whole cast.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
    {
      final IXCastExpression castExpression = (IXCastExpression)node.getCurrentJavaNode();
      final IXType castType = castExpression.getType();
      final String errorMessage = UNC.this.getErrorMessage(1, castType.resolveBinding().getName());
      final JtestError error = new JtestError(UNC.this.getPosition(castType), errorMessage);
      return toJtestErrorArray(error);
    }
  }

}
