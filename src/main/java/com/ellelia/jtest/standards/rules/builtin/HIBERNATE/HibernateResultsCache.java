package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes the Maps that contain the persistence mappings of this project
 */
public class HibernateResultsCache
  extends AbstractResultsCache
{


  /**
   * Element names looked up inside the .hbm.xml mapping files.
   */
  static private final String _ID_TAG_NAME = "id";
  static private final String _CLASS_TAG_NAME = "class";
  static private final int DEFAULT_CACHE_SIZE=500;


  /**
   * Create a new cache, keeping the last <code>size</code> computed values.
   */
  protected HibernateResultsCache(int size)
  {
    super(size,  //number of elements cached
          -1);   //cached element has no timeout
  }

  /**
   * Create a new cache, keeping the last <code>DEFAULT_CACHE_SIZE</code> computed values.
   */
  protected HibernateResultsCache()  {
    this(DEFAULT_CACHE_SIZE);
  }

  /**
   * Return the key that will be used to cache the computed item.
   * In this implementation, the key is the name of the proj.
   * @param args the arguments to <code>getResult</code>
   * @return the key or <code>null</code> if no caching is required.
   */
  protected Object getKey(Object[] args) {
    // args[0] must be the IJtestProject. Because the key is the project name, two projects with
    // the same name share one cached map.
    IJtestProject javaProj = (IJtestProject)args[0];
    return javaProj.getName();
  }

  /**
   * The criteria used to determine if the cached result is still
   * valid. In this case always valid.
   * @param args the arguments to <code>getResult</code>
   * @return the element that must be unchanged in order for the cached result to be up-to-date
   */
  protected Object upToDateCriteria(Object[] args) throws Exception {
    return null;
  }

  /**
   * The criteria used to determine if the cached result is still
   * valid. In this case always valid.
   * @param result the value that was returned from <code>computeResult</code>
   * @return the element that must be unchanged in order for the cached result to be up-to-date
   */
  protected Object upToDateCriteriaForResult(Object result) throws Exception {
    return null;
  }

  /**
   * Generate the resulting value. For this implementation, generate
   * a map with the name of the persistable class as the key and the
   * name of the id field as the value.
   * @param args the arguments to<code>getResult</code>
   */
  protected Object computeResult(Object[] args) throws Exception {
    Map<String, String> mappings = new HashMap<String, String>();
    IJtestProject javaProj=(IJtestProject)args[0];
    IParasoftServiceContext context = (IParasoftServiceContext)args[1];
    // Only files whose names end in ".hbm.xml" are read.
    List<IFile> files = RulesUtil.getFiles(javaProj, ".hbm.xml", true);
    int size = files.size();
    for (int i=0; i < size; i++) {
      IFile curr = files.get(i);
      // putAll lets a later file overwrite an earlier one when both map the same class name, so
      // file order decides which id wins.
      mappings.putAll(findMappings(curr, context));
    }
    return mappings;
  }


  /**
   * Finds all the mappings inside the given file
   */
  private static Map<String, String> findMappings(IFile file, IParasoftServiceContext context) {
    Map<String, String> mappings = new HashMap<String, String>();
    // A null or missing file gives an empty map instead of an exception, so one stale file does
    // not fail the whole project.
    if (file != null && file.getFileLocation().exists()) {
      IXMLDocument xmlDocument = RulesUtil.getXMLDocument(file, context);
      mappings = getMappings(xmlDocument);
    }
    return mappings;
  }

  /**
   * Finds all the mappings inside the XML file
   */
  private static Map<String, String> getMappings(IXMLDocument xmlDocument) {
    Map<String, String> result = new HashMap<String, String>();
    if(xmlDocument == null) {
      return result;
    }

    IXMLElement[] classElements=xmlDocument.findElementsByTagNames(new String[]{_CLASS_TAG_NAME}).toArray(new IXMLElement[0]);

    for (IXMLElement classElement : classElements) {
      // Class elements without a name attribute are skipped, because there would be no key to
      // store them under.
      IXMLAttribute attribute = classElement.findAttributeWithValue("name");
      if (attribute == null) {
        continue;
      }
      // The key is the name attribute exactly as written in the XML. HibernateUtil looks it up by
      // the qualified name of the binding.
      String sClassName = attribute.getValue().toString();

      IXMLElement[] idElements = classElement.findSubElementsByNames(new String[] {_ID_TAG_NAME}).toArray(new IXMLElement[0]);

      // If a class has several named id elements, the last one wins. If no id element has a name,
      // the class is never stored and so reads as unmapped.
      for (IXMLElement idElement : idElements) {
        IXMLAttribute name = idElement.findAttributeWithValue("name");
        if (name != null) {
          String sIDName = name.getValue().toString();
          result.put(sClassName, sIDName);
        }
      }
    }

    return result;
  }

}
