package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Using a parameterized type means that, by default, it may be not as versatile as it can be.  Using a generic
 * class ensures greater flexibility and makes the class or interface documentation clearer.<br /><br />
 * 
 * For example:<br />
 * <span style="color: #FF0000; font-weight: bold">public static void</span> main(String[] args)
 * {
 * &nbsp;&nbsp;&nbsp;&nbsp;Set<span style="color: #FF0000; font-weight: bold;">&lt;String&gt;</span> s = new HashSet<span style="color: #FF0000; font-weight: bold;">&lt;String&gt;</span>();
 * &nbsp;&nbsp;&nbsp;&nbsp;s.add("dwrjd");
 * &nbsp;&nbsp;&nbsp;&nbsp;s = foo(s);
 * }
 * 
 * <span style="color: #FF0000; font-weight: bold;">static</span> <T> Set<T> foo(Set<T> s)
 * {
 * &nbsp;&nbsp;&nbsp;&nbsp;Set<T> s1 = new HashSet<T>();
 * &nbsp;&nbsp;&nbsp;&nbsp;s1.addAll(s);
 * &nbsp;&nbsp;&nbsp;&nbsp;return s1;
 * }
 */
public final class UPT extends AbstractParameterizedRule
{

  /**
   * A parameter that specifies the rule's enforcement policy: specify whether JTest should report parameterized types for
   * which type parameters exist or generic types for which no type parameter exists.
   */
  public static final String ENFORCE_AVOID = "ENFORCE_AVOID";
  
  /**
   * One of the 'ENFORCE_AVOID' parameter's possible values that enforces reporting on parameterized types.
   */
  public static final String AVOID = "AVOID";
  
  /**
   * Node attribute key for the raw form of a reported type. It is set only when the reported type
   * is parameterized.
   */
  private static final String RAW_TYPE = "RAW_TYPE";
  
  /**
   * A parameter that specifies guard locations: specify whether JTest should report parameterized type locations for fields, parameters and
   * local variables or not.
   */
  public static final String LOCATIONS_TO_CHECK = "LOCATIONS_TO_CHECK";

  /**
   * One of the 'LOCATIONS_TO_CHECK' parameter's possible values that enforces reporting on parameterized type locations for fields.
   */
  public static final String CHECK_FIELDS = "CHECK_FIELDS";
  
  /**
   * One of the 'LOCATIONS_TO_CHECK' parameter's possible values that enforces reporting on parameterized type locations for method
   * parameters.
   */
  public static final String CHECK_PARAMETERS = "CHECK_PARAMETERS";
  
  /**
   * One of the 'LOCATIONS_TO_CHECK' parameter's possible values that enforces reporting on parameterized type locations for local
   * variables.
   */
  public static final String CHECK_LOCAL_VARIABLES = "CHECK_LOCAL_VARIABLES";
  
  /**
   * One of the 'LOCATIONS_TO_CHECK' parameter's possible values that enforces reporting on parameterized type locations for  method 
   * return types.
   */
  public static final String CHECK_METHOD_RETURN_TYPES = "CHECK_METHOD_RETURN_TYPES";

  /**
   * A parameter that specifies guarded types: specify which parameterized types should be checked.
   */
  public static final String TYPES_TO_CHECK = "TYPES_TO_CHECK";
  
  /**
   * One of the 'TYPES_TO_CHECK' parameter's possible values that enforces reporting on parameterized types that belong to the 'java.util.Collection'
   * type hierarchy.
   */
  public static final String CHECK_COLLECTIONS = "CHECK_COLLECTIONS";
  
  /**
   * One of the 'TYPES_TO_CHECK' parameter's possible values that enforces reporting on parameterized types that belong to the 'java.util.Map' type
   * hierarchy.
   */
  public static final String CHECK_MAPS = "CHECK_MAPS";
  
  /**
   * One of the 'TYPES_TO_CHECK' parameter's possible values that enforces reporting on parameterized types that belong to the 'java.util.Iterator'
   * type hierarchy.
   */
  public static final String CHECK_ITERATORS = "CHECK_ITERATORS";
  
  /**
   * One of the 'TYPES_TO_CHECK' parameter's possible values that enforces reporting on parameterized types that belong to the type hierarchy of classes
   * and interfaces whose qualified names are specified in this parameter value. Names of these types are divided by a semicolon.
   */
  public static final String CHECKED_LIST = "CHECKED_LIST";

