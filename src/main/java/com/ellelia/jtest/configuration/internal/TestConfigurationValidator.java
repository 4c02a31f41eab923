/*
 * Checks a loaded test configuration for problems and corrects it in place before use. validate is
 * the entry point. It first reports the setup problems collected by the deprecation validators
 * that the constructor builds. It then warns about enabled rules whose mapped counterpart is
 * disabled. Next, validateAgainstLicense sorts the enabled rules into security categories by
 * following mapped and cloned rule chains, and switches off every category whose license feature
 * is off. Last, IOC annotation properties missing from the configuration are filled from a
 * defaults file under the installation directory. The rule and license data come from services
 * looked up through the shared application context.
 */
package com.ellelia.jtest.configuration.internal;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.configuration.common.ITestConfigurationConstants;
import com.ellelia.jtest.configuration.internal.validator.AbstractValidator;
import com.ellelia.jtest.configuration.internal.validator.ValidatorFactory;
import com.ellelia.jtest.configuration.util.ConfigurationUtil;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.util.TextUtil;
import com.ellelia.jtest.util.problems.LicensingSetupProblem;
import com.ellelia.xtest.common.nls.NLS;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.rules.IClonedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IMappedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Validates test configuration ({@link ITestConfiguration}).
 */
public class TestConfigurationValidator implements IJtestLogger {

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(TestConfigurationValidator.class);

  /**
   * Shared context that supplies the test configuration, the console, setup-result reporting, the
   * install directory and the service lookups.
   */
  private final IJtestApplicationContext _context;
  /**
   * The five deprecation validators are built once per instance, and validate reads their setup
   * problems on each call.
   */
  private final AbstractValidator        _deprecatedRulesValidator;
  private final AbstractValidator        _deprecatedRulesInfoValidator;
  private final AbstractValidator        _deprecatedIOCAnnotationValidator;
  private final AbstractValidator        _deprecatedMetricsValidator;
  private final AbstractValidator        _deprecatedSettingsValidator;

  public TestConfigurationValidator( IJtestApplicationContext context ) {
    _context = context;
    _deprecatedIOCAnnotationValidator = ValidatorFactory.createdDeprecatedIOCAnnotationsValidator( context );
    _deprecatedRulesValidator = ValidatorFactory.createdDeprecatedRulesValidator( context );
    _deprecatedRulesInfoValidator = ValidatorFactory.createdDeprecatedRulesInfoValidator( context );
    _deprecatedMetricsValidator = ValidatorFactory.createdDeprecatedMetricsValidator( context );
    _deprecatedSettingsValidator = ValidatorFactory.createdDeprecatedSettingsValidator( context );
  }

  /**
   * Validates the test configuration of the context.
   */
  public void validate() {
    ITestConfiguration testConfiguration = _context.getTestConfiguration();
    if( testConfiguration == null ) {
      return;
    }

    // The same Properties object is read here and modified later by validateAgainstLicense and
    // addDefaultTestConfigurationValues, so those changes land in the live configuration.
    Properties prop = testConfiguration.getProperties();
    reportSetupProblems( _deprecatedMetricsValidator.getSetupProblems() );
    reportSetupProblems( _deprecatedRulesValidator.getSetupProblems() );
    reportSetupProblems( _deprecatedRulesInfoValidator.getSetupProblems() );
    reportSetupProblems( _deprecatedSettingsValidator.getSetupProblems() );
    for( IMappedRuleDescription mapped : getMappedRules( _context ) ) {
      String sMappedRuleId = mapped.getRuleId();
      String sOriginalRuleId = mapped.getOriginal().getRuleId();
      // The comparison ignores case, so a mapped rule whose id differs from its original only in
      // letter case is skipped here, just as getRuleIdOriginalIdMap skips it.
      if( sMappedRuleId.equalsIgnoreCase( sOriginalRuleId ) ) {
        continue; // either rule sets match or not a mapped rule
      }
      // A missing property parses as false, so a rule absent from the configuration counts as
      // disabled. Only the case "original true, mapped false" produces a warning.
      boolean bOriginalState = Boolean.parseBoolean( prop.getProperty( sOriginalRuleId ) );
      boolean bMappedState = Boolean.parseBoolean( prop.getProperty( sMappedRuleId ) );
      if( bOriginalState && !bMappedState ) {
        warn( new StringBuilder()
            .append( "Test Configuration contains enabled rule: " )
            .append( sOriginalRuleId )
            .append( " which is mapped to disabled one: " )
            .append( sMappedRuleId ).toString() );
        // mapped rule is disabled, original one enabled
      }
    }

    // The license check runs before the IOC defaults are added. The IOC validator's problems are
    // reported before the defaults are filled in, so they describe the configuration as the user
    // supplied it.
    validateAgainstLicense( testConfiguration );
    reportSetupProblems( _deprecatedIOCAnnotationValidator.getSetupProblems() );
    addDefaultTestConfigurationValues( testConfiguration );
  }

