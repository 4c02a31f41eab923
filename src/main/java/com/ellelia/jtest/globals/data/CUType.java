/*
 * Gathers what is known about one type: qualified name, modifier bits, kind, lists of its methods,
 * fields and annotations, and a map from qualified name to an ETypeInheritance value. The
 * collections start empty and can be replaced wholesale by the setters, which keep the caller's
 * object rather than copying it. CUEntry holds a list of these for each compilation unit.
 */
package com.ellelia.jtest.globals.data;

import com.ellelia.jtest.globals.collector.ETypeInheritance;
import com.ellelia.jtest.globals.collector.ETypeKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CUType {

	private String _sQualifiedName = null;
	/**
	 * Starts at -1 rather than 0, so an unset value can be told apart from an explicit 0.
	 */
	private int _iModifiers = -1;
	/**
	 * Defaults to UNKNOWN, so getType returns null only after setType(null).
	 */
	private ETypeKind _eTypeKind = ETypeKind.UNKNOWN;
	private List<CUMethod> _cMethod = new ArrayList<CUMethod>();
	private List<CUField> _cField = new ArrayList<CUField>();
	private List<CUAnnotationMarker> _cAnnotationMarker = new ArrayList<CUAnnotationMarker>();
	private Map<String, ETypeInheritance> _hInheritance = new HashMap<String, ETypeInheritance>(); // Qualified Name to Type

	public void setQualifiedName(String sQualifiedName) {
		_sQualifiedName = sQualifiedName;
	}

	public String getQualifiedName() {
		return _sQualifiedName;
	}

	public void setModifiers(int iModifiers) {
		_iModifiers = iModifiers;
	}

	public int getModifiers() {
		return _iModifiers;
	}

	public void setType(ETypeKind eTypeKind) {
		_eTypeKind = eTypeKind;
	}

	public ETypeKind getType() {
		return _eTypeKind;
	}

	public void setMethods(List<CUMethod> cMethod) {
		_cMethod = cMethod;
	}

	public List<CUMethod> getMethods() {
		return _cMethod;
	}

	public void setFields(List<CUField> cField) {
		_cField = cField;
	}

	public List<CUField> getFields() {
		return _cField;
	}

	public void setAnnotations(List<CUAnnotationMarker> cAnnotationMarker) {
		_cAnnotationMarker = cAnnotationMarker;
	}

	public List<CUAnnotationMarker> getAnnotations() {
		return _cAnnotationMarker;
	}

	public void setInheritance(Map<String, ETypeInheritance> hInheritance) {
		_hInheritance = hInheritance;
	}

	public Map<String, ETypeInheritance> getInheritance() {
		return _hInheritance;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("CUType: ");
		sb.append("qn=").append(_sQualifiedName);
		// Calls size() on each collection, so if a setter has stored null, toString throws
		// NullPointerException.
		sb.append(" m=").append(_cMethod.size());
		sb.append(" f=").append(_cField.size());
		sb.append(" a=").append(_cAnnotationMarker.size());
		sb.append(" i=").append(_hInheritance.size());
		return sb.toString();
	}

}