  private static final String JAVA_UTIL_COLLECTION = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;
  private static final String JAVA_UTIL_MAP = IJavaCommonTypeNames.JAVA_UTIL_MAP;
  private static final String JAVA_UTIL_ITERATOR = IJavaCommonTypeNames.JAVA_UTIL_ITERATOR;

  /**
   * These fields are filled in by build from the rule parameters; the initial values here are not
   * the defaults.
   */
  boolean enforce = false;

  boolean checkFields = false;

  boolean checkParameters = false;

  boolean checkLocalVariables = false;

  boolean checkMethodReturnTypes = false;

  boolean checkCollections = false;

  boolean checkMaps = false;

  boolean checkIterators = false;

  /**
   * Stays null until build runs, and isCheckedType iterates it, so build must come before any
   * check.
   */
  List<String> checkedList = null;

  /**
   * @param ruleTemplate template of the rule
   */
  public UPT(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * Empties the list but keeps the reference; the next build replaces it anyway.
   */
  @Override
  public void cleanup()
  {
    if (checkedList != null)
      checkedList.clear();
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node)
  {
    head_node.setNodeChecker(new ParameterizedChecker());
    head_node.setErrorDisplay(new ParameterizedError());

    // Option index 0, the default, reports generic types used without type arguments. Any other
    // index reports parameterized types instead.
    if (getIntStoreValue(ENFORCE_AVOID) == 0)
    {
      enforce = true;
    }
    else
    {
      enforce = false;
    }

    checkCollections = getBooleanStoreValue(CHECK_COLLECTIONS);
    checkMaps = getBooleanStoreValue(CHECK_MAPS);
    checkIterators = getBooleanStoreValue(CHECK_ITERATORS);

    checkFields = getBooleanStoreValue(CHECK_FIELDS);
    checkParameters = getBooleanStoreValue(CHECK_PARAMETERS);
    checkLocalVariables = getBooleanStoreValue(CHECK_LOCAL_VARIABLES);
    checkMethodReturnTypes = getBooleanStoreValue(CHECK_METHOD_RETURN_TYPES);

    // Semicolon-separated qualified type names that are checked in addition to the built-in
    // hierarchies.
    checkedList = new ListModel(";").load(getStringStoreValue(CHECKED_LIST)).getList();
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }

  /**
   * The checker's final else treats every other node as a method declaration. Adding a node type
   * here needs its own branch there.
   */
  private final static int[] NODE_TYPES =
  {
    IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
    IXASTNode.SINGLE_VARIABLE_DECLARATION,
    IXASTNode.METHOD_DECLARATION
  };

  public static final int ENFORCE_AVOID_DEFAULT = 0;
  public static final boolean CHECK_FIELDS_DEFAULT = true;
  public static final boolean CHECK_PARAMETERS_DEFAULT = true;
  public static final boolean CHECK_LOCAL_VARIABLES_DEFAULT = true;
  public static final boolean CHECK_METHOD_RETURN_TYPES_DEFAULT = true;
  public static final boolean CHECK_COLLECTIONS_DEFAULT = true;
  public static final boolean CHECK_MAPS_DEFAULT = true;
  public static final boolean CHECK_ITERATORS_DEFAULT = true;

  private final class ParameterizedError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
    {
      // Set by ParameterizedChecker just before it returns TRUE.
      IXASTNode type = (IXASTNode)node.getAttribute("TYPE");
      String errorMsg;
      
      if(enforce)
      {
        errorMsg = getErrorMessage(1,type.toString());
      }
      else
      {
        // Present in this branch, because without enforce the checker reports only parameterized
        // types, and for those RAW_TYPE is always set.
        IXType rawType = (IXType)node.getAttribute(RAW_TYPE);
        errorMsg = getErrorMessage(2,type.toString(),rawType.toString());
      }
      JtestError err = new JtestError(getPosition(type), errorMsg);
      return toJtestErrorArray(err);
    }
  }

