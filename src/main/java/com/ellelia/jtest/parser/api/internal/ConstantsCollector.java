/*
 * Searches a subtree for final primitive non-array variables and records a value expression for
 * each in ExprEvaluateUtil's constant table. Values come from two sources: declarations that have
 * an initializer, and plain "=" assignments. A candidate is skipped if its binding is missing, if
 * ExprEvaluateUtil.isConstantInitialized already reports it, or if it fails the final-primitive
 * test. An assignment is also skipped when the enclosing type assigns the same binding in another
 * constructor. Nodes are handled in the order findNodes returns them.
 */
package com.ellelia.jtest.parser.api.internal;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

import java.util.List;

public final class ConstantsCollector{

	private ConstantsCollector() {}
	
	public static void retrieveConstantMapping(IXASTNode headNode) {

    // One search collects both declaration kinds and assignments, so a single loop handles each
    // source.
    List<IXASTNode> xNodes = headNode.findNodes(new int[] { IXASTNode.SINGLE_VARIABLE_DECLARATION,
            IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT });
    for (IXASTNode node : xNodes) { 
      if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT || node.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
        IXVariableDeclaration declaration = (IXVariableDeclaration)node;
        // A declaration without a name has no binding to resolve, so it is skipped.
        if (declaration.getName() == null) {
          continue;
        }
        IXVariableBinding binding = (IXVariableBinding)declaration.getName().resolveBinding();
        // Besides a plain null, bindings that XASTNodeUtil treats as null bindings are skipped, as
        // are bindings that already have a recorded constant.
        if (binding == null || XASTNodeUtil.isNullBinding(binding) || ExprEvaluateUtil.isConstantInitialized(binding)) {
          continue;
        }
        if (!isFinalPrimitiveNonArray(binding)) {
          continue;
        }
        
        // A blank final, such as a field set only in a constructor, has no initializer here; it
        // can still be picked up by the assignment branch.
        IXExpression initializer = declaration.getInitializer();
        if (initializer == null) {
          continue;
        }
        ExprEvaluateUtil.addConstant(binding, initializer);
        continue;
      }
      
      else if (node.getNodeType() == IXASTNode.ASSIGNMENT){
	      IXAssignment assignment = (IXAssignment)node;
	      // Compound operators such as "+=" are skipped because they do not give the variable's
	      // whole value.
	      if (!IXAssignment.Operator.ASSIGN.equals(assignment.getOperator())) {
	        continue;
	      }	
       
	      IXExpression assignExpr = assignment.getRightHandSide();
	      // Parentheses are stripped, so "(x) = 5" is treated like "x = 5".
	      IXExpression lhs = assignment.getLeftHandSide().getRidOfParenthesizedExpression();    
	             
	      // An element write such as "a[i] = 1" has no single variable binding, so it is skipped.
	      if (lhs.getNodeType() == IXASTNode.ARRAY_ACCESS) {
	        continue;
	      }
	      IXName variable;
	      // For "this.x = 5" or "super.x = 5", only the name part is used to resolve the binding.
	      if (lhs.getNodeType() == IXASTNode.FIELD_ACCESS) {
	        variable = ((IXFieldAccess)lhs).getName();
	      } else if (lhs.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS) {
	        variable = ((IXSuperFieldAccess)lhs).getName();
	      } else {
	        variable = (IXName) assignment.getLeftHandSide().getRidOfParenthesizedExpression();
	      }
	     
	      IXVariableBinding binding = (IXVariableBinding) variable.resolveBinding();
	      if (binding == null) {
	        continue;       
	      }
	     
	      if (ExprEvaluateUtil.isConstantInitialized(binding)) {
	        continue;
	      }
	      
	      if (!isFinalPrimitiveNonArray(binding)) {
	        continue;
	      }
	      
	      // A final field set in two constructors, such as "x = 1" in one and "x = 2" in another,
	      // has no single value, so it is not recorded.
	      if(isAssignedInMultipleConstructors(binding, assignment)) {
	      continue;
	      }
	             
	      ExprEvaluateUtil.addConstant(binding, assignExpr);   
      }
    }
}

	/**
	 * Only a final variable can be marked as constant, and only when its type is primitive and not
	 * an array.
	 */
	private static boolean isFinalPrimitiveNonArray(IXVariableBinding binding) {
		return XModifierUtil.isFinal(binding.getModifiers())
				&& binding.getType().isPrimitive() && !binding.getType().isArray();
	}

	/**
	 * Walks every constructor of the type that encloses the assignment and returns true if any
	 * other assignment there writes the same binding. The assignment itself is excluded through
	 * equals, so a field assigned once in one constructor gives false.
	 */
	private static boolean isAssignedInMultipleConstructors(IXBinding bind, IXAssignment assign) {
		IXAbstractTypeDeclaration tdecl = assign.getEnclosingType2();
		List mdecls = tdecl.findNodes(new int[] {IXASTNode.METHOD_DECLARATION});
		for(int i=0; i<mdecls.size(); i++) {
			IXMethodDeclaration mdecl = (IXMethodDeclaration)mdecls.get(i);
			if (mdecl.isConstructor()) {
				List assigns = mdecl.findNodes(new int[] {IXASTNode.ASSIGNMENT});
				for (int j=0; j<assigns.size(); j++) {
					IXAssignment currAssign = (IXAssignment)assigns.get(j);
					if (currAssign.equals(assign)) {
						continue;
					} else {
						IXVariableBinding assignedVar = XDomUtil.getAssignedVariable(currAssign);
						// Assignments whose target has no usable binding are ignored rather than
						// compared.
						if (!XASTNodeUtil.isNullBinding(assignedVar) && assignedVar.equals(bind)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}		
	
}
