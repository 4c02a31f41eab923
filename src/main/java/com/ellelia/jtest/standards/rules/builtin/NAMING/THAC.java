/*
 * Checks that JSP tag handlers, tag library validators and tag extra info types are named by
 * regular expressions taken from a configured two-column conventions table. build loads that table
 * and the NEGATE and IGNORE_CASE flags, then installs NameChecker and NameError on the
 * type-declaration head node. NameChecker picks the table row that applies from the declared
 * supertypes, stores the type name and the chosen expression as node attributes, and returns TRUE
 * on a violation. NameError reads those two attributes back to build the message, so it relies on
 * check having run on the same node first.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

//Tag handler, tag library validator and tag extra info classes should follow naming conventions. (THAC)
public final class THAC extends AbstractParameterizedRule {

	public THAC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	//just look at type declarations!
	private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };
	/**
	 * Column positions within a conventions row; only EXP_INDEX is read here, to fetch the
	 * expression cell.
	 */
	public static final int TYPE_INDEX = 0;
	public static final int EXP_INDEX = 1;

	/**
	 * Fixed row positions in the loaded table: row 0 holds the tag extra info convention, row 1
	 * the validator, row 2 the tag. The stored table must keep this order, or a type is checked
	 * against the wrong expression.
	 */
	private static final int TLV_ROW = 1;
	private static final int TAG_ROW = 2;
	private static final int TEI_ROW = 0;

	//Some attributes used when traversing the AST
	private static final String REG_EXP = "REG_EXP";
	public static final String TYPE_OF_CLASS  = "TYPE_OF_CLASS";
	private static final String TYPE_NAME = "TYPE_NAME";

	//JSP tag types being checked
	private static final String TAG = "javax.servlet.jsp.tagext.Tag";
	private static final String ITERATION_TAG = "javax.servlet.jsp.tagext.IterationTag";
	private static final String BODY_TAG = "javax.servlet.jsp.tagext.BodyTag";
	private static final String TAG_EXTRA_INFO = "javax.servlet.jsp.tagext.TagExtraInfo";
	public static final String TEI = "tag extra info", TLV = "tag library validator", TAG2="tag";
	private static final String TAG_LIBRARY_VALIDATOR = "javax.servlet.jsp.tagext.TagLibraryValidator";

	//the table name for the regular expressions.
	public static final String CONVENTIONS_TABLE = "CONVENTIONS_TABLE";
	public static final String TAG_DEFAULT = "^.*Tag$";
	public static final String TLV_DEFAULT = "^.*TLV$";
	public static final String TEI_DEFAULT = "^.*TEI$";

	public static final String CONVENTION = "CONVENTION";
	public static final String NEGATE = "NEGATE";
	public static final String IGNORE_CASE = "IGNORE_CASE";
	public static final boolean DEFAULT_NEGATE = false;
	public static final boolean DEFAULT_IGNORE_CASE = false;

	/**
	 * Both flags are overwritten from the stored settings in build, so these defaults apply only
	 * before build runs.
	 */
	private boolean _bNegate = DEFAULT_NEGATE;
	private boolean _bIgnoreCase = DEFAULT_IGNORE_CASE;
	private TableModel _table = null;
	
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {

		head_node.setNodeChecker(new NameChecker());

		head_node.setErrorDisplay(new NameError());

		_bNegate = getBooleanStoreValue(NEGATE);
		_bIgnoreCase = getBooleanStoreValue(IGNORE_CASE);

		//setup naming conventions from TABLE in special properties
		_table = new TableModel(new TableColumnModel[]{new TableColumnTextModel(), new TableColumnTextModel()});

		_table.load(getStringStoreValue(CONVENTIONS_TABLE));
	}

	protected int[] getHeadNodeTypes() {
		return TYPE_DECLS;
	}
	
	private final class NameChecker implements IJavaNodeChecker {
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
				IXASTNode javanode) {
            // The cast holds because TYPE_DECLS registers only type declarations.
            IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;
			if (typeDecl.isVirtualNode()) return FALSE;

            boolean error = false;
			TableRowModel row = null;

			//Get the typename
			String typeName = typeDecl.getName().getIdentifier();
			// Stored before any supertype test, so every non-virtual node gets TYPE_NAME even when
			// it turns out clean.
			node.setAttribute(TYPE_NAME, typeDecl.getName());

			// For interfaces, each extended interface is compared, and any of Tag, IterationTag or
			// BodyTag selects the tag row. For classes, only the direct superclass is compared,
			// against the validator and extra info types.
			if (typeDecl.isInterface()) {

				List<IXType> superTypes = typeDecl.superInterfaceTypes();

				Iterator<IXType> iter = superTypes.iterator();
				while (iter.hasNext())
				{
					IXType currType = iter.next();
					String name = currType.resolveBinding().getQualifiedName();
					
					if (TAG.equals(name) || ITERATION_TAG.equals(name) || BODY_TAG.equals(name))
					{
						row = _table.getTableRow(TAG_ROW);
						error = true;
					}
				}
			}
			//Classes created by user
			else
			{
				IXName superType = typeDecl.getSuperclass();
				// A class with no extends clause cannot match either superclass, so it is never
				// flagged.
				if (null == superType)
					return FALSE;
				String name = superType.resolveTypeBinding().getQualifiedName();
				if (TAG_LIBRARY_VALIDATOR.equals(name))
				{
					row = _table.getTableRow(TLV_ROW);
					error = true;
				}
				else if (TAG_EXTRA_INFO.equals(name))
				{
					row = _table.getTableRow(TEI_ROW);
					error = true;
				}
			}

            if (error) 
            {
					// get the reg exp on this row
					TableCellModel cell = row.getCell(EXP_INDEX);
					// A row that lacks an expression cell means no convention for that kind, so
					// nothing is reported.
					if (cell == null) return FALSE;

					String regex = cell.getData().toString();
					node.setAttribute(REG_EXP, regex);
					
					// With NEGATE off, the name must match. Under ^.*TLV$, a validator subclass
					// named MyValidator fails the match and is reported. With NEGATE on, the test
					// inverts, so MyTLV would be reported and MyValidator would pass.
					if (!_bNegate) 
					{
						if (!isValidRegExp(regex,typeName, _bIgnoreCase)) 
						{
							return TRUE;
						}
					} 
					else 
					{
						if (isValidRegExp(regex,typeName,_bIgnoreCase))
						{
							return TRUE;
						}
					}
				
			}
			return FALSE;
		}
		
	}

	private final class NameError implements IJavaErrorDisplay {

		@SuppressWarnings("unchecked")
		public List<IJtestError> getErrors(List<IXASTNode> javanodes,
				Node<IXASTNode, IXCompilationUnit> node) {
			IXSimpleName typeName = (IXSimpleName) node
					.getAttribute(TYPE_NAME);

			// TYPE_NAME is unset only when check returned before storing it, which happens for a
			// virtual node; null is returned rather than an empty list.
			if (typeName==null) return null;

			String name = typeName.getIdentifier();

			String regExp = (String) node.getAttribute(REG_EXP);

			JtestError err = null;
			// Message 1 states that the name must match the expression, and message 2 that it must
			// not; both receive the name and the expression.
			if (!_bNegate) {
				err = new JtestError( getPosition(typeName), getErrorMessage( 1, name, regExp) );
			} else {
				err = new JtestError( getPosition(typeName), getErrorMessage( 2, name, regExp ) );
			}

			return toJtestErrorArray(err);
		}
	}

}
