package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * This rule verifies that invocations of the methods listed in the first
 * column of the <METHODS> table occur within the wrapper method given in the
 * second column. The methods enclosing the invocation are checked one by one;
 * if none of them is the wrapper, an error is placed on the invocation.
 */
public class UWM extends LicensedJavaParameterizedRule
{
  public static final String SEPARATOR        = ";"; //$NON-NLS-1$
  /**
   * Key for UWM configuration
   */
  public static final String METHODS          = "METHODS";//$NON-NLS-1$
  /**
   * Key for the original column value
   */
  public static final String ORIGINAL         = "ORIGINAL";//$NON-NLS-1$
  /**
   * Key for the wrapper value, used for the error
   */
  private static final String WRAPPER = "WRAPPER";//$NON-NLS-1$

  /**
   *
   * Override the build method. We set the node
   * checker and error display
   */
  @Override
  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new WrapperChecker());
    head_node.setErrorDisplay(new WrapperError());
    // The table is reloaded on each build and must be loaded before any check, because the checker
    // reads _tableModel.
    _tableModel = new TableModel(new TableColumnModel[] {
        new TableColumnTextModel(),
        new TableColumnTextModel()
      });
    _tableModel.load(this.getStringStoreValue(METHODS));
  }

  /**
   * Node checker. This class is called at all access to
   * the METHOD_INVOC nodes
   */
  private final class WrapperChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(@SuppressWarnings("rawtypes") Node node, IXASTNode javanode)
    {
      // check that the node can be properly resolved
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if (isNullBinding(mbind)) {
        return ICheckerType.FALSE;
      }

      IXTypeBinding tbind = mbind.getDeclaringClass();
      if (isNullBinding(tbind)) {
        return ICheckerType.FALSE;
      }

      // verify that this a method in the table
      String method_def = tbind.getQualifiedName()+'#'+mbind.getName();
      List<String> methDefs = _tableModel.getColumnAsList(0, true);
      // The position in column 0 is reused as the row index. If a method appears in two rows,
      // indexOf picks the first one and its wrapper.
      int index = methDefs.indexOf(method_def);
      if (index < 0) {
        return ICheckerType.FALSE;
      }

      // okay, the method is in the list, now get the other col
      // and determine if this is being called within the wrapper
      // function.
      TableCellModel cell = _tableModel.getTableRow(index).getCell(1);
      String data = cell.getStringValue();

      // walk the enclosing methods looking for the wrapper
      IXMethodDeclaration enclDecl = methInv.getEnclosingMethod();
      while (enclDecl != null)
      {
        IXMethodBinding enclBind = enclDecl.resolveBinding();

        // May be in initialization code so we can check the enclosing method
        if (isNullBinding(enclBind)) {
          enclDecl = enclDecl.getEnclosingMethod();
          continue;
        }

        // check that we can get the declarer class
        IXTypeBinding declType = enclBind.getDeclaringClass();
        if (isNullBinding(declType)) {
          enclDecl = enclDecl.getEnclosingMethod();
          continue;
        }

        String methDef = declType.getQualifiedName()+'#'+enclBind.getName();

        // An exact string comparison, so the wrapper column must use the same "Type#method" form
        // as column 0.
        if (methDef.equals(data)) {
          // called within the wrapper, it is acceptable
          return ICheckerType.FALSE;
        }
        // otherwise check next enclosure
        enclDecl = enclDecl.getEnclosingMethod();
      }
      // found an error
      node.setAttribute(WRAPPER, data);
      return ICheckerType.TRUE;
    }
  }

  /**
   * Error class for the errors.
   */
  private final class WrapperError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
    {
      // Only the first node is used, so each report produces a single error on the invoked
      // method's name.
      IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
      IXSimpleName name = methInv.getName();
      JtestError err = new JtestError(
                                     getPosition(name),
                                     getErrorMessage(1, name.getIdentifier()));

      // add the wrapper as an extra marker attribute
      err.addExtraMarkerAttribute(WRAPPER, (String) node.getAttribute(WRAPPER));
      return toJtestErrorArray(err);
    }
  }

  /**
   * Method invocations
   */
  private static final int[] METH_INVS = {IXASTNode.METHOD_INVOCATION};
  private TableModel _tableModel = null;
  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }

  //=====================================================================================
  //  Constructor
  //=====================================================================================
  public UWM(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }
}
