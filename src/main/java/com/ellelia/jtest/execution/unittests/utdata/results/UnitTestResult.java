/*
 * Holds the outcome of one unit test run: its test definition event, status, message, start and
 * execution times, plus collections of violations, per-test-case results and test cases that
 * failed an assumption. Callers fill it through the setters and add methods, then read it back
 * through the IExecutionResult getters, which mostly return the stored fields as they are.
 * Identity rests on the message and the test definition only, so two results that differ in
 * status, times or violations still compare equal.
 */
package com.ellelia.jtest.execution.unittests.utdata.results;

import com.ellelia.jtest.execution.unittests.utdata.definitions.TestCaseDefinition;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITestCaseDetail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class UnitTestResult extends AbstractResult implements IExecutionResult {

    private String _sMessage;
    
    private TestDefinitionEvent _testDefinition;
    private IExecutionResult.Status _testStatus;
    private Long _startTime;
    private Long _executionTime;
    
    /**
     * A list keeps violations in insertion order and allows duplicates, while the two sets below
     * drop any entry equal to one they already hold.
     */
    private final List<UnitTestViolation> _cUnitTestViolation;
    private final Set<TestCaseViolation> _hsUnitTestCaseViolation;
    private final List<TestCaseResult> _cTestCaseResult;
    
    /**
     * Test cases that failed an assumption; being a set, adding an equal definition twice keeps
     * one entry.
     */
    private final Set<TestCaseDefinition> _hsAassumptionFailureTestCase;
    private TestDefinitionEvent _assumptionFailureTest;
    
    public UnitTestResult()
    {
        _cUnitTestViolation = new ArrayList<UnitTestViolation>();
        _hsUnitTestCaseViolation = new HashSet<TestCaseViolation>();
        _cTestCaseResult = new ArrayList<TestCaseResult>();
        _hsAassumptionFailureTestCase = new HashSet<TestCaseDefinition>();
    }
    
    /**
     * Returns the live set, not a copy, so changes made by the caller show up in this result.
     */
    public Set<TestCaseDefinition> getAssumptionFailureTestCase() {
        return _hsAassumptionFailureTestCase;
    }

    public void addAssumptionFailureTestCase(TestCaseDefinition assumptionFailureTestCase) {
        _hsAassumptionFailureTestCase.add(assumptionFailureTestCase);
    }

    public TestDefinitionEvent getAssumptionFailureTest() {
        return _assumptionFailureTest;
    }

    public void setAssumptionFailureTest(TestDefinitionEvent assumptionFailureTest) {
        this._assumptionFailureTest = assumptionFailureTest;
    }
    
    /**
     * Returns the live set of test-case violations, so callers can read or change it directly.
     */
    public Set<TestCaseViolation> getUnitTestCaseViolationList() {
        return _hsUnitTestCaseViolation;
    }
    
    /**
     * Adding a violation equal to one already held leaves the set unchanged.
     */
    public void addUnitTestCaseViolationList(TestCaseViolation unitTestCaseViolation) {
        _hsUnitTestCaseViolation.add(unitTestCaseViolation);
    }
    
    /**
     * The test case results of this test result.
     * @return
     *  List of test case results.
     */
    public List<TestCaseResult> getTestCaseResultList()
    {
      return _cTestCaseResult;
    }

    public void addTestCaseResultList(TestCaseResult testCaseResult)
    {
      _cTestCaseResult.add(testCaseResult);
    }
    
    /**
     * The test violations of this result.
     * @return
     *  List of test violations.
     */
    public List<UnitTestViolation> getUnitTestViolationList()
    {
      return _cUnitTestViolation;
    }

    public void addUnitTestViolationList(UnitTestViolation unitTestViolation)
    {
        _cUnitTestViolation.add(unitTestViolation);
    }
	
	public void setMessage(String message) {
		this._sMessage = message;
	}
	
	public void setTestDefinition(TestDefinitionEvent testDefinition) {
		this._testDefinition = testDefinition;
	}
	
	public void setTestStatus(IExecutionResult.Status testStatus) {
		this._testStatus = testStatus;
	}
	
	public void setStartTime(Long startTime) {
		this._startTime = startTime;
	}
	
	public void setExecutionTime(Long executionTime) {
		this._executionTime = executionTime;
	}

	@Override
	public String getAnalyzerId()
	  {
	    // Same analyzer id as UnitTestViolation returns, so results and their violations report
	    // under one analyzer.
	    return "com.ellelia.jtest.unittests.analyzers.UTDataAnalyzer";
	  }
	
	@Override
	public TestDefinitionEvent getTest() {
		return this._testDefinition;
	}
	
	@Override
	public boolean equals(Object o)
	  {
	    if(this == o)
	    {
	      return true;
	    }
	    if(o == null || this.getClass() != o.getClass())
	    {
	      return false;
	    }
	    UnitTestResult that = (UnitTestResult)o;
	    // Status, times and the three collections take no part in equality; for example, a passed
	    // and a failed result with the same definition and a null message are equal.
	    return Objects.equals(this._sMessage, that._sMessage) &&
	           Objects.equals(this._testDefinition, that._testDefinition);
	   
	  }

	  @Override
	  public int hashCode()
	  {
		  // Hashing on the definition alone stays consistent with equals, since equal results
		  // share the same definition; a missing definition hashes to 0.
		  if (this._testDefinition == null) {
			  return 0;
		  }
		  
		  return this._testDefinition.hashCode();
	  }
	  
	  @Override
	  public String toString()
	  {
	    return "UnitTestResult{" + "_sMessage='" + this._sMessage + '\''
	        + ", _testDefinition=" + this._testDefinition + ", _testStatus=" + this._testStatus
	        + ", _startTime=" + this._startTime + ", _executionTime=" + this._executionTime
	        + ", unitTestViolationList=" + this._cUnitTestViolation + ", unitTestCaseViolationList="
	        + this._hsUnitTestCaseViolation + ", testCaseResultList=" + this._cTestCaseResult + '}';
	  }

	  @Override
	  public String getTestCaseId()
	  {
	    // Reads through the definition, so this throws a NullPointerException if setTestDefinition
	    // was never called.
	    return this._testDefinition.getId();
	  }
	  
	  @Override
	  public String getTestCaseName()
	  {
	    return this._testDefinition.getName();
	  }

	  @Override
	  public ITestCaseDetail[] getDetails()
	  {
	    // Callers get null here, not an empty array, and must check for it.
	    return null;
	  }

	  @Override
	  public Set<String> getProperties()
	  {
	    return null;
	  }

	  @Override
	  public Status getStatus()
	  {
	    // Null until setTestStatus is called.
	    return this._testStatus;
	  }

	  @Override
	  public Long getStartTime()
	  {
	    return this._startTime;
	  }

	  @Override
	  public Long getExecutionTime()
	  {
	    return this._executionTime;
	  }

	  @Override
	  public String getMessage()
	  {
	    return this._sMessage;
	  }
}
