/*
 * Drives change-based test analysis over one shared CBTContext, which every finder reads and
 * fills. The first runAnalysis call runs a pre-analysis that loads existing resources from the
 * coverage file and tests through AdditionalTestFinder, then marks the context as done. Every call
 * then finds modified resources and non-modified tests on disk and passes the context to
 * TestToRunFinder. Later calls skip the pre-analysis and only clear the per-run results, so the
 * existing resources, existing tests and failing tests loaded the first time are reused.
 */
package com.ellelia.jtest.tiacmd.core;

import com.ellelia.jtest.tiacmd.core.resource.ExistingResourceFinder;
import com.ellelia.jtest.tiacmd.core.resource.ModifiedResourceFinder;
import com.ellelia.jtest.tiacmd.core.test.AdditionalTestFinder;
import com.ellelia.jtest.tiacmd.core.test.TestToRunFinder;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CBTController {

	private final CBTContext context;
    private final Logger LOGGER = LoggerFactory.getLogger(CBTController.class);

	public CBTController(CBTContext context) {
		this.context = context;
	}
	
	public void runAnalysis() throws ParserConfigurationException, SAXException, IOException {
		
		if (!this.context.getRanPreAnalysis()) {
		  runPreAnalysis();
		}
		else {
			// Clears modified resources, non-modified tests and change-based tests; without this a
			// second run would append to the first run's lists.
			this.context.resetCBTAnalysis();
		}

		runCBTAnalysis();
	}
	
    private void runCBTAnalysis() throws IOException, ParserConfigurationException, SAXException {
		// Must come after the pre-analysis, because the constructor captures the context's
		// existing resource and test lists that files on disk are matched against.
		ModifiedResourceFinder modifiedFinder =  new ModifiedResourceFinder(this.context);
        modifiedFinder.findModifiedResources(this.context);
        LOGGER.debug(("ModifiedResourceFinder: number of modified resources = " + this.context.getModifiedResources().size()));
        LOGGER.debug(("ModifiedResourceFinder: number of non-modified tests = " + this.context.getNonModifiedTests().size()));

		TestToRunFinder testFinder = new TestToRunFinder(this.context);
		testFinder.getTests(this.context);
        LOGGER.debug("TestToRunFinder: number of changed based tests = " + this.context.getChangeBasedTests().size());
	}

	private void runPreAnalysis() throws ParserConfigurationException, SAXException, IOException {
		ExistingResourceFinder finder = new ExistingResourceFinder(this.context);
		finder.findExistingResources(this.context);
        LOGGER.debug(("ExistingResourceFinder: number of existing resources = " + this.context.getExistingResources().size()));
        
		AdditionalTestFinder additionalTestFinder =  new AdditionalTestFinder(this.context);
        additionalTestFinder.getTests(this.context);
        LOGGER.debug(("AdditionalTestFinder: number of failing tests = " + this.context.getFailingTests().size()));
        LOGGER.debug(("AdditionalTestFinder: number of existing tests = " + this.context.getExistingTests().size()));
        
        this.context.setRanPreAnalysis(true);
	}
}
