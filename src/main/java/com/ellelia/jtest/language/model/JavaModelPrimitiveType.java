/*
 * Immutable description of a Java primitive type, void included, built from a name, a type
 * signature and a size. Most structural queries answer null, false or an empty array because
 * primitives have no components, qualifiers or type arguments. getArrayType is the one query that
 * produces another type, asking JavaModelFactory for the signature with a leading '['. Equality
 * and hashing both rest on a lazily computed, hashed key of all four fields, so separate instances
 * with the same values compare equal.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.xtest.common.IConstants;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.io.Serializable;

public class JavaModelPrimitiveType implements IModelGeneralType, Serializable{
    
	private static final long serialVersionUID = -8984492625396585594L;
	
    private final boolean _bIsVoid;
    private final String _sName;
    private final String _sSignature;
    private final int _iSize;
    /**
     * Cached result of getUniqueKey; null until the first call.
     */
    private String _sHashKey = null;

    /**
     * Initializes the object.
     * 
     * @param sName is the name of the type
     * @param sSignature is the signature of a primitive type
     * @param size is the size of the type
     */
    public JavaModelPrimitiveType(String sName, String sSignature, int size) {
        // Only the exact name "void" marks the void type; the flag drives isVoid and getArrayType.
        _bIsVoid = "void".equals(sName);
        _sName = sName;
        _sSignature = sSignature;
        _iSize = size;
    }

    @Override
	public IModelGeneralType getArrayType(int[] aDimensions) {
	    // There is no array of void, so no type is built for it.
	    if (isVoid()) {
	        return null;
	    }
	    // The array signature is this signature with a leading '[', so a signature "I" is
	    // requested as "[I". The dimensions argument is not read, so each call adds exactly one
	    // level. getProject returns null here, so the factory receives no project.
	    return JavaModelFactory.INSTANCE.getGeneralTypeForSignature(getProject(), "[" + _sSignature);
    }

    @Override
	public IModelGeneralType getByRefType() {
        return null;
    }

    @Override
	public IModelGeneralType getComponentType() {
        return null;
    }

    @Override
	public IModelGeneralType getConstType() {
        return null;
    }

    @Override
	public int[] getDimensions() {
        return IConstants.EMPTY_INT_ARRAY;
    }

    @Override
	public IModelGeneralType getElementType() {
        return null;
    }

    @Override
	public ILanguageDialect getLanguageDialect() {
        return JavaLanguage.get();
    }

    @Override
	public String getName() {
        return _sName;
    }
    
    @Override
	public IModelGeneralType getNonConstType() {
        return null;
    }

    @Override
	public IModelGeneralType getVolatileType() {
    	return null;
	}

	@Override
	public IModelGeneralType getNonVolatileType() {
		return null;
	}

	@Override
	public IModelGeneralType getAtomicType() {
		return null;
	}

	@Override
	public IModelGeneralType getNonAtomicType() {
		return null;
	}


    @Override
	public IModelGeneralType getPointerType() {
        return null;
    }

    @Override
	public IModelProject getProject() {
        // A primitive type is not tied to any project, so null is returned.
        return null;
    }

    @Override
	public IModelType getSimpleType() {
        return null;
    }

    @Override
	public int getSize() {
        return _iSize;
    }

    @Override
	public IModelGeneralType[] getTypeArguments() {
        // Returns null rather than an empty array, unlike getDimensions.
        return null;
    }

    @Override
	public IModelGeneralType getTypedef(String sName) {
        throw new UnsupportedOperationException();
    }

    @Override
	public IModelGeneralType getTypedefBaseType() {
        return null;
    }

    @Override
	public IModelTypeParameter getTypeParameter() {
        return null;
    }

    @Override
	public boolean isArray() {
        return false;
    }

    @Override
	public boolean isByRef() {
        return false;
    }

    @Override
	public boolean isIntersectionType() {
    	return false;
	}

	@Override
	public boolean isPointer() {
        return false;
    }

    @Override
	public boolean isPrimitive() {
        return true;
    }

    @Override
	public boolean isReference() {
        return false;
    }

    @Override
	public boolean isSimple() {
        // Returns false, in line with getSimpleType returning null; JavaModelProject.findType
        // checks isSimple before it asks for a simple type.
        return false;
    }

    @Override
	public boolean isTypeParameter() {
        return false;
    }

    @Override
	public boolean isVoid() {
        return _bIsVoid;
    }

    @Override
	public boolean isWildcard() {
        return false;
    }

    @Override
	public String toString() {
        return getName();
    }

    @Override
	public final String getUniqueKey() {
		// Computed once and cached; since all four inputs are final, the cached key always matches
		// the fields. There is no synchronization, so concurrent first calls may each compute it,
		// and every call produces the same string.
		if(_sHashKey == null) {
			StringBuilder sb = new StringBuilder();
			// Putting the class name first makes instances of a subclass get keys that differ from
			// those of a plain instance with equal fields; the boolean and int are turned into key
			// fragments through LangKeyGenUtil.
			sb.append(getClass().getName());
			sb.append(LangKeyGenUtil.booleanToKey(_bIsVoid));
			sb.append(_sName);
			sb.append(_sSignature);
			sb.append(LangKeyGenUtil.intToKey(_iSize));
			_sHashKey = LangKeyGenUtil.hashLanguageElement(sb.toString());
		}
		return _sHashKey;	
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof JavaModelPrimitiveType)) {
			return false;
		}
		JavaModelPrimitiveType primitive = (JavaModelPrimitiveType)obj;
		// Compares hashed keys rather than the fields, so equality is as exact as the key hash.
		return this.getUniqueKey().equals(primitive.getUniqueKey());
	}

	@Override
	public int hashCode() {
		// Consistent with equals because both derive from the same key.
		return getUniqueKey().hashCode();
	}

	@Override
	public void processElement(ILanguageElementProcessor languageElementProcessor) {
		throw new UnsupportedOperationException();
	}

    
}
