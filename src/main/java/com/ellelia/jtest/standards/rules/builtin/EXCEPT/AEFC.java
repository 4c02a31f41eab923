package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Flags throw statements in a try block whose exception is caught by one of the catch clauses of the same
 * try statement, where that catch clause does not rethrow it and no method called in the try block declares
 * the caught exception type.
 */
public class AEFC extends JavaRule {

	private static final int[] HEAD_NODES = { IXASTNode.TRY_STATEMENT };

	public AEFC(JtestRuleTemplate builtinTemplate) {
     super(builtinTemplate);
   }
  
   protected void build(Node<IXASTNode,IXCompilationUnit> head_node) {
     
     head_node.setNodeChecker(new CatchChecker());
     head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
   }
   
   protected int[] getHeadNodeTypes() {
     return HEAD_NODES;
   }
   
   private final class CatchChecker implements IJavaNodeChecker{
	   
	/**
	 * For each thrown expression in the try body whose type resolves, the first accepting catch
	 * clause is found. The throw keyword is reported unless that clause rethrows a supertype of
	 * the thrown type, or a call in the try body declares the caught type.
	 */
	public CheckType.CType check(Node<IXASTNode,IXCompilationUnit> node, IXASTNode javanode) {
		
		IXTryStatement tryStatement = (IXTryStatement)javanode;
		// Rethrown types are cached per catch clause, because several throws can map to the same
		// clause.
		Map<IXCatchClause, List<IXTypeBinding>> rethrowsMap = new HashMap<IXCatchClause, List<IXTypeBinding>>();
		List<JtestError> errors = new ArrayList<JtestError>();
		
		List<IXCatchClause> xccs = tryStatement.catchClauses();
		IXBlock xb = tryStatement.getBody();
		List<IXThrowStatement> xtss = xb.findNodes(new int[]{IXASTNode.THROW_STATEMENT});
		for (Iterator<IXThrowStatement> iter=xtss.iterator(); iter.hasNext();) {
			IXThrowStatement xts = iter.next();
			if (xts.isVirtualNode())
				continue;
			IXExpression xe = xts.getExpression();
			IXTypeBinding ixtb = xe.resolveTypeBinding();
			// A throw whose type does not resolve is never reported.
			if (isNullBinding(ixtb))
				continue;
			// A throw in the body of a nested try that catches it is handled there.
			IXTryStatement enclosingTry = xts.getEnclosingNode(new int[]{IXASTNode.TRY_STATEMENT});
			if (enclosingTry != null && !enclosingTry.equals(tryStatement)
					&& getMatchingCatch(ixtb, enclosingTry.catchClauses()) != null
					&& RulesUtil.isWithinNode(xts, enclosingTry.getBody()))
				continue;
			IXCatchClause xcc = getMatchingCatch(ixtb, xccs);
			
			if (xcc != null) {
				List<IXTypeBinding> rethrows = getRethrows(tryStatement, xcc, rethrowsMap);
				if (!isRethrown(rethrows, ixtb)) {
					if(!isThrownByMethod(xb, getExceptionBinding(xcc))){
						IXSyntaxKeyword xsk = xts.getThrowKeyword();
						errors.add(new JtestError(getPosition(xsk), getErrorMessage(1)));
					}
				}
			}
		}
	
		// All errors for this try statement are attached together under ERRORS.
		if (errors.size() > 0) {
			node.setAttribute("ERRORS", errors);
			return TRUE;
		}
		return FALSE;
	}
	
	private IXTypeBinding getExceptionBinding(IXCatchClause xcc){
		IXSingleVariableDeclaration xsvd = xcc.getException();
		IXVariableBinding ixvb = xsvd.resolveBinding();
		if (!isNullBinding(ixvb)) {
			return ixvb.getType();
		}
		return null;
	}

	
	/**
	 * Catch clauses are tried in source order. The first one whose type appears in the thrown
	 * type's hierarchy wins, and clauses whose type does not resolve are skipped.
	 */
	private IXCatchClause getMatchingCatch(IXTypeBinding ixtb, List<IXCatchClause> xccs) {
		for (Iterator<IXCatchClause> iter=xccs.iterator(); iter.hasNext();) {
			IXCatchClause xcc = iter.next();
			IXTypeBinding catchType = getExceptionBinding(xcc);
			if(!isNullBinding(catchType)){
				if (isSubclass(ixtb, catchType)) {
					return xcc;
				}
			}
		}
		return null;
	}
	
