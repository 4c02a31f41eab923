/*
 * Flags implicit boxing and unboxing, and places where a value that may be null reaches a
 * primitive. The checked places are method arguments, casts, variable initializers, assignments
 * and infix operands. build installs a BoxChecker on each head node. For each node, the checker
 * compares the resolved type of a source expression with its destination type and collects
 * JtestErrors: message 1 for primitive to reference, 2 for reference to primitive or a wrapper
 * infix operand, 3 for possible null into a primitive. The errors are stored on the node under
 * "ERRORS". Whether a wrapper-returning method may return null is computed once per method
 * signature and kept in an ABUBCache shared through CrossRuleCaches.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheStats;
import com.google.common.collect.ImmutableMap;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.CrossRuleCaches;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

public final class ABUB extends JavaRule implements IJtestLogger
{
  private final class BoxChecker implements IJavaNodeChecker, IJtestLogger
  {
    public BoxChecker(){
      //default Constructor
    }
    /**
     * Returns TRUE only when at least one error was collected. Method-invocation and infix nodes
     * are checked inside their own branches. Declaration fragments and assignments only set expr,
     * tbind and destType, and the shared block after the branches checks them. Cast nodes get only
     * the null check, against the cast's target type.
     */
    public CheckType.CType check( final Node node, final IXASTNode javanode)
        throws ExecutionException
    {
      // Nodes for which StandardsUtil.isJdk14OrPrevious holds are never reported.
      if ( StandardsUtil.isJdk14OrPrevious(javanode) ) return FALSE;

      final List<JtestError> errors = new ArrayList<JtestError>();
      IXTypeBinding tbind =null, destType=null;
      IXExpression expr=null;

      final int nodeType = javanode.getNodeType();
      if ( nodeType == IXASTNode.METHOD_INVOCATION ) { // method invocation
        final IXMethodInvocation methInv = (IXMethodInvocation)javanode;
        final List<IXExpression> args = methInv.arguments();
        final IXMethodBinding methDef = methInv.resolveMethodBinding();
        if ( isNullBinding(methDef) ) return FALSE;
        final IXTypeBinding[] params = methDef.getParameterTypes();
        final int size = args.size();

        // For varargs calls the argument count can differ from the parameter count, so a mismatch
        // is checked only for non-varargs methods. It is logged, and the call is skipped when there
        // are more arguments than parameters.
        if ( !methDef.isVarargs() &&  size != params.length )  {
          warnTrace(MessageFormat.format("Params and args size must be equal! params={0} args={1}",params,args));
          // With fewer arguments than parameters the loop still runs, because every index below
          // size is a valid parameter index.
          if ( size > params.length ) return FALSE;
        }
        for( int i = 0; i < size; i++ ) {
          expr = args.get(i);
          tbind = expr.resolveTypeBinding();
          // An argument whose type cannot be resolved is skipped rather than reported.
          if ( isNullBinding(tbind) ) {
             continue; //cannot determine
          }else{
              destType = getDestType(methDef, params, i);
              // A null error replaces the boxing check for the same argument, so each argument
              // gets at most one error from this pair of calls.
              boolean isNullError = checkNull( expr, destType, errors);
              if( !isNullError ){
                  processError( tbind, destType, errors, expr);
              }
          }
        }
      } else if ( nodeType == IXASTNode.CAST_EXPRESSION ) { // cast expression

        final IXCastExpression xce = (IXCastExpression)javanode;
        final IXExpression xe = xce.getExpression();
        final IXType xt = xce.getType();
        final IXTypeBinding ixtb = xt.resolveBinding();
        if( !isNullBinding(ixtb) ) {
          checkNull(xe, ixtb, errors);
        }
      } else if( nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT ) { // variable declaration fragment

        final IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)javanode;
        expr = frag.getInitializer();
        // A declaration without an initializer, such as int x;, has no conversion to check.
        if ( expr == null ) return FALSE;
        tbind= expr.resolveTypeBinding();
        IXVariableBinding fragBind = frag.resolveBinding();
        // When the variable binding is missing, destType stays null and the shared block below
        // returns FALSE.
        if( !isNullBinding(fragBind) ) {
          destType = fragBind.getType();
        }
      } else if( nodeType == IXASTNode.ASSIGNMENT) { // assignment

        IXAssignment assign = (IXAssignment)javanode;
        expr = assign.getRightHandSide();
        final IXExpression lhs = assign.getLeftHandSide();
        tbind= expr.resolveTypeBinding();
        destType = lhs.resolveTypeBinding();
        if (isNullBinding(destType))
        {
          return FALSE;
        }
        final IXAssignment.Operator oper = assign.getOperator();

        if (oper == null) {
          return FALSE;
        }

        // s += x on a String is concatenation, so it is skipped. Other compound operators, and
        // plain =, fall through to the shared check with the left-hand type as the destination.
        if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(destType.getQualifiedName())
            && IXAssignment.Operator.PLUS_ASSIGN.equals(oper))
        {
          return FALSE;
        }
  
  
      }
	  else if( nodeType == IXASTNode.INFIX_EXPRESSION) { // infix expression
        IXInfixExpression xInfix = (IXInfixExpression)javanode;
        final List<IXExpression> xOperands = xInfix.getAllOperands();
        // Every operand of a wrapper type is reported with message 2, whatever the operator. For
        // example, a + b with Integer a and int b reports a only.
        for( Iterator iter = xOperands.iterator(); iter.hasNext(); ) {
          final IXExpression xOperand = (IXExpression) iter.next();
          IXTypeBinding xTypeBinding = xOperand.resolveTypeBinding();
          if( isNullBinding(xTypeBinding) ) continue;
          if( !isWrapper(xTypeBinding) ) continue;

          final JtestError err = new JtestError(
              getPosition(xOperand),
              getErrorMessage(2, xTypeBinding.getName() ) );
          errors.add(err);
        }
      }

      if ( nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT
              || nodeType == IXASTNode.ASSIGNMENT ) {
        // Both types are needed. Without tbind or destType, neither the null check nor the boxing
        // check can compare anything.
        if( isNullBinding(tbind) || isNullBinding(destType) )
        {
          return FALSE;
        }
        boolean isNullError = checkNull( expr, destType, errors);
        if( !isNullError ){
            processError( tbind, destType, errors, expr);
        }
      }

      // The list is attached to the node only when it is non-empty; an empty list leaves the node
      // unmarked.
      if( errors.size() != 0 ) {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      } else{
        return FALSE;
      }
    }

      /**
       * Maps an argument index to its parameter type, expanding a trailing varargs array. For
       * m(String, int...) called as m("a", 1, 2): index 0 gives String because 2 > 1. Indexes 1
       * and 2 reach the last parameter int[] and return its element type int.
       */
      private IXTypeBinding getDestType( IXMethodBinding methodDef, IXTypeBinding[] destTypes, int indexToRetrive )
      {
      if(!methodDef.isVarargs()) {
          return destTypes[indexToRetrive];
      }
      if( destTypes.length > indexToRetrive+1 ){
          return destTypes[indexToRetrive];
      }
      IXTypeBinding destType = destTypes[destTypes.length -1];
      if(destType.isArray()) {
          return destType.getElementType();
      }
      // Falls back to the last parameter type unchanged, so the comparison still has a
      // destination.
      warnTrace("Got invalid data, last type binding is not an array!!");
      return destType;
  }

      /**
       * Generates error if needed
       * Returns true if null could occur, otherwise false.
       */
      private boolean checkNull( IXExpression xe, IXTypeBinding ixtb, List<JtestError> errors ) throws ExecutionException
      {
          // The destination must be primitive, so a null flowing into a reference parameter or
          // variable is not reported. Method calls are included here, so the cache may be loaded,
          // and its ExecutionException propagates out of check.
          if( ixtb.isPrimitive() && isPossibleNull(xe, true) ) {
            errors.add(
              new JtestError(getPosition(xe), getErrorMessage(
                  3, ixtb.getName2() ) ));
            return true;
          }
          return false;
      }
      /**
       * Adds errors if appropriate
       */
    private void processError( IXTypeBinding tbind, IXTypeBinding destType, List<JtestError> errors, IXExpression expr)
    {
        // Only a change of primitiveness between source and destination is reported. For example,
        // int to long or Integer to Object adds nothing.
        if( tbind.isPrimitive() && !destType.isPrimitive() ) {
          final JtestError err = new JtestError(
              getPosition(expr),
              getErrorMessage( 1, tbind.getName() ) );
          errors.add(err);
        }
        else if( !tbind.isPrimitive() && destType.isPrimitive() ) {
          final JtestError err = new JtestError(
              getPosition(expr),
              getErrorMessage(
                  2, tbind.getName() ) );
          errors.add(err);
        }
    }
  }//end BoxChecker class

  /**
   * A Guava Cache that forwards every operation to an inner cache bounded at SIZE entries. Keys
   * are method signatures including the declaring type; the value is TRUE when that method may
   * return null.
   */
  private static class ABUBCache implements Cache <String, Boolean> {

    private static class ValueCalculator implements Callable<Boolean>  {

      private final IXMethodBinding _methodBinding;

      private ValueCalculator(IXMethodBinding methodBinding) {
        _methodBinding = methodBinding;
      }

      /**
       * Performs the actual test.
       */
      @Override
      public Boolean call() throws Exception {
        // When no declaration is found, the result is FALSE. Return statements are checked with
        // checkMethod false, so a returned call does not recurse and counts as non-null. For
        // example, return null; or return flag ? null : x; yields TRUE.
        final IXMethodDeclaration xmd = _methodBinding.getMethodDeclaration();
        if(xmd != null)   {
          final List<IXReturnStatement> xrss = xmd.findNodes(new int[]{IXASTNode.RETURN_STATEMENT}); // return statements
          for(IXReturnStatement xrs : xrss)  {
            final IXExpression xe = xrs.getExpression();
            if(xe != null)    {
              if(isPossibleNull(xe, false)) {
                return Boolean.TRUE;
              }
            }
          }
        }
        return Boolean.FALSE;
      }

      static ValueCalculator forBinding(IXMethodBinding binding) {
        return new ValueCalculator(binding);
      }
    }

    /**
     * A single static instance; methodReturnsNull passes it to CrossRuleCaches so that one shared
     * cache is used.
     */
    private static final ABUBCache _CACHE = new ABUBCache();
    private static final int SIZE = 1000;


    static ABUBCache getInstance()  {
      return _CACHE;
    }

    static Callable<? extends Boolean> loaderFor(IXMethodBinding methodBinding) {
      return ValueCalculator.forBinding(methodBinding);
    }

    /**
     * When more than 1000 signatures are stored, entries are evicted and recomputed by the loader
     * on the next lookup.
     */
    private final Cache<String, Boolean> _storage = CacheBuilder.newBuilder().maximumSize(SIZE).build();

    @Override
    public Boolean getIfPresent(Object key) {
      return _storage.getIfPresent(key);
    }

    @Override
    public Boolean get(String key, Callable<? extends Boolean> valueLoader) throws ExecutionException {
      return _storage.get(key, valueLoader);
    }


    @Override
    public ImmutableMap<String, Boolean> getAllPresent(Iterable<?> keys) {
      return _storage.getAllPresent(keys);
    }

    @Override
    public void put(String key, Boolean value) {
      _storage.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Boolean> m) {
      _storage.putAll(m);
    }

    @Override
    public void invalidate(Object key) {
      _storage.invalidate(key);
    }

    @Override
    public void invalidateAll(Iterable<?> keys) {
      _storage.invalidateAll(keys);
    }

    @Override
    public void invalidateAll() {
      _storage.invalidateAll();
    }

    @Override
    public long size() {
      return _storage.size();
    }

    @Override
    public CacheStats stats() {
      return _storage.stats();
    }

    @Override
    public ConcurrentMap<String, Boolean> asMap() {
      return _storage.asMap();
    }

    @Override
    public void cleanUp() {
      _storage.cleanUp();
    }
  }

  public ABUB(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  // method invocation, variable declaration fragment, assignment, cast expression, infix expression
  private static final int[] HEAD_NODES = new int[]
  {
    IXASTNode.METHOD_INVOCATION,
    IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
    IXASTNode.ASSIGNMENT,
    IXASTNode.CAST_EXPRESSION,
    IXASTNode.INFIX_EXPRESSION
  };

  protected void build( final Node head_node )
  {
    head_node.setNodeChecker( new BoxChecker() );
    head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }


  private static final Object LOCK = new Object();

  /**
   * Checks to see if specified type is a class in the java.lang package designed
   * to wrap the primitive types.
   *
   * @param ixtb Type to check.
   *
   * @return True if specified type was one of the Boolean, Byte, Double, Float,
   * Integer, Long or Short wrapper classes, otherwise false.
   */
  private static boolean isWrapper(final IXTypeBinding ixtb)
  {
    // A type matches only when its package is java.lang and its name from getName2 is one of the
    // listed names, so a type called Integer in another package does not count.
    final IXPackageBinding ixpb = ixtb.getPackage();
    if ( !isNullBinding(ixpb) && "java.lang".equals( ixpb.getName() )) {
      final String name = ixtb.getName2();
      if ( "Boolean".equals(name)||"Byte".equals(name)||"Double".equals(name)||
          "Float".equals(name)||"Integer".equals(name)||"Long".equals(name)||"Short".equals(name))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Attempts to determine whether or not a value can possibly be null.
   *
   * @param xe Expression to analyze.
   * @param checkMethod Flag indicating whether or not method invocations should be checked.
   *
   * @return True if null possible, other false.
   *
   * @throws ExecutionException if we have an exception loading value from cache.
   */
  private static boolean isPossibleNull(IXExpression xe, boolean checkMethod) throws ExecutionException
  {
    // One outer cast is looked through, so (Integer) null counts as a null literal.
    int nodeType = xe.getNodeType();
    if( nodeType == IXASTNode.CAST_EXPRESSION) { // cast expression
      xe = ((IXCastExpression)xe).getExpression();
      nodeType = xe.getNodeType();
    }

    if( nodeType == IXASTNode.NULL_LITERAL) return true; // null literal

    // A call counts only when checkMethod is true and its resolved return type is a wrapper. For
    // example, int i = getCount(); is reported when getCount returns Integer and contains return
    // null;.
    if( nodeType == IXASTNode.METHOD_INVOCATION ) { // method invocation
      if(! checkMethod ) return false;
      IXMethodInvocation xmi = (IXMethodInvocation)xe;
      final IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if(!isNullBinding(ixmb)){
        if( isWrapper(ixmb.getReturnType()) ){
          if( methodReturnsNull(ixmb) ) {
            return true;
          }
        }
      }
    }
    else if( nodeType == IXASTNode.CONDITIONAL_EXPRESSION ) { //If one side is null then treat as possible null
      // Only branches that are null literals themselves count; a branch that is a call or a
      // variable does not.
      final IXConditionalExpression xce = (IXConditionalExpression)xe;
      final List<IXExpression> values = RulesUtil.getConditionalExpressionValues(xce);
      for(final Iterator<IXExpression> iter = values.iterator(); iter.hasNext(); )
      {
        final IXExpression xe0 = iter.next();
        if(xe0.getNodeType() == IXASTNode.NULL_LITERAL) return true;
      }
    }
    return false;
  }

  /**
   * The key is the method signature with its declaring type. get runs the ValueCalculator only
   * when the key is absent, so each method's return statements are scanned at most once while the
   * entry is kept.
   */
  private static boolean methodReturnsNull(final IXMethodBinding ixmb) throws ExecutionException {
    final ABUBCache abubCache = CrossRuleCaches.getCacheInstance(ABUBCache.class, ABUBCache.getInstance());
    final String key = ixmb.getMethodSignatureWithDeclType(true);
    return abubCache.get(key, ABUBCache.loaderFor(ixmb));
  }
}
