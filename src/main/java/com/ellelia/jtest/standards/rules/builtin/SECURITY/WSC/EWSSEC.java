/*
 * Reports normal annotations that resolve to Spring Security's EnableWebSecurity and declare debug
 * as true. The checker runs on each normal annotation node, first matching the annotation type by
 * qualified name and then scanning its explicitly written member-value pairs.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <p>
 * Reports {@code @EnableWebSecurity} annotations whose {@code debug} member is set to true.
 * </p>
 */
public class EWSSEC extends JavaRule {
	private final static String ENABLE_WEB_SECURITY = "org.springframework.security.config.annotation.web.configuration.EnableWebSecurity"; //$NON-NLS-1$
	private final static String ENABLE_WEB_SECURITY_DEBUG = "debug"; //$NON-NLS-1$
	public EWSSEC( JtestRuleTemplate rule ) {
		super( rule );
	}

	
	private final class EnableWebSecurityChecker implements IJavaNodeChecker{

		@Override
		public CheckType.CType check(Node node, IXASTNode xJavaNode) {
			// The cast holds because getHeadNodeTypes registers only NORMAL_ANNOTATION nodes.
			IXNormalAnnotation xNormalAnnotation = (IXNormalAnnotation) xJavaNode;
			IXTypeBinding xBinding = xNormalAnnotation.resolveTypeBinding();
			
			// An annotation whose type cannot be resolved is not reported.
			if ( xBinding == null) {
				return ICheckerType.FALSE;
			}
			
			if (!ENABLE_WEB_SECURITY.equals( xBinding.getQualifiedName()) ) {
				return ICheckerType.FALSE;
			}
			
			IXAnnotationBinding xAnnotationBinding = xNormalAnnotation.resolveAnnotationBinding();
			
			if ( xAnnotationBinding == null) {
				return ICheckerType.FALSE;
			}
			
			// Only explicitly declared pairs are read, so a debug value left to its default is
			// never reported.
			IXMemberValuePairBinding[] xMemberPairs = xAnnotationBinding.getDeclaredMemberValuePairs();
			
			// If debug appears more than once, the last Boolean value wins; a non-Boolean value
			// leaves the flag unchanged.
			boolean bLastDebug = false;
			for (IXMemberValuePairBinding xMemberPair : xMemberPairs)  {
				if (ENABLE_WEB_SECURITY_DEBUG.equals(xMemberPair.getName())) {
					Object memberValue = xMemberPair.getValue();
					if (memberValue instanceof Boolean) {
						bLastDebug = ( (Boolean) memberValue).booleanValue();
					}
				}
			}
			
			if ( bLastDebug ) {
				// The error is placed on the whole annotation.
				node.setAttribute( "ERROR", new JtestError( getPosition( xNormalAnnotation ), getErrorMessage( 1 ) ) );
				return ICheckerType.TRUE;
			}
			
			return ICheckerType.FALSE;
		}
		
	}
	
	@Override
	protected void build( Node head_node ) {
		head_node.setNodeChecker( new EnableWebSecurityChecker() );
		head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] {IXASTNode.NORMAL_ANNOTATION};
	}
}
