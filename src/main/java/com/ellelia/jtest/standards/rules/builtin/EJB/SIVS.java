/*
 * Reports instance variables of stateful session beans that are neither serializable nor
 * transient. The checker resolves the type binding and skips unresolved types and sources at JDK
 * 1.4 level or earlier. It treats the class as stateful when it carries javax.ejb.Stateful or its
 * ejb-jar.xml bean data says so. Every variable fragment of every declared field is then tested.
 * Each failing fragment adds one error naming the variable and the class, and all errors are
 * stored together under "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanData;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All the instance variables of a Stateful session bean should 
 * be Serializable or transient. 
 */
public class SIVS extends AbstractDescriptorRule{
	
	public SIVS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	// type declarations
	private static final int[] HEAD_NODES = new int[]{
		IXASTNode.TYPE_DECLARATION
	};
	
	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
		super.build(head_node);
		
		// Use the StatefulSerializable checker to do real work
		head_node.setNodeChecker(new StatefulSerializable());
		
		// We will generate reporting errors here
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	
	/**
	 * Error (1): instance variable is not serializable and is not transient.
	 */
	private final class StatefulSerializable implements IJavaNodeChecker{
		
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
			IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
			IXTypeBinding ixtb = xtd.resolveBinding();
			// Unresolved types and pre-Java 5 sources are not checked, since the stateful test
			// relies on an annotation.
			if(isNullBinding(ixtb) || StandardsUtil.isJdk14OrPrevious(xtd)){
				return FALSE;
			}
			
			BeanData bd = getMatchingBeanData(xtd, "ejb-jar.xml", SIVS.this);
			if(!isStateful(ixtb, bd)){
				return FALSE;
			}
			
			String name = xtd.getName().getIdentifier();
			List<JtestError> errors = new ArrayList<JtestError>();
			
			IXFieldDeclaration[] xfds = xtd.getFields();
			for(int i = 0;i < xfds.length;i++){
				IXFieldDeclaration xfd = xfds[i];
				// A declaration such as "Object a, b;" has two fragments, and each is tested and
				// reported on its own.
				List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
				
				Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator();
				while(iter.hasNext()){
					IXVariableDeclarationFragment xvdf = iter.next();
					if(!isSerializable(xvdf)) {
						IXSimpleName xsn = xvdf.getName();
						String vName = xsn.getIdentifier();
						// The message arguments are the variable name first, then the class name.
						errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, vName, name)));
					}
				}
			}

			// With no errors, nothing is stored and the check returns FALSE.
			if(errors.size() > 0){
				node.setAttribute("ERRORS", errors);
				return TRUE;
			}else{
				return FALSE;
			}
		}
		
		/**
		 * Either the annotation or descriptor data marked stateful makes the bean stateful; bd may
		 * be null.
		 */
		private boolean isStateful(IXTypeBinding ixtb, BeanData bd) {
			// check annotation
			if(RulesUtil.hasAnnotation(ixtb, "javax.ejb.Stateful")){
				return true;
			}
			
			if(bd != null && bd.isStateful()){
				return true;
			}
			
			return false;
		}
		
		private boolean isSerializable(IXVariableDeclarationFragment xvdf){
			IXVariableBinding ixvb = xvdf.resolveBinding();
			// A variable whose binding cannot be resolved counts as serializable, so it never
			// produces an error.
			if(isNullBinding(ixvb)){
				// ignore
				return true;
			}
			IXTypeBinding ixtb = ixvb.getType();

			int mods = ixvb.getModifiers();
			// Primitive fields always pass, and so do static fields (not instance state) and
			// transient fields (not serialized), whatever their type.
			if (ixtb.isPrimitive() || XModifierUtil.isStatic(mods) || XModifierUtil.isTransient(mods)) { 
				return true;
			} else {
				// The declared type is tested, not the runtime value: a String field passes
				// because String implements Serializable, while a field declared as Object fails.
				List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
				return ixtb.isHierarchyContain(hierarchy, IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE);
			}
		}

	}
}
