/*
 * Keeps a field's kind as bit flags serialised as "type": appendType ORs bits in, and isType is
 * true when any given bit is set.
 */
package com.ellelia.jtest.globals.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SDField {

	private int _iType = 0; // bit flags
	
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
		if ((_iType & iType) != 0)
			return true;
		return false;
	}	
}