  /**
   * The cast requires the context to also implement IResultsServiceContext; otherwise it fails
   * with a ClassCastException on the first problem. An empty list reports nothing.
   */
  private void reportSetupProblems( List<ISetupResult> setupResults ) {
    setupResults.forEach( ((IResultsServiceContext)_context)::reportSetupResult );
  }

  /**
   * Turns off enabled security rules whose features are not licensed and reports them.
   */
  public void validateAgainstLicense( ITestConfiguration testConfiguration ) {
    // Changes to this Properties object set unlicensed rules to "false" directly in the caller's
    // configuration.
    Properties configuration = testConfiguration.getProperties();

    Map<String, String> hRuleIdToOriginal = getRuleIdOriginalIdMap( _context );

    // Only property names that are known rule ids are kept, and only if their value parses as
    // true. For example, CWE.79=true is kept, while CWE.79=yes and unrelated settings are dropped.
    List<String> cConfigurationRuleId = configuration.stringPropertyNames().stream()
        .filter( sId -> hRuleIdToOriginal.containsKey( sId ) )
        .filter( sId -> Boolean.parseBoolean( configuration.getProperty( sId ) ) )
        .collect( Collectors.toList() );

    // TreeSets keep the ids sorted, so warnings and reported lists appear in alphabetical order.
    // One rule can land in several of these sets when it matches several categories.
    Set<String> hsOWASPId = new TreeSet<>();
    Set<String> hsCWEId = new TreeSet<>();
    Set<String> hsPCIDSSId = new TreeSet<>();
    Set<String> hsDISASTIGId = new TreeSet<>();
    Set<String> hsSecurityId = new TreeSet<>();
    // Starts as every enabled rule. Each forbidden category removes its ids, so an empty set at
    // the end means nothing enabled is still licensed.
    Set<String> hsAllowedId = new TreeSet<>();

    for( String sRuleId : cConfigurationRuleId ) {
      hsAllowedId.add( sRuleId );
      // Categories are found from the rule id and from each original along its chain. A clone with
      // an unmatched id still counts as CWE if its original is CWE.79.
      Set<ESecurityCategory> hsCategory = checkCategory( sRuleId, hRuleIdToOriginal );
      if( hsCategory.isEmpty() ) {
        continue;
      }
      for( ESecurityCategory category : hsCategory ) {
        switch( category ) {
          case SECURITY:
            hsSecurityId.add( sRuleId );
            break;
          case OWASP:
            hsOWASPId.add( sRuleId );
            break;
          case CWE:
            hsCWEId.add( sRuleId );
            break;
          case PCIDSS:
            hsPCIDSSId.add( sRuleId );
            break;
          case DISASTIG:
            hsDISASTIGId.add( sRuleId );
            break;
        }
      }
    }

    // A category is forbidden only when its feature is not licensed and at least one enabled rule
    // falls in it. When no license service is found, every non-empty category is forbidden.
    boolean bForbiddenOWASPRules = !isLicenseRequirementEnabled( "OWASP-Rules" )
        && !hsOWASPId.isEmpty();
    boolean bForbiddenCWERules = !isLicenseRequirementEnabled( "CWE-Rules" )
        && !hsCWEId.isEmpty();
    boolean bForbiddenPCIDSSRules = !isLicenseRequirementEnabled( "PCI-DSS-Rules" )
        && !hsPCIDSSId.isEmpty();
    boolean bForbiddenDISASTIGRules = !isLicenseRequirementEnabled( "DISA-STIG-Rules" )
        && !hsDISASTIGId.isEmpty();
    boolean bForbiddenSecurityRules = !isLicenseRequirementEnabled( "Security-Rules" )
        && !hsSecurityId.isEmpty();

    // verify if the product has features
    if( !bForbiddenCWERules
        && !bForbiddenOWASPRules
        && !bForbiddenPCIDSSRules
        && !bForbiddenSecurityRules
        && !bForbiddenDISASTIGRules ) {
      return;
    }

    Set<String> hsMissingFeatures = new TreeSet<>();
    if( bForbiddenOWASPRules ) {
      hsMissingFeatures.add( "OWASP Rules" );
      // Boolean.FALSE.toString().toLowerCase() yields "false", which disables the rule in the
      // configuration that runs.
      hsOWASPId.stream().forEach( sId -> configuration.setProperty( sId, Boolean.FALSE.toString().toLowerCase() ) );
      warn( new StringBuilder()
          .append( "OWASP Rules turned off: " )
          .append( TextUtil.createComaSeparatedString( hsOWASPId ) ).toString() );
      // Rules already removed by an earlier category are simply absent here, so overlapping
      // categories are safe to subtract in sequence.
      hsAllowedId.removeAll( hsOWASPId ); // rules that were not turned off
    }

    if( bForbiddenCWERules ) {
      hsMissingFeatures.add( "CWE Rules" );
      hsCWEId.stream().forEach( sId -> configuration.setProperty( sId, Boolean.FALSE.toString().toLowerCase() ) );
      warn( new StringBuilder()
          .append( "CWE Rules turned off: " )
          .append( TextUtil.createComaSeparatedString( hsCWEId ) ).toString() );
      hsAllowedId.removeAll( hsCWEId ); // rules that were not turned off
    }
    if( bForbiddenPCIDSSRules ) {
      hsMissingFeatures.add( "PCI DSS Rules" );
      hsPCIDSSId.stream().forEach( sId -> configuration.setProperty( sId, Boolean.FALSE.toString().toLowerCase() ) );
      warn( new StringBuilder()
          .append( "PCI DSS Rules turned off: " )
          .append( TextUtil.createComaSeparatedString( hsPCIDSSId ) ).toString() );
      hsAllowedId.removeAll( hsPCIDSSId ); // rules that were not turned off
    }
    if( bForbiddenDISASTIGRules ) {
      hsMissingFeatures.add( "DISA STIG Rules" );
      hsDISASTIGId.stream().forEach( sId -> configuration.setProperty( sId, Boolean.FALSE.toString().toLowerCase() ) );
      warn( new StringBuilder()
          .append( "DISA STIG Rules turned off: " )
          .append( TextUtil.createComaSeparatedString( hsDISASTIGId ) ).toString() );
      hsAllowedId.removeAll( hsDISASTIGId ); // rules that were not turned off
    }

    if( bForbiddenSecurityRules ) {
      hsMissingFeatures.add( "Security Rules" );
      hsSecurityId.stream().forEach( sId -> configuration.setProperty( sId, Boolean.FALSE.toString().toLowerCase() ) );
      warn( new StringBuilder()
          .append( "Security Rules turned off: " )
          .append( TextUtil.createComaSeparatedString( hsSecurityId ) ).toString() );
      hsAllowedId.removeAll( hsSecurityId ); // rules that were not turned off
    }
    // Example: if CWE.79 is the only enabled rule and "CWE-Rules" is unlicensed, allowed ends
    // empty. This branch then writes to the console, logs an error and reports a single problem
    // listing the missing features.
    if( hsAllowedId.isEmpty() ) {
      String sMessage = NLS.getFormatted( Messages.ALL_RULES_ARE_NOT_LICENSED_CONSOLE,
          TextUtil.createComaSeparatedString( hsMissingFeatures ) );
      _context.getConsole().writeln( sMessage, MessageSeverity.HIGH );
      error( sMessage );
      _context.reportSetupResult(
          new LicensingSetupProblem(
              2,
              com.ellelia.jtest.configuration.internal.Messages.ALL_RULES_ARE_NOT_LICENSED,
              hsMissingFeatures ) );
    } else {
      _context.getConsole()
          .writeln( NLS.getFormatted( Messages.SOME_RULES_ARE_NOT_LICENSED_CONSOLE,
              TextUtil.createComaSeparatedString( hsMissingFeatures ) ), MessageSeverity.HIGH );
      // Tracks ids already listed so that a rule belonging to several forbidden categories is
      // reported only under the first one, in the order OWASP, CWE, PCI DSS, DISA STIG, Security.
      Set<String> hsReported = new TreeSet<>();
      if( bForbiddenOWASPRules ) {
        _context.reportSetupResult(
            new LicensingSetupProblem(
                1,
                NLS.getFormatted( Messages.FOLLOWING_RULES_ARE_NOT_LICENSED_AND_WERE_NOT_EXECUTED,
                    "OWASP Rules" ),
                TextUtil.createComaSeparatedString( hsOWASPId ) ) );
        hsReported.addAll( hsOWASPId );
      }
      if( bForbiddenCWERules ) {
        // For example, if CWE.79 was also matched as OWASP and already reported there, it is
        // removed from the CWE list.
        Set<String> toReport = new TreeSet<>( hsCWEId );
        // all rules that were not reported
        toReport.removeAll( hsReported );
        _context.reportSetupResult(
            new LicensingSetupProblem(
                1,
                NLS.getFormatted( Messages.FOLLOWING_RULES_ARE_NOT_LICENSED_AND_WERE_NOT_EXECUTED,
                    "CWE Rules" ),
                TextUtil.createComaSeparatedString( toReport ) ) );
        hsReported.addAll( toReport );
      }

      if( bForbiddenPCIDSSRules ) {
        Set<String> toReport = new TreeSet<>( hsPCIDSSId );
        // all rules that were not reported
        toReport.removeAll( hsReported );
        _context.reportSetupResult(
            new LicensingSetupProblem(
                1,
                NLS.getFormatted( Messages.FOLLOWING_RULES_ARE_NOT_LICENSED_AND_WERE_NOT_EXECUTED,
                    "PCI DSS Rules" ),
                TextUtil.createComaSeparatedString( toReport ) ) );
        hsReported.addAll( toReport );
      }
      if( bForbiddenDISASTIGRules ) {
        Set<String> toReport = new TreeSet<>( hsDISASTIGId );
        // all rules that were not reported
        toReport.removeAll( hsReported );
        _context.reportSetupResult(
            new LicensingSetupProblem(
                1,
                NLS.getFormatted( Messages.FOLLOWING_RULES_ARE_NOT_LICENSED_AND_WERE_NOT_EXECUTED,
                    "DISA STIG Rules" ),
                TextUtil.createComaSeparatedString( toReport ) ) );
        hsReported.addAll( toReport );
      }
      if( bForbiddenSecurityRules ) {
        Set<String> toReport = new TreeSet<>( hsSecurityId );
        // all rules that were not reported
        toReport.removeAll( hsReported );
        _context.reportSetupResult(
            new LicensingSetupProblem(
                1,
                NLS.getFormatted( Messages.FOLLOWING_RULES_ARE_NOT_LICENSED_AND_WERE_NOT_EXECUTED,
                    "Security Rules" ),
                TextUtil.createComaSeparatedString( toReport ) ) );
        hsReported.addAll( toReport );
      }

    }
  }

