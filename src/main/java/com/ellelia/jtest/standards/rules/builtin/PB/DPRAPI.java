package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.AnnotationUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class checks the usage of deprecated API in the code.<br>
 * <br>
 * It leverages the ability of java binding (via <code>resolveBinding()</code>
 * on nodes) to get the binding object for the AST node. Since the binding
 * objects do contain the information about deprecation, this checker does not
 * need to do anything in order to tell if something is deprecated, instead this
 * class will just check for the nodes that <b>resolves binding to deprecated
 * objects</b>, which are classes/interfaces, fields and methods.
 */
public final class DPRAPI extends AbstractParameterizedRule implements IJtestLogger {
  /**
   * Checker run on each simple name below the head node. It answers TRUE only on a positive match,
   * and every other path falls through to DONT_CARE, so unresolved bindings and other binding
   * kinds are never reported.
   */
  private class APIChecker implements IJavaNodeChecker {
    APIChecker() {
    }

    @Override
    public final CheckType.CType check(final Node node, final IXASTNode javanode) {
      // only Simple Names.
      IXSimpleName name = (IXSimpleName)javanode;

      // ignore code with deprecation suppression
      if (AnnotationUtil.isSuppressionPresent(name, "deprecation")) {
        return ICheckerType.DONT_CARE;
      }

      // ignore @see tags unless CHECK_SEE is set
      IXJavadocTag javadocTag = name.getEnclosingNode(-118);
      // With CHECK_SEE set, names inside any Javadoc tag are checked. Otherwise only @see tags are
      // skipped, and names in other tags are still checked.
      if (javadocTag != null && !_bCheckUsageInSeeObj) {
        String type = javadocTag.getType().getType();

        if ("@see".equals(type)) {
          return ICheckerType.DONT_CARE;
        }
      }

      IXASTNode parent = name.getParent();
      // A name without a parent is skipped, because the parent's node type decides which
      // declaration contexts are excluded below.
      if (parent == null) {
        return ICheckerType.DONT_CARE;
      }

      IXBinding binding = name.resolveBinding();
      if (isNullBinding(binding)) { return ICheckerType.DONT_CARE; }

      int type = parent.getNodeType();
      int kind = binding.getKind();

      // binding is class
      if (kind == IXBinding.TYPE) {
        // names directly under a type declaration are not checked
        if (type == IXASTNode.TYPE_DECLARATION) {
          return ICheckerType.DONT_CARE;
        }

        IXTypeBinding tbinding = (IXTypeBinding)binding;
        if (isNullBinding(tbinding) || !isChecked(tbinding)) { return ICheckerType.DONT_CARE; }

        // Two modes. By default the binding's deprecation flag decides. With IGNORE_NOT_LISTED
        // only names found in the configured lists are reported, and the deprecation flag is not
        // consulted at all.
        if (!_bIgnoreNotListedObj){
          if (tbinding.isDeprecated()) { return ICheckerType.TRUE; }
        }else{
          // Class list entries must equal the qualified name exactly, e.g. "pkg.Foo".
          if (_classList.contains(tbinding.getQualifiedName())){
            return ICheckerType.TRUE;
          }
        }

      } else if (kind == IXBinding.METHOD) {

        // ignore the name of a method declaration itself
        if (type == IXASTNode.METHOD_DECLARATION) {
          return ICheckerType.DONT_CARE;
        }

        IXMethodBinding mbinding = (IXMethodBinding)binding;
        if (isNullBinding(mbinding) || !isChecked(mbinding)) { return ICheckerType.DONT_CARE; }

        if (!_bIgnoreNotListedObj) {
          if (mbinding.isDeprecated()) { return ICheckerType.TRUE; }
        } else {
          IXTypeBinding tb = mbinding.getDeclaringClass();
          if (isNullBinding(tb)) {
            return ICheckerType.DONT_CARE;
          }
          // Method list entries are the qualified class name, '#', then the text of
          // getMethodDefinition(true). The match is exact, so entries must be written in that same
          // form.
          String strRep = tb.getQualifiedName()+"#"+mbinding.getMethodDefinition(true);
          if (_methodList.contains(strRep)){
            return ICheckerType.TRUE;
          }
        }

      } else if (kind == IXBinding.VARIABLE) {
        // Bindings of kind VARIABLE are handled as variables. Any parent other than a variable
        // declaration fragment is a use of the variable and is checked against the variable's own
        // binding.
        if (type != IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
          IXVariableBinding vbinding = (IXVariableBinding)binding;
          if (isNullBinding(vbinding) || !isChecked(vbinding)) {
            return ICheckerType.DONT_CARE;
          }

          if (!_bIgnoreNotListedObj) {
            if (vbinding.isDeprecated()) {
              return ICheckerType.TRUE;
            }
          } else {
            IXTypeBinding tb = vbinding.getDeclaringClass();
            if (isNullBinding(tb)) {
              return ICheckerType.DONT_CARE;
            }
            // Field list entries take the form qualified class name '#' field name, e.g.
            // "pkg.Foo#BAR".
            String strRep = tb.getQualifiedName()+"#"+vbinding.getName();
            if (_fieldList.contains(strRep)) {
              return ICheckerType.TRUE;
            }
          }
        } else {
          // declared variable: check the constructor used in its initializer
          IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)parent;
          IXExpression fragInit = frag.getInitializer();
          // Only constructor calls are checked here. Any other initializer, including a method
          // reference, yields DONT_CARE even though APIError can describe it.
          if (fragInit instanceof IXClassInstanceCreation) {
            IXClassInstanceCreation fragCreator = (IXClassInstanceCreation)fragInit;
            IXMethodBinding mbinding = fragCreator.resolveConstructorBinding();
            if (isNullBinding(mbinding) || !isChecked(mbinding)) {
              return ICheckerType.DONT_CARE;
            }

            if (!_bIgnoreNotListedObj) {
              if (mbinding.isDeprecated()) {
                return ICheckerType.TRUE;
              }
            } else {
              IXTypeBinding tb = mbinding.getDeclaringClass();
              if (isNullBinding(tb)) {
                return ICheckerType.DONT_CARE;
              }
              // Constructors use the same '#' key format as methods, keyed under the declaring
              // class.
              String strRep = tb.getQualifiedName()+"#"+mbinding.getMethodDefinition(true);
              if (_methodList.contains(strRep)) {
                return ICheckerType.TRUE;
              }
            }
          }
        }
      } // if variable

