package com.ellelia.jtest.standards;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.IDeprecatedRulesService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.api.rules.mapping.MappedRulesHelper;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Class which checks id there are some additional rules in Jtest 9.5
 */
public final class MissingRules {

  /**
   * Name of file which contains information about all rules which previous version of Jtest contains before removing some of them, 
   * It is used in NOT_SUPPORTED_RULES map for checking rules which don't exist in current version of Jtest but are
   * used in already running configurationas 
   */
  private static final String RULES_9_5 = "META-INF/rules95.csv"; //$NON-NLS-1$

  /**
   * Map with information about rules which are not supported by actual version of Jtest
   * Map<FullRuleName,CategoryName>
   */
  private static Map<String, String> NOT_SUPPORTED_RULES = null;

  /**
   * Map with information about number rules in each category
   * Map<CategoryName,NumberOfRules>
   */
  private static Map<String, Short> CATEGORY_NUMBER_RULES = null;

  /**
   * Map with information about number rules which are not supported by actual version of Jtest in each category
   * Map<CategoryName,NotSupportedNumberRules>
   */
  private static Map<String, Short> NOT_SUPPORTED_NUMBER_RULES = null;

  /**
   * Rule categories to be ignored when checking rules for not supported ones.
   */
  private static Set<String> RULE_CATEGORIES_TO_SKIP = new HashSet<String>();

  private MissingRules() {
    super();
  }

