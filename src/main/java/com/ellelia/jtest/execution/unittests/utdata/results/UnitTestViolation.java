/*
 * Describes one failure found while running a test: its message, source location, throwable,
 * category id and the test event it belongs to. The test-case id is not stored; it is read from
 * the referenced event on every call. setReferenceTest must therefore run before getTestCaseId,
 * getTestId, toString, equals or hashCode, which all reach the event through getTestCaseId.
 */
package com.ellelia.jtest.execution.unittests.utdata.results;

import com.ellelia.jtest.execution.unittests.utdata.definitions.AbstractEvent;
import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IThrowable;
import com.ellelia.xtest.results.api.IUnitTestViolation;

import java.util.Objects;
import java.util.Set;

public class UnitTestViolation extends AbstractResult implements IUnitTestViolation {
    
    private String _sMessage;
    private IResultLocation _location;
    private IThrowable _throwable;
    private String _sCategoryId;
    /**
     * The event this violation belongs to; the source of the test-case id.
     */
    private AbstractEvent _aeTest;
    
    public void setReferenceTest(AbstractEvent _aeTest) {
        this._aeTest = _aeTest;
    }
    
    public AbstractEvent getReferenceTest() {
        return _aeTest;
    }
    
    public void setMessage(String _sMessage) {
        this._sMessage = _sMessage;
    }
    
    public void setLocation(IResultLocation _location) {
        this._location = _location;
    }
    
    public void setThrowable(IThrowable _throwable) {
        this._throwable = _throwable;
    }
    
    public void setCategoryId(String _sCategoryId) {
        this._sCategoryId = _sCategoryId;
    }
    
    @Override
    public String getMessage() {
        return this._sMessage;
    }

    public String getLanguageId() {
        // Fixed language id; every violation built here is reported as Java.
        return "java";
    }

    public String getAnalyzerId() {
        return "com.ellelia.jtest.unittests.analyzers.UTDataAnalyzer";
    }

    @Override
    public IResultLocation getResultLocation() {
        return this._location;
    }

    public String getTestCaseId() {
        // Throws a NullPointerException when no reference test has been set.
        return getReferenceTest().getId();
    }

    public String getCategoryId() {
        return this._sCategoryId;
    }

    public String getTestId() {
        // The test id and the test-case id are the same value here.
        return this.getTestCaseId();
    }

    public Set<String> getProperties() {
        return null;
    }
    
    @Override
    public String toString() {
        return "UnitTestViolation [_sMessage=" + this._sMessage + ", _sTestCaseId=" + this.getTestCaseId()
                 + ", _location=" + this._location + ", _sCategoryId=" + this._sCategoryId
                + ']';
    }
    
    public IThrowable getThrowable() {
        return this._throwable;
    }
    
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UnitTestViolation that = (UnitTestViolation) o;
        // Compares the referenced event's id rather than the event itself, so violations whose
        // events differ but share an id and the other four fields are equal.
        return Objects.equals(_sMessage, that._sMessage)
                && Objects.equals(getTestCaseId(), that.getTestCaseId())
                && Objects.equals(_location, that._location) && Objects.equals(_throwable, that._throwable)
                && Objects.equals(_sCategoryId, that._sCategoryId);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same five values equals compares, keeping the two consistent.
        return Objects.hash(_sMessage, getTestCaseId(), _location, _throwable, _sCategoryId);
    }

}
