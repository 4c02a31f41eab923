/*
 * Builds the tool's license definition from fixed feature constants. Features are grouped into one
 * static array per edition plus a full list. createLicenseDefinition passes each array through
 * getFeatures, which filters it by the chosen schema. It then wraps the results into four editions
 * and hands them to LicenseDefinition. All state is static final, so calls need no set order and
 * each call builds a fresh definition from the same arrays.
 */
package com.ellelia.jtest.common.license;

import com.ellelia.xtest.services.api.license.LicenseControllerInfo;
import com.ellelia.xtest.services.api.license.LicenseDefinition;
import com.ellelia.xtest.services.api.license.LicenseEdition;
import com.ellelia.xtest.services.api.license.LicenseFeature;

import java.util.ArrayList;
import java.util.List;

public final class JtestLicense
{
  /**
   * Together with LIC_MINOR_VER this gives version 10.6, passed to LicenseControllerInfo below.
   */
  private static final int LIC_MAJOR_VER = 10;
  private static final int LIC_MINOR_VER = 6;

  /**
   * Used as the controller key and as the prefix of every feature key, e.g. "jtest! Coverage".
   */
  private static final String APP_KEY  = "jtest!";
  private static final String APP_NAME = "Jtest";

  private static final LicenseControllerInfo LIC_TOOL_INFO = new LicenseControllerInfo(APP_KEY, APP_NAME, LIC_MAJOR_VER, LIC_MINOR_VER);

  public static final String OWASP_RULES_FEATURE_LABEL  = "OWASP Rules";
  public static final String CWE_RULES_FEATURE_LABEL  = "CWE Rules";
  public static final String PCI_DSS_RULES_FEATURE_LABEL  = "PCI DSS Rules";
  public static final String DISA_STIG_RULES_FEATURE_LABEL  = "DISA STIG Rules";
  public static final String SECURITY_RULES_FEATURE_LABEL  = "Security Rules";

  // Main Feature
  public static final LicenseFeature MAIN_FEATURE = new LicenseFeature(APP_KEY, APP_NAME);

  // For internal purposes only.  Do not expose these constant for public use.
  static final LicenseFeature STANDARDS_FEATURE    = new LicenseFeature(APP_KEY + " Coding Standards", "Static Analysis"); //$NON-NLS-1$
  /**
   * Each feature key is APP_KEY, a space and the feature name; the second argument is its display
   * label.
   */
  static final LicenseFeature FLOW_ANALYSIS_FEATURE = new LicenseFeature(APP_KEY + " Flow Analysis", "Flow Analysis"); //$NON-NLS-1$
  static final LicenseFeature AUTOMATION_FEATURE   = new LicenseFeature(APP_KEY + " Automation", "Automation"); //$NON-NLS-1$
  static final LicenseFeature UNIT_TEST_FEATURE   = new LicenseFeature(APP_KEY + " Unit Test", "Unit Test"); //$NON-NLS-1$
  static final LicenseFeature COVERAGE_FEATURE    = new LicenseFeature(APP_KEY + " Coverage", "Coverage"); //$NON-NLS-1$
  static final LicenseFeature DESKTOP_CMDLINE_FEATURE = new LicenseFeature(APP_KEY + " Desktop Command Line", "Desktop Command Line");
  static final LicenseFeature DTP_PUBLISH_FEATURE = new LicenseFeature(APP_KEY + " DTP Publish", "DTP Publish"); //$NON-NLS-1$
  static final LicenseFeature UT_BULK_CREATION_FEATURE = new LicenseFeature(APP_KEY + " Unit Test Bulk Creation", "Unit Test Bulk Creation");
  static final LicenseFeature UT_SPRING_FEATURE = new LicenseFeature(APP_KEY + " Unit Test Spring Framework", "Unit Test Spring Framework");
  static final LicenseFeature CBT_FEATURE = new LicenseFeature(APP_KEY + " Change Based Testing", "Change Based Testing");
  /**
   * The rule-set features reuse the public label constants, so callers comparing labels see the
   * same strings.
   */
  static final LicenseFeature OWASP_RULES_FEATURE  = new LicenseFeature(APP_KEY + " OWASP Rules", OWASP_RULES_FEATURE_LABEL);
  static final LicenseFeature CWE_RULES_FEATURE  = new LicenseFeature(APP_KEY + " CWE Rules", CWE_RULES_FEATURE_LABEL);
  static final LicenseFeature PCI_DSS_RULES_FEATURE  = new LicenseFeature(APP_KEY + " PCI DSS Rules", PCI_DSS_RULES_FEATURE_LABEL);
  static final LicenseFeature DISA_STIG_RULES_FEATURE  = new LicenseFeature(APP_KEY + " DISA STIG Rules", DISA_STIG_RULES_FEATURE_LABEL);
  static final LicenseFeature SECURITY_RULES_FEATURE = new LicenseFeature(APP_KEY + " Security Rules", SECURITY_RULES_FEATURE_LABEL);
  static final LicenseFeature UT_TIER_1_FEATURE   = new LicenseFeature(APP_KEY + " Unit Test Tier 1", "Unit Test Tier 1");
  static final LicenseFeature UT_TIER_2_FEATURE   = new LicenseFeature(APP_KEY + " Unit Test Tier 2", "Unit Test Tier 2");
  static final LicenseFeature UT_TIER_3_FEATURE   = new LicenseFeature(APP_KEY + " Unit Test Tier 3", "Unit Test Tier 3");
  static final LicenseFeature UT_TIER_4_FEATURE   = new LicenseFeature(APP_KEY + " Unit Test Tier 4", "Unit Test Tier 4");

