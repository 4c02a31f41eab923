/*
 * Reports interfaces named in a class's implements clause that some class up its superclass chain
 * already lists among its own interfaces. InterfaceChecker maps each clause entry's qualified name
 * to its name node, then walks the superclass bindings upward. It collects matching name nodes
 * into a list stored under ERR_NODES. InterfaceError reads that list and builds one error per
 * node, tagging each with the interface's qualified name under IMPL_INTERF.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RI extends JavaRule {
	private final static class InterfaceChecker implements IJavaNodeChecker {
		public InterfaceChecker() {
		}

		public CheckType.CType check(Node node, IXASTNode javanode) {
			// Keyed by qualified name; if the same interface appears twice in the clause, put
			// keeps the later name node.
			Map<String, IXName> implInters = new HashMap<String, IXName>();
			IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
			List superInts = tdecl.superInterfaces();
			List<IXName> errNodes = new ArrayList<IXName>();
			Iterator iter = superInts.iterator();
			while (iter.hasNext()) {
				IXName sname = (IXName) iter.next();
				IXTypeBinding tb = sname.resolveTypeBinding();
				String name = tb.getQualifiedName();
				implInters.put(name,sname);
			}
			// Without an extends clause there is no chain to compare against, so the class passes.
			IXName superName = tdecl.getSuperclass();
			if (superName != null) {
				IXTypeBinding tb = superName.resolveTypeBinding();
				while (!isNullBinding(tb)) {
					IXTypeBinding[] inters = tb.getInterfaces();
					for (int i = 0; i < inters.length; i++) {
						IXTypeBinding interBind = inters[i];
						String name = interBind.getQualifiedName();						
						IXName n = implInters.get(name);
						if ( n != null && !errNodes.contains(n)) {
							// The same name node is added only once, however many superclasses list
							// the interface, so one clause entry produces a single error.
							errNodes.add(n);
						}
					}
					// The loop ends once getSuperclass returns a binding that isNullBinding
					// accepts.
					tb = tb.getSuperclass();
				}
				if (errNodes.size() != 0) {
					node.setAttribute(ERR_NODES,errNodes);
					return ICheckerType.TRUE;
				}
				return ICheckerType.FALSE;
			} else {
				return ICheckerType.FALSE;
			}
		}
	}

	private final static int[] TYPE_DECLS = new int[] { IXASTNode.TYPE_DECLARATION };
	private final static String ERR_NODES = "ERR_NODES";
	private final static String IMPL_INTERF = "IMPL_INTERF";
	
	protected int[] getHeadNodeTypes() {
		return TYPE_DECLS;
	}

	public RI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		head_node.setNodeChecker(new InterfaceChecker());
		head_node.setErrorDisplay(new InterfaceError());
	}

	final private class InterfaceError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(
			List<IXASTNode>				javanodes, 
			Node<IXASTNode,IXCompilationUnit>node) {
			List errNodes = (List) node.getAttribute(ERR_NODES);
			// A missing attribute yields an empty list and so no errors.
			if(errNodes == null)
				errNodes = new ArrayList();
			List<JtestError> errors = new ArrayList<JtestError>();
			Iterator iter = errNodes.iterator();
			while(iter.hasNext()) {
				IXName name = (IXName) iter.next();
				IXTypeBinding tb = name.resolveTypeBinding();
				// The message uses the interface's simple name, while the marker attribute carries
				// its qualified name.
				JtestError err = new JtestError(getPosition(name),getErrorMessage(1,tb.getName()));
				err.addExtraMarkerAttribute(IMPL_INTERF,tb.getQualifiedName());
				errors.add(err);
			}
			return toJtestErrorArray(errors);
		}
	}
}
