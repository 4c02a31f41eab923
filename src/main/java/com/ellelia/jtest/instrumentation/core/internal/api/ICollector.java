/*
 * Contract for turning a class's bytecode and its name hash into collected information, which is
 * declared never to be null.
 */
package com.ellelia.jtest.instrumentation.core.internal.api;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;

import javax.annotation.Nonnull;

public interface ICollector {

	@Nonnull
	ICollectedInfo collectDataFor(@Nonnull byte[] clazz, int classNameHash);

}