  // Desktop Edition
  private static final String DESKTOP_EDITION_KEY = "desktop_edition";              //$NON-NLS-1$
  private static final String DESKTOP_EDITION_NAME = "Desktop Edition";
  // Desktop Compliance Edition
  private static final String DESKTOP_COMPLIANCE_EDITION_KEY = "desktop_compliance_edition"; //$NON-NLS-1$
  private static final String DESKTOP_COMPLIANCE_EDITION_NAME = "Desktop Compliance Edition"; //$NON-NLS-1$
  // Automation Edition
  private static final String SERVER_EDITION_KEY = "server_edition";              //$NON-NLS-1$
  private static final String SERVER_EDITION_NAME = "Automation Edition";
  // Automation Compliance Edition
  private static final String SERVER_COMPLIANCE_EDITION_KEY = "server_compliance_edition"; //$NON-NLS-1$
  private static final String SERVER_COMPLIANCE_EDITION_NAME = "Automation Compliance Edition"; //$NON-NLS-1$

  /**
   * An empty array, so the definition carries no legacy editions.
   */
  private static final LicenseEdition[] LEGACY_LICENSE_EDITIONS = new LicenseEdition[0];

  /**
   * Passed, after schema filtering, as the definition's full feature set; it is the only array
   * that also holds DESKTOP_CMDLINE_FEATURE.
   */
  private static final LicenseFeature[] _ALL_FEATURES = new LicenseFeature[] {
    MAIN_FEATURE,
    UNIT_TEST_FEATURE,
    STANDARDS_FEATURE,
    COVERAGE_FEATURE,
    FLOW_ANALYSIS_FEATURE,
    CBT_FEATURE,
    SECURITY_RULES_FEATURE,
    UT_SPRING_FEATURE,
    CWE_RULES_FEATURE,
    UT_BULK_CREATION_FEATURE,
    OWASP_RULES_FEATURE,
    UT_TIER_1_FEATURE,
    PCI_DSS_RULES_FEATURE,
    UT_TIER_2_FEATURE,
    DISA_STIG_RULES_FEATURE,
    UT_TIER_3_FEATURE,
    DTP_PUBLISH_FEATURE,
    UT_TIER_4_FEATURE,
    AUTOMATION_FEATURE,
    DESKTOP_CMDLINE_FEATURE,
  };

  /**
   * The desktop edition has no flow analysis, automation, DTP publish or rule-set features.
   */
  private static final LicenseFeature[] _DESKTOP_FEATURES = new LicenseFeature[] {
    MAIN_FEATURE,
    STANDARDS_FEATURE,
    COVERAGE_FEATURE,
    UNIT_TEST_FEATURE,
    CBT_FEATURE,
    UT_BULK_CREATION_FEATURE,
    UT_TIER_1_FEATURE,
    UT_TIER_2_FEATURE,
    UT_TIER_3_FEATURE,
    UT_TIER_4_FEATURE,
    UT_SPRING_FEATURE,
  };

  /**
   * This is the desktop set plus flow analysis and the five rule-set features.
   */
  private static final LicenseFeature[] _DESKTOP_COMPLIANCE_FEATURES = new LicenseFeature[] {
    MAIN_FEATURE,
    STANDARDS_FEATURE,
    COVERAGE_FEATURE,
    FLOW_ANALYSIS_FEATURE,
    UNIT_TEST_FEATURE,
    CBT_FEATURE,
    UT_BULK_CREATION_FEATURE,
    UT_TIER_1_FEATURE,
    UT_TIER_2_FEATURE,
    UT_TIER_3_FEATURE,
    UT_TIER_4_FEATURE,
    UT_SPRING_FEATURE,
    SECURITY_RULES_FEATURE,
    OWASP_RULES_FEATURE,
    CWE_RULES_FEATURE,
    PCI_DSS_RULES_FEATURE,
    DISA_STIG_RULES_FEATURE,
  };

