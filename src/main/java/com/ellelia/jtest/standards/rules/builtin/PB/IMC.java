/*
 * Reports methods of a class that share a name and parameter count with a non-private method
 * declared in a type from its class hierarchy but do not override it, for example equals(Foo)
 * declared beside an inherited equals(Object). build installs the checker and the error display
 * and reads the options from the rule store. For each type declaration, the checker first fills
 * _checkList with inherited non-constructor methods, minus the ignore table. It then removes every
 * method that one of the class's own methods overrides, and compares what remains with the class's
 * own non-overriding methods. Matches collect in a CovariantErrors stored under the ERROR
 * attribute, which the error display turns into one error per method.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ParameterTableUtil;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class IMC extends AbstractParameterizedRule {

  public static final String IGNORE_STATIC = "IGNORE_STATIC";
  public static final String IGNORE_VISIBILITY_CHANGE = "IGNORE_VISIBILITY_CHANGE";
  public static final String ITEM_SEPARATOR = ";";
  /**
   * Joins a qualified class name and a method name into ignore keys such as p.Base#put.
   */
  public static final String CLASS_METHOD_SEPARATOR = "#";

  private static final int[] NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };
  public static final boolean DEFAULT_IGNORE_STATIC = true;
  public static final boolean DEFAULT_IGNORE_VISIBILITY_CHANGE = false;
  /**
   * Store key for the two-column ignore table of class and method names.
   */
  public static final String IGNORE_METHOD_TABLE = "IGNORE_METHOD_TABLE";

  //只检查父类进行覆盖的方法
  private List<IXMethodBinding> _checkList = null;

  //配置是否忽略静态方法
  private boolean _ignoreStatic = DEFAULT_IGNORE_STATIC;
  //配置是否忽略访问范围变化协变问题
  private boolean _ignoreVisibilityChange = DEFAULT_IGNORE_VISIBILITY_CHANGE;
  //配置忽略的类-方法名单
  //忽略不报告的方法
  private Set<String> _ignoreMethodList = null;
  
  public IMC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  @Override
  protected void build(Node headNode) {
    OverridingMethodChecker checker = new OverridingMethodChecker();
    headNode.setNodeChecker(checker);
    
    headNode.setErrorDisplay(new OverridingMethodError());

    // Options are read here and overwrite the field defaults, so every check run after build sees
    // the stored values.
    _ignoreStatic = getBooleanStoreValue(IGNORE_STATIC);
    _ignoreVisibilityChange = getBooleanStoreValue(IGNORE_VISIBILITY_CHANGE);
    
    // Each row's two text columns are joined with CLASS_METHOD_SEPARATOR by getDefinitionList,
    // giving keys of the same shape fillCheckList builds from a qualified name and a method name.
    TableModel tableModel = new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() });
    tableModel.load(getStringStoreValue(IGNORE_METHOD_TABLE));
    _ignoreMethodList = new HashSet<String>(ParameterTableUtil.getDefinitionList(tableModel, 0, 1, CLASS_METHOD_SEPARATOR));
  }
  
  @Override
  protected void cleanup() {
    // _checkList stays null until the first check, hence the guard.
    if(_checkList != null) {
      _checkList.clear();
    }
  }
  
  private final class OverridingMethodChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javaNode) {
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
      
      // Must run before checkOverridingMethods, which reads and prunes the _checkList that this
      // call replaces.
      fillCheckList(typeDeclaration);

      CovariantErrors errors = checkOverridingMethods(typeDeclaration);
      if(errors.errorMethods.size() > 0) {
        node.setAttribute("ERROR", errors);
        return TRUE;
      }
      return FALSE;
    }

    private CovariantErrors checkOverridingMethods(IXTypeDeclaration typeDeclaration) {
      CovariantErrors errors = new CovariantErrors();      
      // Slots of this array are set to null to mark methods skipped in the comparison pass;
      // abstract methods, unresolved methods and methods that override something are all dropped
      // this way.
      IXMethodDeclaration[] directMethodDeclarations = typeDeclaration.getMethods();
      if(directMethodDeclarations.length == 0) {
        return errors;
      }
      for(int i = 0; i < directMethodDeclarations.length; i++) {
        if(XModifierUtil.isAbstract(directMethodDeclarations[i].getModifiers())) {
          directMethodDeclarations[i] = null;
          continue;
        }
        IXMethodBinding currentBinding = directMethodDeclarations[i].resolveBinding();
        if(isNullBinding(currentBinding)) {
          directMethodDeclarations[i] = null;
          continue;
        }
        List<IXMethodBinding> overridenMethodBindings = currentBinding.getOverriddenMethodBindingList(false, false);
        if(!overridenMethodBindings.isEmpty()) {
          //子类只要覆盖一个类的同名方法，任何其他父类的方法都个同名方法无需关注，避免重复
          _checkList.removeAll(overridenMethodBindings);
          // A method that overrides something is never itself reported.
          directMethodDeclarations[i] = null;
        }
      }

      for(Iterator<IXMethodBinding> iter = _checkList.iterator();iter.hasNext();) {
        IXMethodBinding originalMethod = iter.next();
        // Parent methods without parameters are never compared.
        if(isNullBinding(originalMethod) || originalMethod.getParameterTypes().length == 0) {
          continue;
        }
        
        int originalModifier = originalMethod.getModifiers();
        if(_ignoreStatic && XModifierUtil.isStatic(originalModifier)) {
          continue;
        }
      
        // Private parent methods are skipped regardless of the options.
        if(XModifierUtil.isPrivate(originalModifier)) {
          continue;
        }
        
        for(int j = 0; j < directMethodDeclarations.length; j++) {
          if(directMethodDeclarations[j] == null){
            continue;
          }
          // Example: Base declares void put(Object) and the class declares void put(String).
          // put(String) overrides nothing, so it survives the first pass, and because the names
          // match and each has one parameter, it becomes an error attributed to Base.
          if(isCovariantOverriding(directMethodDeclarations[j], originalMethod, originalModifier)) {
            errors.addError(directMethodDeclarations[j], originalMethod.getDeclaringClass());
          }
        }
      }
      return errors;
    }

    private void fillCheckList(IXTypeDeclaration typeDeclaration) {
      List<IXMethodBinding> allParentMethods = new ArrayList<>();
      IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      // An unresolved type leaves an empty check list, so nothing is reported for it.
      if(isNullBinding(typeBinding)) {
        _checkList = allParentMethods;
        return;
      }
      List<IXTypeBinding> parentTypes = typeBinding.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
      for (Iterator<IXTypeBinding> iter = parentTypes.iterator();iter.hasNext();) {
        IXTypeBinding singleParentType = iter.next();
        IXMethodBinding[] singleParentMethods = singleParentType.getDeclaredMethods();
        for(int j = 0; j < singleParentMethods.length; j++) {
          if(singleParentMethods[j].isConstructor()) {
            continue;
          }
          // Ignore entries match by qualified type name and method name only, so every overload of
          // that name in that type is excluded.
          if(_ignoreMethodList.contains(singleParentType.getQualifiedName()+CLASS_METHOD_SEPARATOR+singleParentMethods[j].getName())) {
            continue;
          }
          allParentMethods.add(singleParentMethods[j]);
        }
      }
      _checkList = allParentMethods;
    }

    private boolean isCovariantOverriding(IXMethodDeclaration declaration, IXMethodBinding originalMethod, int originalModifier) {
      IXMethodBinding currentBinding = declaration.resolveBinding();
      if(isNullBinding(currentBinding)) {
        return false;
      }
      IXTypeBinding[] currentParameters = currentBinding.getParameterTypes();
      // With _ignoreStatic set, a static method on this side is not reported; static parent
      // methods were already filtered out in checkOverridingMethods.
      if(_ignoreStatic && XModifierUtil.isStatic(currentBinding.getModifiers())) {
        return false;
      }
      if(_ignoreVisibilityChange) {
        int currentModifier = currentBinding.getModifiers();
        // When visibility changes are ignored, any difference in the private, public or protected
        // flags suppresses the report, for example protected in the parent and public here.
        if(XModifierUtil.isPrivate(originalModifier) != XModifierUtil.isPrivate(currentModifier)
           || XModifierUtil.isPublic(originalModifier) != XModifierUtil.isPublic(currentModifier)
           || XModifierUtil.isProtected(originalModifier) != XModifierUtil.isProtected(currentModifier)) {
          return false;
        }
      }
      IXTypeBinding[] originalParameters = originalMethod.getParameterTypes();
      // Only the name and the parameter count must match, and the declaring classes must differ;
      // parameter types are not compared, so put(String) matches put(Object).
      if(!currentBinding.getName().equals(originalMethod.getName()) || currentParameters.length != originalParameters.length
          || currentBinding.getDeclaringClass().equals(originalMethod.getDeclaringClass())) {
        return false;
      }
      List<IXMethodBinding> overridingList = currentBinding.getOverriddenMethodBindingList(false, false);
      boolean isOverrideOriginal = false;
      // If the method overrides any method of the original's declaring class, it counts as a true
      // override for that class and is not reported.
      for(Iterator<IXMethodBinding> iter = overridingList.iterator();iter.hasNext();) {
        if(iter.next().getDeclaringClass().equals(originalMethod.getDeclaringClass())) {
          isOverrideOriginal = true;
        }
      }
      return !isOverrideOriginal;
    }
  }    

  private final class OverridingMethodError implements IJavaErrorDisplay {
    
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List<JtestError> jErrorList = new ArrayList<JtestError>();
      CovariantErrors overridingMethodErrors = (CovariantErrors) node.getAttribute("ERROR");
      if(overridingMethodErrors != null) {
        int size = overridingMethodErrors.size();
        for(int i = 0; i < size; i++) {
          IXMethodDeclaration errorMethod = overridingMethodErrors.getErrorMethod(i);
          IXTypeBinding errorOriginalTypeBinding = overridingMethodErrors.getOriginalTypeBinding(i);
          // Entries with an unresolved original class produce no error, but they still count in
          // size().
          if(!isNullBinding(errorOriginalTypeBinding)) {
            jErrorList.add(
                new JtestError(getPosition(errorMethod.getName()),
                               getErrorMessage(1, errorMethod.getName().toString(), errorOriginalTypeBinding.getName())));
          }
        }
      }
      return toJtestErrorArray(jErrorList);

    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  /**
   * Two parallel lists: index i of errorMethods pairs with index i of errorOriginalClasses, and
   * each method declaration appears at most once.
   */
  private static final class CovariantErrors {
    
    private final List<IXMethodDeclaration> errorMethods = new ArrayList<IXMethodDeclaration>();
    private final List<IXTypeBinding> errorOriginalClasses = new ArrayList<IXTypeBinding>();

    void addError(IXMethodDeclaration errorMethod, IXTypeBinding errorOriginalClass) {
      // indexOf depends on the declarations' equals, so the same declaration matched against a
      // second parent method updates its entry instead of adding a new one.
      int oldIndex = errorMethods.indexOf(errorMethod);
      if(oldIndex == -1) {
        errorMethods.add(errorMethod);
        errorOriginalClasses.add(errorOriginalClass);
      } else {
        IXTypeBinding oldErrorOriginalClass = errorOriginalClasses.get(oldIndex);
        // A null earlier class is kept as it is.
        if(!isNullBinding(oldErrorOriginalClass)) {
          // If the earlier class appears in the new class's ALL_TYPES hierarchy list, the entry is
          // switched to the new class and moves to the end of both lists; otherwise the earlier
          // class stays. Example: put first matched against Base, then against Mid whose list
          // contains Base, ends up reported against Mid.
          List<IXTypeBinding> allSubClassList = errorOriginalClass.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, false, true);
          if(allSubClassList.contains(oldErrorOriginalClass)) {
            errorMethods.remove(oldIndex);
            errorOriginalClasses.remove(oldIndex);
            errorMethods.add(errorMethod);
            errorOriginalClasses.add(errorOriginalClass);
          }
        }
      }
    }
    
    IXMethodDeclaration getErrorMethod(int i) {
      return errorMethods.get(i);
    }

    IXTypeBinding getOriginalTypeBinding(int i) {
      return errorOriginalClasses.get(i);
    }

    int size(){
      return errorMethods.size();
    }

  }

}