	private List<IXTypeBinding> getRethrows(IXTryStatement tryStatement, IXCatchClause xcc, Map<IXCatchClause, List<IXTypeBinding>> rethrowMap) {
		List<IXTypeBinding> rethrows = rethrowMap.get(xcc);
		if (rethrows == null) {
			rethrows = new ArrayList<IXTypeBinding>();
			IXBlock xb = xcc.getBody();
			Map<IXThrowStatement, IXTypeBinding> xtsMap = getThrownTypes(xb);
			Set<Map.Entry<IXThrowStatement, IXTypeBinding>> entries = xtsMap.entrySet();
			for (Iterator<Map.Entry<IXThrowStatement, IXTypeBinding>> iter=entries.iterator(); iter.hasNext();) {
				Map.Entry<IXThrowStatement, IXTypeBinding> me = iter.next();
				IXThrowStatement xts = me.getKey();
				// A throw inside a try nested in the catch body does not count as a rethrow, since
				// that inner try may handle it. Only throws whose nearest enclosing try is this
				// statement, or that have none, are kept.
				IXTryStatement enclosingTry = xts.getEnclosingNode(new int[]{IXASTNode.TRY_STATEMENT});
				if(enclosingTry != null && !( enclosingTry.equals(tryStatement))){
					continue;
				}
				IXTypeBinding ixtb = me.getValue();
				rethrows.add(ixtb);
			}
			// An empty list is cached too, so a clause that rethrows nothing is scanned only once.
			rethrowMap.put(xcc, rethrows);
			return rethrows;
		}
		return rethrows;
	}
	
	private Map<IXThrowStatement, IXTypeBinding> getThrownTypes(IXBlock xb) {
		Map<IXThrowStatement, IXTypeBinding> xtsMap = new HashMap<IXThrowStatement, IXTypeBinding>();
		List<IXThrowStatement> xtss = xb.findNodes(new int[]{IXASTNode.THROW_STATEMENT});
		for (Iterator<IXThrowStatement> iter=xtss.iterator(); iter.hasNext();) {
			IXThrowStatement xts = iter.next();
			IXExpression xe = xts.getExpression();
			IXTypeBinding ixtb = xe.resolveTypeBinding();
			if (!isNullBinding(ixtb)) {
				xtsMap.put(xts, ixtb);
			}
		}
		return xtsMap;
	}
	
	private boolean isRethrown(List<IXTypeBinding> rethrows, IXTypeBinding ixtb) {
		for (Iterator<IXTypeBinding> iter=rethrows.iterator(); iter.hasNext();) {
			IXTypeBinding rethrownType = iter.next();
			if (isSubclass(ixtb, rethrownType)) {
				return true;
			}
		}
		return false;
	}

	private boolean isSubclass(IXTypeBinding child, IXTypeBinding parent) {
		// The comparison is by qualified name against every entry of the child's hierarchy list,
		// not by binding identity.
		String sQuialifiedName = parent.getQualifiedName2();
		List<IXTypeBinding> hierarchy = child.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
		if( child.isHierarchyContain(hierarchy, sQuialifiedName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Looks for method calls in the block of the try statement and checks whether any of the exceptions
	 * they declare is a subclass of the one caught in the catch clause.
	 * 
	 * @param xb the try block
	 * @param ixtb the caught exception type
	 * @return true if a called method declares the caught exception type
	 */
	
	private boolean isThrownByMethod(IXBlock xb, IXTypeBinding ixtb){
		//Only if the caught type has been resolved
		if(!isNullBinding(ixtb))
		{
			// When the caught type is unresolved this returns false, so the throw is still
			// reported. Calls whose binding does not resolve are ignored in the same way.
			List<IXASTNode> minvs = xb.findNodes(RulesUtil.METH_INV_TYPES);
			for (Iterator<IXASTNode> iter=minvs.iterator(); iter.hasNext();)
			{
				IXASTNode xastn = iter.next();
				//Getting the binding of the called method
				IXMethodBinding ixmb = RulesUtil.getMethodBindingIfAny(xastn);
				//Checking if it has been resolved
				if(!isNullBinding(ixmb)){	
					//Get all exceptions thrown from the method
					IXTypeBinding[] ixtbs = ixmb.getExceptionTypes();
					for (int i = 0; i < ixtbs.length; i++) {
						IXTypeBinding thrownType = ixtbs[i];
						//Comparing if an exception thrown is the same one caught by the catch clause
						if(isSubclass(thrownType, ixtb)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

   }
  
}
