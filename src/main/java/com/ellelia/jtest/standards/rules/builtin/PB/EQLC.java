package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

/*
 * Runs on MethodDeclarations which are .equals or .compareTo and checks if
 * they use instanceof or getClass() within them, useful to make sure other 
 * clases are compatible.
 * Takes the following parameters:
 * 1: b: boolean parameter for equals methods: whether to check  
 * 2: b: boolean parameter for compareTo methods: whether to check
 * 3: b: boolean ignore first parameter of Comparable&lt;T&gt;, suppressing type error.
 * 
 */
public class EQLC extends AbstractParameterizedRule implements IJtestLogger {
  private final class InstanceOfChecker implements IJavaNodeChecker, IJtestLogger {

    @Override
    public CheckType.CType check(
      Node node,
      IXASTNode javanode) {
       // javanode should either be an equals or compareTo method.
      IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
      // Abstract and interface methods have no body, so there is nothing to inspect and nothing is
      // reported.
      IXBlock body = mdecl.getBody();
      
      if (body == null) {
        //no body, no error.
        return FALSE;
      }
      
      // check to make sure it's a method we should check.
      IXMethodBinding mbind = mdecl.resolveBinding();
      // The method must be an equals or compareTo that is enabled by the rule's parameters. Any
      // other method declaration is skipped.
      if (isNullBinding(mbind) || !isCheckedMethod(mbind)) {
        return FALSE;
      }
      
      if(hasAcceptedMethod(mdecl)){
        return FALSE;
      }
      
      //we had no valid instanceof, error.
      IXSimpleName name = mdecl.getName();
      String sName = name.getIdentifier();
      // The message index is _acceptableWays + 1. Setting 0 selects message 1, 1 selects message
      // 2, and 2 (both) selects message 3.
      JtestError error = new JtestError(getPosition(name), getErrorMessage(_acceptableWays + 1, sName));
      node.setAttribute("ERROR", error);
      return TRUE;
    }

    /**
     * Returns true if the passed methodDecl uses instanceOf/getClass where appropriate
     * @param mdecl
     * @return
     */
    private boolean hasAcceptedMethod(IXMethodDeclaration mdecl) {
  
      if (mdecl == null) {
        return false;
      }
      IXMethodBinding mbind = mdecl.resolveBinding();
      // The binding and method-kind checks are repeated here because this method also runs on
      // super declarations reached by recursion, not only on the head node.
      if (isNullBinding(mbind) || !isCheckedMethod(mbind)) {
        return false;
      }
      // check for instanceof/getclass().
      IXBlock body = mdecl.getBody();
      if (body == null) {
        return false;
      }
      List<IXSingleVariableDeclaration> params = mdecl.parameters();
      
      // The first step finds whether any name in the body resolves to one of the method's
      // parameters. Only bindings are compared, not spellings.
      List<IXSimpleName> names = body.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      Iterator<IXSimpleName> iter = names.iterator();
      boolean canCheck = false;
      while (iter.hasNext()) {
        IXSimpleName sn = iter.next();
        Iterator<IXSingleVariableDeclaration> piter = params.iterator();
        while (piter.hasNext()) {
          IXSingleVariableDeclaration p = piter.next();
          IXSimpleName pn = p.getName();
          IXBinding pb = pn.resolveBinding();
          if (!isNullBinding(pb) && pb.equals(sn.resolveBinding())) {
            canCheck = true;
            break;
          }
        }
        if (canCheck) {
          break;
        }
      }
      
      // If the body never refers to a parameter, the method is accepted as is and no getClass or
      // instanceof is required.
      if (!canCheck) {
        //we don't use the argument at all
        return true;
      }
      
      //in acceptableways 0 and 2 or both we check getClass
      if(_acceptableWays==0||_acceptableWays==BOTH_INDEX){
        // Any getClass() invocation anywhere in the body counts. The invocation's receiver is not
        // checked.
        List<IXMethodInvocation> methInvs = body.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
  
        int size = methInvs.size();
        for (int i = 0; i < size; i++) {
          IXMethodInvocation methInv = methInvs.get(i);
          if (RulesUtil.isGetClassMethod(methInv)) {
            return true;
          }
        }
      }
      
      //in acceptableways 1 and 2 or both we check instanceof
      if(_acceptableWays==INSTANCE_OF_INDEX||_acceptableWays==BOTH_INDEX){
        // Any node of the listed kinds anywhere in the body is enough. What it tests is not
        // examined.
        List<IXExpression> instanceOfs = body.findNodes(new int[] { IXASTNode.INSTANCEOF_EXPRESSION, IXASTNode.PATTERN_INSTANCEOF_EXPRESSION });
        if(!instanceOfs.isEmpty()){
          return true;
        }
      }

      // no good, check super.equals(o) to see if it contains an instanceof.
      List<IXSuperMethodInvocation> superMethods = body.findNodes(new int[] { IXASTNode.SUPER_METHOD_INVOCATION });
      Iterator<IXSuperMethodInvocation> superMethodIter = superMethods.iterator();
      while (superMethodIter.hasNext()) {
        IXSuperMethodInvocation smv = superMethodIter.next();
        IXMethodBinding smb = smv.resolveMethodBinding();

        if (!isNullBinding(smb) && isCheckedMethod(smb)) {
          try {
            IXMethodDeclaration smdecl = smb.getMethodDeclaration();
            if (hasAcceptedMethod(smdecl)) {
              return true;
            }
          } catch (Exception e) {
            // A super method whose declaration cannot be fetched is logged and skipped. The
            // remaining super calls are still tried.
            warn(e);
          }
        }
      }
      // no accepted check found, neither here nor in a super method.
      return false;
    }
    
