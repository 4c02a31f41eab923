package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;

/**
 * Keeps only the files that match one of the patterns of <code>jtest.include</code>.
 */
public class IncludeFilter extends AbstractFileFilter {

  @Override
  public boolean isScoped(IFile source) {
    if (!matches(source)) {
      excludeLog(getMessageElement() + source.getName());
      return false;
    }
    return true;
  }

  @Override
  protected String getFlagName() {
    return IConfigurationConsts.INCLUDE_PROPERTY;
  }
}
