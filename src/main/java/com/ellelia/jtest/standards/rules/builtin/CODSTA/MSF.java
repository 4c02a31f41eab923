/*
 * Reports a type declaration that declares more non-final static fields than a configured maximum,
 * unless the type's hierarchy contains one of a list of ignored type names. build reads the
 * maximum and the semicolon-separated ignore list from the rule's store, then installs
 * MethodChecker and MethodError, which both read those fields. On a violation, MethodChecker
 * stores its variable count in the node. MethodError then attaches the message to the type's name.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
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

import java.util.Iterator;
import java.util.List;

/**
 * 
 * <b>Adherence to CODSTA Rule Number/Designator = MSF</b>
 * 
 * Reduce multiple static non-final fields.
 * 
 * 
 */
public class MSF extends AbstractParameterizedRule {
  /* The pre-execution node types that one might want to hook onto: type declaration */
  private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};

  /**
   * Store key for the maximum allowed count; a type is reported only when its count is strictly
   * greater.
   */
  public static final String MAX_NON_FINAL_STATIC_FIELD = "MAX_NON_FINAL_STATIC_FIELD"; //$NON-NLS-1$
  public static final int DEFAULT_NON_FINAL_STATIC = 2;
  /**
   * Node attribute key that carries the counted total from the checker to the error display.
   */
  public static final String NUM_NON_FINAL_STATIC = "NUM_NON_FINAL_STATIC"; //$NON-NLS-1$

  public static final String IGNORE_TYPES = "IGNORE_TYPES"; //$NON-NLS-1$
  public static final String SEPARATOR = ";"; //$NON-NLS-1$
  /**
   * The default ignore list holds one fully qualified name; further names are joined with
   * SEPARATOR.
   */
  public static final String IGNORE_TYPES_DEFAULT = "org.eclipse.osgi.util.NLS"; //$NON-NLS-1$

  private int _maxNonFinalStaticFields = 0;
  /**
   * Filled in build. isChecked iterates over it, so check must not run before build.
   */
  private List<String> _ignoreTypesList = null;

  /**
   * Constructor
   * 
   * @param rt JtestRuleTemplate
   */
  public MSF (JtestRuleTemplate rt) {
    super (rt);
  }

  /**
   * Initialize NodeChecker and ErrorDisplay classes and all parameters.
   */
  @Override
  protected void build (Node h) {
    _maxNonFinalStaticFields = getIntStoreValue (MAX_NON_FINAL_STATIC_FIELD);
    // Splits the stored string on the separator into individual type names.
    _ignoreTypesList = new ListModel (SEPARATOR).load (getStringStoreValue (IGNORE_TYPES)).getList ();

    h.setNodeChecker (new MethodChecker ());
    h.setErrorDisplay (new MethodError ());
  }

  /**
   * Pre-execute the different node types.
   */
  @Override
  protected int[] getHeadNodeTypes () {
    return HEAD_NODES;
  }

  private final class MethodChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check (Node node, IXASTNode e) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) e;
      IXTypeBinding ixtb = tdecl.resolveBinding ();
      if (isNullBinding (ixtb)) return FALSE;
      if (!isChecked (ixtb)) return FALSE;

      final IXFieldDeclaration[] fields = tdecl.getFields ();
      int non_final_static = 0;
      for (int i = 0; i < fields.length; i++) {
        int modifier = fields[i].getModifiers ();
        // Final fields are skipped before the static test, so static final constants never count.
        if (XModifierUtil.isFinal (modifier)) continue;
        if (XModifierUtil.isStatic (modifier)) {

          // Counts variables rather than declarations: static int a, b, c; adds 3.
          List frags = fields[i].fragments ();
          non_final_static += frags.size ();
        }
      }
      // With a maximum of 2, three counted variables trigger a report and two do not.
      if (non_final_static > _maxNonFinalStaticFields) {
        node.setAttribute (NUM_NON_FINAL_STATIC, non_final_static);
        return TRUE;
      }
      // A type within the limit returns DONT_CARE rather than FALSE.
      return DONT_CARE;
    }

    /**
     * Returns false as soon as any ignored name appears in the type's hierarchy list, which is
     * computed once before the loop.
     */
    private boolean isChecked (IXTypeBinding ixtb) {
      List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList (IXTypeBinding.ALL_TYPES, true, true);
      for (Iterator<String> iter = _ignoreTypesList.iterator (); iter.hasNext ();) {
        String typeName = iter.next ();
        if (ixtb.isHierarchyContain (hierarchy, typeName)) return false;
      }
      return true;
    }
  }

  private final class MethodError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors (List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode ();
      Integer num_non_final_static = (Integer) node.getAttribute (NUM_NON_FINAL_STATIC);

      // A maximum above 1 selects message 1, and 0 or 1 selects message 2; both messages receive
      // the maximum and the actual count.
      final int index = _maxNonFinalStaticFields > 1 ? 1 : 2;
      JtestError err = new JtestError (getPosition (tdecl.getName ()),
          getErrorMessage (index, _maxNonFinalStaticFields, num_non_final_static));
      return toJtestErrorArray (err);
    }
  }
}
