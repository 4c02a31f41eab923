/*
 * Reports out-of-order JDBC closes inside each method. The checker first maps every assigned
 * variable to the variables read on the right side of its assignments. Then each block of the
 * method is scanned by itself, statement by statement: close() calls on Connection, Statement or
 * ResultSet variables are recorded in a closed set for that block, and when a ResultSet or
 * Statement variable is closed, any of its dependencies already closed in that block give an
 * error. All errors from the method are gathered into one list, stored under the node's ERRORS
 * attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 *  COCO: Ensure that the Connection, Statement, and ResultSet resources are closed in correct order. </p><p>
 * &nbsp;&nbsp; &nbsp; Reports the close() of a ResultSet or Statement when, earlier in the same block,
 * the Connection (or, for a ResultSet, the Statement) used in its assignment was already closed.</p>
 */
public class COCO extends JavaRule {
	/**
	 * Runs once per method declaration; it keeps no state between calls, since every collection is
	 * created inside check.
	 */
	private final class JDBCChecker implements IJavaNodeChecker{

		@SuppressWarnings("unchecked")
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			IXMethodDeclaration mdecl = (IXMethodDeclaration)javaNode;
			IXBlock body = mdecl.getBody();
			// Abstract and interface methods have no body and cannot contain closes.
			if (body == null){
				return ICheckerType.FALSE;
			}
			
			// get all variable assignments
			Map<IXVariableBinding, Set<IXBinding>> assigns = getAssignments(body);
			
			// find all blocks
			List<IXBlock> blocks = mdecl.findNodes(new int[]{IXASTNode.BLOCK});
			// Errors from every block of the method are merged, and the checker answers TRUE only
			// when at least one exists.
			List<JtestError> totalErrors = new ArrayList<JtestError>();
			for(int i = 0, size = blocks.size(); i < size; i++){
				IXBlock block = blocks.get(i);
				// find all statements of the block
				List<IXStatement> stmts = block.statements();
				// go through statements in block to find out ordering problems
				List<JtestError> errors = processStatements(stmts, block, assigns);
				totalErrors.addAll(errors);
			}
			if(totalErrors.size() != 0) {
				node.setAttribute("ERRORS", totalErrors);
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.FALSE;
			}
		}
		
		/**
		 * Declarations with an initializer and plain assignments both feed the map, and all
		 * assignments to one variable are unioned; for rs = st.executeQuery(q) the entry becomes
		 * rs mapped to {st, q}, since every variable name anywhere on the right side counts.
		 */
		private Map<IXVariableBinding, Set<IXBinding>> getAssignments(IXBlock body){
			Map<IXVariableBinding, Set<IXBinding>> varsInAssign = new HashMap<IXVariableBinding, Set<IXBinding>>();
			
			List<? extends IXASTNode> assigns = body.findNodes(new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT});
			int size = assigns.size();
			for(int i = 0; i < size; i++){
				IXASTNode currNode = assigns.get(i);
				
				IXVariableBinding varBinding = null;
				IXExpression rhs = null;
				if(currNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT){
					IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment)currNode;
					varBinding = vdf.resolveBinding();
					rhs = vdf.getInitializer();
				} else {
					IXAssignment assign = (IXAssignment)currNode;
					IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
					rhs = assign.getRightHandSide();
					// Targets that are not names are not recorded, so their right sides add no
					// dependencies.
					if(lhs instanceof IXName){
						IXBinding binding = ((IXName)lhs).resolveBinding();
						if(!isNullBinding(binding) && binding.getKind() == IXBinding.VARIABLE){
							varBinding = (IXVariableBinding)binding;
						}
					}
				}
				
