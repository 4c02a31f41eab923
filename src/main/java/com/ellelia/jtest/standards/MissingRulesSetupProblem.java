/*
 * Collects enabled rules that are no longer supported, grouped by category, and renders one error
 * line per category. MissingRules creates it on the first unsupported rule it finds. It hands over
 * per-category maps holding the count of all listed rules and the count of unsupported ones, then
 * calls addError for each hit. getErrors expects the unsupported-count map to hold an entry for
 * every category that was added.
 */
package com.ellelia.jtest.standards;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Problem which describe which rules are not yet supported but were enabled by user before upgrade. 
 */
class MissingRulesSetupProblem extends AbstractSetupProblem {

  /**
   * Type of setup problems.
   */
  private static final String SETUP_PROBLEM_TYPE = "MissingRulesSetupProblem";

  /**
   * Map of categories and rules which describes not supported rules for each category
   */
  private final Map<String, Set<String>> _notSupportedRules;

  /**
   * Holds the total rules per category; the setter stores the caller's map as given, without
   * copying.
   */
  private Map<String, Short> _categoryNumberOfRules;

  /**
   * Holds the unsupported rules per category; also stored without copying.
   */
  private Map<String, Short> _notSupportedNumberRules;

  /**
   * Constructor
   */
  MissingRulesSetupProblem() {
    super( SETUP_PROBLEM_TYPE, Messages.MissingRules_Problem_Title, 1 );
    _categoryNumberOfRules = new HashMap<String, Short>();
    _notSupportedNumberRules = new HashMap<String, Short>();
    _notSupportedRules = new HashMap<String, Set<String>>();

  }

  /**
   * {@inheritDoc}
   */
  public String[] getErrors() {
    final List<String> errors = new ArrayList<String>();
    for( Map.Entry<String, Set<String>> categoryErrorEntry : this._notSupportedRules.entrySet() ) {
      final String sCategoryName = categoryErrorEntry.getKey();
      // The first rule in the sorted set supplies the category id, which is its text before the
      // first dot; for example, rule A.X1 gives [A].
      final String sFirstRuleName = _notSupportedRules.get( sCategoryName ).iterator().next();
      final String[] asSplittedRuleName = sFirstRuleName.split( "\\." ); //$NON-NLS-1$
      final String sCategoryId = asSplittedRuleName[0];
      String sErrorMessage = sCategoryName + " [" + sCategoryId + "]: "; //$NON-NLS-1$ //$NON-NLS-2$
      final Set<String> rules = categoryErrorEntry.getValue();
      // When every listed rule of the category is unsupported, for example 4 of 4, the all-rules
      // message replaces the rule list.
      if( !_notSupportedNumberRules.get( sCategoryName ).equals( _categoryNumberOfRules.get( sCategoryName ) ) ) {
        for( String sRuleId : rules ) {
          sErrorMessage += sRuleId + ", "; //$NON-NLS-1$
        }
        // Strips the trailing comma and space left by the loop, so "Cat [A]: A.1, A.2, " becomes
        // "Cat [A]: A.1, A.2".
        sErrorMessage = sErrorMessage.substring( 0, sErrorMessage.length() - 2 );
      }
      else {
        sErrorMessage += Messages.MissingRules_Problem_AllRules;
      }
      errors.add( sErrorMessage );
    }
    return errors.toArray( new String[errors.size()] );

  }

  /**
   * Adds rule to list of not supported rules
   * @param sCategoryName - Category name
   * @param sRuleName - Full rule name
   */
  public void addError( String sCategoryName, String sRuleName ) {
    Set<String> ruleList = null;
    final Set<String> notSupportedRules = _notSupportedRules.get( sCategoryName );
    if( notSupportedRules == null ) {
      // A TreeSet keeps each category's rules sorted and ignores duplicates.
      ruleList = new TreeSet<String>();
      _notSupportedRules.put( sCategoryName, ruleList );
    }
    else {
      ruleList = _notSupportedRules.get( sCategoryName );
    }
    ruleList.add( sRuleName );

  }

  public void setCategoryNumberRules( Map<String, Short> categoryNumberRules ) {
    this._categoryNumberOfRules = categoryNumberRules;
  }

  public void setNotSupportedNumberRules( Map<String, Short> notSupportedNumberRules ) {
    this._notSupportedNumberRules = notSupportedNumberRules;
  }

}
