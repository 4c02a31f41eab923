/*
 * Flags method and constructor declarations whose declared access is wider than whole-program
 * analysis says they need. build reads four boolean options into fields and installs a
 * MethodChecker and a MethodError on the head node, so the option fields hold their values only
 * after build has run. The checker runs on each method declaration node. It applies the
 * exclusions, asks the subclass hook whether the declared modifier is one this rule targets, and
 * then compares it with the widest access demanded by usages and inheritance. On a report it
 * stores the method name and the needed keyword as node attributes, and MethodError reads them to
 * build the message.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.dpxm;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.api.AccessModifier;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.builtin.STRUTS.StrutsUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

abstract class AbstractDPxM extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger {
  
  private boolean _ignoreOverloaded;
  private static final String IGNORE_OVERLOADED = "IGNORE_OVERLOADED";
  
  private boolean _ignoreProtectedPPObj;
  private static final String IGNORE_PROTECTED_PP = "IGNORE_PROTECTED_PP";
  
  /**
   * When false, methods of anonymous or of local classes are skipped. With CHECK_ANONYMOUS on, an
   * anonymous class can also be reported on the inner-class path.
   */
  private boolean _checkAnonymous;
  private boolean _checkLocal;
  private static final String CHECK_ANONYMOUS = "CHECK_ANONYMOUS";
  private static final String CHECK_LOCAL = "CHECK_LOCAL";
  
  /**
   * These attribute keys are written by checkMethodDeclaration and read back by MethodError.
   */
  private static final String KEYWORD = "Keyword";
  private static final String METHOD = "Method";

  class MethodChecker implements IJavaNodeChecker, IJtestLogger {
    
    /**
     * Precondition: the list is non-empty, and the caller only passes lists of two or more. Each
     * binding's parameter types are compared with those of the first, so the result is true only
     * when every entry has the first one's signature.
     */
    private boolean hasAllSameParams(List<IXMethodBinding> overloaded) throws ParseException, BigFileException {
      IXMethodBinding xMethodBinding = overloaded.get(0);
      int size = overloaded.size();
      
      for (int i = 1; i < size; i++) {
        IXMethodBinding currBind = overloaded.get(i);
        if (!isSameParams(currBind.getParameterTypes(), xMethodBinding.getParameterTypes()))
        {
          return false;
        }
      }
      
      return true;
    }


    /**
     * Lists differ when their lengths differ or when either side has a null binary name. When two
     * binary names differ, equality of the two declarations' resources decides the result, and it
     * is false if either declaration is missing.
     */
    private boolean isSameParams(IXTypeBinding[] xTypeBindings1, IXTypeBinding[] xTypeBindings2) throws ParseException, BigFileException {
      
      if (xTypeBindings1.length != xTypeBindings2.length){
        return false;
      }
      
      for (int i = 0; i < xTypeBindings1.length; i++) {
        IXTypeBinding param1 = xTypeBindings1[i];
        IXTypeBinding param2 = xTypeBindings2[i];
        
        String binaryName1 = param1.getBinaryName();
        String binaryName2 = param2.getBinaryName();
        
        if (binaryName1 == null || binaryName2 == null){
          return false;  
        }
        if (!binaryName1.equals(binaryName2))
        {
          IXTypeDeclaration xTypeParam1 = param1.getTypeDeclaration();
          IXTypeDeclaration xTypeParam2 = param2.getTypeDeclaration();
          
          if (xTypeParam1 != null && xTypeParam2 != null)
          {
            return xTypeParam1.getResource().equals(xTypeParam2.getResource());
          }
          
          return false;
        }
      }
      
      return true;
    }

    /**
     * Returns TRUE, a violation, only when the method passes every exclusion, the subclass hook
     * accepts its declared modifier and checkMethodDeclaration finds it too accessible; every
     * other path returns FALSE.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXAbstractTypeDeclaration xAbstractTypeDeclaration = javanode.getEnclosingType2();
      // Collects names for which every method that findMethods returns has identical parameter
      // types. The set is rebuilt on each call, so each method node re-scans its whole enclosing
      // type.
      Set duplicates = new HashSet();
      if (_ignoreOverloaded) {
        IXTypeBinding xTypeBinding = xAbstractTypeDeclaration.resolveBinding();
        if (isNullBinding(xTypeBinding))
          return FALSE;
        
        IXMethodBinding[] xDeclaredMethodBindings = xTypeBinding.getDeclaredMethods();          
        
        for (IXMethodBinding xDeclaredMethodBinding : xDeclaredMethodBindings) {
          
          String name = xDeclaredMethodBinding.getName();
          List<IXMethodBinding> overloaded = xTypeBinding.findMethods(name, true);
          
          // A lookup that returns a single method is not an overload and adds nothing.
          if (overloaded.size() > 1) {
            try
            {
              if (hasAllSameParams(overloaded)){
                duplicates.add(name);
              }
            }
            catch (ParseException | BigFileException e)
            {
              // A parse failure only logs a warning and leaves that name out of the set, so its
              // methods are still checked.
              warn(e);
            }
          }
        }
      }
      // The cast relies on HEAD_NODES holding only METHOD_DECLARATION.
      IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javanode;
      IXSimpleName name = xMethodDeclaration.getName();
      if (_ignoreOverloaded) {
        String nameStr = name.getIdentifier();
        if (duplicates.contains(nameStr)) {
          return FALSE;
        }
      } 
      
      IXMethodBinding mb = xMethodDeclaration.resolveBinding();
      
      // Unresolved bindings and main entry points are never reported.
      if(isNullBinding(mb) || mb.isMain()){
    	  return FALSE;
      }
      
      // The subclass hook decides which declared modifiers this rule looks at at all.
      if (hasFieldRightAccessModifier(xMethodDeclaration)){
    	  if(checkMethodDeclaration(node, xMethodDeclaration, _ignoreProtectedPPObj)){
    		  return TRUE;
    	  }
      }
      
      return FALSE;
    }
  }

  // method declaration node type
  private static final int[] HEAD_NODES = {IXASTNode.METHOD_DECLARATION};

  AbstractDPxM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  public void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(getMethodChecker());
    head_node.setErrorDisplay(new MethodError()); 
    
    _ignoreProtectedPPObj = getBooleanStoreValue(IGNORE_PROTECTED_PP);
    
    _ignoreOverloaded = getBooleanStoreValue(IGNORE_OVERLOADED);
    
    _checkAnonymous = getBooleanStoreValue(CHECK_ANONYMOUS);
    _checkLocal = getBooleanStoreValue(CHECK_LOCAL);
    
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private IJavaNodeChecker getMethodChecker() {
    return new MethodChecker();
  }
  
  protected abstract boolean hasFieldRightAccessModifier(IXMethodDeclaration xFieldDeclaration); 

  /**
   * Works out the widest access the method needs and reports when its declared modifier exceeds
   * that. On a report it stores the name and keyword attributes and returns true.
   */
  private boolean checkMethodDeclaration(Node node, IXMethodDeclaration xMethodDeclaration, boolean ignoreProtectedPP) {
    boolean hasFieldRightAccessModifier = false;
    AccessModifier maxAccessModifier;
    IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();
    IXAbstractTypeDeclaration xAbstractTypeDeclaration = xMethodDeclaration.getEnclosingType2();

    if (isNullBinding(xMethodBinding)) {
      return false;
    }

    if (StrutsUtil.isDescendantAction(xAbstractTypeDeclaration)) {
      return false;
    }

    IXTypeBinding xTypeBinding = xMethodBinding.getDeclaringClass();

    String sMethodName = xMethodBinding.getName();

    try {
      // Overridden non-constructors are left alone, and so is any method or constructor that is
      // not used.
      if (globalChecking(xMethodDeclaration)) {
        return false;
      }

      Optional<AccessModifier> maxAccessibilityForUsage = getGlobalAPI().getMaxAccessibility(xMethodDeclaration);
      Optional<AccessModifier> maxAccessibilityBasedOnInheritance = getGlobalAPI().getMaxAccessibilityOfMethodBasedOnInheritance(xMethodDeclaration);

      if (!maxAccessibilityForUsage.isPresent()) {
        return false;
      }

      // The limit is whichever modifier has the larger value field. For example, if usage yields
      // value 1 and inheritance yields value 2, the inheritance modifier becomes the limit.
      if (maxAccessibilityBasedOnInheritance.isPresent()) {
        maxAccessModifier = (maxAccessibilityForUsage.get().value > maxAccessibilityBasedOnInheritance.get().value) ? maxAccessibilityForUsage.get() : maxAccessibilityBasedOnInheritance.get();
      } else {
        maxAccessModifier = maxAccessibilityForUsage.get();
      }

    } catch (UnrecognizedQNameException e1) {
      debug(e1);
      return false;
    }

    // A method referenced from an inner class is reported only when its declaring class is
    // anonymous and CHECK_ANONYMOUS is on; the interface and local-class filter below is not
    // applied on this path.
    if (RulesUtil.hasInnerClassReference(xAbstractTypeDeclaration, xMethodBinding)) {
      if (!isNullBinding(xTypeBinding) && isAnonymous(xTypeBinding)) {
        if (!checkModifiers(xMethodDeclaration, ignoreProtectedPP, xMethodBinding, maxAccessModifier)) {
          node.setAttribute(METHOD, sMethodName);
          node.setAttribute(KEYWORD, maxAccessModifier.accessStringValue);
          return true;
        }
        return false;
      } 
      return false;
    }

    // Interfaces are skipped, and so are anonymous and local classes unless their options are on.
    if (check(xTypeBinding)) {
      return false;
    }
    // A false result from checkModifiers means the declared access is wider than the limit.
    if (!checkModifiers(xMethodDeclaration, ignoreProtectedPP, xMethodBinding, maxAccessModifier)) {
      node.setAttribute(METHOD, sMethodName);
      node.setAttribute(KEYWORD, maxAccessModifier.accessStringValue);
      hasFieldRightAccessModifier = true;
    }

    return hasFieldRightAccessModifier;
  }

  private boolean hasSuperClassorInterface(IXTypeBinding xTypeBinding) {
    if (xTypeBinding.getInterfaces().length == 0 && xTypeBinding.getSuperclass() == null) {
      return false;
    }
    return true;
  }

  private boolean check(IXTypeBinding xTypeBinding) {
    if (!isNullBinding(xTypeBinding)) {
      if (xTypeBinding.isInterface() || (!_checkAnonymous && xTypeBinding.isAnonymous()) || (!_checkLocal && xTypeBinding.isLocal())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true when the declared access is acceptable and false when it should be reported. It
   * is acceptable when no modifier can be built from the real modifiers, when the declared one is
   * already less accessible than the limit, when an abstract method's limit is private, or in the
   * case IGNORE_PROTECTED_PP allows.
   */
  private boolean checkModifiers(IXMethodDeclaration mdecl, boolean ignoreProtectedPP, IXMethodBinding mb, AccessModifier maxAccessModifier) {
    Optional<AccessModifier> accessModifier = AccessModifier.create(mb.getRealModifiers());
    
    Boolean isLessAccessible = accessModifier
                              .map(ac -> ac.isLessAccessible(maxAccessModifier))
                              .orElse(true);

    if (isLessAccessible) {
      return true;
    }
    // ABSTRACT + PRIVATE = BAD; mdecl ABSTRACT && maxAccess PRIVATE
    if (XModifierUtil.isAbstract(mdecl.getModifiers()) && maxAccessModifier.isPrivate()) {
      return true;
    }
    if (isIgnoreProtectedPP(ignoreProtectedPP, accessModifier, maxAccessModifier)) {
      return true;
    }

    return false;
  }

  /**
   * This is true only with anonymous checking enabled, so with the option off the inner-class path
   * never reports.
   */
  private boolean isAnonymous(IXTypeBinding xTypeBinding) {
    if (_checkAnonymous && xTypeBinding.isAnonymous()) {
      return true;
    }
    return false;
  }

  private boolean globalChecking(IXMethodDeclaration xMethodDeclaration) throws UnrecognizedQNameException {
    if (!xMethodDeclaration.isConstructor()) {
      if (getGlobalAPI().isOverridden(xMethodDeclaration) || !getGlobalAPI().isUsed(xMethodDeclaration)) {
        return true;
      }
    } else if (!getGlobalAPI().isUsed(xMethodDeclaration)) {
      return true;
    }
    return false;
  }
  
  /**
   * With the option on, a protected method whose limit is package-private is accepted. For
   * example, a protected method used only inside its own package is not reported.
   */
  private static boolean isIgnoreProtectedPP (boolean ignoreProtectedPP, Optional<AccessModifier> currentAccess, AccessModifier maxAccessModifier) {
    if (!ignoreProtectedPP) {
      return false;
    }
    
    if (currentAccess.map(AccessModifier::isProtected).orElse(false) && maxAccessModifier.isPackagePrivate()) {
      return true;
    }
    
    return false;
  }

  /**
   * Turns the attributes left by checkMethodDeclaration into at most one error, placed at the
   * declaration's name.
   */
  class MethodError implements IJavaErrorDisplay {

    public List<IJtestError>  getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      IXBodyDeclaration bdecl = (IXBodyDeclaration)node.getCurrentJavaNode();
      JtestError error = null;
      String method = (String)node.getAttribute(METHOD);
      String keyword = (String)node.getAttribute(KEYWORD);
      // A missing attribute means no violation was recorded, so error stays null and is handed on
      // as null.
      if (method != null && keyword != null) {
        IXSimpleName name = null;
        // Message index 1 serves methods and annotation members, and index 2 serves constructors.
        int index = 1;
        // method declaration
        if (bdecl.getNodeType() == IXASTNode.METHOD_DECLARATION) {
          IXMethodDeclaration mdecl = (IXMethodDeclaration)bdecl;
          name = mdecl.getName();
          if (mdecl.isConstructor()) {
            // different message
            index = 2;
          }
        }
        else if (bdecl.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION) {
          // annotation type member declaration
          IXAnnotationTypeMemberDeclaration atdecl = (IXAnnotationTypeMemberDeclaration)bdecl;
          name = atdecl.getName();
        }
        if (name != null) {
          error = new JtestError(getPosition(name), getErrorMessage(index, method, keyword));
        }
      }
      return AbstractDPxM.toJtestErrorArray(error);
    }
  }
}
