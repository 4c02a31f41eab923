/*
 * Reports method and lambda parameters that are never referenced. The rule uses method
 * declarations and lambdas as head nodes, and chains a child node that matches parameter-like
 * declarations and drops those under a catch clause. MethodChecker decides which methods are
 * examined at all, using the visibility options and a series of exclusions. ParamError then
 * collects resolved simple names beneath the head node and keys them by definition; a key counts
 * as used only once it has been met a second time. For methods, a name passed straight into a
 * recursive call of the same method does not count, unless the recursion chain reaches a parameter
 * that is used elsewhere. The checkers and error display read option fields that build fills from
 * the rule store; before build runs, those fields hold the DEFAULT_ values.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * UP
 *     Checks that method and lambda parameters are used.
 */
public final class UP extends AbstractParameterizedRule {

  /**
   * DONT_CARE when any ancestor of the declaration, up to the root, has node type CATCH_CLAUSE.
   * Otherwise TRUE.
   */
  private final class ParamChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {

      // The loop climbs through every ancestor up to the root, not just the direct parent, so a
      // declaration anywhere beneath a catch clause is excluded, however deep it sits.
      final IXVariableDeclaration param = (IXVariableDeclaration) javanode;
      IXASTNode parent = param.getParent();
      while (parent != null) {
        if (parent.getNodeType() == IXASTNode.CATCH_CLAUSE) {
          return ICheckerType.DONT_CARE;
        }
        parent = parent.getParent();
      }
      return ICheckerType.TRUE;
    }
  }

  /**
   * Returns at the first condition that disqualifies the method, in this order: visibility,
   * unresolved binding, missing or interface declaring class, abstract or native, main,
   * overriding, and then a trivial body.
   */
  private final class MethodChecker implements IJavaNodeChecker {
   
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
    	// Lambdas pass here without any test; whether their parameters are reported is decided
    	// later, in the error display, by CHECK_LAMBDA.
    	if (javanode.getNodeType() == IXASTNode.LAMBDA_EXPRESSION) { // lambda expression
    		return ICheckerType.TRUE;
    	}
    	
      final IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      // With the default options, a protected method yields FALSE here, because CHECK_PROTECTED
      // defaults to false, while public, private and package-private methods go on to the next
      // tests.
      if (!isCheckType(mdecl.getModifiers())) {
        return ICheckerType.FALSE;
      }
      final IXMethodBinding mb = mdecl.resolveBinding();
      if (isNullBinding(mb)) {
        return ICheckerType.DONT_CARE; // broken code 
      }
      
      final IXTypeBinding tb = mb.getDeclaringClass();
      if (isNullBinding(tb) || tb.isInterface()) {
        return ICheckerType.DONT_CARE;
      }
      
      final int modifier = mb.getModifiers();
      if (XModifierUtil.isAbstract(modifier) || XModifierUtil.isNative(modifier) ) {
        return ICheckerType.DONT_CARE;
      }
      
      if (RulesUtil.isMain(mb)) {
        // ignore the 'main' method
        return ICheckerType.DONT_CARE;
      }
      
      // A method whose binding resolves to an overridden method is left out, whatever its
      // visibility or body.
      final IXMethodBinding mbOver = mb.getOverriddenMethodBinding(false, false);

      if (!isNullBinding(mbOver)) {
        return ICheckerType.DONT_CARE;
      }
      
      // With the default CHECK_EMPTY of false, `int id(int a) { return a; }` is skipped: a lone
      // return statement counts as empty even when it reads the parameter.
      if (!_checkEmpty && isEmpty(mdecl)) {
        return ICheckerType.DONT_CARE;
      }
      
      return ICheckerType.TRUE;
    }
    
    /**
     * Exactly one of the four flags is set; a method with none of the public, protected or private
     * modifiers is treated as package-private. The result is true only when the option for that
     * one visibility is on.
     */
    private boolean isCheckType( final int modifiers) {
      boolean isPublic = false;
      boolean isProtected = false;
      boolean isPrivate = false;
      boolean isPackage = false;
      
      if(XModifierUtil.isPublic(modifiers)){
          isPublic = true;
      } else if (XModifierUtil.isProtected(modifiers)) {
          isProtected = true;
      } else if (XModifierUtil.isPrivate(modifiers)) {
          isPrivate = true;
      } else {
          isPackage = true;
      }
      
      if(_checkPublic && isPublic) return true;
      if(_checkProtected && isProtected) return true;
      if(_checkPrivate && isPrivate) return true;
      return _checkPackage && isPackage;
    }
    
    
    /**
     * A missing body, an empty block, or a single statement of node type RETURN_STATEMENT or
     * THROW_STATEMENT counts as empty.
     */
    private boolean isEmpty(final IXMethodDeclaration mdecl) {
      final IXBlock body = mdecl.getBody();
      if (body == null || body.isEmptyBlock()) {
        return true;
      }
      final List<IXStatement> statements = body.statements();
      if (statements.isEmpty()) {
        return true;
      }
      
      if (statements.size() == 1) {
        final IXStatement statement = statements.get(0);
        if (statement.getNodeType() == IXASTNode.RETURN_STATEMENT || statement.getNodeType() == IXASTNode.THROW_STATEMENT) {
          return true;
        }
      }
      
      return false;
    }
  }

  /**
   * Returns node types of IXASTNode most tightly encapsulating the code which violates the rule.
   *
   * @return the node types most tightly encapsulating the offending code
   */
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Wires a two-level chain. The head node gets the method checker and the error display, and
   * next() attaches the parameter node so that parameters are matched beneath each accepted head.
   */
  protected void build( Node headNode) {
    
    // The child node matches both single-variable declarations and declaration fragments, and it
    // takes this rule and the head node's file path.
    final Node param =
        new Node<IXASTNode, IXCompilationUnit>(
        new int[]{ IXASTNode.SINGLE_VARIABLE_DECLARATION, IXASTNode.VARIABLE_DECLARATION_FRAGMENT },
          this, headNode.getFilePath());
    param.setNodeChecker(new ParamChecker());

    headNode.setNodeChecker(new MethodChecker());
    headNode.setErrorDisplay(new ParamError());

    // Execute operations to identify remaining (param) nodes.
    headNode.next( param);
    
    // initialize options for rule
    _checkPublic    = getBooleanStoreValue( "CHECK_PUBLIC");
    // Each option read replaces the DEFAULT_ initializer of its field. The visibility keys are
    // literal strings, while the remaining keys use the public constants below.
    _checkProtected = getBooleanStoreValue( "CHECK_PROTECTED");
    _checkPackage   = getBooleanStoreValue( "CHECK_PACKAGE");
    _checkPrivate   = getBooleanStoreValue( "CHECK_PRIVATE");
    _checkRead      = getBooleanStoreValue( CHECK_READ);
    _checkEmpty     = getBooleanStoreValue( CHECK_EMPTY);
    _checkLambda    = getBooleanStoreValue( CHECK_LAMBDA);
  }

  // method declarations and lambda expressions
  private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_DECLARATION, IXASTNode.LAMBDA_EXPRESSION };

  /**
   * Store key for the option under which a plain assignment to a primitive parameter does not
   * count as a use.
   */
  public static final String CHECK_READ = "CHECK_READ";

  /**
   * Store key for the option that keeps methods with trivial bodies subject to the rule.
   */
  public static final String CHECK_EMPTY = "CHECK_EMPTY";

  /**
   * Store key for the option that turns on reporting of unused lambda parameters.
   */
  public static final String CHECK_LAMBDA = "CHECK_LAMBDA";
  
  /* The default value for CHECK_PUBLIC. */
  public static final boolean DEFAULT_CHECK_PUBLIC = true;
  
  /* The default value for CHECK_PROTECTED. */
  public static final boolean DEFAULT_CHECK_PROTECTED = false;
  
  /* The default value for CHECK_PACKAGE. */
  public static final boolean DEFAULT_CHECK_PACKAGE = true;
  
  /* The default value for CHECK_PRIVATE. */
  public static final boolean DEFAULT_CHECK_PRIVATE = true;
  
  /* The default value for CHECK_READ. */
  public static final boolean DEFAULT_CHECK_READ = false;
  
  /* The default value for CHECK_EMPTY. */
  public static final boolean DEFAULT_CHECK_EMPTY = false;
  
  public static final boolean DEFAULT_CHECK_LAMBDA = true;
  
  // state information for each rule checker instance
  private boolean _checkPublic    = DEFAULT_CHECK_PUBLIC;
  private boolean _checkProtected = DEFAULT_CHECK_PROTECTED;
  private boolean _checkPackage   = DEFAULT_CHECK_PACKAGE;
  private boolean _checkPrivate   = DEFAULT_CHECK_PRIVATE;
  private boolean _checkRead      = DEFAULT_CHECK_READ;
  private boolean _checkEmpty     = DEFAULT_CHECK_EMPTY;
  private boolean _checkLambda    = DEFAULT_CHECK_LAMBDA;


  // ================= Constructors and Methods ======================

  /**
   * Class constructor
   */
  public UP( final JtestRuleTemplate ruleTemplate){
   super( ruleTemplate);
  }  
  
  /**
   * Turns a head node that passed MethodChecker into errors. Each error is placed at the
   * parameter's name and uses message 1 with the identifier.
   */
  private final class ParamError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors( final List<IXASTNode> whole, final Node<IXASTNode, IXCompilationUnit> head_node) throws Exception {
      final List<JtestError> errors = new ArrayList<JtestError>();
      // For methods, a parameter is reported when its definition key is absent from the usage set.
      // A parameter whose binding does not resolve is skipped rather than reported.
      if (head_node.getCurrentJavaNode().getNodeType() != IXASTNode.LAMBDA_EXPRESSION) {
        final IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) head_node.getCurrentJavaNode();
        final Set<String> usage = getLocalVariableReferences(methodDeclaration);
        
        // getLocalVariableReferences returns null when any parameter binding is unresolved; in
        // that case the method yields null instead of an error list.
        if (usage == null) {
          return null;
        }
        final List<IXSingleVariableDeclaration> params = methodDeclaration.parameters();
        
        for (IXSingleVariableDeclaration param : params) {
          
          final IXSimpleName name = param.getName();
          final IXVariableBinding vb = param.resolveBinding();
          if (isNullBinding(vb)) {
              continue;
          }

          JtestError error = null;
          final String def = RulesUtil.getDefinition( vb  );
          
          if (!usage.contains(def)) {
            error = new JtestError( getPosition( name), getErrorMessage(1, name.getIdentifier()));
            errors.add( error);
          }
        }
      } else if (_checkLambda){
        // When the head is a lambda and CHECK_LAMBDA is off, nothing is added, and the empty list
        // is converted and returned.
        findLambdaUnusedParams(head_node.getCurrentJavaNode(), errors);
      }

      return toJtestErrorArray( errors);
    }
    
    /**
     * For `(a, b) -> a`, the name a occurs twice and b occurs once, so only b is reported. A
     * parameter whose name occurs just once among the lambda's simple names, for example only in
     * its own declaration, never reaches lambdaUsage.
     */
    private void findLambdaUnusedParams(IXASTNode lambda, List<JtestError> errors) {
      Set<String> lambdaUsage = new LinkedHashSet<String>();
      Set<String> lambdaTotal = new LinkedHashSet<String>();

      final Collection<IXASTNode> simpleNames = getNodes(new int[]{IXASTNode.SIMPLE_NAME}, null, lambda);
      for (IXASTNode simple : simpleNames) {
        final IXSimpleName simpleName = (IXSimpleName) simple;

        final IXBinding binding = simpleName.resolveBinding();
        if (isNullBinding(binding)) {
            continue;
        }
        if(binding.getKind() != IXBinding.VARIABLE) { // only variable bindings
          continue;
        }
        final IXVariableBinding vb = (IXVariableBinding) binding;
        if (vb.isField()) {
          continue;
        }
        String definition = RulesUtil.getDefinition(vb);
        // The first occurrence of a definition only enters lambdaTotal. A later occurrence moves
        // it into lambdaUsage, so membership in lambdaUsage means the definition was met at least
        // twice.
        if(lambdaTotal.contains(definition)) {
         lambdaUsage.add(definition);
        }
        lambdaTotal.add(definition);
      }
      
      final IXLambdaExpression lambdaExpr = (IXLambdaExpression) lambda;
      List<IXVariableDeclaration> lambdaParameters = lambdaExpr.parameters();
      for (IXVariableDeclaration param : lambdaParameters) {
        String paramDef = RulesUtil.getDefinition(param.resolveBinding());
        if(!lambdaUsage.contains(paramDef)) {
          final JtestError error = new JtestError( getPosition( param.getName()), getErrorMessage(1, param.getName().getIdentifier()));
          errors.add( error);
        }
      }
    }
  }

  /**
   * Counts local references by definition key with the same second-occurrence rule used for
   * lambdas. Fields and non-variable bindings are skipped, and so is a primitive that is only
   * assigned when CHECK_READ is on. A parameter passed straight into a recursive call is recorded
   * in recursiveData instead of being counted.
   */
  private Set<String> getLocalVariableReferences(final IXMethodDeclaration mdecl) {
    final List<IXSingleVariableDeclaration> parameters = mdecl.parameters();
    final int size = parameters.size();
    final IXVariableBinding[] paramBinds = new IXVariableBinding[size];
    for (int i = 0; i < size; i++) {
      IXSingleVariableDeclaration param = parameters.get(i);
      paramBinds[i] = param.resolveBinding();
      if (paramBinds[i] == null) {
        return null; /* broken code */
      }
    }
    // The array is indexed by parameter position. Each slot holds the argument positions of
    // recursive calls that the parameter is passed to, and a slot stays null when the parameter
    // never appears as such an argument.
    final Set<Integer>[] recursiveData = new Set[paramBinds.length];
    final Collection<IXASTNode> nodes = getNodes( new int[]{IXASTNode.SIMPLE_NAME}, null, mdecl);
    
    Set<String> usage = new HashSet<String>();
    Set<String> total = new HashSet<String>();
    
    for (IXASTNode node : nodes) {
      final IXSimpleName simple_name = (IXSimpleName) node;
      IXBinding b = simple_name.resolveBinding();
      if (isNullBinding(b)) {
        continue;
      }
      final IXASTNode parent = simple_name.getParent();
      int kind = b.getKind();

      if (parent != null) {
        if (parent.getNodeType() == -132) {
          continue;
        }

        // With CHECK_READ, a primitive variable that is only assigned, as in `p = 0;` when the
        // assignment's parent has node type EXPRESSION_STATEMENT, does not count as a use.
        if (_checkRead && isLHSAssign(parent, simple_name) && kind == IXBinding.VARIABLE) {
          // This cast is guarded by the variable-kind test in the enclosing condition, because the
          // general kind filter runs only after this block.
          IXVariableBinding vb = (IXVariableBinding) b;
          IXTypeBinding tb = vb.getType();
          if (tb.isPrimitive()) {
            continue;
          }
        }
      }
      
      if (kind != IXBinding.VARIABLE) {
        continue;
      }

      final IXVariableBinding vb = (IXVariableBinding) b;
      if (vb.isField()) {
        continue;
      }

      // Only the nearest enclosing invocation is examined. If it calls this same method and the
      // name is exactly one of its arguments, the occurrence is recorded as recursive and is not
      // counted toward usage.
      final IXMethodInvocation mInv = simple_name.getEnclosingNode( new int[]{IXASTNode.METHOD_INVOCATION});
      if (mInv != null && isRecursiveCall(mdecl, mInv)) {
        final List<IXExpression> arguments = mInv.arguments();
        if ( checkRecursion(recursiveData, paramBinds, arguments, simple_name, vb )) {
          continue;
        }
      }

      String def = RulesUtil.getDefinition(vb);
      if(total.contains(def)) {
       usage.add(def);
      }
      total.add(def);
    }

    // Second pass. A parameter seen only in recursive calls still counts as used if, by following
    // its argument positions, it reaches a parameter that is already used.
    final Set<IXVariableBinding> seen = new HashSet<IXVariableBinding>();

    for (int i = 0; i < paramBinds.length; i++) {
      IXVariableBinding paramBind = paramBinds[i];
      // Example: in `void f(int a, int b) { use(b); f(b, a); }`, recursiveData[0] is {1}, and b is
      // in usage through use(b), so a is added to usage as well. In `int g(int a) { return g(a);
      // }`, a reaches only itself, which is already seen, so a stays unused.
      Set<Integer> recursiveIndices = recursiveData[i];

      String def = RulesUtil.getDefinition(paramBind);
      if (!usage.contains(def) && recursiveIndices != null && !recursiveIndices.isEmpty()) {
        seen.clear();
        seen.add(paramBind);
        if (isUsedNonRecursive(paramBinds, seen, recursiveData, usage, i)) {
          usage.add(def);
        }
      }
    }

    return usage;
  }

  /**
   * A depth-first walk over recursiveData. The shared seen set, seeded by the caller with the
   * starting parameter, prevents endless loops on cycles such as f(b, a) together with f(a, b).
   * The walk returns true as soon as it visits a parameter whose key is in usage.
   */
  private boolean isUsedNonRecursive(IXVariableBinding[] paramBinds, Set<IXVariableBinding> seen,
      Set<Integer>[] recursiveData, Set<String> usage, int index) {
    final Set<Integer> recursiveIndices = recursiveData[index];
    if(recursiveIndices != null && !recursiveIndices.isEmpty()) {
      final Iterator<Integer> iter = recursiveIndices.iterator();
      while(iter.hasNext()) {
        Integer recursiveIndex = iter.next();
        
        int ri = recursiveIndex.intValue();
        IXVariableBinding paramBind = paramBinds[ri];
        if(seen.contains(paramBind)) {
          continue;
        }
        seen.add(paramBind);
        String def = RulesUtil.getDefinition(paramBind);
        if(usage.contains(def)) {
          return true;
        }
        if(isUsedNonRecursive(paramBinds, seen, recursiveData, usage, ri)) {
          return true;
        }
      }
      return false; 
    }
    
    return false;
  }
  
  /*
   * If the name is a parameter passed as an argument of a recursive call,
   * records the argument position for that parameter and returns true.
   */
  private static boolean checkRecursion(Set<Integer>[] recursiveData, final IXVariableBinding[] paramBinds,
      List args, IXSimpleName arg, IXVariableBinding argBind) {
    // paramSrc is the position of the parameter whose binding equals the name's binding. argTarget
    // is the position of the call argument that resolves to this very name node.
    int paramSrc = -1;
    Integer argTarget = null;

    for (int i = 0; i < paramBinds.length; i++) {
      if (argBind.equals(paramBinds[i])) {
        paramSrc = Integer.valueOf(i);
      }
    }
    
    // Matching is by node equality between the name and the expression that
    // RulesUtil.findExpression returns for each argument. If no argument matches, argTarget stays
    // null, false is returned, and the caller counts the name as a normal use.
    for (int i = 0; i < args.size(); i++) {
      final IXASTNode node = (IXASTNode) args.get(i);
      if(node instanceof IXExpression) {
        final IXExpression expr = RulesUtil.findExpression((IXExpression)node);
        if (arg.equals(expr)) {
          argTarget = Integer.valueOf(i);
        }
      }
    }
    
    // Both positions must be known. For f(b, a) inside f(int a, int b), the name a yields paramSrc
    // 0 and argTarget 1, so the value 1 is added to recursiveData[0].
    if (paramSrc != -1 && argTarget != null) {
      Set<Integer> targetSet = recursiveData[paramSrc];
      if (targetSet == null) {
        targetSet = new HashSet<Integer>();
        recursiveData[paramSrc] = targetSet;
      }
      targetSet.add(argTarget);
      
      return true;
    }
    
    return false;
  }

  /**
   * Return true if simpName is the LHS on the direct child of its parent.
   * @param parent must not be a parenthesize assign
   */
  private static boolean isLHSAssign(IXASTNode parent, final IXSimpleName simpName){
    // Requires a parent of node type ASSIGNMENT whose left side, ignoring parentheses, is a simple
    // name with the same identifier text, and whose own parent has node type EXPRESSION_STATEMENT.
    // Identifiers are compared by text, not by binding.
    if (parent.getNodeType() != IXASTNode.ASSIGNMENT) {
      return false;
    }

    final IXAssignment assign = (IXAssignment) parent;
    final IXExpression expr = assign.getLeftHandSide().getRidOfParenthesizedExpression(); // optional ingore paren
    if (expr.getNodeType() != IXASTNode.SIMPLE_NAME) {
      return false;
    }

    final IXSimpleName lhs = (IXSimpleName) expr;
    if (!lhs.getIdentifier().equals(simpName.getIdentifier())) {
      return false;
    }
    
    if(assign.getParent() == null) { // maybe broken new code
      return false;
    }
    
    if (assign.getParent().getNodeType() == IXASTNode.EXPRESSION_STATEMENT) {
      return true;
    };

    return false;
  }
  
  /**
   * Return true if MethodDeclaration and MethodInvocation refer to same method
   */
  private static boolean isRecursiveCall(final IXMethodDeclaration methDecl, final IXMethodInvocation methInv){

    // Recursion is recognized only when the two method bindings are equal, so a call to an
    // overload with a different signature is not treated as recursive.
    final IXMethodBinding methBind0 = methDecl.resolveBinding();
    final IXMethodBinding methBind1 = methInv.resolveMethodBinding();

    if (isNullBinding(methBind0)  ||  isNullBinding(methBind1) ) return false;      

    if( methBind0.equals(methBind1)){
      return true;
    }

    return false;
  }

}