  /**
   * The server edition adds automation and DTP publish but has none of the bulk creation, Spring
   * or tier features. Under NoUTA it therefore loses only CBT_FEATURE.
   */
  private static final LicenseFeature[] _SERVER_FEATURES = new LicenseFeature[] {
    MAIN_FEATURE,
    AUTOMATION_FEATURE,
    STANDARDS_FEATURE,
    COVERAGE_FEATURE,
    DTP_PUBLISH_FEATURE,
    FLOW_ANALYSIS_FEATURE,
    UNIT_TEST_FEATURE,
    CBT_FEATURE,
  };

  /**
   * This is the server set plus the five rule-set features.
   */
  private static final LicenseFeature[] _SERVER_COMPLIANCE_FEATURES = new LicenseFeature[] {
    MAIN_FEATURE,
    AUTOMATION_FEATURE,
    STANDARDS_FEATURE,
    COVERAGE_FEATURE,
    DTP_PUBLISH_FEATURE,
    FLOW_ANALYSIS_FEATURE,
    UNIT_TEST_FEATURE,
    CBT_FEATURE,
    SECURITY_RULES_FEATURE,
    OWASP_RULES_FEATURE,
    CWE_RULES_FEATURE,
    PCI_DSS_RULES_FEATURE,
    DISA_STIG_RULES_FEATURE,
  };

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();

  /**
   * Blocks instantiation; all access goes through the static members.
   */
  private JtestLicense()
  {
    // Private constructor for system class.
  }

  /**
   * Selects which features survive getFeatures; a null schema is handled like Standard.
   */
  public static enum ELicenseSchema
  {
    Standard, // Default
    NoUTA
  }

  /**
   * Each edition's array is filtered separately. For example, under NoUTA the desktop edition's 11
   * features lose the bulk, Spring, CBT and four tier features. That leaves 4: main, standards,
   * coverage and unit test.
   */
  public static LicenseDefinition createLicenseDefinition(final ELicenseSchema schema)
  {
    final LicenseFeature[] allFeatures = getFeatures(_ALL_FEATURES, schema);
    final LicenseEdition desktopEdition = new LicenseEdition(DESKTOP_EDITION_KEY, DESKTOP_EDITION_NAME, getFeatures(_DESKTOP_FEATURES, schema));
    final LicenseEdition desktopComplianceEdition = new LicenseEdition(DESKTOP_COMPLIANCE_EDITION_KEY, DESKTOP_COMPLIANCE_EDITION_NAME, getFeatures(
        _DESKTOP_COMPLIANCE_FEATURES, schema));
    final LicenseEdition serverEdition = new LicenseEdition(SERVER_EDITION_KEY, SERVER_EDITION_NAME, getFeatures(_SERVER_FEATURES, schema));
    final LicenseEdition serverComplianceEdition = new LicenseEdition(SERVER_COMPLIANCE_EDITION_KEY, SERVER_COMPLIANCE_EDITION_NAME, getFeatures(
        _SERVER_COMPLIANCE_FEATURES, schema));
    // Order of editions: desktop, desktop compliance, server, server compliance.
    final LicenseEdition[] editions = new LicenseEdition[] {
      desktopEdition,
      desktopComplianceEdition,
      serverEdition,
      serverComplianceEdition,
    };

    return new LicenseDefinition(LIC_TOOL_INFO, null, editions, LEGACY_LICENSE_EDITIONS, MAIN_FEATURE, allFeatures, "jtest", null); //$NON-NLS-1$
  }

  private static LicenseFeature[] getFeatures(final LicenseFeature[] candidates, final ELicenseSchema schema)
  {
    // The same static array is returned here, not a copy, so any change to it would affect later
    // definitions.
    if (schema == null || schema == ELicenseSchema.Standard)
    {
      return candidates;
    }
    // The loop keeps the candidates' original order.
    final List<LicenseFeature> selected = new ArrayList<LicenseFeature>();
    for (final LicenseFeature feature : candidates)
    {
      if (isFeatureAllowed(schema, feature))
      {
        selected.add(feature);
      }
    }
    return selected.toArray(new LicenseFeature[selected.size()]);
  }

  private static boolean isFeatureAllowed(final ELicenseSchema schema, final LicenseFeature feature)
  {
    // A null schema would make this switch throw, so getFeatures must filter out null before
    // calling.
    switch (schema)
    {
      case Standard:
        break;// All features enabled
      case NoUTA:
        // Identity comparison works because every array holds these same static instances.
        if (feature == UT_BULK_CREATION_FEATURE
            || feature == UT_SPRING_FEATURE
            || feature == CBT_FEATURE
            || feature == UT_TIER_1_FEATURE
            || feature == UT_TIER_2_FEATURE
            || feature == UT_TIER_3_FEATURE
            || feature == UT_TIER_4_FEATURE)
        {
          return false;
        }
        break;
    }
    // Any feature not rejected above is kept, so an enum value with no case keeps everything.
    return true;
  }

}
