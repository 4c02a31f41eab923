/*
 * Flags method calls and object creations whose result is discarded, either as a bare expression
 * statement or inside a for-loop updater. build reads the rule settings and two type/method
 * pattern tables, then attaches an MVChecker and an MVError to the head node. MVChecker filters
 * each call by kind, declaring type, immutability, the check and ignore tables and enclosing catch
 * clauses, and only then looks at where the result goes. In the optional mode that checks only for
 * immutable values that were not updated, it records an attribute on the node. MVError later reads
 * that attribute to pick the message variant.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PB.NASSIG
 * 
 * Avoid using immutable objects without assigning their return values
 */
public final class NASSIG extends AbstractParameterizedRule{

  /**
   * Keys have the form "qualified type#name()" with no parameter types, so every overload of a
   * listed String method matches the same key.
   */
  static final Set<String> PRE_IMMUTABLE_METHODS;
  static {
    // Built as a local set and then wrapped, so the published static set cannot be changed after
    // class initialization.
    Set<String> preImmutableMethods = new HashSet<String>(8);
    preImmutableMethods.add("java.lang.String#concat()");
    preImmutableMethods.add("java.lang.String#replace()");
    preImmutableMethods.add("java.lang.String#replaceAll()");
    preImmutableMethods.add("java.lang.String#replaceFirst()");
    preImmutableMethods.add("java.lang.String#substring()");
    preImmutableMethods.add("java.lang.String#toLowerCase()");
    preImmutableMethods.add("java.lang.String#toUpperCase()");
    preImmutableMethods.add("java.lang.String#trim()");
    
    PRE_IMMUTABLE_METHODS = Collections.unmodifiableSet(preImmutableMethods);
  }

  /**
   * Decides, for one method invocation or class instance creation, whether it is reported (TRUE),
   * rejected (FALSE) or out of scope (DONT_CARE); the reads the inner class makes of the outer
   * settings depend on build having run first.
   */
  private final class MVChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
      
