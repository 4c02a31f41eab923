/*
 * Wraps one parsed rule file and hands out its id, dictionary, help text, title and severity by
 * delegating to the WizardRuleFile built from a File. Ordering and equality both rest on the
 * complete id and the file: compareTo sorts by "id-filename" text, while equals and hashCode use
 * the id and the absolute path.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule;

import com.ellelia.jtest.standards.api.rules.IRuleParameters;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.WizardRuleFile;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class WizardRule implements Comparable<Object> {

  private static final File[] NO_DEPENDENCIES = new File[0];

  private final WizardRuleFile _wizardRuleFile;

  public WizardRule(File file) throws IOException {
    this(WizardRuleFile.getWizardRuleFile(file));
  }

  private WizardRule(WizardRuleFile wizardRuleFile) {
    this._wizardRuleFile = wizardRuleFile;
  }

  @Override
  public int compareTo(Object o) {
    // Any argument that is not a WizardRule throws ClassCastException. For id "a.b" and file
    // "x.rule" the sort key is "a.b-x.rule", so two rules with the same id and file name in
    // different directories compare as 0 even though equals says they differ.
    WizardRule other = (WizardRule) o;
    return new StringBuilder().append(getInternalId()).append("-").append(getFile().getName()).toString()
        .compareTo(new StringBuilder().append(other.getInternalId()).append("-").append(other.getFile().getName()).toString());
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof WizardRule)) {
      return false;
    }
    WizardRule rule = (WizardRule) obj;
    if (Objects.equals(getInternalId(), rule.getInternalId())
        && Objects.equals(getFile().getAbsolutePath(), rule.getFile().getAbsolutePath())) {
      return true;
    }
    return false;
  }

  /**
   * Always returns the same shared empty array.
   */
  public File[] getDependencies() {
    return NO_DEPENDENCIES;
  }

  public final String getDictionary() {
    return this._wizardRuleFile.getDictionary();
  }

  public File getFile() {
    return this._wizardRuleFile.getFile();
  }

  public final String getHelp() {
    return this._wizardRuleFile.getDescription();
  }

  public String getInternalId() {
    return this._wizardRuleFile.getCompleteId();
  }

  public IRuleParameters getRuleParameters() {
    return null;
  }

  public final int getSeverity() {
    // Any non-null severity text gives 6, whatever it says; only a missing severity gives -1.
    String severity = this._wizardRuleFile.getSeverity();
    if (severity == null) {
      return -1;
    }
    return 6;
  }

  public final String getTitle() {
    return this._wizardRuleFile.getHeader();
  }

  public WizardRuleFile getWizardRuleFile() {
    return _wizardRuleFile;
  }

  @Override
  public int hashCode() {
    return Objects.hash(getInternalId(), getFile().getAbsolutePath());
  }
}
