/*
 * Enforces Hungarian notation: for each configured type, the names of variables of that type must
 * carry a given prefix or suffix. build calls setupTable, which turns the five-column
 * HUNGARIAN_TABLE setting into a map from qualified type name to a map from variable kind to
 * TypeData; cleanup clears that map. For each variable fragment and single variable declaration,
 * NameChecker classifies the variable, picks the most specific TypeData for its type and kind, and
 * tests the name. A violating TypeData is stored under the ERROR attribute, where NameError reads
 * it to choose the message. Array variables are looked up by their element type.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnComboBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Use Hungarian notation to name your variables.
public final class UHN extends AbstractParameterizedRule implements IJavaCommonTypeNames {

	public UHN(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	//just look at declaration statments! field,local,and param
	//(variable declaration fragment, single variable declaration)
	private static final int[] HEAD_NODES = {
		IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
		IXASTNode.SINGLE_VARIABLE_DECLARATION
	};

	public static final String HUNGARIAN_TABLE = "HUNGARIAN_TABLE" ;

	private static final String PREFIX = "prefix";
	public static final String POSTFIX = "postfix";

	/**
	 * These strings are the values the code compares. A location cell equal to prefix selects
	 * prefix matching, and the variable kind strings, including the literal field, are the keys
	 * that getTypeData looks up.
	 */
	public static final String[] NAME_COMBO_CHOICE = {PREFIX,POSTFIX};

	private static final String STATIC_FIELD = "static field";
	private static final String NON_STATIC_FIELD = "non-static field";
	private static final String PARAMETER = "parameter";
	private static final String LOCAL = "local variable";

	public static final String ALL_VARIABLE = "all variable";

	public static final String[] VARIABLE_COMBO_CHOICE = {ALL_VARIABLE,"field",STATIC_FIELD,NON_STATIC_FIELD,PARAMETER,LOCAL};
	
	public static final String NOTATION = "NOTATION";
	public static final String PRE_OR_POST = "PRE_OR_POST";
	public static final String CASE = "CASE";
    
	/**
	 * Column positions match the columns built in createTableModel: variable kind, type name,
	 * notation, prefix or postfix location, and case-sensitivity checkbox.
	 */
	public static final int VARIBLE_INDEX = 0;
	public static final int TYPE_INDEX = 1;
	public static final int NOTATION_INDEX = 2;
	public static final int LOCATION_INDEX = 3;
	public static final int SENSITIVE_INDEX = 4;
		
	//Here is the type table of type
	//key  is type,
	//value is type notations'map.
	//	key of notations'map is the variable kind (all variable, field, static field, parameter, ...)
	//	value of notations'map  is TypeData
	private Map<String, Map<String, TypeData>> _table = null;

	public TableModel createTableModel()
	{
		TableColumnComboBoxModel col1 = new TableColumnComboBoxModel();
		TableColumnTextModel col2 = new TableColumnTextModel();
		TableColumnTextModel col3 = new TableColumnTextModel();
		TableColumnComboBoxModel col4 = new TableColumnComboBoxModel();
		TableColumnCheckBoxModel col5 = new TableColumnCheckBoxModel();
		// The model that load returns is what callers receive, filled from the stored table
		// string.
		return new TableModel(new TableColumnModel[]{col1, col2, col3, col4, col5}).load(getStringStoreValue(HUNGARIAN_TABLE));
	}

	private void setupTable() {
		TableModel table = createTableModel();

		List<TableRowModel> rows = table.getTableRows();
		_table = new HashMap<String,Map<String,TypeData>>();

		// A row is skipped when its kind, type, notation or location cell is missing, or when its
		// notation is blank after trimming.
		for (TableRowModel row: rows) {
			TableCellModel vtype = row.getCell(VARIBLE_INDEX);
			if (vtype == null) continue;

			TableCellModel type = row.getCell(TYPE_INDEX);
			if (type == null) continue;

			TableCellModel notation = row.getCell(NOTATION_INDEX);
			if (notation == null) continue;
			
            String _sHungNotation = notation.getStringValue();
            if (_sHungNotation == null || _sHungNotation.trim().length() == 0) continue;

            TableCellModel combo_cell = row.getCell(LOCATION_INDEX);
			if (combo_cell == null) continue;
            
            TableCellModel case_sensitive_cell = row.getCell(SENSITIVE_INDEX);

			// Prefix matching is chosen only when the location cell's data equals prefix; any
			// other value means the notation must be a suffix.
			TypeData data = new TypeData(vtype.getStringValue(),
				(PREFIX.equals(combo_cell.getData())),
				_sHungNotation,
		        case_sensitive_cell.getBooleanValue() );
			
			Map<String,TypeData> list = _table.get(type.getData());
			if (list == null) list = new HashMap<String,TypeData>();
			list.put(vtype.getStringValue(),data);
			_table.put(type.getStringValue(),list);

		}
	}

	protected void build(Node head_node) {
		// The lookup map is filled before the checker is attached, so checks can read _table.
		setupTable();
		head_node.setNodeChecker(new NameChecker());
		head_node.setErrorDisplay(new NameError());
	}

	protected void cleanup()
	{
		// Only empties the map; the next build call fills it again through setupTable.
		_table.clear();
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	
	private final class NameChecker implements IJavaNodeChecker
	{
		/**
		 * Distinct bit values, so getTypeData can test kinds with masks.
		 */
		private static final int STATIC_FIELD_TYPE = 1;
		private static final int NON_STATIC_FIELD_TYPE = 2;
		private static final int PARAMETER_TYPE = 4;
		private static final int LOCAL_TYPE = 8;

		public CheckType.CType check(Node node, IXASTNode javanode)
		{
			if (javanode.isVirtualNode())
	            return FALSE;
			
			// For a fragment with no binding, this returns -1, which has every bit set.
			// getTypeName then also returns null for that node, so validHungarianNotation stops
			// before the lookup uses -1.
			int type = getVariableType(javanode);

			TypeData tdata = validHungarianNotation(javanode,type);
			if (tdata != null) {
				// A non-null TypeData means a violation; NameError reads it back under the same
				// ERROR key.
				node.setAttribute("ERROR",tdata);
				return TRUE;
			}

			return FALSE;
		}

		//returns the hungarian notation data for the current node
		private TypeData getTypeData(String typename, int type) {
			//get the hash of types for this type
			Map<String,TypeData> type_table = _table.get(typename);

			// more specific entries override the more general ones
			TypeData data = null;
			// Precedence runs from general to specific. For fields, field overrides all variable,
			// and then static field or non-static field overrides both. Locals and parameters
			// override only all variable. Example: for java.lang.String with all variable o and
			// static field s_, a static field must use s_, while an instance field or a local
			// falls back to o.
			if (type_table != null) {
				//default entry for all variables
				data = type_table.get(ALL_VARIABLE);

				if ((type & (STATIC_FIELD_TYPE | NON_STATIC_FIELD_TYPE)) > 0) {
					TypeData fdata = type_table.get("field");
					if (fdata!=null) data = fdata;
					//still need to dif. static,non-static
					if ((type & STATIC_FIELD_TYPE)>0)
					{
					 	fdata = type_table.get(STATIC_FIELD);
						if (fdata != null)
							data = fdata;
					}
					else {
						fdata =type_table.get(NON_STATIC_FIELD);
						if (fdata != null)
							data=fdata;
					}
				}
				else if ((type & LOCAL_TYPE)>0 ){
					TypeData ldata = type_table.get(LOCAL);
					if (ldata!=null)
						data = ldata;
				}
				else if ((type & PARAMETER_TYPE)>0 ) {
					TypeData pdata = type_table.get(PARAMETER);
					if (pdata != null)
						data=pdata;
				}
			}
			return data;
		}

		//qualified type name of the declared variable (element type for arrays), otherwise null
		private String getTypeName(IXASTNode node) {
			if (node == null) return null;

			IXVariableBinding vb = null;

			if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
				IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)node;
				vb = frag.resolveBinding();
			}
			else if (node.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
				IXSingleVariableDeclaration decl = (IXSingleVariableDeclaration)node;
				vb = decl.resolveBinding();
			}

			//only when the variable has a binding
			if (!isNullBinding(vb)) {
				IXTypeBinding tb = vb.getType();
				if (!isNullBinding(tb)) {

					// Array types are replaced by their element type, so a String[] variable is
					// checked against the row for java.lang.String.
					if (tb.isArray())
						tb = tb.getElementType();

					if (tb != null)
						return tb.getQualifiedName();
				}
			}
			return null;
		}

		//name of the declared variable, otherwise null
		private String getVariableName(IXASTNode node) {
			if (node == null) return null;
			String name = null;

			if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
				IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)node;
				name = frag.getName().getIdentifier();
			}
			else if (node.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
				IXSingleVariableDeclaration decl = (IXSingleVariableDeclaration)node;
				name = decl.getName().getIdentifier();
			}

			return name;

		}

		//get the type of this variable, -1 if it cannot be determined
		private int getVariableType(IXASTNode node)
		{
			if (node == null) return -1;

			// Every single variable declaration is classified as a parameter without consulting
			// its binding.
			if (node.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION)
				return PARAMETER_TYPE;

			else if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {

				IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)node;
				IXVariableBinding vb = frag.resolveBinding();

				if (!isNullBinding(vb))
				{
					// Fragments are classified through their binding: a field is static or
					// non-static according to its modifiers, a parameter stays a parameter, and
					// anything else counts as local.
					if (vb.isField()) {
						if ( XModifierUtil.isStatic(vb.getModifiers()))
							return STATIC_FIELD_TYPE;
						else
							return NON_STATIC_FIELD_TYPE;
					}
					else if (vb.isParameter())
						return PARAMETER_TYPE;
					else
						return LOCAL_TYPE;
				}
			}
			return -1;
		}

	    /**
	     * 检查命名是否满足预定的匈牙利语命名规则
	     */
		private TypeData validHungarianNotation( IXASTNode node, int variable_type )
		{
			String variableName = getVariableName(node);
			String typeName = getTypeName(node);

			//we need the name of the variable, and the type of the variable
			if ((variableName == null) || (typeName==null)) return null;

			//keyword used by the serialization process.
			if ("serialVersionUID".equals(variableName) || "serialPersistentFields".equals(variableName))
				return null;

			TypeData tdata = getTypeData(typeName, variable_type);
			if ( tdata == null) return null;

            String notation = tdata._notation;
            // When matching ignores case, both the name and the notation are lowercased. For
            // example, with prefix str, the name StrTitle passes but titleStr fails; with postfix
            // Str and case sensitivity on, titleStr passes and titlestr fails.
            if (!tdata._isCaseSensitive) {
                variableName = variableName.toLowerCase();
                notation = notation.toLowerCase();
            }

            if (tdata._isPrefix) {
                if (!variableName.startsWith(notation)) {
                    // The method's sense is inverted: it returns the TypeData when the name breaks
                    // the rule, and null when the name complies or no rule applies.
                    return tdata;
                }
            }
            else {
                if (!variableName.endsWith(notation)) {
                    return tdata;
                }
            }
            return null;
		}
	}

	private final class NameError implements IJavaErrorDisplay
	{
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) 
		{
			TypeData tdata = (TypeData)node.getAttribute("ERROR");
			IXASTNode xastnode = node.getCurrentJavaNode();
			
			JtestError error = null;
			if (tdata != null)
			{
				INodeLocation location = xastnode.getHighlightPosition();
				// When the node has no highlight location, no error is built even though check
				// flagged it.
				if (location != null)
				{
					// Message 1 reports a missing prefix and message 2 a missing postfix; both
					// quote the node's output string and the expected notation.
					if (tdata._isPrefix)
					{
						error = new JtestError( location.getStartLine(), 
						                        location.getStartLineOffset(), 
						                        location.getEndLine(), 
						                        location.getEndLineOffset(), 
						                        getErrorMessage( 1, xastnode.getOutputString(), tdata._notation));
					}
            		else
            		{
						error = new JtestError( location.getStartLine(),
						                        location.getStartLineOffset(),
						                        location.getEndLine(),
						                        location.getEndLineOffset(),
						                        getErrorMessage( 2, xastnode.getOutputString(), tdata._notation ) );
            		}
				}
			}
			return toJtestErrorArray(error);
		}
	}

	private static  class TypeData
	{
		//True if the notation is listed at the PREfix of name, false if at the POSTfix
		private final boolean _isPrefix;

		//True if the notation is matched case-sensitively
		private final boolean _isCaseSensitive;
        
		//The String of the notation
		private String _notation;

		/**
		 * The type argument is accepted but not stored; only the location, case flag and notation
		 * are kept.
		 */
		TypeData(String type,boolean prefix,String notation_name,boolean case_sensitive) {
			_isPrefix = prefix;
			_isCaseSensitive = case_sensitive;
			_notation = notation_name;
		}
	}
}
