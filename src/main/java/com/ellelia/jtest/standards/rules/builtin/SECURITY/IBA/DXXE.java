/*
 * Supplies a method-call checker with the setup calls it expects on XML parser, factory, reader
 * and transformer types. initMethodsToCall runs once, at class initialization. It builds a map
 * from fully qualified type names to one or more MethodConfigurations, each listing method names
 * with the argument values expected. The constructor hands this shared map to
 * AbstractMethodCallChecker, and getError maps the error kind passed to it onto one of two
 * messages.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.rules.AbstractMethodCallChecker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state of its own; beyond choosing the message, its behavior comes from the
 * superclass working on the shared RULE_CONFIGURATION map.
 */
public class DXXE extends AbstractMethodCallChecker
{
   /**
    * Built during class initialization, before any constructor runs, and shared by every DXXE
    * instance. The string constants declared below are compile-time constants, so Java inlines
    * them and initMethodsToCall sees their values even though this field is initialized first.
    */
   private static Map<String, RuleConfiguration> RULE_CONFIGURATION = initMethodsToCall();

   /**
    * Method names used in the entries below; each entry pairs one of these names with the argument
    * values it expects.
    */
   private static final String M_SET_FEATURE = "setFeature"; //$NON-NLS-1$

   private static final String M_SET_PROPERTY = "setProperty"; //$NON-NLS-1$

   private static final String M_SET_ATTRIBUTE = "setAttribute"; //$NON-NLS-1$

   private static final String M_SET_X_INCLUDE_AWARE = "setXIncludeAware"; //$NON-NLS-1$

   private static final String M_SET_EXPAND_ENTITY_REFERENCES = "setExpandEntityReferences"; //$NON-NLS-1$

   /**
    * Boolean arguments are recorded as these strings, not as Boolean values, in every argument
    * list below.
    */
   private static final String FALSE = "false"; //$NON-NLS-1$

   private static final String TRUE = "true"; //$NON-NLS-1$

   /**
    * Used as the expected second argument of every accessExternal setAttribute and setProperty
    * entry below.
    */
   private static final String EMPTY = ""; //$NON-NLS-1$

   /**
    * Every instance passes the same static map to the superclass, so changing an entry changes
    * behavior for all instances.
    */
   public DXXE(JtestRuleTemplate ruleTemplate)
   {
      super(ruleTemplate, RULE_CONFIGURATION);
   }

   /**
    * Both errors are positioned at the given node; only the message number depends on the error
    * kind.
    */
   @Override
   protected JtestError getError(ERROR_TYPE errorType, IXASTNode node)
   {
      switch(errorType)
      {
         // Only INCOMPLETE_CONFIGURATION gets message 1; every other ERROR_TYPE value falls to the
         // default branch and gets message 2.
         case INCOMPLETE_CONFIGURATION:
         {
            return new JtestError(getPosition(node), getErrorMessage(1));
         }
         default:
         {
            return new JtestError(getPosition(node), getErrorMessage(2));
         }
      }
   }

   /**
    * Returns a HashMap with eleven entries, one per type name, each wrapping a list of
    * MethodConfigurations for that type. A second put with the same type name would replace the
    * earlier entry, so each type appears once.
    */
   private static Map<String, RuleConfiguration> initMethodsToCall()
   {
      Map<String, RuleConfiguration> ruleConfiguration = new HashMap<String, RuleConfiguration>();

      // Each addMethodToCall entry holds a method name and its argument values in call order:
      // setFeature entries carry [feature URI, value], single-argument methods carry [value]. The
      // same name repeats with different arguments, so entries differ only by their argument
      // lists. This set has six entries: four setFeature, then setXIncludeAware and
      // setExpandEntityReferences, both false.
      final MethodConfiguration defaultConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/disallow-doctype-decl", TRUE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-parameter-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/nonvalidating/load-external-dtd", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_X_INCLUDE_AWARE, Collections.singletonList(FALSE))
         .addMethodToCall(M_SET_EXPAND_ENTITY_REFERENCES, Collections.singletonList(FALSE))
         .build();

      // Same as defaultConfig but with the xerces-j URIs for the two external-entity features and
      // no disallow-doctype-decl entry, giving five entries.
      final MethodConfiguration xerces1Config = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xerces.apache.org/xerces-j/features.html#external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xerces.apache.org/xerces-j/features.html#external-parameter-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/nonvalidating/load-external-dtd", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_X_INCLUDE_AWARE, Collections.singletonList(FALSE))
         .addMethodToCall(M_SET_EXPAND_ENTITY_REFERENCES, Collections.singletonList(FALSE))
         .build();

