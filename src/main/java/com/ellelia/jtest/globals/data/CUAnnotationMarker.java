/*
 * Mutable record for one annotation on a type, holding its qualified name and an outside flag;
 * CUType keeps a list of these.
 */
package com.ellelia.jtest.globals.data;

public class CUAnnotationMarker {

	private boolean _bIsOutside;
	private String _sQualifiedName;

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

	@Override
	public String toString() {
		// Renders as "CUAnnotationMarker: qn=<name> isOutside=<flag>", and a null name prints as
		// "null".
		StringBuilder sb = new StringBuilder("CUAnnotationMarker: ");
		sb.append("qn=").append(_sQualifiedName);
		sb.append(" isOutside=").append(_bIsOutside);
		return sb.toString();
	}
}
