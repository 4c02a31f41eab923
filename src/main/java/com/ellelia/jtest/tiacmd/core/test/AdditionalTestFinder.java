package com.ellelia.jtest.tiacmd.core.test;

import com.ellelia.jtest.tiacmd.core.CBTContext;
import com.ellelia.jtest.tiacmd.core.TestKey;
import com.ellelia.jtest.tiacmd.core.resource.Resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the test file twice: first to collect test ids keyed by location and mark failing tests,
 * then to record the class locations those tests live in.
 */
public class AdditionalTestFinder {
	public static final String DOLLAR = "$";
	public static final String LEFT_PARENTHESIS = "(";
	private final Logger LOGGER = LoggerFactory.getLogger(AdditionalTestFinder.class);

	/**
	 * Constructor
	 * 
	 * @param context the context
	 */
	public AdditionalTestFinder(CBTContext context) {
	}

	/**
	 * Add all tests not associated with coverage data.
	 * 
	 * @param context
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void parseForTestElements(CBTContext context)
			throws ParserConfigurationException, SAXException, IOException {
		// Create a "parser factory" for creating SAX parsers
		SAXParserFactory spfac = SAXParserFactory.newInstance();
		// Do not resolve external entities
		spfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// Now use the parser factory to create a SAXParser object
		SAXParser sp = spfac.newSAXParser();

		// Keyed by locRef plus derived class id, valued by the test id; handed to the context only
		// after the parse completes.
		Map<TestKey, String> testIdsByLocRefs = new HashMap<TestKey, String>();
		DefaultHandler testFileHandler = new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("Test".equals(qName)) {
					String locRef = attributes.getValue("locRef");
					String testId = attributes.getValue("id");
					String testName = attributes.getValue("name");
					// The id attribute must be present, since createClassId calls methods on it.
					testIdsByLocRefs.put(new TestKey(locRef, createClassId(testId, testName, locRef)), testId);
					String fail = attributes.getValue("fail");
					String incomplete = attributes.getValue("err");

					// if the test has failures or/and is not complete, put into
					// the failing test list
					if ((fail != null && !"0".equals(fail))) {
						context.addFailingTest(testId);
						LOGGER.debug("Failing Test testId = " + testId);
					}
					if (incomplete != null && !"0".equals(incomplete)) {
						context.addFailingTest(testId);
						LOGGER.debug("Incomplete Test testId = " + testId);
					}
				}
			}
		};

		ByteArrayInputStream testBis = new ByteArrayInputStream(getBytes(context.getTestFilePath()));
		// Finally, tell the parser to parse the input and notify the handler
		try {
			sp.parse(testBis, testFileHandler);
		} finally {
			testBis.close();
		}
		// parseForLocElements reads this map back from the context, so this method must run first.
		context.setExistingTestIdsByLocRefs(testIdsByLocRefs);
	}

	/**
	 * For ids with a nested-class marker, strips the test name and one separator char. Example: id
	 * "p.A$B.t1" with name "t1" gives "p.A$B"; name "t1(int)" is trimmed to "t1" and gives the
	 * same. Ids without "$" fall back to locRef.
	 */
	String createClassId(String testId, String testName, String locRef) {
		if (!testId.contains(DOLLAR)) {
			return locRef;
		}
		if (testId.endsWith(testName)) {
			return testId.substring(0, testId.length() - testName.length() - 1);
		}
		int parenIndex = testName.indexOf(LEFT_PARENTHESIS);
		String pureTestName = parenIndex < 0 ? testName : testName.substring(0, parenIndex);
		if (testId.endsWith(pureTestName)) {
			return testId.substring(0, testId.length() - pureTestName.length() - 1);
		}
		return locRef;
	}

    /**
     * Add all class locations whose locRef matches one of the existing tests.
     *
     * @param context
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private void parseForLocElements(CBTContext context) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory spfac = SAXParserFactory.newInstance();
		// Do not resolve external entities
		spfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spfac.newSAXParser();

		final Map<TestKey, String> testIdsByLocRefs = context.getExistingTestIdsByLocRefs();
		DefaultHandler secondHandler = new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				if ("Loc".equals(qName)) {
					String locRef = attributes.getValue("locRef");
					// Matches on locRef alone, ignoring the class id half of the key; each Loc
					// costs a linear scan over all keys.
					if (isLocRefExisting(testIdsByLocRefs.keySet(), locRef)) {
						String uriAttribute = attributes.getValue("uri");
						String hashAttribute = attributes.getValue("hash");
						// A missing or non-numeric hash attribute leaves hash at 0, because
						// Integer.parseInt throws NumberFormatException in both cases.
						int hash = 0;
	
						try {
							hash = Integer.parseInt(hashAttribute);
						} catch (NumberFormatException e) {
							// Do nothing, as parse failed
						}

						Resource existingTest = new Resource(uriAttribute, hash, locRef);
						context.addExistingTest(existingTest);
						LOGGER.debug("Loc locRef = " + locRef);
					}
				}
			}
		};

		// The file is read from disk again rather than reusing the bytes from the first pass.
		ByteArrayInputStream secondTestBis = new ByteArrayInputStream(getBytes(context.getTestFilePath()));
		// Finally, tell the parser to parse the input and notify the handler
		try {
			sp.parse(secondTestBis, secondHandler);
		} finally {
			secondTestBis.close();
		}
	}

	/**
     * Parse test file to add all tests not associated with coverage data and then
     * parse again to add all the class locations not associated with coverage data.
     * The first parse is needed to determine all the test locrefs, and then the second
     * parse uses that results to determine if the class could contain a test, and if 
     * so to add it to the change based test class results.
     * 
	 * @param context the context
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void getTests(CBTContext context) throws ParserConfigurationException, SAXException, IOException {
		// Order matters: the second parse filters Loc elements by the locRefs the first parse
		// stored in the context.
		parseForTestElements(context);
		parseForLocElements(context);
	}
	
	/**
	 * Returns byte array of input file
	 * 
	 * @param testFilePath the input file
	 * @return byte array
	 */
	private static byte[] getBytes(String testFilePath) throws IOException {
		Path path = Paths.get(testFilePath);
		return Files.readAllBytes(path);
	}

	private static final boolean isLocRefExisting(Set<TestKey> keySet, String locRef) {
		for (TestKey testId : keySet) {
			if (testId.getLocRef().equals(locRef)) {
				return true;
			}
		}
		
		return false;
	}
}
