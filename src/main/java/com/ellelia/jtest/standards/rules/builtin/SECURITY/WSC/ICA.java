/*
 * Reports getInstance-style calls on cryptographic factory classes when the algorithm name matches
 * none of the patterns configured for that class. build must run before check: it parses the
 * "SUGGESTED_ALGS" store value with DuoListModel into a map from a declaring type's qualified name
 * to its list of acceptable algorithm patterns. check looks up the invocation's declaring class in
 * that map. It then asks CryptoUtil whether the call is a getInstance method and which algorithm
 * string it names. Finally it picks between two messages, depending on whether the algorithm only
 * lacks padding.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.DuoListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CryptoUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ICA extends LicensedJavaParameterizedRule {

	public ICA(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(this::check);
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
		// The map is rebuilt on every build, and it must exist before check runs because the field
		// starts out null.
		_ruleParameters = new DuoListModel().load(getStringStoreValue(SUGGESTED_ALGORITHMS_TABLE)).getMap();
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// method invocation nodes
		return new int[] { IXASTNode.METHOD_INVOCATION };
	}

	private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
		if (javaNode.getNodeType() != IXASTNode.METHOD_INVOCATION) {
			return ICheckerType.FALSE;
		}

		IXMethodInvocation ixMethodInvocation = (IXMethodInvocation) javaNode;

		IXMethodBinding ixMethodBinding = ixMethodInvocation.resolveMethodBinding();			
		if (isNullBinding(ixMethodBinding)) {
			return ICheckerType.FALSE;
		}
		
		IXTypeBinding declaringClassTypeBinding = ixMethodBinding.getDeclaringClass();
		String sTypeQualifiedName = declaringClassTypeBinding.getQualifiedName();
		List<String> acceptableAlgorithms = _ruleParameters.get(sTypeQualifiedName);
		// Types missing from the table are outside this rule, whatever method is called on them.
		if (acceptableAlgorithms == null) {
			return ICheckerType.FALSE;
		}
		
		if (!CryptoUtil.isGetInstanceMethod(ixMethodBinding)) {
			return ICheckerType.FALSE;
		}

		String sAlgorithmName = CryptoUtil.getAlgorithmName(ixMethodInvocation);

		// When CryptoUtil cannot determine the algorithm name statically it returns null, and the
		// call is not judged.
		if (sAlgorithmName == null) {
			return ICheckerType.FALSE;
		}
		
		boolean isMatchingAlgorithm = isMatchingAlgorithm(acceptableAlgorithms, sAlgorithmName);
		if (isMatchingAlgorithm) {
			return ICheckerType.FALSE;
		}

		String sErrorMessage;

		// The algorithm name becomes a regex prefix. For "AES/CBC" the pattern is
		// AES/CBC.*[pP]adding.*, and an acceptable entry such as AES/CBC/PKCS5Padding matches it,
		// so message 2 is chosen. With no such entry, message 1 names the algorithm and the type.
		boolean bShouldHavePadding = shouldHavePadding(acceptableAlgorithms, sAlgorithmName);
		if (bShouldHavePadding) {
			sErrorMessage = getErrorMessage(2);
		} else {
			sErrorMessage = getErrorMessage(1, sAlgorithmName, sTypeQualifiedName);
		}

		JtestError error = new JtestError(getPosition(ixMethodInvocation), sErrorMessage);
		node.setAttribute("ERRORS", Collections.singletonList(error)); //$NON-NLS-1$
		return ICheckerType.TRUE;

	}

	private boolean isMatchingAlgorithm(List<String> acceptableAlgorithms, String sAlgorithmName) {
		return acceptableAlgorithms.stream() //
				.anyMatch(sAlgorithmPattern -> isValidRegExp(sAlgorithmPattern, sAlgorithmName, true));
	}

	private boolean shouldHavePadding(List<String> acceptableAlgorithms, String sAlgorithmName) {
		String sAlgorithmPattern = sAlgorithmName + ".*[pP]adding.*"; //$NON-NLS-1$
		return acceptableAlgorithms.stream() //
				.anyMatch(acceptableAlgorithm -> isValidRegExp(sAlgorithmPattern, acceptableAlgorithm, true));
	}

	private Map<String, List<String>> _ruleParameters = null;
	
	private static final String SUGGESTED_ALGORITHMS_TABLE = "SUGGESTED_ALGS"; //$NON-NLS-1$
}