      // Matches defaultConfig entry for entry, using the xerces2-j URIs for disallow-doctype-decl
      // and the two external-entity features; load-external-dtd keeps the apache.org URI.
      final MethodConfiguration xerces2Config = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xerces.apache.org/xerces2-j/features.html#disallow-doctype-decl", TRUE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xerces.apache.org/xerces2-j/features.html#external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xerces.apache.org/xerces2-j/features.html#external-parameter-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/nonvalidating/load-external-dtd", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_X_INCLUDE_AWARE, Collections.singletonList(FALSE))
         .addMethodToCall(M_SET_EXPAND_ENTITY_REFERENCES, Collections.singletonList(FALSE))
         .build();

      // Uses two setAttribute entries on the accessExternal properties instead of setFeature; it
      // is registered as the fourth DocumentBuilderFactory configuration.
      final MethodConfiguration XPathExpressionConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_ATTRIBUTE, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalDTD", EMPTY)) //$NON-NLS-1$
         .addMethodToCall(M_SET_ATTRIBUTE, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalSchema", EMPTY)) //$NON-NLS-1$
         .build();

      // DocumentBuilderFactory gets four configurations that together use setFeature,
      // setXIncludeAware, setExpandEntityReferences and setAttribute; Arrays.asList keeps their
      // order.
      ruleConfiguration.put("javax.xml.parsers.DocumentBuilderFactory", new RuleConfiguration( //$NON-NLS-1$
         Arrays.asList(defaultConfig, xerces1Config, xerces2Config, XPathExpressionConfig)));

      // The four XMLInputFactory configurations are the only ones that set NEGATIVE_SCENARIO, and
      // each expects a single setProperty call with true; all others keep the builder's default
      // type.
      final MethodConfiguration XMLInputFactoryConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_PROPERTY, Arrays.asList("javax.xml.stream.supportDTD", TRUE)) //$NON-NLS-1$
         .setConfigurationType(EMethodConfigurationType.NEGATIVE_SCENARIO)
         .build();

