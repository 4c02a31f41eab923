/*
 * Mutable record for one field of a type, holding its qualified name, simple name and an outside
 * flag; CUType keeps a list of these.
 */
package com.ellelia.jtest.globals.data;

public class CUField {

	private boolean _bIsOutside;
	private String _sQualifiedName;
	private String _sName;

	public void setIsOutside(boolean bIsOutside) {
		_bIsOutside = bIsOutside;
	}

	public boolean getIsOutside() {
		return _bIsOutside;
	}

	public void setQualifiedName(String sQualifiedName) {
		_sQualifiedName = sQualifiedName;
	}

	public String getQualifiedName() {
		return _sQualifiedName;
	}

	public void setName(String sName) {
		_sName = sName;
	}

	public String getName() {
		return _sName;
	}

	@Override
	public String toString() {
		// Only the two names appear in the text; the outside flag is left out, unlike
		// CUAnnotationMarker.toString.
		StringBuilder sb = new StringBuilder("CUField: ");
		sb.append("qn=").append(_sQualifiedName);
		sb.append(" n=").append(_sName);
		return sb.toString();
	}

}
