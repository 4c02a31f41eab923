package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

public final class GlobalUtil {
	private GlobalUtil(){
		//disabled
	}

	/**
	 * Checks if the specified method is one of the serialization methods of a
	 * serializable class: readObject(ObjectInputStream),
	 * writeObject(ObjectOutputStream), readResolve or writeReplace.<br>
	 *
	 * For these being called by the VM, the methods should avoid misidentification.
	 *
	 * @param method the given method.
	 */
	public static boolean isSpecialCaseMethods(IXMethodDeclaration method) {
		// Returns true only when the declaring type's super interfaces contain
		// java.io.Serializable. readObject and writeObject must take exactly one parameter of the
		// matching stream type, while readResolve and writeReplace match on name alone, whatever
		// their parameters.
		IXMethodBinding mb = method.resolveBinding();
		if (XASTNodeUtil.isNullBinding(mb)) {
			return false;
		}

		IXTypeBinding declaringType = mb.getDeclaringClass();
		if (!XASTNodeUtil.isNullBinding(declaringType)  &&
				declaringType.isSuperInterfaceContain("java.io.Serializable")){
			String methodName = method.getName().getIdentifier();

			if ("readObject".equals(methodName) ||
					"writeObject".equals(methodName)) {
				if (method.parameters().size() == 1) {
					// The size check on the declaration's parameters guards this index 0.
					IXTypeBinding parameterType = mb.getParameterTypes()[0];
					if (!XASTNodeUtil.isNullBinding(parameterType)
							&& ("writeObject".equals(methodName) &&
									"java.io.ObjectOutputStream".equals(parameterType.getQualifiedName())
										|| ("readObject".equals(methodName) &&
												"java.io.ObjectInputStream".equals(parameterType.getQualifiedName())))){
						return true;
					}
				}
			} else if ("readResolve".equals(methodName) ||
					"writeReplace".equals(methodName)) {
				return true;
			}
		}
		return false;
	}
}
