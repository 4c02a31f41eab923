package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.jtest.context.api.IFile;

/**
 * Drops the files that match one of the patterns of <code>jtest.preanalysis.exclude</code>.
 */
public class PreanalysisExcludeFilter extends AbstractFileFilter {

  @Override
  public boolean isScoped(IFile source) {
    if (matches(source)) {
      excludeLog(getMessageElement() + source.getName());
      return false;
    }
    return true;
  }

  @Override
  protected String getFlagName() {
    return "jtest.preanalysis.exclude";
  }
}
