package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.exception.NamespaceNotExistException;
import com.ellelia.jtest.parser.api.exception.WrongNamespaceException;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeKey;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLOpenTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A bunch of useful static method used by Spring rules.<br>
 * 
 */
public class SpringRulesUtil implements IJtestLogger {
  /**
   * Non-greedy and dot-all, so each comment is removed on its own and text between two comments
   * stays.
   */
  private final static Pattern REMOVE_XML_COMMENTS = Pattern.compile("(?s)<!--.*?-->");
  /**
   * Used with matches(), so the leading and trailing wildcards let the beans namespace URI or the
   * DTD URI appear anywhere in the content.
   */
  private final static Pattern SPRING_PATTERN = Pattern
      .compile("(?s)(.*?http://www\\.springframework\\.org/schema/beans.*|.*?http://www\\.springframework\\.org/dtd/spring-beans\\.dtd.*?)");
  /**
   * "../conf/a.xml", "..\\a.xml" and "classpath:../a.xml" match; "conf/../a.xml" does not, because
   * ".." must follow the start or a prefix ending in ':'.
   */
  private final static Pattern RELATIVE_PARENT_PATH = Pattern.compile("(?s)^(.*:|)(\\.\\.(\\\\|/).*)$");
  /**
   * Each single ';', ',' or space splits, so "a, b" yields "a", "" and "b".
   */
  private final static Pattern SPLIT_TO_MULTINAME = Pattern.compile("(?s)[;, ]");

  private final static String P_NAMESPACE_MODIFIER = "p";

  /**
   * Collect all names from id and name for current bean by given implementation.
   * 
   * @param bean the XML element node
   * @return list of bean names
   */
  public static List<String> getAllBeanNames(final IXMLElement bean) {
    final List<String> names = new ArrayList<String>();
    // Get ids for given bean
    final IXMLAttribute attributeId = bean.findAttributeWithValue("id");
    // Names from id and name are merged; duplicates within one attribute are dropped by
    // parseValue, across the two they are kept.
    final IXMLAttribute attributeName = bean.findAttributeWithValue("name");

    if (attributeId != null) {
      names.addAll(parseValue(attributeId));
    }

    if (attributeName != null) {
      names.addAll(parseValue(attributeName));
    }

    return names;
  }

  /**
   * Collect all properties from bean.
   * 
   * @param bean the XML element node
   * @return list of bean properties
   */
  public static List<SpringPropertyNode> getAllPropertyFromBean(final IXMLElement bean) {
    final List<SpringPropertyNode> properties = new ArrayList<SpringPropertyNode>();
    final IXMLAttribute[] aBeanAttributes;

    // List for all bean property declaration tags:
    // Attribute p namespace style
    aBeanAttributes = bean.getAllAttributes();
    // p-namespace attributes are collected first, then property children, so the list follows that
    // order.
    if ((aBeanAttributes != null) && (aBeanAttributes.length > 0)) {
      // For each bean attribute store properties declarated as p namespace style.
      for (IXMLAttribute attribute : aBeanAttributes) {
        // If 'p' namespace define properties place list and check.
        if (hasPNamespace(attribute)) {
          try {
            // Properties declared as bean attributes are always passed as not local.
            properties.add(SpringPropertyNode.newInstanceFromPNamespace(attribute, isPNamespaceRef(attribute), false));
          }
          catch (SpringPropertyException e) {
            // A declaration that cannot be read is logged at debug level and skipped; the rest of
            // the bean is still collected.
            StaticLogger.debug("One attribute does not have a key name", e);
          }
        }
      }
    }

    // Search all allowed tags for bean element
    // recognized properties only as sub-element of 'bean'
    // short way : <property name="" value=""/>
    // long way : <property name=""><ref bean=""/></property>
    final List<IXMLElement> propertyNodes = bean.findSubElementsByNames(new String[] { "property" });

    for (final IXMLElement propertyNode : propertyNodes) {
      if (isPropertyShort(propertyNode)) {
        // For short way
        try {
          properties.add(SpringPropertyNode.newInstanceFromShortWay(propertyNode, false));
        }
        catch (SpringPropertyException e) {
          StaticLogger.debug(
              "For one property there are references and value simultaneously or one attribute does not have a key name",
              e);
        }
      } else {
        // For long way - have children additions:
        try {
          boolean bLocal = false;

          // Only the first ref and the first idref child are inspected for a "local" attribute.
          final IXMLElement[] aRef = propertyNode.getChildElements("ref");
          final IXMLElement[] aIdref = propertyNode.getChildElements("idref");

          // Check only ref and idref tag to parent
          if (((aRef.length > 0) && (aRef[0].getAttribute("local") != null))
              || ((aIdref.length > 0) && (aIdref[0].getAttribute("local") != null))) {
            bLocal = true;
          }

          properties.add(SpringPropertyNode.newInstanceFromLongWay(propertyNode, bLocal));
        }
        catch (SpringPropertyException e) {
          // There are problem with property (check message understand information about this problem)
          StaticLogger.debug("Problem with long-way properties", e);
        }
      }
    }

    return properties;
  }

