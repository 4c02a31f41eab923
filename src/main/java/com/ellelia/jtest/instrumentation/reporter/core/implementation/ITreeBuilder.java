/*
 * A package-private builder contract: DefaultConsumer passes namespace-grouped class infos to
 * mergeAll once, then calls build for a non-null root.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.IMergableInfo;
import com.ellelia.jtest.instrumentation.reporter.core.api.INamespace;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

interface ITreeBuilder {
  
  @Nonnull
  IRoot build();

  void mergeAll(@Nonnull Map<INamespace, List<IMergableInfo>> filesToClasses);
 
}
