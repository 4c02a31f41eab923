/*
 * Flags reads of a class's own fields that happen, along the visited set-up path, before any write
 * to that field. For each type declaration, InitializationChecker collects the bindings of the
 * fields to track. It visits static members, then instance field declarations, then instance
 * initializer blocks, using MyVisitor instances that share one set of written fields, and then
 * visits each constructor starting from a copy of that set. MyVisitor follows invoked methods and
 * constructor invocations up to a configured depth, records writes at any depth, and reports only
 * reads made at depth zero. The found names travel through the head node's "ERROR" attribute to
 * InitializationError, while a shared set of parsed file names caps how far the search may reach.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IIOCRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

/**<pre>
 * Rule INIT.UIRC<br>
 * Reports fields that are read before they have been initialized.
</pre>*/
public class UIRC extends AbstractParameterizedRule implements IIOCRule, IJtestLogger {

  private static final String NAME = "INIT.UIRC";
  
  
  /**
   * Keys under which init() reads the settings from the rule's store: skipping primitive-typed
   * fields, how many levels of invoked method bodies are followed, and whether non-static and
   * static fields are tracked.
   */
  public final static String IGNORE_PRIMITIVE = "IGNORE_PRIMITIVE";
  public final static String MAX_CHECKING_LEVEL = "MAX_CHECKING_LEVEL";
  public final static String CHECK_NON_STATIC = "CHECK_NON_STATIC";
  public final static String CHECK_STATIC = "CHECK_STATIC";


  /**
   * Depth used when the MAX_CHECKING_LEVEL value cannot be parsed. With 4, bodies reached through
   * one to three nested calls are processed, while a body reached through a fourth nested call is
   * walked without recording writes or following further calls.
   */
  public final static int DEFAULT_MAX_LEVEL = 4;
  /**
   * Cap on distinct compilation-unit file names loaded while following calls for one class. With
   * 2, once a third distinct file has been loaded, no further bodies are loaded and check discards
   * the class's errors.
   */
  private final static int COMPILATION_UNIT_LIMIT = 2;
  /******************************************************
   * -------------------HEAD NODE RULE------------------
   *******************************************************/
  // node type of type declarations
  private final static int[] TYPE_DECLS = {IXASTNode.TYPE_DECLARATION};
  
  public final static boolean CHECK_NON_STATIC_DEFAULT = true;
  public final static boolean CHECK_STATIC_DEFAULT = true;
  public final static boolean IGNORE_PRIMITIVE_DEFAULT = false;
  
  /**
   * Constructor.
   * 
   * @param template The rule configuration template.
   */
  public UIRC(JtestRuleTemplate template) {
    super(template);
  }


  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // The checker stores its findings in the node's "ERROR" attribute and the error display reads
    // them back, so these two work as a pair.
    head_node.setNodeChecker(new InitializationChecker());
    head_node.setErrorDisplay(new InitializationError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // Only type declaration nodes reach the checker, which is why check can cast its javanode to
    // IXTypeDeclaration.
    return TYPE_DECLS;
  }

  /**<pre>
   * Checks whether a class declaration reads fields before they are initialized.
   * 
   * Interfaces, abstract classes and classes without fields are skipped.
   * The fields found are stored in the node's "ERROR" attribute and
   * reported by InitializationError.
   * 
   * No errors are reported when more than COMPILATION_UNIT_LIMIT
   * compilation units had to be parsed.
   * </pre>
   */
  protected class InitializationChecker implements IJavaNodeChecker, IJtestLogger {
    
    /**
     * Depth limit compared with MyVisitor's _nestedLevel; at that depth a visitor stops acting on
     * nodes but still walks them.
     */
    private int _maxLevelAllowed = DEFAULT_MAX_LEVEL;
    private boolean _checkStatic = true;

    // names of parsed Compilation Units, specified by the Compilation Unit in which method is
    // declared
    protected final Set<String> _parsedCompilationUnits = new HashSet<String>();
    private boolean _checkNonStatic = true;
    /**
     * When true, fields of primitive type are not tracked, so reads of them are never reported.
     */
    private boolean _bIgnorePrimitiveObject;

    /**
     * Class being checked; set at the start of each check call and read by the field collection,
     * the initializer sorting and shouldCheck's same-unit and hierarchy tests.
     */
    private IXTypeDeclaration _currentClassDeclaration = null;

    /**
     * Bindings of the fields being tracked for the current class. The visitor passes over any
     * simple name whose binding is not in this list, so untracked fields, locals and parameters
     * never produce errors.
     */
    private List<IXVariableBinding> _declaredFieldBindings = null;

    public InitializationChecker() {
      // Settings are read once, when the checker is constructed, not on each check call.
      init();
    }

    /**
     * Returns TRUE only when at most COMPILATION_UNIT_LIMIT units were parsed during the analysis
     * and at least one unwritten read was found; after an analysis the parsed-unit set is cleared
     * whichever result is returned.
     */
    public final CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      _currentClassDeclaration = (IXTypeDeclaration) javanode;
      // Fresh list per call, so only this class's fields are tracked.
      _declaredFieldBindings = new ArrayList<IXVariableBinding>();

