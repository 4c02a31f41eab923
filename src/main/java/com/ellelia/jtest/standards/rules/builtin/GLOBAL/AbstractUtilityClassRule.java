package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Basic logic of utility class checking.<br>
 *
 * <p>Logic summary: A utility class is a public top-level class extending
 * java.lang.Object, with no inner types, only static fields and methods, which
 * is not extended by other classes and whose constructors are not used.
 */
public abstract class AbstractUtilityClassRule extends AbstractParameterizedRule implements IGlobalRule,
		IJavaCommonTypeNames, IJtestLogger {

	/**
	 * Constructor.
	 *
	 * @param ruleTemplate
	 *            - rule template
	 */
	protected AbstractUtilityClassRule(JtestRuleTemplate ruleTemplate){
		super(ruleTemplate);
	}

	/**
	 * acceptAbstract lets abstract classes qualify. Interfaces, non-public, anonymous and nested
	 * types never do.
	 */
	protected boolean isUtilityClass(IXTypeDeclaration typeDeclaration, boolean acceptAbstract){
		IXTypeBinding tb = typeDeclaration.resolveBinding();
		// If the class is non-public, ignore it.
		if(isNullBinding(tb) || (typeDeclaration.isInterface())
			|| !XModifierUtil.isPublic(typeDeclaration.getModifiers()) || tb.isAnonymous() || tb.isNested()){
			return false;
		}

		if(XModifierUtil.isAbstract(typeDeclaration.getModifiers()) && !acceptAbstract){
			return false;
		}

		// If the super class is not java.lang.Object,
		// the inner types doesn't empty,
		// or the instance fields exist,
		// it will be excluded from ultility class.
		IXTypeBinding stb = tb.getSuperclass();
		// An unresolved superclass also means the class is not a utility class.
		if(isNullBinding(stb) || !stb.getQualifiedName().equals(IJavaCommonTypeNames.JAVA_LANG_OBJECT)
			|| typeDeclaration.getInnerTypes().length != 0){
			return false;
		}

		// check all the fields
		IXVariableBinding[] fieldBindings = typeDeclaration.resolveBinding().getDeclaredFields();
		// Any instance field disqualifies the class, whatever its methods are.
		for(int i = 0; i < fieldBindings.length; i++){
			if(!XModifierUtil.isStatic(fieldBindings[i].getModifiers())){
				// instance fields should not be created.
				return false;
			}
		}

		IXMethodDeclaration[] methodDeclarations = typeDeclaration.getMethods();
		methodDeclarations = filterMethods(methodDeclarations);
		// check if there are methods or not
		if(methodDeclarations.length == 0){
			return false;
		}

		// check all the methods
		for(int i = 0; i < methodDeclarations.length; i++){
			if(!XModifierUtil.isStatic(methodDeclarations[i].getModifiers())){
				// instance methods should not be created.
				return false;
			}
		}

		// if it is inheritable
		boolean bExtendedBy = isExtendedBy(typeDeclaration);

		// Even an all-static class fails if it has a subclass or if any of its constructors is
		// used.
		if((bExtendedBy)
			|| hasConstructorsReferenced(typeDeclaration)){
			return false;
		}
		return true;
	}

	protected boolean isUtilityClass(IXTypeDeclaration typeDeclaration){
		return isUtilityClass(typeDeclaration, false);
	}

	/**
	 * Test if any constructor of <code>typeDeclaration</code> is used.
	 *
	 * @param typeDeclaration
	 *            type declaration to be checked
	 * @return {@code true} if any constructor is used, otherwise return
	 *         {@code false}
	 */
	private boolean hasConstructorsReferenced(IXTypeDeclaration typeDeclaration){
		// A constructor whose use cannot be resolved is logged and treated as unused, and the
		// remaining constructors are still checked.
		IXMethodDeclaration[] methodDeclarations = typeDeclaration.getMethods();
		for(int i = 0; i < methodDeclarations.length; i++){
			if(methodDeclarations[i].isConstructor()){
				try{
					if(getGlobalAPI().isUsed(methodDeclarations[i])){
						return true;
					}
				}catch(UnrecognizedQNameException e){
					error(e);
				}
			}
		}
		return false;
	}

	private boolean isExtendedBy(IXAbstractTypeDeclaration tdecl){
		// Without SDType information, the class is treated as not extended.
		Optional<SDType> opSDType = getGlobalAPI().getSDType(tdecl);
		if(!opSDType.isPresent()){
			return false;
		}
		SDType sdType = opSDType.get();
		return !sdType.getExtendsBy().isEmpty();
	}

	/**
	 * Remove the methods those are not needed to be checked.
	 *
	 * @param methods
	 *            the methods to be filtered
	 * @return the methods left
	 */
	private static IXMethodDeclaration[] filterMethods(IXMethodDeclaration[] methods){
		List<IXMethodDeclaration> filteredMethods = new ArrayList<IXMethodDeclaration>();
		for(IXMethodDeclaration method : methods){
			// Ignore constructors.
			if(!method.isConstructor()){
				// Ignore private methods.
				if(!XModifierUtil.isPrivate(method.getModifiers())){
					// Ignore the static entry method.
					if(!isMain(method.resolveBinding())){
						filteredMethods.add(method);
					}
				}
			}
		}
		return filteredMethods.toArray(new IXMethodDeclaration[filteredMethods.size()]);
	}

	/**
	 * Determines if the specified method is the entry point of a program which
	 * is defined as follows: {@code public static void main (String[] args)}.
	 *
	 * @param method
	 *            the method to be checked.
	 * @return {@code true} if the specified method is the entry point of a
	 *         program, otherwise return {@code false}.
	 */
	private static boolean isMain(IXMethodBinding method){
		// Matches only public static void methods named main with exactly one array parameter
		// whose element type is java.lang.String.
		if(!"main".equals(method.getName())){
			return false;
		}

		int modifiers = method.getModifiers();
		IXTypeBinding xReturnType = method.getReturnType();
		if(!XModifierUtil.isPublic(modifiers) || !XModifierUtil.isStatic(modifiers) || xReturnType == null
			|| !xReturnType.isVoidType()){
			return false;
		}

		IXTypeBinding[] parameterTypes = method.getParameterTypes();
		if(parameterTypes.length != 1){
			return false;
		}

		if(parameterTypes[0].isArray()
			&& parameterTypes[0].getElementType().getQualifiedName().equals(JAVA_LANG_STRING)){
			return true;
		}
		return false;
	}

}
