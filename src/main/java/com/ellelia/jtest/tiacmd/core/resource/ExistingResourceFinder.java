/*
 * Reads the coverage file and turns each Loc element into a Resource added to the context's
 * existing resources. The path comes from the context and is resolved against the base file path
 * when it is relative. The whole file is loaded into memory and streamed through a SAX handler
 * that looks only at start tags. The constructor keeps nothing from the context.
 */
package com.ellelia.jtest.tiacmd.core.resource;

import com.ellelia.jtest.tiacmd.core.CBTContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExistingResourceFinder {

	private final Logger LOGGER = LoggerFactory.getLogger(ExistingResourceFinder.class);
	
	public ExistingResourceFinder(CBTContext context) {

	}

	public void findExistingResources(final CBTContext context) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();

		DefaultHandler coverageFileHandler = new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				if ("Loc".equals(qName)) {
					String locRefAttribute = attributes.getValue("locRef");
					String uriAttribute = attributes.getValue("uri");
					String hashAttribute = attributes.getValue("hash");
					// A missing or non-numeric hash attribute falls back to 0, since
					// Integer.parseInt throws NumberFormatException for both null and bad text.
					int hash = 0;
					try {
						hash = Integer.parseInt(hashAttribute);
					} catch (NumberFormatException ignored) {
						// hash is 0
					}
					// A missing uri or locRef attribute comes through as null.
					Resource existingResource = new Resource(uriAttribute, hash, locRefAttribute); 
					context.addExistingResource(existingResource);
					LOGGER.debug(("Loc locRef = " + locRefAttribute));
				}

			}
		};

		try (ByteArrayInputStream coverageBis = new ByteArrayInputStream(getBytes(context.getCoverageFilePath()))) {
			saxParser.parse(coverageBis, coverageFileHandler);
		}
	}
	
	private static byte[] getBytes(String coverageFilePath) throws IOException
	{
		Path path = Paths.get(coverageFilePath);
		return Files.readAllBytes(path);
	}
}