      List<IXSimpleName> errors = new ArrayList<IXSimpleName>();
      if (_currentClassDeclaration != null) {
        if (_currentClassDeclaration.isInterface()) {
          return ICheckerType.FALSE;
        } else if (XModifierUtil.isAbstract(_currentClassDeclaration.getModifiers())) {
          return ICheckerType.FALSE;
        } else if (_currentClassDeclaration.getFields().length == 0) {
          return ICheckerType.FALSE;
        } else if (_parsedCompilationUnits.size() <= COMPILATION_UNIT_LIMIT) {
          errors = checkClassDeclarationFields();
        }
        debug("INIT.UIRC: parsed Compilation Units: " + _parsedCompilationUnits.size());
        // A search that loaded more files than the limit is treated as incomplete and its errors
        // are dropped; loading bodies from three distinct files leaves a size of 3, and the result
        // is FALSE.
        if (_parsedCompilationUnits.size() <= COMPILATION_UNIT_LIMIT) {
          _parsedCompilationUnits.clear();
          if (errors.size() > 0) {
            node.setAttribute("ERROR", errors);
            return ICheckerType.TRUE;
          }
        }
        _parsedCompilationUnits.clear();
        return ICheckerType.FALSE;
      } else {
        warn("Cannot get class declaration, skipping check");
        return ICheckerType.FALSE;
      }
    }

    /**
     * A new MyVisitor per start node means visitor-local state, such as visited methods and
     * recorded concrete types, starts empty each time. The written-field set and the error list
     * are the caller's own objects, so writes and errors accumulate across calls.
     */
    private void checkFieldsFromNode(IXASTNode node, Set<IXBinding> baseWrittenFields, List<IXSimpleName> errors) {
      IXASTNode startNode = node;
      if(startNode != null) {
        List<IXSimpleName> errorList = errors;
        Set<IXBinding> writtenFields = baseWrittenFields;
        MyVisitor visitor = new MyVisitor(writtenFields, errorList);
        startNode.accept(visitor);
      }
    }

    
    /**
     * Result order is static field declarations and static initializers, then instance field
     * declarations, then instance initializer blocks, each group in source order. Instance field
     * declarations therefore come before every instance block even when a block appears first; for
     * `{ b = a; } int a = 1;` the declaration of a is visited before the block. Methods,
     * constructors and member types are not included.
     */
    private List<IXBodyDeclaration> getAndSortInitializers() {
      List<IXBodyDeclaration> staticFieldsAndInits = new ArrayList<IXBodyDeclaration>();
      
      List<IXBodyDeclaration> nonStaticInitializers = new ArrayList<IXBodyDeclaration>();
      List<IXBodyDeclaration> nonStaticFieldDeclarations = new ArrayList<IXBodyDeclaration>();
      
      List<IXBodyDeclaration> sortedInitializers = new ArrayList<IXBodyDeclaration>();
      
      List<IXBodyDeclaration> bodyDeclarations = _currentClassDeclaration.bodyDeclarations();
      Iterator<IXBodyDeclaration> iter = bodyDeclarations.iterator();
      while(iter.hasNext()) {
        IXBodyDeclaration bodyDeclaration = (IXBodyDeclaration)iter.next();
        int nodeType = bodyDeclaration.getNodeType();
        
        // field declaration
        if(nodeType == IXASTNode.FIELD_DECLARATION) { 
          if(XModifierUtil.isStatic(((IXFieldDeclaration)bodyDeclaration).getModifiers())) {
            staticFieldsAndInits.add(bodyDeclaration);
          } else {
            nonStaticFieldDeclarations.add(bodyDeclaration);
          }
        // initializer
        } else if(nodeType == IXASTNode.INITIALIZER) {
          if(XModifierUtil.isStatic(((IXInitializer)bodyDeclaration).getModifiers())) {
            staticFieldsAndInits.add(bodyDeclaration);
          } else {
            nonStaticInitializers.add(bodyDeclaration);
          }
        }
      }
      
      // order: static fields and initializers, non-static fields, non-static initializers
      sortedInitializers = staticFieldsAndInits;
      // The static list object itself becomes the result, and the other two groups are appended to
      // it.
      sortedInitializers.addAll(nonStaticFieldDeclarations);
      sortedInitializers.addAll(nonStaticInitializers);
      
      return sortedInitializers;
    }
    
    /**
     * Every initializer is visited with the same written-field set, so a field written in an
     * earlier one counts as written in the later ones.
     */
    private void processInitializers(List<IXBodyDeclaration> sortedInitializers,
        Set<IXBinding> baseWrittenFields, List<IXSimpleName> errorList) {
      
      Iterator<IXBodyDeclaration> iter = sortedInitializers.iterator();
      while(iter.hasNext()) {
        checkFieldsFromNode(iter.next(), baseWrittenFields, errorList);
      }
    }
    
    /**
     * Checks the class declaration's fields on initialization and returns list of not initialized
     * fields. Visits the field declarations, initializers and constructors.
     * 
     * @return List of not initialized fields
     */
    protected List<IXSimpleName> checkClassDeclarationFields() {
      // Filled by the field declarations and initializers, then copied as the starting point of
      // each constructor.
      Set<IXBinding> baseWrittenFields = new HashSet<IXBinding>();
      List<IXSimpleName> errorList = new ArrayList<IXSimpleName>();
      // get fields from declaration
      IXFieldDeclaration[] declaredFields = _currentClassDeclaration.getFields();
      if (declaredFields.length == 0) {
        return errorList;
      }
      // store fields from declaration for checking
      for (int i = 0; i < declaredFields.length; i++) {

        List<IXVariableDeclarationFragment> fragments = declaredFields[i].fragments();
        Iterator<IXVariableDeclarationFragment> iter = fragments.iterator();
        while (iter.hasNext()) {
          
          IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) iter.next();
          IXVariableBinding vbind = frag.resolveBinding();
          // Fields with unresolved bindings are not tracked.
          if(!isNullBinding(vbind)) {
            int mods = vbind.getModifiers();
            if( _bIgnorePrimitiveObject && vbind.getType().isPrimitive() ) {
              continue;
            } else {
              // A field is tracked when its static modifier matches an enabled setting; with
              // CHECK_STATIC off, `static int s` is skipped, while `int x` is still tracked if
              // CHECK_NON_STATIC is on.
              if( (_checkStatic && XModifierUtil.isStatic(mods) )
                || (_checkNonStatic && (!XModifierUtil.isStatic(mods)) )
                  ) {
                // check for field injected by framework
                if (!isFieldInjectedByFramework(frag)) {
                  // Fields for which isFieldInjectedByFramework returns true are left untracked,
                  // so reads of them are not reported.
                  _declaredFieldBindings.add(vbind);
                }
              }
            }
          }
        }//while
      }//for

