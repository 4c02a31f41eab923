package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract implementation of rules based on overloaded method.  
 */
public abstract class AbstractOverloadedMethodRule extends AbstractParameterizedRule implements IJtestLogger {

	public static final String CHECK_PARAMETERS = "CHECK_PARAMETERS"; //$NON-NLS-1$
	public static final String CHECK_RETURN = "CHECK_RETURN"; //$NON-NLS-1$

	public static final boolean CHECK_PARAMETERS_DEFAULT = false;
	public static final boolean CHECK_RETURN_DEFAULT = false;
	
	private boolean _checkParameters;
	private boolean _checkReturn;
	
	protected AbstractOverloadedMethodRule(JtestRuleTemplate template) {
		super(template);
	}


	/**
	 * Get methods which may be overloading the method represented by 
	 * the given method binding.
	 * 
	 * @return methods binding
	 */
	public List<IXMethodBinding> getOverloadingMethods(IXMethodBinding ixmb) throws NullBindingException {
		// The filters depend on flags set in build, and both flags are false before build runs, so
		// every candidate is kept. When the declaration binding cannot be found the list is empty,
		// and isOverloaded then returns false.
		List<IXMethodBinding> ixmbs = new ArrayList<IXMethodBinding>();
		IXMethodBinding ixmdb = ixmb.getMethodDeclarationBinding();
		if (ixmdb == null) {
			debug("Cannot get overloading methods for method: " + ixmb.getFullyQualifiedName() //$NON-NLS-1$
					+ " because it is not possible to retrieve declaration"); //$NON-NLS-1$
			return ixmbs;
		}
		ixmbs = ixmdb.getOverloadingMethods();
		// take out the methods that cannot possibly overload the given method based on parameters or return type
		for (Iterator<IXMethodBinding> iter = ixmbs.iterator(); iter.hasNext();) {
			IXMethodBinding ixmb0 = iter.next();
			if ((_checkParameters && !isSimilarParameters(ixmdb, ixmb0)) ||
			    (_checkReturn && !isSimilarReturn(ixmdb, ixmb0))) {
				iter.remove();
			}
		}
		
		return ixmbs;
	}
	
	public boolean isOverloaded(IXMethodBinding ixmb) throws NullBindingException {
		// returns false if there are no methods which actually are overloading the given method
		if (getOverloadingMethods(ixmb).size() > 0) {
			return true;
		}
		return false;
	}
	
