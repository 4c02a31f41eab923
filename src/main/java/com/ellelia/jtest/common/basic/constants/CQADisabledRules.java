package com.ellelia.jtest.common.basic.constants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ids of the rules that are switched off in CQA mode. They are read from
 * {@code etc/cqa_disabled_rules.txt} of the installation (one rule id a line; blank lines and lines
 * starting with '#' are skipped); without that file the built-in list {@link ICQAForbiddenRules}
 * is used.
 */
public final class CQADisabledRules
{
  private static final String _RULES_FILE = "etc" + File.separator + "cqa_disabled_rules.txt"; //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * Thrown when the list cannot be read.
   */
  public static class CQADisabledRulesException extends Exception
  {
    private static final long serialVersionUID = 1L;

    public CQADisabledRulesException(String sMessage, Throwable cause)
    {
      super(sMessage, cause);
    }
  }

  private CQADisabledRules()
  {
  }

  public static List<String> get(String sInstallDir) throws CQADisabledRulesException
  {
    if (sInstallDir == null) {
      throw new CQADisabledRulesException("No installation directory to read the CQA disabled rules from", null); //$NON-NLS-1$
    }
    File rulesFile = new File(sInstallDir, _RULES_FILE);
    if (!rulesFile.isFile()) {
      return new ArrayList<String>(Arrays.asList(ICQAForbiddenRules.IDS));
    }
    List<String> ruleIds = new ArrayList<String>();
    try {
      for (String sLine : Files.readAllLines(rulesFile.toPath(), StandardCharsets.UTF_8)) {
        String sRuleId = sLine.trim();
        if (!sRuleId.isEmpty() && !sRuleId.startsWith("#")) { //$NON-NLS-1$
          ruleIds.add(sRuleId);
        }
      }
    } catch (IOException exc) {
      throw new CQADisabledRulesException("Cannot read CQA disabled rules from: " + rulesFile.getAbsolutePath(), exc); //$NON-NLS-1$
    }
    return ruleIds;
  }
}