				// A declaration without an initializer adds no entry.
				if(!isNullBinding(varBinding) && rhs != null){
					Set<IXBinding> varSet = varsInAssign.get(varBinding);
					if(varSet == null){
						varSet = new HashSet<IXBinding>();
						varsInAssign.put(varBinding, varSet);
					}
					
					List<IXSimpleName> nameNodes = rhs.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
					for(int j = 0; j < nameNodes.size(); j++){
						IXSimpleName nameNode = nameNodes.get(j);
						IXBinding binding = nameNode.resolveBinding();
						if(!isNullBinding(binding) && binding.getKind() == IXBinding.VARIABLE){
							varSet.add(binding);
						}
					}
				}
			}
			
			return varsInAssign;
		}
		
		/**
		 * Returns the receiver variable of a close() call declared exactly on Connection,
		 * Statement or ResultSet; a receiver that is not a plain variable name, such as
		 * getConn().close(), gives null.
		 */
		private IXVariableBinding getClosedVar(IXMethodInvocation methInv){
			String methName = methInv.getName().getIdentifier();
			if(!"close".equals(methName)){
				return null;
			}
			
			IXMethodBinding methodBinding = methInv.resolveMethodBinding();
			if(isNullBinding(methodBinding)){
				return null;
			}
			
			IXTypeBinding declClass = methodBinding.getDeclaringClass();
			String qualName = declClass.getQualifiedName();
			if(CONNECTION.equals(qualName) || STATEMENT.equals(qualName) || "java.sql.ResultSet".equals(qualName)){
				IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
				if(expr instanceof IXName){
					IXBinding binding = ((IXName)expr).resolveBinding();
					if(!isNullBinding(binding) && binding.getKind() == IXBinding.VARIABLE){
						return (IXVariableBinding)binding;
					}
				}
			}
			
			return null;
		}
		
		/**
		 * For each dependency already closed: a Connection dependency is reported whether a
		 * Statement or a ResultSet is being closed, a Statement dependency only when a ResultSet
		 * is closed, and any other type is skipped. The message is placed at the receiver of the
		 * close call.
		 */
		private void getErrorsFromDependencies(Set<IXBinding> dependencies,
				List<JtestError> errors, Set<IXVariableBinding> closed, String qualName,
				IXMethodInvocation methInv, IXVariableBinding closedVar) {
			Iterator<IXBinding> iter = dependencies.iterator();
			while(iter.hasNext()){
				// The cast holds because getAssignments stores only bindings of kind VARIABLE.
				IXVariableBinding varBinding = (IXVariableBinding)iter.next();
				String typeName = varBinding.getType().getQualifiedName();
				if(closed.contains(varBinding)){
					String prevType = null;
					if(CONNECTION.equals(typeName)){
						prevType = CONNECTION_UNQUALIFIED;
					} else if(STATEMENT.equals(typeName)){
						if("java.sql.ResultSet".equals(qualName)){
							prevType = STATEMENT_UNQUALIFIED;
						} else {
							continue;
						}
					} else {
						continue;
					}
					JtestError err = new JtestError(getPosition(methInv.getExpression()),
							getErrorMessage(1,
									closedVar.getType().getName(),
									closedVar.getName(),
									prevType,
									varBinding.getName()));
					errors.add(err);
				}
			}
		}
		
		/**
		 * The closed set is created anew per call, so closes are compared only within one block;
		 * with rs = st.executeQuery(q), the statements st.close(); rs.close(); report rs because
		 * st is in the set when rs is closed.
		 */
		private List<JtestError> processStatements(List<IXStatement> stmts, IXBlock block, Map<IXVariableBinding, Set<IXBinding>> assigns){
			int size = stmts.size();
			Set<IXVariableBinding> closed = new HashSet<IXVariableBinding>();
			List<JtestError> errors = new ArrayList<JtestError>();
			for(int i = 0; i < size; i++){
				IXStatement stmt = stmts.get(i);
				// nested blocks are processed on their own
				if(stmt.getNodeType() != IXASTNode.BLOCK){
					List<IXMethodInvocation> methInvs = stmt.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
					for(int j = 0, invCount = methInvs.size(); j < invCount; j++){
						IXMethodInvocation methInv = methInvs.get(j);
						IXASTNode enclosingNode = methInv.getEnclosingNode(IXASTNode.BLOCK);
						// Calls whose nearest block is a nested one, such as the body of an if,
						// belong to that block and are handled when it is scanned.
						if(enclosingNode.equals(block)){
							IXVariableBinding closedVar = getClosedVar(methInv);
							if(!isNullBinding(closedVar)){
								// The variable is recorded before its own dependencies are
								// checked, so later closes in this block see it.
								closed.add(closedVar);
								
								String qualName = closedVar.getType().getQualifiedName();
								// Only variables declared as ResultSet or Statement are checked;
								// closing a Connection only records it.
								if("java.sql.ResultSet".equals(qualName) || STATEMENT.equals(qualName)){
									Set<IXBinding> dependencies = assigns.get(closedVar);
									if(dependencies != null){
										getErrorsFromDependencies(dependencies, errors, closed, qualName, methInv, closedVar);
									}
								}
							}
						}
					}
				}
			}
			
			return errors;
		}
	}
	
	
	// method declaration nodes
	private static final int[] METH_DECLS = {IXASTNode.METHOD_DECLARATION};
	/**
	 * Qualified names are compared with bindings, while the unqualified forms are inserted into
	 * error messages.
	 */
	private static final String CONNECTION = "java.sql.Connection";
	private static final String CONNECTION_UNQUALIFIED = "Connection";
	private static final String STATEMENT = "java.sql.Statement";
	private static final String STATEMENT_UNQUALIFIED = "Statement";

	/**
	 * Constructor.
	 * @param ruleTemplate the rule template.
	 */
    public COCO(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new JDBCChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}


	/**
	 * The checker is invoked on method declaration nodes only.
	 */
	protected int[] getHeadNodeTypes() {
		return METH_DECLS;
	}
}
