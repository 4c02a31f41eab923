/*
 * Indexes collected methods and types against the registered enum constants of IGlobalsAPI: method
 * names, parameter types and implemented interfaces. The constructor loads the registered names
 * and interface types, and processMethod and processImplementedInterface then record ids as the
 * caller feeds them. Each getPTMFIds overload answers one kind of lookup from the matching map.
 * processMethod always forwards to processParameter, so every non-null method id is also checked
 * for registered parameter types.
 */
package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.globals.api.IGlobalsAPI;
import com.ellelia.jtest.globals.util.PTMFId;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class RegisteredDataMapper {

	/**
	 * Lookup from a method name to its registered constant; if two constants shared a name, the
	 * later one in declaration order would win.
	 */
	private Map<String, IGlobalsAPI.EMethodName> _hRegisteredMethodNames = new HashMap<>();
	private Map<String, Set<PTMFId>> _hMethodToPTMFIds;

	private Map<String, Set<PTMFId>> _hParameterToPTMFIds;

	private Set<String> _hsRegisteredInterfaceImplementation;
	private Map<String, Set<PTMFId>> _hInterfaceToPTMFIds;

	public RegisteredDataMapper() {
		Arrays.stream(IGlobalsAPI.EMethodName.values()).forEach((IGlobalsAPI.EMethodName eMethodName) -> {
			_hRegisteredMethodNames.put(eMethodName.sMethodName, eMethodName);
		});
		this._hMethodToPTMFIds = new TreeMap<>();
		this._hParameterToPTMFIds = new TreeMap<>();
		this._hInterfaceToPTMFIds = new TreeMap<>();

		_hsRegisteredInterfaceImplementation = new TreeSet<>();
		Arrays.stream(IGlobalsAPI.EInterfaceImplementation.values()).forEach((IGlobalsAPI.EInterfaceImplementation eInterface) -> {
			_hsRegisteredInterfaceImplementation.add(eInterface.sFQType);
		});
	}

	/**
	 * If sMethodName or ptmfId is NULL, nothing is done
	 */
	public void processMethod(final String sMethodName, final PTMFId ptmfId, final String sNameWithParamsSignature) {
		if (sMethodName == null || ptmfId == null) {
			return;
		}

		if (_hRegisteredMethodNames.containsKey(sMethodName)) {
			// A registered name alone is not enough: the constant's filter must also accept the
			// full name-with-parameters signature before the id is recorded.
			if (_hRegisteredMethodNames.get(sMethodName).signatureWithParamsRegexFilter.test(sNameWithParamsSignature)) {
				Set<PTMFId> hsTypes = _hMethodToPTMFIds.get(sMethodName);
				if (hsTypes == null) {
					hsTypes = new HashSet<>();
					_hMethodToPTMFIds.put(sMethodName, hsTypes);
				}
				hsTypes.add(ptmfId);
			}
		}

		// Runs even for unregistered or filtered-out names, so parameter indexing does not depend
		// on the method-name registration.
		processParameter(ptmfId);
	}

	/**
	 * If eMethodName is NULL, an empty Collection will be returned
	 */
	public Collection<PTMFId> getPTMFIds(final IGlobalsAPI.EMethodName eMethodName) {
		if (eMethodName == null) {
			return Collections.emptyList();
		}

		if (!_hMethodToPTMFIds.containsKey(eMethodName.sMethodName)) {
			return Collections.emptyList();
		} else {
			// An unmodifiable view of the stored set, so later additions show through to callers
			// that hold it.
			return Collections.unmodifiableCollection(_hMethodToPTMFIds.get(eMethodName.sMethodName));
		}
	}

	/**
	 * If ptmfId is NULL, nothing is done
	 */
	public void processParameter(final PTMFId ptmfId) {
		if (ptmfId == null) {
			return;
		}

		// Ids without a method part, such as type-only ids, have no parameters to scan.
		if (ptmfId.oMethod.isEmpty()) {
			return;
		}

		String sMethodSignature = ptmfId.oMethod.get();

		for (IGlobalsAPI.EParameter eParam : IGlobalsAPI.EParameter.values()) {
			// A plain substring test on the whole method signature, not a parse of the parameter
			// list, and one id can be filed under several parameter types.
			if (sMethodSignature.contains(eParam.sFQType)) {
				Set<PTMFId> hsTypes = _hParameterToPTMFIds.get(eParam.sFQType);
				if (hsTypes == null) {
					hsTypes = new HashSet<>();
					_hParameterToPTMFIds.put(eParam.sFQType, hsTypes);
				}
				hsTypes.add(ptmfId);
			}
		}
	}

	/**
	 * If eParameter is NULL, an empty Collection will be returned
	 */
	public Collection<PTMFId> getPTMFIds(final IGlobalsAPI.EParameter eParameter) {
		if (eParameter == null) {
			return Collections.emptyList();
		}

		if (!_hParameterToPTMFIds.containsKey(eParameter.sFQType)) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableCollection(_hParameterToPTMFIds.get(eParameter.sFQType));
		}
	}

	/**
	 * If sFQInterface or sFQType is NULL, nothing is done
	 */
	public void processImplementedInterface(final String sFQInterface, final String sFQType) {
		if (sFQInterface == null || sFQType == null) {
			return;
		}

		if (_hsRegisteredInterfaceImplementation.contains(sFQInterface)) {
			Set<PTMFId> hsTypes = _hInterfaceToPTMFIds.get(sFQInterface);
			if (hsTypes == null) {
				hsTypes = new HashSet<>();
				_hInterfaceToPTMFIds.put(sFQInterface, hsTypes);
			}
			// Only the implementing type is stored, as a type-only id without a project or method.
			hsTypes.add(PTMFId.builder()
				          .type(sFQType)
				          .build());
		}
	}

	/**
	 * If eInterfaceImplementation is NULL, an empty Collection will be returned
	 */
	public Collection<PTMFId> getPTMFIds(IGlobalsAPI.EInterfaceImplementation eInterfaceImplementation) {
		if (eInterfaceImplementation == null) {
			return Collections.emptyList();
		}

		if (!_hInterfaceToPTMFIds.containsKey(eInterfaceImplementation.sFQType)) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableCollection(_hInterfaceToPTMFIds.get(eInterfaceImplementation.sFQType));
		}
	}
}
