/*
 * Records a method's kind flags, modifiers, inheritance flags and a map from user strings to
 * integers, serialised as "type", "mod", "inh" and "usedby". Both flag fields grow by OR through
 * appendType and appendInheritanceType. They are tested with isType and isInheritance, which match
 * on any shared bit.
 */
package com.ellelia.jtest.globals.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class SDMethod {

	private int _iType = 0; // bit flags
	private int _iModifiers = -1;
	/**
	 * The accessors box this value to Integer, so setInheritanceType(null) throws
	 * NullPointerException on unboxing.
	 */
	private int _inheritanceType = 0;	
	private Map<String, Integer> _hUsedBy = new HashMap<String, Integer>();
	
	/**
	 * METHOD_TYPE_GENERIC and INHERITANCE_TYPE_OVERRIDES share the value 2, so each constant set
	 * must go only to its own field. For example, isType(INHERITANCE_TYPE_OVERRIDES) would in fact
	 * test the generic bit.
	 */
	public static final int INHERITANCE_TYPE_OVERRIDES = 2; 
	public static final int INHERITANCE_TYPE_OVERRIDEN = 4;
	
	public static final int METHOD_TYPE_GENERIC = 2;
	public static final int METHOD_TYPE_CONSTRUCTOR = 4;
	public static final int METHOD_TYPE_CONSTRUCTOR_DEFAULT = 8;
	
	public static final int METHOD_USAGE_TYPE_OTHER_INSTANCE_AS_DECLARED = 1;
	
	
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
	
	@JsonProperty("mod")
	public int getModifiers() {
		return _iModifiers;
	}
	
	@JsonProperty("mod")
	public void setModifiers(int iModifiers) {
		_iModifiers = iModifiers;
	}
	
	@JsonProperty("inh")
	public Integer getInheritanceType() {
		return _inheritanceType;
	}
	
	@JsonProperty("inh")
	public void setInheritanceType(Integer inheritanceType) {
		_inheritanceType = inheritanceType;
	}
	
	@JsonIgnore
	public void appendInheritanceType(int iInheritanceType) {
		_inheritanceType |= iInheritanceType;
	}
	
	@JsonIgnore
	public boolean isInheritance(int iInheritanceType) {	
		if ((_inheritanceType & iInheritanceType) != 0)
			return true;
		return false;
	}	
	
	@JsonProperty("usedby")
	public Map<String, Integer> getUsedBy() {
		return _hUsedBy;
	}
	
	@JsonProperty("usedby")
	public void setUsedBy(Map<String, Integer> hUsedBy) {
		_hUsedBy = hUsedBy;
	}
}
