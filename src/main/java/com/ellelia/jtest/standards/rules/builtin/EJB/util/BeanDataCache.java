/*
 * Builds and caches what one ejb-jar.xml file holds, keyed by the file's absolute path.
 * computeResult receives { IFile, JtestRule, path }, parses the file through RulesUtil and returns
 * a two-element array: a map from ejb-class to BeanData, and an AssemblyData with the
 * container-transaction settings. Both parts are read only when the root's version attribute
 * starts with "3.", otherwise they come back empty. The helpers read child elements only when
 * exactly one element of that name exists, so a missing or repeated tag counts as absent.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the bean data for a file (named ejb-jar.xml).
 * 
 */
public class BeanDataCache extends AbstractResultsCache {

	private static final int SIZE = 100;

	/**
	 * Constructs the cache.
	 */
	public BeanDataCache() {
		super(SIZE, -1);
	}

	@Override
	protected Object computeResult(Object[] ejbConfigData) throws Exception {
	  // The argument layout matches the array built in BeanDataUtil.getCachedBeanData; index 2,
	  // the path, is used only by getKey.
	  final IFile xmlFile  = (IFile)ejbConfigData[0];
		final JtestRule rule = (JtestRule)ejbConfigData[1];
		try {
			final IJtestApplicationContext appContext = rule.getContext();
			final IXMLDocument xmlDocument = RulesUtil.getXMLDocument(xmlFile, appContext);
      if (xmlDocument == null)
        return null;

      // BeanDataUtil reads index 0 as the bean map and index 1 as the AssemblyData, so this order
      // must not change.
      Object[] data = new Object[2];
      data[0] = getBeanData(xmlDocument);
      data[1] = getAssemblyData(xmlDocument);
      return data;
		} catch (Exception ex) {
			// Ignore, no data for this file
		}
		// A parse failure or any exception during extraction gives the same null result as a
		// missing document; callers check for a null array.
		return null;
	}

	@Override
	protected Object getKey(Object[] args) {
		// key is abs path
		return args[2];
	} 

	@Override
	protected Object upToDateCriteria(Object[] args) throws Exception {
		return null;
	}

	@Override
	protected Object upToDateCriteriaForResult(Object result) throws Exception {
		return null;
	}

	/**
	 * Any exception from XPath evaluation becomes null, which each caller treats as no matching
	 * nodes.
	 */
	private static IXMLNode[] getXMLNodes(final IXMLDocument xmlDocument, final String xPath) {
		try {
			return xmlDocument.getBody().getXPathNodeSetExpression(xPath);
		} catch (Exception ex) {
			return null;
		}
	}
	
	/** 
	 * Returns true if passed in file is EJB3 Deployment Descriptor file. 
	 */
	private static boolean isEJB3XMLFile(IXMLDocument xmlDoc) {
	  //get the version attribute of the root element.
	  final IXMLNode[] xmlNodes = getXMLNodes(xmlDoc, "//ejb-jar/@version");
	  if (xmlNodes == null)
	    return false;

	  // Only attribute nodes are examined, and the first whose value starts with "3." is enough.
	  for (int i = 0; i < xmlNodes.length; i++) {
      IXMLNode node = xmlNodes[i];
      if (node.getNodeType() == IXMLNodeType.ATTRIBUTE) {
        IXMLAttribute attribute = (IXMLAttribute)node; 
        IXMLAttributeValue value = attribute.getValue();
        // Any "3.x" version matches, such as "3.1". Other versions make the file count as not
        // EJB3, and it then yields no bean or transaction data.
        if (value != null && value.getName() != null && value.getName().startsWith("3.")) {
          return true;
        }
      }
    }
    
    return false;
	}
	
	/** Return a map including class name key and BeanData. */
	private Map<String, Object> getBeanData(final IXMLDocument doc) {
    //Don't check ejb-jar.xml in EJB2 applications
    if (!isEJB3XMLFile(doc)) {
      // The returned empty map is immutable; callers in BeanDataUtil only copy from it with
      // putAll.
      return Collections.emptyMap();
    }
    
    Map<String, Object> beanData = new HashMap<String, Object>();
		// The three sections are merged in this order, keyed by ejb-class, so a class listed both
		// as session and as entity ends up with its entity BeanData.
		beanData.putAll(getBeanData(doc, "//ejb-jar/enterprise-beans/session"));
		beanData.putAll(getBeanData(doc, "//ejb-jar/enterprise-beans/message-driven"));
		beanData.putAll(getBeanData(doc, "//ejb-jar/enterprise-beans/entity"));
		return beanData;		
	}

  private AssemblyData getAssemblyData(IXMLDocument doc) {
    AssemblyData ad = new AssemblyData();
    //Don't check ejb-jar.xml in EJB2 applications
    if (!isEJB3XMLFile(doc)) {
      // For a non-EJB3 file the transaction map stays null rather than empty, so readers of
      // AssemblyData must check for null.
      return ad;
    }
    
    Map<String, Object> transactionMap = getTransactionData(doc, "//ejb-jar/assembly-descriptor/container-transaction");
    ad.setTransactionMap(transactionMap);

    return ad; 
  }
	
