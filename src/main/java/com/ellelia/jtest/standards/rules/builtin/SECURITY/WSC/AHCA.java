/*
 * Reports arguments that evaluate statically to a string when passed at configured positions to
 * configured methods. build loads a two-column table from the DANGEROUS_METHODS store value.
 * Column 0 holds a method signature including its declaring type, and column 1 holds a zero-based
 * argument index. For each METHOD_INVOCATION head node, HardCodedArgError compares the call's
 * signature with every row. It reports each listed argument that ExprEvaluateUtil can evaluate.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AHCA Hard coded argument in a potentially dangerous method.
 */
public class AHCA extends LicensedJavaParameterizedRule implements IJtestLogger {

    //////////////////////////////////////////////////
    // inner classes
    //////////////////////////////////////////////////
    
	/**
	 * Error display.
	 */
	private final class HardCodedArgError implements IJavaErrorDisplay, IJtestLogger {

		public HardCodedArgError() {
			super();
		}

		/**
		 * Returns null when the binding is unresolved. Otherwise it returns one error per matching
		 * row whose argument is hard coded.
		 */
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
			IXMethodBinding mbind = methInv.resolveMethodBinding();
			if (isNullBinding(mbind)) { return null; }

			List<JtestError> errors = new ArrayList<JtestError>();
			List<IXExpression> args = methInv.arguments();
			int numArgs = args.size();
			// Rows match only on exact text equality with this signature, so table entries must
			// use the same format getMethodSignatureWithDeclType(true) produces.
			String sSignature = mbind.getMethodSignatureWithDeclType(true);
			// find matching methods
			List<TableRowModel> tableRows = _tableModel.getTableRows();
			Iterator<TableRowModel> iter = tableRows.iterator();
			// Every row is scanned without stopping. Two rows for the same signature with
			// different indexes can each report, and identical rows report the same argument
			// twice.
			while (iter.hasNext()) {
				TableRowModel tableRow = iter.next();
				TableCellModel cell = tableRow.getCell(0);
				String data = cell.getStringValue();
				if (data.equals(sSignature)) {
					// found method
					TableCellModel indexCell = tableRow.getCell(1);
					String indexCellData = indexCell.getStringValue();
					int index = -1;
					try {
						index = Integer.parseInt(indexCellData);
						// Example: a row index of 1 on a two-argument call checks the second
						// argument, and the message receives 2, the one-based position. An index
						// at or beyond the argument count is skipped.
						if (index < numArgs) {
							IXExpression arg = args.get(index);
							if (isHardCoded(arg)) {
								JtestError err = new JtestError(getPosition(arg), AHCA.this.getErrorMessage(1, index + 1, mbind.getName()));
								errors.add(err);
							}
						}
					} catch (NumberFormatException nfe) {
						debug(nfe);
					}
				}
			}
			return toJtestErrorArray(errors);
		}

		/**
		 * An argument counts as hard coded exactly when ExprEvaluateUtil.evaluateString gives a
		 * non-null value for it.
		 */
		private boolean isHardCoded(IXExpression arg) {
			//use ExprEvaluateUtil class to evaluate the string statically.			
			Object evaluated = ExprEvaluateUtil.evaluateString(arg);
			if(evaluated != null) return true;
			return false;
		}
	}

    //////////////////////////////////////////////////
    // body of the class
    //////////////////////////////////////////////////
	
	private TableModel _tableModel = null;
	/**
	 * Store key whose value is the serialized signature/index table.
	 */
	public static final String DANGEROUS_METHODS = "DANGEROUS_METHODS";
	public static final String METHOD = "METHOD";
	public static final String SP = ";";
	public static final String INDEX = "INDEX";
	
	/**
	 * Default row values: a signature in the declaring-type#name(parameter types) form column 0
	 * expects, and index 1, meaning the second argument.
	 */
	public static final String DEFAULT_METHOD = "org.owasp.esapi.Encryptor#hash(java.lang.String,java.lang.String)";
	public static final String DEFAULT_INDEX = "1";
	
	public AHCA(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		head_node.setErrorDisplay(new HardCodedArgError());
		// Two text columns, matching cell 0 (signature) and cell 1 (index) read in getErrors.
		_tableModel = new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() });
		// _tableModel is replaced on each build, so getErrors always sees the latest store value.
		_tableModel.load(getStringStoreValue(DANGEROUS_METHODS));
	}

	protected int[] getHeadNodeTypes() {
		// METHOD_INVOCATION
		return new int[] { IXASTNode.METHOD_INVOCATION };
	}
}
