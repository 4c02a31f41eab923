package com.ellelia.jtest.standards.rules.builtin.EJB.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Provides utility methods for the bean data features and for
 * the persistence data features.
 * <p/>
 * 
 */
public final class BeanDataUtil {
	
	private static final String META_INF = "META-INF";
	
	private BeanDataUtil () {}
 
  /**
   * Return the BeanData corresponding to the given type.
   * 
   * @param xtd Type declaration
   * @param fileName Descriptor file file name, e.g. ejb-jar.xml
   * @param rule The rule performing the check, used in order to get context
   *        objects. Must not be null.
   * @param checkProject If true then only files within the current project are
   *        looked at. If false then packages or package fragments are also
   *        searched. Packages are currently not supported.
   * @return The corresponding BeanData or null if unknown
   */
	public static BeanData getMatchingBeanData(final IXTypeDeclaration xtd, final String fileName, final JtestRule rule, final boolean checkProject) {
		// Looks the class up by its qualified name, which must equal the ejb-class text exactly.
		// Null when the binding is unresolved or no descriptor lists the class.
		BeanData bd = null;
		final IXTypeBinding ixtb = xtd.resolveBinding();
		if (!XASTNodeUtil.isNullBinding(ixtb)) {
			final String className = ixtb.getQualifiedName2();
			final Map beanData = getBeanData(xtd, fileName, rule, checkProject);
			if (beanData != null) {
				bd = (BeanData) beanData.get(className);
			}
		}
		return bd;
	}

  /**
   * Returns bean data for all the deployment descriptors of the current class.
   * 
   * @param xtd ejb bean type
   *          Type declaration
   * @param fileName Descriptor file name, e.g. ejb-jar.xml
   * @param rule The rule performing the check, used in order to get context.
   *          Must not be null.
   * @param checkProject If true then only files within the current project are
   *          looked at. If false then packages or package fragments are also
   *          searched. Packages are currently not supported.
   * @return A map including class name key and corresponding BeanData. If no
   *          EJB deployment descriptor includes any EJB's then an empty map is
   *          returned. If the type binding cannot be resolved, null is returned.
   */
  @CheckForNull
  public static Map getBeanData(@Nonnull final IXTypeDeclaration xtd, @Nonnull final String fileName, @Nonnull final JtestRule rule, final boolean checkProject) {
    // With checkProject false this throws UnsupportedOperationException from
    // getMatchingDescriptors rather than returning null.
    IXTypeBinding ixtb = xtd.resolveBinding();
    if (!XASTNodeUtil.isNullBinding(ixtb)) {
      final IJtestProject ijp = xtd.getJavaProject();
      final List<IFile> descriptors = getMatchingDescriptors(xtd, ijp, fileName, checkProject);
      return getBeanData(descriptors, rule);
    }
    return null;
  }

  /**
   * Return the AssemblyData corresponding to the given type
   * 
   */
  public static List<AssemblyData> getAssemblyData(IXTypeDeclaration xtd, final String fileName, final JtestRule rule, final boolean checkProject) {
    // Returns one AssemblyData per descriptor that produced cached data, in descriptor order. Null
    // only when the binding is unresolved.
    IXTypeBinding ixtb = xtd.resolveBinding();
    if (!XASTNodeUtil.isNullBinding(ixtb)) {
      IJtestProject ijp = xtd.getJavaProject();
      List<IFile> descriptors = getMatchingDescriptors(xtd, ijp, fileName, checkProject);
      if (descriptors != null) {
        return getAssemblyData(descriptors, rule);
      }
    }
    
    return null;
  }
  
  private static List<AssemblyData> getAssemblyData(List<IFile> descriptors, JtestRule rule) {
    if (descriptors == null)
      return Collections.emptyList();
    
    List<AssemblyData> assemblyData = new ArrayList<AssemblyData>();
    Iterator<IFile> iter = descriptors.iterator();
    while (iter.hasNext()) {
      IFile xmlFile = iter.next();
      Object[] array = getCachedBeanData(xmlFile, rule);
      if (array != null) {
        AssemblyData ad = (AssemblyData)array[1];
        if (ad != null) {
          assemblyData.add(ad);
        }
      }
    }
    return assemblyData;
  }  

