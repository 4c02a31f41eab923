/*
 * Turns AST nodes that call methods or constructors into usage records grouped by the calling
 * method. collectMethod works out the called method's binding and, where present, the receiver
 * expression from the node kind. It then builds one id for the callee and one for the enclosing
 * type and method, and stores a CUMethodUsage under the caller's id. Results accumulate in a
 * sorted map that getMethods hands out directly.
 */
package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.CUMethodUsage;
import com.ellelia.jtest.globals.util.PTMFId;
import com.ellelia.jtest.globals.util.XUtil;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Collects method invocations, {@link IXConstructorInvocation},
 * {@link IXSuperConstructorInvocation} and {@link IXClassInstanceCreation}
 * usages in code unit.
 */
public class MethodUsageCollector implements IJtestLogger {
	/**
	 * Keyed by the caller's id string (project, type and method); values are sorted sets, so
	 * CUMethodUsage must be comparable, and usages that compare equal are kept once.
	 */
	private Map<String, Set<CUMethodUsage>> _hProjectTypeToMethodUsages = new TreeMap<>();

	public Map<String, Set<CUMethodUsage>> getMethods() {
		return _hProjectTypeToMethodUsages;
	}

	public void collectMethod(IXASTNode xNode) {

		IXMethodBinding xMethodBinding = null;

		IXExpression xExpression = null;

		if (xNode.getNodeType() == IXASTNode.SIMPLE_NAME) {
			IXSimpleName xSimpleName = (IXSimpleName) xNode;

			if (isMethod(xSimpleName)) {
				xMethodBinding = (IXMethodBinding) xSimpleName.resolveBinding();
				IXASTNode xParent = xSimpleName.getParent();
				// Only a plain method invocation can carry a receiver; a super method invocation
				// is left with no expression and falls back to the declaring class below.
				if (xParent.getNodeType() == IXASTNode.METHOD_INVOCATION) {
					IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xParent;
					xExpression = xMethodInvocation.getExpression();
				}
			}

		} else if (xNode.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
			IXConstructorInvocation xConstructorInv = (IXConstructorInvocation) xNode;
			xMethodBinding = xConstructorInv.resolveConstructorBinding();
		} else if (xNode.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
			IXSuperConstructorInvocation xConstructorInv = (IXSuperConstructorInvocation) xNode;
			xMethodBinding = xConstructorInv.resolveConstructorBinding();
		} else if (xNode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
			IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation) xNode;
			xMethodBinding = xClassInstanceCreation.resolveConstructorBinding();
			// A creation's expression, when present, is treated as the receiver in the same way as
			// a method call's.
			xExpression = xClassInstanceCreation.getExpression();
		}

		PTMFId ptmfTypeMethod = XUtil.getTypeAndMethodSignaturePTMFId(xMethodBinding).orElse(null);
		if (ptmfTypeMethod == null) {
			return;
		}

		String sQualifiedNameInstance = null;
		// Without a receiver the method's declaring class is used, falling back to its binary name
		// when the qualified name is empty, and to an empty string when there is no declaring
		// class.
		if (xExpression == null) {
			IXTypeBinding xDeclaringClass = xMethodBinding.getDeclaringClass();
			if (xDeclaringClass == null) {
				sQualifiedNameInstance = "";
			}  else {                       
				sQualifiedNameInstance = xDeclaringClass.getQualifiedName();
				if (sQualifiedNameInstance.isEmpty()) {
					sQualifiedNameInstance = xDeclaringClass.getBinaryName();
				}
			}
		} else {
			sQualifiedNameInstance = xExpression.resolveTypeBinding().getQualifiedName();
		}

		if (ptmfTypeMethod.getType().isEmpty()) {
			return;
		}
		
		// The receiver type is kept only when it differs from the type in the callee id, e.g. a
		// receiver "a.Sub" calling a method whose id type is "a.Base" records "a.Sub", while a
		// receiver of "a.Base" records null.
		String sCalledTypeQName = (sQualifiedNameInstance != null && !sQualifiedNameInstance.isEmpty()) && !sQualifiedNameInstance.equals(ptmfTypeMethod.getType().get()) ? sQualifiedNameInstance : null;
		String sTypeAndMethod = ptmfTypeMethod.sId;

		IXMethodDeclaration enclosingMethod = xNode.getEnclosingMethod();
		String sEnclosingMethodNameWithParams = XUtil.getNameWithParamsSignature(enclosingMethod).orElse("");

		// Nodes outside any type, or whose enclosing type has no binding, are not recorded.
		if (xNode.getEnclosingType2() == null) {
			return;
		}

		IXTypeBinding xEnclosingTypeBinding = xNode.getEnclosingType2().resolveBinding();
		if (xEnclosingTypeBinding == null) {
			return;
		}

		String sEnclosingTypeProjectName = XUtil.getProjectName(xEnclosingTypeBinding).orElse("");
		String sEnclosingTypeQualifiedName = XUtil.getTypeQualifiedName(xEnclosingTypeBinding);

		PTMFId enclosingMethodId = PTMFId.builder()
							  .project(sEnclosingTypeProjectName)
							  .type(sEnclosingTypeQualifiedName)
							  .method(sEnclosingMethodNameWithParams)
							  .build();

		String sProjectType = enclosingMethodId.sId;

		// Only calls that match both the caller's method and its type are dropped; the same method
		// name called on another type is still recorded.
		if (enclosingMethodId.getMethod().equals(ptmfTypeMethod.getMethod()) &&
			enclosingMethodId.getType().equals(ptmfTypeMethod.getType())) {
			// ignore self calls to the same method
			return;
		}
		
		CUMethodUsage cuMethodUsage = new CUMethodUsage(sTypeAndMethod, sCalledTypeQName);
		addMethodUsage(sProjectType, cuMethodUsage);
	}

	private void addMethodUsage(String sProjectType, CUMethodUsage cuMethodUsage) {
		Set<CUMethodUsage> cCUMethodUsage = _hProjectTypeToMethodUsages.get(sProjectType);
		if (cCUMethodUsage == null) {
			// One sorted set per caller, so repeated usages that compare equal are stored once.
			cCUMethodUsage = new TreeSet<>();
			_hProjectTypeToMethodUsages.put(sProjectType, cCUMethodUsage);
		}
		cCUMethodUsage.add(cuMethodUsage);
	}

	private boolean isMethod(IXSimpleName name) {

		IXASTNode parent = name.getParent();
		if (parent.getNodeType() != IXASTNode.METHOD_INVOCATION && parent.getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION) {
			return false;
		}
		return true;
	}
}
