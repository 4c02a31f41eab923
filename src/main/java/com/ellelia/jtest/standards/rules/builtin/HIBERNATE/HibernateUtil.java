package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Map;

/**
 *  This class contains useful information about Hibernate classes.
 */
public final class HibernateUtil
  implements IJtestLogger
{

  /**
   * The same array instance is returned for every unmapped lookup in hasMapping, so callers must
   * never modify the result.
   */
  static final private Object[] NO_MAPPING = new Object[] {Boolean.FALSE, null};

  /**
   * A single cache is shared by every rule that calls isMapped, and entries are keyed by project
   * name.
   */
  private static HibernateResultsCache _cache = new HibernateResultsCache();



  /**
   * This class should not be instantiated.
   */
  private HibernateUtil()
  {
  }

  /**
   * Clears the Hibernate cache.
   *
   */
  static public void clearCache() {
    _cache = new HibernateResultsCache();
  }



  /**
   * Returns an array of the following format:
   * <ul>
   *   <li>index 0: a boolean that tells whether or not this class is mapped
   *       by the hibernate XML mappings.</li>
   *   <li>index 1: if index 0 is true, then we return the name of the
   *                property that is mapped as the Table's primary key
   *       </li>
   * </ul>
   * @param tdecl the class that is being considered.
   * @return the array String containing specified information.
   */
  static public Object[] isMapped(IXTypeDeclaration tdecl, IParasoftServiceContext context) {
    Object[] retval = new Object[2];
    retval[0] = Boolean.FALSE;
    retval[1] = null;
    IXTypeBinding tbind = tdecl.resolveBinding();
    if (XASTNodeUtil.isNullBinding(tbind)) {
      //can't resolve the binding, so it can't be mapped.
      return retval;
    }
    String qualName = tbind.getQualifiedName();
    IJtestProject javaProj=tdecl.getJavaProject();
    if (javaProj == null) {
      return retval;
    }
    Map mappings=null;
    //the cache computes the mappings once per project
    try {
      // The argument order must match HibernateResultsCache: the project at index 0 and the
      // service context at index 1.
      mappings=(Map)_cache.getResultNoExceptions(new Object[] {javaProj,context});
    }
    catch (Exception e) {
      StaticLogger.debug(e);
      //trying any other possibility almost guarantees another failure
      return retval;
    }
    return hasMapping(qualName, mappings);
  }

  private static Object[] hasMapping(String qualName, Map mappings) {
    // For example, if com.x.Foo is mapped with an id named "fooId", this returns {TRUE, "fooId"}.
    // Index 1 is never null when index 0 is TRUE.
    String mappedId = (String) mappings.get(qualName);
    if (mappedId != null) {
      return new Object[] {Boolean.TRUE, mappedId};
    }
    else {
      return NO_MAPPING;
    }
  }
}