  /**
   * Fills each IOC annotation property that the configuration lacks, using the value from the
   * installation's default file. Keys that are already present are never overwritten, even if
   * their value is empty, and keys absent from the defaults stay unset.
   */
  private void addDefaultTestConfigurationValues( ITestConfiguration testConfiguration ) {
    String sInstallDir = _context.getInstallDir();

    Properties testConfigurationProperties = testConfiguration.getProperties();
    Properties defaultConfigurationProperties = readProperties( sInstallDir, "default_configuration.properties" );
    ITestConfigurationConstants.getIOCAnnotationsAsList().forEach( sIOCPropertyName -> {
      if( testConfigurationProperties.getProperty( sIOCPropertyName ) == null ) {
        // if TC does not contain IOC annotation configuration take it from installation dir properties file
        String sDefaultValue = defaultConfigurationProperties.getProperty( sIOCPropertyName );
        if( sDefaultValue != null ) {
          testConfigurationProperties.setProperty( sIOCPropertyName, sDefaultValue );
        }
      }
    } );
  }

  /**
   * Builds <installDir>/rules/<fileName> with the platform separator; for an install dir of
   * /opt/tool this gives /opt/tool/rules/default_configuration.properties on Unix. The returned
   * Properties holds whatever ConfigurationUtil loaded from that path.
   */
  private Properties readProperties( String sPathToJtestInstallDir, String sConfigurationFileName ) {
    Properties referenceProperties = new Properties();
    String sPathToProperties = new StringBuilder()
        .append( sPathToJtestInstallDir )
        .append( File.separator )
        .append( "rules" )
        .append( File.separator )
        .append( sConfigurationFileName ).toString();
    ConfigurationUtil.loadConfigFromFile( referenceProperties, new File( sPathToProperties ) );
    return referenceProperties;
  }