  /**
   * Method return true if the key of the incoming attribute has namespace 'p'.
   * 
   * @param xmlAttribute
   * @return true if has namespace p
   */
  public static boolean hasPNamespace(final IXMLAttribute xmlAttribute) {
    final IXMLAttributeKey keyAttribute = xmlAttribute.getKey();

    try {
      // Only a key whose namespace equals the string "p" counts.
      if (keyAttribute.hasNamespace() && P_NAMESPACE_MODIFIER.equals(keyAttribute.getNamespace())) {
        return true;
      }
    }
    catch (NamespaceNotExistException e) {
      // A missing or wrong namespace is treated as not p, never as an error.
      StaticLogger.debug("Namespace does not exist for: " + keyAttribute.getNameWithoutNamespace() + " attribute", e);
      return false;
    }
    catch (WrongNamespaceException e) {
      StaticLogger.debug("Wrong namespace for: " + keyAttribute.getNameWithoutNamespace() + " attribute", e);
      return false;
    }

    return false;
  }

  /**
   * Checks if the element is bean declaration node.
   * 
   * @param bean incoming element
   * @return true if is bean
   */
  public static boolean isBean(final IXMLElement bean) {

    if (bean == null) {
      return false;
    }

    // If tag name is bean :
    if ((bean.getTagName() != null) && "bean".equals(bean.getTagName().getName())) {
      return true;
    }

    return false;
  }

  /**
   * Checks if the element is bean declaration node.
   * 
   * @param bean incoming element
   * @return true if is bean
   */
  public static boolean isBean(final IXMLOpenTag bean) {

    if (bean == null) {
      return false;
    }

    // If tag name is bean :
    if ((bean.getTagName() != null) && "bean".equals(bean.getTagName().getName())) {
      return true;
    }

    return false;
  }

  /**
   * Checks if the element is inner bean as declaration property.
   * 
   * @param bean incoming element
   * @return true if is inner bean
   */
  public static boolean isInnerBean(final IXMLElement bean) {

    // To rejoinder is simply :
    if (bean.getParent() != null) {
      // Only a direct parent named "property" counts; a bean nested deeper, such as inside a list,
      // is not inner here.
      if ((bean.getParent() instanceof IXMLElement) && (((IXMLElement)bean.getParent()).getTagName() != null)) {
        if ("property".equals(getParentTagName(bean))) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns tag name of parent element or null if parent has no tag name.
   * 
   * @param bean XML document part
   * @return tag name or null
   */
  private static String getParentTagName(final IXMLElement bean) {
    final IXMLElement parent = (IXMLElement)bean.getParent();

    if (parent.getTagName() == null) {
      return null;
    } else {
      return parent.getTagName().getName();
    }
  }

  /**
   * Checks if the attribute from 'http://www.springframework.org/schema/p' has reference.
   * 
   * @param xmlAttribute
   * @return true if has reference.
   */
  public static boolean isPNamespaceRef(final IXMLAttribute xmlAttribute) {
    final String sNameWithoutNamespace = xmlAttribute.getKey().getNameWithoutNamespace();

    if (sNameWithoutNamespace == null) {
      // Unchecked: in getAllPropertyFromBean this runs before newInstanceFromPNamespace checks the
      // name, so the SpringPropertyException handler there does not catch it.
      throw new IllegalStateException("Namespace is null");
    }

    return sNameWithoutNamespace.endsWith("-ref");
  }

  /**
   * Method return true if incoming XML node has shortway definition of property.
   * 
   * @param xmlPropertyElement current node
   * @return true if has shortway
   */
  public static boolean isPropertyShort(final IXMLElement xmlPropertyElement) {
    // A "property" element with no idref, ref, value or collection child counts as short, even
    // without a value or ref attribute.
    if ((xmlPropertyElement.getName() != null) && "property".equals(xmlPropertyElement.getName())) {
      // If has idref, ref, value, list, set, map or props
      final List<IXMLElement> references = xmlPropertyElement.findSubElementsByNames(new String[] { "idref", "ref",
          "value", "list", "set", "map", "props" });
      if (references.size() == 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns TRUE if current path is relative and contains reference to parent directory e.g. '../'
   * 
   * @param sPath
   * @return TRUE if point to parent
   */
  public static boolean isRelativeToParentPath(final String sPath) {
    return RELATIVE_PARENT_PATH.matcher(sPath).matches();
  }

  /**
   * Checks, whether document is spring: does it use ` http://www.springframework.org/schema/beans` namespace or
   * `http://www.springframework.org/dtd/spring-beans.dtd` DTD.
   * 
   * @param document document to check
   * @return whether document is spring
   */
  public static boolean isSpring(final IXMLDocument document) {
    String xml = document.getFileContent();
    // Strip XML comments before matching
    xml = REMOVE_XML_COMMENTS.matcher(xml).replaceAll("");
    // Comments were stripped first, so a URI that appears only inside a comment does not make the
    // document Spring.
    return SPRING_PATTERN.matcher(xml).matches();
  }

  /**
   * Method recieve attribute that can contain MANY names, splits this string and returns the names as a set.
   * 
   * @param attribute
   * @return set of names this attribute represents
   */
  public static Set<String> parseValue(final IXMLAttribute attribute) {
    Set<String> valueSet = new HashSet<String>();
    if (attribute != null) {
      final IXMLAttributeValue value = attribute.getValue();
      if (value != null) {
        String sValueName = value.getName();
        if (sValueName != null && sValueName.length() > 0) {
          // Trimming first keeps leading or trailing spaces from producing empty names; the set
          // drops duplicates and loses order.
          final String[] result = SPLIT_TO_MULTINAME.split(sValueName.trim());
          valueSet.addAll(Arrays.asList(result));
        }
      }
    }
    return valueSet;
  }
}
