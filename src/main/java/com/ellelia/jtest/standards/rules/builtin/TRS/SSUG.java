/*
 * Flags type declarations in which a field is read by an unsynchronized getter but written by a
 * synchronized setter. SetGetChecker walks the type's methods once and keeps unpaired getters and
 * setters per field binding, so a pair is caught in either order. It stores getter names and field
 * names as two parallel lists in node attributes. SetGetError reads those lists back index by
 * index and builds one error per pair.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SSUG extends JavaRule {
	
	public SSUG(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node head_node) {
		head_node.setNodeChecker(new SetGetChecker());
		head_node.setErrorDisplay(new SetGetError());
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		return TYPE_DECLS;
	}

   // type declarations
   private static final int[] TYPE_DECLS = {IXASTNode.TYPE_DECLARATION};
	/**
	 * Attribute keys shared by the checker, which writes the parallel lists, and the display,
	 * which reads them; entry i of each list belongs to the same finding.
	 */
	private static final String ERR_NODES = "ERR_NODES";
	private static final String NAMES = "NAMES";

	private static class SetGetChecker implements IJavaNodeChecker {
		
		/**
		 * Per-check state, cleared at the start of each call so fields of an earlier type never
		 * match methods of this one. setVars holds fields whose synchronized setter is still
		 * unmatched; getVars holds the last unsynchronized getter seen for each field.
		 */
		private final Set<IXVariableBinding> setVars	= new HashSet<IXVariableBinding>();
		private final Map<IXVariableBinding, IXMethodDeclaration> getVars = new HashMap<IXVariableBinding, IXMethodDeclaration>();	
		
		@Override
		public CheckType.CType check(Node n, IXASTNode javanode) {
			IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
			setVars.clear();
			getVars.clear();
			IXMethodDeclaration[] mdecls = tdecl.getMethods();
			
			List<IXSimpleName> errNodes = new ArrayList<IXSimpleName>();
			List<String> names = new ArrayList<String>();

			for (int i = 0; i < mdecls.length; i++) {
				IXMethodDeclaration mdecl = mdecls[i];
				int mods = mdecl.getModifiers();
				
				IXVariableBinding getField = RulesUtil.findGetterField(mdecl);
				if (getField != null && !XModifierUtil.isSynchronized(mods)) {
					// Setter seen first: a synchronized setName followed by a plain getName flags
					// getName, with the field's name in the message.
					if (setVars.contains(getField)) {
						errNodes.add(mdecl.getName());
						names.add(getField.getName());
					}
					else {
						// A later getter for the same field replaces an earlier one, so only the
						// last getter seen before the setter is reported.
						getVars.put(getField, mdecl);
					}
				}
				
				IXVariableBinding setField = RulesUtil.findSetterField(mdecl);
				if (setField != null && XModifierUtil.isSynchronized(mods)) {
					IXMethodDeclaration errDecl = getVars.get(setField);
					
					// Getter seen first: the error still goes on the getter's name, so the
					// reported node is the getter whichever order the methods come in.
					if (errDecl != null) {
						errNodes.add(errDecl.getName());
						names.add(setField.getName());
					}
					else {
						setVars.add(setField);
					}	
				}
			}
			
			if (errNodes.size() == 0) {
				return FALSE;
			}

			n.setAttribute(ERR_NODES, errNodes);
			n.setAttribute(NAMES, names);
			
			return TRUE;
		}
	}

	private final class SetGetError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			List<IXASTNode> errNodes = (List<IXASTNode>)node.getAttribute(ERR_NODES);
			List<String> names = (List<String>)node.getAttribute(NAMES);
			
			// Without the attribute there is nothing to report, and names is read only inside the
			// loop, so it may stay null then.
			if (errNodes == null) {
				errNodes = new ArrayList<IXASTNode>();
			}
			
			List<JtestError> errors = new ArrayList<JtestError>();
			for (int i = 0, size = errNodes.size(); i < size; i++) {
			    IXASTNode errNode = errNodes.get(i);
			    String name = names.get(i);
                JtestError error = new JtestError(getPosition(errNode), getErrorMessage(1, name));
                errors.add(error);
			}
			
			return toJtestErrorArray(errors);
		}
	}	

}
