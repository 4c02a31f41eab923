package com.ellelia.jtest.util.problems;

import com.ellelia.jtest.util.TextUtil;

import java.util.List;

/**
 * Class that represents problems related with inability of checking some rules that
 * are unlicensed.
 */
public class NotLicensedRulesSetupProblem extends LicensingSetupProblem {
  
  private static final String SETUP_PROBLEM_TYPE = "NotLicensedRulesSetupProblem"; 

  /**
   * Constructor
   * @param rules List of rules that are not licenced and cannot be analyzed. 
   */
  public NotLicensedRulesSetupProblem(List<String> rules) {
    // Uses its own type id and a fixed severity of 1. All rule names are joined into one message,
    // so getErrors always has exactly one entry.
    super(SETUP_PROBLEM_TYPE, 1,
        Messages.Not_Licensed_Rules_Problem_Title, TextUtil.createComaSeparatedString(rules));
  }
}
