/*
 * Summarises how a field is used: bit flags for the kind of access, the set of users, and the
 * enclosing constructor, serialised as "type", "usedby" and "ebyc". Flags are combined with
 * appendType and tested with isType, using the TYPE_ constants, each a distinct power of two.
 * equals and hashCode both cover all three values.
 */
package com.ellelia.jtest.globals.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.Set;

public class SDFieldUsage {

	private int _iType = 0; // bit flags
	private Set<String> _hsUsedBy = new HashSet<String>();
	private String _sEnclosedByConstructor = null;
	
	/**
	 * These are powers of two, so any mix fits in one int without clashing; e.g. a read inside a
	 * static initializer gives 2 | 4 = 6.
	 */
	public static final int TYPE_OTHER_INSTANCE_AS_DECLARED = 1;
	public static final int TYPE_READ = 2;	
	public static final int TYPE_ENCLOSED_BY_STATIC_INITIALIZER = 4;
	public static final int TYPE_ENCLOSED_BY_INITIALIZER = 8;
	
	
	@JsonProperty("type")
	public int getType() {
		return _iType;
	}
	
	@JsonProperty("type")
	public void setType(int iType) {
		_iType = iType;
	}	
	
	@JsonIgnore
	public void appendType(int iType) {
		_iType |= iType;
	}
	
	@JsonIgnore
	public boolean isType(int iType) {
		// True if any of the given bits is set, not all of them: isType(6) on a value of 2 returns
		// true.
		if ((_iType & iType) != 0)
			return true;
		return false;
	}
	
	@JsonProperty("usedby")
	public Set<String> getUsedBy() {
		return _hsUsedBy;
	}
	
	@JsonProperty("usedby")
	public void setUsedBy(Set<String> hsUsedBy) {
		_hsUsedBy = hsUsedBy;
	}
	
	@JsonProperty("ebyc")
	public void setEnclosedByConstructor(String sEnclosedByConstructor) {
		_sEnclosedByConstructor = sEnclosedByConstructor;
	}
	
	@JsonProperty("ebyc")
	public String getEnclosedByConstructor() {
		return _sEnclosedByConstructor;
	}

	
	@JsonIgnore
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-multiplier hash over the same three fields that equals compares, which keeps
		// the two consistent.
		result = prime * result + _iType;
		result = prime * result + ((_sEnclosedByConstructor == null) ? 0 : _sEnclosedByConstructor.hashCode());
		result = prime * result + ((_hsUsedBy == null) ? 0 : _hsUsedBy.hashCode());
		return result;
	}

	@JsonIgnore
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SDFieldUsage other = (SDFieldUsage) obj;
		if (_iType != other._iType)
			return false;
		if (_sEnclosedByConstructor == null) {
			if (other._sEnclosedByConstructor != null)
				return false;
		} else if (!_sEnclosedByConstructor.equals(other._sEnclosedByConstructor))
			return false;
		if (_hsUsedBy == null) {
			if (other._hsUsedBy != null)
				return false;
		} else if (!_hsUsedBy.equals(other._hsUsedBy))
			return false;
		return true;
	}
}
