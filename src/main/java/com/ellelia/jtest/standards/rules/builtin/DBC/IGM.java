/*
 * For each class, looks for public, non-static, no-argument, non-void methods named "get…" that
 * directly return a field, and checks that each one is mentioned in one of the class's @invariant
 * Javadoc tags. Interfaces, types without a binding, and subclasses of junit.framework.TestCase
 * are skipped. No node checker is installed, so all of the work happens in MethodError.getErrors:
 * it collects the getters, gathers the invariant texts, and reports each getter whose name does
 * not appear as a call-like token. Each error is placed at the type name and carries the getter
 * name under GETTER_NAME.
 */
package com.ellelia.jtest.standards.rules.builtin.DBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IGM extends JavaRule {
	// type declarations
	private static final int[] HEAD_NODES = new int[] {
		IXASTNode.TYPE_DECLARATION,
	};
	/**
	 * Marker attribute key under which each error stores the name of the getter that was not
	 * mentioned.
	 */
	public static final String GETTER_NAME = "GETTER_NAME";
	
	public IGM(JtestRuleTemplate rule_template) {
		super(rule_template);
	}

	/** @see JavaRule#build */
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		// Only an error display is set, so getErrors itself decides whether to report, using the
		// current type declaration.
		head_node.setErrorDisplay(new MethodError());
	}
 
	/** @see JavaRule#getHeadNodeTypes */
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	private final class MethodError implements IJavaErrorDisplay {
		
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			
			IXTypeDeclaration tdecl = (IXTypeDeclaration)node.getCurrentJavaNode();
			IXTypeBinding tb = tdecl.resolveBinding();
			if (isNullBinding(tb) || tb.isInterface()) {
				return toJtestErrorArray((IJtestError)null);
			}
			if (tb.isSuperClassContain("junit.framework.TestCase")) {
				return toJtestErrorArray((IJtestError)null);
			}
			List<JtestError> errors = new ArrayList<JtestError>();
			IXMethodDeclaration[] getters = getGettMethods(tdecl);
			if (getters.length > 0) {
				IXJavadoc javadoc = tdecl.getJavadoc();
				List<String> invariant_values = new ArrayList<String>();
				if (javadoc != null) {
					List<IXJavadocTag> tags = javadoc.getTags("@invariant");
					if (tags.size() > 0) {
						for (Iterator<IXJavadocTag> iter = tags.iterator();iter.hasNext();) {
							IXJavadocTag tag = iter.next();
							IXJavadocTagValue tv = tag.getValue();
							String value = null;
							// Invariant tags whose value is null, or is "$none" after trimming,
							// are left out, so they cannot count as a mention.
							if (tv != null && (value = tv.getValue()) != null && !"$none".equals(value.trim())) {
								invariant_values.add(value);
							}
						}
					}
				}
				String[] ivalues = invariant_values.toArray(new String[invariant_values.size()]);
				
				for (int i=0; i < getters.length; i++) {
					String mn = getters[i].getName().getIdentifier();
					int j=0;
					boolean found = false;
					for (j=0; j < ivalues.length; j++) {
						String value = ivalues[j];
						int index = -1;
						while (true) {
							// Tabs become spaces so that a name followed by a tab is matched by
							// the "mn " search as well.
							value = value.replace('\t', ' ');//to find mn(
							// Looks for "name(" first and falls back to "name " from just past the
							// previous hit. For example, with mn = getSize and value "x.getSize()
							// > 0", index 2 is found and the preceding '.' makes it a mention.
							// With "mygetSize() > 0", the preceding 'y' rejects the hit, the next
							// search finds nothing, and the loop ends.
							int temp_index = value.indexOf(mn + '(', index + 1);
							if (temp_index < 0) temp_index = value.indexOf(mn + ' ', index + 1);
							index = temp_index;
							if (index < 0) {
								break;
							}
							// A match at the very start of the invariant has no preceding
							// character to test.
							if (index == 0) {
								found = true;
								break;
							}
							
							//mn must not be preceded by an identifier character
							String substr = value.substring(0, index).trim();
							// Only whitespace before the match also counts as a mention.
							if (substr.length() == 0) {
								found = true;
								break;
							}
							char pc = substr.charAt(substr.length() - 1);
							if (!(Character.isJavaIdentifierPart(pc))) {
								found = true;
								break;
							}
						}
						if (found) {
							break;
						}
					}
					// j reaches ivalues.length only if no invariant broke out with found set. With
					// no usable invariants at all, every getter is reported.
					if (j >= ivalues.length) {
						JtestError err = new JtestError(getPosition(tdecl.getName()), getErrorMessage(1, mn));
						err.addExtraMarkerAttribute(GETTER_NAME, mn);
						errors.add(err);
					}
				}
				
			}
			return toJtestErrorArray(errors);
		}
		/**
		 * A method qualifies only if its binding resolves, it is public and non-static, it takes
		 * no parameters, it does not return void, and it returns a field somewhere.
		 */
		private IXMethodDeclaration[] getGettMethods(IXTypeDeclaration tdecl) {
			List<IXMethodDeclaration> getter = new ArrayList<IXMethodDeclaration>();
			IXMethodDeclaration[] methods = tdecl.getMethods();
			for (int i=0; i < methods.length; i++) {
				IXMethodBinding mb = methods[i].resolveBinding();
				if (isNullBinding(mb) || XModifierUtil.isStatic(mb.getModifiers()) || !XModifierUtil.isPublic(mb.getModifiers())) {
					continue;
				}
				if (mb.getReturnType().isVoidType() || mb.getParameterTypes().length != 0) {
					continue;
				}
				// return statements
				List nodes = methods[i].findNodes(new int[] {IXASTNode.RETURN_STATEMENT});
				// Methods with no return statements cannot return a field, so they are skipped.
				if (nodes.size() == 0) continue;
				boolean return_field = false;
				for (Iterator iter = nodes.iterator();iter.hasNext(); ) {
					IXReturnStatement retstat = (IXReturnStatement)iter.next();
					IXExpression exp = retstat.getExpression();
					if (exp == null) continue;
					// Parentheses are stripped so that `return (count);` is treated like `return
					// count;`.
					exp = exp.getRidOfParenthesizedExpression();
					if (exp.getNodeType() != IXASTNode.SIMPLE_NAME) continue;
					IXSimpleName sn = (IXSimpleName)exp;
					IXBinding b = sn.resolveBinding();
					if (isNullBinding(b) || b.getKind() != IXBinding.VARIABLE) continue;
					IXVariableBinding vb = (IXVariableBinding)b;
					// One return of a field is enough, even if other returns yield something else.
					if (vb.isField()) {
						return_field = true;
						break;
					}
				}
				if (return_field) {
					// The name must be longer than "get" itself, so a method named exactly "get"
					// is excluded.
					if (mb.getName().startsWith("get") && mb.getName().length() > "get".length()) {
						getter.add(methods[i]);
					}
				}
			}
			return getter.toArray(new IXMethodDeclaration[getter.size()]);
		}
		
	}
	
	
}
