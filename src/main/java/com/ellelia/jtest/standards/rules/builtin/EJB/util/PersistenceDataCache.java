/*
 * Builds, for one XML mapping file, a map from entity class name to PersistenceData, and caches
 * the result through AbstractResultsCache under the key given as the third argument. computeResult
 * gets the parser service from the rule's context, parses the file and continues only when the
 * parsed unit is an IXMLDocument. It then selects the entity elements under entity-mappings with
 * an XPath query and turns each one into a PersistenceData. Each entity gets its class, plus an id
 * class and a package name when exactly one matching element is present. A missing parser service,
 * a non-XML parse result or any exception inside the try yields null instead of a map.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB.util;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class parses an XML mapping file and creates a PersistenceData object for each entity class referenced.
 *
 */
public class PersistenceDataCache extends AbstractResultsCache implements IJtestLogger{

	private static final int SIZE = 100;
	
	public PersistenceDataCache(){
		super(SIZE, -1);
	}
	
	/**
	 * args[0] and args[1] are cast before the try block, so a wrong argument type propagates out
	 * of this method; failures after that point are swallowed and return null.
	 */
	protected Object computeResult(Object[] args) throws Exception
	{
		IFile xmlFile = (IFile)args[0];
		JtestRule wb = (JtestRule)args[1];
		try{
			IJtestApplicationContext ctx = wb.getContext();
			IParserService ps = ServiceUtil.getService(IParserService.class, ctx);
	        if (ps == null)
	        {
	            warnTrace("Got null parser service!!");
	        	return null;
	        }
			IParsedUnitWrapper<IParsedUnit> puw = ps.getNodeWrapper(xmlFile);
			//	The parsed unit is declared as
			//		IParsedUnit
			//	and for an XML file it should be...
			//		IXMLDocument
			IParsedUnit unit = puw.getParsedUnit();
			// instanceof is false for a null unit too, so a null parse result is also logged and
			// rejected here, with "null" in the message.
			if(!(unit instanceof IXMLDocument))
			{
				warnTrace(MessageFormat.format("Got invalid parsed object, expected:{0} but got:{1}", IXMLDocument.class
						.getName(), (unit == null) ? "null" : unit.getClass().getName()));
				return null;
			}
			IXMLDocument parsedXmlDocument = (IXMLDocument)unit;
			return getPersistenceData(parsedXmlDocument);
		}catch(Exception e){
			//Exception while trying to get the Persistence Data
		}
		return null;
	}

	/**
	 * The cache key is the third argument, not the file in args[0], so callers must always pass at
	 * least three arguments.
	 */
	protected Object getKey(Object[] args)
	{
		return args[2];
	}

	protected Object upToDateCriteria(Object[] args) throws Exception
	{
		return null;
	}

	@Override
	protected Object upToDateCriteriaForResult(Object result) throws Exception
	{
		return null;
	}

	/**
	 * Runs the single query "//entity-mappings/entity", so only entity elements nested in an
	 * entity-mappings element are read.
	 */
	private static Map<String,PersistenceData> getPersistenceData(IXMLDocument doc){
		Map<String,PersistenceData> persistenceData = new HashMap<String,PersistenceData>();
		
		String xpath = "//entity-mappings/entity";
		persistenceData.putAll(getPersistenceData(doc,xpath));
		
		return persistenceData;
	}
	
	/**
	 * A failed XPath evaluation gives null, which becomes an empty map. Non-element nodes are
	 * skipped. Two entities naming the same class leave only the later one in the map, because put
	 * replaces the earlier entry.
	 */
	private static Map<String,PersistenceData> getPersistenceData(IXMLDocument doc, String xpath){
		Map<String,PersistenceData> persistenceData = new HashMap<String,PersistenceData>();
		IXMLNode[] xmlNodes = getXMLNodes(doc,xpath);
		if(xmlNodes == null){
			return persistenceData;
		}
		for (int i = 0; i< xmlNodes.length; i++){
			IXMLNode n = xmlNodes[i];
			// element node
			if(n.getNodeType() == IXMLNodeType.XML_ELEMENT){
				PersistenceData pd = getPersistenceData((IXMLElement)n);
				if(pd!=null){
					persistenceData.put(pd.getPersistenceClass(), pd);
				}
			}
		}
		return persistenceData;
	}
	
	/**
	 * An entity without a resolvable class attribute returns null and is left out of the map. The
	 * id class and package are set only when found, so either may stay unset.
	 */
	private static PersistenceData getPersistenceData(IXMLElement e){
		String persistenceClass = getClassAttribute(e);
		if(persistenceClass == null){
			return null;
		}

		PersistenceData pd = new PersistenceData(persistenceClass);

		String idClass = getIdClass(e);
		if(idClass!=null){
			pd.setIdClass(idClass);
		}
		
		String packageName = getPackageName(e);
		if(packageName!=null){
			pd.setPackageName(packageName);
		}
		
		return pd;
	}
	
	/**
	 * Only an entity with exactly one id-class child yields a value, read from that child's class
	 * attribute; zero or several children give null.
	 */
	private static String getIdClass(IXMLElement e){
		IXMLElement[] children = e.getChildElements("id-class");
		if(children.length==1){
			IXMLElement child = children[0];
			return getClassAttribute(child);
		}else{
			return null;
		}
	}
	
	/**
	 * The package is read from the entity's parent element, so every entity under the same
	 * entity-mappings gets the same package. The body text of the single package child is
	 * returned; zero or several package children give null.
	 */
	private static String getPackageName(IXMLElement e){
		IXMLNode n = e.getParent();
		// parent must be an element node
		if(n== null || n.getNodeType()!= IXMLNodeType.XML_ELEMENT){
			return null;
		}
		IXMLElement parentElement = (IXMLElement)n;
		IXMLElement[] children = parentElement.getChildElements("package");
		if(children.length==1){
			IXMLElement child = children[0];
			return child.getBody();
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the name of the class attribute's value, or null when the attribute or its value is
	 * absent.
	 */
	private static String getClassAttribute(IXMLElement e){
		IXMLAttribute attr=e.getAttribute("class");
        if (attr != null)
        {
            IXMLAttributeValue val = attr.getValue();
            if (val != null)
            {
                return val.getName();
            }
        }
        return null;
	}
	
	/**
	 * Returns the XMLNodes for a specified xPath
	 * @param xmlDocument the document to search
	 * @param xPath the xPath expression
	 * @return the xml nodes, or null if the evaluation failed
	 */	
	private static IXMLNode[] getXMLNodes(IXMLDocument xmlDocument, String xPath)
	{
		try{
			return xmlDocument.getBody().getXPathNodeSetExpression(xPath);
		}catch (Exception e){
			// evaluation failed: just return null
			return null;
		}
	}
}
