package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.NodeCollector;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks for local variables that are never used, or assigned but never read.
 * <br> Array variables that have potential aliases are not reported.
 */
public class AURV extends AbstractParameterizedRule {
	
	/**
	 * Head nodes are cast to IXMethodDeclaration in getErrors, so each check covers one method at
	 * a time.
	 */
	private static final int[] NODE_TYPES = new int[] {
		IXASTNode.METHOD_DECLARATION };
	public static final String NEVER_READ = "UC.AVNR";
	public static final String NEVER_USED = "UC.AUV";
	private static final String LOCAL = "LOCAL";
	public static final String IS_QUICKFIXABLE = "IS_QUICKFIXABLE";
	public static final boolean NEVER_USED_DEFAULT  = true;
	public static final boolean NEVER_READ_DEFAULT  = true;

	private boolean _bNeverRead = false;
	private boolean _bNeverUsed = false;
	
	/**
	 * Constructs unused rule.
	 */
	public AURV( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}

	@Override
	protected void build( Node headNode )
	{
		// Collects nodes of types VARIABLE_DECLARATION_FRAGMENT and SINGLE_VARIABLE_DECLARATION
		// into the global LOCAL collector, which getErrors reads back. getErrors treats every node
		// that is not a SINGLE_VARIABLE_DECLARATION as an IXVariableDeclarationFragment, so both
		// types must stay in this list.
		Node local = new Node( new int[] {
				IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
				IXASTNode.SINGLE_VARIABLE_DECLARATION }, this, headNode.getFilePath() );
		local.setCollector( LOCAL, ICollectorScope.GLOBAL_SCOPE );
		headNode.setErrorDisplay( new UnusedError() );
		headNode.next( local );
		// The flags stay false until build runs. Each one turns off its own kind of report without
		// affecting the other.
		_bNeverRead =  getBooleanStoreValue(NEVER_READ);
		_bNeverUsed =  getBooleanStoreValue(NEVER_USED);
	}

	@Override
	protected int[] getHeadNodeTypes()
	{
		return NODE_TYPES;
	}

	private final class UnusedError implements IJavaErrorDisplay {
		@SuppressWarnings("unchecked")
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			
			IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)node.getCurrentJavaNode();
			UsageInfo usageInfo = getUsageInfo(methodDeclaration);
			Set<IXVariableBinding> reads = usageInfo.reads;
			Map<IXVariableBinding, Set> assigns = usageInfo.assigns;
			Set<IXVariableBinding> arrayAssigns = usageInfo.arrayAssigns;
			
			if (reads == null) {
				reads = new HashSet<IXVariableBinding>();
			}
			
			List<JtestError> errors = new ArrayList<JtestError>();
			NodeCollector<IXASTNode, IXCompilationUnit> collector = Node.findCollector( LOCAL );

			List<IXASTNode> vars = collector.getFilteredCollector();
			for (IXASTNode varNode : vars) {
				
				IXSimpleName name = null;
				
				IXASTNode xParent = varNode.getParent();
				// Lambda parameters are never reported, whatever their usage.
				if(xParent != null && xParent.getNodeType() == IXASTNode.LAMBDA_EXPRESSION){
					if((((IXLambdaExpression)xParent).parameters().contains(varNode))){
						continue;
					}
				}
				
				boolean isEnhancedForCase;
				IXVariableBinding vb;
				
				// A SINGLE_VARIABLE_DECLARATION is checked only when its parent is an
				// ENHANCED_FOR_STATEMENT. Its never-used report is marked as not quick-fixable.
				if(varNode.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION){
					IXSingleVariableDeclaration svd = (IXSingleVariableDeclaration)varNode;
					if (svd.getParent().getNodeType() != IXASTNode.ENHANCED_FOR_STATEMENT){
						continue;
					}
					isEnhancedForCase = true;
					name = svd.getName();
					vb = svd.resolveBinding();
				}
				else{
					IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)varNode;
					isEnhancedForCase = false;
					name = frag.getName();
					vb = frag.resolveBinding();
				}
				// Unresolved bindings and fields are skipped. Only local variables are judged.
				if (isNullBinding(vb) || vb.isField()) {
					continue;
				}
				
				// A variable assigned through an ARRAY_ACCESS parent is not reported when it is
				// also a potential alias.
				if (arrayAssigns.contains(vb)) {
					Set<IXVariableBinding> aliases = getPotentialAliases(methodDeclaration);
					if (aliases.contains(vb))
						continue;
				}
				
