package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeKey;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;

import java.util.List;

/**
 * The class is used for storing property information in one place. All in one.
 * 
 */
public class SpringPropertyNode {
  /**
   * Enum of property types.
   */
  public enum PropertySourceType {
    /**
     * PROPLIMIT compares these against its allowed list; a new instance defaults to LONG_WAY,
     * which newInstanceFromLongWay relies on because it never sets the type.
     */
    PNAMESPACE, SHORT_WAY, LONG_WAY
  }

  /** Property name. */
  private String _name = "";

  /** Property value. */
  private String _value = "";

  /** Stored XML node. */
  private IXMLNode _place = null;

  /** 'True' if the property has ref or bean. */
  private boolean _isReference = false;

  /** 'True' if the property has idref. */
  private boolean _isIdRef = false;

  /** 'True' if the property has value, not reference. */
  private boolean _isValueType = false;

  /** 'True' if bean is local, not global. */
  private boolean _isLocal = false;

  /** 'True' if the property has has collection as value. */
  private boolean _isCollection = false;

  /** Type of property source */
  private PropertySourceType _sourceType = PropertySourceType.LONG_WAY;

  /**
   * Returns property name.
   * 
   * @return property name
   */
  public String getName() {
    return _name;
  }

  /**
   * Returns stored node.
   * 
   * @return stored node
   */
  public IXMLNode getPlace() {
    return _place;
  }

  /**
   * Returns type of property source.
   * 
   * @return type of property source
   */
  public PropertySourceType getSourceType() {
    return _sourceType;
  }

  /**
   * Returns property value.
   * 
   * @return property value
   */
  public String getValue() {
    return _value;
  }

  /**
   * Returns TRUE if the property has collection as value.
   * 
   * @return 'true' if the property has collection as value
   */
  public boolean isCollection() {
    return _isCollection;
  }

  /**
   * Set TRUE if the property has collection as value.
   * 
   * @param bIsCollection the collection flag
   */
  public void setCollection(final boolean bIsCollection) {
    this._isCollection = bIsCollection;
  }

  /**
   * Returns TRUE if the property has idref value.
   * 
   * @return 'true' if the property has idref value
   */
  public boolean isIdRef() {
    return _isIdRef;
  }

  /**
   * Set TRUE if the property has idref value.
   * 
   * @param bIsIdRef the idref flag
   */
  public void setIdRef(final boolean bIsIdRef) {
    this._isIdRef = bIsIdRef;
  }

  /**
   * Returns TRUE if the property has local bean.
   * 
   * @return 'true' if the property has local bean
   */
  public boolean isLocal() {
    return _isLocal;
  }

  /**
   * Set TRUE if the property has local bean.
   * 
   * @param bIsLocal the local bean flag
   */
  public void setLocal(final boolean bIsLocal) {
    this._isLocal = bIsLocal;
  }

  /**
   * Returns TRUE if the property has ref or bean.
   * 
   * @return 'true' if the property has ref or bean
   */
  public boolean isReference() {
    return _isReference;
  }

  /**
   * Sets TRUE if the property has ref or bean.
   * 
   * @param bIsReference the reference flag
   */
  public void setReference(final boolean bIsReference) {
    this._isReference = bIsReference;
  }

  /**
   * Returns TRUE if the property is value type.
   * 
   * @return 'true' if the property is value type
   */
  public boolean isValueType() {
    return _isValueType;
  }

  /**
   * Sets TRUE if the property has value.
   * 
   * @param bIsValue the value type flag
   */
  public void setValueType(final boolean bIsValue) {
    this._isValueType = bIsValue;
  }

  /**
   * Sets property name.
   * 
   * @param sName property name
   */
  public void setName(final String sName) {
    this._name = sName;
  }

  /**
   * Sets node.
   * 
   * @param place node
   */
  public void setPlace(final IXMLNode place) {
    this._place = place;
  }

  /**
   * Sets type of property source.
   * 
   * @param sourceType type of property source
   */
  public void setSourceType(final PropertySourceType sourceType) {
    this._sourceType = sourceType;
  }