    /**
     * Returns true if the passed method is one of our selected methods to check.
     * @param methBind
     * @return
     */
    private boolean isCheckedMethod(IXMethodBinding methBind) {
      // _checkEquals and _checkCompareTo come from the rule's parameters, so with both off no
      // method is ever checked.
      if ((_checkEquals && RulesUtil.isEqualsMeth(methBind)) ||
          (_checkCompareTo && isCompareToMethod(methBind))) {
        return true;
      }
      return false;
    }
    
    /**
     * Returns true if the passed method is a compareTo method that overrides
     * a method of Comparable and whose declaring class implements Comparable.
     * @param methBind  The method binding.
     * @return
     */
    
    private boolean isCompareToMethod(IXMethodBinding methBind) {

      // Only a compareTo with one parameter and an integer return type is considered.
      // isIntegerReturnType throws if the return type is unresolved, and the exception leaves
      // check().
      if(COMPARETO.equals(methBind.getName()) && methBind.getParameterTypes().length == 1
          && isIntegerReturnType(methBind))
      {
        // now check if we override a method in the Comparable interface for
        // the same type.
        boolean isComparableImpl = false;
        // The method must override something declared by Comparable, compared by erased name, so
        // Comparable<T> and raw Comparable both match.
        List<IXMethodBinding> overridden = methBind.getOverriddenMethodBindingList(false, false);
        Iterator<IXMethodBinding> iter = overridden.iterator();
        while (iter.hasNext()) {
          IXMethodBinding overriddenMethBind = iter.next();
          IXTypeBinding typeBind = overriddenMethBind.getDeclaringClass();
          String sQN = typeBind.getErasure().getQualifiedName2();
          if (JAVA_LANG_COMPARABLE.equals(sQN)) {
            isComparableImpl = true;
            break;
          }
        }

        if (!isComparableImpl) {
          // no comparable method, no check.
          return false;
        }

        // we check to make sure it's a Comparable<T> for the same type.
        // check to see if the super interfaces have Comparable in them.
        IXTypeBinding typeBind = methBind.getDeclaringClass();

        // The declaring type's interface hierarchy must also contain Comparable. The first
        // Comparable found decides the result.
        List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
        Iterator<IXTypeBinding> hierIter = hier.iterator();
        while (hierIter.hasNext()) {
          IXTypeBinding ifaceBind = hierIter.next();
          String sQN = ifaceBind.getErasure().getQualifiedName2();
          if (JAVA_LANG_COMPARABLE.equals(sQN)) {
            // With the ignore parameter set, Comparable<Foo> is not checked, while
            // Comparable<Object> and raw Comparable still are.
            if(_ignoreCompareToParam && isParameterizedType(ifaceBind))
            {
              return false;
            }
            return true;
          }
        }
      }
      return false;
    }

