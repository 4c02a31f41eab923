/*
 * Models a method reference or creation reference as a method of its method-reference type,
 * linking two other methods: the abstract method of the functional interface that the reference's
 * left-hand type implements, and the method the reference actually calls. When no called method is
 * given, the object stands in for itself, and equality, return type and unique key then fall back
 * to the parent's behavior. Parameter types are derived from the interface method and the parent's
 * own parameters on first request and cached afterwards.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelMethodReferenceType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelReferenceMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

public class JavaModelReferenceMethod extends JavaModelMethod implements IModelReferenceMethod, Cloneable {

	/** The serialVersionUID field */
	private static final long serialVersionUID = 7084481360876326627L;

	/**
	 * Field initializers run after the superclass constructor, so getDeclaringType is already set
	 * when computeFunctionalInterfaceMethod runs. When no interface method is found, null is
	 * passed to ModelIdFactory, and getName and getReturnGeneralType check the model for null.
	 */
	private final IModelId<IModelMethod> _interfaceMethodId = ModelIdFactory.<IModelMethod>getModelIdentifier(computeFunctionalInterfaceMethod());
	private final IModelId<IModelMethod> _calledMethodId;
	
	/**
	 * A reference to cached createParameterGeneralTypes() result
	 */
	private IModelGeneralType[] _aParametersGeneralTypes;
	
	
	JavaModelReferenceMethod(IXMethodBinding binding, IModelProject project, IModelMethodReferenceType declaringType, IModelMethod calledMethod) {
		super(binding, project, declaringType, null);
		// A missing called method is replaced by this object; elsewhere in the class,
		// getCalledMethod() == this means that no separate called method exists.
		_calledMethodId = ModelIdFactory.<IModelMethod>getModelIdentifier(calledMethod != null ? calledMethod : this);
	}

	JavaModelReferenceMethod(IXCreationReference node, IModelProject project, IModelMethodReferenceType declaringType, IModelMethod calledMethod) {
		super(node, project, declaringType, null);
		_calledMethodId = ModelIdFactory.<IModelMethod>getModelIdentifier(calledMethod != null ? calledMethod : this);
	}
	
	@Override
	public IModelMethod getInterfaceMethod() {
		return _interfaceMethodId.getModel();
	}
	
	@Override
	public IModelMethod getCalledMethod() {
		return _calledMethodId.getModel();
	}

	@Override
	public String getName() {
		// The reference takes the functional interface method's name, and has an empty name when
		// no interface method is known.
		if (_interfaceMethodId.getModel() == null) {
			return "";
		}
		return _interfaceMethodId.getModel().getName();
	}

	
	private static IModelMethod lookForInterfaceMethodInType(IModelType type) {
		// Returns the first abstract method in the order getMethods yields them; non-abstract
		// methods are skipped.
		for( IModelMethod method : type.getMethods() ) {
			if (UFlags.isAbstract(method.getFlags())) {
				return method;
			}
		}
		return null;
	}
	
	private IModelMethod computeFunctionalInterfaceMethod() {
		IModelMethod method;
		// Relies on the declaring type being an IModelMethodReferenceType, as both constructors
		// require; its left-hand type is searched for the functional method.
		IModelType type = ((IModelMethodReferenceType)getDeclaringType()).getLhsType();
		if (type == null) {
			Logger.INSTANCE.warn("Unknown interface method");
			return null;
		}
		method = lookForInterfaceMethodInType(type);
		if (method != null) {
			return method;
		}
		// Supertypes are searched only when the type itself declares no abstract method, and the
		// first supertype that has one wins.
		for( IModelType superType : type.getAllSupertypes() ) {
			method = lookForInterfaceMethodInType(superType);
			if (method != null) {
				return method;
			}
		}
		Logger.INSTANCE.warn("Unknown interface method");
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		// When the reference stands for itself, comparing called methods would only compare this
		// object again, so the parent's equality decides alone.
		if (getCalledMethod() == this) {
			// no separate called method was given
			return super.equals(obj);
		}
		// The cast runs only after super.equals has returned true, because && short-circuits.
		return super.equals(obj) && ((JavaModelReferenceMethod)obj)._calledMethodId.getModel().equals(_calledMethodId.getModel());
	}
	
	/**
	 * Create general types for method which reference is called.
	 * If the interface method parameter type is not a type parameter, it is used;
	 * otherwise the type from this method is used, boxed when primitive.
	 */
	private IModelGeneralType[] createParameterGeneralTypesBasedOnInterfaceMethod(IModelMethod interfaceMethod) {
		IModelGeneralType[] aSuperParamGenTypes = super.getParameterGeneralTypes();
		IModelGeneralType[] aParamTypesFromInterface = interfaceMethod.getParameterGeneralTypes();
		// Without equal counts there is no position-by-position match, so the parent's types are
		// returned unchanged.
		if(aSuperParamGenTypes.length != aParamTypesFromInterface.length) {
			return aSuperParamGenTypes;
		}
		IModelGeneralType[] result = new IModelGeneralType[aSuperParamGenTypes.length];
		for (int i = 0; i < aSuperParamGenTypes.length; i++) {
			// A concrete interface parameter type wins. At a type-parameter position the method's
			// own type is kept, boxed when primitive because a type argument cannot be primitive,
			// so an int there becomes its boxed type.
			if(!aParamTypesFromInterface[i].isTypeParameter()) {
				result[i] = aParamTypesFromInterface[i];
			} else if(aSuperParamGenTypes[i].isPrimitive()) {
				result[i] = BoxedTypesUtil.convertUnboxedToBoxedType(aSuperParamGenTypes[i], getProject());
			} else {
				result[i] = aSuperParamGenTypes[i];
			}
		}
		return result;
	}
	
	private IModelGeneralType[] createParameterGeneralTypes() {
		IModelMethod interfaceMethod = getInterfaceMethod();
		IModelMethod calledMethod = getCalledMethod();
		// For a varargs called method the interface method's parameter types are returned as they
		// are, skipping the adjustments below.
		if (interfaceMethod != null && UFlags.isVarargs(getCalledMethod().getFlags())) {
			return getInterfaceMethod().getParameterGeneralTypes();
		}
		
		IModelGeneralType[] aSuperParamGenTypes = super.getParameterGeneralTypes();
		
		IModelGeneralType[] aModelRefMethodParamGenTypes;
		if (interfaceMethod != null) {
			aModelRefMethodParamGenTypes = createParameterGeneralTypesBasedOnInterfaceMethod(interfaceMethod);
		} else {
			aModelRefMethodParamGenTypes = aSuperParamGenTypes;
		}
		
		// The receiver is prepended only when a separate called method exists and the interface
		// takes exactly one parameter more than it. For String::concat the interface has two
		// parameters and concat has one, so the result has the adjusted length plus one.
		if (calledMethod != this) {
			if (interfaceMethod != null && interfaceMethod.getParameterGeneralTypes().length == calledMethod.getParameterGeneralTypes().length + 1) {
				/*
				 * case "String::concat"
				 * interfaceMethod="String::concat(String, String)",
				 * calledMethod="String::concat(String)"
				 */
				IModelGeneralType[] aTypesToReturn = new IModelGeneralType[aModelRefMethodParamGenTypes.length + 1];
				
				// The first interface parameter is the receiver the method is invoked on, and it
				// fills position 0.
				aTypesToReturn[0] =interfaceMethod.getParameterGeneralTypes()[0];
				// The adjusted types follow the receiver from position 1 onward.
				System.arraycopy(aModelRefMethodParamGenTypes, 0, aTypesToReturn, 1, aModelRefMethodParamGenTypes.length);
				
				return aTypesToReturn;
			}
		}
		
		return aModelRefMethodParamGenTypes;
	}

	@Override
	public IModelGeneralType[] getParameterGeneralTypes() {
		// Computed on first use and then cached, so the interface and called methods must be
		// resolvable at that first call.
		if (_aParametersGeneralTypes == null) {
			_aParametersGeneralTypes = createParameterGeneralTypes();
		}
		return _aParametersGeneralTypes;
	}
	
	@Override
	public boolean isConstructor() {
		return false;
	}

	@Override
	public boolean isBinary() {
		return false;
	}
	
	@Override
	public IModelGeneralType getReturnGeneralType() {
		if (getCalledMethod() == this) { // no separate called method was given
			return super.getReturnGeneralType();
		}
		// With a separate called method, the reference reports the interface method's return type,
		// or void when no interface method is known.
		return _interfaceMethodId.getModel()==null ? JavaLanguage.get().findPrimitive("void") : _interfaceMethodId.getModel().getReturnGeneralType();
	}
	
	@Override
	protected String calculateUniqueKey() {
		StringBuilder sb = new StringBuilder(super.calculateUniqueKey());
		// The interface method id is always part of the key. The called method id is added only
		// when it differs from this object, so a self-referencing instance never adds its own id
		// to its own key.
		sb.append(_interfaceMethodId.getId());
		if(_calledMethodId.getModel() != this) {
			sb.append(_calledMethodId.getId());
		}
		
		return LangKeyGenUtil.hashLanguageElement(sb.toString());
	}
}
