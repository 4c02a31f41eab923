package com.ellelia.jtest.standards.rules.prop;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IManifestFile;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * This subclass of {@link PropRule} is a specialized class that processes only
 * {@link IManifestFile} instances.
 */
public abstract class ManifestRule extends PropRule {

  protected ManifestRule(JtestRuleTemplate ruleTemplate){
    super(ruleTemplate);
  }

  /**
   * Narrows PropRule's check to manifest files. Other files get an empty result from PropRule.run.
   */
  @Override
  protected boolean isCheckableFile(IFile file) {
    return file instanceof IManifestFile;
  }

}
