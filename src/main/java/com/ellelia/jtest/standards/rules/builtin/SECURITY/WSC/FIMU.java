/*
 * Reports concrete classes that ImmutabilityUtil judges immutable but that are not declared final.
 * When the CHECK_FIELDS option is on, it also reports each non-final field of such a class. build
 * reads that option into _bCheckFields once, before any check runs. The checker gathers every
 * finding for one type declaration into a list and stores it under ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Immutable classes should be final to ensure that they remain immutable.
 * </p>
 */
public class FIMU extends LicensedJavaParameterizedRule {
	
	public static final String CHECK_FIELDS = "CHECK_FIELDS";
	public static final boolean CHECK_FIELDS_DEFAULT = true;
	/**
	 * Holds false until build reads the stored option.
	 */
	private boolean _bCheckFields = false;
	
	private final class MethodChecker implements IJavaNodeChecker {
		public CheckType.CType check( Node node, IXASTNode javanode ) {
			final IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
			// ignore interfaces since they can't be final
			if ( tdecl.isInterface() ) {
				return ICheckerType.FALSE;
			}

			final IXTypeBinding typeBind = tdecl.resolveBinding();
			List<JtestError> errors = new ArrayList<JtestError>();
			
			final int iModifiers = tdecl.getModifiers(); 
			// Abstract classes are excluded before the immutability test, so they are never
			// reported even when immutable.
			if(!XModifierUtil.isAbstract(iModifiers) && ImmutabilityUtil.isImmutable( typeBind, tdecl.getJavaProject() )) {
				if (!XModifierUtil.isFinal(iModifiers)) {
					errors.add(new JtestError(getPosition(tdecl.getName()), getErrorMessage(1)));
				}
				
				// The field check runs even when the class is already final, so a final immutable
				// class can still report its fields.
				if (_bCheckFields) {
					//Iterate through all the fields to make sure they are all final:
					IXFieldDeclaration[] fielDecList = tdecl.getFields();
					for (IXFieldDeclaration fielDecl : fielDecList) {
						int fmods = fielDecl.getModifiers();
						if (! XModifierUtil.isFinal(fmods)) {
							// One error is reported per declared name, so int a, b; produces two
							// errors.
							List<IXVariableDeclarationFragment> fieldFragList = fielDecl.fragments();
							for (IXVariableDeclarationFragment fieldFrag : fieldFragList) {
								errors.add(new JtestError(getPosition(fieldFrag.getName()), getErrorMessage(2, fieldFrag.getName())));
							}
						}
					}
				}
				
				// Errors for the class name and for its fields are returned together in one list.
				if (errors.size() > 0) {
					node.setAttribute( "ERRORS", errors );
					return ICheckerType.TRUE;
				}
				return ICheckerType.FALSE;
			}
			
			return ICheckerType.FALSE;
		}
	}

	public FIMU( JtestRuleTemplate rule ) {
		super( rule );
	}

	@Override
	protected void build( Node head_node ) {
		head_node.setNodeChecker( new MethodChecker() );
		head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
		_bCheckFields = getBooleanStoreValue(CHECK_FIELDS);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] {IXASTNode.TYPE_DECLARATION};
	}
}
