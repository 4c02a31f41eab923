package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;

/**
 * Drops the files that match one of the patterns of <code>jtest.exclude</code>.
 */
public class ExcludeFilter extends AbstractFileFilter {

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
    return IConfigurationConsts.EXCLUDE_PROPERTY;
  }
}
