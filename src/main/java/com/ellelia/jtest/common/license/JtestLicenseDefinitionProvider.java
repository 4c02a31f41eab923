/*
 * Supplies this product's licensing rules: a license definition whose schema depends on the host
 * IDE, a fixed signature string, and tables that turn a feature or limit name into the license
 * features it requires. getLicenseDefinition builds the definition once and keeps it in a static
 * field shared by every instance, so the IDE type is read only on the first call.
 * getRequiredFeatures and getRequiredFeaturesForLimit match names by exact, case-sensitive string
 * equality and return null for any name they do not know.
 */
package com.ellelia.jtest.common.license;

import com.ellelia.jtest.common.api.IJtestApplicationService;
import com.ellelia.jtest.common.api.IJtestApplicationService.EIDEType;
import com.ellelia.jtest.common.license.JtestLicense.ELicenseSchema;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseDefinitionProvider;
import com.ellelia.xtest.services.api.license.LicenseDefinition;
import com.ellelia.xtest.services.api.license.LicenseFeature;
import com.ellelia.xtest.services.api.license.RequiredFeatures;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the Jtest license feature mapping.
 */
public class JtestLicenseDefinitionProvider implements ILicenseDefinitionProvider {

  // the license definition, created lazily on first request
  private static LicenseDefinition _licenseDefinition = null;

  /**
   * Returned as is by getSignature; nothing in this class reads or parses it.
   */
  private static final String SIGNATURE = "kjGzDEUBdct/HT7aKFhih28OPZrWxXbtzYZWmxNJ5W14p3jcCshnzzWzDgx6gvxzi9ac/KIdK/F46oUzYtuwm4hSuZt/KPaTneRq5CEcUNcfts8YxCPttd+klzxaY+tbrrXOmaYxta+7IbiLwaklfjMrvJigmf33WJ8+dLVqw4Y8vu1pGClu5xMiuem0IhRqKBb8eai+mxYle103YQEeuw/Tlrv7IScx+96mRv/TTkiCwQlephABjxeIieVjT68iG1DGSJM+hhWe5oyybroZ5n4SMrwwVs/xLDWl0Z04APZi5IS4zAtSsVQoDPh59D2diLrw9mGNn70brsdXkH4dgA==";

