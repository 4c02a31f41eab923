/*
 * Wraps a compilation unit node as the top metrics item. It counts physical lines from the unit's
 * line nodes and counts type declarations, caching that count. It creates one child item for each
 * class, interface, enum, annotation or record declaration that findNodes returns. Its full ID,
 * project name plus project-relative path, is the prefix that top-level type items extend with
 * "#".
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.metrics.analyzer.ICompilationUnitItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link ICompilationUnitItem} object
 */
public class XCompilationUnitItem extends XLanguageItem implements ICompilationUnitItem {

  /**
   * Null until the first getNoOfTypes call; then it holds the cached count.
   */
  private Integer _iNoOfTypes = null;

  /**
   * The declaration kinds that count as types: classes and interfaces, enums, annotations and
   * records. findNodes neither changes the array nor depends on its order.
   */
  private static final int[] TYPE_KINDS = new int[] { IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.RECORD_DECLARATION };

  /**
   * Constructor of met object implementation
   * @param desc compilation unit node
   * @param itemsFactory item factory
   * @param parent parent item
   */
  protected XCompilationUnitItem(IXCompilationUnit desc, IXLanguageItemsFactory itemsFactory, ILanguageItem parent) {
    super(itemsFactory, desc, parent);
  }

  @Override
  public int getNoOfPhysicalLines() {
    IStatistics statistics = StatisticsProvider.provideStatistics();
    // The concatenated text is used only for the statistics report and does not affect the count.
    IXLine[] lineNodes = ((IXCompilationUnit)getNode()).getLineNodes();
    if (statistics != null) {
      StringBuilder sb = new StringBuilder();
      for (IXLine lineNode : lineNodes) {
        if (lineNode.getLineString().length() != 0) {
          sb.append(lineNode.getLineString());
        }
      }
      statistics.add("METRIC: psychical lines: " + System.lineSeparator() + sb);
    }
    // A trailing empty line is not counted; for example, 10 line nodes whose last is empty give 9.
    int number = isLastLineEmpty() ? (lineNodes.length - 1) : lineNodes.length;
    if (statistics != null) {
      statistics.add("METRIC: final number of physical lines: " + number);
      debug(() -> statistics.report(this));

    }
    

    return number;
  }

  private boolean isLastLineEmpty() {
    IXLine[] lineNodes = ((IXCompilationUnit)getNode()).getLineNodes();
    // An empty unit reports no empty last line, so the count is 0 rather than -1.
    if (lineNodes.length == 0) {
      return false;
    }
    IXLine lastLine = lineNodes[lineNodes.length - 1];
    if (lastLine.getLineString().length() == 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int getNoOfTypes() {
    // Returns the cached count, so findNodes runs only once per item.
    if (_iNoOfTypes != null) {
      return _iNoOfTypes;
    }
    IXCompilationUnit xCompilationUnit = (IXCompilationUnit)getNode();
    // Counts the same kinds that initChildren creates items for.
    List<IXASTNode> xNodes = xCompilationUnit.findNodes(TYPE_KINDS);
    _iNoOfTypes = xNodes.size();
    return _iNoOfTypes;
  }

  @Override
  protected List<ILanguageItem> initChildren() {
    List<ILanguageItem> result = new ArrayList<ILanguageItem>();
    List<IXAbstractTypeDeclaration> xTypes = getNode().findNodes(TYPE_KINDS);
    for (IXAbstractTypeDeclaration abstractTypeDeclaration : xTypes) {
      result.add(getFactory().getLanguageItem(abstractTypeDeclaration, this));
    }
    return result;
  }

  @Override
  public String getName() {
    return ((IXCompilationUnit)getNode()).getFileName();
  }

  @Override
  public int getNoOfCommentLines() {
    // Passes true, where type items pass false to the same calculation.
    return calcNoOfCommentLines(true);
  }

  @Override
  public int getNoOfBlankLines() {
    return calcNumOfBlankLines();
  }

  @Override
  public String getFullId() {
      // Builds "<project>/<path>"; when the project name fails the UString check, the ID is just
      // the path.
      IFile resource = ((IXCompilationUnit)getNode()).getResource();
      String projectPath = resource.getProjectRelativePath();
      IJtestProject project = resource.getProject();
      StringBuilder sb = new StringBuilder();
      if (UString.isNonEmptyStringTrimmed(project.getProjectName())) {
          sb.append(project.getProjectName());
          sb.append("/");
      }
      sb.append(projectPath);
      return sb.toString();
  }
}