	protected void build(Node head_node) {
		head_node.setNodeChecker(getOverloadedChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
		_checkParameters = getBooleanStoreValue(CHECK_PARAMETERS);
		_checkReturn = getBooleanStoreValue(CHECK_RETURN);
	}
	
	protected abstract IJavaNodeChecker getOverloadedChecker();

	/**
	 * Always compares with the shorter parameter list first. Without varargs, two methods match
	 * only with equal counts and pairwise-similar types. Two no-argument methods therefore match,
	 * because the empty range compares nothing. m(String...) against m(String, String) matches,
	 * because each String is compared with the element type String. m() against m(String...) does
	 * not match: after the swap the shorter side has no varargs, and no branch handles that case.
	 */
	private static boolean isSimilarParameters(IXMethodBinding ixmb, IXMethodBinding ixmb0) throws NullBindingException {
		IXTypeBinding[] ixtbs = ixmb.getParameterTypes();
		IXTypeBinding[] ixtbs0 = ixmb0.getParameterTypes();
		if (ixtbs.length > ixtbs0.length) {
			// make sure the first array is always less than or same size as the second
			IXMethodBinding ixmb_tmp = ixmb0;
			ixmb0 = ixmb;
			ixmb = ixmb_tmp;
			IXTypeBinding[] ixtbs_tmp = ixtbs0;
			ixtbs0 = ixtbs;
			ixtbs = ixtbs_tmp;
		}

		if (ixmb.isVarargs() == false && ixmb0.isVarargs() == false) {
			if (ixtbs.length == ixtbs0.length && isSimilarTypes(ixtbs, ixtbs0, 0, ixtbs.length-1)) {
				return true;
			}
		}
		else if (ixmb.isVarargs() && !ixmb0.isVarargs()) {
			
			int varargsIndex = ixtbs.length - 1;
			// compare the parameters before the varargs one; the array type
			// itself is never compared
			if (isSimilarTypes(ixtbs, ixtbs0, 0, varargsIndex - 1)) {
				IXTypeBinding ixtb = ixtbs[varargsIndex];
				ixtb = ixtb.getElementType();
				for (int i = varargsIndex; i < ixtbs0.length; i++) {
					IXTypeBinding ixtb0 = ixtbs0[i];
					// only different if they are both not equal, and cannot be assigned to each other
					if (!isSimilarType(ixtb, ixtb0)) {
							return false;
					}
				}
				
				// made it through all param types to vararg type, return true
				return true;
			}
		}
		else if (ixmb.isVarargs() && ixmb0.isVarargs()) {
			//  check all other params first
			int varargsIndex = ixtbs.length - 1;
			int varargsIndex0 = ixtbs0.length - 1;

			if (isSimilarTypes(ixtbs, ixtbs0, 0, varargsIndex - 1)) {
				
				
				IXTypeBinding ixtbVarargsElementType = ixtbs[varargsIndex].getElementType();
				for (int i = varargsIndex; i < varargsIndex0; i++) {
					if (!isSimilarType(ixtbVarargsElementType,  ixtbs0[i])) {
						return false;
					}
				}
				
				// finally check varargs that array types of elem types are same/assignment compat
				return isSimilarType(ixtbVarargsElementType, ixtbs0[varargsIndex0].getElementType());
			}
		}
		// no matching combination, so the parameters are not similar
		return false;
	}

	private static boolean isSimilarReturn(IXMethodBinding ixmb, IXMethodBinding ixmb0) throws NullBindingException {
		return isSimilarType(ixmb.getReturnType(), ixmb0.getReturnType());
	}
	
	
	/**
	 * Compares erasures, so List<String> and List<Integer> count as similar. A type variable on
	 * either side matches anything, and assignment compatibility is tried in both directions. An
	 * unresolved binding throws rather than returning false.
	 */
	private static boolean isSimilarType(IXTypeBinding ixtb, IXTypeBinding ixtb0) throws NullBindingException {
		if (isNullBinding(ixtb) || isNullBinding(ixtb0)) {
			throw new NullBindingException();
		}
		
		ixtb = ixtb.getErasure();
		ixtb0 = ixtb0.getErasure();
		if (!(ixtb.equals(ixtb0) ||
			  ixtb.isEquivalentWrapperType(ixtb0) ||
			  ixtb.isTypeVariable() ||
			  ixtb0.isTypeVariable() ||
			  ixtb.isAssignmentCompatible(ixtb0) ||
			  ixtb0.isAssignmentCompatible(ixtb))) {
			return false;
		}
		return true;
	}

	/**
	 * endIndex is inclusive and must lie inside both arrays, or the result is false. With endIndex
	 * -1 nothing is compared and the result is true.
	 */
	private static boolean isSimilarTypes(IXTypeBinding[] ixtbs, IXTypeBinding[] ixtbs0, int startIndex, int endIndex) throws NullBindingException {
		// check if index exceeds a array boundaries
		if (endIndex > Math.min(ixtbs.length, ixtbs0.length) - 1) {
			return false;
		}

		for (int i = startIndex; i <= endIndex; i++) {
			IXTypeBinding ixtb = ixtbs[i];
			IXTypeBinding ixtb0 = ixtbs0[i];

			// only different if they are both not equal, and cannot be assigned to each other
			if (!isSimilarType(ixtb, ixtb0)) {
				return false;
			}
		}
		return true;
	}


	protected boolean getDefaultCheckParameters() {
		return CHECK_PARAMETERS_DEFAULT;
	}
}
