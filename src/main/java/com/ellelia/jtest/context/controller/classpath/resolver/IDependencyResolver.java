package com.ellelia.jtest.context.controller.classpath.resolver;

import java.util.List;

/**
 * Turns a list of entries into a new list, where one entry may expand into several.
 */
public interface IDependencyResolver<T> {
	
	/**
	 * Performs resolving logic. This may be e.g. unzipping
	 * @param files to resolve
	 * @return resolved files
	 */
	List<T> resolve(List<T> files);
}
