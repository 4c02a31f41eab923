package com.ellelia.jtest.tiacmd.core.test;

import com.ellelia.jtest.tiacmd.core.CBTContext;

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
 * Makes a single pass over the coverage file, collecting the tests whose coverage touches a
 * modified resource.
 */
public class TestToRunFinder {

	private final Logger LOGGER = LoggerFactory.getLogger(TestToRunFinder.class);
	/**
	 * Maps testRef to test id. It is never cleared, so entries persist across getTests calls.
	 */
	Map<String, String> _hsTestsMap = new HashMap<String, String>();
	
	/**
	 * Constructor
	 * 
	 * @param context the context
	 */
	public TestToRunFinder(CBTContext context) {
	}

	/**
	 * Parse the coverage file that matches the modified resource files.
	 * 
	 * @param context the context
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void getTests(final CBTContext context) throws ParserConfigurationException, SAXException, IOException {
		final Set<String> locRefIds = context.getModifiedResourceIds();
		// Create a "parser factory" for creating SAX parsers
		SAXParserFactory spfac = SAXParserFactory.newInstance();
		// Do not resolve external entities
		spfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Now use the parser factory to create a SAXParser object
		SAXParser sp = spfac.newSAXParser();
		DefaultHandler coverageFileHandler = new DefaultHandler() {
			// True only between the start and end of a CvgData element whose locRef is modified;
			// CtxCvg outside such a block is ignored.
			boolean isModifiedResource = false;
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {

				// Refs are resolved as each CtxCvg is seen, so a Test element must come before any
				// CtxCvg that references it.
				if ("Test".equals(qName)) {
					String testRef = attributes.getValue("testRef");
					String id = attributes.getValue("id");
					if (testRef != null && id != null)
						_hsTestsMap.put(testRef, id);
				} else if ("CvgData".equals(qName)) {
					String locRef = attributes.getValue("locRef");
					if (locRefIds.contains(locRef)) {
						isModifiedResource = true;
					}
				} else if (isModifiedResource && "CtxCvg".equals(qName)) {
					// get the test id
					String testId = attributes.getValue("test");
					// A direct test attribute wins; otherwise testRefs holds space-separated refs
					// resolved through _hsTestsMap.
					if (testId == null) {						
						String testRef = attributes.getValue("testRefs");
						if (testRef == null) {
							LOGGER.debug("Null testRefs attribute for ");
							return;
						}
						String[] refSplit = testRef.split(" ");
						for(String testRefId : refSplit)
						{
							// An unknown ref gives null, which is still passed to
							// addChangeBasedTest.
							String basedTest = _hsTestsMap.get(testRefId);
							context.addChangeBasedTest(basedTest);
							LOGGER.debug("Change based test id = " + basedTest);
						}
					} else if (!"NO_TEST".equals(testId)) {
						context.addChangeBasedTest(testId);
						LOGGER.debug("Change based test id = " + testId);
					}
				}
			}
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if ("CvgData".equals(qName)) {
					isModifiedResource = false;
				}
			}
		};

		// The whole file is loaded into memory before parsing.
		ByteArrayInputStream coverageBis = new ByteArrayInputStream(getBytes(context.getCoverageFilePath()));
		// Finally, tell the parser to parse the input and notify the handler
		try {
			sp.parse(coverageBis, coverageFileHandler);
		} finally {
			coverageBis.close();
		}

	}
	
	/**
	 * Converts input file to an array of bytes
	 * 
	 * @param coverageFilePath the input file
	 * @return the byte array
	 */
	private static byte[] getBytes(String coverageFilePath) throws IOException {
		Path path = Paths.get(coverageFilePath);
		return Files.readAllBytes(path);
	}

}
