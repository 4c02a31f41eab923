/*
 * Identifies one method call by the method id and the qualified name of the type it was called on,
 * serialised as "typeMethodId" and "calledType". Ordering, hashing and equality all use one cached
 * key, made by joining the two strings.
 */
package com.ellelia.jtest.globals.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CUMethodUsage implements Comparable<CUMethodUsage> {

	private String _sTypeMethodId;
	private String _sCalledTypeQName;

	@JsonIgnore
	private String _sCompareString = null;

	public CUMethodUsage(String sTypeMethodId, String sCalledTypeQName) {
		_sTypeMethodId = sTypeMethodId;
		_sCalledTypeQName = sCalledTypeQName;
		_sCompareString = _sTypeMethodId + _sCalledTypeQName;
	}

	@JsonProperty("typeMethodId")
	public String getTypeMethodId() {
		return _sTypeMethodId;
	}

	@JsonProperty("typeMethodId")
	public void setTypeMethodId(String sTypeMethodId) {
		_sTypeMethodId = sTypeMethodId;
		_sCompareString = _sTypeMethodId + _sCalledTypeQName;
	}

	@JsonProperty("calledType")
	public String getCalledTypeQName() {
		return _sCalledTypeQName;
	}

	@JsonProperty("calledType")
	public void setCalledTypeQName(String sCalledTypeQName) {
		_sCalledTypeQName = sCalledTypeQName;
		_sCompareString = _sTypeMethodId + _sCalledTypeQName;
	}

	@JsonIgnore
	@Override
	public int compareTo(CUMethodUsage o) {
		return _sCompareString.compareTo(o._sCompareString);
	}

	@JsonIgnore
	@Override
	public int hashCode() {
		return _sCompareString.hashCode();
	}

	@JsonIgnore
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Requires the exact same class, so a subclass instance is never equal to a plain one even
		// with the same key.
		if (obj.getClass() != getClass()) {
			return false;
		}
		CUMethodUsage other = (CUMethodUsage) obj;
		return _sCompareString.equals(other._sCompareString);
	}

}
