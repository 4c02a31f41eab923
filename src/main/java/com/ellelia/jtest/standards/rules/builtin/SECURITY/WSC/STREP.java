package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This rule inspects replacements of the form replace(String x, String y)
 * where x and y are String literals or String constants. When matched against
 * the replacement table <REPLACEMENTS>, an error is issued
 */
public class STREP extends LicensedJavaParameterizedRule
{

  /**
   * Column indexes of the replacement table
   */
  private static final int SECURITY__WSC__STREP__TABLE_HEADER__COLUMN1 = 0;
  /**
   * Column 0 holds the text being replaced and column 1 its replacement, matching the two text
   * columns built in initReplacements.
   */
  private static final int SECURITY__WSC__STREP__TABLE_HEADER__COLUMN2 = 1;
  /**
   * Key for the replacement configuration
   */
  private static final String REPLACEMENTS = "REPLACEMENTS";

  /**
   * After init, maps the x of the
   * replace to its y
   */
  private Map<String, String> _replacements = null;

  /**
   * Compared with the type the whole invocation resolves to, so this check accepts any replace
   * call whose result type is this name.
   */
  private static String JAVA_LANG_STRING     = "java.lang.String"; //$NON-NLS-1$
  private static String REPLACE_METHOD_NAME  = "replace"; //$NON-NLS-1$


  //==================================================================================================
  //   Constructor
  //==================================================================================================
  /**
   * Constructor
   */
  public STREP(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }


  //==================================================================================================
  //   Override Methods
  //==================================================================================================
  /**
   * Override the build method. We set the node
   * checker and error display
   */
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node)
  {
    // Must run before the checker is installed, because check iterates _replacements, which stays
    // null until this call.
    this.initReplacements();
    head_node.setNodeChecker(new MethodChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }


  /**
   * Node checker. This class is called at all access to
   * the METHOD_INVOC nodes. It detects the String.replace(a,b)
   * cases and then checks the parameters a and b for a match
   */
  private final class MethodChecker implements IJavaNodeChecker
  {
    /**
     * Overridden method checker.
     */
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception
    {
      // verify the method invocation resolves to a String
      IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javanode;
      IXTypeBinding xTypeBinding = xMethodInvocation.resolveTypeBinding();
      String sQualifiedName = (xTypeBinding == null) ? null : xTypeBinding.getQualifiedName();
      if (!JAVA_LANG_STRING.equals(sQualifiedName)) {
        return ICheckerType.FALSE;
      }

      // verify we are dealing with a replace method
      IXSimpleName xName = xMethodInvocation.getName();
      if (!REPLACE_METHOD_NAME.equals(xName.getIdentifier())) {
        return ICheckerType.FALSE;
      }
      
      // check that there are exactly 2 arguments
      List<IXExpression> xArguments = xMethodInvocation.arguments();
      if (xArguments.size() != 2) {
        return ICheckerType.FALSE;
      }
      
      IXASTNode xLeftHand = xArguments.get(0);
      IXASTNode xRightHand = xArguments.get(1);
      
      // parse both sides and see if we have a String literal or String constant
      String sLeftValue = null;
      String sRightValue = null;
      
      // process left hand side (string literal or simple name)
      if(xLeftHand.getNodeType() == IXASTNode.STRING_LITERAL)
      {
        IXStringLiteral element = (IXStringLiteral) xLeftHand;        
        sLeftValue = element.getLiteralValue();
      }
      else if(xLeftHand.getNodeType() == IXASTNode.SIMPLE_NAME)
      {
        IXSimpleName xSimpleName = (IXSimpleName) xLeftHand;
        // Only a name with a compile-time constant String value resolves. An ordinary variable, or
        // a constant of another type, leaves this side null.
        if (xSimpleName.isVariable())
        {
          Object constantValue = xSimpleName.resolveConstantExpressionValue();
          if (constantValue instanceof String)
          {
              sLeftValue = (String) constantValue;
          }
        }
      }
      
      // process right hand side
      if(xRightHand.getNodeType() == IXASTNode.STRING_LITERAL)
      {
        IXStringLiteral element = (IXStringLiteral) xRightHand;        
        sRightValue = element.getLiteralValue();
      }
      else if(xRightHand.getNodeType() == IXASTNode.SIMPLE_NAME)
      {
        IXSimpleName xSimpleName = (IXSimpleName) xRightHand;
        if (xSimpleName.isVariable())
        {
          Object constantValue = xSimpleName.resolveConstantExpressionValue();
          if (constantValue instanceof String)
          {
            sRightValue = (String) constantValue;
          }
        }
      }
      
      // if both sides were resolved, see if they appear in our filters
      // corresponding to the table's two columns
      if ((sLeftValue == null) || (sRightValue == null)) {
        // If either side did not resolve, nothing is reported. For example, replace('<', '>') with
        // char arguments is neither a string literal nor a name.
        return ICheckerType.FALSE;
      }
      
      // Both values must match the same row. A row ("<", "&lt;") flags s.replace("<", "&lt;") but
      // not s.replace("<", "&gt;").
      for (Map.Entry<String, String> entry : _replacements.entrySet()) {
        if (sLeftValue.equals(entry.getKey()) && sRightValue.equals(entry.getValue())) {
          // Found match in the table, output error
          JtestError error = new JtestError(getPosition(xMethodInvocation), getErrorMessage(1));
          node.setAttribute("ERROR", error);
          return ICheckerType.TRUE;
        }
      }
      
      return ICheckerType.FALSE;
    }
  }
  
  /**
   * Parse the table into a usable container so we can do matching
   * on error values and produce our errors
   */
  private void initReplacements()
  {
    // A fresh map on every build; if two rows share the same first column, the later row
    // overwrites the earlier one.
    _replacements = new HashMap<String, String>();

    TableModel configTable = new TableModel(new TableColumnModel[] {
        new TableColumnTextModel(),
        new TableColumnTextModel()
        }).load(this.getStringStoreValue(REPLACEMENTS));

    for (TableRowModel row : configTable.getTableRows())
    {
      String sOldValue = row.getCell(SECURITY__WSC__STREP__TABLE_HEADER__COLUMN1).getStringValue();
      String sNewValue = row.getCell(SECURITY__WSC__STREP__TABLE_HEADER__COLUMN2).getStringValue();
      _replacements.put(sOldValue,sNewValue);
    }
  }

  /**
   * Method invocation nodes
   */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return new int[] { IXASTNode.METHOD_INVOCATION };
  }

}
