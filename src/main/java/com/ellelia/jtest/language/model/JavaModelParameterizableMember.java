/*
 * Base for model members that carry type parameters: it keeps each parameter only as a model id,
 * rebuilds the parameter models on request, and folds their identifiers into the member's unique
 * key. One constructor builds JavaModelTypeParameter objects from parser bindings and hands this
 * member to each as its owner. The other takes parameter models that are already built. Both end
 * by turning the array into ids.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.language.api.IModelAtom;
import com.ellelia.xtest.language.api.IModelParameterizableMember;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.models.util.LanguageModelUtils;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.util.LinkedHashMap;

public abstract class JavaModelParameterizableMember extends JavaModelMember implements IModelParameterizableMember{

	/** The serialVersionUID field */
	private static final long serialVersionUID = 484397238472637217L;

	/**
	 * The array of type parameter ids. This is a cache for the model. The array
	 * should be accessed by calling {@link #getTypeParameters()}method which
	 * will always return IModelTypeParameter instances associated with correct
	 * IModelProject.
	 */
	private IModelId<IModelTypeParameter>[] _typeParametersIds = ModelIdFactory.getArrayOfModelIdentifiers(IModelTypeParameter.EMPTY);;
	
	JavaModelParameterizableMember(IModelProject project, String sName, IXTypeBinding[] typeParameters, 
			LinkedHashMap<String, IXTypeBinding> bindingsToResolve) {
		super(project, sName);
		IModelTypeParameter[] aTypeParametersTemp; 
		// With no bindings the shared EMPTY array is reused instead of allocating a zero-length
		// one.
		if(typeParameters.length != 0) {
			aTypeParametersTemp = new IModelTypeParameter[typeParameters.length];
			for( int i = 0; i < typeParameters.length; i++ ) {
				// Each new type parameter receives this member while its constructor is still
				// running, and the same bindingsToResolve map is passed unchanged to every
				// parameter.
				aTypeParametersTemp[i] = new JavaModelTypeParameter(typeParameters[i], project, bindingsToResolve, this);
			}
		} else {
			aTypeParametersTemp = IModelTypeParameter.EMPTY;
		}
		// Replaces the empty default id array set by the field initializer, so the field never
		// holds ids of the temporary models' construction state.
		_typeParametersIds = ModelIdFactory.getArrayOfModelIdentifiers(aTypeParametersTemp);
	}
	
	public JavaModelParameterizableMember(IModelProject project, String name, IModelTypeParameter[] typeParameters) {
		super(project, name);
		_typeParametersIds = ModelIdFactory.getArrayOfModelIdentifiers(typeParameters);
	}

	@Override
	public IModelTypeParameter[] getTypeParameters() {
		// Resolves each stored id back to its model through LanguageModelUtils; the target array
		// is sized from the id count, so an empty id array gives an empty result.
		return   LanguageModelUtils.arrayOfIdentifiersToListOfModels(_typeParametersIds).toArray(new IModelTypeParameter[_typeParametersIds.length]);
	}

	@Override
	public IModelTypeParameter getTypeParameter(String sName) {
		// Linear scan by exact, case-sensitive name over freshly resolved models; the first match
		// wins and null means no parameter has that name.
		IModelTypeParameter[] typeParameters = getTypeParameters();
		for( IModelTypeParameter typeParameter : typeParameters ) {
			if(typeParameter.getName().equals(sName)) {
				return typeParameter;
			}
		}
		return null;
	}
	
	@Override
	protected String calculateUniqueKey() {
		// Extends the parent's key with the identifier of every type parameter in declaration
		// order and hashes the whole string, so members that differ only in their type parameters
		// get different keys.
		StringBuilder sb = new StringBuilder(super.calculateUniqueKey());
		IModelTypeParameter[] typeParameters = getTypeParameters();
		for( IModelTypeParameter typeParameter : typeParameters ) {
			sb.append(typeParameter.getIdentifier());
		}
		return LangKeyGenUtil.hashLanguageElement(sb.toString());
	}

}