  /**
   * Only container-transaction elements with exactly one trans-attribute count. Entries for the
   * same bean accumulate in one TransactionData. For example, Foo with method "*" set to Required
   * and Foo with method "bar" set to RequiresNew give one object whose default is Required and
   * which lists bar as RequiresNew.
   */
  private static Map<String, Object> getTransactionData(IXMLDocument doc, final String xpath) {
    final IXMLNode[] xmlNodes = getXMLNodes(doc, xpath);
    if (xmlNodes == null) 
      return Collections.emptyMap();
    
    Map<String, Object> transactionMap = new HashMap<String, Object>();
    for (int i = 0; i < xmlNodes.length; i++) {
      // The cast relies on the XPath selecting container-transaction elements only.
      final IXMLElement element = (IXMLElement)xmlNodes[i];
      String transAttribute = getChildBody(element, "trans-attribute");
      if (transAttribute != null) {
        IXMLElement[] methods = element.getChildElements("method");
        for (int j = 0; j < methods.length; j++) {
          IXMLElement method = methods[j];
          String beanName = getChildBody(method, "ejb-name");
          String methodName = getChildBody(method, "method-name");
          if (beanName == null || methodName == null) {
            continue;
          }

          TransactionData td = (TransactionData)transactionMap.get(beanName);
          if (td == null) {
            td = new TransactionData(beanName);
          }
          
          // A method-name of "*" sets the bean-wide default attribute and records no parameters.
          if ("*".equals(methodName)) {
            td.setDefaultAttribute(transAttribute);
          } else {
            List<String> parameters = getMethodParameters(method);
            td.addMethod(methodName, transAttribute, parameters);
          }
          transactionMap.put(beanName, td);
        }
      }
    }
    return transactionMap;
  }
  
  /**
   * Returns null when method-params is absent or repeated, and an empty list when a single
   * method-params has no method-param children, so the two cases stay distinguishable.
   */
  private static List<String> getMethodParameters (IXMLElement method) {
    IXMLElement[] children = method.getChildElements("method-params");
    if (children.length != 1) {
      return null;
    }
    List<String> parameters = new ArrayList<String>();
    IXMLElement[] params = children[0].getChildElements("method-param");
    for (int i = 0; i < params.length; i++) {
      IXMLElement param = params[i];
      parameters.add(param.getBody());
    }
    return parameters;
  }
	
  private Map<String, Object> getBeanData(IXMLDocument doc, final String xpath) {
    final IXMLNode[] xmlNodes = getXMLNodes(doc, xpath);
    if (xmlNodes == null) 
      return Collections.emptyMap();
    
    Map<String, Object> beanData = new HashMap<String, Object>();
    for (int i = 0; i < xmlNodes.length; i++) {
      final IXMLNode node = xmlNodes[i];
      if (node.getNodeType() == IXMLNodeType.XML_ELEMENT) {
        final BeanData bd = getBeanData((IXMLElement) node);
        if (bd != null) {
          // A later element with the same ejb-class replaces the earlier one in this map.
          beanData.put(bd.getBeanClass(), bd);
        }
      }
    }
    return beanData;
  }
  
  
  /**
   * Returns null when ejb-class is not present exactly once. The bean name may still be null if
   * ejb-name is missing or repeated.
   */
  private BeanData getBeanData(IXMLElement e) {
    String beanClass = getChildBody(e, "ejb-class");
    if (beanClass == null) {
      return null;
    }
    
    String beanName = getChildBody(e, "ejb-name");
    BeanData bd = null;
    final String name = e.getName();
    if ("session".equals(name)) {
      bd = new BeanData(getSessionType(e), beanClass, beanName);
      // A session bean whose type is unknown gets both the remove method and the timeout method
      // read. A stateful bean gets only the remove method, and a stateless bean only the timeout
      // method.
      if (bd.isUnknownType() || bd.isStateful()) {
        setRemoveMethod(bd, e);
      }
      if (bd.isUnknownType() || bd.isStateless()) {
        setTimeoutMethod(bd, e);
      }
    } else if ("message-driven".equals(name)) {
      bd = new BeanData(BeanData.MESSAGEDRIVEN, beanClass, beanName);
      setTimeoutMethod(bd, e);
      setMessagingType(bd, e);
    } else if ("entity".equals(name)) {
      bd = new BeanData(BeanData.ENTITY, beanClass, beanName);
    }
    return bd;
  }

	
	/**
	 * The match is exact and case-sensitive, so "stateless", a missing tag or a repeated tag all
	 * give UNKNOWN.
	 */
	private int getSessionType(IXMLElement e) {
		String type = getChildBody(e, "session-type");
		if (type != null) {
			if ("Stateless".equals(type)) {
				return BeanData.STATELESS;
			} else if ("Stateful".equals(type)) {
				return BeanData.STATEFUL;
			}
		}
		return BeanData.UNKNOWN;
	}
	
	private void setTimeoutMethod (final BeanData bd, final IXMLElement e) {
	  final String timeoutName = getMethodName(e, "timeout-method");
	  if (timeoutName != null) {
	    bd.setTimeoutMethod(timeoutName);
	  }
	}
	
	private void setRemoveMethod(final BeanData bd, final IXMLElement e) {
	  final String removeName = getMethodName(e, "remove-method");
		if (removeName != null) {
			bd.setRemoveMethod(removeName);
		}
	}

	private void setMessagingType(final BeanData bd, final IXMLElement e) {
		String messagingType = getChildBody(e, "messaging-type");
		if (messagingType != null) {
			bd.setMessagingType(messagingType);
		}
	}
	
  /**
   * Needs exactly one element of the given name, holding exactly one method-name; otherwise null,
   * and the setters then leave the field unset.
   */
  private String getMethodName(final IXMLElement e, String method) {
  	final IXMLElement[] children = e.getChildElements(method);
    if (children.length != 1) {
      return null;
    }
    return getChildBody(children[0], "method-name");
  }
  
  /**
   * Zero or several children of that name both yield null.
   */
  private static String getChildBody(final IXMLElement e, final String child) {
    IXMLElement[] children = e.getChildElements(child);
    if (children.length != 1) {
      return null;
    }
    return children[0].getBody();
  }
}