      return ICheckerType.DONT_CARE;
    }

    /**
     * Decides whether a binding's owner may be reported. With IGNORE_USER_DEFINED off everything
     * is checked. With it on, only elements whose class or declaring class is not from source are
     * checked, and an unresolvable owner still counts as checked.
     */
    private final boolean isChecked(IXBinding bind){
      if (!_bIgnoreUserDefinedObj){ // all will be checked
        return true;
      }

      IXTypeBinding tbind = null;
      if (bind.getKind() == IXBinding.TYPE){
        tbind = (IXTypeBinding)bind;
      }else
      if (bind.getKind() == IXBinding.METHOD){
        IXMethodBinding mbind = (IXMethodBinding)bind;
        tbind = mbind.getDeclaringClass();
      }else
      if (bind.getKind() == IXBinding.VARIABLE){
        IXVariableBinding vbind = (IXVariableBinding)bind;
        tbind = vbind.getDeclaringClass();
      }

      if (isNullBinding(tbind)){
        return true;
      }
      return !tbind.isFromSource();
    }

  }

  /**
   * Head node type; build attaches the simple-name node beneath it.
   */
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION, };

  /**** parameters definition ***/

  public static final String CLASS = "CLASS";
  public static final String FIELD = "FIELD";
  public static final String CLASS_LIST = "CLASS_LIST";
  public static final String METHOD_LIST = "METHOD_LIST";
  public static final String FIELD_LIST = "FIELD_LIST";
  /**
   * Splits the CLASS_LIST, METHOD_LIST and FIELD_LIST parameter strings into entries.
   */
  public static final String SEPARATOR = ";";

  public static final String CHECK_SEE = "CHECK_SEE";
  public static final String IGNORE_NOT_LISTED = "IGNORE_NOT_LISTED";
  /**
   * Replaced in build from the rule's stored parameters; these initial values hold only before
   * build runs.
   */
  private boolean _bCheckUsageInSeeObj = false;
  private boolean _bIgnoreUserDefinedObj = false;
  private boolean _bIgnoreNotListedObj = false;
  public static final String DEFAULT_CLASS_LIST = "";
  public static final String DEFAULT_FIELD_LIST = "";
  public static final String DEFAULT_METHOD_LIST = "";
  private Set<String> _classList = null;
  private Set<String> _methodList = null;
  private Set<String> _fieldList = null;

  public static final String IGNORE_USER_DEFINED = "IGNORE_USER_DEFINED";

  /*** Default values of the parameters ***/
  public static final boolean CHECK_SEE_DEFAULT = false;
  public static final boolean IGNORE_USER_DEFINED_DEFAULT = false;
  public static final boolean IGNORE_NOT_LISTED_DEFAULT = false;

  /** 'Structure' building code **/

  public DPRAPI(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Parameters are reread on every build and the lists are copied into HashSets for constant-time
   * lookup during checks.
   */
  @Override
  protected void  build(Node headNode) {
    // simple name nodes below the head node
    final Node apiNode = new Node(IXASTNode.SIMPLE_NAME, this, headNode.getFilePath());
    headNode.next(apiNode);

    _bCheckUsageInSeeObj = getBooleanStoreValue(CHECK_SEE);
    _bIgnoreUserDefinedObj = getBooleanStoreValue(IGNORE_USER_DEFINED);
    _bIgnoreNotListedObj = getBooleanStoreValue(IGNORE_NOT_LISTED);
    _classList = new HashSet<String>(new ListModel(SEPARATOR).load(
                      getStringStoreValue(CLASS_LIST)).getList());
    _methodList = new HashSet<String>(new ListModel(SEPARATOR).load(
                      getStringStoreValue(METHOD_LIST)).getList());
    _fieldList = new HashSet<String>(new ListModel(SEPARATOR).load(
                      getStringStoreValue(FIELD_LIST)).getList());

    // APIChecker reads the fields above at check time, so they must be loaded before checking
    // starts.
    apiNode.setNodeChecker(new APIChecker());
    apiNode.setErrorDisplay(new APIError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /** Error display **/

  /**
   * For convenience please note that this only produces one error for each
   * <b>simple name</b>, despite the fact that sometimes there might be
   * multiple errors from one simple name, such as:
   *
   * Foo f = new Foo(); -- both Foo are deprecated
   */
  private final class APIError implements IJavaErrorDisplay, IJtestLogger {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // The binding is resolved again because the checker's result carries none. The parent tests
      // here must stay in step with the checker so that the report describes what was matched.
      IXSimpleName name = (IXSimpleName)node.getCurrentJavaNode();
      ErrorPosition errPosit = DPRAPI.this.getPosition(name);
      IXBinding b = name.resolveBinding();

      IXASTNode parent = name.getParent();

      // the case of constructors are different here:
      // "Foo f = new Foo()"
      //
      if (parent instanceof IXVariableDeclarationFragment){
        // For a declared variable, the report points at the initializer, and the binding becomes
        // the constructor or method reference instead of the variable.
        IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)parent;
        IXExpression fragInit = frag.getInitializer();
        errPosit = DPRAPI.this.getPosition(fragInit);
        if (fragInit instanceof IXExpressionMethodReference){
          b = ((IXExpressionMethodReference)fragInit).resolveMethodBinding();
        }else if (fragInit instanceof IXClassInstanceCreation){
          b = ((IXClassInstanceCreation)fragInit).resolveConstructorBinding();
        }else{
          errorTrace("Got unknown node to process:" + fragInit.getClass());
          return Collections.emptyList();
        }
      }

      JtestError error = null;
      String name_str = name.getIdentifier();

      // In that case the reported name is the binding's name, not the variable's identifier.
      if (parent instanceof IXVariableDeclarationFragment){
        name_str = b.getName();
      }

      // ignore unresolved bindings
      if (isNullBinding(b)) {
        // ignore
      } else {
        String n_type = null;
        int kind = b.getKind();

        if (kind == IXBinding.TYPE) {
          IXTypeBinding tb = (IXTypeBinding)b;
          tb.isDeprecated();
          if (tb.isInterface()) {
            n_type = "interface";
          } else {
            n_type = "class";
          }
        } else if (kind == IXBinding.VARIABLE) {
          n_type = Messages.DPRAPI_FIELD_LOWER;
        } else if (kind == IXBinding.METHOD) {
          n_type = Messages.DPRAPI_METHOD_LOWER;

          // A method binding reached through a fragment initialized by instance creation is
          // reported as a constructor. "()" is appended either way, e.g. "Foo" becomes "Foo()".
          if (parent instanceof IXVariableDeclarationFragment && ((IXVariableDeclarationFragment)parent).getInitializer() instanceof IXClassInstanceCreation){
              n_type = Messages.DPRAPI_CONSTRUCTOR_LOWER;
          }
          name_str = name_str + "()";
        }

        if (n_type != null) {
          error = new JtestError(errPosit, getErrorMessage(1,
                                            n_type,
                                            name_str));
        }

      } // if (isNullBinding(b))

      // error is still null when the binding is unresolved or its kind is not TYPE, VARIABLE or
      // METHOD.
      return toJtestErrorArray(error);
    } // getErrors()
  } // class APIError
}