	/**
	 * Get a list of descriptors to look at.
	 */
	private static List<IFile> getMatchingDescriptors(final IXTypeDeclaration xtd, final IJtestProject ijp, final String name, final boolean checkProject) {
		// Only files whose parent folder name ends with "META-INF" are kept. Others are removed
		// from the returned list in place.
		if (checkProject) {
			final List<IFile> files = RulesUtil.getFiles(ijp, name, false);
			for (Iterator<IFile> iter = files.iterator(); iter.hasNext();) {
				final IFile file = iter.next();
				final IJtestResource parent = file.getParent();
				if (!parent.getName().endsWith(META_INF)) {
					iter.remove();
				}
			}
			return files;
		} else {
			// Every public lookup in this class reaches here, so callers must currently pass
			// checkProject as true.
			throw new UnsupportedOperationException("Scanning packages  or package fragments is currently not supported!");
		}
	}

	/**
	 * Descriptors are merged in list order, so a class listed in several descriptors keeps the
	 * BeanData from the last one.
	 */
	private static Map getBeanData(final List<IFile> descriptors, final JtestRule rule) {
		if (descriptors == null)
			return Collections.EMPTY_MAP;
		final Map beanData = new HashMap();
		for (Iterator<IFile> iter = descriptors.iterator(); iter.hasNext();) {
			final IFile xmlFile = iter.next();
      final Object[] array = getCachedBeanData(xmlFile, rule);
			if (array != null) {
			  final Map beanData0 = (Map)array[0];
			  if (beanData0 != null) {
			    beanData.putAll(beanData0);
        }
      }
		}
		return beanData;
	}

	private static final String BEAN_DATA_CACHE = "BEAN_DATA_CACHE";
	private static final Object BEAN_DATA_LOCK = new Object();
	
  /**
   * The lock only guards finding or creating the shared cache, so two threads cannot each install
   * a separate instance. The lookup itself runs outside the lock.
   */
  private static Object[] getCachedBeanData(IFile xmlFile, JtestRule rule) {
    BeanDataCache beanDataCache;
    synchronized (BEAN_DATA_LOCK) {
    	beanDataCache = (BeanDataCache)rule.getCrossRuleAttribute(BEAN_DATA_CACHE);
    	if (beanDataCache == null) {
    		beanDataCache = new BeanDataCache();
    		rule.setCrossRuleAttribute(BEAN_DATA_CACHE, beanDataCache);
    	}
    }
    String path = xmlFile.getResource().getAbsolutePath();
    // The element order must match BeanDataCache: file at 0, rule at 1, and the absolute path at 2
    // as the key.
    Object[] cachedData = new Object[] { xmlFile, rule, path};
    return (Object[]) beanDataCache.getResultNoExceptions(cachedData);
  }
  
  private static final String PERSISTENCE_DATA_CACHE = "PERSISTENCE_DATA_CACHE";
  
  private static final Object PERSISTENCE_DATA_LOCK = new Object();

	/**
	 * Return the PersistenceData corresponding to the given type
	 * 
	 * @param xtd
	 *          Type declaration
	 * @param fileName
	 *          Descriptor file file name
	 * @param rule
	 *          The rule performing the check, used in order to get context
	 *          objects. Must not be null.
	 * @param checkProject
	 *          If true then only files within the current project are looked at.
	 *          If false then packages or package fragments are also searched.
	 *          Packages are currently not supported.
	 * @return The corresponding PersistenceData or null if unknown
	 */
	public static PersistenceData getMatchingPersistenceData(final IXTypeDeclaration xtd, final String fileName, final JtestRule rule, final boolean checkProject) {
		// The key is the type's qualified name and must match exactly.
		PersistenceData pd = null;
		final IXTypeBinding ixtb = xtd.resolveBinding();
		if (!XASTNodeUtil.isNullBinding(ixtb)) {
			final String className = ixtb.getQualifiedName2();
			final Map persistenceData = getPersistenceData(xtd, fileName, rule, checkProject);
			if (persistenceData != null) {
				pd = (PersistenceData) persistenceData.get(className);
			}
		}
		return pd;
	}

