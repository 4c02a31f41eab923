/*
 * Reports type, method, annotation member and field declarations whose Javadoc has no @author tag,
 * with each kind of declaration switched on or off by a boolean parameter. The rule subscribes to
 * the six declaration node types in HEAD_NODES. build installs CommentChecker and CommentError on
 * the head node and copies the three switches into fields, which the checker reads on every call,
 * so build must run before any check. The checker decides whether a node is reported, and
 * CommentError then turns that declaration into errors placed on its declared names.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Make sure the @author javadoc tag has been added for the class.
 */
public final class MAJDT extends AbstractParameterizedRule {

  /**
   * The head nodes types that MAJDT subscribed to.
   */
  private static final int[] HEAD_NODES = new int[] {
    IXASTNode.TYPE_DECLARATION,
    IXASTNode.ENUM_DECLARATION,
    IXASTNode.ANNOTATION_TYPE_DECLARATION,
    IXASTNode.METHOD_DECLARATION,
    IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION,
    IXASTNode.FIELD_DECLARATION
  };

  /**
   * Parameter keys that build reads through getBooleanStoreValue, each switching one kind of
   * declaration on or off.
   */
  public static final String CHECK_TYPE = "CHECK_TYPE"; //$NON-NLS-N$
  public static final String CHECK_METHOD = "CHECK_METHOD"; //$NON-NLS-N$
  public static final String CHECK_FIELD = "CHECK_FIELD"; //$NON-NLS-N$

  public static final boolean CHECK_TYPE_DEFAULT = true;
  public static final boolean CHECK_METHOD_DEFAULT = false;
  public static final boolean CHECK_FIELD_DEFAULT = false;
  
  /**
   * Copies of the switches that build fills in; they start false and hold the values read by the
   * most recent build.
   */
  private boolean _bCheckTypeObject = false;
  private boolean _bCheckMethodObject = false;
  private boolean _bCheckFieldObject = false;

  /**
   * Creates MAJDT rule.
   *
   * @param ruleTemplate the rule template of current rule.
   */
  public MAJDT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new CommentChecker());
    head_node.setErrorDisplay(new CommentError());
    // The switches are read again on each build, so the latest parameter values apply to the
    // checks that follow.
    this._bCheckFieldObject = getBooleanStoreValue(CHECK_FIELD);
    this._bCheckMethodObject = getBooleanStoreValue(CHECK_METHOD);
    this._bCheckTypeObject = getBooleanStoreValue(CHECK_TYPE);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class CommentChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      // When a kind of declaration is switched off, it returns FALSE here and is never reported.
      // CHECK_TYPE covers any type declaration, CHECK_METHOD covers node types METHOD_DECLARATION
      // and ANNOTATION_TYPE_MEMBER_DECLARATION, and CHECK_FIELD covers node type
      // FIELD_DECLARATION.
      if (!_bCheckTypeObject && javanode instanceof IXAbstractTypeDeclaration) {
        return ICheckerType.FALSE;
      }
      if (!_bCheckMethodObject && (javanode.getNodeType() == IXASTNode.METHOD_DECLARATION || javanode.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION)) {
        return ICheckerType.FALSE;
      }
      if (!_bCheckFieldObject && javanode.getNodeType() == IXASTNode.FIELD_DECLARATION) {
        return ICheckerType.FALSE;
      }
      // Once past the filters, every subscribed node type goes through this cast to
      // IXBodyDeclaration so that its Javadoc can be read.
      IXBodyDeclaration declaration = (IXBodyDeclaration) javanode;
      IXJavadoc javadoc = declaration.getJavadoc();
      if (javadoc == null) {
        //no @author tag
        return ICheckerType.FALSE;
      }
      List<IXJavadocTag> tags = javadoc.getTags("@author"); //$NON-NLS-1$
      return tags.isEmpty() ? ICheckerType.TRUE : ICheckerType.FALSE;
    }
  }

  /**
   * Builds the errors for one reported declaration: at most one name for a type, method or
   * annotation member, and one name per variable for a field.
   */
  private final class CommentError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List<JtestError> errors = new ArrayList<JtestError>();
      IXSimpleName elementName = null;
      IXASTNode astnode = node.getCurrentJavaNode();

      // The kind of declaration is taken from the current node, but for type and method
      // declarations the name is read from the first matched node.
      if (astnode instanceof IXAbstractTypeDeclaration) {
        elementName = ((IXAbstractTypeDeclaration) javanodes.get(0)).getName();
      }
      else if (astnode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
        elementName = ((IXMethodDeclaration) javanodes.get(0)).getName();
      }
      else if (astnode.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION) {
        IXAnnotationTypeMemberDeclaration tmdecl = (IXAnnotationTypeMemberDeclaration) astnode;
        elementName = tmdecl.getName();
      }
      // Field declarations match none of the branches above, so they leave elementName null and
      // are handled separately below.
      if (elementName != null) {
        // Message 1 of the template is filled in with the simple name, and the error spans that
        // name node.
        String errorMessage = MAJDT.this.getErrorMessage(1, elementName.getIdentifier());
        errors.add(new JtestError(getPosition(elementName), errorMessage));
      }

      // A single field declaration can declare several variables, so each fragment gets its own
      // error; for example, int a, b; yields two errors, one at a and one at b.
      if (astnode.getNodeType() == IXASTNode.FIELD_DECLARATION) {
        IXFieldDeclaration fdecl = (IXFieldDeclaration) astnode;
        List<IXVariableDeclarationFragment> frags = fdecl.fragments();

        for (IXVariableDeclarationFragment frag : frags) {
          String errorMessage = MAJDT.this.getErrorMessage(1, frag.getName().getIdentifier());
          errors.add(new JtestError(getPosition(frag.getName()), errorMessage));
        }
      }
      // The inherited toJtestErrorArray turns the JtestError list into the List<IJtestError> that
      // the interface returns.
      return toJtestErrorArray(errors);
    }
  }
}
