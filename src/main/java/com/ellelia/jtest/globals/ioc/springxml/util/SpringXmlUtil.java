/*
 * Reads a Spring XML bean-definition file with DOM and turns each bean element that has a class
 * attribute into a DSpringBean. Each DSpringBean holds the project id, class name, optional id and
 * parent, setter names derived from property elements, and constructor argument types. Import
 * elements are resolved against the importing file's directory and loaded recursively. The
 * caller's cycleProtection list of canonical paths is shared and grown across that recursion, so
 * an already recorded file is skipped with a warning. Files that are missing or fail to parse
 * contribute no beans instead of raising an exception.
 */
package com.ellelia.jtest.globals.ioc.springxml.util;

import com.ellelia.jtest.globals.data.DSpringBean;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 
 * Util to parse spring xml files and collect the beans declared in them.
 *
 */
public class SpringXmlUtil {

  /**
   * Private and never called here, so the class is used only through its static methods.
   */
  @SuppressWarnings("unused")
	private SpringXmlUtil() {
  }

  private static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(SpringXmlUtil.class);

  private static final String CLASS_ATTRIBUTE = "class";
  private static final String ID_ATTRIBUTE = "id";
  private static final String PARENT_ATTRIBUTE = "parent";
  private static final String BEAN_ELEMENT = "bean";
  private static final String BEANS_ELEMENT = "beans";
  private static final Object IMPORT_ELEMENT = "import";
  private static final String RESOURCE_ATTRIBUTE = "resource";
  private static final String NAME_ATTRIBUTE = "name";
  private static final String PROPERTY_ELEMENT = "property";
  private static final String CONSTRUCTOR_ARG = "constructor-arg";
  private static final String VALUE_ELEMENT = "value";

  /**
   * Parser feature names, applied as factory attributes to switch off validation, namespace
   * handling and DTD loading.
   */
  private static final String _FEATURE_VALIDATION = "http://xml.org/sax/features/validation";
  private static final String _FEATURE_NAMESPACES = "http://xml.org/sax/features/namespaces";
  private static final String _LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
  private static final String _LOAD_DTD_GRAMMAR = "http://apache.org/xml/features/nonvalidating/load-dtd-grammar";

  /**
   * Returns beans in document order, with each imported file's beans inlined where its import
   * element stands. Only imported paths are added to cycleProtection, so the root file is tracked
   * only if the caller puts its canonical path in the list first.
   */
  public static List<DSpringBean> loadBeans(String sProjectId, File configFile, List<String> cycleProtection) {
    final List<DSpringBean> cSpringBean = new ArrayList<>();

    NodeList topNodes = getTopNodes(configFile);
    if (topNodes != null) {
      int topNodesLength = topNodes.getLength();
      for (int i = 0; i < topNodesLength; i++) {
        Node currentNode = topNodes.item(i);
        // Only direct children of a top-level beans element are examined, so bean or import
        // elements nested deeper are not visited.
        if (BEANS_ELEMENT.equals(currentNode.getNodeName())) {
          NodeList childNodes = currentNode.getChildNodes();
          int nodeChildrenLength = childNodes.getLength();
          for (int j = 0; j < nodeChildrenLength; j++) {
            Node child = childNodes.item(j);
            if (BEAN_ELEMENT.equals(child.getNodeName())) {
              cSpringBean.addAll(parseBeanElement(sProjectId, child));
            } else if (IMPORT_ELEMENT.equals(child.getNodeName())) {
              NamedNodeMap importAttrs = child.getAttributes();
              Node resource = importAttrs.getNamedItem(RESOURCE_ATTRIBUTE);
              // The resource is resolved against the importing file's directory, e.g. resource
              // "sub/a.xml" in /cfg/app.xml gives /cfg/sub/a.xml.
              File importedFile = new File(configFile.getParentFile(), resource.getNodeValue());
              if (importedFile.exists()) {
                String sCanonicalPath = null;
                try {
                  // The canonical form resolves ".." segments, so "../app.xml" imported from
                  // /cfg/sub and /cfg/app.xml compare as the same entry.
                  sCanonicalPath = importedFile.getCanonicalPath();
                  if (cycleProtection.contains(sCanonicalPath)) {
                    LOGGER.warn("Cyclic hierarchy encountered in spring xml file. Path = '" + sCanonicalPath + "'");
                  } else {
                    // The path is recorded before recursing, so an import that leads back to this
                    // file from inside its own subtree is caught.
                    cycleProtection.add(sCanonicalPath);
                    cSpringBean.addAll(loadBeans(sProjectId, importedFile, cycleProtection));
                  }
                } catch (IOException e) {
                  LOGGER.warn("Cannot import spring xml file. Path = '" + importedFile.getAbsolutePath() + "'");
                }
              } else {
                LOGGER.debug("Imported config file: '" + importedFile.getAbsolutePath() + "' does not exist");
              }
            }
          }
        }
      }
    }
    return cSpringBean;
  }