    private boolean isIntegerReturnType(IXMethodBinding methodBinding) {
      IXTypeBinding returnType = methodBinding.getReturnType();

      if(returnType == null) {
        throw new IllegalStateException("Return type cannot be null for: " + methodBinding.getFullyQualifiedName());
      }

      return returnType.isIntegerType();
    }

    private boolean isParameterizedType(IXTypeBinding typeBind) {
      IXTypeBinding[] typeArgBinds = typeBind.getTypeArguments();
      // A type counts as parameterized only with exactly one type argument that is not Object.
      // With no arguments, or with Object, it counts as unparameterized.
      if (typeArgBinds != null && typeArgBinds.length == 1) {
        IXTypeBinding typeArgBind = typeArgBinds[0];
        String typeArgQualifiedName = typeArgBind.getQualifiedName2();
        return !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(typeArgQualifiedName);
      }
      return false;
    }

    
  }

  private static final int[] METH_DECLS = { IXASTNode.METHOD_DECLARATION };
  
  public static final String IGNORE_COMPARETO_PARAM = "IGNORE_COMPARETO_PARAM";
  public static final String COMPARETO = "compareTo";
  public static final String JAVA_LANG_COMPARABLE = "java.lang.Comparable";

  
  /** classifier for checking if an instanceof is used */
  public final static String INSTANCE_OF = "PB.EQL2";

  /** classifier saying getClass is used */
  public final static String GET_CLASS_PARAM = "PB.EQL";

  public final static String BOTH = "BOTH";

  public final static String ACCEPTABLE_WAYS = "ACCEPTABLE_WAYS";
  public final static String CHECK_EQUALS = "CHECK_EQUALS";
  public final static String CHECK_COMPARETO = "CHECK_COMPARETO";

  public final static boolean CHECK_EQUALS_DEFUALT = true;
  public final static boolean CHECK_COMPARETO_DEFAULT = false;
  public final static boolean IGNORE_COMPARETO_PARAM_DEFAULT = true;
  
  
  // Indexes for parameters
  private static final int GET_CLASS_INDEX = 0;
  private static final int INSTANCE_OF_INDEX = 1;
  public static final int BOTH_INDEX = 2;
  
  //Acceptable ways that the user has set in preferences
  int _acceptableWays = GET_CLASS_INDEX;
  /**
   * These defaults are overwritten in build() by the stored preference values.
   */
  boolean _checkEquals = false;
  boolean _checkCompareTo = CHECK_COMPARETO_DEFAULT;
  boolean _ignoreCompareToParam = false;
  
  public EQLC( JtestRuleTemplate ruleTemplate ){
	  super(ruleTemplate);
  }

  /**
   * Sets the node checker
   */
  @Override
  protected void build(Node head_node) {    
    head_node.setNodeChecker(new InstanceOfChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    
    // ACCEPTABLE_WAYS is expected to be GET_CLASS_INDEX, INSTANCE_OF_INDEX or BOTH_INDEX. Any
    // other value matches neither branch, so only super calls can satisfy the check.
    _acceptableWays = getIntStoreValue(ACCEPTABLE_WAYS);
    _checkEquals = getBooleanStoreValue(CHECK_EQUALS);
    _checkCompareTo = getBooleanStoreValue(CHECK_COMPARETO);
    _ignoreCompareToParam = getBooleanStoreValue(IGNORE_COMPARETO_PARAM);

  }


  /**
   * Sets the head node types
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }

}