      // Calls with no resolvable binding and native methods fall through to the final DONT_CARE.
      IXMethodBinding mbinding = RulesUtil.getMethodBindingIfAny(javanode); 
      if (!isNullBinding(mbinding) && !XModifierUtil.isNative(mbinding.getModifiers())) {
        boolean isConstructor = mbinding.isConstructor();
        
        // Constructors are exempt from the void-return test, so with constructor checking on, a
        // statement like new Foo(); always reaches the checks below.
        if ((isConstructor && !_bCheckConstructorsObj)
            || (!isConstructor && !_bCheckMethodsObj)
            || (!isConstructor && mbinding.isVoidReturnType())) {
          return ICheckerType.DONT_CARE;
        }
        
        IXTypeBinding tb = mbinding.getDeclaringClass();
        
        if (isNullBinding(tb)) {
          return ICheckerType.FALSE;
        }
        
        // With the non-JDK filter on, only declaring types that the binding reports through
        // isSunAPI are kept.
        if (_bIgnoreNonJDKObj) {
          if (!tb.isSunAPI()) {
            return ICheckerType.FALSE;
          }
        }
        // For ordinary methods in immutable-only mode, the declaring type must be immutable and
        // not an interface, and every parameter type must be immutable; for example, a single
        // mutable argument type is enough to reject the call.
        if (_onlyImmutable && !isConstructor) {
          if (!ImmutabilityUtil.isImmutable(tb, javanode.getJavaProject())
              || tb.isInterface()) {
            return ICheckerType.FALSE;
          }
          IXTypeBinding[] paramTypes = mbinding.getParameterTypes();
          for (int i=0; i<paramTypes.length; ++i) {
            if (!ImmutabilityUtil.isImmutable(paramTypes[i], javanode.getJavaProject())) {
              return ICheckerType.FALSE;
            }
          }
        }
        
        // A setting of 0 means the call must also match the check table, not just stay out of the
        // ignore table.
        int listNum = _intCheckIgnoreObj;
        String type_def = tb.getQualifiedName2();
        String method_def = mbinding.getMethodDefinition(true);
        
        if (!isCheckedMethod(listNum, type_def, method_def)) {
          return ICheckerType.FALSE;
        }
  
        // Runs before the result-usage tests, so a call whose declared exception is caught around
        // it is never reported, even when its value is dropped.
        if (isExceptionCheck(javanode, mbinding)) {
          return ICheckerType.FALSE;
        }
        
        // This mode replaces the parent-node test below, so the ERROR_TYPE attribute is only set
        // when the receiver-variable analysis succeeds.
        if (_onlyImmutable
              && _onlyCheckNotUpdatedImmutable
              && !isConstructor) {
          if (isImmutableValueNotUpdated((IXMethodInvocation)javanode)) {
            // The attribute is read back by MVError to switch to the message variant that names
            // the variable.
            node.setAttribute(ERROR_TYPE, IMMUTABLE_UPDATE_ERROR_TYPE);
            return ICheckerType.TRUE;
          } else {
            return ICheckerType.FALSE;
          }
        }

        IXASTNode parent = javanode.getParent();
        if (parent == null) {
          return ICheckerType.FALSE;
        }
        int type = parent.getNodeType();
        // check whether returned value is ignored (expression statement)
        if (type == IXASTNode.EXPRESSION_STATEMENT) {
          return ICheckerType.TRUE;
        }
        // check whether returned value is ignored in "for" statement updaters
        if (type == IXASTNode.FOR_STATEMENT){
          IXForStatement fstat = (IXForStatement)parent;
          List<IXExpression> updaters = fstat.updaters();
          if (updaters.size() > 0){
            IXASTNode fu = updaters.get(0);
            IXASTNode lu = updaters.get(updaters.size()-1);
            int usp = fu.getStartPosition();
            int uep = lu.getStartPosition() + lu.getLength() - 1;
            int sp = javanode.getStartPosition();
            int ep = javanode.getLength() + sp - 1;
            if (usp <= sp && ep <= uep) {
              return ICheckerType.TRUE;
            }
          }
        }

        return ICheckerType.FALSE;
      }
      return ICheckerType.DONT_CARE;
    }

    /**
     * Gathers the qualified names of all catch-clause types from every enclosing try; a clause
     * whose type cannot be resolved adds the empty string.
     */
    @SuppressWarnings("unchecked")
    private Set<String> getCatchTypes(List<IXTryStatement> tryStatements) {
      Set<String> catchTypes = new HashSet<String>();
      for (Iterator<IXTryStatement> tryIter = tryStatements.iterator();tryIter.hasNext();) {
        IXTryStatement xts = tryIter.next();
        List<IXCatchClause> catchClauses = xts.catchClauses();
        for (Iterator<IXCatchClause> catchIter = catchClauses.iterator();catchIter.hasNext();) {
          IXCatchClause xcc = catchIter.next();
          String catchType = getExceptionType(xcc.getException());
          catchTypes.add(catchType);
        }
      }
      return catchTypes;
    }

    /**
     * Only a single variable declaration yields a name; any other node shape, or an unresolved
     * type, gives the empty string.
     */
    private String getExceptionType(IXASTNode xastn) {
      IXTypeBinding ixtb = null;
      // single variable declaration
      if (xastn.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
        IXSingleVariableDeclaration xsvd = (IXSingleVariableDeclaration)xastn;
        ixtb = xsvd.getType().resolveBinding();
      }
      if (!isNullBinding(ixtb)) {
        return ixtb.getQualifiedName();
      } else {
        return "";
      }
    }
    
    /**
     * Returns every row index whose type pattern matches, in ascending order, so one type can
     * match several rows.
     */
    private List<Integer> getTypeIndices(List<String> types,String type) {
      List<Integer> indices = new ArrayList<Integer>();
      for (int i = 0; i < types.size(); ++i) {
        String check = types.get(i);
        if (isValidGlobExp(check, type, false)) {
          indices.add(Integer.valueOf(i));
        }
      }
      return indices;
    }
    
    /**
     * A thrown type counts as caught when any name in its hierarchy is in the set; for example, a
     * method declaring FileNotFoundException inside catch (IOException e) is exempt if the
     * returned hierarchy contains java.io.IOException.
     */
    private boolean isCaughtException(IXTypeBinding ixtb, Set<String> catchTypes) {
      // compare the exception's type hierarchy against the caught types
      IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixtb,true,true);
      for (int i=0;i<hierarchy.length;++i) {
        String typeName = hierarchy[i].getQualifiedName();
        if (catchTypes.contains(typeName)) {
          return true;
        }
      }

      return false;
    }
    
    /**
     * The ignore table always wins: a call matching both tables is not checked, whatever the list
     * mode.
     */
    private boolean isCheckedMethod(int listNum, String type, String method) {
      boolean isChecked = true;
      if (tableContains(_ignoreTable, type, method)) {
        isChecked = false;
      }
      
      if (listNum == 0) {
        if (!tableContains(_checkTable, type, method)) {  
          isChecked = false;
        }
      }
      return isChecked;
    }

    /**
     * Any enclosing try exempts a constructor call outright; for methods, only a declared
     * exception caught by some enclosing catch exempts it, and a method declaring no exceptions
     * never does.
     */
    private boolean isExceptionCheck(IXASTNode n, IXMethodBinding ixmb) {
      // enclosing try statements
      List<IXTryStatement> tryStatements = n.getEnclosingNodes(new int[] {IXASTNode.TRY_STATEMENT});
      if (ixmb.isConstructor() && tryStatements.size() > 0) {
        return true;
      }
      
      Set<String> catchTypes = getCatchTypes(tryStatements);
      IXTypeBinding[] exceptions = ixmb.getExceptionTypes();
      for (int i=0; i<exceptions.length;++i) {
        IXTypeBinding ixtb = exceptions[i];
        if (isCaughtException(ixtb, catchTypes)) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * Accepts only calls on a plain non-static variable whose declared type has the same qualified
     * name as the call's return type; for example, s.trim() on a local String s passes, while
     * s.length() fails because int is primitive.
     */
    private boolean isImmutableValueNotUpdated(IXMethodInvocation mv)
        throws ParseException, BigFileException {
      
      IXExpression exp = mv.getExpression();
      // receiver is a simple name referring to a variable
      if (exp != null && exp.getNodeType() == IXASTNode.SIMPLE_NAME) {
        IXSimpleName name = (IXSimpleName)exp;
        IXBinding b = name.resolveBinding();
        if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) {
          IXVariableBinding vb = (IXVariableBinding)b;
          if (!XModifierUtil.isStatic(vb.getModifiers())) {
            IXTypeBinding tb = vb.getType();
            IXMethodBinding mb = mv.resolveMethodBinding();
            
            if(!isNullBinding(mb)
                  && !isNullBinding(tb)
                  && !tb.isPrimitive()
                  && !tb.isArray()
                  && !isNullBinding(mb.getReturnType())
                  && !mb.getReturnType().isVoidType()
                  && tb.getQualifiedName().equals(mb.getReturnType().getQualifiedName()) ) {
              return isReturningNewClassInstance(mv);
  
            }
          }
        }
      }
      return false;
  
    }
  
    /**
     * Requires the call to stand alone as an expression statement, so a result that is assigned or
     * passed on is never reported in this mode.
     */
    private boolean isReturningNewClassInstance(IXMethodInvocation mv)
        throws ParseException, BigFileException {
      IXMethodBinding mb = mv.resolveMethodBinding();
      IXASTNode parent = mv.getParent();
      // only invocations used as expression statements
      if (parent == null || parent.getNodeType() != IXASTNode.EXPRESSION_STATEMENT) {
        return false;
      }
      
      IXTypeBinding tb = mb.getDeclaringClass();
      // When the declaring class resolves, the answer comes only from PRE_IMMUTABLE_METHODS and
      // the source of the called method is never examined; for example, s.replace('a', 'b') builds
      // "java.lang.String#replace()" and matches.
      if (!isNullBinding(tb)) {
        String def = new StringBuilder(String.valueOf(tb.getQualifiedName())).append('#')
                .append(mb.getName()).append("()").toString();
        return (PRE_IMMUTABLE_METHODS.contains(def)) ?  true : false;
      }
  
      // Reached only when the declaring class did not resolve; the source of the called method is
      // then scanned for returns that produce a fresh object.
      IXMethodDeclaration mdecl = mb.getMethodDeclaration();
      if (mdecl != null) {
        
        // return statements
        @SuppressWarnings("unchecked")
        List<IXReturnStatement> return_nodes = mdecl.findNodes(new int[] {IXASTNode.RETURN_STATEMENT});
        // Maps each returned local variable, not fields, to its return statement so that instance
        // creations can be matched to it below.
        Map<IXVariableBinding,IXReturnStatement> return_vars = new HashMap<IXVariableBinding,IXReturnStatement>();
        for (IXReturnStatement return_stmt : return_nodes) {
          IXExpression return_exp = return_stmt.getExpression();
          if (return_exp != null) {
            return_exp = return_exp.getRidOfParenthesizedExpression();
            // class instance creation
            if (return_exp.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
              return true;
            }
            // simple name
            if (return_exp.getNodeType() == IXASTNode.SIMPLE_NAME) {
              IXSimpleName sn = (IXSimpleName)return_exp;
              IXBinding b = sn.resolveBinding();
              if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) {
                IXVariableBinding vb = (IXVariableBinding)b;
                if (!vb.isField()) {
                  return_vars.put(vb, return_stmt);
                }
              }
            }
          }
        }
        // class instance creations
        @SuppressWarnings("unchecked")
        List<IXClassInstanceCreation> create_nodes = mdecl.findNodes(new int[] {IXASTNode.CLASS_INSTANCE_CREATION});
        // The first creation assigned to a resolvable simple name decides the result in either
        // direction; creations assigned to other targets, such as a field access, are skipped.
        for (IXClassInstanceCreation cl : create_nodes) {
          IXASTNode cl_parent = cl.getParent();
          IXExpression assigned_exp = null;
          // assignment
          if (cl_parent.getNodeType() == IXASTNode.ASSIGNMENT) {
            IXAssignment assign = (IXAssignment)cl_parent;
            assigned_exp = assign.getLeftHandSide();
          // variable declaration fragment
          } else if (cl_parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)cl_parent;
            // Special case is when object is assigned but then immediately
            // returned in the next statement.
            assigned_exp = frag.getName();
          } else {
            // Only assignments and declaration fragments are accepted as parents of an instance
            // creation; a creation with any other parent is not counted.
            continue;
          }
          
          if (assigned_exp.getNodeType() == IXASTNode.SIMPLE_NAME) {
            IXSimpleName assigned_name = (IXSimpleName)assigned_exp;
            IXBinding b = assigned_name.resolveBinding();
            if (!isNullBinding(b)) {
              IXReturnStatement rstmt = return_vars.get(b);
              if (rstmt != null && rstmt.getStartLine() > assigned_name.getStartLine()) {
                // Possibly this is an incorrectly formatted code... 2 statements being on same line.
                return true;
              } else {
                return false;
              }
            }
          }
        }
      }

      return false;
    }
    
    /**
     * Column 0 holds type patterns and column 1 method patterns; a row matches only when both
     * patterns match the same row index.
     */
    private boolean tableContains(TableModel table, String type,String method) {
      List<String> types = table.getColumnAsList(0, true);
      List<String> methods = table.getColumnAsList(1, true);
      List<Integer> indices = getTypeIndices(types,type);
      for (Integer index : indices) {
        String check = methods.get(index);
        if (isValidGlobExp(check, method, false))
          return true;
      }
      return false;
    }
    
  }
  
  /**
   * Builds the report for a node that the checker flagged; the message index is 1 for a plain
   * discarded call, 2 when the variable-update attribute is present, and 3 for a discarded
   * creation.
   */
  private final class MVError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      IXASTNode n = node.getCurrentJavaNode();
      
      int nodeType = n.getNodeType();
      // method invocation
      if (nodeType == IXASTNode.METHOD_INVOCATION) {
        return getMethodInvocationError(node, (IXMethodInvocation) n);
      }
      // class instance creation
      if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION) {
        return getClassInstanceError((IXClassInstanceCreation) n);
      }
      
      // Node types other than the two head types produce no error list.
      return null;
    }
    
    /**
     * Returns the error for an unused class instance creation
     * @param xcic
     * @return
     */
    private List<IJtestError> getClassInstanceError(IXClassInstanceCreation xcic) {
      // The reported name is the type text followed by "()", and the position covers only the type
      // part of the creation.
      IXType xt = xcic.getType();
      JtestError err = new JtestError(getPosition(xt),
          getErrorMessage(3,
                      new StringBuilder(String.valueOf(xt.toString())).append("()").toString()));
      return toJtestErrorArray(err);
    }

    private List<IJtestError> getMethodInvocationError(Node<IXASTNode, IXCompilationUnit> node, IXMethodInvocation mv) {
      IXExpression exp = mv.getExpression();
      IXSimpleName name = mv.getName();
      String mname = "";
      // The range starts at the receiver when there is one, otherwise at the method name, and ends
      // at the name; -1 remains only if both are absent.
      int startLine = -1, startColumn =-1, endLine = -1, endColumn = -1;
      if (exp != null) {
        mname = new StringBuilder(String.valueOf(exp.toString())).append('.').toString();
        startLine = exp.getStartLine();
        startColumn = exp.getStartColumn();
        endLine = exp.getEndLine();
        endColumn = exp.getEndColumn();
      }
      if (name != null) {
        endLine = name.getEndLine();
        endColumn = name.getEndColumn();
        if (startLine == -1) {
          startLine =  name.getStartLine();
          startColumn = name.getStartColumn();
        }
        mname = new StringBuilder(mname).append(name.getIdentifier()).toString();
      }
      mname = new StringBuilder(mname).append("()").toString();
      Integer err_type = (Integer)node.getAttribute(ERROR_TYPE);
      int err_index = 1;
      Object[] mesg = new Object[] {mname};
      // The variable-name variant is used only when the attribute is present and the receiver is
      // still a simple name, giving the pair (method text, variable name).
      if (err_type != null
            && err_type.intValue() == IMMUTABLE_UPDATE_ERROR_TYPE
            && exp != null
            && exp.getNodeType() == IXASTNode.SIMPLE_NAME) {
        IXSimpleName vname = (IXSimpleName)exp;
        mesg = new Object[] {mname, vname.getIdentifier()};
        err_index = 2;
      }
      JtestError err = new JtestError(
                             startLine,
                             startColumn,
                             endLine,
                             endColumn,
                             getErrorMessage(err_index,mesg));
      
      return toJtestErrorArray(err);
    }
  }
  
  /**
   * Read by MVChecker on every check; set from the ONLY_IMMUTABLE setting in build.
   */
  boolean _onlyImmutable = false;
  /**
   * True only when both immutable-only and not-updated settings are on, as computed in build.
   */
  boolean _onlyCheckNotUpdatedImmutable = false;
  
  public final static String CHECK_CONSTRUCTORS = "CHECK_CONSTRUCTORS";
  public final static String CHECK_METHODS = "CHECK_METHODS";
  public final static String IGNORE_NON_JDK = "IGNORE_NON_JDK";
  
  /**
   * Separates the entries in the two default pattern strings below.
   */
  public static final String DEFAULT_DEF_SEPARATOR = "@";
  /**
   * Default methods whose result must be used; each entry is type#method with an optional
   * parameter list or a trailing * pattern.
   */
  public static final String DEFAULT_CHECK_METHOD = "java.lang.String#concat(java.lang.String)@java.lang.String#copy*@java.lang.String#intern()@java.lang.String#replace*@java.lang.String#split*@java.lang.String#sub*@java.lang.String#to*@java.lang.String#trim()@java.lang.String#valueOf*@java.sql.ResultSet#absolute(int)@java.sql.ResultSet#first()@java.sql.ResultSet#last()@java.sql.ResultSet#previous()@java.sql.ResultSet#next()@java.sql.ResultSet#relative(int)";
  /**
   * Default methods whose result may be dropped, in the same type#method form as the check list.
   */
  public static final String DEFAULT_IGNORE_METHOD = "java.io.ObjectInputStream#enableResolveObject(boolean)@java.lang.Process#exitValue()@java.lang.Process#waitFor()@java.lang.Runtime#exec*@java.lang.Runtime#removeShutdownHook(java.lang.Thread)@java.lang.StringBuffer#append*@java.util.*#clear()@java.util.*#remove*@java.util.*#put*@java.util.*#add*@java.util.*#remove*@java.util.*#retain*@java.lang.Throwable#fillInStackTrace()@java.lang.Throwable#initCause(java.lang.Throwable)@java.sql.PreparedStatement#execute()";
  
  public final static String CHECK_FOLLOWING = "CHECK_FOLLOWING";
  public final static String IGNORE_FOLLOWING = "IGNORE_FOLLOWING";
  public final static String CHECK_IGNORE = "CHECK_IGNORE";
  public final static String GENERAL_TAB = "GENERAL_TAB";
  public final static String CHECK_IGNORE_TAB = "CHECK_IGNORE_TAB";
  public final static String ONLY_IMMUTABLE = "ONLY_IMMUTABLE";
  public final static String ONLY_IMMUTABLE_NOT_UPDATE = "ONLY_IMMUTABLE_NOT_UPDATE";
  /**
   * Key of the node attribute that carries the error subtype from the checker to the error
   * display.
   */
  private static final String ERROR_TYPE = "isImmutableValueNotUpdated";
  
  public final static String SEPARATOR = ";";
  
  public final static String CHECK_TABLE = "CHECK_TABLE";
  public final static String IGNORE_TABLE = "IGNORE_TABLE";
  
  public final static String TYPE = "TYPE";
  public final static String METHOD = "METHOD";
  /**
   * Attribute value marking a report from the variable-update analysis.
   */
  private static final int IMMUTABLE_UPDATE_ERROR_TYPE = 1;
  
  public final static int DEFAULT_TABLE = 1;
  
  public final static boolean CHECK_CONSTRUCTORS_DEFAULT = true;
  public final static boolean CHECK_METHODS_DEFAULT = true;
  public final static boolean ONLY_IMMUTABLE_DEFAULT = true;
  public final static boolean ONLY_IMMUTABLE_NOT_UPDATE_DEFAULT = false;
  public final static boolean IGNORE_NON_JDK_DEFAULT = false;
  
  /**
   * Raw setting value; the checker uses the combined _onlyCheckNotUpdatedImmutable instead.
   */
  private boolean _bOnlyCheckNotUpdatedImmutableObj = false;
  /**
   * Two text columns, type pattern then method pattern, loaded from the CHECK_TABLE setting.
   */
  private TableModel _checkTable = null;
  private TableModel _ignoreTable = null;
  private boolean _bCheckConstructorsObj = false;
  private boolean _bCheckMethodsObj = false;
  private boolean _bIgnoreNonJDKObj = false;
  /**
   * List mode read from CHECK_IGNORE; only the value 0 changes behaviour, by also requiring a
   * check-table match.
   */
  private int _intCheckIgnoreObj = 0;
  
  public NASSIG(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  @Override
  protected int[] getHeadNodeTypes() {
    // Only these node types are passed to the checker, which is why the display casts to exactly
    // these two types.
    return HEAD_NODES;
  }
  // method invocations and class instance creations
  private static final int[] HEAD_NODES = {IXASTNode.METHOD_INVOCATION, IXASTNode.CLASS_INSTANCE_CREATION};

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // The checker and display are created before the settings are read, but they read the outer
    // fields only when invoked later, so they still see the values loaded here.
    head_node.setNodeChecker(new MVChecker());
    head_node.setErrorDisplay(new MVError());
    
    _onlyImmutable = getBooleanStoreValue(ONLY_IMMUTABLE);
    _bCheckConstructorsObj = getBooleanStoreValue(CHECK_CONSTRUCTORS);
    _bCheckMethodsObj = getBooleanStoreValue(CHECK_METHODS);
    _bIgnoreNonJDKObj = getBooleanStoreValue(IGNORE_NON_JDK);
    _intCheckIgnoreObj = getIntStoreValue(CHECK_IGNORE);
    _bOnlyCheckNotUpdatedImmutableObj = getBooleanStoreValue(ONLY_IMMUTABLE_NOT_UPDATE);
    // Combining the two flags here keeps the not-updated mode from being on unless immutable-only
    // mode is also on.
    _onlyCheckNotUpdatedImmutable = _onlyImmutable && _bOnlyCheckNotUpdatedImmutableObj;

    // Each table is rebuilt and reloaded on every build, so it always reflects the current stored
    // strings.
    _ignoreTable = new TableModel(new TableColumnModel[] {new TableColumnTextModel(), new TableColumnTextModel()});
    _ignoreTable.load(getStringStoreValue(IGNORE_TABLE));
    _checkTable = new TableModel(new TableColumnModel[] {new TableColumnTextModel(), new TableColumnTextModel()});
    _checkTable.load(getStringStoreValue(CHECK_TABLE));
  }

}