  /**
   * Returns the document's top-level child nodes, or null when the file does not exist or parsing
   * throws. The stream is closed in the finally block on every path.
   */
  private final static NodeList getTopNodes(final File file) {

    NodeList retval = null;

    FileInputStream stream = null;
    try {
      if (file.exists()) {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableValidationDTDandNamespaces(factory);
        final DocumentBuilder builder = factory.newDocumentBuilder();
        // The handler only logs at debug level, and any exception that parse throws is caught
        // below, so a bad file gives a null result rather than a failure.
        builder.setErrorHandler(new ErrorHandler() {

          @Override
          public void warning(SAXParseException exc) throws SAXException {
            LOGGER.debug("Warning parsing XML file: " + file.getAbsolutePath() + ", message: " + exc.getMessage());
          }

          @Override
          public void fatalError(SAXParseException exc) throws SAXException {
            LOGGER.debug("Fatal error parsing XML file: " + file.getAbsolutePath() + ", message: " + exc.getMessage());
          }

          @Override
          public void error(SAXParseException exc) throws SAXException {
            LOGGER.debug("Error parsing XML file: " + file.getAbsolutePath() + ", message: " + exc.getMessage());
          }

        });
        stream = new FileInputStream(file);
        final Document document = builder.parse(stream);
        // With namespaces disabled, node names keep their prefix, so loadBeans matches "beans"
        // only when the root element is unprefixed.
        retval = document.getChildNodes();
      }
    } catch (SAXParseException exc) {
      // unparsable file, ignore
      LOGGER.debug("Error parsing XML file: " + file.getAbsolutePath() + ", message: " + exc.getMessage());
    } catch (Exception exc) {
      // unparsable file, ignore
      LOGGER.debug("Error parsing XML file: " + file.getAbsolutePath() + ", message: " + exc.getMessage());
    } finally {

      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          LOGGER.debug(e);
        }
      }
    }
    return retval;
  }

  /**
   * Also disables resolution of external general and parameter entities, so parsing reads only the
   * given file's content.
   */
  private static void disableValidationDTDandNamespaces(DocumentBuilderFactory factory) {
    factory.setAttribute(_FEATURE_VALIDATION, Boolean.FALSE);
    factory.setAttribute(_FEATURE_NAMESPACES, Boolean.FALSE);
    factory.setAttribute(_LOAD_DTD_GRAMMAR, Boolean.FALSE);
    factory.setAttribute(_LOAD_EXTERNAL_DTD, Boolean.FALSE);
    // do not resolve external entities
    factory.setAttribute("http://xml.org/sax/features/external-general-entities", Boolean.FALSE);
    factory.setAttribute("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE);
  }

  /**
   * Returns this bean first, followed by any inner beans found under its property elements,
   * flattened recursively. The result is empty when the element has no class attribute, for
   * example a bean defined only through a parent attribute.
   */
  private static List<DSpringBean> parseBeanElement(String sProjectId, Node beanElement) {
    List<DSpringBean> cSpringBean = new ArrayList<>();
    NamedNodeMap beanAttrs = beanElement.getAttributes();
    Node idAttr = beanAttrs.getNamedItem(ID_ATTRIBUTE);
    Node classAttr = beanAttrs.getNamedItem(CLASS_ATTRIBUTE);
    Node parentAttr = beanAttrs.getNamedItem(PARENT_ATTRIBUTE);

    String className = (classAttr != null ? classAttr.getNodeValue() : null);
    if (className == null) {
      return cSpringBean;
    }
    DSpringBean springBean = new DSpringBean();
    springBean.setProjectId(sProjectId);
    springBean.setQualifiedName(className);
    String idBean = (idAttr != null ? idAttr.getNodeValue() : null);
    if (idBean != null) {
      springBean.setBeanId(idBean);
    }
    String parentId = (parentAttr != null ? parentAttr.getNodeValue() : null);
    if (parentId != null) {
      springBean.setParentId(parentId);
    }

    NodeList propsNodes = beanElement.getChildNodes();
    int propsLength = propsNodes.getLength();
    List<Node> innerBeans = new ArrayList<>();
    List<String> methodNames = new ArrayList<>();
    List<String> contructorArgs = new ArrayList<>();
    // Only direct property and constructor-arg children are inspected; other child elements are
    // ignored.
    for (int k = 0; k < propsLength; k++) {
      Node propetryNode = propsNodes.item(k);
      if (PROPERTY_ELEMENT.equals(propetryNode.getNodeName())) {
        NamedNodeMap propAttrs = propetryNode.getAttributes();
        Node propName = propAttrs.getNamedItem(NAME_ATTRIBUTE);
        // A property named "dataSource" yields the method name "setDataSource".
        if (propName != null)
          methodNames.add(convertToSetter(propName));

        // find inner beans
        NodeList propertyChildNodes = propetryNode.getChildNodes();
        int propertyChildLength = propertyChildNodes.getLength();
        for (int l = 0; l < propertyChildLength; l++) {
          Node propertyChildNode = propertyChildNodes.item(l);
          // Only bean elements placed directly under a property are collected, so beans nested
          // inside other children of a property, such as a list, are not found.
          if (BEAN_ELEMENT.equals(propertyChildNode.getNodeName())) {
            innerBeans.add(propertyChildNode);
          }
        }
      } else if (CONSTRUCTOR_ARG.equals(propetryNode.getNodeName())) {
        // we know that value property is string always.
        NodeList valueChildNodes = propetryNode.getChildNodes();
        int valueChildLength = valueChildNodes.getLength();
        for (int l = 0; l < valueChildLength; l++) {
          Node valueChildNode = valueChildNodes.item(l);
          // Each value child counts as a String argument, and an inner bean contributes its class
          // attribute, or "" when it has none. For example, one constructor-arg holding
          // <value>x</value> and one holding <bean class="a.B"/> give ["java.lang.String", "a.B"].
          // Arguments given only as attributes add nothing.
          if (VALUE_ELEMENT.equals(valueChildNode.getNodeName())) {
            contructorArgs.add("java.lang.String");
          } else if (BEAN_ELEMENT.equals(valueChildNode.getNodeName())) {
            NamedNodeMap beanAttributes = valueChildNode.getAttributes();
            Node classAttribute = beanAttributes.getNamedItem("class");
            String beanClassName = (classAttribute != null ? classAttribute.getNodeValue() : "");
            contructorArgs.add(beanClassName);
          }
        }

      }
    }
    // Constructor args are set only when at least one was found, while method names are always
    // set, possibly to an empty list.
    if (contructorArgs.size() > 0)
      springBean.setConstructorArgs(contructorArgs);
    springBean.setMethodNames(methodNames);
    cSpringBean.add(springBean);

    // process found inner beans
    for (Iterator<Node> itr = innerBeans.iterator(); itr.hasNext();) {
      // Inner beans are parsed with the same project id and appended after their enclosing bean.
      // Inner beans under constructor-arg are used only for their type name and are not collected
      // here.
      cSpringBean.addAll(parseBeanElement(sProjectId, itr.next()));
    }
    return cSpringBean;
  }

  /**
   * Upper-cases the first character of the property name and prefixes "set"; the rest of the name
   * is kept as written.
   */
  private static String convertToSetter(Node propName) {
    String sValue = propName.getNodeValue();
    return "set".concat(Character.toUpperCase(sValue.charAt(0)) + sValue.substring(1));
  }

}
