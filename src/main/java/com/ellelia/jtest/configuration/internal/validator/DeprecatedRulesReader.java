/*
 * Reads the deprecated-rules metadata XML from the rules folder of an install directory and
 * unmarshals it with JAXB into a DeprecatedRules model. The file is validated against an XSD
 * loaded from the classpath beside this class. Failures, from a missing schema to invalid XML, are
 * logged and give an empty Optional instead of an exception.
 */
package com.ellelia.jtest.configuration.internal.validator;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.configuration.internal.validator.models.DeprecatedRules;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

public class DeprecatedRulesReader implements IJtestLogger {
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(DeprecatedRulesReader.class);
  private static final String _RULES_DIR = "rules";
  private static final String _MODELS = "models";
  private static final String _DEPRECATED_RULES_METADATA =
    "deprecated_rules_metadata.xml";
  private static final String _DEPRECATED_RULES_METADATA_SCHEMA =
    "deprecated_rules_metadata_schema.xsd";

  public Optional<DeprecatedRules> readDeprecatedRules( String sPathToJTESTInstallDir ) {
    DeprecatedRules unmarshalledXml = null;
    String pathToDeprecatedRulesMetadata =
      getPathToDeprecatedRulesMetadata(sPathToJTESTInstallDir);

    try {
      File file = new File(pathToDeprecatedRulesMetadata);

      JAXBContext jaxbContext = JAXBContext.newInstance(DeprecatedRules.class);
      Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

      SchemaFactory schemaFactory =
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      // These properties govern access to external DTDs and schemas while the schema is compiled.
      schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
      StreamSource schemaSource = readXMLValidationSchema();
      Schema schema;
      // newSchema consumes the stream held by the StreamSource, and the try block closes it once
      // the schema is built.
      try (InputStream schemaStream = schemaSource.getInputStream()) {
        schema = schemaFactory.newSchema(schemaSource);
      }

      jaxbUnmarshaller.setSchema(schema);

      // Unmarshalling checks the file against the schema set above, so a file that breaks the XSD
      // fails here with a JAXBException.
      unmarshalledXml = (DeprecatedRules) jaxbUnmarshaller.unmarshal(file);

    }
    catch( IOException e ) {
      // Reached when the schema resource is missing or its stream fails to close; only the message
      // is logged.
      error(e.getMessage());
    }
    catch( JAXBException e ) {
      error("Error during XML schema validation", e);
    }
    catch( Throwable thr ) {
      // Catches everything else, such as runtime errors from the schema factory, so any failure
      // still ends in an empty result.
      error("Cannot read file: " + pathToDeprecatedRulesMetadata, thr);
    }

    return Optional.ofNullable(unmarshalledXml);
  }

  private String getPathToDeprecatedRulesMetadata(
      String sPathToJTESTInstallDir ) {
    // For an install dir of /opt/x on a Unix system this yields
    // /opt/x/rules/deprecated_rules_metadata.xml.
    String sPathToDeprecateRulesMetadataFile =
      sPathToJTESTInstallDir + File.separator + _RULES_DIR + File.separator
          + _DEPRECATED_RULES_METADATA;
    return sPathToDeprecateRulesMetadataFile;
  }

  private StreamSource readXMLValidationSchema() throws IOException {
    String sRelativePathToXMLSchema =
      _MODELS + "/" + _DEPRECATED_RULES_METADATA_SCHEMA;

    InputStream streamOfXMLSchema =
      this.getClass().getResourceAsStream(sRelativePathToXMLSchema);

    if (streamOfXMLSchema == null) {
      throw new IOException(
        "File " + _DEPRECATED_RULES_METADATA_SCHEMA + " does not exists.");
    }

    return new StreamSource(streamOfXMLSchema);
  }
}