      List<IXBodyDeclaration> sortedInitializers = getAndSortInitializers();
      
      // check field declarations and initializers
      processInitializers(sortedInitializers, baseWrittenFields, errorList);

      // each constructor starts from the fields written by the initializers
      List<IXBodyDeclaration> constructorDeclarations = RulesUtil.getConstructorDeclarations(_currentClassDeclaration);
      
      Iterator<IXBodyDeclaration> iter = constructorDeclarations.iterator();
      while(iter.hasNext()) {
        // A copy per constructor keeps writes in one constructor from counting in another: if one
        // constructor sets x and a second reads it without writing it, the second is still
        // reported.
        Set<IXBinding> writtenFields = new HashSet<IXBinding>();
        writtenFields.addAll(baseWrittenFields);
        checkFieldsFromNode(iter.next(), writtenFields, errorList);
      }   
      return errorList;
    }

    /**
     * A MAX_CHECKING_LEVEL value that throws NumberFormatException falls back to
     * DEFAULT_MAX_LEVEL; the boolean settings are taken as returned.
     */
    protected void init() {
      try {
        _maxLevelAllowed = getIntStoreValue(MAX_CHECKING_LEVEL);
      } catch (NumberFormatException e) {
        _maxLevelAllowed = DEFAULT_MAX_LEVEL;
      }
      _checkNonStatic = getBooleanStoreValue(CHECK_NON_STATIC);
      _checkStatic = getBooleanStoreValue(CHECK_STATIC);
      _bIgnorePrimitiveObject = getBooleanStoreValue(IGNORE_PRIMITIVE);
    }

    /**
     * Visitor for initializers and constructors. It follows invoked methods, records written
     * fields and adds names of fields read before being written to the error list.
     */
    private class MyVisitor extends SimpleXASTVisitor implements IJtestLogger {

      /**
       * Shared with the caller: writes recorded here stay visible in the set passed to
       * checkFieldsFromNode, and errors go straight into the caller's list.
       */
      final Set<IXBinding> _writtenFields;
      final List<IXSimpleName> _errorList;

      // stores fully qualified names of methods which need no further checking
      private final List<String> _visitedMethods = new ArrayList<String>();

      /**
       * Method declarations already entered by this visitor; together with _methodParameterChecked
       * this stops recursive calls from being followed again.
       */
      private final List<IXASTNode> _checkedNodes = new ArrayList<IXASTNode>();

      /**
       * One entry per followed call, pushed and popped by processMethodBinding, holding the
       * bindings of the callee's parameters that received `this`. A qualified name such as `p.f`
       * is judged only when p is in the top entry.
       */
      private final Stack<List<IXVariableBinding>> _thisParameterStack = new Stack<List<IXVariableBinding>>();

      /**
       * Per method binding, the `this` parameters the method has already been entered with. A
       * later entry whose `this` parameters are all in this list, and whose declaration was
       * already entered, is skipped.
       */
      private final Map<IXMethodBinding, List<IXVariableBinding>> _methodParameterChecked
        = new Hashtable<IXMethodBinding, List<IXVariableBinding>>();
      /**
       * Zero while inside the initializer or constructor being checked, raised by one for each
       * followed call. Writes are recorded at any level, but reads are reported only at zero.
       */
      private int _nestedLevel = 0;

      /**
       * Variable name to the concrete type given to a variable declared with an interface or
       * abstract type; `List l = new ArrayList()` maps l to ArrayList. Keys are compared by
       * binding, so any later use of l finds the entry.
       */
      private final Map<IXSimpleName, IXTypeBinding> _declaredLocalVariables
        = new TreeMap<IXSimpleName, IXTypeBinding>(new XSimpleNameComparator());
      /**
       * Parameter name to the simple name passed for it, for parameters of interface or abstract
       * type; findImplementation uses it to reach the caller's variable and its recorded concrete
       * type.
       */
      private final Map<IXSimpleName, IXSimpleName> _methodParameters 
        = new TreeMap<IXSimpleName, IXSimpleName>(new XSimpleNameComparator());
      
      /**
       * Names of tracked fields met by this visitor. A call node containing one of these name
       * nodes is followed regardless of shouldCheck's other filters.
       */
      private final Set<IXSimpleName> _globalVariables = new HashSet<IXSimpleName>();
      MyVisitor(Set<IXBinding> writtenFields, List<IXSimpleName> errorList) {
        _writtenFields = writtenFields;
        _errorList = errorList;
      }

      
      
      /**
       * Handles one node of the walk, and the returned value decides whether the walk goes on
       * below it. An invocation's argument expressions are visited here before its target is
       * considered.
       */
      public boolean checkNode(IXNode inode) {
        if( !(inode instanceof IXASTNode) )
          return false;
    	  
        IXASTNode node = (IXASTNode)inode;
          
        // Anonymous class bodies and nested type declarations are not entered, so names inside
        // them are neither recorded as writes nor reported.
        if(node.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION) {
          return false;
        }
        // type declaration
        if(node.getNodeType() == IXASTNode.TYPE_DECLARATION) {
          return false;
        }
    	  
        // At the depth limit nothing is acted on: no concrete types are recorded, no calls are
        // followed and no names are recorded or reported, though the walk continues.
        if (_nestedLevel == _maxLevelAllowed) {
          return true;
        }
        // assignment or variable declaration statement
        if(node.getNodeType() == IXASTNode.ASSIGNMENT
            || node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT) {
          // Records concrete types for interface or abstract variables, so later calls through
          // them can be resolved.
          matchInterfaceAndAbstract(node);
        }
        // method declaration
        if (node.getNodeType() == IXASTNode.METHOD_DECLARATION) {

          // Recursion guard for followed methods; the starting constructor at level zero is only
          // added to _checkedNodes. For a recursive `m()` called without `this` arguments, the
          // second entry finds a checked list that contains the empty `this` list, with the
          // declaration already in _checkedNodes, so its body is skipped.
          if (_nestedLevel > 0) {
            IXMethodBinding mb = ((IXMethodDeclaration) node).resolveBinding();
            if(!isNullBinding(mb)) {
              // this is to check against recursion
              List<IXVariableBinding> willBeCheckedParameters = null;
              willBeCheckedParameters = _thisParameterStack.peek();
              // method already checked
              List<IXVariableBinding> checkedParameters = _methodParameterChecked.get(mb);
              if (checkedParameters == null) {
                // With no entry for this binding object, findRightMethod matches by fully
                // qualified name instead.
                checkedParameters = findRightMethod(mb);
              }
              if (checkedParameters.containsAll(willBeCheckedParameters)
                  && _checkedNodes.contains(node)) {
                return false;
              } else {
                checkedParameters.addAll(willBeCheckedParameters);
              }
            }
          }
          _checkedNodes.add(node);
        }
        // if we have parameters, we visit them
        List<IXExpression> argumentNodes = getArgumentNodesIfAny(node);
        
        // Arguments are visited before the callee's body, so a read inside an argument is judged
        // before any write the callee makes. Nodes without arguments give an empty list.
        Iterator<IXExpression> iter = argumentNodes.iterator();
        while(iter.hasNext())
            iter.next().accept(this); 
            
        IXMethodBinding methodBindingOfInvocation = RulesUtil.getMethodBindingIfAny(node);
        if (!isNullBinding(methodBindingOfInvocation)) {
          // If the node mentions a recorded local or an already met field name, shouldCheck
          // follows the call without applying its other filters.
          boolean bHaveDeclaredVariablesAsArguments =
            UsedVariableVisitor.isDeclared(node, _declaredLocalVariables, _globalVariables);
          // Two passes. The first judges the statically bound method; after findImplementation may
          // swap in a concrete implementation, the second pass also rejects methods whose
          // declaring class is an interface.
          if (shouldCheck(methodBindingOfInvocation, false,
            bHaveDeclaredVariablesAsArguments)) {
            if (node instanceof IXMethodInvocation) {
              methodBindingOfInvocation =
                findImplementation(methodBindingOfInvocation, (IXMethodInvocation) node);
            }
            if (shouldCheck(methodBindingOfInvocation, true, bHaveDeclaredVariablesAsArguments)) {
              boolean retval =
                processMethodBinding(methodBindingOfInvocation, (IXASTNode) node);
              if (retval) {
                return retval;
              }
            }
          }
        // simple name
        } else if(node.getNodeType() == IXASTNode.SIMPLE_NAME) {
          IXSimpleName name = (IXSimpleName) node;
          
          // Names not bound to a tracked field are passed over.
          if(!_declaredFieldBindings.contains(name.resolveBinding())) {
            return true;
          } else {
            // Recorded before the qualification checks below, so an access such as `other.f` is
            // still added.
            _globalVariables.add(name);
          }
          // field access on something other than "this"
          if(name.getRidOfParenthesizedExpressionParent().getNodeType() == IXASTNode.FIELD_ACCESS) {
            // A field access on any expression other than `this` refers to another object and is
            // neither recorded nor reported; `this.f` and `(this).f` go on.
            if( ((IXFieldAccess)name.getRidOfParenthesizedExpressionParent()).getExpression().getRidOfParenthesizedExpression().getNodeType() != IXASTNode.THIS_EXPRESSION ) {
              return true;
            }
          }
          
          // walk up to the outermost qualified name
          IXName testingName = name;
          while(testingName.getParent() != null && testingName.getParent().getNodeType() == IXASTNode.QUALIFIED_NAME) {
            testingName = ((IXName)testingName.getParent());
          }
          
          // For a qualified instance access like `p.f`, the name goes on only when p is a
          // parameter that received `this` in the current call. Inside `m(Foo p)` entered from
          // `m(this)`, `p.f` is judged like `f`, while from `m(other)` it is skipped. Static
          // fields are judged however they are qualified.
          if(!XModifierUtil.isStatic(testingName.resolveBinding().getModifiers())) {
            if(testingName.getNodeType() == IXASTNode.QUALIFIED_NAME) {
              if(!"this".equals(((IXQualifiedName)testingName).getName().getIdentifier())) {
                if( (_thisParameterStack.isEmpty()) || (!(_thisParameterStack.peek().contains(((IXQualifiedName)testingName).getQualifier().resolveBinding())) ) ) {
                  return true;
                }  
              }  
            }
          }
          
          boolean exempt=false;
          
          // A write marks the field as written for everything visited later on this path. Names
          // inside a node of type JAVADOC, and null comparisons such as `f == null`, are exempt
          // from reporting but do not mark the field written.
          if(XDomUtil.isVariableWriteAccess(name)) {
            _writtenFields.add(name.resolveBinding());
            exempt = true;
          } else if(name.getEnclosingNode(IXASTNode.JAVADOC) != null) {
            exempt = true;
          } else {
            IXInfixExpression expr = name.getEnclosingNode(IXASTNode.INFIX_EXPRESSION);
            if(RulesUtil.isComparisonToNull(expr, name)) {
              exempt = true;
            }
          }
          // report top-level reads of fields that have not been written yet
          if (_nestedLevel == 0
            && isVariableReadAccess(name)
            && !_writtenFields.contains(name.resolveBinding())
            && !exempt) {
            // Since writes in followed methods count but their reads do not, a constructor that
            // calls `init()`, which sets x, and then reads x reports nothing, while reading x
            // before the call is reported.
            _errorList.add(name);
          }
        } // name
        return true;
      }

      /**
       * Returns the concrete type recorded for the variable, or the given type when none was
       * recorded.
       */
      private IXTypeBinding findActualType(IXSimpleName variable, IXTypeBinding interfaceType){
        IXTypeBinding type = _declaredLocalVariables.get(variable);
        if(type == null) {
          return interfaceType;
        }
        return type;
      }
      
      /**
       * For a call `v.m()` whose receiver type is an interface or abstract class, maps v through
       * _methodParameters to the caller's argument name and looks up that name's recorded concrete
       * type. It then returns the method of that type which implements or overrides the called
       * one. A missing receiver, a concrete receiver type, no recorded type or no matching method
       * gives back the original binding.
       */
      private IXMethodBinding findImplementation(IXMethodBinding abstractMethodBinding, IXMethodInvocation xnode){
        if (xnode.getExpression() == null) {
          return abstractMethodBinding;
        }
        IXTypeBinding enclosingType = xnode.getExpression().resolveTypeBinding();
        if(!enclosingType.isInterface() && !isAbstract(enclosingType)) {
          return abstractMethodBinding;
        }
        IXSimpleName name = xnode.getExpression().getXSimpleName();
        IXTypeBinding type = null;   
        type = _declaredLocalVariables.get( _methodParameters.get(name) );
        if (type != null) {
          IXMethodBinding[] methods = type.getDeclaredMethods();
          IXMethodBinding binding = null;
          for (IXMethodBinding method : methods ) {
            binding = null;
            
            // Interface methods are matched through the implemented method, and abstract-class
            // methods through the overridden one.
            if (enclosingType.isInterface()) {
              binding = method.getImplementedMethodBinding();   
            } else {
              binding = method.getOverriddenMethodBinding(true, true);
            }
            if ( (binding != null) && (binding.equals(abstractMethodBinding)) ) {
              return method;
            }
          }
          return abstractMethodBinding;
        }
        return abstractMethodBinding;
      }
      
      /**
       * Linear search of _methodParameterChecked by fully qualified name. A found list is the
       * stored one, so additions to it persist; when nothing matches, a new list is returned that
       * is not stored in the map.
       */
      private List<IXVariableBinding> findRightMethod(IXMethodBinding searched) {
        Set<Map.Entry<IXMethodBinding, List<IXVariableBinding>>> methodParameterCheckedSet = _methodParameterChecked.entrySet();
        Iterator<Map.Entry<IXMethodBinding, List<IXVariableBinding>>> iterator = methodParameterCheckedSet.iterator();

        Set<Map.Entry<IXSimpleName, IXSimpleName>> parameterSet = _methodParameters.entrySet();
        Iterator<Map.Entry<IXSimpleName, IXSimpleName>> paramiterator = parameterSet.iterator();

        Map.Entry<IXMethodBinding, List<IXVariableBinding>> entry;
        IXMethodBinding toCompare = null;

        String sSearchedFullName = searched.getFullyQualifiedName();
        String sToCompareFullName = null;

        while (iterator.hasNext()) {
          entry = iterator.next();
          toCompare = (IXMethodBinding) entry.getKey();
          sToCompareFullName = toCompare.getFullyQualifiedName();
          if (UString.equals(sToCompareFullName, sSearchedFullName)) {
            return (List<IXVariableBinding>) entry.getValue();
          }
        } // while
        return new ArrayList<IXVariableBinding>();
      }

      /**
       * For each argument that is `this`, possibly in parentheses, takes the callee's parameter at
       * the same position, so `helper(1, this)` yields the binding of helper's second parameter.
       * If the callee's declaration cannot be loaded, the bindings found so far are returned.
       */
      private List<IXVariableBinding> getThisParameterBindings(IXASTNode node, IXMethodBinding methodBindingOfInvocation) {
        List<IXExpression> arguments = getArgumentNodesIfAny(node);

        List<IXVariableBinding> thisParameterBindings = new ArrayList<IXVariableBinding>();
        
        
        int size = arguments.size();
        for (int i=0;i<size;i++){
          IXExpression arg = arguments.get(i);
          // argument is "this"
          if (arg.getRidOfParenthesizedExpression().getNodeType()==IXASTNode.THIS_EXPRESSION) {
            IXMethodDeclaration invokedMethodDeclaration = null;
            try {
              invokedMethodDeclaration = methodBindingOfInvocation.getMethodDeclaration();
            } catch (ParseException e) {
              // ignored, handled as missing declaration
            } catch (BigFileException e) {
              // ignored, handled as missing declaration
            }
            if (invokedMethodDeclaration == null) {
              return thisParameterBindings;
            }
            // we return variable binding of parameter
            IXVariableBinding vb = ((IXSingleVariableDeclaration) invokedMethodDeclaration.parameters().get(i)).resolveBinding();
            if(!isNullBinding(vb)) {
              thisParameterBindings.add(vb);
            }
          }
        } // for
        return thisParameterBindings;
      }

      private boolean isAbstract(IXTypeBinding type) {
        return XModifierUtil.isAbstract(type.getModifiers());
      }
      /**
       * Only assignments whose left side has an interface type, or an unresolved type, are
       * considered; abstract-class left sides are not. The right side's type is recorded for the
       * left name when its qualified name differs, ignoring case, from the left side's type, so
       * `list = new ArrayList()` maps list to ArrayList.
       */
      private void matchFromAssignment(IXAssignment assignment) {
        IXExpression left = assignment.getLeftHandSide();
        IXTypeBinding leftTypeBinding = left.resolveTypeBinding();
        if (!XASTNodeUtil.isNullBinding(leftTypeBinding)) {
          if (!left.resolveTypeBinding().isInterface()) {
            return;
          }
        }
        IXExpression right = assignment.getRightHandSide();
        IXTypeBinding type = null;
        type = right.resolveTypeBinding();

        if (type != null) {
          if (!UString.equalsIgnoreCase(
            left.resolveTypeBinding().getQualifiedName2(), type.getQualifiedName2())) {
            _declaredLocalVariables.put(left.getXSimpleName(), type);
          }          
        }
      }

      /**
       * Acts only when the declared type is an interface or abstract. For each initialized
       * variable it starts from the initializer's type and, while that type is interface or
       * abstract, replaces it with the type recorded for the initializer's name, stopping when
       * none is recorded or the type repeats. `Shape s = t;`, with t recorded as Circle, maps s to
       * Circle; an entry is written only when the result differs from the variable's own type.
       */
      private void matchFromDeclarationStatement(IXVariableDeclarationStatement statement) {
        IXTypeBinding statementTypeBinding = statement.getType().resolveBinding();
        if(XASTNodeUtil.isNullBinding(statementTypeBinding)) {
          return;
        }
        boolean bInterface = !statementTypeBinding.isInterface();
        boolean bAbstract = !isAbstract(statementTypeBinding);
        if (bInterface && bAbstract)
          return;
        List<IXVariableDeclarationFragment> fragments = statement.fragments();

        IXTypeBinding type, actualType;
        
        for(IXVariableDeclarationFragment variableDeclaration : fragments) {
          IXSimpleName name = variableDeclaration.getName();
          IXExpression initiazlier = variableDeclaration.getInitializer();
          if (initiazlier == null) {
            continue;
          } else {
            type = initiazlier.resolveTypeBinding();
            while (type.isInterface() || isAbstract(type)) {
              actualType = _declaredLocalVariables.get(initiazlier.getXSimpleName());
              if( (actualType == null) || (actualType.equals(type)) ) {
                break;
              }
              type = actualType;
            }
            
            if(type.isInterface() || isAbstract(type)){
              type = findActualType(initiazlier.getXSimpleName(),type);
            }
            
            if(!UString.equals( name.resolveTypeBinding().getQualifiedName2() ,type.getQualifiedName2()))
              _declaredLocalVariables.put(name, type);
          }
        }
      }

      private void matchInterfaceAndAbstract(IXASTNode node){
        if(node instanceof IXAssignment) {
          matchFromAssignment((IXAssignment)node);
        } else if(node instanceof IXVariableDeclarationStatement) {
          matchFromDeclarationStatement((IXVariableDeclarationStatement)node);
        }
      }
      /**
       * Pairs each interface- or abstract-typed parameter with its argument when that argument is
       * a plain simple name, so `run(t)` for `void run(Shape p)` maps p to t. Nothing is recorded
       * when either list is null or their sizes differ, as with a variable-arity call passing
       * several values.
       */
      private void matchParameters(List<IXSingleVariableDeclaration> declaredArguments, List<IXExpression> actualArguments) {
        if((declaredArguments == null) || (actualArguments == null)) {
          return;
        }
        if(declaredArguments.size() != actualArguments.size()) {
          debug("Actual number of arguments is different than declared");
          return;
        }
        IXTypeBinding type=null;
        IXExpression argument=null; 
        IXSingleVariableDeclaration declaredVariable=null;
        final int totalSize = declaredArguments.size();
        for(int i=0;i<totalSize;i++){
          declaredVariable = (IXSingleVariableDeclaration) declaredArguments.get(i);
          type = declaredVariable.resolveBinding().getType();            
          if(type.isInterface() || isAbstract(type)) {
            argument = actualArguments.get(i);
            if(argument instanceof IXSimpleName) {
              _methodParameters.put(declaredVariable.getName(), (IXSimpleName)argument);
            }
          }
        }
      }

      /**
       * Enters the body of an invoked method or constructor one level deeper, with the callee's
       * `this` parameters on the stack. Returns true only when the declaring class is unresolved,
       * in which case nothing is pushed or entered.
       */
      private boolean processMethodBinding(IXMethodBinding methodBindingOfInvocation, IXASTNode node) {
        final IXTypeBinding methodDeclaringClass = methodBindingOfInvocation.getDeclaringClass();
        if (isNullBinding(methodDeclaringClass)) {
          return true;
        }
        List<IXVariableBinding> thisParameterBindings = getThisParameterBindings(node, methodBindingOfInvocation);
        _nestedLevel++;
        _thisParameterStack.push(thisParameterBindings);
        IXMethodDeclaration xmdecl = null; 
        try {
          // After more than COMPILATION_UNIT_LIMIT files have been loaded, no further bodies are
          // read, and check will drop this class's results.
          if (_parsedCompilationUnits.size() > COMPILATION_UNIT_LIMIT) {
            info("INIT.UIRC limit for parsed CompilationUnit exceeded");
            return false;
          }
          xmdecl = methodBindingOfInvocation.getMethodDeclaration();
          if (xmdecl != null) {
            // Each followed body adds its file's name, so the count also includes the checked
            // class's own file once one of its methods is followed.
            _parsedCompilationUnits.add(xmdecl.getXCompilationUnit().getFileName());
            // Registers the method with an empty checked-parameter list for the recursion guard in
            // checkNode.
            if (!_methodParameterChecked.containsKey(methodBindingOfInvocation)) {
              _methodParameterChecked.put(methodBindingOfInvocation, new ArrayList<IXVariableBinding>());
            }
            List<IXSingleVariableDeclaration> declaredArguments = xmdecl.parameters();
            List<IXExpression> actualArguments = getArgumentNodesIfAny(node);
            // Records which caller variables the interface- or abstract-typed parameters stand for
            // before the body is visited, so findImplementation can use them inside it.
            matchParameters(declaredArguments, actualArguments);
            // For node type CONSTRUCTOR_INVOCATION, the level is lowered while the body is
            // visited, so names in that body are judged as top-level reads and can be reported. It
            // is raised again afterwards so that it stays paired with the decrement below.
            if(node.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
              _nestedLevel--;
            }
            // visit method body
            try {
              xmdecl.accept(this);
            } finally {
              if(node.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
                _nestedLevel++;
              }
            }
          }
        } catch (Exception e) {
          // Failures while loading or visiting the body are logged at debug level, and the walk
          // continues with the caller's remaining nodes.
          debug(e);
        }
        // Restores the caller's `this` parameters and level.
        _thisParameterStack.pop();
        _nestedLevel--;
        
        return false;
      }

      /**
       * Decides whether to follow a call, in this order. A call mentioning known variables is
       * followed. A cached method, or one whose fully qualified name starts with "java.", is not,
       * and on the second pass neither is an interface-declared method. Methods in the checked
       * class's compilation unit or hierarchy are followed. Any other method is followed only if
       * some parameter type is neither primitive nor under java.*, and a rejection for that reason
       * is cached, so `Helper.sum(int, String)` in another file is rejected and cached while
       * `Helper.fill(Foo)` is followed.
       */
      private boolean shouldCheck(IXMethodBinding methodToCheck, boolean bSecondCheck, boolean bHaveDeclaredVariablesPassed) {
        if(bHaveDeclaredVariablesPassed) {
          return true;
        }
        if (_visitedMethods.contains(methodToCheck.getFullyQualifiedName())) {
          return false;
        } else {
          String sMethodName = methodToCheck.getFullyQualifiedName();
          if( sMethodName.startsWith("java.") ) {
            return false;
          }
        }
        final IXTypeBinding type = methodToCheck.getDeclaringClass();
        if (bSecondCheck && type.isInterface()) {
          return false;
        }
        
        if(TypeUtil.areInSameCompilationUnit(_currentClassDeclaration,
            methodToCheck.getFullyQualifiedName())) {
          return true;
        }
        // we have to check arguments if they are object.
        final IXTypeBinding[] aArguments = methodToCheck.getParameterTypes();
        
        boolean bShouldCheck = false;
        
        for (IXTypeBinding argument : aArguments) {
          
          // argument java.* or primitive does not count here, they are not traversable
          boolean bExpresson = argument.getQualifiedName2().startsWith("java.");
          if(!bExpresson && !argument.isPrimitive()) {
            bShouldCheck = true;
            break;
          }
          
        }        
        
        if (  TypeUtil.areInSameHierarchy( _currentClassDeclaration.resolveBinding() ,type ) ) {
          return true;
        } else if (!bShouldCheck) {
          _visitedMethods.add(methodToCheck.getFullyQualifiedName());
        }
        return bShouldCheck;
      } // check method
    } // MyVisitor
  } // Rule

  /**<pre>
   * Creates the errors for the fields stored by InitializationChecker.
  </pre>*/
  private final class InitializationError implements IJavaErrorDisplay {
    /**
     * Builds one error per stored name, positioned at the name. Qualified names are reported by
     * their last part; message number 2 is used for primitive-typed fields and 1 for the rest,
     * each filled with the field's simple name.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List<JtestError> jErrorList = new ArrayList<JtestError>();
      List<IXName> initializationList = (List<IXName>) node.getAttribute("ERROR");
      if (initializationList != null) {
        for (IXName errorField : initializationList) {
          String simpleName;
          if (errorField.isQualifiedName()) {
            simpleName = ((IXQualifiedName) errorField).getName().toString();
          } else {
            simpleName = errorField.toString();
          }
          IXVariableBinding vbind = (IXVariableBinding) errorField.resolveBinding();
          int errNum;
          if (vbind.getType().isPrimitive()) {
            errNum = 2;
          } else {
            errNum = 1;
          }
          jErrorList.add(new JtestError(getPosition(errorField), getErrorMessage(errNum, simpleName)));
        }
      }
      return toJtestErrorArray(jErrorList);
    }
  
  }//InitializationError

  // wrapper for more safe usage
  private static List<IXExpression> getArgumentNodesIfAny(IXASTNode node) {
    List<IXExpression> list = NodeUtil.getArgumentNodesIfAny(node);
    // Gives an empty list where NodeUtil returns null, so callers can iterate without a null
    // check.
    return list == null ? new ArrayList<IXExpression>() : list;
  }
  
  /**
   * Returns false only for the name declared by a variable declaration, or for the left side of an
   * assignment that stands as a whole statement. `x = 1;` and `x += 1;` are not reads, while `y =
   * x;`, `foo(x = 1)` and names with unresolved bindings are.
   */
  private static boolean isVariableReadAccess( IXSimpleName variable ) {
    IXASTNode parent = variable.getParent();
    IXBinding targetVariableBinding = variable.resolveBinding();
    if(!isNullBinding(targetVariableBinding)) {
      
      IXASTNode previous = variable;
      
      // Climbs through enclosing nodes of types FIELD_ACCESS, SUPER_FIELD_ACCESS and
      // PARENTHESIZED_EXPRESSION, and counts the name as read if one of them targets the same
      // variable.
      while(  parent.getNodeType() == IXASTNode.FIELD_ACCESS 
            ||parent.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS
            ||parent.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION ) {
        
        if(XDomUtil.isTargetVariableBinding(parent,targetVariableBinding)) {
          return true;
        }
        
        previous = parent;
        parent = parent.getParent();
      }
      
      // the variable is the left-hand side of an assignment statement
      if( (parent.getNodeType() == IXASTNode.ASSIGNMENT) && (((IXAssignment)parent).getLeftHandSide().equals(previous) && (parent.getParent() instanceof IXExpressionStatement)) ) {
        return false;
      }
      
      // the variable is the declared name
      if( (parent instanceof IXVariableDeclaration) && (((IXVariableDeclaration)parent).getName().equals(variable)) ) {
        return false;
      }
    }
    
    return true;
  }
  
  /*
   * Checks whether a node uses a known local variable or a read field
   */
  private final static class UsedVariableVisitor extends SimpleXASTVisitor {
    private final Map<IXSimpleName, IXTypeBinding> _localVariables;  
    private final Set<IXSimpleName> _globalVariables;
    /**
     * Set on the first match; from then on checkNode returns false, so the walk goes no further.
     */
    private boolean _bIsDeclared=false;

    public UsedVariableVisitor(Map<IXSimpleName, IXTypeBinding> declaredLocalVariables, Set<IXSimpleName> writtenFields) {
      _localVariables = declaredLocalVariables;
      _globalVariables = writtenFields;
    }

    public boolean checkNode(IXNode inode) {
      if(_bIsDeclared)
        return false;
      if(!(inode instanceof IXASTNode)) 
        return true;
      IXASTNode node = (IXASTNode)inode;
      // simple name
      if(node.getNodeType() == IXASTNode.SIMPLE_NAME) {
        // Local-variable keys are compared by binding through XSimpleNameComparator, so any
        // occurrence of a recorded variable counts.
        if(_localVariables.containsKey(node)) {
          _bIsDeclared = true;
          return false;
        }
        if(_globalVariables.contains(node)) {
          _bIsDeclared = true;
          return false;
        }
      }
      return true;
    }

    /*
     * Returns whether any of the known variables was found.
     */
    private boolean haveDeclaredVariables() {
      return _bIsDeclared;
    }

    /**
     * Walks the node with a fresh visitor and reports whether any known variable appeared in it.
     */
    static boolean isDeclared(IXNode node, Map<IXSimpleName, IXTypeBinding> localVariables,
        Set<IXSimpleName> globalVariables) {
      UsedVariableVisitor visitor = new UsedVariableVisitor(localVariables, globalVariables);
      node.accept(visitor);
      return visitor.haveDeclaredVariables();
    }
  } // UsedVariableVisitor

  private static final class XSimpleNameComparator implements Comparator<IXSimpleName> {
    public int compare(IXSimpleName o1, IXSimpleName o2) {
      // Names compare equal when they resolve to the same binding or both are unresolved. Every
      // other pair is given a consistent order, so maps built with this comparator match names
      // by binding, not by text.
      if(o1 == o2){
        return 0;
      }
      // A null name sorts before any non-null name.
      if(o1 == null){
        return -1;
      }
      if(o2 == null){
        return 1;
      }
      
      IXBinding binding = o1.resolveBinding();
      IXBinding binding2 = o2.resolveBinding();
      
      if (binding != null) {
        if (binding.equals(binding2)) {
          return 0;
        } else if (binding2 == null) {
          return 1;
        } else {
          return compareBindings(binding, binding2);
        }
      } else if (binding2 == null) {
        // Two unresolved names compare equal, so a map using this comparator keeps at most one
        // entry for unresolved names.
        return 0;
      } else {
        return -1;
      }
    }

    /**
     * Orders two different bindings by hash code, then by their keys as strings; hash codes 5 and
     * 9 give -1 whatever the keys are.
     */
    private static int compareBindings(IXBinding b1, IXBinding b2) {
      int h1 = b1.hashCode();
      int h2 = b2.hashCode();
      if (h1 != h2) {
        return h1 < h2 ? -1 : 1;
      }
      return String.valueOf(b1.getKey()).compareTo(String.valueOf(b2.getKey()));
    }
  }
  
}