  /**
   * Walks from the rule id through hRuleIdToOriginal, testing each id against the category
   * patterns, and stops when the map yields null. That happens for an unknown id or for a rule
   * stored with a null original. Example: a clone id with no match, whose original is
   * OWASP2021.A03.x, yields {OWASP}.
   */
  private Set<ESecurityCategory> checkCategory( String sRuleId, Map<String, String> hRuleIdToOriginal ) {

    Set<ESecurityCategory> hsCategory = new HashSet<>();

    String sCurrentId = sRuleId;
    while( sCurrentId != null ) {
      // String.matches needs the whole id to match, so "CWE\\.[0-9].*" accepts CWE.79 but not
      // CWE.X or xCWE.79.
      if( sCurrentId.matches( "OWASP2017\\.A[0-9].*" ) ) {
        hsCategory.add( ESecurityCategory.OWASP );
      }
      if( sCurrentId.matches( "OWASP2021\\.A[0-9].*" ) ) {
        hsCategory.add( ESecurityCategory.OWASP );
      }
      if( sCurrentId.matches( "OWASP_ASVS_.*" ) ) {
        hsCategory.add( ESecurityCategory.OWASP );
      }
      if( sCurrentId.matches( "CWE\\.[0-9].*" ) ) {
        hsCategory.add( ESecurityCategory.CWE );
      }
      if( sCurrentId.matches( "PCIDSS32\\.[0-9].*" ) ) {
        hsCategory.add( ESecurityCategory.PCIDSS );
      }
      if( sCurrentId.matches( "APSC_DV\\..*" ) ) {
        hsCategory.add( ESecurityCategory.DISASTIG );
      }
      // SECURITY., BD.SECURITY. and VVSG. prefixes all count as the general Security category.
      if( sCurrentId.matches( "SECURITY\\..*" ) || sCurrentId.matches( "BD\\.SECURITY\\..*" ) ||
          sCurrentId.matches( "VVSG\\..*" ) ) {
        hsCategory.add( ESecurityCategory.SECURITY );
      }
      // Stepping to the original id lets renamed or copied rules inherit the license category of
      // the rule they derive from.
      sCurrentId = hRuleIdToOriginal.get( sCurrentId );
    }
    return hsCategory;
  }

