/*
 * Decides whether a field is filled through Spring XML configuration. It looks up the XML bean
 * definitions for the field's enclosing type and accepts a method or constructor that the bean, or
 * one of its parent beans, names, provided that the method's single parameter flows into the
 * field. processMethod stores each constructor it receives in a per-instance list, so postProcess
 * can match bean constructor-arg types against them only after processMethod has run on the same
 * instance. A static options map, filled by the constructor, tells the variable follower to start
 * from a parameter. getBeanQualifiedName separately resolves a BeanFactory.getBean call with a
 * constant id to the class of the bean it names.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.DSpringBean;
import com.ellelia.jtest.globals.ioc.springxml.analyzer.SpringBeansCollector;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Detects dependency injection configured through Spring Framework XML bean definitions.
 * Only one-argument methods and constructors whose parameter is assigned to the examined
 * field are recognized as injection points.
 */
public class IOCXMLSpringInject implements IIOCXMLInject, IJtestLogger {
  private static final String IOCSCHEME_ID = "Spring Framework XML Tool";
  private static final String IS_PARAMETER = "isParameter";
  /**
   * Shared by all instances; each constructor call puts the same isParameter=true entry, and
   * checkParameters hands the map to the variable follower.
   */
  private static final Map<String, Object> OPTIONS = new HashMap<>();

  /**
   * Filled by processMethod and read by postProcess; nothing in this class empties it, so it keeps
   * the constructors from every earlier call on this instance.
   */
  private final List<IXMethodDeclaration> _xContructors = new LinkedList<>();
  private static final String GETBEAN_METHODNAME = "getBean";
  private static final String BEAN_FACTORY_QNAME = "org.springframework.beans.factory.BeanFactory";
  
  public IOCXMLSpringInject() {
    OPTIONS.put(IS_PARAMETER, Boolean.TRUE);
  }

  /**
   * Get the ID of this scheme.
   *
   * @return string ID for this scheme.
   */
  @Override
  public String getId() {
    return IOCSCHEME_ID;
  }

  
  /**
   * Checks whether the given field is injected through one of the given methods according to
   * the Spring XML bean definitions. Constructors are stored for later use in {@link #postProcess}.
   * @param xFragmentDeclaration the field being examined
   * @param xMethodDeclarations the candidate methods
   * @return <code>true</code> if this scheme detects an DI scheme on current node; <code>false</code> otherwise.
   */
  @Override
  public boolean processMethod(IXVariableDeclarationFragment xFragmentDeclaration, IXMethodDeclaration... xMethodDeclarations) {
    for(IXMethodDeclaration xMethodDeclaration : xMethodDeclarations) {
      if(xMethodDeclaration.isConstructor()) {
        _xContructors.add(xMethodDeclaration);
      }
    }
    
    // The first declaration supplies the project and the enclosing type, so at least one method
    // must be passed; every method is checked against the beans of that one type.
    String sProjectId = xMethodDeclarations[0].getResource().getProjectId();
    String sQName =  xMethodDeclarations[0].getEnclosingType2().getSimplyQualifiedName();
    Collection<DSpringBean> cDSpringBeans = getSpringBeans2(sProjectId, sQName);
    // No XML bean for this type means nothing here can be injected by this scheme.
    if (cDSpringBeans == null || cDSpringBeans.size() < 1){
      return false;
    }
    
    for(DSpringBean springBean: cDSpringBeans){
      for(IXMethodDeclaration xPotentialMethod: xMethodDeclarations){
        // Each bean is tried with each method, with a fresh list as the cycle guard for one
        // parent-chain walk; a hit needs the bean or an ancestor to list the method name and the
        // method's one parameter to reach the field.
        if(checkSpringBean2(sProjectId, xPotentialMethod.getName().getFullyQualifiedName(), springBean, new ArrayList<String>()) &&
            checkParameters(xFragmentDeclaration, xPotentialMethod))
          return true;
      }
    }
    return false;
  }

