/*
 * Collects the .rule files from four directories named in a map of preferences into one sorted
 * set. The built-in directory is first switched to its localized form. Each directory is scanned
 * without recursion, and each rule is tagged with a category taken from its id.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.nls.NLSUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule.WizardRule;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RuleWizardFileLoader implements IJtestLogger{

  private static final RuleFilenameFilter _FILTER = new RuleFilenameFilter();

  private RuleWizardFileLoader(){
  }

  private static WizardRule createRule(File ruleFile) throws IOException{
    return new WizardRule(ruleFile);
  }

  public static Set<WizardRule> loadAllRules(Map<String, String> directories){
    // jtest.installdir must be present; a null value fails at endsWith.
    String sInstallDir = directories.get("jtest.installdir");

    if(!(sInstallDir.endsWith("/") || sInstallDir.endsWith("\\"))){
      sInstallDir = sInstallDir.concat("/");
    }
    
    // Sorted by WizardRule.compareTo, and TreeSet.add keeps the first of two equal keys. A team
    // rule with the same id and file name as a built-in one is dropped, since built-in rules load
    // first.
    final Set<WizardRule> loadedRules = new TreeSet<WizardRule>();
    // Only the built-in directory is localized; the other three are read as configured.
    loadRules(directories, "rules.provider_rulewizard_builtin.directory", true, loadedRules);
    loadRules(directories, "rules.provider_rulewizard_team.dir", false, loadedRules);
    loadRules(directories, "rules.provider_rulewizard_dtp.dir", false, loadedRules);
    loadRules(directories, "rules.provider_rulewizard_user.dir", false, loadedRules);
    return loadedRules;
  }

  private static void loadRules(Map<String, String> directories,
                                String rulesDirProp, boolean bCheckLocale,
                                final Set<WizardRule> loadedRules)
  {
    String sRulesDir = directories.get(rulesDirProp);
    // A missing directory entry is logged and skipped, and the remaining directories still load.
    if(sRulesDir == null){
      StaticLogger.error(new StringBuilder().append("No rules directory path for: ").append(rulesDirProp).toString());
      return;
    }

    File rulesDir = new File(sRulesDir);
    if (bCheckLocale) {
      // Load from locale directory!
      rulesDir = NLSUtil.provideLocalizedRuleFilesDir(rulesDir);
    }

    // Non-recursive with no excluded directory, listing only names that end in .rule.
    loadRules(rulesDir, loadedRules,false,null,_FILTER);
  }

  private static void loadRules(File rulesDir, Set<WizardRule> loadedRules, boolean bRecursive, String sExcludeDir, FilenameFilter additionalFilter){
    // A null, missing or non-directory path is logged as a warning and contributes no rules.
    if(rulesDir == null || !rulesDir.exists() || !rulesDir.isDirectory()){
      StaticLogger.warn(new StringBuilder().append("Illegal rules directory detected: ").append(rulesDir).toString());
      return;
    }
    
    File[] aChildren = null;
    if(additionalFilter != null){
      // When a filter is given, only entries ending in .rule are listed, so with recursion on,
      // only subdirectories with that suffix would be entered.
      aChildren = rulesDir.listFiles(additionalFilter);
    }else{
      aChildren = rulesDir.listFiles();
    }

    // Add all rule files in the current directory we are looking at.
    // Don't include non rule files.
    for (int i = 0; i<aChildren.length; i++){
      final File file = aChildren[i];
      final String sName = file.getName();
      // The suffix is checked again because the filter does not test whether an entry is a file.
      if(file.isFile() && sName.endsWith(IRuleWizardConstants.RULE_FILE_EXT)){
        try{
          WizardRule wizardRule = createRule(file);
          String categoryId = getRuleCategoryId(wizardRule);
          wizardRule.getWizardRuleFile().setCategories(categoryId);
          loadedRules.add(wizardRule);
        } catch(Exception ioe){
          StaticLogger.warn(new StringBuilder().append("Cannot read rule: ").append(file.getAbsolutePath()).append(". Exception: ").append(ioe.getMessage()).toString());
          StaticLogger.debug(ioe);
        }
      }else if(bRecursive && file.isDirectory() && !sName.equals(sExcludeDir)){
        loadRules(file,loadedRules,bRecursive,sExcludeDir,additionalFilter);
      }
    }// end for
  }

  private static final class RuleFilenameFilter implements FilenameFilter {
   @Override
   public boolean accept(File dir, String sName){
     if(sName.endsWith(IRuleWizardConstants.RULE_FILE_EXT)){return true;}
     return false;
   }
  }
  /**
   * Drops the last dot-separated part of the id: "com.x.RULE1" gives "com.x", and an id with no
   * dot gives "".
   */
  private static String getRuleCategoryId(WizardRule wizardRule){
    String completeId = wizardRule.getInternalId();
    int index = completeId.lastIndexOf(".");
    if(index == -1){return "";}
    return completeId.substring(0, index);
  }
}
