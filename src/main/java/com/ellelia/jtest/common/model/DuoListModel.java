/*
 * Holds an ordered list of unique first-list items, each mapped to its own list of second-list
 * items, and converts the model to and from a string for a preference store.
 * toPreferenceStoreString writes XML with a versioned root element, one list1 element per item and
 * nested list2 elements for its values. load first tries that XML form and, on a SAXException,
 * falls back to a legacy form of encoded values joined by separators, which convertToString still
 * produces. _list keeps item order and _listvsListMap holds the values; addValueInFirstList keeps
 * the two in step.
 */
package com.ellelia.jtest.common.model;

import com.ellelia.xtest.common.preferences.PreferenceUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DuoListModel {

   public static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(DuoListModel.class);

   // properties file supported tag
   private static final String VERSION = "version"; //$NON-NLS-1$
   // properties file supported tag values
   private static final String CURRENT_VERSION = "1.0"; //$NON-NLS-1$
   // properties file tag
   private static final String TAG_ROOT = "twolist";//$NON-NLS-1$
   /**
    * Element for one first-list item; its text sits in the value attribute, as does the text of
    * each nested list2 element.
    */
   private static final String TAG_LIST1 = "list1";//$NON-NLS-1$
   private static final String ATTR_LIST_VALUE = "value"; //$NON-NLS-1$

   private static final String TAG_LIST2 = "list2";//$NON-NLS-1$

   /**
    * Default separator for a sub item, used by the legacy string format.
    */
   private final static String DEFAULT_SUB_SEPARATOR = "<#>";//$NON-NLS-1$

   /**
    * Default separator for an item, used by the legacy string format.
    */
   private final static String DEFAULT_SEPARATOR = ";"; // NON-NLS-1$

   /**
    * Items of the first list.
    */
   private final List<String> _list;

   /**
    * Second list for each first list item.
    */
   private final Map<String, List<String>> _listvsListMap;

   /**
    * Computed once at class load so getEncodingValue does not encode these two strings on each
    * call.
    */
   private static final String ENCODED_TRUE = PreferenceUtil.encode(String.valueOf(true));

   private static final String ENCODED_FALSE = PreferenceUtil.encode(String.valueOf(false));

   /**
    * Creates a new empty model.
    */
   public DuoListModel() {
      _list = new ArrayList<String>();
      _listvsListMap = new HashMap<String, List<String>>();
   }

   /**
    * Adds to the current contents rather than replacing them, and a null string leaves the model
    * unchanged. A SAXException means the string is not this XML and sends it to the legacy reader;
    * loadFromXMLFormat logs other failures itself and returns normally, so those return without
    * trying the legacy reader.
    */
   public DuoListModel load(String sPreferenceStoreString) {
      if (sPreferenceStoreString == null) {
         return this;
      }
      try {
         // first try parsing new XML format
         loadFromXMLFormat(sPreferenceStoreString);
         return this;
      } catch (SAXException e) {
         // old format may be valid
      } catch (RuntimeException e) {
         LOGGER.warn(e);
      } catch (Exception e) {
         LOGGER.error("Data load failed.", e);
      }

      loadLegacyFormat(sPreferenceStoreString);
      return this;
   }

   /**
    * The trimmed text must begin with <?xml, as toPreferenceStoreString output does; anything else
    * raises a SAXException so load tries the legacy reader. Exactly one element named by
    * getXMLTagRootName may exist anywhere in the document. A SAXException is rethrown to load, and
    * every other failure is only logged here.
    */
   private void loadFromXMLFormat(String sPreferenceStoreString) throws SAXException {
      String sSrcString = sPreferenceStoreString.trim();
      if (!sSrcString.startsWith("<?xml")) { //$NON-NLS-1$
         throw new SAXException("Not xml string, unable to read properties"); //$NON-NLS-1$
      }
      try {
         StringReader sr = new StringReader(sSrcString);
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         // stored data never contains a DOCTYPE; refusing it blocks external entities
         dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
         Document document = dbf.newDocumentBuilder().parse(new InputSource(sr));
         String root = getXMLTagRootName();
         if (root == null) {
            throw new SAXException("Root name cannot be null"); //$NON-NLS-1$
         }
         NodeList nl = document.getElementsByTagName(root);
         if (nl.getLength() != 1) {
            throw new SAXException("Invalid document"); //$NON-NLS-1$
         }
         loadBody(nl);
      } catch (SAXException e) {
         throw e;
      } catch (Exception e) {
         LOGGER.error(e);
      }
   }

   /**
    * The root's version attribute must equal CURRENT_VERSION exactly; a missing attribute reads as
    * an empty string and is rejected. Each list1 element, at any depth, becomes a first-list item,
    * and its list2 descendants are appended to that item's list. Two list1 elements with the same
    * value merge: the second one's values join the list created for the first.
    */
   protected void loadBody(NodeList nl) throws SAXException {
      //check version
      Element rootNode = (Element)nl.item(0);
      String token = rootNode.getAttribute(VERSION);
      if (!CURRENT_VERSION.equals(token)) {
         throw new SAXException("Selected document is invalid for current validation settings:" //
            + "\nDOC VERSION: " + token + " (requested: " + CURRENT_VERSION + ')'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }

      //get first list items
      NodeList ruleNodes = rootNode.getElementsByTagName(TAG_LIST1);
      int maxElements = ruleNodes.getLength();
      for (int i = 0; i < maxElements; i++) {
         Element e = (Element)ruleNodes.item(i);
         String firstListItem = e.getAttribute(ATTR_LIST_VALUE);
         if (firstListItem != null) {
            this.addValueInFirstList(firstListItem);
            List<String> secondList = getSecondList(firstListItem);
            if (secondList == null) {
               secondList = new ArrayList<String>();
            }
            //get Second List Values
            NodeList list1Nodes = e.getElementsByTagName(TAG_LIST2);
            int maxElements1 = list1Nodes.getLength();
            for (int k = 0; k < maxElements1; k++) {
               Element e1 = (Element)list1Nodes.item(k);
               String secondListItem = e1.getAttribute(ATTR_LIST_VALUE);
               if (secondListItem != null) {
                  secondList.add(secondListItem);
               }
            }
         }
      }
   }

   /**
    * Returns the model's own list, so adding to it changes the model; gives null for a null or
    * unknown item.
    */
   public List<String> getSecondList(String firstListItem) {
      List<String> second = null;
      if (firstListItem != null) {
         second = _listvsListMap.get(firstListItem);
      }
      return second;
   }

   /**
    * Used both to write and to find the root element, so an override changes reading and writing
    * together.
    */
   public String getXMLTagRootName() {
      return TAG_ROOT;
   }

   /**
    * Null and already present items are ignored, so _list has no duplicates and keeps insertion
    * order; a new item gets an empty list in the map unless one is already there.
    */
   public void addValueInFirstList(String firstListItem) {
      if (firstListItem != null) {
         if (!_list.contains(firstListItem)) {
            _list.add(firstListItem);
            List<String> secondList = _listvsListMap.get(firstListItem);
            if (secondList == null) {
               secondList = new ArrayList<String>();
               _listvsListMap.put(firstListItem, secondList);
            }
         }
      }
   }

   /**
    * Encodes model into String which can be stored in preference store.
    * 
    * @return Model encoded as String
    */
   public final String toPreferenceStoreString() {
      // The default identity Transformer writes an XML declaration first, which matches the <?xml
      // check in loadFromXMLFormat. If any step fails, the error is logged and whatever was
      // written so far, possibly an empty string, is returned.
      StringWriter out = new StringWriter();
      try {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         Document document = dbf.newDocumentBuilder().newDocument();
         Element eRoot = getXMLDocumentElement(document);
         document.appendChild(eRoot);
         DOMSource source = new DOMSource(document);
         StreamResult result = new StreamResult(out);
         TransformerFactory transFactory = TransformerFactory.newInstance();
         Transformer transformer = transFactory.newTransformer();
         transformer.transform(source, result);
      } catch (Exception e) {
         LOGGER.error(e);
      }
      return out.getBuffer().toString();
   }

   /**
    * Items follow _list order and their list2 children follow list order; an item with no list
    * gets a list1 element with no children.
    */
   private Element getXMLDocumentElement(Document doc) {
      Element eRoot = doc.createElement(getXMLTagRootName());
      eRoot.setAttribute(VERSION, CURRENT_VERSION);
      for (String firstListItem : _list) {
         Element c = doc.createElement(TAG_LIST1);
         c.setAttribute(ATTR_LIST_VALUE, firstListItem);

         eRoot.appendChild(c);
         List<String> secondList = getSecondList(firstListItem);
         if (secondList != null) {
            for (String listValue : secondList) {
               Element e = doc.createElement(TAG_LIST2);
               e.setAttribute(ATTR_LIST_VALUE, listValue);
               c.appendChild(e);
            }
         }
      }
      return eRoot;
   }

   /**
    * Loads data to model in deprecated format.
    * 
    * @param strObj Object containing model's data (in string format).
    */
   private final void loadLegacyFormat(String strObj) {
      try {
         // StringTokenizer treats each character of a delimiter string as a separator and skips
         // empty tokens. For a<#>b<#>c<#>; the decoded a becomes a first-list item, and the
         // decoded b and c are appended to its list.
         StringTokenizer tok1 = new StringTokenizer(strObj, DEFAULT_SEPARATOR);
         while (tok1.hasMoreTokens()) {
            String value = tok1.nextToken();
            StringTokenizer tok2 = new StringTokenizer(value, DEFAULT_SUB_SEPARATOR);
            if (tok2.countTokens() > 0) {
               String firstListItem = PreferenceUtil.decode(tok2.nextToken());
               addValueInFirstList(firstListItem);
               List<String> secondList = getSecondList(firstListItem);
               if (secondList == null) {
                  LOGGER.error("Cannot find second list in key " + firstListItem);
                  continue;
               }
               while (tok2.hasMoreTokens()) {
                  String secondItem = PreferenceUtil.decode(tok2.nextToken());
                  secondList.add(secondItem);
               }
            }
         }
      } catch (Exception e) {
         // Any exception stops reading the rest of the string; items added before it stay in the
         // model.
         LOGGER.warn("Cannot load parameter table data", e);
      }
   }

   /**
    * The map is new, but its lists are the model's own objects, so changing a list changes the
    * model, while adding or removing keys does not.
    */
   public Map<String, List<String>> getMap() {
      return new HashMap<String, List<String>>(_listvsListMap);
   }

   /**
    * Each key's encoding is followed by subSeparator, then each of its values' encodings, each
    * also followed by subSeparator, and then separator. For list [k] with k mapped to [v], the
    * default separators give enc(k)<#>enc(v)<#>; which loadLegacyFormat reads back. Every key in
    * list needs an entry in the map.
    */
   private static String convertToString(List<String> list, Map<String, List<String>> subClassificationVsIssues,
      String separator, String subSeparator) {
      StringBuilder sb = new StringBuilder(""); //$NON-NLS-1$

      for (String key : list) {
         String keyCode = getEncodingValue(key);
         sb.append(keyCode).append(subSeparator);

         List<String> subValues = subClassificationVsIssues.get(key);
         for (String subValue : subValues) {
            String subKeyCode = getEncodingValue(subValue);
            sb.append(subKeyCode).append(subSeparator);
         }
         sb.append(separator);
      }
      return sb.toString();
   }

   public static String convertToString(List<String> rules, Map<String, List<String>> fixedValues) {
      return convertToString(rules, fixedValues, DEFAULT_SEPARATOR, DEFAULT_SUB_SEPARATOR);
   }

   public static String getEncodingValue(String origin) {
      if (String.valueOf(true).equals(origin)) {
         return ENCODED_TRUE;
      }
      if (String.valueOf(false).equals(origin)) {
         return ENCODED_FALSE;
      }
      return PreferenceUtil.encode(origin);
   }
}
