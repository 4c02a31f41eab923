/*
 * Checks each named class or interface declaration against a table of rows, each holding a name
 * regex and a qualified type, loaded from the store in build. For every row whose pattern accepts
 * the declaration's simple name while its type is missing from the declaration's class hierarchy,
 * TypeNameChecker adds one error. The errors are placed together on the node under ERRORS, and a
 * DefaultJavaErrorDisplay is attached.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Types whose names match a configured pattern must extend the configured type.
 * 
 */
public class ECN extends AbstractParameterizedRule {
  
  /**
   * Two text columns per row, the name regex in cell 0 and the required qualified type in cell 1.
   * It stays null until build loads it.
   */
  private TableModel _tableModel = null;
  
  private final class TypeNameChecker implements IJavaNodeChecker {
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest
     * .standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
     */
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
      throws Exception {
      // This cast holds because the only head node type is TYPE_DECLARATION.
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      if(xtd.isVirtualNode())
        return ICheckerType.FALSE;
      IXTypeBinding ixtb = xtd.resolveBinding();
      // Declarations without a binding, and anonymous ones, are skipped, since the hierarchy test
      // needs a resolved named type.
      if(isNullBinding(ixtb) || ixtb.isAnonymous())
        return ICheckerType.FALSE;
      IXSimpleName xsn = xtd.getName();
      String name = xsn.getIdentifier();
      List<JtestError> errors = new ArrayList<JtestError>();
      // The class hierarchy is computed once and reused for every row.
      List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
      List<TableRowModel> rows = _tableModel.getTableRows();
      for(TableRowModel row : rows) {
        String regex = row.getCell(0).getStringValue();
        String qn = row.getCell(1).getStringValue();
        // A row fails only when its pattern accepts the name and its type is absent. BadException
        // extending Object matches ^.*Exception$ and lacks java.lang.Exception, so it gets one
        // error, while a row whose pattern does not accept the name is ignored.
        if(isValidRegExp(regex, name, false) && !ixtb.isHierarchyContain(hierarchy, qn)) {
          errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, name, qn)));
        }
      }
      // Every failing row is reported, one error each. An empty table yields no errors.
      if(errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
  
  // type declarations
  private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};
  
  /** Table value for name checked types */
  public static final String CHECKED_TYPES = "CHECKED_TYPES";
  
  /**
   * Read like a table row: with this pair, a type named IoException is reported unless
   * java.lang.Exception is in its class hierarchy.
   */
  public static final String ROW_1_NAME_DEFAULT = "^.*Exception$";
  public static final String ROW_1_QN_DEFAULT = "java.lang.Exception";
  public static final String ROW_2_NAME_DEFAULT = "^.*Throwable$";
  public static final String ROW_2_QN_DEFAULT = "java.lang.Throwable";
  
  /**
   * Constructor
   */
  public ECN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  /*
   * (non-Javadoc)
   * @see
   * com.ellelia.jtest.standards.rules.AbstractParameterizedRule#build(com.ellelia.jtest.standards
   * .rules.framework.java.Node)
   */
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new TypeNameChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    
    // The column order set here fixes how check reads cells 0 and 1.
    _tableModel = new TableModel(new TableColumnModel[] {new TableColumnTextModel(),
                                                         new TableColumnTextModel()});
    _tableModel.load(getStringStoreValue(CHECKED_TYPES));
    
  }
  
  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#getHeadNodeTypes()
   */
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
