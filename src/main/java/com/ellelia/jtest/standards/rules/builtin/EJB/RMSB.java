/*
 * Flags stateful session bean classes that declare no remove method. RemoveChecker resolves each
 * type declaration's binding and skips unresolved types and sources at JDK 1.4 level or earlier.
 * It then looks up bean data from ejb-jar.xml and treats the class as stateful when it carries
 * javax.ejb.Stateful or the descriptor marks it stateful. Next it scans the declared methods for
 * the javax.ejb.Remove annotation or a name equal to the descriptor's remove method. When neither
 * is found, one error is stored under the "ERROR" attribute for the single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanData;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

/**
 * A stateful session bean should define a remove method, either through
 * the javax.ejb.Remove annotation or the <remove-method> deployment
 * descriptor element.
 */
public class RMSB extends AbstractDescriptorRule{

	public RMSB(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	// type declarations
	private static final int[] HEAD_NODES = {
		IXASTNode.TYPE_DECLARATION
	};
	
	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
		// The base class's build runs before this rule installs its own checker and display.
		super.build(head_node);
		
		// Use the RemoveChecker to do real work
		head_node.setNodeChecker(new RemoveChecker());
		
		// We will generate reporting errors here
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	
	private static final String JAVAX_EJB_REMOVE = "javax.ejb.Remove";
	
	/**
	 *  Error (1): stateful session bean does not define a remove method.
	 */
	private final class RemoveChecker implements IJavaNodeChecker{
		
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
			
			IXTypeBinding ixtb = xtd.resolveBinding();
			if (isNullBinding(ixtb)) {
				return FALSE;
			}
			
			// Annotations, which both the stateful test and the remove test rely on, need Java 5,
			// so older sources are not checked.
			if(StandardsUtil.isJdk14OrPrevious(xtd)){
				return FALSE;
			}
			
			// bd is null when no descriptor entry matches; both helpers test for null before
			// reading it.
			BeanData bd = getMatchingBeanData(xtd, "ejb-jar.xml", RMSB.this);
			if(!isStateful(ixtb, bd)){
				return FALSE;
			}
			
			if(!hasRemoveMethod(xtd, bd)){
				IXSimpleName xsn = xtd.getName();
				String name = xsn.getIdentifier();
				// The error is placed on the class name, and that name is the message argument.
				JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, name));
				node.setAttribute("ERROR", error);
				return TRUE;
			}
			
			return FALSE;
		}
		
		/**
		 * Returns whether the session bean has a remove method defined 
		 */
		private boolean hasRemoveMethod(IXTypeDeclaration xtd, BeanData bd) {
			// Null when there is no bean data, so only the annotation can then satisfy the check.
			String removeMethod = bd != null ? bd.getRemoveMethod() : null;
			
			IXMethodDeclaration[] xmds = xtd.getMethods();
			for(int i = 0;i < xmds.length;i++){
				IXMethodDeclaration xmd = xmds[i];
				IXMethodBinding ixmb = xmd.resolveBinding();
				// Methods whose binding cannot be resolved are skipped and never count as remove
				// methods.
				if(isNullBinding(ixmb)){
					continue;
				}
				
				// check annotation
				if(RulesUtil.hasAnnotation(ixmb, JAVAX_EJB_REMOVE)){
					return true;
				}
				
				// Matching is by name only, so with a descriptor remove method of "close", any
				// method named close passes, whatever its parameters.
				if(removeMethod != null && removeMethod.equals(ixmb.getName())){
					return true;
				}
			}
			
			// A class with no declared methods (an empty array) ends here, so a stateful bean
			// without methods is reported.
			return false;
		}

		/**
		 * Returns whether the bean is a stateful session bean
		 */
		private boolean isStateful(IXTypeBinding ixtb, BeanData bd) {
			// check annotation
			if(RulesUtil.hasAnnotation(ixtb, "javax.ejb.Stateful")){
				return true;
			}
			
			// Either source is enough: the annotation alone or the descriptor alone marks the bean
			// stateful.
			if(bd != null && bd.isStateful()){
				return true;
			}
			
			return false;
		}
	}
}
