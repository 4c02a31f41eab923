/*
 * Reports local variables whose name appears in a user-supplied naming table but whose declared
 * type differs from the type listed for that name. build loads the table from the NAMING_TABLE
 * setting. NameChecker then examines each declaration fragment, skips fields, and stores an
 * offending name on the node as the ERROR attribute. NameError reads that attribute back and
 * builds the message with the expected type. build must run before any check, because
 * getCorrectType reads _table.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

/**
 * 按命名表检查局部变量名与其类型是否匹配
 */

public final class CVN  extends AbstractParameterizedRule implements IJavaCommonTypeNames {
    /**
     * With no ERROR attribute on the node, an empty error list is returned.
     */
    private final class NameError implements IJavaErrorDisplay {
        public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                           Node<IXASTNode, IXCompilationUnit> node) {
            // getCorrectType runs again here rather than being stored by the checker, so the type
            // quoted is the one currently in the table.
            IXSimpleName name = (IXSimpleName)node.getAttribute("ERROR");
            final List<JtestError> errors = new ArrayList<JtestError>();
            if (name != null) {
            	String n = name.getIdentifier();
            	JtestError error = new JtestError(
                        getPosition(name), getErrorMessage(
                		1, n, getCorrectType(n)));
            	errors.add(error);
            }
            return toJtestErrorArray(errors);
        }

    }

    /**
     * 检查变量名是否合法的类
     */
    private final class NameChecker implements IJavaNodeChecker {
        public CheckType.CType check(Node node, IXASTNode javanode) {
            final int type = javanode.getNodeType(); 
            // Only real declaration fragments are examined; parameters and catch variables never
            // reach this rule.
            if (javanode.isVirtualNode() || type != IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
                return ICheckerType.FALSE;
            }
            IXVariableDeclarationFragment vfrag = (IXVariableDeclarationFragment)javanode;
            final IXVariableBinding vb = vfrag.resolveBinding();
            // Fields are rejected here, and isInvalidName rejects them again through the name's
            // own binding.
            if (isNullBinding(vb) || vb.isField()) {
                return ICheckerType.FALSE;
            }
            final IXSimpleName name = vfrag.getName();
            if (isInvalidName(name)) {
                // The name is stored on the node so NameError can find it without walking the
                // fragment again.
                node.setAttribute("ERROR", name);
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }
    }

    /** 遍历所有的变量声明语句 */
    private static final int[] HEAD_NODES = {IXASTNode.VARIABLE_DECLARATION_FRAGMENT};

	public static final String NAMING_TABLE = "NAMING_TABLE";
	
	public static final String LOCAL = "LOCAL".intern();
	public static final String SEPARATOR = ";".intern();
    
    /** 从规则设置中读入的命名表 */
    private TableModel _table = null;

    public CVN(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
    /**
     * 判断名字与类型是否匹配
     */
    boolean isInvalidName(final IXSimpleName name) {
        // Returns true only when every lookup succeeds and the types differ. Unresolved bindings,
        // non-variables, fields, unknown types, arrays and names missing from the table all count
        // as valid.
        final IXBinding b = name.resolveBinding();
        if (isNullBinding(b)) {
			return false;
		}
        if (b.getKind() != IXBinding.VARIABLE) {
			return false;
		}
        final IXVariableBinding vb = (IXVariableBinding)b;
        if (vb.isField()) {
			return false;
		}

        final String id = vb.getName();
        final IXTypeBinding tb = vb.getType();
        if (isNullBinding(tb)) {
			return false;
		}
        if (tb.isArray()) {
			return false;
		}

        final String correct_type = getCorrectType(id);
        if (correct_type == null) {
			return false;
		}

        // Primitive types are compared through getQualifiedName2 and others through the qualified
        // name, so table entries must be written in that form. Example: a row mapping list to
        // java.util.List flags a local declared as java.util.ArrayList list.
        if (tb.isPrimitive()) {
            final String ptype = tb.getQualifiedName2();
            return !correct_type.equals(ptype);
        } else {
            final String qtype = tb.getQualifiedName();
            return !correct_type.equals(qtype);
        }
    }

    /**
     * Scans rows in order. The first enabled row (column 0 checked) whose trimmed column 1 equals
     * the name supplies column 2 as the type. Example: given rows (off, id, int) and (on, " id ",
     * long), the name id yields long. Disabled rows, rows that throw and rows without column 0 are
     * skipped. A matching row without column 2 ends the search with null.
     */
    private String getCorrectType(final String name) {
        if (name == null) {
			return null;
		}
        final List<TableRowModel> rows = _table.getTableRows();
        for (TableRowModel row : rows) {
        	TableCellModel cell = row.getCell(0);
        	try {
				if (cell == null) {
					continue;
				}
				if (!cell.getBooleanValue()) {
					continue;
				}
				cell = row.getCell(1);
				String value = cell.getData().toString();
				if (value == null) {
					continue;
				}
				value = value.trim();
				if (value.equals(name)) {
					cell = row.getCell(2);
					if (cell == null) {
						return null;
					}
					return cell.getData().toString();
				}
			} catch (Exception e) {
				continue;
			}
		}
        return null;
    }


    /**
     * The setting string is parsed into three columns: an enable checkbox, the variable name and
     * the expected type, matching the indexes used in getCorrectType.
     */
    protected void build(final Node head_node) {
        head_node.setNodeChecker(new NameChecker());
        head_node.setErrorDisplay(new NameError());
        /** 将设置字符串读入为 TableModel */
        _table = new TableModel(new TableColumnModel[]{
                new TableColumnCheckBoxModel(), new TableColumnTextModel(), new TableColumnTextModel()
        }).load(getStringStoreValue(NAMING_TABLE));
    }

    /**
     * Limits traversal to declaration fragments, which NameChecker also tests before casting.
     */
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
}