  private final class ParameterizedChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
    {
      IXType type = null;
      int nodeType = javanode.getNodeType();
      if(nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT)
      {
        IXVariableDeclarationFragment varDecl = (IXVariableDeclarationFragment)javanode;
        if(isCheckedLocation(varDecl.resolveBinding()))
        {
          type = getType(varDecl);
        }
      }
      else if(nodeType == IXASTNode.SINGLE_VARIABLE_DECLARATION)
      {
        IXSingleVariableDeclaration singleVar = (IXSingleVariableDeclaration)javanode;
        if(isCheckedLocation(singleVar.resolveBinding()))
        {
          type = singleVar.getType();
        }
      }
      else
      {
        IXMethodDeclaration methodDecl = (IXMethodDeclaration)javanode;
        // Constructors have no return type, so they are never checked.
        if(checkMethodReturnTypes && !methodDecl.isConstructor())
        {
          type = methodDecl.getReturnType2();
        }
      }
      // Null when the location is switched off, or when no enclosing declaration was found for a
      // fragment.
      if(type == null)
      {
        return ICheckerType.FALSE;
      }
      IXTypeBinding typeBinding = type.resolveBinding();
      // Unresolved types are skipped, since their hierarchy can't be inspected.
      if(isNullBinding(typeBinding) || !isCheckedType(typeBinding))
      {
        return ICheckerType.FALSE;
      }
      // The binding of the declared type itself. For a raw `List` it is generic, so enforce
      // reports it. A `String` variable never qualifies because its declaration has no type
      // parameters.
      IXTypeBinding typeDeclarationBinding = typeBinding.getTypeDeclarationBinding();
      // The two modes are mutually exclusive. Enforce reports raw uses of generic types; avoid
      // reports any use that supplies type arguments.
      if
      (
          (enforce &&
                !type.isParameterizedType() &&
                typeDeclarationBinding != null &&
                typeDeclarationBinding.isGenericType())
            || 
          (! enforce &&
                type.isParameterizedType())
      )
      {
        node.setAttribute("TYPE",type);
        if(type.isParameterizedType())
        {
          node.setAttribute(RAW_TYPE,((IXParameterizedType)type).getParameterizedType());
        }
        return ICheckerType.TRUE;
      }
      else
      {
        return ICheckerType.FALSE;
      }
    }
    
    /**
     * A fragment carries no type of its own. This walks up to the nearest enclosing expression,
     * statement or field declaration and returns that type, or null if none is found.
     */
    private IXType getType(IXVariableDeclarationFragment varDecl)
    {
      IXASTNode parent = varDecl.getParent();
      while(parent != null)
      {
        if(parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_EXPRESSION)
        {
          return ((IXVariableDeclarationExpression)parent).getType();
        }
        else if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT)
        {
          return ((IXVariableDeclarationStatement)parent).getType();
        }
        else if (parent.getNodeType() == IXASTNode.FIELD_DECLARATION)
        {
          return ((IXFieldDeclaration)parent).getType();
        }
        parent = parent.getParent();
      }
      return null;
    }
    
    /**
     * Anything that is neither a field nor a parameter is treated as a local variable.
     */
    private boolean isCheckedLocation(IXVariableBinding variableBinding)
    {
      if(isNullBinding(variableBinding))
        return false;

      // A binding that is both field and parameter is accepted if either of those checks is on.
      if((checkFields && variableBinding.isField()) ||
          (checkParameters && variableBinding.isParameter()) ||
          (checkLocalVariables && ! variableBinding.isField() && ! variableBinding.isParameter()))
      {
        return true;
      }
      return false;
    }

    /**
     * Names are compared after erasure, so a `List<String>` matches an entry such as
     * `java.util.Collection` found anywhere in its hierarchy list.
     */
    private boolean isCheckedType(IXTypeBinding typeBinding)
    {
      List<String> qualifiedNames = new ArrayList<String>();
      List<IXTypeBinding> hierarchy = typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      for(Iterator<IXTypeBinding> hierIterator = hierarchy.iterator(); hierIterator.hasNext();)
      {
        IXTypeBinding hierarchyType = hierIterator.next();
        qualifiedNames.add(hierarchyType.getErasure().getQualifiedName2());
      }
      if((checkCollections && qualifiedNames.contains(JAVA_UTIL_COLLECTION)) ||
          (checkMaps && qualifiedNames.contains(JAVA_UTIL_MAP)) ||
          (checkIterators && qualifiedNames.contains(JAVA_UTIL_ITERATOR)))
      {
        return true;
      }
      // The custom list is consulted only when none of the built-in hierarchies matched. It needs
      // an exact qualified-name match.
      for(Iterator<String> listIterator = checkedList.iterator(); listIterator.hasNext();)
      {
        String qualifiedName = listIterator.next();
        if(qualifiedNames.contains(qualifiedName))
        {
          return true;
        }
      }
      return false;
    }
  }

}