  /**
   * Sets property value.
   * 
   * @param sValue property value
   */
  public void setValue(final String sValue) {
    this._value = sValue;
  }

  /**
   * Create new instance from long way property declaration.
   * 
   * @param propertyNode stored node, can not be null
   * @param bIsLocal TRUE if conatins local tag or attribute
   * @return new instance
   * @throws SpringPropertyException if something went wrong
   */
  public static SpringPropertyNode newInstanceFromLongWay(final IXMLElement propertyNode, final boolean bIsLocal)
      throws SpringPropertyException {
    final SpringPropertyNode property = new SpringPropertyNode();
    List<IXMLElement> collections;

    // Get name
    property.setName(getAttributeName(propertyNode));

    // If has 'ref' or 'bean'
    final List<IXMLElement> references = propertyNode.findSubElementsByNames(new String[] { "ref" });
    // Exactly one ref child makes a reference; two or more reject the whole property.
    if (references.size() == 1) {
      property.setReference(true);
      // Get value
      property.setValue(getValueRefInLongWay(references.get(0)));
    } else if (references.size() > 1) {
      throw new SpringPropertyException("Two or more references in one property tag");
    }

    // If has 'value'
    final List<IXMLElement> values = propertyNode.findSubElementsByNames(new String[] { "value" });
    // The ref flag is set first so this check can see it; a ref together with a value child
    // throws.
    if (values.size() == 1) {
      // Only 'ref' or 'value' as sub-elements are allowed
      if (property.isReference()) {
        throw new SpringPropertyException("Exist reference and value in the same tag");
      }
      property.setValueType(true);

      property.setValue(values.get(0).getTextBody());
    } else if (values.size() > 1) {
      throw new SpringPropertyException("Two or more values in one property tag");
    }

    // If has 'idref'
    final List<IXMLElement> idrefs = propertyNode.findSubElementsByNames(new String[] { "idref" });
    // Both flags set above are needed here: an idref beside a ref or a value child throws.
    if (idrefs.size() == 1) {
      // Only 'ref' or 'value' or 'idref' as sub-elements are allowed
      if (property.isReference()) {
        throw new SpringPropertyException("Exist reference and id-reference in the same tag");
      }
      // Only 'ref' or 'value' or 'idref' as sub-elements are allowed
      if (property.isValueType()) {
        throw new SpringPropertyException("Exist value-type and id-reference in the same tag");
      }
      property.setIdRef(true);
      // Get value
      property.setValue(idrefs.get(0).getTextBody());
      // The value ends up as the idref's bean or local attribute; with neither, the property is
      // rejected even when the idref has a text body.
      property.setValue(getValueRefInLongWay(idrefs.get(0)));

    } else if (idrefs.size() > 1) {
      throw new SpringPropertyException("Two or more values in one property tag");
    }

    // If has 'list' , 'set' , 'map' or 'props'
    collections = propertyNode.findSubElementsByNames(new String[] { "list", "set", "map", "props" });
    // Any list, set, map or props child marks a collection; the value stays "" unless a ref, value
    // or idref also set it.
    if (collections.size() > 0) {
      property.setCollection(true);
    }

    // Store place and local flag
    property.setPlace(propertyNode);
    property.setLocal(bIsLocal);

    return property;
  }

  /**
   * Create new instance from p namespace declaration.
   * 
   * @param propertyNode stored node, can not be null
   * @param bIsReference TRUE if conatins '-ref' in name
   * @param bIsLocal TRUE if conatins inner bean as value
   * @return new instance
   * @throws SpringPropertyException if something went wrong
   */
  public static SpringPropertyNode newInstanceFromPNamespace(final IXMLAttribute propertyNode,
      final boolean bIsReference, final boolean bIsLocal) throws SpringPropertyException {
    final IXMLAttributeKey xmlAttributeKey = propertyNode.getKey();
    final IXMLAttributeValue xmlAttributeValue = propertyNode.getValue();

    final SpringPropertyNode property = new SpringPropertyNode();
    property.setSourceType(PropertySourceType.PNAMESPACE);
    property.setPlace(propertyNode);

    // A key with no local name is rejected; "p:spouse-ref" keeps the name "spouse-ref", suffix
    // included.
    if ((xmlAttributeKey == null) || (xmlAttributeKey.getNameWithoutNamespace() == null)) {
      throw new SpringPropertyException("Not exist name in attribute");
    }
    property.setName(xmlAttributeKey.getNameWithoutNamespace());

    // An attribute with a readable value is always marked value type, so a "-ref" attribute ends
    // up with both the value and reference flags.
    if ((xmlAttributeValue != null) && (xmlAttributeValue.getName() != null)) {
      property.setValue(xmlAttributeValue.getName());
      property.setValueType(true);
    }

    // Whether this is a reference is decided by the caller, not read from the name here.
    property.setReference(bIsReference);
    property.setLocal(bIsLocal);

    return property;
  }

