/*
 * Flags object creations of classes treated as dangerous when a variable passed to the constructor
 * was not produced or checked by one of the configured encapsulation (validation) methods. build
 * reads the user's extra dangerous-type patterns and a class/method table of encapsulation methods
 * from the rule store, then attaches the checker and the error display. The checker resolves the
 * constructor's declaring class and decides whether it is dangerous from the exact default list,
 * the built-in patterns and the user patterns, caching that answer per qualified name in a
 * rule-wide map. For a dangerous class it finds a variable inside each argument and walks that
 * variable's life path backward to the call that produced it, then matches that call against the
 * encapsulation list. Flagged nodes get the METHOD_TYPE attribute, and the error display turns a
 * flagged construction into a message at the created type.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.MethodInfo;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EDPM extends LicensedJavaParameterizedRule implements IJtestLogger {
	/**
	 * Exact qualified names of the classes treated as dangerous by default; they are copied into
	 * _dangerousConstructorsDefaultSet so lookups are by exact string equality on the
	 * declaration's qualified name.
	 */
	private static final String[] AS_DANGEROUS_TYPES = new String[] { "java.lang.reflect.ReflectPermission",
			"java.lang.ProcessBuilder", "org.springframework.jdbc.datasource.DriverManagerDataSource",
			"org.springframework.jdbc.datasource.SimpleDriverDataSource",
			"org.springframework.jdbc.datasource.SingleConnectionDataSource",
			"org.springframework.jdbc.core.CallableStatementCreatorFactory",
			"org.springframework.jdbc.object.BatchSqlUpdate", "org.springframework.jdbc.object.MappingSqlQuery",
			"org.springframework.jdbc.object.MappingSqlQueryWithParameters", "org.springframework.jdbc.object.SqlCall",
			"org.springframework.jdbc.object.SqlFunction", "org.springframework.jdbc.object.SqlQuery",
			"org.springframework.jdbc.object.SqlUpdate", "org.springframework.jdbc.object.UpdatableSqlQuery",
			"org.hibernate.impl.QueryImpl", "org.hibernate.impl.CollectionFilterImpl", "java.io.FileOutputStream",
			"java.io.FileInputStream", "java.io.FileWriter", "java.io.FileReader", "java.io.File",
			"java.io.RandomAccessFile", "java.util.Formatter", "java.util.jar.JarFile", "java.util.zip.ZipFile",
			"javax.activation.FileDataSource", "com.sun.org.apache.xpath.internal.Arg",
			"com.sun.org.apache.xpath.internal.SourceTree", "org.apache.xpath.Arg", "org.apache.xpath.SourceTree",
			"org.jaxen.dom4j.Dom4jXPath", "org.jaxen.dom.DOMXPath", "org.jaxen.javabean.JavaBeanXPath",
			"org.jaxen.jdom.JDOMXPath", "org.jaxen.xom.XOMXPath", "java.net.DatagramPacket", "java.net.DatagramSocket",
			"java.net.InetSocketAddress", "java.net.MulticastSocket", "java.net.ServerSocket", "java.net.Socket",
			"java.net.URI", "java.net.URL", "java.rmi.activation.Activatable", "java.util.logging.SocketHandler",
			"javax.net.ssl.SSLSocket", "javax.net.ssl.SSLServerSocket",
			"org.apache.commons.digester.BeanPropertySetterRule", "org.apache.commons.digester.CallMethodRule",
			"org.apache.commons.digester.CallParamRule", "org.apache.commons.digester.FactoryCreateRule",
			"org.apache.commons.digester.ObjectCreateRule", "org.apache.commons.digester.ObjectParamRule",
			"org.apache.commons.digester.PathCallParamRule", "org.apache.commons.digester.SetNestedPropertiesRule",
			"org.apache.commons.digester.SetNextRule", "org.apache.commons.digester.SetPropertiesRule",
			"org.apache.commons.digester.SetPropertyRule", "org.apache.commons.digester.SetRootRule",
			"org.apache.commons.digester.SetTopRule",
			// awt
			"java.awt.Button", "java.awt.Checkbox", "java.awt.Label", "java.awt.TextArea", "java.awt.TextField",
			"java.awt.MenuItem", "java.awt.Menu", "java.awt.PopupMenu", "java.awt.CheckboxMenuItem", "java.awt.Dialog",
			"java.awt.FileDialog", "java.awt.Frame",
			// swing
			"javax.swing.JButton", "javax.swing.JLabel", "javax.swing.JList", "javax.swing.JMenuItem",
			"javax.swing.JCheckBoxMenuItem", "javax.swing.JMenu", "javax.swing.JRadioButtonMenuItem",
			"javax.swing.JToggleButton", "javax.swing.JCheckBox", "javax.swing.JRadioButton", "javax.swing.JComboBox",
			"javax.swing.JEditorPane", "javax.swing.JTextArea", "javax.swing.JTextField",
			"javax.swing.JFormattedTextField", "javax.swing.JPasswordField", "javax.swing.JTable", "javax.swing.JTree",
			"javax.swing.JFrame", "javax.swing.JInternalFrame", "javax.swing.JDialog", "javax.swing.JOptionPane",
			// Eclipse Dialogs
			"org.eclipse.jface.dialogs.InputDialog", "org.eclipse.jface.dialogs.PopupDialog",
			"org.eclipse.jface.dialogs.ErrorDialog", "org.eclipse.jface.dialogs.MessageDialog",
			"org.eclipse.jface.dialogs.MessageDialogWithToggle",
			// GWT
			"com.google.gwt.user.client.ui.Anchor", "com.google.gwt.user.client.ui.Button",
			"com.google.gwt.user.client.ui.CaptionPanel", "com.google.gwt.user.client.ui.CheckBox",
			"com.google.gwt.user.client.ui.Frame", "com.google.gwt.user.client.ui.HTML",
			"com.google.gwt.user.client.ui.HTMLPanel", "com.google.gwt.user.client.ui.Hyperlink",
			"com.google.gwt.user.client.ui.Image", "com.google.gwt.user.client.ui.InlineHTML",
			"com.google.gwt.user.client.ui.InlineHyperlink", "com.google.gwt.user.client.ui.MenuItem",
			"com.google.gwt.user.client.ui.RadioButton", "com.google.gwt.user.client.ui.RenderablePanel",
			"com.google.gwt.user.client.ui.ResetButton", "com.google.gwt.user.client.ui.SubmitButton",
			"com.google.gwt.user.client.ui.TreeItem",
			// org.apache.ecs.html
			"org.apache.ecs.html.A", "org.apache.ecs.html.Area", "org.apache.ecs.html.BaseFont",
					"org.apache.ecs.html.Font", "org.apache.ecs.html.Frame",
					"org.apache.ecs.html.HR", "org.apache.ecs.html.IFrame", "org.apache.ecs.html.Option",
					"org.apache.ecs.html.Script", "org.apache.ecs.html.Select", "org.apache.ecs.html.TextArea",
					// org.apache.ecs.jsp.*
					"org.apache.ecs.jsp.jsp_page", "org.apache.ecs.jsp.jsp_setProperty", "org.apache.ecs.jsp.jsp_useBean",
					"org.apache.ecs.jsp.tsx_dbconnect", "org.apache.ecs.jsp.tsx_dbquery", "org.apache.ecs.jsp.tsx_repeat",
					"org.apache.ecs.jsp.tsx_setProperty",
					// org.apache.ecs.xhtml.*
					"org.apache.ecs.xhtml.a", "org.apache.ecs.xhtml.area", "org.apache.ecs.xhtml.font",
					"org.apache.ecs.xhtml.form", "org.apache.ecs.xhtml.frame", "org.apache.ecs.xhtml.frameset",
					"org.apache.ecs.xhtml.hr", "org.apache.ecs.xhtml.iframe", "org.apache.ecs.xhtml.input",
					"org.apache.ecs.xhtml.script", "org.apache.ecs.xhtml.select", "org.apache.ecs.xhtml.textarea",
					// org.apache.ecs.vxml.*
					"org.apache.ecs.vxml.Audio", "org.apache.ecs.vxml.Block", "org.apache.ecs.vxml.Catch",
					"org.apache.ecs.vxml.Choice", "org.apache.ecs.vxml.Dtmf", "org.apache.ecs.vxml.Field",
					"org.apache.ecs.vxml.Grammar", "org.apache.ecs.vxml.Initial", "org.apache.ecs.vxml.Menu",
					"org.apache.ecs.vxml.Object", "org.apache.ecs.vxml.Prompt", "org.apache.ecs.vxml.Pros",
					"org.apache.ecs.vxml.Script", "org.apache.ecs.vxml.Subdialog", "org.apache.ecs.vxml.Submit",
					"org.apache.ecs.vxml.Transfer", "org.apache.ecs.vxml.Value", "org.apache.ecs.vxml.Vxml",
					// org.apache.ecs.wml.*
					"org.apache.ecs.wml.Anchor", "org.apache.ecs.wml.Do", "org.apache.ecs.wml.Input",
									"org.apache.ecs.wml.Option" };
	/**
	 * Patterns tested with JtestRule.isValidRegExp against a type's qualified name before the
	 * user's patterns, so a class missing from the exact list can still count as dangerous.
	 */
	private static final String[] AS_DANGEROUS_TYPES_REG_EXP = new String[]{
		"org.apache.ecs.[^.]+",
		"org.apache.ecs.rtf.*",
		"org.apache.ecs.xml.*",
		"org.apache.ecs.(html|xhtml|jsp).*",
		"org.apache.ecs.vxml.*",
		"org.apache.ecs.wml.*"
	};
	/**
	 * Column index of the class name in each row of the ENCAPSULATE_METHOD_LIST table.
	 */
	private final static int CLASS_NAME_INDEX = 0;
	/**
	 * Store key of the user's dangerous-type patterns, held as one string whose entries are split
	 * on SEPARATOR.
	 */
	private static final String DANGEROUS_TYPES = "DANGEROUS_TYPES_LIST";
	/**
	 * Store key of the two-column table of class and method names that count as encapsulation
	 * methods.
	 */
	private static final String ENCAPSULATE_METHOD_LIST = "ENCAPSULATE_METHOD_LIST";
	// class instance creation nodes
	private static final int[] HEAD_NODES = new int[] { IXASTNode.CLASS_INSTANCE_CREATION };
	/**
	 * Column index of the method name in each row of the ENCAPSULATE_METHOD_LIST table.
	 */
	private final static int METHOD_NAME_INDEX = 1;
	/**
	 * Node attribute key; a flagged node gets the value TAINTED under it.
	 */
	private static final String METHOD_TYPE = "METHOD_TYPE";

	/**
	 * Builds one MethodInfo per "class#method" string, keeping input order; an empty input gives
	 * an empty array, which makes every candidate call fail the match in
	 * getMissingValidationMethod.
	 */
	protected static MethodInfo[] readParameter(final String[] parameters) {
		final MethodInfo[] allMethodsInfo = new MethodInfo[parameters.length];
		for (int parameterIdx = 0; parameterIdx < parameters.length; parameterIdx++) {
			final MethodInfo methodInfo = new MethodInfo(parameters[parameterIdx]);
			allMethodsInfo[parameterIdx] = methodInfo;
		}
		return allMethodsInfo;
	}

	/**
	 * Delimiter between entries of the stored dangerous-type list.
	 */
	protected static final String SEPARATOR = ";";
	private static final String TAINTED = "TAINTED";
	/**
	 * Rule-wide attribute key of the map from qualified type name to a Boolean saying whether the
	 * type is dangerous.
	 */
	private static final String TAINTED_TYPE = "TAINTED_TYPE";
	/**
	 * Rule-wide attribute key of the map from a variable binding's hashCode to a Boolean saying
	 * whether the object constructed into it was flagged.
	 */
	private static final String TAINTED_VAR_TYPE = "TAINTED_VAR_TYPE";
	/**
	 * Joins class and method into one MethodInfo string, e.g. "java.lang.Integer" and "parseInt"
	 * become "java.lang.Integer#parseInt".
	 */
	protected static final String TYPE_NAME_SEPARATOR = "#";

	/**
	 * Built once per rule instance from AS_DANGEROUS_TYPES; never changed afterwards.
	 */
	private final Set<String> _dangerousConstructorsDefaultSet = new HashSet<String>(Arrays.asList(AS_DANGEROUS_TYPES));

	/** used to save the dangerous types configed by user */
	private List<String> _dangerousTypes;

	/**
	 * Filled by initializeEncapsulationMethods during build and read by the checker, so build must
	 * run before any check.
	 */
	private MethodInfo[] _encapsulateMethods;

	public EDPM(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		// The checker and error display are attached first; both read _dangerousTypes and
		// _encapsulateMethods only when nodes are checked, after the loads below have finished.
		headNode.setNodeChecker(new MethodEncapsulationChecker());
		headNode.setErrorDisplay(new MethodEncapsulationError());

		// Must be loaded before any check, because isMatchedToCustomRegularExpressions iterates
		// this list without a null check.
		_dangerousTypes = new ListModel(SEPARATOR).load(getStringStoreValue(DANGEROUS_TYPES)).getList();

		initializeEncapsulationMethods();
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Only class instance creations start a check, so the checker is invoked with those nodes.
		return HEAD_NODES;
	}

	/**
	 * Initialize method encapsulation methods
	 */
	@SuppressWarnings("unchecked")
	private final void initializeEncapsulationMethods() {
		// Collects "class#method" strings from the stored table before converting them all at once
		// with readParameter.
		final List<String> encapsulate = new LinkedList<String>();
		final TableModel tableModel = new TableModel(
				new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() });
		tableModel.load(getStringStoreValue(ENCAPSULATE_METHOD_LIST));

		for (final TableRowModel row : tableModel.getTableRows()) {
			final TableCellModel rowExpectedClass = row.getCell(CLASS_NAME_INDEX);
			final TableCellModel rowExpectedMethod = row.getCell(METHOD_NAME_INDEX);

			final String sClassNameValue = rowExpectedClass.getStringValue();
			final String sMethodNameValue = rowExpectedMethod.getStringValue();

			// A row with either cell missing is skipped, so no half-filled "class#" or "#method"
			// entry is produced.
			if (sClassNameValue != null && sMethodNameValue != null) {
				encapsulate.add(new String(sClassNameValue + TYPE_NAME_SEPARATOR + sMethodNameValue));
			}
		}

		_encapsulateMethods = readParameter(encapsulate.toArray(new String[encapsulate.size()]));
	}

	/**
	 * Returns true on the first match, testing the built-in patterns before the user's; false when
	 * neither list matches, including when the user list is empty.
	 */
	public boolean isMatchedToCustomRegularExpressions(String fullyQualifiedName) {
		
		for (String sRegExp : AS_DANGEROUS_TYPES_REG_EXP) {
			if (JtestRule.isValidRegExp(sRegExp, fullyQualifiedName, false)) {
				return true;
			}
		}
		
		for (String sRegExp : _dangerousTypes) {
			if (JtestRule.isValidRegExp(sRegExp, fullyQualifiedName, false)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Reports creations of dangerous types whose arguments are not passed through
	 * one of the configured encapsulation (validation) methods.
	 */
	private class MethodEncapsulationChecker implements IJavaNodeChecker, IJtestLogger {

		/**
		 * Check if a dangerous type is used with data that is missing validation.
		 */
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode)
				throws Exception {
			// Resolves the binding of the constructor, or of the called method when the node is an
			// invocation; both paths feed the same danger test.
			IXMethodBinding mbind = null;
			// Only a method invocation is treated as a call. Every other node is cast as a class instance
			// creation.
			if (javanode.getNodeType() == IXASTNode.METHOD_INVOCATION) // this node is IXMethodInvocation
			{
				IXMethodInvocation invokedMethod = (IXMethodInvocation)javanode;
				mbind = invokedMethod.resolveMethodBinding();
			}
			else { // this node is IXClassInstanceCreation
				final IXClassInstanceCreation cic = (IXClassInstanceCreation) javanode;
				mbind = cic.resolveConstructorBinding();
			}
			

			// With no resolved binding the declaring class is unknown, so the node is never
			// flagged.
			if (isNullBinding(mbind)) {
				return FALSE;
			}
			
			CheckType.CType isDangerOrTaintedType = null;
			
			boolean matchType = false;
			IXVariableBinding possibleTaintedVar = null;
			// The declaring class of the method's declaration; for a constructor this is the class
			// being created.
			IXTypeBinding tb = mbind.getMethodDeclarationBinding().getDeclaringClass();
			IXTypeBinding checkType = null;
			// For a construction, the type checked is the constructed class. The variable it is
			// assigned to, if any, is only recorded for taint tracking.
			if (javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
				checkType = tb;
				// For a construction such as File f = new File(p), f's binding is recorded so the
				// result can be cached for later calls on f.
				IXSimpleName name = getAssignmentVariable((IXClassInstanceCreation) javanode);
				if (name != null) {
					IXVariableBinding vb = (IXVariableBinding) name.resolveBinding();
					if (!isNullBinding(vb)) {
						possibleTaintedVar = vb;
						
					}
				}
			} else {
				// An invocation is only typed when it returns a value; a void or unresolved return
				// leaves checkType null, so matchType stays false and nothing is flagged.
				IXTypeBinding returnType = mbind.getReturnType();
				if (!isNullBinding(returnType) && !returnType.isVoidType()) {
					checkType = tb;
					if (javanode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
						IXMethodInvocation mv = (IXMethodInvocation) javanode;
						IXExpression mvExp = mv.getExpression();
						// Only a plain variable receiver such as f.read() is recorded; receivers
						// like this.f or a call chain leave possibleTaintedVar null.
						if (mvExp != null && mvExp.getNodeType() == IXASTNode.SIMPLE_NAME) {
							IXSimpleName sn = (IXSimpleName) mvExp;
							IXBinding b = sn.resolveBinding();
							if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) {
								possibleTaintedVar = (IXVariableBinding) b;
							}
						}
					}
				}
			}
			if (!isNullBinding(checkType)) {
				// Reduces a parameterized binding to its declaration so the qualified name
				// compares equal to the raw names in the default list.
				checkType = checkType.getTypeDeclarationBinding();

				String fn = checkType.getQualifiedName();

				// Cached per qualified name in a map shared by all checks: the first time
				// java.io.File is seen the set and patterns are consulted and TRUE is stored, and
				// later nodes of that type read TRUE without matching again.
				Boolean isTainted = (Boolean) getTaintedType().get(fn);
				if (isTainted == null) {
					if (_dangerousConstructorsDefaultSet.contains(fn) || isMatchedToCustomRegularExpressions(fn)) // this is dangerous constructor
					{
						matchType = true;
					} else {
						matchType = false;
					}
					getTaintedType().put(fn, matchType ? Boolean.TRUE : Boolean.FALSE);
				} else {
					matchType = isTainted;
				}
			}

			if (matchType) {
				boolean checkTaintedType = true;
				// An invocation on a variable whose construction was recorded FALSE (validated) is
				// skipped; an unknown or TRUE entry is checked again.
				if (javanode.getNodeType() == IXASTNode.METHOD_INVOCATION
						&& !isNullBinding(possibleTaintedVar)) {
					Boolean isTainted = (Boolean) getTaintedVariableType().get(possibleTaintedVar.hashCode());
					if (isTainted != null && isTainted == false) {
						checkTaintedType = false;
					}
				}

				if (checkTaintedType) {
					try {
						isDangerOrTaintedType = getMissingValidationMethod(javanode);
						// Only constructions assigned to a resolved variable update the
						// per-variable map, storing TRUE when validation is missing and FALSE
						// otherwise.
						if ((javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) && !isNullBinding(possibleTaintedVar)) {
							getTaintedVariableType().put(possibleTaintedVar.hashCode(),
									isDangerOrTaintedType != null && isDangerOrTaintedType.isTrue()? Boolean.TRUE
											: Boolean.FALSE);
						}
					} catch (InterruptedException e) {
						warn(e);
					}
				}
			}

			// A TRUE result marks the node TAINTED and reports it; every other outcome, including
			// null, returns FALSE.
			if (isDangerOrTaintedType != null && isDangerOrTaintedType.isTrue()) {
				node.setAttribute(METHOD_TYPE, TAINTED);
				return TRUE;
			} else {
				return FALSE;
			}
		}
		
		// check if the condition of the first if branch contains an encapsulation method
		private IXMethodInvocation checkHasEncapsulationMethodInIfBranch(final IXSimpleName.IBranch branch) {
			Iterator branchIter = branch.getBranchIterator();
			if (branchIter.hasNext()) {
				Map.Entry e = (Map.Entry) (branchIter.next());
				// first branch
				IXASTNode n = (IXASTNode) e.getKey();
				IXSimpleName.ILifePath path = (IXSimpleName.ILifePath) e.getValue();
				if (n.getNodeType() == IXASTNode.IF_STATEMENT) { // if statement
					IXIfStatement ifStmt = (IXIfStatement) n;
					if (!ifStmt.isElseIfStatement()) {
						IXSimpleName ifPathNode = path.getName();
						IXExpression condition = ifStmt.getExpression();
						while (condition.getStartPosition() <= ifPathNode.getStartPosition()
								&& condition.getEndPosition() >= ifPathNode.getEndPosition()) {
							IXMethodInvocation mv = getEncapsulateMethod0(ifPathNode);
							if (mv != null) {
								return mv;
							} else {
								path = path.getNext();
								if (path == null || path.isBranch()) {
									return null;
								}
								ifPathNode = path.getName();
							}
						}
					}
				}
			}
			return null;
		}
		
		/**
		 * Returns the right-hand side of the nearest enclosing assignment or the initializer of
		 * the nearest declaration fragment, stripped of parentheses and one cast: for s = (String)
		 * (read(x)) it yields read(x). Null when there is no enclosing assignment or no
		 * initializer.
		 */
		private IXExpression getAssignmentValue(IXExpression exp) {
			// enclosing assignment or variable declaration fragment
			IXASTNode enclosing = exp.getEnclosingNode(new int[]{IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
			if (enclosing == null) {
				return null;
			}
			IXExpression value = null;
			if (enclosing.getNodeType() == IXASTNode.ASSIGNMENT) {
				IXAssignment assign = (IXAssignment) enclosing;
				value = assign.getRightHandSide();
			} else {
				IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) enclosing;
				value = frag.getInitializer();
			}
			if (value != null) {
				value = value.getRidOfParenthesizedExpression();
				if (value.getNodeType() == IXASTNode.CAST_EXPRESSION) { // cast expression
					IXCastExpression cexp = (IXCastExpression) value;
					value = cexp.getExpression();
					value = value.getRidOfParenthesizedExpression();
				}
			}
			return value;
		}
		
		/**
		 * Get the SimpleName that represents the left hand side of an assignment
		 * on EXP. If EXP is no an assignment, return null.
		 * 
		 * @param exp
		 * @return
		 */
		private IXSimpleName getAssignmentVariable(IXExpression exp) {
			// Searches the nearest enclosing assignment or declaration fragment, not just the
			// direct parent, so for File f = new File(p) on the creation it yields f; a left side
			// like a[i] yields null.
			if (exp == null) {
				return null;
			}
			IXASTNode enclosing = exp.getEnclosingNode(new int[] { IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
			if (enclosing == null) {
				return null;
			}
			if (enclosing.getNodeType() == IXASTNode.ASSIGNMENT) {
				IXAssignment assign = (IXAssignment) enclosing;
				IXExpression left = assign.getLeftHandSide();
				if (left.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
					return (IXSimpleName) left;
				} else if (left.getNodeType() == IXASTNode.FIELD_ACCESS) { // field access
					return ((IXFieldAccess) left).getName();
				} else if (left.getNodeType() == IXASTNode.QUALIFIED_NAME) { // qualified name
					return ((IXQualifiedName) left).getName();
				} else {
					return null;
				}
			} else {
				IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) enclosing;
				return frag.getName();
			}
		}
		
		/**
		 * Get a list of encapsulating method invocations of INVOKE_METHOD's return value or argument
		 * 
		 * @param invokedMethod
		 * @param checkBeforeOrAfter
		 * @return
		 * @throws InterruptedException
		 */
		private IXMethodInvocation[] getEncapsulateMethod(IXExpression invokedMethod, int checkBeforeOrAfter) throws InterruptedException {
			List mvList = new ArrayList();
			
			IXMethodInvocation mv = getEncapsulateMethod0(invokedMethod);
			if (mv != null) {
				mvList.add(mv);
			}
			if (checkBeforeOrAfter == -1) {
				mvList.addAll(Arrays.asList(getPossibleEncapsulatMethodBefore(invokedMethod)));
			} else if (checkBeforeOrAfter == 1) {
				mvList.addAll(Arrays.asList(getPossibleEncapsulatMethodAfter(invokedMethod)));
			}
			return (IXMethodInvocation[]) mvList.toArray(new IXMethodInvocation[mvList.size()]);
		}
		
		/**
		 * If the node lies inside a method argument, returns the invocation that owns that
		 * argument, so x in check(x) yields check(x); otherwise null.
		 */
		private IXMethodInvocation getEncapsulateMethod0(IXExpression node){
			if(node != null){
				// is in an argument
				IXMethodArgument marg = node.getEnclosingNode(-138);
				if(marg != null){
					// the method invocation this argument belongs to
					return marg.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
				}
			}
			return null;
		}
		
		/**
		 * Get the innermost variable name in EXP, searching the arguments of
		 * method calls and constructor calls first.
		 * eg: for Integer.parseInt(request.getParameter()) the result is request
		 * @param exp
		 * @return
		 */
		private IXExpression getInnerExpression(IXExpression exp) {
			// Recurses depth-first into the arguments of a call or construction and returns the
			// first variable found there; only when none is found does it search all names in the
			// original expression.
			IXExpression n = exp.getRidOfParenthesizedExpression();
			List args = null;
			if (n.getNodeType() == IXASTNode.METHOD_INVOCATION) {
				IXMethodInvocation mv = (IXMethodInvocation) n;
				args = mv.arguments();
			} else if (n.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION){
				IXClassInstanceCreation cic = (IXClassInstanceCreation)n;
				args = cic.arguments();
			}
			if (args != null) {
				for (Iterator iter = args.iterator(); iter.hasNext();) {
					IXExpression innerExp = getInnerExpression((IXExpression) iter.next());
					if (innerExp != null) {
						return innerExp;
					}
				}
			}

			// simple names, qualified names and field accesses
			List names = exp.findNodes(new int[] { IXASTNode.SIMPLE_NAME, IXASTNode.QUALIFIED_NAME, IXASTNode.FIELD_ACCESS });
			for (Iterator iter = names.iterator(); iter.hasNext();) {
				IXASTNode xn = (IXASTNode) iter.next();
				IXSimpleName sn = null;
				if (xn.getNodeType() == IXASTNode.SIMPLE_NAME) {
					sn = (IXSimpleName) xn;
				} else if (xn.getNodeType() == IXASTNode.FIELD_ACCESS) {
					sn = ((IXFieldAccess) xn).getName();
				} else if (xn.getNodeType() == IXASTNode.QUALIFIED_NAME) {
					sn = ((IXQualifiedName) xn).getName();
				}
				if (sn != null) {
					IXBinding b = sn.resolveBinding();

					if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) {
						return sn;
					}
				}
			}
			return null;
		}
		
		/**
		 * If the name of PATH is on the right side of an assignment or initializer,
		 * return the assigned name: for int a = b, with b on the path, return a.
		 * @param path
		 * @return
		 */
		public IXSimpleName getLeftHandeSideInAssignment(IXSimpleName.ILifePath path){
			if(path.isInRightAssignment()){
				IXSimpleName sn = path.getName();
				IXASTNode parent = sn.getParent();
				while(parent != null){
					if(parent instanceof IXAssignment){
						IXExpression lhs = ((IXAssignment)parent).getLeftHandSide();
						return lhs instanceof IXSimpleName ? (IXSimpleName) lhs : null;
					} else if(parent instanceof IXVariableDeclarationFragment){
						return ((IXVariableDeclarationFragment)parent).getName();
					}
					parent = parent.getParent();
				}
			}
			return null;
		}
		
		/**
		 * Check whether validation by an encapsulating method is missing for JAVANODE
		 * @param javanode
		 * @return
		 * @throws InterruptedException
		 */
		private CheckType.CType getMissingValidationMethod(IXASTNode javanode) throws InterruptedException {
			if (javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
				IXClassInstanceCreation ic = (IXClassInstanceCreation) javanode;
				return getMissingValidationMethodInArgument(ic.arguments());
			} else if (javanode instanceof IXExpression) {
				IXExpression exp = (IXExpression) javanode;
				return getMissingValidationMethod(exp, 1);
			}
			return FALSE;
		}
		
		/**
		 * check whether an encapsulating method exists around INVOKE_METHOD
		 * 
		 * checkBeforeOrAfter:
		 * -1: before
		 * 1: after
		 * 
		 * @param exp
		 * @param checkBeforeOrAfter
		 * @return
		 * @throws InterruptedException
		 */
		private CheckType.CType getMissingValidationMethod(IXExpression exp, int checkBeforeOrAfter) throws InterruptedException {
			// FALSE as soon as one candidate call matches a configured MethodInfo; TRUE when there
			// is no candidate, when none matches, or when a candidate with an unresolved binding
			// is reached before any match.
			IXMethodInvocation[] actualEncapsulateMethods = getEncapsulateMethod(exp, checkBeforeOrAfter);
			if ((actualEncapsulateMethods == null) || (actualEncapsulateMethods.length == 0)) { // there is no encapsulating method
				return TRUE;
			} else {
				for (int i = 0; i < actualEncapsulateMethods.length; i++) {
					IXMethodBinding encapsBind = actualEncapsulateMethods[i].resolveMethodBinding();
					if (isNullBinding(encapsBind)) {
						return TRUE;
					}
					// Built from the called name and the qualified name of the call's declaring
					// class, so an encapsulation entry matches by class and method together.
					final MethodInfo actualEncapsulateMethodInfo = new MethodInfo(actualEncapsulateMethods[i].getName()
							.getIdentifier(), encapsBind.getDeclaringClass().getQualifiedName());

					for (int j = 0; j < _encapsulateMethods.length; ++j) {
						if (_encapsulateMethods[j].matches(actualEncapsulateMethodInfo))
							return FALSE;
					}
				}
				
				return TRUE;
			}
		}
		
		/**
		 * Detect whether encapsulate method exists in method arguments.
		 * @param args
		 * @return
		 * @throws InterruptedException
		 */
		private CheckType.CType getMissingValidationMethodInArgument(List args) throws InterruptedException {
			// The first argument found missing validation decides the result; arguments with no
			// variable are skipped, so an empty argument list or all-literal arguments give FALSE.
			for (Iterator iter = args.iterator(); iter.hasNext();) {
				IXExpression exp = (IXExpression) iter.next();
				IXExpression argExp = getInnerExpression(exp);
				if (argExp != null) {
					CheckType.CType type = getMissingValidationMethod(argExp, -1); // only check encapsulating method before the method invocation
					if (type != null && type.isTrue()) { // whether it has need encapsulation method.
														// dangerous parameter Missing encapsulating method.
						return type;
					}
				}
			}
			return FALSE;
		}
		
		/**
		 * NOTE: the function has multiple return statements
		 * 
		 * Get a list of invocations of methods that are called after the current
		 * method to encapsulate INVOKE_METHOD
		 */
		private IXMethodInvocation[] getPossibleEncapsulatMethodAfter(IXExpression exp) throws InterruptedException {
			// The value must be assigned to a variable for its later uses to be followed;
			// otherwise there is nothing to track and no candidate is returned.
			IXSimpleName var = getAssignmentVariable(exp);
			if (var == null) {
				return new IXMethodInvocation[0];
			}
			IXSimpleName.ILifePath path = var.getLifePathInMethod();
			
			return indirectCheckPossibleEncapsulateMethodAfter(path, var);
		}
		
		/**
		 * Get a list of invocations of methods that need to be called before the current
		 * method to encapsulate INVOKE_METHOD
		 */
		private IXMethodInvocation[] getPossibleEncapsulatMethodBefore(IXExpression exp) {
			// Only a bare variable name has a life path to walk back along; any other expression,
			// or an array element, gives no candidates.
			if(!(exp instanceof IXSimpleName)){
				return new IXMethodInvocation[0];
			}
			IXSimpleName sn = (IXSimpleName)exp;
			IXSimpleName.ILifePath path = sn.getLifePathInMethod();
			if (path == null || path.isArrayAccess()) {
				return new IXMethodInvocation[0];
			}
			// go previous
			path = path.getParent();
			while (path != null && !path.isBranch()) {
				IXExpression expNode = path.getName();
				IXSimpleName assignName = getAssignmentVariable(expNode);
				// True only where the path node is itself the assigned name and refers to the same
				// variable being traced.
				if (assignName != null && expNode.equals(assignName) && assignName.resolveBinding().equals(sn.resolveBinding())) {
					// VAR1 = VAR2
					// VAR1 = new VALUE1
					// VAR1 is assigned to VAR2
					if (path.isAliasAssignment()) {
							// For an alias assignment such as a = b the walk continues from b's
							// path, tracing the value's source.
							path = path.getAliasParent();
							sn = path.getName();
							continue;
						} else if (!path.isSelfAssignment()) {
							IXExpression assignValue = getAssignmentValue(expNode);
							if (assignValue != null && assignValue.getNodeType() == IXASTNode.METHOD_INVOCATION) {
								final IXMethodInvocation mv = (IXMethodInvocation) assignValue;
								return new IXMethodInvocation[] { mv };
							}
						}	
				}

				// At the start of a cycle earlier values may come from more than one place, so no
				// single producing call can be chosen.
				if (path.isStartCycle()) {
					// we are at a point where the paths merge, we cannot continue because there is no way we can determine
					// how to get back here
					return new IXMethodInvocation[0];
				}
				path = path.getParent();
			}
			return new IXMethodInvocation[0];
			
		}
		
		/**
		 * Created on first use and stored as a rule-wide attribute through Node, so every checked
		 * node shares the same cache.
		 */
		private Map getTaintedType(){
			Map taintedTypeMap = (Map) Node.getRuleAttribute(TAINTED_TYPE);
			if (taintedTypeMap == null) {
				taintedTypeMap = new HashMap();
				Node.setRuleAttribute(TAINTED_TYPE, taintedTypeMap);
			}
			return taintedTypeMap;
		}
		
		/**
		 * Created on first use and stored the same way as the type cache; keys are variable
		 * binding hashCodes.
		 */
		private Map getTaintedVariableType(){
			Map taintedVarTypeMap = (Map) Node.getRuleAttribute(TAINTED_VAR_TYPE);
			if (taintedVarTypeMap == null) {
				taintedVarTypeMap = new HashMap();
				Node.setRuleAttribute(TAINTED_VAR_TYPE, taintedVarTypeMap);
			}
			return taintedVarTypeMap;
		}
		
		/**
		 * 
		 * @param path : current life path
		 * @param sn : the encapsulation variable.
		 * @return
		 */
		private IXMethodInvocation[] indirectCheckPossibleEncapsulateMethodAfter(IXSimpleName.ILifePath path, IXSimpleName sn) {
			// Walks forward over uses of the variable: a branch contributes the call found in its
			// if condition, a use on an assignment's right side contributes the call it is an
			// argument of and the assigned variable is followed recursively, and a reassignment
			// ends the walk.
			List mvList = new ArrayList();
			if (path == null || path.isArrayAccess()) {
				return new IXMethodInvocation[0];
			}
			while (true) {
				IXSimpleName.ILifePath nextPath = path.getNext();
				if (nextPath == null) {
					break;
				}
				if (nextPath.isBranch()) {
					IXMethodInvocation mv = checkHasEncapsulationMethodInIfBranch((IXSimpleName.IBranch) nextPath);
					if (mv != null) {
						mvList.add(mv);
					}
				} else if (nextPath.isInLeftAssignment()) {
					// After a reassignment later uses hold a different value, so they cannot
					// validate the tracked one.
					break;
				} else if (nextPath.isInRightAssignment()) {
					IXMethodInvocation mv = getEncapsulateMethod0(nextPath.getName());
					if (mv != null) {
						mvList.add(mv);
					}
					// continue tracking tainted variable: assign nextPath.getName() to left handside after assignment at right handside.
					IXSimpleName leftName = getLeftHandeSideInAssignment(nextPath);
					// The assigned variable is only followed when its type equals the original
					// variable's type; the recursion keeps passing the original name so every
					// comparison uses that first type.
					if(leftName != null && ((IXVariableBinding)sn.resolveBinding()).getType().equals(((IXVariableBinding)leftName.resolveBinding()).getType())) {
						IXSimpleName.ILifePath aliasPath = leftName.getLifePathInMethod();
						IXMethodInvocation[] nmvs = indirectCheckPossibleEncapsulateMethodAfter(aliasPath, sn);
						if(nmvs != null && nmvs.length > 0){
							mvList.addAll(Arrays.asList(nmvs));
						}
					}
				}
				path = nextPath;
			}
			return (IXMethodInvocation[]) mvList.toArray(new IXMethodInvocation[mvList.size()]);
		}
	}
	
	/**
	 * Builds at most one error per report from the first node, and only for a class instance
	 * creation: message 1 with the constructor's name, positioned at the created type in the
	 * source.
	 */
	private class MethodEncapsulationError implements IJavaErrorDisplay {
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
				final Node<IXASTNode, IXCompilationUnit> node) throws Exception {

			final IXASTNode javanode = javanodes.get(0);
			JtestError err = null;
			if (javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
				final IXClassInstanceCreation cic = (IXClassInstanceCreation) javanode;
				final IXMethodBinding mbind = cic.resolveConstructorBinding();
				final String errorMessage = getErrorMessage(1, mbind.getName());
				err = new JtestError(getPosition(cic.getType()), errorMessage);
			}

			final List<IJtestError> errors = new LinkedList<IJtestError>();
			if (err != null)
				errors.add(err);

			return errors;
		}
	}
}
