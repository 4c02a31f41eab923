/*
 * Collects what was gathered about one compilation unit: project, package and resource names, the
 * types it declares, its imports, the types it uses, and maps of used methods and fields. All
 * collection fields start null and are filled only through setters, so callers must null-check
 * what the getters return. The project, package and resource names and the per-type used-types map
 * are bound by Jackson to the JSON keys "project", "package", "resource" and "utypes". Each setter
 * stores the caller's object by reference, so later changes to a passed collection show through
 * the matching getter.
 */
package com.ellelia.jtest.globals.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CUEntry {

	private String _sCreationTag = null;

	private String _sProjectName = null;
	private String _sPackageName = null;
	private String _sResourceName = null;	
		
	private Set<String> _hsTypes = null;	
	private Set<String> _hsAllTypes = null;	
	/**
	 * Per-type details for the types of this unit, each carrying its own methods, fields,
	 * annotations and inheritance map.
	 */
	private List<CUType> _cCUTypes = null;	
	
	private Set<String> _hsImports = null;	
	
	private Set<String> _hsUsedTypes = null;
	/**
	 * Map from a type name to the names of types it uses. It is serialised as "utypes" and is kept
	 * apart from the flat _hsUsedTypes set, which has its own accessors.
	 */
	private Map<String, Set<String>> _hTypeToUsedTypes = null;
	
	/**
	 * Map from a key string to a set of CUMethodUsage records. Set membership relies on
	 * CUMethodUsage.equals, which compares the method id and the called type.
	 */
	private Map<String, Set<CUMethodUsage>> _hProjClassToMethods = null;	
	/**
	 * Map from a field id string to its CUFieldUsage records. Set membership relies on
	 * CUFieldUsage.equals and hashCode, which compare all six attributes.
	 */
	private Map<String, Set<CUFieldUsage>> _hFieldIdToFieldUsages = null;	

	
	public CUEntry() {
		// Stamps the entry with the current epoch time in milliseconds, turned into a decimal
		// string.
		_sCreationTag = System.currentTimeMillis() + "";
				
	}
	
	
	public void setTypes(Set<String> hsTypes) {
		_hsTypes = hsTypes;
	}

	public Set<String> getTypes() {
		return _hsTypes;
	}
	
	
	public void setImports(Set<String> hsImports) {
		_hsImports = hsImports;
	}
	
	
	public void setCUTypes(List<CUType> cCUTypes) {
		_cCUTypes = cCUTypes;
	}
	
	public List<CUType> getCUTypes() {
		return _cCUTypes;
	}

		
	public Set<String> getImports() {
		return _hsImports;
	}
	

	public void setUsedTypes(Set<String> hsUsedTypes) {
		_hsUsedTypes = hsUsedTypes;
	}

	public Set<String> getAllTypes() {
		return _hsAllTypes;
	}
	
	public void setAllTypes(Set<String> hsAllTypes) {
		_hsAllTypes = hsAllTypes;
	}
	
	public Set<String> getUsedTypes() {
		return _hsUsedTypes;
	}
	
	
	public void setUsedMethods(Map<String, Set<CUMethodUsage>> hProjClassToMethods) {
		_hProjClassToMethods = hProjClassToMethods;
	}	
	
	public Map<String, Set<CUMethodUsage>> getUsedMethods() {
		return _hProjClassToMethods;
	}	
	

	public void setUsedFields(Map<String, Set<CUFieldUsage>> fields) {
		_hFieldIdToFieldUsages = fields;
	}
	
	public Map<String, Set<CUFieldUsage>> getUsedFields() {
		return _hFieldIdToFieldUsages;
	}
	
	
	public void store(ByteArrayOutputStream baos) throws IOException {
	}

	
	
	// *** jackson setters and getters ***
	
	@JsonProperty("project")
	public void setProjectName(String sProjectName) {
		_sProjectName = sProjectName;
	}
	
	@JsonProperty("project")
	public String getProjectName() {
		return _sProjectName;
	}
	
	
	@JsonProperty("package")
	public void setPackageName(String sPackageName) {
		_sPackageName = sPackageName;
	}
	
	@JsonProperty("package")
	public String getPackageName() {
		return _sPackageName;
	}
	
	
	@JsonProperty("resource")
	public void setResourceName(String sResourceName) {
		_sResourceName = sResourceName;
	}
	
	@JsonProperty("resource")
	public String getResourceName() {
		return _sResourceName;
	}
	
	
	/**
	 * This is the per-type map, distinct from setUsedTypes(Set), and Jackson binds it to "utypes".
	 */
	@JsonProperty("utypes")	
	public void setUsedTypes2(Map<String, Set<String>> hTypeToUsedTypes) {	
		_hTypeToUsedTypes = hTypeToUsedTypes;
	}
	
	@JsonProperty("utypes")	
	public Map<String, Set<String>> getUsedTypes2() {	
		return _hTypeToUsedTypes;
	}
	
}
