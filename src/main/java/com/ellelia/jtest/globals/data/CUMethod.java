/*
 * Mutable description of one method or constructor of a type: its fully qualified erasure and
 * simple name, its parameter list signature, its modifier bits, and flags for outside,
 * constructor, default constructor and generic. The fields are set one by one through setters and
 * start at false, null or zero. CUType holds these in its method list, and toString shows only the
 * two names.
 */
package com.ellelia.jtest.globals.data;

public class CUMethod {

	private boolean _bIsOutside;
	private boolean _bConstructor;
	private boolean _bDefaultConstructor;
	private boolean _bIsGeneric;
	private String _sFullyQNErasure;
	private String _sName;
	private String _sParameterListSignatureErasure;
	/**
	 * Raw int of modifier bits, stored unchanged. An unset value reads 0 here, while in CUType an
	 * unset value reads -1.
	 */
	private int _iModifiers;

	public void setIsOutside(boolean bIsOutside) {
		_bIsOutside = bIsOutside;
	}

	public boolean getIsOutside() {
		return _bIsOutside;
	}

	public void setIsConstructor(boolean bConstructor) {
		_bConstructor = bConstructor;
	}

	public boolean getIsConstructor() {
		return _bConstructor;
	}

	public void setIsDefaultConstructor(boolean bDefaultConstructor) {
		_bDefaultConstructor = bDefaultConstructor;
	}

	public boolean getIsDefaultConstructor() {
		return _bDefaultConstructor;
	}

	public void setIsGeneric(boolean bIsGeneric) {
		_bIsGeneric = bIsGeneric;
	}

	public boolean getIsGeneric() {
		return _bIsGeneric;
	}

	public void setFullyQNErasure(String sFullyQNErasure) {
		_sFullyQNErasure = sFullyQNErasure;
	}

	public String getFullyQNErasure() {
		return _sFullyQNErasure;
	}

	public void setName(String sName) {
		_sName = sName;
	}

	public String getName() {
		return _sName;
	}

	public void setParameterListSignatureErasure(String sParameterListSignatureErasure) {
		_sParameterListSignatureErasure = sParameterListSignatureErasure;
	}

	public String getParameterListSignatureErasure() {
		return _sParameterListSignatureErasure;
	}

	public void setModifiers(int iModifiers) {
		_iModifiers = iModifiers;
	}

	public int getModifiers() {
		return _iModifiers;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("CUMethod: ");
		sb.append("qn=").append(_sFullyQNErasure);
		sb.append(" n=").append(_sName);
		return sb.toString();
	}
}