      // Same single entry as XMLInputFactoryConfig: supportDTD with true.
      final MethodConfiguration XMLInputFactoryConfig2 = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_PROPERTY, Arrays.asList("javax.xml.stream.supportDTD", TRUE)) //$NON-NLS-1$
         .setConfigurationType(EMethodConfigurationType.NEGATIVE_SCENARIO)
         .build();

      // XMLInputFactoryConfig3 and XMLInputFactoryConfig4 both hold isSupportingExternalEntities
      // with true.
      final MethodConfiguration XMLInputFactoryConfig3 = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_PROPERTY, Arrays.asList("javax.xml.stream.isSupportingExternalEntities", TRUE)) //$NON-NLS-1$
         .setConfigurationType(EMethodConfigurationType.NEGATIVE_SCENARIO)
         .build();

      final MethodConfiguration XMLInputFactoryConfig4 = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_PROPERTY, Arrays.asList("javax.xml.stream.isSupportingExternalEntities", TRUE)) //$NON-NLS-1$
         .setConfigurationType(EMethodConfigurationType.NEGATIVE_SCENARIO)
         .build();

      // All four configurations use setProperty, so the list holds two property names, each twice.
      ruleConfiguration.put("javax.xml.stream.XMLInputFactory", new RuleConfiguration(Arrays.asList(XMLInputFactoryConfig, //$NON-NLS-1$
         XMLInputFactoryConfig2, XMLInputFactoryConfig3, XMLInputFactoryConfig4)));

      // TransformerFactory and SAXTransformerFactory get identical but separately built
      // configurations: setAttribute on accessExternalDTD and accessExternalStylesheet.
      final MethodConfiguration transformerFactoryConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_ATTRIBUTE, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalDTD", EMPTY)) //$NON-NLS-1$
         .addMethodToCall(M_SET_ATTRIBUTE, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalStylesheet", EMPTY)) //$NON-NLS-1$
         .build();

      // Collections.singletonList gives an immutable one-element list, so this type has exactly
      // one configuration.
      ruleConfiguration.put("javax.xml.transform.TransformerFactory", new RuleConfiguration(Collections.singletonList( //$NON-NLS-1$
         transformerFactoryConfig)));

      // Validator and SchemaFactory use setProperty rather than setAttribute, with
      // accessExternalDTD and accessExternalSchema as the property names.
      final MethodConfiguration validatorConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_PROPERTY, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalDTD", EMPTY)) //$NON-NLS-1$
         .addMethodToCall(M_SET_PROPERTY, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalSchema", EMPTY)) //$NON-NLS-1$
         .build();

      ruleConfiguration.put("javax.xml.validation.Validator", new RuleConfiguration(Collections.singletonList(validatorConfig))); //$NON-NLS-1$

      final MethodConfiguration schemaFactoryConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_PROPERTY, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalDTD", EMPTY)) //$NON-NLS-1$
         .addMethodToCall(M_SET_PROPERTY, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalSchema", EMPTY)) //$NON-NLS-1$
         .build();

      ruleConfiguration.put("javax.xml.validation.SchemaFactory", new RuleConfiguration( //$NON-NLS-1$
         Collections.singletonList(schemaFactoryConfig)));

      final MethodConfiguration SAXTransformerFactoryConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_ATTRIBUTE, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalDTD", EMPTY)) //$NON-NLS-1$
         .addMethodToCall(M_SET_ATTRIBUTE, Arrays.asList("http://javax.xml.XMLConstants/property/accessExternalStylesheet", EMPTY)) //$NON-NLS-1$
         .build();

      ruleConfiguration.put("javax.xml.transform.sax.SAXTransformerFactory", new RuleConfiguration( //$NON-NLS-1$
         Collections.singletonList(SAXTransformerFactoryConfig)));

      // Three entries: disallow-doctype-decl true plus both external-entity features false.
      // SAXReader, SAXBuilder and Digester each get the same three entries in separately built
      // objects.
      final MethodConfiguration XMLReaderConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/disallow-doctype-decl", TRUE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-parameter-entities", FALSE)) //$NON-NLS-1$
         .build();

      // Superset of XMLReaderConfig with load-external-dtd false added as the second entry, giving
      // four setFeature entries.
      final MethodConfiguration XMLReaderConfig_full = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/disallow-doctype-decl", TRUE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/nonvalidating/load-external-dtd", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-parameter-entities", FALSE)) //$NON-NLS-1$
         .build();

      // XMLReader is registered with the three-entry set first and the four-entry set second.
      ruleConfiguration.put("org.xml.sax.XMLReader", new RuleConfiguration(Arrays.asList(XMLReaderConfig, XMLReaderConfig_full))); //$NON-NLS-1$

      final MethodConfiguration SAXReaderConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/disallow-doctype-decl", TRUE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-parameter-entities", FALSE)) //$NON-NLS-1$
         .build();

      ruleConfiguration.put("org.dom4j.io.SAXReader", new RuleConfiguration(Collections.singletonList(SAXReaderConfig))); //$NON-NLS-1$

      final MethodConfiguration SAXBuilderConfig = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/disallow-doctype-decl", TRUE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-parameter-entities", FALSE)) //$NON-NLS-1$
         .build();

      ruleConfiguration.put("org.jdom2.input.SAXBuilder", new RuleConfiguration(Collections.singletonList(SAXBuilderConfig))); //$NON-NLS-1$

      //unmarshaller
      final MethodConfiguration UnmarshallerConfig_1 = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-parameter-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/nonvalidating/load-external-dtd", FALSE)) //$NON-NLS-1$
         .build();

      // Shares both external-entity entries with UnmarshallerConfig_1 but replaces
      // load-external-dtd false with disallow-doctype-decl true.
      final MethodConfiguration UnmarshallerConfig_2 = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-parameter-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/disallow-doctype-decl", TRUE)) //$NON-NLS-1$
         .build();

      // Both configurations are registered under SAXParserFactory.
      ruleConfiguration.put("javax.xml.parsers.SAXParserFactory", new RuleConfiguration(Arrays.asList(UnmarshallerConfig_1, UnmarshallerConfig_2))); //$NON-NLS-1$

      final MethodConfiguration Digester = (new MethodConfiguration.Builder())
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://apache.org/xml/features/disallow-doctype-decl", TRUE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-general-entities", FALSE)) //$NON-NLS-1$
         .addMethodToCall(M_SET_FEATURE, Arrays.asList("http://xml.org/sax/features/external-parameter-entities", FALSE)) //$NON-NLS-1$
         .build();

      ruleConfiguration.put("org.apache.commons.digester3.Digester", new RuleConfiguration(Collections.singletonList(Digester))); //$NON-NLS-1$
      
      // Returned without wrapping, so the map stays mutable after being stored in
      // RULE_CONFIGURATION.
      return ruleConfiguration;
   }

}