				// Read variables are never reported. Assignments are looked up only when there is
				// no read.
				if (! reads.contains(vb)) {
					Set<IXSimpleName> assignSn = assigns.get(vb);
					JtestError error = null;
					// A variable that is assigned but never read, with AVNR enabled, gets one
					// error on its declaration and one per assignment. For example, one
					// declaration and two assignments give 3 errors. With AVNR disabled such a
					// variable is not reported at all, because the else branch needs assignSn to
					// be null.
					if (assignSn != null && _bNeverRead) {
						//report on the declaration and on every assignment
						error = new JtestError(getPosition(name), getErrorMessage(2,name.getIdentifier()));
						error.addExtraMarkerAttribute(IS_QUICKFIXABLE, "false");
						errors.add(error);
						for (Iterator it=assignSn.iterator(); it.hasNext();) {
							IXSimpleName sn = (IXSimpleName)it.next();
							error = new JtestError(getPosition(sn), getErrorMessage(2,sn.getIdentifier()));
							errors.add(error);
						}
					} else if (assignSn == null && _bNeverUsed) {
						//never assigned nor read
						error = new JtestError(getPosition(name), getErrorMessage(1,name.getIdentifier()));
						if (! isEnhancedForCase)
							error.addExtraMarkerAttribute(IS_QUICKFIXABLE, "true");
						else
							error.addExtraMarkerAttribute(IS_QUICKFIXABLE, "false");
						errors.add(error);
					}
					
				}
			}
			
			return toJtestErrorArray(errors);
		}

		/**
		 * Returns a set of array variables that might be aliases. <br>
		 * An array variable is a potential alias if it is assigned a value
		 * that is not known to be null.
		 *
		 * @param mdecl the method declaration to check
		 * @return set of IXVariableBinding objects representing potential aliases
		 */
		private Set<IXVariableBinding> getPotentialAliases(IXMethodDeclaration mdecl)
		{
			Set<IXVariableBinding> aliases = new HashSet<IXVariableBinding>();
			List assigns = mdecl.findNodes(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT });
			for(Iterator it=assigns.iterator(); it.hasNext();) {
				IXASTNode currNode = (IXASTNode)it.next();
				
				if (currNode.getNodeType() == IXASTNode.ASSIGNMENT) {
					IXExpression leftHandSide = ((IXAssignment)currNode).getLeftHandSide();
					if (leftHandSide != null && leftHandSide.getNodeType() == IXASTNode.ARRAY_ACCESS)
						continue;
				}
				
				// The result is read as an array: index 0 holds the assigned variable binding and
				// index 1 holds the assigned expression.
				Object[] assign = RulesUtil.getAssignment( currNode );
				if (assign == null)
					continue;
				IXVariableBinding vbind = (IXVariableBinding)assign[0];
				if (isNullBinding(vbind) || ! vbind.getType().isArray())
					continue;
				
				IXExpression init = (IXExpression)assign[1];
				List<IXExpression> initializers = new ArrayList<IXExpression>();
				
				// Each value of a conditional expression is judged separately. For example, in
				// cond ? null : b only b counts.
				if (init.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
					initializers.addAll(RulesUtil.getConditionalExpressionValues((IXConditionalExpression)init));
				}
				else
					initializers.add(init);
				
				for(IXExpression initializer: initializers) {
					IXExpression currInit = RulesUtil.findExpression (initializer);
					// Initializers of node type ARRAY_CREATION never make an alias.
					if (currInit.getNodeType() != IXASTNode.ARRAY_CREATION) {
						Object value = null;
						// If evaluation throws, value stays null, which is not a NullObject, so
						// the variable counts as an alias. Only a value known to be NullObject
						// leaves it out.
						try {
							value = ExprEvaluateUtil.evaluateComplex(currInit);
						}
						catch( Exception e ) { }
						if (! (value instanceof NullObject))
							aliases.add(vbind);
					}
					
				}
			}

			return aliases;
		}

		private UsageInfo getUsageInfo(IXMethodDeclaration mdecl)
		{
			// Every simple name in the method is classified as a read or an assignment of a local
			// variable.
			Collection<IXASTNode> nodes = getNodes(new int[] { IXASTNode.SIMPLE_NAME }, null, mdecl);
			Collection<IXASTNode> tryWithResources = getNodes(new int[] { IXASTNode.TRY_STATEMENT }, null, mdecl);
			Set<IXVariableBinding> reads = new HashSet<IXVariableBinding>();
			Map<IXVariableBinding, Set> assigns = new HashMap<IXVariableBinding, Set>();
			Set<IXVariableBinding> arrayAssigns = new HashSet<IXVariableBinding>();

			binding_loop:
			for (Iterator it = nodes.iterator(); it.hasNext();) 
			{
				IXSimpleName simple_name = (IXSimpleName) it.next();
				IXBinding b = simple_name.resolveBinding();

				if (isNullBinding(b)){
					continue binding_loop;
				}

				int kind = b.getKind();
				if (kind != IXBinding.VARIABLE) {
					continue binding_loop;
				}

				IXVariableBinding vb = (IXVariableBinding) b;
				if (vb.isField()) {
					continue binding_loop;
				}

				boolean isReadAccess = XDomUtil.isVariableReadAccess(simple_name);
				if(isReadAccess) {
					reads.add(vb);
					continue;
				}else {
					// Assignments are recorded only until the first read is seen. After that they
					// cannot affect the result, because read variables are never reported.
					if(!reads.contains(vb)){
						if(!simple_name.isDeclaration() && isAssignmentLHS(simple_name)){
							//if this is an array assignment, add to array assignments
							IXASTNode parent = RulesUtil.getNonParenParent( simple_name );
							if (parent != null && parent.getNodeType() == IXASTNode.ARRAY_ACCESS){
								arrayAssigns.add(vb);
							}
							
							Set<IXSimpleName> sns = assigns.get( vb );
							if (sns == null)
							{
								sns = new HashSet<IXSimpleName>();
								assigns.put( vb, sns );
							}
							sns.add( simple_name );
						}
					}
									
				}
			}
			
			// A variable declared in a try-with-resources header is closed implicitly by the
			// language, so it counts as read and is never reported.
			for (Iterator it = tryWithResources.iterator(); it.hasNext();) { //add all try-with-resources to reads
				IXTryStatement tryStatement = (IXTryStatement) it.next();
				List<IXExpression> resources = tryStatement.getResources();
				for(IXExpression expr : resources) {
					int exprType = expr.getNodeType();
					if(exprType != IXASTNode.VARIABLE_DECLARATION_EXPRESSION) {
						continue;
				}
				
					IXVariableDeclarationExpression declExpr = (IXVariableDeclarationExpression) expr;
					List fragments = declExpr.fragments();
					IXVariableBinding ixVariableBinding;
					for (int i = 0; i < fragments.size(); i++) {
						Object fragment = fragments.get(i);
						if(fragment instanceof IXVariableDeclarationFragment) {
							ixVariableBinding = ((IXVariableDeclarationFragment)fragment).resolveBinding();
							if (!isNullBinding(ixVariableBinding)) {
								reads.add(ixVariableBinding);
							}
						}					 
					}				
				}
			}

			UsageInfo usageInfo = new UsageInfo(reads, assigns, arrayAssigns);

			return usageInfo;
		}

		/**
		 * Returns true if the name is the target of a simple assignment, or lies within the left
		 * side of its nearest enclosing assignment. In a = i + (b = 2) + i, b is on the left of b
		 * = 2 but i is not.
		 */
		private boolean isAssignmentLHS( IXSimpleName name )
		{
			//check for simple cases
			if( XDomUtil.isAssignmentLHS( name ) )
				return true;

			//handle this scenario:
			//a = i + (b = 2)+ i;
			IXAssignment assign = name.getEnclosingNode( new int[]{IXASTNode.ASSIGNMENT});
			if( assign != null ){
				IXExpression expr = assign.getLeftHandSide();
				return RulesUtil.isWithinNode( name, expr );
			}else
				return false;
		}

		/**
		 * Holds a method's usage data. assigns maps each variable to the simple names that assign
		 * it. arrayAssigns holds the variables assigned through node type ARRAY_ACCESS.
		 */
		private class UsageInfo 
		{
			final Set<IXVariableBinding> reads;
			final Map<IXVariableBinding, Set> assigns;
			final Set<IXVariableBinding> arrayAssigns;

			UsageInfo(Set<IXVariableBinding> r, Map<IXVariableBinding, Set> a, Set<IXVariableBinding> aa)
			{
				reads = r;
				assigns = a;
				arrayAssigns = aa;
			}
		}
    }
}
