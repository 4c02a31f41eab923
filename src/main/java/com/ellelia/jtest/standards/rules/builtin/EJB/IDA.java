/*
 * Flags, on each type declaration, any field or getter marked javax.persistence.Id whose type is
 * double or float, either primitive or wrapper. It also reports a javax.persistence.EmbeddedId
 * marker annotation inside a type that has any Id member. check resolves bindings, collects
 * JtestError entries into one list and stores that list on the node under "ERRORS", returning TRUE
 * only when the list is not empty. build attaches the checker and the default error display to the
 * head node, and HEAD_NODES limits the head node to type declarations.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * javax.persistence.Id fields or getters must be of a required return type.
 * </p>
 * <p>
 * Example:
 * <pre>
 * @Entity(access=FIELD)
 * class Myperson {
 *   <span class="bad">@Id</span>
 *   public double id;        // Error: Wrong type for id field.
 *
 *   <span class="bad">@Id</span>
 *   public double getId() {  // Error: Wrong return type for id getter.
 *     return id;
 *   }
 * }
 * </pre>
 * </p>
 */
public class IDA extends JavaRule
{
  public IDA(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node)
  {
    head_node.setNodeChecker(new IdAnnotationChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }


  private final class IdAnnotationChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node,
                       final IXASTNode javanode) throws Exception
    {
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      IXTypeBinding ixtb = xtd.resolveBinding();
      // Types whose binding cannot be resolved are skipped, and so are sources the utility reports
      // as JDK 1.4 or earlier.
      if (isNullBinding(ixtb) || StandardsUtil.isJdk14OrPrevious(javanode)) {
        return FALSE;
      }

      List<JtestError> errors = new ArrayList<>();
      boolean hasId = false;
      IXFieldDeclaration[] xfds = xtd.getFields();
      for (int i = 0; i < xfds.length; i ++) {
        IXFieldDeclaration xfd = xfds[i];
        List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
        Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator();
        while (iter.hasNext()) {
          IXVariableDeclarationFragment xvdf = iter.next();
          IXVariableBinding ixvb = xvdf.resolveBinding();
          // hasId is set for every Id field, whatever its type, so the EmbeddedId check below runs
          // even when no type error is found.
          if (!isNullBinding(ixvb) && RulesUtil.hasAnnotation(ixvb, JAVAX_PERSISTENCE_ID)) {
            hasId = true;
            checkField(xvdf, ixvb, errors);
          }
        }
      }

      IXMethodDeclaration[] xmds = xtd.getMethods();
      for (int i = 0; i < xmds.length; i ++) {
        IXMethodDeclaration xmd = xmds[i];
        IXMethodBinding ixmb = xmd.resolveBinding();
        // Methods whose binding is null are skipped without error, as with fields above.
        if (!isNullBinding(ixmb) && RulesUtil.hasAnnotation(ixmb, JAVAX_PERSISTENCE_ID)) {
          hasId = true;
          // checkMethod reports only getter-shaped methods, but any Id method still sets hasId.
          checkMethod(xmd, ixmb, errors);
        }
      }

      if (hasId) {
        // Only the marker form of the annotation, with no arguments, is found here, and only the
        // first one is reported.
        IXMarkerAnnotation xma = getEmbeddedId(xtd);
        if (xma != null) {
          // Message 3 is placed on the annotation's type name, not on the Id member.
          errors.add(new JtestError(getPosition(xma.getTypeName()),
                                    getErrorMessage(3)));
        }
      }
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }

      return FALSE;
    }

    private void checkField(final IXVariableDeclarationFragment xvdf,
                            final IXVariableBinding ixvb,
                            final List<JtestError> errors)
    {
      IXTypeBinding ixtb = ixvb.getType();
      if (isInvalidType(ixtb)) {
        IXSimpleName xsn = xvdf.getName();
        // Message 1 receives the field identifier and the short name of its type.
        errors.add(new JtestError(getPosition(xsn), getErrorMessage(1,
                                  xsn.getIdentifier(), ixtb.getName2())));
      }
    }

    private void checkMethod(final IXMethodDeclaration xmd,
                             final IXMethodBinding ixmb,
                             final List<JtestError> errors)
    {
      IXTypeBinding ixtb = ixmb.getReturnType();
      // Both tests must hold: "@Id double getId() { return id; }" is flagged, but "@Id double
      // getId() { return id * 2; }" is not, because its return expression is not a name.
      if (isInvalidType(ixtb) && isGetterMethod(xmd)) {
        IXSimpleName xsn = xmd.getName();
        errors.add(new JtestError(getPosition(xsn), getErrorMessage(2,
                                  xsn.getIdentifier(), ixtb.getName2())));
      }
    }

    private IXMarkerAnnotation getEmbeddedId(final IXTypeDeclaration xtd)
    {
      List<IXMarkerAnnotation> xmas =
                      xtd.findNodes(new int[]{IXASTNode.MARKER_ANNOTATION});
      Iterator<IXMarkerAnnotation> iter = xmas.iterator();
      while (iter.hasNext()) {
        IXMarkerAnnotation xma = iter.next();
        IXAnnotationBinding ixab = xma.resolveAnnotationBinding();
        if (!isNullBinding(ixab)) {
          IXTypeBinding ixtb = ixab.getAnnotationType();
          String qn = ixtb.getQualifiedName2();
          if ("javax.persistence.EmbeddedId".equals(qn)) {
            return xma;
          }
        }
      }
      return null;
    }

    /**
     * A method counts as a getter only when its body is exactly one return statement returning a
     * name expression; a method with no body, such as an abstract one, returns false.
     */
    private boolean isGetterMethod(final IXMethodDeclaration xmd)
    {
      IXBlock xb = xmd.getBody();
      if (xb == null) {
        return false;
      }
      List<IXStatement> xss = xb.statements();
      if (xss.size() == 1) {
        IXStatement xs = xss.get(0);
        if (xs.getNodeType() == IXASTNode.RETURN_STATEMENT) {
          IXReturnStatement xrs = (IXReturnStatement)xs;
          IXExpression xe = xrs.getExpression();
          if (xe instanceof IXName) {
            return true;
          }
        }
      }
      return false;
    }

    private boolean isInvalidType(final IXTypeBinding ixtb)
    {
      // A null binding is never invalid, so unresolved types produce no error.
      if (!isNullBinding(ixtb) &&
          (ixtb.isPrimitiveOrWrapperDouble() ||
           ixtb.isPrimitiveOrWrapperFloat())) {
        return true;
      }
      return false;
    }
  }

  /**
   * The checker is invoked once per type declaration node.
   */
  private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};

  private static final String JAVAX_PERSISTENCE_ID =
              "javax.persistence.Id";                                //NON-NLS-1$
}
