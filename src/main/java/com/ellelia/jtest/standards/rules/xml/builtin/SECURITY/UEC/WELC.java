/*
 * Checks that a web.xml deployment descriptor declares welcome files, then checks that project
 * folders contain one of them. build attaches WebXmlChecker, which accepts a document by file name
 * alone, and attaches WebXmlError. It also reads the DIRECTORY_CHOICE and DIRECTORY parameters
 * into fields that WebXmlError reads through its rule reference, so build must run before errors
 * are gathered. WebXmlError collects the trimmed welcome-file bodies and reports one error if
 * there are none. Otherwise it walks each project subfolder admitted by WELCFileFilter, recurses
 * through nested folders, and reports every web folder that holds no file named as a welcome file.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.google.common.collect.ImmutableSet;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Ensure that web.xml declares welcome files and that each web folder
 * contains one of them.
 * 
 * 
 */
public class WELC extends LicensedXMLParameterizedRule implements IJtestLogger {

  private static final String          DIRECTORY        = "DIRECTORY";

  private static final String          DIRECTORY_CHOICE = "DIRECTORY_CHOICE";

  /**
   * When DIRECTORY_CHOICE equals this value, every scanned folder counts as a web folder and the
   * DIRECTORY list is ignored.
   */
  private static final String          PROJECT_DIRECTORY                  = "0";

  private static final String          WELCOME_FILE     = "welcome-file";

  /**
   * Each pattern is passed to isValidGlobExp with the folder name. A match skips that folder and
   * everything beneath it.
   */
  private static final String[]        IGNORE_FOLDERS   = { "WEB-INF", "META-INF",
                                                            ".*" };

  private String _directoryChoiceObj;

  /**
   * Loaded through ListModel with SEPARATOR from the DIRECTORY parameter. It is consulted only
   * when the choice is not PROJECT_DIRECTORY.
   */
  private List<String> _directoryStringList;

  private static final String SEPARATOR = ";";
  