  /**
   * Prepares information about rules which are not supported by actual version of Jtest
   * @param rules - Rule descriptions which are supported by actual versio of Jtest
   * @param deprecatedRules - Deprecated rules to be excluded from not supported ones.
   */
  private static void init( final List<IRuleDescription> rules, final Set<String> deprecatedRules ) {
    // An empty list is only logged. Then every rule in the file stays "not supported".
    if( rules.size() == 0 ) {
      StaticLogger.debug( "Got empty list of rule descriptions" ); //$NON-NLS-1$
    }
    // This must run before the copy below, because loadAll9xRules rebuilds CATEGORY_NUMBER_RULES.
    // Example: a category with 5 lines in the file, 3 current rules and 1 deprecated rule ends
    // with a total of 5 and a not-supported count of 1.
    final Map<String, String> all9xRules = loadAll9xRules();
    NOT_SUPPORTED_NUMBER_RULES = new HashMap<String, Short>( CATEGORY_NUMBER_RULES );
    //remove all supported 9.5 rules
    for( final IRuleDescription ruleImpl : rules ) {
      // The file lists original rule ids, so mapped rules are compared by their original id.
      final IRuleDescription originalRule = MappedRulesHelper.asOriginalRule( ruleImpl );
      final String sRuleId = originalRule.getRuleId();

      if( !all9xRules.containsKey( sRuleId ) ) {
        StaticLogger.debug( "Rule id: " + sRuleId + " (" + ruleImpl.getRuleId() + ") not found in 9.x rules list" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        continue;
      }
      // Removing the entry as it is counted means a repeated id, or one also listed as deprecated,
      // is decremented only once.
      final String sCategoryName = all9xRules.remove( sRuleId );
      if( sCategoryName != null ) {
        Short numberOfRules = NOT_SUPPORTED_NUMBER_RULES.get( sCategoryName );
        numberOfRules--;
        NOT_SUPPORTED_NUMBER_RULES.put( sCategoryName, numberOfRules );
      }
    }

    filterOutDeprecatedRules( all9xRules, deprecatedRules );

    // This is assigned last. check treats a non-null map as "already initialized", so a failed or
    // partial load is never retried.
    NOT_SUPPORTED_RULES = all9xRules;
  }

  private static void filterOutDeprecatedRules( Map<String, String> all9xRules, Set<String> deprecatedRules ) {
    for( String sRuleName : deprecatedRules ) {
      final String sCategoryName = all9xRules.remove( sRuleName );
      if( sCategoryName != null ) {
        Short numberOfRules = NOT_SUPPORTED_NUMBER_RULES.get( sCategoryName );
        numberOfRules--;
        NOT_SUPPORTED_NUMBER_RULES.put( sCategoryName, numberOfRules );
      }
    }
  }

  /**
   * @return map with information about rules of previous Jtest version. 
   */
  private static Map<String, String> loadAll9xRules() {
    CATEGORY_NUMBER_RULES = new HashMap<String, Short>();
    final Map<String, String> allRules = new HashMap<String, String>();

    final URL rules = CheckersActivator.findResolved( RULES_9_5 );
    BufferedReader br = null;
    try {
      final InputStream inputStream = rules.openStream();
      br = new BufferedReader( new InputStreamReader( inputStream, "UTF-8" ) ); //$NON-NLS-1$
      String sLine;
      while( null != (sLine = br.readLine()) ) {
        // The last character of each line is dropped before splitting on commas. Field 0 is the
        // rule name and field 1 the category; extra fields are ignored. A line with no comma makes
        // the index throw.
        final String[] splittedLine = sLine.substring( 0, sLine.length() - 1 ).split( "," ); //$NON-NLS-1$
        final String sRuleName = splittedLine[0];
        final String sCategoryName = splittedLine[1];
        allRules.put( sRuleName, sCategoryName );
        // Counts are per line, so a rule name repeated in the file is counted again while its map
        // entry is overwritten.
        Short categoryNumberRules = CATEGORY_NUMBER_RULES.get( sCategoryName );
        if( categoryNumberRules == null ) {
          categoryNumberRules = 1;
        }
        else {
          categoryNumberRules++;
        }
        CATEGORY_NUMBER_RULES.put( sCategoryName, categoryNumberRules );
      }

    }
    catch( final FileNotFoundException e ) {
      StaticLogger.error( "Jtest cannot find rules95.csv file which contains rules from previous version of Jtest (9.5)" ); //$NON-NLS-1$
    }
    catch( final IOException e ) {
      StaticLogger.error( "Jtest cannot read rules95.csv file which contains rules from previous version of Jtest (9.5)", e ); //$NON-NLS-1$
    }
    finally {
      IOUtils.close( br );
    }
    return allRules;
  }

  /**
   * Checks if there are some not supported rules in user settings..  
   * @param context - Jtest application context
   * @return Problem which describes which rules are not yet supported or <code>null</code> if all rules are supported  
   */
  public static ISetupResult check( final IJtestApplicationContext context ) {

    // Initialization happens once per class load, using the services and install dir of the first
    // context. Later contexts reuse the cached maps.
    if( NOT_SUPPORTED_RULES == null ) {
      IRulesService rulesService = (IRulesService)ServiceUtil.getService( IRulesService.class, context );
      IDeprecatedRulesService deprecatedRulesReaderService = (IDeprecatedRulesService)ServiceUtil.getService( IDeprecatedRulesService.class, context );

      init( rulesService.getRules(), deprecatedRulesReaderService.getDeprecatedRules( context.getInstallDir() ) );
      RULE_CATEGORIES_TO_SKIP = deprecatedRulesReaderService.getDeprecatedCategories( context.getInstallDir() );
    }
    Set<String> ruleCategoriesToSkip = RULE_CATEGORIES_TO_SKIP;
    final ITestConfiguration store = context.getTestConfiguration();
    final Properties propertiesStore = store.getProperties();

    // The raw cast assumes every property key and value is a String.
    final Map<String, String> propertiesMap = new HashMap<String, String>( (Map)propertiesStore );
    MissingRulesSetupProblem missingProblem = null;
    for( final Map.Entry<String, String> propEntry : propertiesMap.entrySet() ) {
      final String sName = propEntry.getKey();
      final String sCategoryName = NOT_SUPPORTED_RULES.get( sName );
      // A property is reported only if it names an unsupported 9.x rule, its category prefix is
      // not skipped, and its value parses as true.
      if( sCategoryName != null && isValidRuleCategory( sName, propEntry.getValue(), ruleCategoriesToSkip ) ) {
        // The problem is created on the first hit, so null is returned when nothing matches. It
        // receives the shared count maps, not copies.
        if( missingProblem == null ) {
          missingProblem = new MissingRulesSetupProblem();
          missingProblem.setCategoryNumberRules( CATEGORY_NUMBER_RULES );
          missingProblem.setNotSupportedNumberRules( NOT_SUPPORTED_NUMBER_RULES );
        }
        missingProblem.addError( sCategoryName, sName );
      }
    }

    if( missingProblem != null ) {
      StaticLogger.debug( missingProblem.toString() );
    }
    return missingProblem;
  }

  private static boolean isValidRuleCategory( String sRuleName, String isEnabled, Set<String> ruleCategoriesToSkip ) {
    if( sRuleName == null ) {
      return false;
    }
    // The category is the text before the first dot, e.g. "CAT.RULE-1" gives "CAT".
    String sCategory = sRuleName.split( "\\." )[0];
    if( ruleCategoriesToSkip.contains( sCategory ) ) {
      return false;
    }
    // Only "true" in any letter case is accepted. Null and any other text count as disabled.
    return Boolean.parseBoolean( isEnabled );
  }

}
