package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MTM extends AbstractDescriptorRule {

	private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

	private static final String EJBTIMEOUT = "ejbTimeout";

	private static final String JAVAX_EJB_TIMEDOBJECT = "javax.ejb.TimedObject";
	private static final String JAVAX_EJB_TIMEOUT = "javax.ejb.Timeout";
	private static final String JAVAX_EJB_TIMER = "javax.ejb.Timer";

	public MTM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		super.build(head_node);
		head_node.setNodeChecker(new TimeoutChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class TimeoutChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
			IXTypeBinding ixtb = xtd.resolveBinding();
			if (isNullBinding(ixtb))
				return FALSE;

			/**
			 * Check whether Jdk version is 1.5 or later
			 */
			if(StandardsUtil.isJdk14OrPrevious(xtd))
				return FALSE;

			/**
			 * Get bean data from descriptor file. It will be null value if there is no
			 * related descriptor file
			 */
			BeanData bd = getMatchingBeanData(xtd, "ejb-jar.xml", MTM.this);

			// A bean counts as stateless or message-driven from its annotation or from the
			// descriptor; either source is enough.
			boolean isStateless = isStateless(ixtb, bd);
			boolean isMessageDriven = isMessageDriven(ixtb, bd);
			if (!isStateless && !isMessageDriven)
				return FALSE;

			List<IXMethodBinding> ixmbs = new ArrayList<IXMethodBinding>();
			// Walks the class and its superclasses, collecting timeout methods from each. The loop
			// stops once the next superclass is java.lang.Object, so Object itself is never
			// scanned.
			while (!isNullBinding(ixtb)) {
				ixmbs.addAll(getTimeoutMethods(ixtb, bd));

				ixtb = ixtb.getSuperclass();
				String name = ixtb.getQualifiedName2();
				if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(name)) {
					break;
				}
			}
			// More than one timeout method across the hierarchy is reported. A method is added
			// once however many ways it qualifies. For example, an ejbTimeout(Timer) from
			// TimedObject that also carries @Timeout counts once.
			if (ixmbs.size() > 1) {
				IXSimpleName xsn = xtd.getName();
				String beanName = xsn.getIdentifier();
				// Message 1 is for stateless beans and 2 for message-driven ones; a bean that is
				// both gets 1.
				int errNum = isStateless ? 1 : 2;
				JtestError error = new JtestError(getPosition(xsn), getErrorMessage(errNum, beanName));
				node.setAttribute("ERROR", error);
				return TRUE;
			}
			return FALSE;
		}

		/**
		 * 
		 * @param ixtb
		 *            Type declaration which may be a stateless session bean
		 * @param bd
		 *            BeanData parsed from descriptor file
		 * @return true if this bean is stateless
		 */
		private boolean isStateless(IXTypeBinding ixtb, BeanData bd) {
			if (RulesUtil.hasAnnotation(ixtb, "javax.ejb.Stateless")) {
				return true;
			}
			if (bd != null && bd.isStateless()) {
				return true;
			}
			return false;
		}

		/**
		 * 
		 * @param ixtb
		 *            Type declaration which may be a MessageDrivenBean
		 * @param bd
		 *            BeanData parsed from descriptor file
		 * @return true if this bean is MessageDriven
		 */
		private boolean isMessageDriven(IXTypeBinding ixtb, BeanData bd) {
			if (RulesUtil.hasAnnotation(ixtb, "javax.ejb.MessageDriven")) {
				return true;
			}
			if (bd != null && bd.isMessageDriven()) {
				return true;
			}
			return false;
		}

		/**
		 * Get all timeout methods including methods which implements javax.ejb.TimedObject
		 */
		private List<IXMethodBinding> getTimeoutMethods(IXTypeBinding ixtb, BeanData bd) {
			List<IXMethodBinding> ixmbs = new ArrayList<IXMethodBinding>();
			/**
			 * methods implements javax.ejb.TimedObject
			 */
			IXTypeBinding[] interfaces = ixtb.getInterfaces();
			// Only declared methods of the form void m(Timer) are candidates for all three sources
			// below, so a timeout method of any other shape is never counted.
			List<IXMethodBinding> methods = getTimeoutFormatMethods(ixtb);
			if (implementsTimedObject(interfaces)) {
				IXMethodBinding ixmb = getEjbTimeoutMethod(methods);
				if (!isNullBinding(ixmb))
					ixmbs.add(ixmb);
			}
			/**
			 * methods annotated as timeout
			 */
			for (Iterator<IXMethodBinding> iter = methods.iterator(); iter.hasNext();) {
				IXMethodBinding ixmb = iter.next();

				if (RulesUtil.hasAnnotation(ixmb, JAVAX_EJB_TIMEOUT) && !ixmbs.contains(ixmb)) {
					ixmbs.add(ixmb);
				}
			}
			/**
			 * methods defined as timeout method in descriptor file
			 */
			if (bd != null) {
				String timeoutName = bd.getTimeoutMethod();
				if (timeoutName != null) {
					for (Iterator<IXMethodBinding> iter = methods.iterator(); iter.hasNext();) {
						IXMethodBinding ixmb = iter.next();
						// Matched by name within this class only, so each class in the hierarchy
						// that declares a method of that name adds one.
						if (timeoutName.equals(ixmb.getName()) && !ixmbs.contains(ixmb)) {
							ixmbs.add(ixmb);
						}
					}
				}
			}

			return ixmbs;
		}

		private boolean implementsTimedObject(IXTypeBinding[] interfaces) {
			// Only interfaces named directly on this type are compared; TimedObject reached
			// through another interface is not seen here.
			for (int i = 0; i < interfaces.length; i++) {
				IXTypeBinding ixtb = interfaces[i];
				if (JAVAX_EJB_TIMEDOBJECT.equals(ixtb.getQualifiedName2())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns the first method with that name, or null if there is none.
		 */
		private IXMethodBinding getEjbTimeoutMethod(List<IXMethodBinding> methods) {
			for (Iterator<IXMethodBinding> iter = methods.iterator(); iter.hasNext();) {
				IXMethodBinding ixmb = iter.next();
				if (EJBTIMEOUT.equals(ixmb.getName())) {
					return ixmb;
				}
			}
			return null;
		}

		private List<IXMethodBinding> getTimeoutFormatMethods(IXTypeBinding ixtb) {
			List<IXMethodBinding> methods = new ArrayList<IXMethodBinding>();
			IXMethodBinding[] ixmbs = ixtb.getDeclaredMethods();
			for (int i = 0; i < ixmbs.length; i++) {
				IXMethodBinding ixmb = ixmbs[i];
				if (isTimeoutMethodFormat(ixmb))
					methods.add(ixmb);
			}
			return methods;
		}

		private boolean isTimeoutMethodFormat(IXMethodBinding ixmb) {
			// Requires a void return type and exactly one parameter of type javax.ejb.Timer.
			if (ixmb.isVoidReturnType()) {
				IXTypeBinding[] ixvbs = ixmb.getParameterTypes();
				if (ixvbs.length == 1) {
					IXTypeBinding ixtb = ixvbs[0];
					if (JAVAX_EJB_TIMER.equals(ixtb.getQualifiedName2())) {
						return true;
					}
				}
			}
			return false;
		}
	}
}
