/*
 * Renames old rule-parameter keys in a test configuration to their current names and keeps each
 * value. A static table maps each old key to its new key. On each call, performUpgrade walks that
 * table once, moves every old key it finds, and reports whether anything moved.
 */
package com.ellelia.jtest.configuration.internal;

import com.ellelia.xtest.configuration.api.ITestConfigurationsUpgradeService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RulesParametersUpgradeService implements ITestConfigurationsUpgradeService {

  /**
   * Maps old key to new key. It is filled once in the static block and only read after that;
   * HashMap has no fixed iteration order, so the renames happen in no defined order.
   */
  private static final Map<String, String> _KEYS = new HashMap<String, String>();

  static {
    // Each Javadoc rule has four numbered old keys (no suffix, then 2, 3, 4). In that order they
    // map to the public, protected, package and private check keys.
    _KEYS.put("JAVADOC.MRDC.JAVADOC.MRDC", "JAVADOC.MRDC.CHECK_PUBLIC"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.MRDC.JAVADOC.MRDC2", "JAVADOC.MRDC.CHECK_PROTECTED"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.MRDC.JAVADOC.MRDC3", "JAVADOC.MRDC.CHECK_PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.MRDC.JAVADOC.MRDC4", "JAVADOC.MRDC.CHECK_PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$

    _KEYS.put("JAVADOC.PARAM.JAVADOC.PARAM", "JAVADOC.PARAM.CHECK_PUBLIC"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PARAM.JAVADOC.PARAM2", "JAVADOC.PARAM.CHECK_PROTECTED"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PARAM.JAVADOC.PARAM3", "JAVADOC.PARAM.CHECK_PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PARAM.JAVADOC.PARAM4", "JAVADOC.PARAM.CHECK_PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$

    _KEYS.put("JAVADOC.SMJT.JAVADOC.SMJT", "JAVADOC.SMJT.CHECK_PUBLIC"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.SMJT.JAVADOC.SMJT2", "JAVADOC.SMJT.CHECK_PROTECTED"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.SMJT.JAVADOC.SMJT3", "JAVADOC.SMJT.CHECK_PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.SMJT.JAVADOC.SMJT4", "JAVADOC.SMJT.CHECK_PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$

    _KEYS.put("JAVADOC.THROW.JAVADOC.THROW", "JAVADOC.THROW.CHECK_PUBLIC"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.THROW.JAVADOC.THROW2", "JAVADOC.THROW.CHECK_PROTECTED"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.THROW.JAVADOC.THROW3", "JAVADOC.THROW.CHECK_PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.THROW.JAVADOC.THROW4", "JAVADOC.THROW.CHECK_PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$

    // For PJDC, PJDF and PJDM the old parameter part (PJDCC, PJDCF, PJDCM) differs from the rule
    // id, so these old keys are not just the rule id repeated.
    _KEYS.put("JAVADOC.PJDC.JAVADOC.PJDCC", "JAVADOC.PJDC.CHECK_PUBLIC"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PJDC.JAVADOC.PJDCC2", "JAVADOC.PJDC.CHECK_PROTECTED"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PJDC.JAVADOC.PJDCC3", "JAVADOC.PJDC.CHECK_PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PJDC.JAVADOC.PJDCC4", "JAVADOC.PJDC.CHECK_PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$

    _KEYS.put("JAVADOC.PJDF.JAVADOC.PJDCF", "JAVADOC.PJDF.CHECK_PUBLIC"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PJDF.JAVADOC.PJDCF2", "JAVADOC.PJDF.CHECK_PROTECTED"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PJDF.JAVADOC.PJDCF3", "JAVADOC.PJDF.CHECK_PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PJDF.JAVADOC.PJDCF4", "JAVADOC.PJDF.CHECK_PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$

    _KEYS.put("JAVADOC.PJDM.JAVADOC.PJDCM", "JAVADOC.PJDM.CHECK_PUBLIC"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PJDM.JAVADOC.PJDCM2", "JAVADOC.PJDM.CHECK_PROTECTED"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PJDM.JAVADOC.PJDCM3", "JAVADOC.PJDM.CHECK_PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("JAVADOC.PJDM.JAVADOC.PJDCM4", "JAVADOC.PJDM.CHECK_PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$

    // These entries swap the DEPCREATED spelling in ignore parameter names for DEPRECATED.
    _KEYS.put("CDD.DUPC.IGNORE_DEPCREATED_METHOD", "CDD.DUPC.IGNORE_DEPRECATED_METHOD"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("CDD.DUPM.IGNORE_DEPCREATED_METHOD", "CDD.DUPM.IGNORE_DEPRECATED_METHOD"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("CDD.DUPM.IGNORE_DEPCREATED_CLASS", "CDD.DUPM.IGNORE_DEPRECATED_CLASS"); //$NON-NLS-1$ //$NON-NLS-2$
    _KEYS.put("CDD.DUPT.IGNORE_DEPCREATED_CLASS", "CDD.DUPT.IGNORE_DEPRECATED_CLASS"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Changes the given properties in place and returns true if at least one old key was found and
   * renamed.
   */
  public boolean performUpgrade(Properties configuration) {
    boolean bWasCHanged = false;
    for (Map.Entry<String, String> entry : _KEYS.entrySet()) {
      // No new key is also an old key in the table, so a second run over the same configuration
      // finds nothing and returns false.
      if (configuration.containsKey(entry.getKey())) {
        String sValue = configuration.getProperty(entry.getKey());
        // The old key is removed and the new one is set, overwriting any value already under the
        // new key. For example, JAVADOC.PARAM.JAVADOC.PARAM3=false becomes
        // JAVADOC.PARAM.CHECK_PACKAGE=false.
        configuration.remove(entry.getKey());

        configuration.setProperty(entry.getValue(), sValue);

        bWasCHanged = true;
      }
    }
    return bWasCHanged;
  }
}