  /**
   * Returns every rule the rules service reports as an IMappedRuleDescription. If no rules service
   * is found, the set is empty, so validate does no mapping checks.
   */
  protected Set<IMappedRuleDescription> getMappedRules( IJtestApplicationContext context ) {
    HashSet<IMappedRuleDescription> hsMapped = new HashSet<>();
    IRulesService rulesService = ServiceUtil.getService( IRulesService.class, context );
    if( rulesService == null ) {
      return hsMapped;
    }

    List<IRuleDescription> cRuleDescription = rulesService.getRules();
    for( IRuleDescription ruleDescription : cRuleDescription ) {
      if( ruleDescription instanceof IMappedRuleDescription ) {
        IMappedRuleDescription mapped = (IMappedRuleDescription)ruleDescription;
        hsMapped.add( mapped );
      }
    }
    return hsMapped;
  }

  /**
   * Maps each known rule id to its original id, or to null for rules with no different original.
   * The keys therefore double as the set of known rule ids used to filter the configuration.
   */
  protected Map<String, String> getRuleIdOriginalIdMap( IJtestApplicationContext context ) {
    HashMap<String, String> hMap = new HashMap<>();
    IRulesService rulesService = ServiceUtil.getService( IRulesService.class, context );
    if( rulesService == null ) {
      return hMap;
    }

    List<IRuleDescription> cRuleDescription = rulesService.getRules();
    for( IRuleDescription ruleDescription : cRuleDescription ) {
      // Every rule is first entered with a null value. Only mapped or cloned rules whose original
      // id differs, ignoring case, overwrite it, which gives checkCategory its stopping point.
      hMap.put( ruleDescription.getRuleId(), null );
      if( ruleDescription instanceof IMappedRuleDescription ) {
        IMappedRuleDescription mapped = (IMappedRuleDescription)ruleDescription;
        String sMappedRuleId = mapped.getRuleId();
        String sOriginalRuleId = mapped.getOriginal().getRuleId();
        if( sMappedRuleId.equalsIgnoreCase( sOriginalRuleId ) ) {
          // This continue also skips the cloned-rule branch below for the same description.
          continue;
        }
        hMap.put( sMappedRuleId, sOriginalRuleId );
      }
      if( ruleDescription instanceof IClonedRuleDescription ) {
        IClonedRuleDescription cloned = (IClonedRuleDescription)ruleDescription;
        String sClonedRuleId = cloned.getRuleId();
        String sOriginalRuleId = cloned.getOriginal().getRuleId();
        if( sClonedRuleId.equalsIgnoreCase( sOriginalRuleId ) ) {
          continue;
        }
        hMap.put( sClonedRuleId, sOriginalRuleId );
      }
    }
    return hMap;
  }

  /**
   * Returns true only when a license service exists and every non-null requirement is enabled.
   * With no arguments and a service present, it returns true; with no service, it always returns
   * false.
   */
  protected boolean isLicenseRequirementEnabled( String... aLicenseRequirement ) {

    ILicenseService licenseService = ServiceUtil.getLicenseService( _context );
    if( licenseService == null ) {
      return false;
    }

    for( String sRequirementFeature : aLicenseRequirement ) {
      // null requirements are skipped
      if( sRequirementFeature != null && !licenseService.isEnabled( sRequirementFeature ) ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Security license categories a rule can belong to; each has its own license feature name
   * checked in validateAgainstLicense.
   */
  private enum ESecurityCategory {
    SECURITY, OWASP, CWE, PCIDSS, DISASTIG;
  }
}