  @Override
  public boolean postProcess(IXVariableDeclarationFragment xFragmentDeclaration) {
    List<ConstructorParam> constructors = new LinkedList<>();
    //Read all constructors from Declaration node
    for(IXMethodDeclaration xConstructor : _xContructors){
      List<IXSingleVariableDeclaration> xParameters = xConstructor.parameters();
      List<String> aConstructorParams = new LinkedList<>();
      for(IXSingleVariableDeclaration xParameter: xParameters) {
        String sQName = xParameter.getType().resolveBinding().getQualifiedName2();
        // A missing type name becomes an empty string, so the list keeps one entry per parameter
        // and can still be compared with the bean's argument list.
        if(sQName == null){
          sQName = "";
        }
        aConstructorParams.add(sQName);
      }
      constructors.add(new ConstructorParam(xConstructor, aConstructorParams));
    }

    String sProjectId = xFragmentDeclaration.getResource().getProjectId();
    Collection<DSpringBean> cDSpringBeans = getSpringBeans2(sProjectId, xFragmentDeclaration.getEnclosingType2().getSimplyQualifiedName());
    // The loop returns at the first bean that yields a candidate constructor, so later beans are
    // not consulted once one is found.
    for (DSpringBean springBean: cDSpringBeans){
      List<String> constructorArgs = springBean.getConstructorArgs(); 
      // Exact, order-sensitive match: bean arguments [java.lang.String, int] match a (String, int)
      // constructor but not (int, String).
      ConstructorParam constructorParam = findSameConstructor(constructorArgs, constructors);
      if(constructorParam != null){
        return checkParameters(xFragmentDeclaration, constructorParam.getConstructorDeclaration());
      }else{
        // Fallback by argument count only, taking the last matching constructor in collection
        // order; because checkParameters accepts exactly one parameter, only a one-argument
        // constructor can make this return true.
        LinkedList<ConstructorParam> potentialConstructors = removeConstrWithWrongParamNumber(constructorArgs.size(), constructors);
        if(potentialConstructors.size() > 0){
          return checkParameters(xFragmentDeclaration, potentialConstructors.getLast().getConstructorDeclaration());
        }
      }
    }
    return false;
  }

  /**
   * Returns the class name of the bean requested by a BeanFactory.getBean call, or an empty string
   * if the call is not that method, takes other than one argument, has no constant String
   * argument, or no bean has that id.
   */
  public String getBeanQualifiedName(IXMethodInvocation xMethodInvocation) {
    if(!GETBEAN_METHODNAME.equals(xMethodInvocation.getName().getIdentifier()))
      return "";
    IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
    if(xMethodBinding == null)
      return "";
    
    IXTypeBinding xDeclaringClass = xMethodBinding.getDeclaringClass();
    if(xDeclaringClass == null)
      return "";
    if(!BEAN_FACTORY_QNAME.equals(xDeclaringClass.getQualifiedName())){
      return "";
    }
    List<IXExpression> xArguments = xMethodInvocation.arguments();
    if(xArguments.size() != 1){
      return "";
    }
    IXExpression xArgument = xArguments.get(0);
    Object beanId = xArgument.resolveConstantExpressionValue(); 
    String sBeanId = null;
    if(beanId instanceof String){
      sBeanId = (String)beanId; 
      String sProjectName = xMethodInvocation.getJavaProject().getProjectName();
      List<DSpringBean> cDSpringBeans = new ArrayList<>();
      // The bean is looked up by project name; when several beans share the id, the first one
      // returned decides the result.
      cDSpringBeans.addAll(SpringBeansCollector.getInstance().getBeansByBeanId(sProjectName, sBeanId));
      if(cDSpringBeans.size() > 0){
        return cDSpringBeans.get(0).getQualifiedName();
      }
    }
    return "";
  }
  /**
   * This method checks if the single parameter of the method is assigned to the variable.
   *
   * @param xVariableDeclarationFragment
   * @param xMethodDeclaration
   * @return true if parameter is assigned in declaration otherwise returns false
   */
  private boolean checkParameters(IXVariableDeclarationFragment xVariableDeclarationFragment, IXMethodDeclaration xMethodDeclaration){
    List<IXSingleVariableDeclaration> xParameters = xMethodDeclaration.parameters();
    // Only methods with exactly one parameter count as injection points.
    if(xParameters.size() != 1){
      return false;
    }
    IXSingleVariableDeclaration xParameter = xParameters.get(0);
    
    IOCFollowerVariable iocFollower = new IOCFollowerVariable(xVariableDeclarationFragment, xParameter);
    // The follower tracks uses of the parameter, and isAssigned reports whether one of them stored
    // it into the given field.
    StandardsUtil.followWithVariable(xParameter, iocFollower, OPTIONS);
    if(iocFollower.isAssigned()){
      return true;
    }
    return false;
  }

