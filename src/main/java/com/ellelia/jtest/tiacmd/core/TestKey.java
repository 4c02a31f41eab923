/*
 * Immutable pair of a location reference and a test id that keys the context's map of existing
 * test ids.
 */
package com.ellelia.jtest.tiacmd.core;

import java.util.Objects;

public class TestKey {
	
	private final String _locRef;
	private final String _longId;
	
	public TestKey(String locRef, String id) {
		this._locRef = locRef;
		this._longId = id;
	}
	
	public String getLocRef() {
		return this._locRef;
	}
	
	public String getLongId() {
		return this._longId;
	}

    /**
     * Both fields must match, and either may be null; hashCode hashes the same pair so HashMap
     * lookups agree with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        TestKey testId = (TestKey) o;
        return Objects.equals(_locRef, testId._locRef) && Objects.equals(_longId, testId._longId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_locRef, _longId);
    }
}
