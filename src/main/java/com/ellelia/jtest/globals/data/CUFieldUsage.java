/*
 * Describes one access to a field: the ids it is recorded under, the qualified name of the
 * instance's type, whether the access reads, and which constructor or initializer encloses it. The
 * constructor seeds the id set with one id, and setProjectTypeId can swap in another set. equals
 * and hashCode compare all six attributes, so these objects act as set members that collapse
 * identical accesses, as in CUEntry's field-usage map. Every attribute is mutable, so none may
 * change while the object sits in a hash-based set, or it can no longer be found there.
 */
package com.ellelia.jtest.globals.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Set;

public class CUFieldUsage {
	
	/**
	 * Starts as a new HashSet so the constructor can add to it directly. The set is part of
	 * equality and of the hash.
	 */
	private Set<String> _hsProjectTypeId = new HashSet<String>();
	private String _sInstanceTypeQName = null;
	private boolean _bIsReadAccess = false;
	private String _sEnclosedByConstructor = null;
	public boolean _bIsEnclosedByStaticInititalizer = false;
	public boolean _bIsEnclosedByInititalizer = false;
	
	public CUFieldUsage(String sProjectTypeId, String sInstanceTypeQName, boolean bIsReadAccess, String sEnclosedByConstructor, 
			boolean bIsEnclosedByStaticInititalizer, boolean bIsEnclosedByInititalizer) {
		_hsProjectTypeId.add(sProjectTypeId);
		_sInstanceTypeQName = sInstanceTypeQName;
		_bIsReadAccess = bIsReadAccess;
		_sEnclosedByConstructor = sEnclosedByConstructor;
		_bIsEnclosedByStaticInititalizer = bIsEnclosedByStaticInititalizer;
		_bIsEnclosedByInititalizer = bIsEnclosedByInititalizer;
	}
	
	@JsonIgnore
	@Override
	public int hashCode() {		
		// Sums the parts rather than mixing them, so distinct usages may share a hash and equals
		// settles the tie. Each term comes from an attribute that equals compares, which keeps the
		// two consistent. Example: a read access with only the static-initializer flag set adds 1
		// + 11 = 12 to the string and set hashes.
		return _hsProjectTypeId.hashCode() + 
			(_sInstanceTypeQName == null ? 0 : _sInstanceTypeQName.hashCode()) + 
			(_bIsReadAccess ? 1 : 0) + 
			(_sEnclosedByConstructor == null ? 0 : _sEnclosedByConstructor.hashCode()) + 
			(_bIsEnclosedByStaticInititalizer ? 11 : 0) +
			(_bIsEnclosedByInititalizer ? 111 : 0);		
	}
	
	@JsonIgnore
	@Override
	public boolean equals(Object o) {		
		// instanceof accepts subclasses here, whereas CUMethodUsage and SDFieldUsage require the
		// exact class.
		if (o == null || !(o instanceof CUFieldUsage))
			return false;
		CUFieldUsage cuFieldUsage = (CUFieldUsage) o;
		// Two null constructor names count as equal, while a null on only one side counts as
		// unequal; the instance type name is compared the same way.
		boolean bSameConstructor = (_sEnclosedByConstructor == null && cuFieldUsage._sEnclosedByConstructor == null) ||
			(_sEnclosedByConstructor != null && _sEnclosedByConstructor.equals(cuFieldUsage._sEnclosedByConstructor));
		boolean bSameInstance = (_sInstanceTypeQName == null && cuFieldUsage._sInstanceTypeQName == null) ||
			(_sInstanceTypeQName != null && _sInstanceTypeQName.equals(cuFieldUsage._sInstanceTypeQName));
		// Id sets compare by Set.equals, so order does not matter but every member must match.
		if (_hsProjectTypeId.equals(cuFieldUsage._hsProjectTypeId) && 
				bSameInstance &&
				_bIsReadAccess == cuFieldUsage._bIsReadAccess &&
				bSameConstructor &&
				_bIsEnclosedByStaticInititalizer == cuFieldUsage._bIsEnclosedByStaticInititalizer &&
				_bIsEnclosedByInititalizer == cuFieldUsage._bIsEnclosedByInititalizer)
			return true;
		return false;
	}	
	
	public Set<String> getProjectTypeId() {
		return _hsProjectTypeId;
	}
	
	public void setProjectTypeId(Set<String> hsProjectTypeId) {
		_hsProjectTypeId = hsProjectTypeId;
	}
	
	public String getInstanceTypeQName() {
		return _sInstanceTypeQName;
	}
	
	public void setInstanceTypeQName(String sInstanceTypeQName) {
		_sInstanceTypeQName = sInstanceTypeQName;
	}
	
	public boolean getIsReadAccess() {
		return _bIsReadAccess;
	}
	
	public void setIsReadAccess(boolean bIsReadAccess) {
		_bIsReadAccess = bIsReadAccess;
	}
	
	public String getEnclosedByConstructor() {
		return _sEnclosedByConstructor;
	}
	
	public void setEnclosedByConstructor(String sEnclosedByConstructor) {
		_sEnclosedByConstructor = sEnclosedByConstructor;
	}
	
	public boolean getIsEnclosedByStaticInititalizer() {
		return _bIsEnclosedByStaticInititalizer;
	}
	
	public void setIsEnclosedByStaticInititalizer(boolean bIsEnclosedByStaticInititalizer) {
		_bIsEnclosedByStaticInititalizer = bIsEnclosedByStaticInititalizer;
	}
	
	public boolean getIsEnclosedByInititalizer() {
		return _bIsEnclosedByInititalizer;
	}
	
	public void setIsEnclosedByInititalizer(boolean bIsEnclosedByInititalizer) {
		_bIsEnclosedByInititalizer = bIsEnclosedByInititalizer;
	}
}
