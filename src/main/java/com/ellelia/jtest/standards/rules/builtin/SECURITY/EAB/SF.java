/*
 * Reports static non-final fields of a type declaration, except those whose type, or any type in
 * its hierarchy, is named in a semicolon-separated ignore list. By default that list holds two
 * logging types. build installs WebComponentChecker as the node checker and StaticFieldError as
 * the display, and it loads the ignore list that isIgnoredType later reads, so build must run
 * before any errors are produced. getErrors collects the fragments of every static non-final field
 * declaration and emits one error per fragment, positioned at the fragment's name.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.WebComponentChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 Static Fields rule
 */
public class SF extends LicensedJavaParameterizedRule {

  // type declaration node type
  private final static int[] HEAD_NODES
    = new int[] {IXASTNode.TYPE_DECLARATION};

  public final static String IGNORED_TYPES = "IGNORED_TYPES";
  public final static String SEPARATOR = ";";
  /**
   * Qualified type names to skip. The list stays null until build fills it.
   */
  private List<String> _intIgnoredTypesObject = null;
  /**
   * Two qualified names joined by SEPARATOR. Each entry is compared with getQualifiedName2 of the
   * types in a field type's hierarchy.
   */
  public static final String DEFAULT_IGNORED_TYPES = "java.util.logging.Logger;org.apache.commons.logging.Log";

  //------------------------------------------------------
  // CONSTRUCTOR
  //------------------------------------------------------
  public SF(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Called to build result tree.
   */
  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new WebComponentChecker());
    head_node.setErrorDisplay(new StaticFieldError());
    // A ListModel built with SEPARATOR loads the stored IGNORED_TYPES string and yields the list
    // of names that isIgnoredType searches.
    _intIgnoredTypesObject = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORED_TYPES)).getList();
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  //------------------------------------------------------
  // INNER CLASSES
  //------------------------------------------------------
  /** Display the error message. */
  private final class StaticFieldError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // The rule's head nodes are TYPE_DECLARATION, so the first node can be cast directly.
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanodes.get(0);
      List<IXVariableDeclarationFragment> fields = getStaticNonFinalFields(xtd);
      // When the type has no matching fields, the method returns null instead of an empty error
      // list.
      if (fields == null || fields.size() == 0)
        return null;
      List<JtestError> errors = new ArrayList<JtestError>();
      // A declaration such as "static int a, b;" contributes two fragments and therefore two
      // errors.
      for (Iterator<IXVariableDeclarationFragment> iter = fields.iterator(); iter.hasNext();) {
        IXVariableDeclarationFragment xvdf = iter.next();
        final IXVariableBinding ixvb = xvdf.resolveBinding();
        // Fragments whose binding does not resolve are skipped, in the same way as fragments with
        // ignored types.
        if (!SF.isNullBinding(ixvb) && !isIgnoredType(ixvb.getType())) {
          final IXSimpleName xsn = xvdf.getName();
          errors.add(new JtestError(getPosition(xsn),
                                    getErrorMessage(1, xsn.getIdentifier())));
        }
      }
      return toJtestErrorArray(errors);
    }

    /**
     * The list is created only when the first match is found, so the result is null when no
     * declaration qualifies.
     */
    private List<IXVariableDeclarationFragment> getStaticNonFinalFields(IXTypeDeclaration xtd) {
      List<IXVariableDeclarationFragment> fields = null;
      IXFieldDeclaration[] xfds = xtd.getFields();
      for (IXFieldDeclaration xfd : xfds) {
        int mods = xfd.getModifiers();
        // Modifiers belong to the whole declaration, so all of its fragments are kept or dropped
        // together, and "static final" constants are excluded.
        if (XModifierUtil.isStatic(mods) && !XModifierUtil.isFinal(mods)) {
          if (fields == null)
            fields = new ArrayList<IXVariableDeclarationFragment>();
          fields.addAll(xfd.fragments());
        }
      }
      return fields;
    }

    /**
     * A type counts as ignored when it, or any type in the hierarchy that RulesUtil returns for
     * it, appears in the list by exact qualified name.
     */
    private boolean isIgnoredType(final IXTypeBinding ixtb) {
      // With an empty list, the method returns early and no hierarchy is computed.
      if(_intIgnoredTypesObject.size() == 0)
        return false;
      IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixtb, true, true);
      for (IXTypeBinding element : hierarchy) {
        String qn = element.getQualifiedName2();
        if (_intIgnoredTypesObject.contains(qn))
          return true;
      }
      return false;
    }
  }
}
