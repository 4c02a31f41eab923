/*
 * Reports private final collection or map fields of top-level types that are never wrapped by an
 * unmodifiable factory, never modified and never handed out. The checker receives a type
 * declaration, keeps its qualifying fields, then gathers the type's assignments, method
 * invocations and return statements once and tests every field against them. A field survives only
 * if isAssignedChecked holds, no matching invocation counts as modifying and the field appears in
 * no return statement or argument. An error is then created at the field's name. The collected
 * errors are stored on the rule node under ERRORS for the error display set in build.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractCollectionRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Class contains CODSTA.NMUC implementation.
 * </p>
 * 
 * <h3>The rule syntax</h3>
 * 
 * <pre>CODSTA.NMUC: Not Making a Collection Unmodifiable</pre>
 * 
 * <h3>Rationale</h3>
 * 
 * An unmodifiable collection allows read-only access to its contents. A collection which is not
 * meant to be changed should be made unmodifiable, which prevents an invalid modification of your
 * object.
 * 
 * The rule reports private final collection or map fields of top-level types that are not made
 * unmodifiable, are not modified and are neither returned nor passed as arguments.
 */

public final class NMUC extends AbstractCollectionRule {
  
  /**
   * Prefix matched against the called method's name, so names such as unmodifiableList and
   * unmodifiableMap both match.
   */
  private static final String UNMODIFIABLE = "unmodifiable";

  /**
   * Default Jtest constructor.
   * 
   * @param ruleTemplate
   *          {@link JtestRuleTemplate} instance.
   */
  public NMUC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new UnmodifiableCollectionChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  //
  // NODE CHECKERS
  //
  
  private final class UnmodifiableCollectionChecker implements IJavaNodeChecker {

