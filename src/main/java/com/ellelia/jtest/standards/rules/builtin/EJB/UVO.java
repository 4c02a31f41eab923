/*
 * Flags an EJB class with too many simple private fields that are each written by a public setter.
 * The rule builds a node graph under each bean class. The field chain records the qualifying field
 * types in the global TYPE_SET and the field names in FIELD_SET. The method chain accepts public,
 * non-static, one-parameter set methods whose parameter type is in TYPE_SET and which assign that
 * parameter to a recorded field. Both collectors compare their counts with the configured maximum,
 * and the error names the class and that maximum. The method chain reads the sets the field chain
 * fills, so the two chains share state through Node's global attributes.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaCollectorChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Flags EJB classes whose simple private fields and public setters exceed the configured maximum

public final class UVO extends AbstractParameterizedRule {

  /**
   * Each bean check starts at a type declaration; getHeadNodeTypes returns this array.
   */
  private static final int[]  HEAD_NODES     = { IXASTNode.TYPE_DECLARATION };

  /**
   * Key of the global set of field identifiers. Because it is a HashSet, a repeated name counts
   * once.
   */
  private static final String FIELD_SET      = "FIELD_SET";

  /**
   * Key of the global set of qualified field type names accepted by FieldTypeChecker.
   * MethodChecker matches setter parameter types against it.
   */
  private static final String TYPE_SET       = "TYPE_SET";

  private static final String FDECL          = "FDECL";
  
  /**
   * Store key read by getIntStoreValue in build.
   */
  public static final String MAX_FIELD   = "MAX_FIELD";
  public static final int    DEFAULT_MAX_FIELD = 3;
  
  /**
   * Stays 0 until build runs. MethodCountChecker and EjbClassError read it when they run, not when
   * they are constructed.
   */
  private int _maxFields = 0;

  public UVO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
      // Must be read before FieldCountChecker.getInstance, which copies the value at construction.
      _maxFields =  getIntStoreValue(MAX_FIELD);
    
    // Field chain: FieldTypeChecker filters each declaration by type and modifiers,
    // FieldCountChecker judges the collected declarations, and the child fragment node records
    // each variable name.
    Node fdecl = new Node( IXASTNode.FIELD_DECLARATION, this, head_node.getFilePath() );
    fdecl.setCollector( FDECL, ICollectorScope.LOCAL_SCOPE );
    fdecl.setNodeChecker( new FieldTypeChecker() );
    fdecl.setCollectorChecker( FieldCountChecker.getInstance( _maxFields ) );
    
    Node fields = new Node( IXASTNode.VARIABLE_DECLARATION_FRAGMENT, this, head_node.getFilePath() );
    fields.setNodeChecker( new FieldChecker() );
    
    // Method chain: MethodChecker filters setter candidates, MethodCountChecker judges how many
    // were collected, and the child assignment node checks the setter's body.
    Node method = new Node( IXASTNode.METHOD_DECLARATION, this, head_node.getFilePath() );
    method.setCollector( "METHOD", ICollectorScope.LOCAL_SCOPE );
    method.setCollectorChecker( new MethodCountChecker() );
    method.setNodeChecker( new MethodChecker() );
    
    Node assign = new Node( IXASTNode.ASSIGNMENT, this, head_node.getFilePath() );
    assign.setNodeChecker( new AssignmentChecker() );

    head_node.setNodeChecker( new EjbClassChecker() );
    head_node.setErrorDisplay( new EjbClassError() );

    // The field chain is linked before the method chain. MethodChecker and AssignmentChecker only
    // see the types and names stored by then.
    head_node.next(fdecl);
    fdecl.next(fields);

    head_node.next(method);
    method.next(assign);
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private static final class EjbClassChecker implements IJavaNodeChecker {

    /**
     * Entries line up index by index with _AS_BEAN_CLASS, so both bean interfaces are looked up in
     * javax.ejb.
     */
    private final String[] BEAN_PKG = new String[] { "javax.ejb", "javax.ejb" };

    private final String[] _AS_BEAN_CLASS      = new String[] { "EntityBean",
                                                                "SessionBean" };

    public CheckType.CType check(Node node, IXASTNode javanode) {

      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      IXTypeBinding tb = tdecl.resolveBinding();
      /* If a cannot resolve the binding, be conservative and assume it is ok. */
      if (isNullBinding(tb)) {
        return ICheckerType.FALSE;
      }

      // Only classes whose hierarchy matches one of the package and name pairs pass. All other
      // classes end here with FALSE.
      IXTypeBinding[] hier = RulesUtil.getTypeHierarchy(tb, false, true);

      if (RulesUtil.containEquals(hier, BEAN_PKG, _AS_BEAN_CLASS)) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  private final class EjbClassError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                       Node<IXASTNode, IXCompilationUnit> node)
                                                                                 throws Exception {

      IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
      IXSimpleName name = tdecl.getName();

      JtestError error = null;
      // Message 1 is chosen for a maximum of 0 or 1, and message 2 otherwise. For example, the
      // default of 3 gives message 2 with arguments 3 and the class name.
      if( _maxFields <= 1 )
        error = new JtestError( getPosition(name),
            getErrorMessage(1, _maxFields, name.getIdentifier()) );
      else
        error = new JtestError( getPosition(name),
            getErrorMessage(2, _maxFields, name.getIdentifier()) );
      return toJtestErrorArray(error);
    }
  }

  private static final class FieldCountChecker implements IJavaCollectorChecker {

    /**
     * Copied from _maxFields in build, so later changes to the rule's field do not affect this
     * instance.
     */
    private final int _iMaxFields;

    private FieldCountChecker(int maxFields) {
      _iMaxFields = maxFields;
    }

    public boolean isValidCollector(List<IXASTNode> collector_nodes,
                                    Node<IXASTNode, IXCompilationUnit> node) {

      // The collected declarations are ignored and the distinct recorded names are counted
      // instead. With a maximum of 3, four names pass and three do not. A missing set never
      // passes.
      Set fields = (Set) Node.getGlobalAttribute(FIELD_SET);
      if (fields != null && fields.size() > _iMaxFields) {
        return true;
      }
      return false;
    }

    static IJavaCollectorChecker getInstance(int maxFields) {
      return new FieldCountChecker(maxFields);
    }
  }

  private final class MethodCountChecker implements IJavaCollectorChecker {

    public boolean isValidCollector(List<IXASTNode> collector_nodes,
                                    Node<IXASTNode, IXCompilationUnit> node) {
      // Counts the collected methods directly. With a maximum of 3, a fourth matching setter is
      // needed to pass.
      if (collector_nodes.size() > _maxFields) {
        return true;
      }
      return false;
    }
  }

  private static final class FieldChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXVariableDeclarationFragment field = (IXVariableDeclarationFragment) javanode;

      // The set is created on first use and stored back, so names accumulate across calls. This
      // checker always accepts its fragment.
      Set set = (Set) Node.getGlobalAttribute(FIELD_SET);
      if (set == null) {
        set = new HashSet();
      }
      set.add(field.getName().getIdentifier());

      Node.setGlobalAttribute(FIELD_SET, set);

      return ICheckerType.TRUE;
    }
  }

  private static final class FieldTypeChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXFieldDeclaration fdecl = (IXFieldDeclaration) javanode;

      IXTypeBinding tb = fdecl.getType().resolveBinding();
      // Fields that are unresolved or not considered are neither recorded nor rejected.
      if (isNullBinding(tb) || !isConsiderType(tb, fdecl.getModifiers())) {
        return ICheckerType.DONT_CARE;
      }

      Set set = (Set) Node.getGlobalAttribute(TYPE_SET);
      if (set == null) {
        set = new HashSet();
      }
      // Qualified names are stored, so two private int fields add a single "int" entry.
      set.add(tb.getQualifiedName());

      Node.setGlobalAttribute(TYPE_SET, set);

      return ICheckerType.TRUE;
    }
  }

  private static final class MethodChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {

      IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      IXSimpleName method = mdecl.getName();
      // Requires text after "set". For example, "setX" passes, while "set" and "reset" do not.
      if (!method.getIdentifier().startsWith("set")
          || method.getIdentifier().length() <= 3) {
        return ICheckerType.DONT_CARE;
      }
      int modifier = mdecl.getModifiers();
      // Only public instance methods count as setters.
      if (XModifierUtil.isStatic(modifier) || !XModifierUtil.isPublic(modifier)) {
        return ICheckerType.DONT_CARE;
      }

      List<IXSingleVariableDeclaration> params = mdecl.parameters();
      if (params.size() != 1) {
        return ICheckerType.DONT_CARE;
      }
      IXSingleVariableDeclaration param = params.get(0);

      Set type_set = (Set) Node.getGlobalAttribute(TYPE_SET);
      // With no recorded types, no parameter type can match, so the method is not accepted.
      if (type_set == null) {
        type_set = new HashSet();
      }

      IXVariableBinding vb = param.resolveBinding();
      if (isNullBinding(vb)) {
        return ICheckerType.DONT_CARE;
      }
      IXTypeBinding tb = vb.getType();
      // For example, setCount(int c) is accepted when a private int field was recorded, and
      // setName(Object o) is not.
      if (!isNullBinding(tb) && type_set.contains(tb.getQualifiedName())) {
        return ICheckerType.TRUE;
      }

      return ICheckerType.DONT_CARE;
    }
  }

  /**
   * Accepts only private, non-static, non-final fields of a primitive type, String or
   * StringBuffer. For example, private int count and private String name qualify, while private
   * String[] names, private final int max and protected int x do not.
   */
  private static boolean isConsiderType(IXTypeBinding type, int modifier) {

    if (isNullBinding(type)) {
      return false;
    }

    // Static or final fields are excluded whatever their access.
    if (XModifierUtil.isStatic(modifier) || XModifierUtil.isFinal(modifier)) {
      return false;
    } else if (XModifierUtil.isPrivate(modifier)) {
      if (type.isArray()) {
        return false;
      } else {
        if (type.isPrimitive()) {
          return true;
        }
        String qn = type.getQualifiedName();
        if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)
            || IJavaCommonTypeNames.JAVA_LANG_STRINGBUFFER.equals(qn)) {
          return true;
        }
        return false;
      }
    }
    // Any field that is not private falls through to here and is excluded.
    return false;
  }

  private static final class AssignmentChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {

      IXAssignment assignment = (IXAssignment) javanode;
      /* Get the methods formal parameters. */
      IXMethodDeclaration mdecl = (IXMethodDeclaration) node.getPreviousJavaNode();
      List<IXSingleVariableDeclaration> params = mdecl.parameters();
      // get(0) relies on MethodChecker having accepted only methods with exactly one parameter.
      IXSingleVariableDeclaration param = params.get(0);
      String param_name = param.getName().getIdentifier();

      /* Right hand side must be the same as the formal parameter. */
      IXExpression right = assignment.getRightHandSide();
      // Only a bare use of the parameter counts. In setCount(int c), count = c matches, but count
      // = c + 1 does not.
      if (right.getNodeType() != IXASTNode.SIMPLE_NAME) {
        return ICheckerType.DONT_CARE;
      }
      IXSimpleName rname = (IXSimpleName) right;
      if (!param_name.equals(rname.getIdentifier())) {
        return ICheckerType.DONT_CARE;
      }

      /* The left hand side must be one of the collected fields. */
      IXExpression left = assignment.getLeftHandSide();
      Set fields = (Set) Node.getGlobalAttribute(FIELD_SET);
      if (fields == null) {
        fields = new HashSet();
      }
      // A bare field name matches by identifier only, as recorded by FieldChecker.
      if (left.getNodeType() == IXASTNode.SIMPLE_NAME) {
        IXSimpleName fname = (IXSimpleName) left;
        if (!fields.contains(fname.getIdentifier())) {
          return ICheckerType.DONT_CARE;
        }
        return ICheckerType.TRUE;
      } else if (left.getNodeType() == IXASTNode.FIELD_ACCESS) {
        IXFieldAccess fa = (IXFieldAccess) left;
        IXExpression exp = fa.getExpression();
        // A field access counts only when it has no qualifier or a this qualifier. Any
        // other qualifier is ignored.
        if (exp != null && exp.getNodeType() != IXASTNode.THIS_EXPRESSION) {
          return ICheckerType.DONT_CARE;
        }

        // For example, this.count = c matches when "count" is recorded, while other.count = c was
        // already excluded above.
        IXSimpleName fname = fa.getName();
        if (!fields.contains(fname.getIdentifier())) {
          return ICheckerType.DONT_CARE;
        }
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.DONT_CARE;
      }
    }
  }
}
