/*
 * Checks each type declaration's members in source order and records every static field, method or
 * nested type that directly follows a non-static member of the same kind. MemberChecker walks the
 * members and forgets its remembered kind and modifiers whenever the node type changes, so only
 * adjacent members of one kind are compared. Each offending member becomes an ErrorInfo in a list
 * stored on the head node under the "ERROR" attribute. MemberError later reads that attribute and
 * builds one positioned message per entry, so the checker must run before the display for the same
 * node.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule ORCIS: within each consecutive group of fields, methods (or constructors) and nested types, static members
 * should be declared before non-static ones.
 */
public class ORCIS extends JavaRule {
  // type declaration
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

  public ORCIS(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void build(final Node headNode) {
    // The checker and the display share state only through the node's "ERROR" attribute, so both
    // must be attached to the same head node.
    headNode.setNodeChecker(new MemberChecker());
    headNode.setErrorDisplay(new MemberError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * @param storedModifier
   *          modifiers of the preceding member of the same kind
   * @param modifier
   *          modifiers of the member to be checked
   * @return true if a static member follows a non-static one
   */
  private static boolean isInvalidModifier(final int storedModifier, final int modifier) {
    // Only a non-static member followed by a static one is a violation; static after static,
    // non-static after non-static and non-static after static all pass. For example, a stored 0
    // and a new Modifier.STATIC return true.
    if (!XModifierUtil.isStatic(storedModifier) && XModifierUtil.isStatic(modifier)) {
      return true;
    }
    return false;
  }

  private final class MemberChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      final List<IXBodyDeclaration> members = tdecl.bodyDeclarations();

      // A storedType of -1 means no run of same-kind members is open yet; modifier and
      // isConstructor then describe the member last accepted in the current run.
      int storedType = -1;
      int modifier = -1;
      Boolean isConstructor = null;

      // A list already on the node is reused and appended to rather than replaced.
      List<ErrorInfo> errors = (List<ErrorInfo>) node.getAttribute("ERROR");

      if (errors == null)
        errors = new ArrayList<ErrorInfo>();

      for (final IXBodyDeclaration bd : members) {
        final int type = bd.getNodeType();

        // A change of kind, such as a field followed by a method, closes the run, so a static
        // method after an instance field is never compared with that field.
        if (storedType != type) {
          storedType = -1;
          modifier = -1;
        }

        ErrorInfo err = null;
        if (type == IXASTNode.FIELD_DECLARATION) { // field declaration
          final IXFieldDeclaration fdecl = (IXFieldDeclaration) bd;
          final int fmod = fdecl.getModifiers();
          // The first member of a run only seeds the stored modifiers and can never be an error
          // itself.
          if (storedType == -1) {
            storedType = type;
            modifier = fmod;
          } else if (isInvalidModifier(modifier, fmod)) {
            err = new ErrorInfo(bd);
          } else {
            modifier = fmod;
          }
        } else if (type == IXASTNode.METHOD_DECLARATION) { // method declaration
          final IXMethodDeclaration mdecl = (IXMethodDeclaration) bd;
          final int mmod = mdecl.getModifiers();
          if (storedType == -1) {
            storedType = type;
            modifier = mmod;
            if (mdecl.isConstructor()) {
              isConstructor = Boolean.TRUE;
            } else {
              isConstructor = Boolean.FALSE;
            }
          } else if (mdecl.isConstructor() == isConstructor.booleanValue() && isInvalidModifier(modifier, mmod)) {
            err = new ErrorInfo(bd);
          } else {
            modifier = mmod;
            if (mdecl.isConstructor()) {
              isConstructor = Boolean.TRUE;
            } else {
              isConstructor = Boolean.FALSE;
            }
          }
        } else if (type == IXASTNode.TYPE_DECLARATION) { // type declaration
          final IXTypeDeclaration td = (IXTypeDeclaration) bd;
          final int tmod = td.getModifiers();
          // This is equivalent to storedType == -1, because a different stored type was already
          // reset at the top of the loop.
          if (storedType != type) {
            storedType = type;
            modifier = tmod;
          } else if (isInvalidModifier(modifier, tmod)) {
            err = new ErrorInfo(bd);
          } else {
            modifier = tmod;
          }
        }
        if (err != null) {
          errors.add(err);
        }
      }

      node.setAttribute("ERROR", errors);
      // TRUE is returned when the list is non-empty, which includes any entries that were already
      // on the node before this check.
      return errors.size() > 0 ? ICheckerType.TRUE : ICheckerType.FALSE;
    }
  }

  private final class MemberError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
        final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      @SuppressWarnings("unchecked")
      final List<ErrorInfo> list = (List<ErrorInfo>) node.getAttribute("ERROR");
      final List<JtestError> errors = new ArrayList<JtestError>();
      if (list != null) {
        for (final ErrorInfo errinfo : list) {
          // Message template 1 is filled with the member name that ErrorInfo collected.
          final JtestError err = new JtestError(getPosition(errinfo.getDisplayNode()), getErrorMessage(1, errinfo
              .getName()));
          errors.add(err);
        }
      }
      return toJtestErrorArray(errors);
    }
  }

  private static class ErrorInfo {
    private IXASTNode _node;

    private String _name;

    /**
     * For a field the whole declaration is the display node, while for a method or type only its
     * name node is used, so the reported position differs by kind.
     */
    ErrorInfo(final IXBodyDeclaration node) {
      final int type = node.getNodeType();
      if (type == IXASTNode.FIELD_DECLARATION) { // field declaration
        final IXFieldDeclaration fdecl = (IXFieldDeclaration) node;
        _node = fdecl;
        _name = "";
        // All fragment names are joined with commas and the trailing comma is cut off; `int x, y;`
        // yields "x,y".
        for (final IXVariableDeclarationFragment f : (List<IXVariableDeclarationFragment>) fdecl.fragments()) {
          _name = _name + f.getName().getIdentifier() + ',';
        }
        _name = _name.substring(0, _name.length() - 1);
      } else if (type == IXASTNode.METHOD_DECLARATION) { // method declaration
        final IXMethodDeclaration mdecl = (IXMethodDeclaration) node;
        _node = mdecl.getName();
        _name = mdecl.getName().getIdentifier();
      } else if (type == IXASTNode.TYPE_DECLARATION) { // type declaration
        final IXTypeDeclaration tdecl = (IXTypeDeclaration) node;
        _node = tdecl.getName();
        _name = tdecl.getName().getIdentifier();
      }
    }

    final IXASTNode getDisplayNode() {
      return _node;
    }

    final String getName() {
      return _name;
    }
  }
}
