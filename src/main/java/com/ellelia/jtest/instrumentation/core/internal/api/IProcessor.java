/*
 * Contract for one bytecode transformation step: init with the configuration, where false means it
 * is not used, then process each class with its collected info, then finish. The storage method
 * descriptor takes two Integer arguments and returns a boolean array.
 */
package com.ellelia.jtest.instrumentation.core.internal.api;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;

import javax.annotation.Nonnull;

public interface IProcessor {

	String STORAGE_CLASS_NAME = "zenvador/com/ellelia/jtest/runtime/CoverageStorage";
	String STORAGE_METHOD_NAME = "getCoverageArrayImpl";
	String STORAGE_METHOD_DESC = "(Ljava/lang/Integer;Ljava/lang/Integer;)[Z";
	String RUNTIME_CLASS_NAME = "zenvador/com/ellelia/jtest/runtime/Tracer";
	
	void finish();

	String getName();

	boolean init(@Nonnull InstrumentationConfiguration configuration);

	byte[] process(@Nonnull byte[] clazz, @Nonnull ICollectedInfo info);

}