  /**
   * Return the PersistenceData for all the deployment descriptors of the
   * current class.
   * 
   * @param xtd
   *          Type declaration
   * @param fileName
   *          Descriptor file name
   * @param rule
   *          The rule performing the check, used in order to get context. Must
   *          not be null.
   * @param checkProject
   *          If true then only files within the current project are looked at.
   *          If false then packages or package fragments are also searched.
   *          Packages are currently not supported.
   * @return A map including class name key and corresponding PersistenceData.
   *         If no descriptor includes any persistence entries then an empty
   *         map is returned. If the type binding cannot be resolved, null is
   *         returned.
   */
  public static Map getPersistenceData(final IXTypeDeclaration xtd, final String fileName, final JtestRule rule, final boolean checkProject) {
  	final IXTypeBinding ixtb = xtd.resolveBinding();
    if (!XASTNodeUtil.isNullBinding(ixtb)) {
	    final IJtestProject ijp = xtd.getJavaProject();
	    final List<IFile> descriptors = getMatchingDescriptors(xtd, ijp, fileName, checkProject);
	    if (descriptors != null) {
	      return getPersistenceData(descriptors, rule);
	    }
    }
  
    return null;
  }
  
  /**
   * Merged in descriptor order, so later descriptors win for the same class name.
   */
  private static Map getPersistenceData(List<IFile> descriptors, JtestRule rule) {
    if (descriptors == null)
      return Collections.EMPTY_MAP;
    Map persistenceData = new HashMap();
    for (Iterator<IFile> iter = descriptors.iterator(); iter.hasNext();) {
      IFile xmlFile = iter.next();
      Map persistenceData0 = getCachedPersistenceData(xmlFile, rule);
      if (persistenceData0 != null) {
        persistenceData.putAll(persistenceData0);
      }
    }
    return persistenceData;
  }
  
  private static Map getCachedPersistenceData(IFile ifile, JtestRule rule) {
    PersistenceDataCache persistenceDataCache;
    // Same pattern as the bean data cache, but under its own lock and attribute name, so the two
    // caches never share an entry.
    synchronized (PERSISTENCE_DATA_LOCK) {
    	persistenceDataCache = (PersistenceDataCache)rule.getCrossRuleAttribute(PERSISTENCE_DATA_CACHE);
    	if (persistenceDataCache == null) {
        persistenceDataCache = new PersistenceDataCache();
        rule.setCrossRuleAttribute(PERSISTENCE_DATA_CACHE, persistenceDataCache);
      }
    }
    // look up the persistence file in the cache
    String path = ifile.getResource().getAbsolutePath();
    Object[] cachedData = new Object[] { ifile, rule, path };
    return (Map) persistenceDataCache.getResultNoExceptions(cachedData);
  }

	/**
	 * Return true if the given class is an EJB, based on ejb-jar.xml, @Entity,
	 * javax.ejb.EnterpriseBean, javax.ejb.Stateless, javax.ejb.Stateful and
	 * javax.ejb.MessageDriven.
	 * This function looks only at the type declaration and ejb-jar.xml.
	 */
  public static boolean isEJB(final IXTypeDeclaration xtd, final JtestRule rule) {
  	final IXTypeBinding ixtb = xtd.resolveBinding();
    if (!XASTNodeUtil.isNullBinding(ixtb)) {
      // Checks in order: a supertype of javax.ejb.EnterpriseBean, then the listed annotations,
      // then ejb-jar.xml.
      List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      if (ixtb.isHierarchyContain(hier, "javax.ejb.EnterpriseBean")) {
        return true;
      }
      // @Entity, @Stateless, @Stateful, @MessageDriven
      IXAnnotationBinding[] ixabs = ixtb.getAnnotations();
      for (int i = 0; i < ixabs.length; i++) {
        String qn = ixabs[i].getAnnotationType().getQualifiedName2();
        if ("javax.persistence.Entity".equals(qn) ||
            "javax.ejb.Stateless".equals(qn) ||
            "javax.ejb.Stateful".equals(qn) ||
            "javax.ejb.MessageDriven".equals(qn)) {
          return true;
        }
      }
    }
    
    // Configuration
    BeanData bd = getMatchingBeanData(xtd, "ejb-jar.xml", rule, true);
    // Reached even when the binding is unresolved, but getMatchingBeanData then returns null. Only
    // the project's META-INF ejb-jar.xml files are searched, and a session bean with an
    // unrecognised session-type is not counted.
    if (bd != null && (bd.isSession() || bd.isEntity() || bd.isMessageDriven())) {
      return true;
    }
    return false;
  }
}
