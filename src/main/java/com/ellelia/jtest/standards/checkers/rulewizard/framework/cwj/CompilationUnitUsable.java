/*
 * Carries one source file through a Rule Wizard run: the file, its parser type, the parsed units,
 * the rule/enforcer pairs to apply and the violations reported against it. CwjEnforcer.apply reads
 * the pairs and the parsed unit, and its report method adds violations here. Violations live in a
 * sorted set, so one that compares equal to a held violation is dropped. cleanup releases the
 * parse data and pairs and empties the violations.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.WizardRulePair;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.ParsedUsable;
import com.ellelia.xtest.common.api.ISourceRange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CompilationUnitUsable extends FileUsable implements ParsedUsable {

  public CompilationUnitUsable( IFile ifile, ParserType type, IParsedUnitWrapper<IParsedUnit> pnodes, WizardRulePair[] wrPairs ) {
    super( ifile.getResource() );
    _ifile = ifile;
    _type = type;
    _parsedNodes = pnodes;
    _wrPairs = wrPairs;
  }

  public final IFile getIFile() {
    return _ifile;
  }

  /**
   * Call this only once the enforcer run is done. CwjEnforcer.apply reads the length of the pairs
   * array, and that array is null after cleanup.
   */
  public final void cleanup() {
    _parsedNodes = null;
    _wrPairs = null;
    _errors.clear();
  }

  public ParserType getParserType() {
    return _type;
  }

  public final IParsedUnitWrapper<IParsedUnit> getParsedNodes() {
    return _parsedNodes;
  }

  public final Object getParsedUnit() {
    // Returns null both after cleanup and when no wrapper was supplied.
    return _parsedNodes == null ? null : _parsedNodes.getParsedUnit();
  }

  public final WizardRulePair[] getWizardRulePairs() {
    return _wrPairs;
  }

  /**
   * Null violations are ignored. A violation that matches a held one on rule id, line, position,
   * length and message is not added again.
   */
  public final void addErrorr(RuleWizardViolation obj) {
    if (obj != null) {
      _errors.add(obj);
    }
  }
  
  public final List<RuleWizardViolation> getErrors() {
    // Returns a fresh list in comparator order, so callers can change it without touching the held
    // set.
    return new ArrayList<RuleWizardViolation>(_errors);
  }
  
  private final IFile _ifile;
  private final ParserType _type;
  private WizardRulePair[] _wrPairs;
  private IParsedUnitWrapper<IParsedUnit> _parsedNodes;
  
  // Orders violations by rule id, line, position, length and message
  private final Set<RuleWizardViolation> _errors = new TreeSet<RuleWizardViolation>(new Comparator() {
    public int compare(Object o1, Object o2) {
      RuleWizardViolation v1 = (RuleWizardViolation) o1;
      String rule_id1 = v1.getRuleId();
      int pos1 = v1.getStartPosition();
      int len1 = v1.getLength(); 
      ISourceRange sourceRange = v1.getResultLocation().getSourceRange();
      int line1 = (sourceRange == null) ? 1 : sourceRange.getStartLine(); 
      String mes1 = v1.getMessage();

      RuleWizardViolation v2 = (RuleWizardViolation) o2;
      String rule_id2 = v2.getRuleId();
      int pos2 = v2.getStartPosition();
      int len2 = v2.getLength();
      ISourceRange sourceRange2 = v2.getResultLocation().getSourceRange();
      int line2 = (sourceRange2 == null) ? 1 : sourceRange2.getStartLine(); 
      String mes2 = v2.getMessage();

      int compare = rule_id1.compareTo(rule_id2);
      if (compare == 0) {
        if (line1 == line2) {
          if (pos1 == pos2) {
            if (len1 == len2) {
              compare = mes1.compareTo(mes2);
            }
            else {
              compare = (Integer.valueOf(len1)).compareTo(Integer.valueOf(len2));      
            }
          }
          else {
            compare = (Integer.valueOf(pos1)).compareTo(Integer.valueOf(pos2));                  
          }
        }
        else {
          compare = (Integer.valueOf(line1)).compareTo(Integer.valueOf(line2));        
        }
      }
      return compare;
    }
  });
}
