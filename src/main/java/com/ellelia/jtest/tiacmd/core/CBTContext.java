package com.ellelia.jtest.tiacmd.core;

import com.ellelia.jtest.tiacmd.core.resource.Resource;
import com.ellelia.jtest.tiacmd.core.test.Test;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared state for one change-based testing run. Existing resources, existing tests, failing tests
 * and the test id map are filled once by the pre-analysis. Modified resources, non-modified tests
 * and change-based tests are refilled on every analysis.
 */
public class CBTContext {

    // The input coverage.xml file path
	private final String coverageFilePath;
	
	// The file path that the context should be based from 
	private String filePath;

	// The test.xml file path
    private final String testFilePath;

    /*
     * A flag that determines if failing tests should be included as a test to run.
     */
    private final boolean runFailingTests;
    
    /*
     * A flag that determines if modified tests should be included as a test to run.
     */
    private final boolean runModifiedTests;

    /*
     * Resources from the coverage.xml file that were analyzed before any source
     * files were changed. This is the list of potentially affected resources.
     */
    private List<Resource> existingResources = new ArrayList<>();
    
    /*
     * Modified resources are existing resources that have been changed on disk.
     */
    private List<Resource> modifiedResources = new ArrayList<>();
    
    /*
     * Tests from the test.xml that existed prior to any changes being made
     */
    private List<Resource> existingTests = new ArrayList<>();

    /*
     * Tests that were not modified since they were last executed.
     */
    private List<Resource> nonModifiedTests = new ArrayList<>();

    /*
     * Ids of previously executed tests, keyed by location reference and id.
     */
    private Map<TestKey, String> existingTestIdsByLocRefs = new HashMap<>();

    /*
     * Tests that need to be included based on findings of other activities.
     */
    private Set<String> changeBasedTests = new HashSet<>();
    
    /*
     * Tests that failed in the last run.
     */
    private Set<String> failingTests = new HashSet<>();
    
    /*
     * A flag to indicate that the CBT pre-analysis has been performed.
     */
    private boolean ranPreAnalysis = false;

    
    public CBTContext(String coverageFilePath, String filePath) {
        // Without a test file, failing tests are not run and modified tests are.
        this(coverageFilePath, filePath, null, false, true);
    }
    
    public CBTContext(String coverageFilePath, String filePath, String testFilePath, boolean runFailingTests,
    		boolean runModifiedTests) {
        this.coverageFilePath = coverageFilePath;
        // Relative coverage and test file paths are resolved against this path each time they are
        // read, so changing it later moves them too.
        setFilePath(filePath);
        this.testFilePath = testFilePath;
        this.runFailingTests = runFailingTests;
        this.runModifiedTests = runModifiedTests;
    }

    /**
     * Sets the filePath that resources under the coverage.xml file reside under.
     * @param filePath 
     */
    public void setFilePath(String filePath) {
    	this.filePath = filePath;
    }

    /**
     * Indicates that the pre-analysis was already performed.
     * @return true or false
     */
    public boolean getRanPreAnalysis() {
        return this.ranPreAnalysis;
    }

    /**
     * Sets the ran CBT pre analysis flag.
     * @param ranPreAnalysis
     */
    public void setRanPreAnalysis(boolean ranPreAnalysis) {
    	this.ranPreAnalysis = ranPreAnalysis;     
    }
    
    /**
     * Resets the results of the CBT analysis.
     */
    public void resetCBTAnalysis() {
    	// Only the per-run results are replaced. Existing resources, existing tests, failing tests
    	// and the test id map from the pre-analysis are kept. The getters return the live
    	// collections, so a reference taken before the reset keeps the old contents.
    	this.modifiedResources = new ArrayList<>();
    	this.nonModifiedTests = new ArrayList<>();
    	this.changeBasedTests = new HashSet<>();
    }
    
    /**
     * Returns the coverageFilePath.
     * @return coverage file path
     */
    public String getCoverageFilePath() {
    	// A relative path is joined to filePath. For example, "/work" and "cov/coverage.xml" give
    	// "/work/cov/coverage.xml". A relative filePath is further resolved against the working
    	// directory.
    	if (Paths.get(this.coverageFilePath).isAbsolute()) {
    		return this.coverageFilePath;
    	}  	
    	return Paths.get(this.filePath, this.coverageFilePath).toAbsolutePath().toString();
    }
    
    /**
     * The file path where modified resources reside.
     * @return
     */    
    public String getFilePath( )
    {
        return this.filePath;
    }
    
    /**
     * Returns the testFilePath.
     * @return test file path
     */
    public String getTestFilePath() {
    	// Resolved the same way as the coverage file path.
    	if (Paths.get(this.testFilePath).isAbsolute()) {
    		return this.testFilePath;
    	}  	
    	return Paths.get(this.filePath, this.testFilePath).toAbsolutePath().toString();    
    }
    
    /**
     * Indicates if tests that failed in the last test run should be run.
     * @return true or false
     */
    public boolean isRunFailingTests() {
    	return this.runFailingTests;
    }

    /**
     * Indicates if modified tests should be run.
     * @return true or false
     */
    public boolean isRunModifiedTests() {
    	return this.runModifiedTests;
    }

    
    /**
     * Returns the list of existing resources that were found.
     * @return a list of resources
     */
    public List<Resource> getExistingResources() {
        return this.existingResources;
    }

    /**
     * Adds an existing resource. It may or may not be modified.
     * @param resource to add
     */
    public void addExistingResource(Resource resource) {
    	this.existingResources.add(resource);
    }
    

    
    /**
     * Returns the list of existing tests that were found.
     * @return a list of tests
     */
    public List<Resource> getExistingTests() {
        return this.existingTests;
    }

