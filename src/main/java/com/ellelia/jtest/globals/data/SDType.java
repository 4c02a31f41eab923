/*
 * A Jackson-mapped record describing one Java type: its package, qualified name, modifiers and
 * kind, plus its relations to other types and maps of its methods, fields and field usages. Each
 * getter and setter pair shares one short JSON key, so "ext", "impl" and the others are written
 * and read under the same name. The add and append methods write into whichever set the matching
 * setter last stored, so a set passed to a setter must be non-null and mutable before those
 * methods are called. Nothing here is synchronized.
 */
package com.ellelia.jtest.globals.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellelia.jtest.globals.collector.ETypeKind;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SDType represent a java class, it also includes all methods/fields and their usage.
 * 
 */
public class SDType {
	private String _sPackage = null;
	private String _sTypeQName = null;
	/**
	 * Stays -1 until setModifiers is called or a "mod" value is read from JSON.
	 */
	private int _iModifiers = -1;

	/**
	 * Unlike the other sets this one starts null and has no add method, so getImport returns null
	 * until setImport is called.
	 */
	private Set<String> _hsImport = null;
	private boolean _bIsUsed = false;
	/**
	 * Package-private, so other classes in this package can reach the method, field and usage maps
	 * without the getters.
	 */
	Map<String, SDMethod> _hMethods = new HashMap<String, SDMethod>();
	Map<String, SDField> _hFields = new HashMap<String, SDField>();
	/**
	 * Field usages are grouped as a set under each String key, so adding an equal SDFieldUsage
	 * under the same key has no effect.
	 */
	Map<String, Set<SDFieldUsage>> _hFieldUsage = new HashMap<String, Set<SDFieldUsage>>();
	private Set<String> _hsUsedBy = new HashSet<String>();
	private int _iState = 0;
	private ETypeKind _eTypeKind = ETypeKind.UNKNOWN;
	private Set<String> _hsImplement = new HashSet<String>();
	private Set<String> _hsExtend = new HashSet<String>();
	private Set<String> _hsImplementBy = new HashSet<String>();
	private Set<String> _hsExtendBy = new HashSet<String>();
	private Set<String> _hsAnnotation = new HashSet<String>();

	public SDType() {
	}

	/**
	 * Only the package and qualified name are set here; every other member keeps its field
	 * default.
	 */
	public SDType(String sPackage, String sTypeQName) {
		this._sPackage = sPackage;
		this._sTypeQName = sTypeQName;
	}

	@JsonProperty("st")
	public int getState() {
		return _iState;
	}

	@JsonProperty("st")
	public void setState(int iState) {
		this._iState = iState;
	}

	@JsonProperty("pkg")
	public String getPackage() {
		return _sPackage;
	}

	@JsonProperty("pkg")
	public void setPackage(String sPackage) {
		this._sPackage = sPackage;
	}

	@JsonProperty("type")
	public String getTypeQName() {
		return this._sTypeQName;
	}

	@JsonProperty("type")
	public void setTypeQName(String sType) {
		this._sTypeQName = sType;
	}

	@JsonProperty("kind")
	public ETypeKind getTypeKind() {
		return _eTypeKind;
	}

	@JsonProperty("kind")
	public void setTypeKind(ETypeKind eTypeKind) {
		this._eTypeKind = eTypeKind;
	}

	@JsonProperty("mod")
	public int getModifiers() {
		return _iModifiers;
	}

	@JsonProperty("mod")
	public void setModifiers(int iModifiers) {
		this._iModifiers = iModifiers;
	}

	@JsonProperty("imports")
	public Set<String> getImport() {
		return this._hsImport;
	}

	@JsonProperty("imports")
	public void setImport(Set<String> hsImport) {
		this._hsImport = hsImport;
	}

	@JsonProperty("used")
	public boolean getIsUsed() {
		return _bIsUsed;
	}

	@JsonProperty("used")
	public void setIsUsed(boolean bIsUsed) {
		this._bIsUsed = bIsUsed;
	}

	@JsonProperty("ext")
	public Set<String> getExtends() {
		return _hsExtend;
	}

	@JsonProperty("ext")
	public void setExtends(Set<String> hsExtend) {
		this._hsExtend = hsExtend;
	}

	/**
	 * Marked JsonIgnore so it stays out of the JSON mapping; it adds to the current "ext" set.
	 */
	@JsonIgnore
	public void addExtends(String key) {
		this._hsExtend.add(key);
	}

	@JsonProperty("impl")
	public Set<String> getImplements() {
		return _hsImplement;
	}

	@JsonProperty("impl")
	public void setImplements(Set<String> hsImplement) {
		this._hsImplement = hsImplement;
	}

	@JsonIgnore
	public void addImplements(String key) {
		this._hsImplement.add(key);
	}

	@JsonProperty("extBy")
	public Set<String> getExtendsBy() {
		return _hsExtendBy;
	}

	@JsonProperty("extBy")
	public void setExtendsBy(Set<String> hsExtendBy) {
		this._hsExtendBy = hsExtendBy;
	}

	@JsonIgnore
	public void addExtendBy(String sExtendByType) {
		this._hsExtendBy.add(sExtendByType);
	}

	@JsonProperty("implBy")
	public Set<String> getImplementsBy() {
		return _hsImplementBy;
	}

	@JsonProperty("implBy")
	public void setImplementsBy(Set<String> hsImplementBy) {
		this._hsImplementBy = hsImplementBy;
	}

	@JsonIgnore
	public void addImplementBy(String sImplementType) {
		this._hsImplementBy.add(sImplementType);
	}

	@JsonProperty("ann")
	public Set<String> getAnnotations() {
		return _hsAnnotation;
	}

	@JsonProperty("ann")
	public void setAnnotations(Set<String> hsAnnotation) {
		this._hsAnnotation = hsAnnotation;
	}

	@JsonIgnore
	public void addAnnotation(String sAnnotationType) {
		this._hsAnnotation.add(sAnnotationType);
	}

	@JsonProperty("methods")
	public void setMethods(Map<String, SDMethod> hMethods) {
		this._hMethods = hMethods;
	}

	@JsonProperty("methods")
	public Map<String, SDMethod> getMethods() {
		return this._hMethods;
	}
	
	@JsonProperty("fields")
	public void setFields(Map<String, SDField> hFields) {
		this._hFields = hFields;
	}

	@JsonProperty("fields")
	public Map<String, SDField> getFields() {
		return this._hFields;
	}

	/**
	 * Exposed under the key "fuby", while the type's own users go under "uby".
	 */
	@JsonProperty("fuby")
	public Map<String, Set<SDFieldUsage>> getFieldsUsedBy() {
		return this._hFieldUsage;
	}

	@JsonProperty("fuby")
	public void setFieldsUsedBy(Map<String, Set<SDFieldUsage>> hFieldUsage) {
		this._hFieldUsage = hFieldUsage;
	}

	@JsonProperty("uby")
	public Set<String> getUsedBy() {
		return _hsUsedBy;
	}

	@JsonProperty("uby")
	public void setUsedBy(Set<String> hsUsedBy) {
		this._hsUsedBy = hsUsedBy;
	}

	@JsonIgnore
	public void appendUsedBy(String sUsedBy) {
		// The users set is a HashSet by default, so appending the same name twice keeps one entry.
		this._hsUsedBy.add(sUsedBy);
	}
}
