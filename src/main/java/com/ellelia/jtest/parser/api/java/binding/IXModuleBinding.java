package com.ellelia.jtest.parser.api.java.binding;

/**
 * Unqualified exports and opens appear in getExportedPackages and getOpenedPackages. getExportedTo
 * and getOpenedTo return plain module names, not bindings. They return an empty array when the
 * package is not restricted to named modules.
 */
public interface IXModuleBinding extends IXBinding {

	/**
	 * Returns the packages exported by this module.
	 * 
	 * @return array of packages
	 * 
	 * @see IXPackageBinding
	 * @see IXBinding#getName()
	 */
	IXPackageBinding[] getExportedPackages();

	/**
	 * Returns the destination modules if the given package is qualifiedly exported by this module.
	 * <p>
	 * Empty array is returned if the package is not qualifiedly exported by this module.
	 * </p>
	 * 
	 * @param pkg 
	 *            the given package
	 * 
	 * @return an array of module names
	 * @see IXBinding#getName()
	 */
	String[] getExportedTo(IXPackageBinding pkg);

	/**
	 * Returns the implementations for the service.
	 * 
	 * @param service
	 *            the reference to service
	 * 
	 * @return array of implementations
	 * 
	 * @see IXTypeBinding
	 */
	IXTypeBinding[] getImplementations(IXTypeBinding service);

	/**
	 * Returns the packages opened by this module.
	 * 
	 * @return array of packages
	 * 
	 * @see IXPackageBinding
	 * @see IXBinding#getName()
	 */
	IXPackageBinding[] getOpenedPackages();

	/**
	 * Returns the destination modules if the given package is qualifiedly opened by this module.
	 * <p>
	 * Empty array is returned if the package is not qualifiedly opened by this module.
	 * </p>
	 * 
	 * @param pkg 
	 *            the given package
	 * 
	 * @return an array of module names
	 * @see IXBinding#getName()
	 */
	String[] getOpenedTo(IXPackageBinding pkg);

	/**
	 * Returns the modules required by this module.
	 * 
	 * @return array of required modules
	 */
	IXModuleBinding[] getRequiredModules();

	/**
	 * Returns the services provided by this module.
	 * 
	 * @return array of services
	 */
	IXTypeBinding[] getServices();
	
	/**
	 * Returns the services used by this module.
	 * 
	 * @return array of services
	 */
	IXTypeBinding[] getUses();

	/**
	 * Returns <code>true</code> if this module is an open module.
	 *    
	 * @return <code>true</code> if this module is an open module.
	 */
	boolean isOpen();
}
