/*
 * Holds a fixed set of rule ids and answers whether a given id is among them. The set is filled
 * once from the array when the class initializes, and isAffected does an exact, case-sensitive
 * lookup.
 */
package com.ellelia.jtest.standards.rules.filter;

import java.util.HashSet;
import java.util.Set;

/**
 * List of affected rules.
 */
public class TokensMismatchAffectedRules {

  private static final String[] _RULES_ID_LIST = new String[] {
                                                               "CODSTA.READ.AEFS",

                                                               "CODSTA.BP.ARN", "CODSTA.READ.CCB", "CODSTA.READ.DVCU", "EXCEPT.AEFC", "EXCEPT.CTE", "EXCEPT.TSCE",
                                                               "FORMAT.ASPACE", "FORMAT.CBRACE", "FORMAT.DOT", "FORMAT.FCB", "FORMAT.IND", "FORMAT.SAP", "FORMAT.SAS",
                                                               "FORMAT.SAUOP", "FORMAT.SBUOP", "FORMAT.SC", "FORMAT.SCOP", "INIT.AULI", "JUNIT.CSUTD", "NAMING.NPH",
                                                               "OPT.ANIPW", "PB.LOGIC.AOBO", "PB.CLOSE", "PB.LOGIC.OAMC", "PB.CUB.SBC", "PB.NUM.UBD", "SECURITY.WSC.ARXML",
                                                               "SECURITY.WSC.INIVF", "SECURITY.WSC.SCSM", "TRS.IASF", "UC.AEEO", "UC.DIEB", "UC.UCIF", "UC.UIMPORT",

                                                               "FORMAT.SAC", "FORMAT.SAOP", "FORMAT.SBOP", "FORMAT.SROP", "FORMAT.SCOP", "FORMAT.SLOP",

                                                               "TRS.ILI",

                                                               "INIT.CLIB"
                                                             };

  /**
   * Static initializers run in text order, so the static block must stay below the array
   * declaration or its loop would see no array.
   */
  private static final Set<String> _RULES = new HashSet<String>();

  static {
    // Adding to a set drops repeats, so an id listed twice in the array, such as FORMAT.SCOP,
    // counts once.
    for (String ruleId : _RULES_ID_LIST) {
      _RULES.add(ruleId);
    }
  }

  /**
   * For example "FORMAT.IND" gives true while "format.ind" gives false, and a null id also gives
   * false.
   */
  public static boolean isAffected( String ruleId ) {
    return _RULES.contains(ruleId);
  }

}
