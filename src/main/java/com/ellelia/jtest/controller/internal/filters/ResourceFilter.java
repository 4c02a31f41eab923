/*
 * Decides whether a file is in scope by matching its project-qualified path against patterns held
 * in one matcher, and logs each rejected file by name. initPatterns loads that matcher, and
 * matches and isScoped consult it.
 */
package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;

public class ResourceFilter extends AbstractFilter<IFile> {
  
  private final IMatcher _matcher;

  public ResourceFilter() {
    _matcher = StandardMatcher.getInstance();
  }
  
  @Override
  public boolean isScoped(IFile source) {
    // A rejected file is logged by name before false is returned.
    if (!matches(source)) {
      excludeLog(Messages.EXCLUDED_ELEMENT + source.getName());
      return false;
    }
    return true;
  }
  
  @Override
  protected String getFlagName() {
    // Configuration key identifying this filter's setting.
    return IConfigurationConsts.RESOURCE_PROPERTY;
  }
  
  @Override
  protected boolean matches(IFile objectToMatch) {
    // The path is projectName/projectRelativePath, for example "proj/src/A.java", so patterns must
    // start with the project name.
    String sPath = objectToMatch.getProjectName() + "/" + objectToMatch.getProjectRelativePath();
    return _matcher.matches(sPath);
  }
  
  @Override
  protected void initPatterns(String[] asPatterns){
    // Loads the patterns into the same matcher that matches consults.
    Matchers.initMatcher(asPatterns, _matcher);
  }
}