  /**
   * These single-feature requirements are built once and returned on every lookup, so repeated
   * calls for the same name get the same instance rather than a new object.
   */
  private static final RequiredFeatures _STANDARDS_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.STANDARDS_FEATURE });
  private static final RequiredFeatures _FLOW_ANALYSIS_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.FLOW_ANALYSIS_FEATURE });
  private static final RequiredFeatures _AUTOMATION_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.AUTOMATION_FEATURE });
  private static final RequiredFeatures _UNIT_TESTING_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.UNIT_TEST_FEATURE });
  private static final RequiredFeatures _COVERAGE_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.COVERAGE_FEATURE });
  private static final RequiredFeatures _DESKTOP_CMDLINE_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.DESKTOP_CMDLINE_FEATURE });
  private static final RequiredFeatures _UT_BULK_CREATION_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.UT_BULK_CREATION_FEATURE });
  private static final RequiredFeatures _UT_SPRING_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.UT_SPRING_FEATURE });
  private static final RequiredFeatures _CBT_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.CBT_FEATURE });
  private static final RequiredFeatures _OWASP_RULES_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.OWASP_RULES_FEATURE });
  private static final RequiredFeatures _CWE_RULES_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.CWE_RULES_FEATURE });
  private static final RequiredFeatures _PCI_DSS_RULES_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.PCI_DSS_RULES_FEATURE });
  private static final RequiredFeatures _DISA_STIG_RULES_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.DISA_STIG_RULES_FEATURE });
  private static final RequiredFeatures _SECURITY_RULES_REQUIRED = new RequiredFeatures(new LicenseFeature[] { JtestLicense.SECURITY_RULES_FEATURE });

  public JtestLicenseDefinitionProvider() {}

  @Override
  public synchronized LicenseDefinition getLicenseDefinition() {
    if (_licenseDefinition == null) {
      ELicenseSchema schema = ELicenseSchema.Standard;
      // The null checks here and below let a missing service, or one with no IDE type, fall back
      // to the Standard schema.
      IJtestApplicationService app = (IJtestApplicationService) ServiceUtil.getService(IJtestApplicationService.class);
      EIDEType ide = (null != app) ? app.getIDEType() : null;
      if (null != ide) {
        switch (ide) {
          case NetBeans:
            schema = ELicenseSchema.NoUTA;
            break;
          default:
            break;
        }
      }
      _licenseDefinition = JtestLicense.createLicenseDefinition(schema);
    }
    return _licenseDefinition;
  }

  @Override
  public RequiredFeatures getRequiredFeatures(String feature) {
    if ("Main".equals(feature)) {
      return new RequiredFeatures(new LicenseFeature[] { JtestLicense.MAIN_FEATURE });
    }

    // Both features are listed in one requirement; how several features combine is decided by
    // RequiredFeatures, not here.
    if ("Command-Line-Execution".equals(feature)) {
      return new RequiredFeatures(new LicenseFeature[] { JtestLicense.DESKTOP_CMDLINE_FEATURE, JtestLicense.AUTOMATION_FEATURE });
    }

    if ("Coding-Standards".equals(feature)) {
      return _STANDARDS_REQUIRED;
    }

    // Bug-Detective and Flow-Analysis return the same requirement instance, so both names are
    // gated by the flow analysis feature.
    if ("Bug-Detective".equals(feature)) {
      return _FLOW_ANALYSIS_REQUIRED;
    }

    if ("Flow-Analysis".equals(feature)) {
      return _FLOW_ANALYSIS_REQUIRED;
    }

    // Flow-Analysis-Data is gated by the unit testing feature, not the flow analysis feature.
    if ("Flow-Analysis-Data".equals(feature)) {
      return _UNIT_TESTING_REQUIRED;
    }

    if ("XML-Report-Generation".equals(feature)) {
      return RequiredFeatures.ALWAYS_ENABLE;
    }

    if ("Team-Share-Access".equals(feature)) {
      return new RequiredFeatures(new LicenseFeature[] { JtestLicense.MAIN_FEATURE });
    }

    if ("Team-Share-Edit".equals(feature)) {
      return RequiredFeatures.ALWAYS_ENABLE;
    }

    if ("Team-Share-Results-Upload".equals(feature)) {
      return new RequiredFeatures(new LicenseFeature[] { JtestLicense.DTP_PUBLISH_FEATURE, JtestLicense.AUTOMATION_FEATURE });
    }

    if ("Concerto-Access".equals(feature)) {
      return RequiredFeatures.ALWAYS_ENABLE;
    }

    if ("DTP-Access".equals(feature)) {
      return RequiredFeatures.ALWAYS_ENABLE;
    }

    // Names mapped to ALWAYS_DISABLE return that value whatever features the license holds.
    if ("Rule-Wizard".equals(feature)) {
      return RequiredFeatures.ALWAYS_DISABLE;
    }

    if ("Unit-Testing".equals(feature)) {
      return _UNIT_TESTING_REQUIRED;
    }

    if ("Coverage".equals(feature)) {
      return _COVERAGE_REQUIRED;
    }

    if ("Source-Control".equals(feature)) {
      return RequiredFeatures.ALWAYS_ENABLE;
    }

    if ("Application-Monitoring".equals(feature)) {
      return RequiredFeatures.ALWAYS_DISABLE;
    }

    if ("Sniffer".equals(feature)) {
      return RequiredFeatures.ALWAYS_DISABLE;
    }

    if ("Parameterization".equals(feature)) {
      return RequiredFeatures.ALWAYS_DISABLE;
    }

    if ("Enforce-Max-Errors".equals(feature)) {
      return RequiredFeatures.ALWAYS_ENABLE;
    }

    // Security is always disabled, while the separate Security-Rules name further down maps to its
    // own feature.
    if ("Security".equals(feature)) {
      return RequiredFeatures.ALWAYS_DISABLE;
    }

    if ("Embedded-Testing".equals(feature)) {
      return RequiredFeatures.ALWAYS_DISABLE;
    }

    if ("Native-Tests-Import".equals(feature)) {
      return RequiredFeatures.ALWAYS_DISABLE;
    }

    if ("Email-Reports".equals(feature)) {
      return RequiredFeatures.ALWAYS_ENABLE;
    }

    if ("Code-Review".equals(feature)) {
      return RequiredFeatures.ALWAYS_DISABLE;
    }

    if ("Runtime-Error-Detection".equals(feature)) {
      return RequiredFeatures.ALWAYS_DISABLE;
    }

    if ("Mass-Creation".equals(feature)) {
      return _UT_BULK_CREATION_REQUIRED;
    }

    if ("Spring-Framework".equals(feature)) {
      return _UT_SPRING_REQUIRED;
    }
    if ("Change-Based-Testing".equals(feature)) {
      return _CBT_REQUIRED;
    }

    if ("OWASP-Rules".equals(feature)) {
      return _OWASP_RULES_REQUIRED;
    }

    if("CWE-Rules".equals(feature)) {
      return _CWE_RULES_REQUIRED;
    }

    if("PCI-DSS-Rules".equals(feature)) {
      return _PCI_DSS_RULES_REQUIRED;
    }

    if("DISA-STIG-Rules".equals(feature)) {
      return _DISA_STIG_RULES_REQUIRED;
    }

    if("Security-Rules".equals(feature)) {
      return _SECURITY_RULES_REQUIRED;
    }

    // Callers must handle null here, which means the name has no mapping.
    return null;
  }

  @Override
  public List<RequiredFeatures> getRequiredFeaturesForLimit(String limitFeature) {
    if ("Max-Parallel-Jobs-Value".equals(limitFeature)) {
      ArrayList<RequiredFeatures> cRequiredFeatures = new ArrayList<RequiredFeatures>();

      // The inline comment gives -1 as unlimited, so automation ranks above the desktop
      // command-line tier of 4.
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] { JtestLicense.AUTOMATION_FEATURE }, -1)); // unlimited for automation feature
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] { JtestLicense.DESKTOP_CMDLINE_FEATURE }, 4)); // limit 4 jobs for desktop command line
      // An empty feature array requires nothing, so this entry carries the value of 1 that applies
      // when neither feature above is present.
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] {}, 1)); // default 1 job for all licenses

      return cRequiredFeatures;
    }
    if ("Max-Testables-Value".equals(limitFeature)) {
      ArrayList<RequiredFeatures> cRequiredFeatures = new ArrayList<RequiredFeatures>();

      // The only entry requires no features, so this limit is -1 for any license.
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] {}, -1)); // unlimited for all features

      return cRequiredFeatures;
    }
    if ("Max-Unit-Test-Bulk-Testables-Value".equals(limitFeature)) {
      ArrayList<RequiredFeatures> cRequiredFeatures = new ArrayList<RequiredFeatures>();

      // Tiers 4 to 1 give 10000, 5000, 2500 and 500 testables. Bulk creation alone gives 50, and a
      // license with none of these gets 0.
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] { JtestLicense.UT_TIER_4_FEATURE }, 10000));
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] { JtestLicense.UT_TIER_3_FEATURE }, 5000));
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] { JtestLicense.UT_TIER_2_FEATURE }, 2500));
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] { JtestLicense.UT_TIER_1_FEATURE }, 500));
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] { JtestLicense.UT_BULK_CREATION_FEATURE }, 50));
      cRequiredFeatures.add(new RequiredFeatures(new LicenseFeature[] {}, 0));

      return cRequiredFeatures;
    }
    return null;
  }

  @Override
  public String getSignature() {
    return SIGNATURE;
  }

}