  public WELC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXMLNode, IXMLDocument> head_node) {
    head_node.setNodeChecker(new WebXmlChecker());
    head_node.setErrorDisplay(new WebXmlError(this));

    _directoryChoiceObj = getStringStoreValue(DIRECTORY_CHOICE);
    _directoryStringList = (new ListModel(SEPARATOR)).load(
        getStringStoreValue(DIRECTORY)).getList();
  }

  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  /**
   * This rule applies to "web.xml" files.
   * 
   */
  private static final class WebXmlChecker implements
      IXMLNodeChecker {
    @Override
    public final CheckType.CType check(Node<IXMLNode, IXMLDocument> node, IXMLNode javaNode)
        throws Exception {
      IXMLDocument doc = (IXMLDocument) javaNode;
      // String.equals makes this an exact, case-sensitive match on the file name, whatever folder
      // the file is in.
      if ("web.xml".equals(doc.getFileName())) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  static class WebXmlError implements IXMLErrorDisplay, IJtestLogger {
    private final WELC _rule;

    WebXmlError(WELC rule) {
      _rule = rule;
    }

    public List<IJtestError> getErrors(List<IXMLNode> nodes, Node<IXMLNode, IXMLDocument> node)
        throws Exception {
      final List<JtestError> errors = new ArrayList<JtestError>();
      IXMLDocument doc = (IXMLDocument) node.getCurrentJavaNode();
      List<?> elements = doc.findNodes(new int[] { IXMLNodeType.XML_ELEMENT });
      Set<String> welcomeFiles = filterWelcomeFiles(elements);
      // With no welcome-file element at all, exactly one error (message 1) is added and no folder
      // is scanned.
      if (welcomeFiles.size() != 0) {
        IFile ifile = doc.getResource();
        IJtestProject iproject = ifile.getProject();
        File[] directories = filterSourceDirectories(iproject);
        for (File directory : directories) {
          checkDirectory(doc, errors, directory, welcomeFiles);
        }
      } else {
        errors.add(new JtestError(new ErrorPosition(), _rule.getErrorMessage(1)));
      }
      return WELC.toJtestErrorArray(errors);
    }

    /**
     * Returns an empty array rather than null when the project directory is unknown or cannot be
     * listed. Only direct subdirectories come back, so files at the project root itself are never
     * checked.
     */
    File[] filterSourceDirectories(IJtestProject project) {
      File projectDirectory = project.getProjectDirectory();
      if (projectDirectory == null) {
        error(String.format("Project directory is null for project: %s", project.getName()));
        return new File[0];
      }
      List<File> sourceDirectories = getSourceDirectories(project);
      File[] listFiles = projectDirectory.listFiles(WELCFileFilter.createFilter(sourceDirectories));
      if (listFiles == null ) {
        return new File[0];
      }
      return listFiles;
    }

    private static List<File> getSourceDirectories(IJtestProject project) {
      List<IJtestResource> sourcePaths = project.getSourcePaths();
      List<File> sourceDirectories = new ArrayList<File>(sourcePaths.size());
      for (IJtestResource sourcePath : sourcePaths) {
        sourceDirectories.add(sourcePath.getResource());
      }
      return sourceDirectories;
    }

    /**
     * Matches on getName rather than a local name. A body of " index.html " is stored as
     * "index.html". The LinkedHashSet drops duplicates and keeps declaration order, and a body
     * that is empty after trimming is still added.
     */
    private static Set<String> filterWelcomeFiles(List<?> elements) {
      Set<String> welcomeFiles = new LinkedHashSet<String>();
      for (Iterator<?> iter = elements.iterator(); iter.hasNext();) {
        IXMLElement element = (IXMLElement) iter.next();
        if (WELCOME_FILE.equals(element.getName())) {
          String sBody = element.getBody();
          if (sBody != null) {
            welcomeFiles.add(sBody.trim());
          }
        }
      }
      return welcomeFiles;

    }

    private static boolean isSkippedFolder(File directory) {
      for (int i = 0; i < IGNORE_FOLDERS.length; i++) {
        if (WELC.isValidGlobExp(IGNORE_FOLDERS[i], directory.getName(), false)) {
          return true;
        }
      }
      return false;
    }

    private void checkDirectory(IXMLDocument document, List<JtestError> errors, File directory,
        Set<String> welcomeFiles) {
      if (isSkippedFolder(directory)) {
        return;
      }

      boolean isWebFolder = false;
      // The loop does not break, but a single matching pattern is enough to mark the folder.
      if (!PROJECT_DIRECTORY.equals(_rule._directoryChoiceObj)) {
        for (Iterator<String> iter = _rule._directoryStringList.iterator(); iter.hasNext();) {
          String folderReg = iter.next();
          if (WELC.isValidGlobExp(folderReg, directory.getName(), false)) {
            isWebFolder = true;
          }
        }
      } else {
        isWebFolder = true;
      }

      boolean hasWelcomeFile = false;
      try {
        // Subfolders are always recursed into, whether or not this folder is a web folder. The
        // source-path filter applies only at the top level. If listFiles returns null, the loop
        // throws, the catch logs a warning, and hasWelcomeFile stays false.
        File[] members = directory.listFiles();
        for (File member : members) { // list all folder and files
          if (member.isDirectory()) {
            checkDirectory(document, errors, member, welcomeFiles);
          } else if (isWebFolder) {
            if (!hasWelcomeFile) { // stop checking once a welcome file was found
              // Names are compared exactly, so case and extension must match a declared entry.
              hasWelcomeFile = welcomeFiles.contains(member.getName());
            }
          }
        }
      } catch (Exception e) {
        warn(e);
      }

      if (isWebFolder && !hasWelcomeFile) {
        String sPath = null;
        try {
          // If the canonical path cannot be resolved, the problem is logged and this folder gets
          // no report.
          sPath = directory.getCanonicalPath();
        } catch (IOException e) {
          error(e);
          return;
        }
        errors
            .add(new JtestError(new ErrorPosition(), _rule.getErrorMessage(2, new Object[] { sPath })));
      }

    }
  }

  /**
   * Admits only directories that are not equal to a project source path. File equality compares
   * abstract pathnames, so a source path written in another form is not excluded.
   */
  static class WELCFileFilter implements FileFilter {
    
    private final Set<File> _sourceDirectories;

    private WELCFileFilter(Set<File> sourceDirectories) {
      _sourceDirectories = sourceDirectories;
    }

    static WELCFileFilter createFilter(List<File> sourceDirectories) {
      // copyOf snapshots the list, so later changes to it do not affect the filter.
      return new WELCFileFilter(ImmutableSet.copyOf(sourceDirectories));
    }

    @Override
    public boolean accept(File file) {
      if (file.isDirectory()) {
        if (_sourceDirectories.contains(file)) return false;
        return true;
      }
      return false;
    }

  }

}
