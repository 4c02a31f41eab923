/*
 * Reports, for each type declaration, every simple name in its body that resolves to a type whose
 * class hierarchy contains the declaring type's qualified name. The framework hands each type
 * declaration to SubclassReferenceError. That display resolves the declaration's binding, runs
 * SimpleNameVisitor over it and converts the collected list for the framework. Javadoc and nested
 * type declarations are not walked, so names inside them are never reported.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class RSFC extends JavaRule {

	private class SimpleNameVisitor extends XASTVisitor {

		private final List<JtestError> _errors = new ArrayList<JtestError>();
		private final String _qn;
		private final String _name;
		/**
		 * Held so that visit(IXTypeDeclaration) can tell the declaration being checked apart from
		 * the declarations nested inside it.
		 */
		private final IXASTNode _tdecl;
		
		SimpleNameVisitor(IXTypeDeclaration tdecl, IXTypeBinding tbind){
			_name = tbind.getName();
			_qn = tbind.getQualifiedName();
			_tdecl = tdecl;
		}
		
		public boolean visit(IXJavadoc javadoc) {
			return false;
		}

		public boolean visit(IXSimpleName sn) {
			IXBinding bind = sn.resolveBinding();
			if(!isNullBinding(bind)){
				// Only type bindings are examined, and the cast below relies on them being
				// type bindings.
				if(bind.getKind() == IXBinding.TYPE){
					IXTypeBinding currType = (IXTypeBinding)bind;
					// Each matching occurrence is reported separately, so a type named three times
					// in the body yields three errors.
					List<IXTypeBinding> hier = currType.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
					if(currType.isHierarchyContain(hier, _qn)){
						JtestError err = new JtestError(getPosition(sn), 
															getErrorMessage(1, _name, currType.getName()));
						_errors.add(err);						
					}
				}
			}
			return false;
		}
		
		public boolean visit(IXTypeDeclaration tdecl) {
			// accept first visits the declaration itself, which returns true so its body is
			// walked; any nested class returns false, so its members are skipped.
			if(_tdecl.equals(tdecl)) return true;
			return false;
		}

		List<JtestError> getErrors(){
			return _errors;
		}
		
	}

	
	private final class SubclassReferenceError implements IJavaErrorDisplay {
		
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			// The first node is cast without a check because getHeadNodeTypes registers only
			// TYPE_DECLARATION heads; an unresolved binding makes this return null instead of an
			// empty list.
			IXTypeDeclaration tdecl = (IXTypeDeclaration)javanodes.get(0);
			IXTypeBinding tbind = tdecl.resolveBinding();
			if(isNullBinding(tbind)) return null;				
			SimpleNameVisitor visitor = new SimpleNameVisitor(tdecl, tbind);
			tdecl.accept(visitor);
			List<JtestError> errors = visitor.getErrors();
			return toJtestErrorArray(errors);
		}

	}	

	public RSFC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		head_node.setErrorDisplay(new SubclassReferenceError());
	}

	protected int[] getHeadNodeTypes() {
		return new int[] {IXASTNode.TYPE_DECLARATION};
	}

}