  private Collection<DSpringBean> getSpringBeans2(String sProjectId, String sSimplyQName) {
    return SpringBeansCollector.getInstance().getBeansByQName(sProjectId, sSimplyQName);
  }

  private static ConstructorParam findSameConstructor(List<String> constructor, 
      List<ConstructorParam> potentialConsturctors){
    for(ConstructorParam c: potentialConsturctors){
      // List.equals compares the size and then each element in order.
      if(c.getConstructorParams().equals(constructor)){
        return c;
      }
    }
    return null;
  }

  private static LinkedList<ConstructorParam> removeConstrWithWrongParamNumber(
      int size, List<ConstructorParam> constructors) {
    LinkedList<ConstructorParam> newListConstructors = new LinkedList<>();
    for(ConstructorParam constructor: constructors){
      if(constructor.getConstructorParams().size() == size) {
        newListConstructors.add(constructor);
      }
    }
    return newListConstructors;
  }

  /**
   * Walks the parent chain by bean id; cycleProtection is shared across the recursion, so with
   * bean A having parent B and B having parent A, the walk adds B, then A, and stops with a
   * warning when B appears again.
   */
  private boolean checkSpringBean2(String sProjectId, String sMethodName, DSpringBean springBean, List<String> cycleProtection){
    if(springBean.getMethodNames().contains(sMethodName)){
      return true;
    }
    String sParentId = springBean.getParentId();
    if(springBean.getParentId() == null || sParentId.length() < 1){
      return false;
    }
    if(cycleProtection.contains(sParentId)){
      warn("Cyclic hierarchy encountered in spring bean: beanId = '" + sParentId + "'");
      return false;
    }
    cycleProtection.add(sParentId);
    Collection<DSpringBean> cParentBeans = SpringBeansCollector.getInstance().getBeansByBeanId(sProjectId, sParentId);
    // Duplicate ids are reported, but every bean with that id is still searched.
    if(cParentBeans.size() > 1){
      warn("More than one bean has the same id: beanId = '" + sParentId + "'");
    }
    for(DSpringBean parentBean: cParentBeans){
      if(checkSpringBean2(sProjectId, sMethodName, parentBean, cycleProtection)){
        return true;
      }
    }

    return false;
  }

  /**
   * Pairs a constructor declaration with the qualified type names of its parameters, in
   * declaration order, for comparison with a bean's constructor arguments.
   */
  private static class ConstructorParam {
    private List<String> _constructorParams;
    private IXMethodDeclaration _xConstructorDeclaration = null;  

    public ConstructorParam(IXMethodDeclaration xConstructor,
        List<String> aConstructorParams) {

      _xConstructorDeclaration = xConstructor;
      _constructorParams = aConstructorParams;
    }

    public List<String> getConstructorParams() {
      return _constructorParams;
    }
    public void setConstructorParams(List<String> constructorParams) {
      this._constructorParams = constructorParams;
    }
    public IXMethodDeclaration getConstructorDeclaration() {
      return _xConstructorDeclaration;
    }
    public void setConstructorDeclaration(IXMethodDeclaration xConstructorDeclaration) {
      this._xConstructorDeclaration = xConstructorDeclaration;
    }
  }
}
