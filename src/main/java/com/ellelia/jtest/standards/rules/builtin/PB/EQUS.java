package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs on method invocations checks if the variable type and the argument type
 * are compatible classes/interfaces.
 * <p>
 * Comparing an array with an
 * {@link com.ellelia.jtest.util.source.IJavaCommonTypeNames#JAVA_LANG_OBJECT Object} is accepted.
 * </p>
 * 
 */
public final class EQUS extends JavaRule {
  /**
   * A specialized version of JavaNodeChecker that checks for
   * comparing two things of different types, which always returns false.
   * <p>
   * Compares the class of the method invocation caller with the
   * class as the arg for the single argument.  If those classes
   * are incompatible classes/interfaces (and not involving Object)
   * then an error is reported.
   * </p>
   *
   */

  private final class BadEqualChecker implements IJavaNodeChecker {

    /**
     * Checks the class of the calling object against the compile time class of the 
     * single argument.
     */
    @Override
    public CheckType.CType check(
      Node node,
      IXASTNode javanode) {

      IXMethodInvocation method = (IXMethodInvocation)javanode;
      IXMethodBinding methBind = method.resolveMethodBinding();
      
      // Only resolved equals invocations are examined. All other method calls pass through
      // unreported.
      if (isNullBinding(methBind) || !RulesUtil.isEqualsMeth(methBind)) {
        return ICheckerType.FALSE;
      }
      
      IXTypeBinding operandClass = resolveOperandClass(method);
      IXTypeBinding argumentClass = resolveArgumentClass(method);
      
      //Check to see if either of the classes wasn't resolved.  If so, then don't try
      //to proceed.  
      if (isNullBinding(operandClass) || isNullBinding(argumentClass)) {
        return ICheckerType.FALSE;
      }

      // A null type on either side is reported with message 3 before any other comparison.
      if(operandClass.isNullType() || argumentClass.isNullType()){
        JtestError error= new JtestError(getPosition( method ),getErrorMessage(3));
        node.setAttribute("ERROR", error);
        return  ICheckerType.TRUE;
      }
      
      //compare an array to generic object is fine
      if(operandClass.isArray()&& IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(argumentClass.getQualifiedName())){
        return ICheckerType.FALSE;
      }
      
      //compare a generic object to an array is fine
      if(argumentClass.isArray()&& IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(operandClass.getQualifiedName())){
        return ICheckerType.FALSE;
      }
      
      // Anything involving generics is skipped. This covers parameterized types, wildcards, type
      // variables and captures on either side.
      if (isIgnoredParameterizedType(argumentClass, operandClass)) {
        return ICheckerType.FALSE;
      }
      
      String sOperand = operandClass.getName2();
      String sArgument = argumentClass.getName2();
      
      // Exactly one side being an array is reported with message 4, naming both types.
      if (argumentClass.isArray() ^ operandClass.isArray()) {
        JtestError error = new JtestError(getPosition(method), getErrorMessage(4, sOperand, sArgument));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }
      // for two arrays, compare their element types.
      if (operandClass.isArray() && argumentClass.isArray()) {
        operandClass = operandClass.getElementType();
        argumentClass = argumentClass.getElementType();
        //now do the standard tests.
      }
      boolean isMatch = classMatching(argumentClass, operandClass);
      if (!isMatch) {
        if (operandClass.getName().length() == 0) {
          // an unnamed operand class is reported through its superclass.
          IXTypeBinding superclass = operandClass.getSuperclass();
          if (superclass != null) {
            JtestError error = new JtestError(getPosition(method), getErrorMessage(2, superclass.getName(), sArgument));
            node.setAttribute("ERROR", error);
          }
        } else {
          String operName = operandClass.getQualifiedName();
          String arguName = argumentClass.getQualifiedName();
          // A failed match between types with the same qualified name is not reported.
          if (operName.equals(arguName)) {
            return ICheckerType.FALSE; //operand class and argument class have the same qualified name
          }
          JtestError error = new JtestError(getPosition(method), getErrorMessage(1, operandClass.getName2(), argumentClass.getName2()));
          node.setAttribute("ERROR", error);
        }

        return ICheckerType.TRUE;
      } else {
        // if they match, then check the variable names if applicable.
        IXExpression caller = method.getExpression();
        IXVariableBinding callerBind = null;
        if (caller != null) {
          callerBind = RulesUtil.getVariableBinding(caller);  
        }
        List<IXExpression> arguments = method.arguments();
        //just get the first argument and compare against it.  There should only be one argument for .equals 
        IXExpression arg = arguments.get(0); 
        IXVariableBinding argBind = RulesUtil.getVariableBinding(arg);
        String sDeclaring = methBind.getDeclaringClass().getQualifiedName2();
        // When the types match but the receiver and argument are different resolved variables,
        // their assignments decide the outcome.
        if (!isNullBinding(callerBind) && !isNullBinding(argBind) && !callerBind.equals(argBind)) {
          // if they're not the same variable and one is a field or param, then ok they could be equivalent
          // if their assignment points to the same thing.
          if (callerBind.isParameter() || argBind.isParameter()) {
            return ICheckerType.FALSE;
          }
          if (callerBind.isField() || argBind.isField()) {
            return ICheckerType.FALSE;
          }
          // if not parameter or field, we need to simulate that method invocation:
          // if it's inside != Object.equals() we don't care.
          if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(sDeclaring)) {
            // Object.equals(): report if each variable has a single assignment of the same kind

            IXTypeDeclaration typeDecl = method.getEnclosingNode(new int[] { IXASTNode.TYPE_DECLARATION });
            if (typeDecl != null) {
              Set<IXVariableBinding> varBinds = new HashSet<IXVariableBinding>();
              varBinds.add(callerBind);
              varBinds.add(argBind);

              // Assignments are collected for both variables across the enclosing type
              // declaration.
              Map<IXVariableBinding, List<IXExpression>> assignMap = RulesUtil.getAssignmentMap(varBinds, typeDecl, true);
              
              List<IXExpression> callerAssign = assignMap.get(callerBind);
              List<IXExpression> argAssign = assignMap.get(argBind);
              // This reports, with message 5, only when each variable has exactly one assignment
              // and both assignments are of the node kind tested. Missing or multiple assignments
              // are not reported.
              if (callerAssign != null && argAssign != null &&
                callerAssign.size() == 1 && argAssign.size() == 1 &&
                callerAssign.get(0).getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION &&
                argAssign.get(0).getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
                JtestError error = new JtestError(getPosition(method), getErrorMessage(5));
                node.setAttribute("ERROR", error);
                return ICheckerType.TRUE;

              }

            }
          }
          return ICheckerType.FALSE;
        }
        return ICheckerType.FALSE;
      }
    }

    /**
     * Returns true if the two classes are compatable
     * @param argumentClass
     * @param operandClass
     * @return
     */
    private boolean classClassCompare(IXTypeBinding operandClass, IXTypeBinding argumentClass) {

      
      // Unresolved types are treated as incompatible here, although check() has already returned
      // on them.
      if (isNullBinding(operandClass) || isNullBinding(argumentClass)) {
       return false;
      }

      /* a primitive compared with an Object is accepted */
      if ((argumentClass.isPrimitive() && IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(operandClass.getQualifiedName2())) ||
        (operandClass.isPrimitive() && IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(argumentClass.getQualifiedName2()))) {
        return true;
      }      
        
      IXTypeBinding upOperandClass = operandClass;
      IXTypeBinding upArgumentClass = argumentClass;
      
      // The first loop walks the argument's superclass chain looking for the operand type. The
      // second loop walks the operand's chain looking for the argument type. For example, String
      // vs Object matches in the second loop, because Object is a superclass of String.
      while (upArgumentClass != null) {
        if (operandClass.equals(upArgumentClass)) {
          return true;
        }
        if (RulesUtil.isCompatibleClasses(operandClass, upArgumentClass)) {
          return true;
        }
        upArgumentClass = upArgumentClass.getSuperclass();
      }

      while (upOperandClass != null) {
        if (argumentClass.equals(upOperandClass)) {
          return true;
        }
        if (RulesUtil.isCompatibleClasses(upOperandClass, argumentClass)) {
          return true;
        }
        upOperandClass = upOperandClass.getSuperclass();
      }
      return false;

    }

    /**
     * Returns true if the class is assignment compatible with the
     * interface, for a class and an interface
     * @param operandClass
     * @param argumentClass
     * @return
     */
    private boolean classInterfaceCompare(IXTypeBinding operandClass, IXTypeBinding argumentClass) {
     
      if (isNullBinding(operandClass) || isNullBinding(argumentClass)) {
        return false;  
      }
      
      // Assignability is tested from the class side toward the interface side.
      if (argumentClass.isClass()) {
        return argumentClass.isAssignmentCompatible(operandClass);
      } else {
        return operandClass.isAssignmentCompatible(argumentClass);
      }

    }

    /**
     * Find the appropiate comparison method
     * @param argumentClass
     * @param operandClass
     * @return
     */
    private boolean classMatching(IXTypeBinding argumentClass, IXTypeBinding operandClass) {
      if (isNullBinding(argumentClass) || isNullBinding(operandClass) ) {
        return false;
      }
        // first, find out if we're comparing two classes
        if (!argumentClass.isInterface() && !operandClass.isInterface()) {
          return classClassCompare(operandClass, argumentClass);
        }
        // Two interfaces always match, since a single class can implement both.
        if (argumentClass.isInterface() && operandClass.isInterface()) {
          return true;
        }

        // one is an interface and the other a class; a non-final class
        // may have a subclass implementing the interface.
        if (argumentClass.isInterface()) {
          if (!XModifierUtil.isFinal(operandClass.getModifiers())) {
            return true;
          }
        } else {
          if (!XModifierUtil.isFinal(argumentClass.getModifiers())) {
            return true;
          }
        }

        return classInterfaceCompare(operandClass, argumentClass);
    }
    
    private boolean isIgnoredParameterizedType(IXTypeBinding argType, IXTypeBinding operandType) {
      if (argType.isParameterizedType() || argType.isWildcardType() ||
        argType.isTypeVariable()) {
        return true;
      }
      if (operandType.isParameterizedType() || operandType.isWildcardType() ||
        operandType.isTypeVariable()) {
        return true;
      }
      if (argType.isCapture() || operandType.isCapture()) {
        return true;
      }
      return false;
    }

    /**
     * Resolves the argument class of the method invocation equals call
     * 
     * Note: there should be exactly one argument here since we only get here
     * if it's an equals() method, which has exactly one argument, but we quadruple 
     * check anyway. 
     * 
     * @param method
     * @return
     */
    private IXTypeBinding resolveArgumentClass(IXMethodInvocation method) {
      List<IXExpression> arguementList = method.arguments();
      // Any argument count other than one yields null, and check() then reports nothing.
      if(arguementList != null && arguementList.size() == 1)
      {
        IXExpression argument = arguementList.get(0);
        IXTypeBinding argumentClass = argument.resolveTypeBinding();
        if (!isNullBinding(argumentClass)) {
          return argumentClass;
        }
      }
      return null;
    }

    /**
     * Resolves the class of the field or variable the equals() call is called on
     *  ie in an equals call of a.equals(b) this returns the class of a.
     *  
     * @param method MethodInvocation to get binding for.
     * @return the class binding for the method
     */
    private IXTypeBinding resolveOperandClass(IXMethodInvocation method) {
      IXTypeBinding callingObjectBinding;
      // First, get the calling objects class (the calling object is the
      // object in front of the method: object.same(object);
      //
      // If there isn't an explicit expr, then we know it's a this pointer.
      // expressions specify 'this' explicitly, methods without expressions
      // are using the implicit this pointer (unless they're static, which we
      // know they are not if it's an equals() method)
      if (method.getExpression() != null) {
        callingObjectBinding = method.getExpression().resolveTypeBinding();
      } else {
        // Without a receiver, the nearest enclosing node of either kind tested is read as a type
        // declaration or an anonymous class declaration.
        IXASTNode parentNode = method.getEnclosingNode(new int[] { IXASTNode.TYPE_DECLARATION, IXASTNode.ANONYMOUS_CLASS_DECLARATION });

        if (parentNode == null) {
          // should never happen (?)
          callingObjectBinding = null;
        } else if (parentNode.getNodeType() == IXASTNode.TYPE_DECLARATION) {
          callingObjectBinding = ((IXTypeDeclaration)parentNode).resolveBinding();
        } else {
          callingObjectBinding = ((IXAnonymousClassDeclaration)parentNode).resolveBinding();
        }
      }
      return callingObjectBinding;
    }

  }

  /**
   * Method invocations are checked; only equals calls are reported.
   */
  private final static int[] METH_INVS = { IXASTNode.METHOD_INVOCATION };

  public EQUS( JtestRuleTemplate ruleTemplate ){
	  super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }

	/**
	 * Sets the node checker
	 */
	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new BadEqualChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());

	}
}
