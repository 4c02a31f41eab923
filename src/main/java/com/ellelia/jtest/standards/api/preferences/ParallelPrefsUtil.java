package com.ellelia.jtest.standards.api.preferences;

import com.ellelia.xtest.common.parallel.IParallelPreferences;
import com.ellelia.xtest.common.parallel.ParallelPreferences;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

/**
 * Utility class for getting parallel jobs limit from preferences and license.
 */
public class ParallelPrefsUtil {

  /**
   * Calculate maximum number of threads for parallel processing.
   * 
   * @param context service context.
   * @param customLimit custom maximum number, ignored if less than 1.
   * @param bSkipLicense true to skip the limit given by the license.
   * @return maximum number of threads for parallel processing.
   */
  public static int getParallelJobsLimit(IParasoftServiceContext context, int customLimit, boolean bSkipLicense) {
    // The CPU count is stored process-wide only when the property is absent or empty, so a value
    // already set is kept.
    if (UString.isEmpty(System.getProperty("os.arch.cpus"))) { //$NON-NLS-1$
      // compute the max number of processors on the machine
      int iCpus = Runtime.getRuntime().availableProcessors();
      System.setProperty("os.arch.cpus", Integer.toString(iCpus)); //$NON-NLS-1$
    }
    IParallelPreferences rPrefs = ParallelPreferences.get(context);
    int limit = rPrefs.getMaxThreadsCount();
    // The custom limit below 1 is ignored, and it can only lower the limit. For example,
    // preferences 8 and custom 4 give 4.
    if (customLimit >= 1) {
      limit = Math.min(limit, customLimit);
    }

    if (!bSkipLicense) {
      int licenseLimit = getMaxParallelJobsFromLicense(context);
      // The license limit below 1 is ignored. Continuing the example, a license limit of 2 gives
      // 2.
      if (licenseLimit >= 1) {
        limit = Math.min(limit, licenseLimit);
      }
    }

    return limit;
  }

  /**
   * Returns maximum number of threads according to the license, or 1 if no license service is available.
   * 
   * @param context service context.
   */
  public static int getMaxParallelJobsFromLicense(IParasoftServiceContext context) {
    // Without a license service this returns 1, which caps getParallelJobsLimit at 1 unless the
    // license is skipped.
    int maxParallelJobs = 1;
    ILicenseService licenseService = ServiceUtil.getLicenseService(context);
    if (licenseService != null) {
      maxParallelJobs = licenseService.getLimit("Max-Parallel-Jobs-Value"); //$NON-NLS-1$
    }

    return maxParallelJobs;
  }

}
