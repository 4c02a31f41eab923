/*
 * Holds one record of the quick-fix report: rule id, violation message, recommendation text, file
 * path and location range. ResultReporter fills it through the constructor and Jackson writes it
 * out through its getters.
 */
package com.ellelia.jtest.components.cli.quickfix;

import java.io.Serializable;

public class QuickFixResult implements Serializable {
  private static final long serialVersionUID = 1L;
  private String ruleId;
  private String violationMsg;
  /**
   * Holds either the service's answer or "FAIL:" followed by the failure reason.
   */
  private String quickFixRecommendation;
  /**
   * Holds "unknown location" when the violation had no source file.
   */
  private String filePath;
  /**
   * Uses this package's own SourceRange, whose plain getters Jackson can write as four numbers.
   */
  private SourceRange sourceRange;

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public SourceRange getSourceRange() {
    return sourceRange;
  }

  public void setSourceRange(SourceRange sourceRange) {
    this.sourceRange = sourceRange;
  }

  public QuickFixResult(String ruleId, String violationMsg, String quickFixRecommendation, String filePath, SourceRange sourceRange) {
    this.ruleId = ruleId;
    this.violationMsg = violationMsg;
    this.quickFixRecommendation = quickFixRecommendation;
    this.filePath = filePath;
    this.sourceRange = sourceRange;
  }

  public String getViolationMsg() {
    return violationMsg;
  }

  public void setViolationMsg(String violationMsg) {
    this.violationMsg = violationMsg;
  }

  public String getQuickFixRecommendation() {
    return quickFixRecommendation;
  }

  public void setQuickFixRecommendation(String quickFixRecommendation) {
    this.quickFixRecommendation = quickFixRecommendation;
  }

  public String getRuleId() {
    return ruleId;
  }

  public void setRuleId(String ruleId) {
    this.ruleId = ruleId;
  }

}