    /**
     * Adds an existing test. It may or may not be modified.
     * @param resource to add
     */
    public void addExistingTest(Resource resource) {
    	this.existingTests.add(resource);
    }
    
    /**
     * Returns the modified resources as a collection of resource ids.
     * @return a set of resource ids
     */
    public Set<String> getModifiedResourceIds() {
    	// This is a set, so resources sharing a locRef yield one id.
    	HashSet<String> locRefs = new HashSet<>();
    	for (Resource resource : getModifiedResources()) {
    		locRefs.add(resource.getLocRef());
    	}
        return locRefs;
        }

    /**
     * Returns the modified resources as a collection of resources from existing resources.
     * @return a list of resources
     */
    public List<Resource> getModifiedResources() {
        return this.modifiedResources;
        }

    /**
     * Adds a modified resource from an existing resource.
     * @param resource modified resource to add
     */
    public void addModifiedResource(Resource resource) {
    	this.modifiedResources.add(resource);
    }
    

    /**
     * Returns the non modified tests.
     * @return list of resources
     */
    public List<Resource> getNonModifiedTests() {
        return this.nonModifiedTests;
    	}

    /**
     * Add a non modified test, meaning that it has not changed since it was last executed.
     * @param resource to add
     */
	public void addNonModifiedTest(Resource resource) {
		this.nonModifiedTests.add(resource);
    }
	    	
    
    /**
     * Returns the collection of tests from other activities.
     * @return
     */
    public Set<String> getChangeBasedTests()
    {
        return changeBasedTests;
    }
    
    /**
     * Adds a test that should be run due to findings from other activities.
     * @param changeBasedTest
     */
    public void addChangeBasedTest(String changeBasedTest)
    {
        this.changeBasedTests.add(changeBasedTest);
    }

    /**
     * Returns the collection of tests that recently failed.
     * @return
     */
    public Set<String> getFailingTests()
    {
        return this.failingTests;
    }
    
    /**
     * Adds a test that failed in the last run.
     * @param failingTest
     */
    public void addFailingTest(String failingTest)
    {
        this.failingTests.add(failingTest);
    }
    
    /**
     * Returns the collection existing tests.
     * @return
     */
    public Map<TestKey, String> getExistingTestIdsByLocRefs()
    {
        return existingTestIdsByLocRefs;
    }

    public void setExistingTestIdsByLocRefs(Map<TestKey, String> existingTestIdsByLocRefs)
    {
        // A null map is ignored and the previous one is kept. Otherwise the given map itself is
        // stored.
        if (existingTestIdsByLocRefs != null)
            this.existingTestIdsByLocRefs = existingTestIdsByLocRefs;
    }
    
    /**
     * Returns a collection of tests that are to be excluded because they were not modified but exist.
     */
    public Collection<Test> getTestsToExclude() {
    	// Only get those that have not been modified
    	Map<String, Test> nonModifiedTestIds = new HashMap<String, Test>();
    	// Keyed by fully qualified name, so ids naming the same test collapse into one entry.
    	for (Resource resource : this.nonModifiedTests) {
    		
    		// Find all entries for each locRef and add them as possible tests to exclude
			Set<TestKey> existingLocRefs = getTestKeysByLocRef(existingTestIdsByLocRefs.keySet(), resource.getLocRef());
			for (TestKey existingLocRef : existingLocRefs) {
				String testId = existingTestIdsByLocRefs.get(existingLocRef);
				Test test = new Test(testId);
				nonModifiedTestIds.put(test.getFullyQualifiedName(), test);
			}    	   		
    	}
    	
    	// Remove from list those that help determine coverage based on other factors
    	for (String changeBasedTestId : changeBasedTests) {
    		Test test = new Test(changeBasedTestId);
    		nonModifiedTestIds.remove(test.getFullyQualifiedName());
    	}
    	
    	// If failing tests are run, be sure they are included as well
    	if (this.runFailingTests)  {
    		for (String failingTestId : failingTests) {
    			Test test = new Test(failingTestId);
	    		nonModifiedTestIds.remove(test.getFullyQualifiedName());
	    	}
    	}
    	return nonModifiedTestIds.values();
    }
    
    /**
     * Returns a collection of tests that should be included because they were either added as change based tests 
     * or have been failing (if that option is enabled).
     * @return
     */
    public Collection<Test> getTestsToInclude() {
    	List<Test> tests = new ArrayList<>();
    	// Duplicates are dropped by raw id string, not by fully qualified name. The order of the
    	// result is not defined.
    	Set<String> testIds = new HashSet<>();
    	for (String changeBasedTestId : this.changeBasedTests) {
    		testIds.add(changeBasedTestId);
    	}
    	    	
    	if (this.runFailingTests)  {
			for (String failingTestId : this.failingTests) {
	        	testIds.add(failingTestId);
	    	}
    	}
    	
    	for (String testId : testIds) {
        	tests.add(new Test(testId));
    	}
    	
    	return tests;
    }
        
    /**
     * A convenience routine to return the test keys for a given location reference.
     * @param keySet the keys locRef/testID key pair
     * @param locRef the location reference (for a resource)
     * @return the set of test keys for the given locRef
     */
	public static final Set<TestKey> getTestKeysByLocRef(Set<TestKey> keySet, String locRef) {
		// Linear scan over all keys. An absent locRef yields an empty set.
		Set<TestKey> testIds = new HashSet<>();
		for (TestKey testId : keySet) {
			if (testId.getLocRef().equals(locRef)) {
				testIds.add(testId);
			}
		}
		return testIds;
	}

    
}