    /**
     * <pre>
     * Reports private final collection fields of a top-level type which:
     * - are not made unmodifiable
     * - are not modified
     * - are neither returned nor passed as arguments
     * </pre>
     */
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      // The cast relies on the head node types inherited from AbstractCollectionRule being type
      // declarations.
      IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration) javanode;
      IXTypeBinding ixtb = xatd.resolveBinding();
      // A null binding or a nested type ends the check at once, so only top-level types are
      // examined.
      if (isNullBinding(ixtb) || ixtb.isNested()) {
        return FALSE;
      }
      Map<IXVariableBinding, IXVariableDeclarationFragment> fields = getCollectionFields(xatd);
      if (fields.size() == 0) {
        return FALSE;
      }
      List<JtestError> errors = new ArrayList<JtestError>(); 
      //
      List<IXAssignment> xas = xatd.findNodes(new int[]{IXASTNode.ASSIGNMENT});
      List<IXMethodInvocation> xmis = xatd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      List<IXReturnStatement> xrss = xatd.findNodes(new int[]{IXASTNode.RETURN_STATEMENT});
      // This list uses RulesUtil.METH_INV_TYPES and feeds only the argument test in
      // isExternalized, while xmis holds plain method invocations and feeds only the modification
      // test.
      List<IXMethodInvocation> minvs = xatd.findNodes(RulesUtil.METH_INV_TYPES);
      //
      Set<Map.Entry<IXVariableBinding, IXVariableDeclarationFragment>> entries = fields.entrySet();
      Iterator<Map.Entry<IXVariableBinding, IXVariableDeclarationFragment>> iter = entries.iterator();
      while (iter.hasNext()) {
        Map.Entry<IXVariableBinding, IXVariableDeclarationFragment> me = iter.next();
        IXVariableBinding ixvb = me.getKey();
        IXVariableDeclarationFragment xvdf = me.getValue();
        //
        if (!isAssignedChecked(xas, ixvb, xvdf)) {
          continue;
        }
        List<IXMethodInvocation> invocations = getMatchingInvocations(xmis, ixvb);
        // Invocations are matched against the declaration binding stored as the map key, which
        // getCollectionFields produces.
        if (isModified(invocations) || isExternalized(ixvb, xrss, minvs)) {
          continue;
        }
        IXSimpleName xsn = xvdf.getName();
        String name = xsn.getIdentifier();
        // The error is placed on the field's name and its message is given that name as the single
        // argument.
        errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, name)));
      }
      //
      if (errors.size() > 0) {
        // The attribute is set only when at least one field is reported; otherwise FALSE is
        // returned and no attribute is set.
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      return FALSE;
    }
    
    /**
     * We are looking only for:
     * - private fields
     * - final fields
     * - collection items
     */
    private Map<IXVariableBinding, IXVariableDeclarationFragment> getCollectionFields(
                                                                                      IXAbstractTypeDeclaration xatd) {
      // Entries come out of this HashMap in hash order, so errors for one type may be reported in
      // a different order from the declarations.
      Map<IXVariableBinding, IXVariableDeclarationFragment> fields = new HashMap<IXVariableBinding, IXVariableDeclarationFragment>();
      IXFieldDeclaration[] xfds = xatd.getFields();
      for (int i = 0; i < xfds.length; i++) {
        IXFieldDeclaration xfd = xfds[i];
        List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
        Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator();
        while (iter.hasNext()) {
          IXVariableDeclarationFragment xvdf = iter.next();
          IXVariableBinding ixvb = xvdf.resolveBinding();
          if (isNullBinding(ixvb)) {
            continue;
          }
          // The declaration binding replaces the fragment's binding so that the key is the same
          // one later compared against uses of the field.
          ixvb = ixvb.getVariableDeclarationBinding();
          //
          int mods = ixvb.getModifiers();
          // Both modifiers are required, so a private non-final or public final field is never
          // considered.
          if (!(XModifierUtil.isPrivate(mods) && XModifierUtil.isFinal(mods))) {
            continue;
          }
          if (isCollectionOrMap(ixvb)) {
            fields.put(ixvb, xvdf);
          }
        }
      }
      return fields;
    }
    
    private boolean isAlreadyUnmodifiable(IXMethodInvocation xmi) {
      IXSimpleName xsn = xmi.getName();
      String name = xsn.getIdentifier();
      if (name.startsWith(UNMODIFIABLE)) {
        // The name test alone is not enough; the call must also be made on a Collections
        // reference, so a user method named unmodifiableX does not count.
        if (isCollectionsReference(xmi)) {
          return true;
        }
      }
      return false;
    }
    
    private boolean isAssignedChecked(List<IXAssignment> xas, IXVariableBinding ixvb,
                                      IXVariableDeclarationFragment xvdf) {
      IXExpression xe = xvdf.getInitializer();
      // Any initializer decides the result by itself: a matching unmodifiable call gives false,
      // anything else gives true, and later assignments are not looked at.
      if (xe != null) {
        if (xe.getNodeType() == IXASTNode.METHOD_INVOCATION) {
          IXMethodInvocation xmi = (IXMethodInvocation) xe;
          if (isAlreadyUnmodifiable(xmi)) {
            return false;
          }
        }
        return true;
      }
      // Without an initializer the result depends on the matching assignments: no assignments at
      // all gives true.
      List<IXExpression> assignments = getMatchingAssignments(ixvb, xas);
      Iterator<IXExpression> iter = assignments.iterator();
      while (iter.hasNext()) {
        IXExpression xa = iter.next();
        if (xa.getNodeType() == IXASTNode.ASSIGNMENT) {
          IXAssignment assignment = (IXAssignment) xa;
          IXExpression rightHandSide = assignment.getRightHandSide();
          // The wrapper test runs before the static initializer test, so an unmodifiable
          // assignment gives false even inside a static initializer.
          if (rightHandSide.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            IXMethodInvocation xmi = (IXMethodInvocation) rightHandSide;
            if (isAlreadyUnmodifiable(xmi)) {
              return false;
            }
          }
        }
        // Assignments inside a static initializer do not stop the field from being reported.
        if (isEnclosedStaticInitializer(xa)) {
          continue;
        }
        // Any other assignment, such as one in a constructor, makes the field skipped.
        return false;
      }
      return true;
    }
    
    private boolean isCollectionOrMap(IXVariableBinding ixvb) {
      IXTypeBinding ixtb = ixvb.getType();
      // Fields whose type fails RulesUtil.isSunAPI, or whose type is parameterized, are dropped
      // before any hierarchy lookup.
      if (!RulesUtil.isSunAPI(ixtb)) {
        return false;
      }
      if (ixtb.isParameterizedType()) {
        return false;
      }
      // The hierarchy list is passed to the inherited collection and map tests, so a subtype of
      // either counts.
      List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      if (!isCollection(ixtb, hierarchy) && !isMap(ixtb, hierarchy)) {
        return false;
      }
      return true;
    }
    
    private boolean isEnclosedStaticInitializer(IXASTNode xastn) {
      IXInitializer xi = xastn.getEnclosingNode(new int[]{IXASTNode.INITIALIZER});
      // Instance initializers fail the isStaticInitializer test and are treated like any other
      // enclosing code.
      if (xi != null && xi.isStaticInitializer()) {
        return true;
      }
      return false;
    }
    
    private boolean isExternalized(IXVariableBinding ixvb, List<IXReturnStatement> xrss,
                                   List<IXMethodInvocation> minvs) {
      Iterator<IXReturnStatement> iter = xrss.iterator();
      while (iter.hasNext()) {
        IXReturnStatement xrs = iter.next();
        IXExpression xe = xrs.getExpression();
        // A field returned from any method of the type counts as handed out, and the field is not
        // reported.
        if (isMatch(xe, ixvb)) {
          return true;
        }
      }
      Iterator<IXMethodInvocation> iterator = minvs.iterator();
      while (iterator.hasNext()) {
        IXASTNode xastn = iterator.next();
        List<IXExpression> args = RulesUtil.getArguments(xastn);
        // Invocations without an argument list are skipped; any argument matching the field makes
        // it count as handed out.
        if (args == null) {
          continue;
        }
        Iterator<IXExpression> argIter = args.iterator();
        while (argIter.hasNext()) {
          IXExpression argument = argIter.next();
          if (isMatch(argument, ixvb)) {
            return true;
          }
        }
      }
      return false;
    }
    
    private boolean isModified(List<IXMethodInvocation> invocations) {
      Iterator<IXMethodInvocation> iter = invocations.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = iter.next();
        if (isModifyMethod(xmi)) {
          return true;
        }
      }
      return false;
    }
    
    private boolean isModifyMethod(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      // An unresolved binding counts as a modification, so such a field is skipped rather than
      // reported.
      if (isNullBinding(ixmb)) {
        return true;
      }
      String name = ixmb.getName();
      // Names are judged only by the inherited add, change, remove and Collections helpers; a
      // method on the field matching none of them leaves it reportable.
      if (isAddMethod(name) ||
          isChangeMethod(name) ||
          isRemoveMethod(name) ||
          isCollectionsAddMethod(name) ||
          isCollectionsChangeMethod(name)) {
        return true;
      }
      return false;
    }
    
  }
  
}