  /**
   * Create new instance from short way property declaration.
   * 
   * @param propertyNode stored node, can not be null
   * @param bIsLocal TRUE if conatins local tag or attribute
   * @return new instance
   * @throws SpringPropertyException if something went wrong
   */
  public static SpringPropertyNode newInstanceFromShortWay(final IXMLElement propertyNode, final boolean bIsLocal)
      throws SpringPropertyException {
    final SpringPropertyNode property = new SpringPropertyNode();
    property.setSourceType(PropertySourceType.SHORT_WAY);

    // Get name
    property.setName(getAttributeName(propertyNode));

    // If has 'ref'
    final IXMLAttribute attributeRef = propertyNode.getAttribute("ref");
    // A ref attribute counts only when it has a readable value; otherwise it is ignored.
    if ((attributeRef != null) && (attributeRef.getValue() != null) && (attributeRef.getValue().getName() != null)) {
      property.setValue(attributeRef.getValue().getName());
      property.setReference(true);
    }

    // If has 'value'
    final IXMLAttribute attributeValue = propertyNode.getAttribute("value");
    // A readable value next to a ref throws; otherwise the property is marked value type.
    if ((attributeValue != null) && (attributeValue.getValue() != null) && (attributeValue.getValue().getName() != null)) {
      // Only 'ref' or 'value' as sub-elements are allowed
      if (property.isReference()) {
        throw new SpringPropertyException("Exist reference and value in the same tag");
      }

      property.setValueType(true);
      property.setValue(attributeValue.getValue().getName());
    }

    // Store place and local flag
    property.setPlace(propertyNode);
    property.setLocal(bIsLocal);

    return property;
  }

  /**
   * Return string which is name attribute in XML element node.
   * 
   * @param xmlElement
   * @return string name from attribute
   * @throws SpringPropertyException if not exist name attribute in xmlElement
   */
  private static String getAttributeName(final IXMLElement xmlElement) throws SpringPropertyException {
    final IXMLAttribute attributeName = xmlElement.getAttribute("name");

    if ((attributeName != null) && (attributeName.getValue() != null)) {
      // A name attribute whose value has no name yields null here; only a missing attribute or
      // value throws.
      return attributeName.getValue().getName();
    } else {
      throw new SpringPropertyException("Not exist name attribute in XMLElement");
    }
  }

  /**
   * Return string which is bean attribute in XML element node. Can has second variant as local attribute.
   * 
   * @param xmlElement
   * @return string name from attribute
   * @throws SpringPropertyException if not exist name attribute in xmlElement
   */
  private static String getValueRefInLongWay(final IXMLElement xmlElement) throws SpringPropertyException {
    // Check 'bean' then check 'local'
    final IXMLAttribute attributeBean = xmlElement.getAttribute("bean");
    // When both are present, bean wins over local.
    if ((attributeBean != null) && (attributeBean.getValue() != null)) {
      return attributeBean.getValue().getName();
    } else {
      final IXMLAttribute attributeLocal = xmlElement.getAttribute("local");
      if ((attributeLocal != null) && (attributeLocal.getValue() != null)) {
        return attributeLocal.getValue().getName();
      } else {
        throw new SpringPropertyException("Not exist name attribute in XMLElement");
      }
    }
  }
}
