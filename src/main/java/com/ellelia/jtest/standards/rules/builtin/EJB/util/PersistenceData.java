package com.ellelia.jtest.standards.rules.builtin.EJB.util;

/**
 * The per entry information from persistence.xml.
 * <p/>
 * 
 */
public class PersistenceData {
	private final String _persistenceClass;
	private String _idClass;
	private String _packageName;

	PersistenceData(String persistenceClass) {
		_persistenceClass = persistenceClass;
	}

	void setIdClass(String idClass) {
		_idClass = idClass;
	}

	void setPackageName(String packageName) {
		_packageName = packageName;
	}

	/**
	 * Prefixes the package when it is set. For example, package "p.q" and class "Order" give
	 * "p.q.Order"; otherwise the class text is returned unchanged.
	 */
	String getPersistenceClass() {
		if (_packageName != null) {
			return _packageName + '.' + _persistenceClass;
		}
		return _persistenceClass;
	}

	/**
	 * Return the fully qualified class name specified as &lt;id-class&gt;.
	 */
	public String getIdClass() {
		if (_packageName != null && _idClass != null) {
			return _packageName + '.' + _idClass;
		}
		return _idClass;
	}
}
