/*
 * Extends the common item with per-method measures: a constructor flag, source and line counts,
 * several cyclomatic and essential complexity variants, statement, annotation, parameter and
 * return counts, and Halstead operand and operator totals with the figures derived from them.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.function.ToIntFunction;

import javax.annotation.Nonnull;

public interface IMethodItem extends ILanguageItem {

  /**
   * Shared zero-length array for methods-less results; being empty it cannot be altered, so
   * returning it avoids a new allocation.
   */
  public static final IMethodItem[] EMPTY = new IMethodItem[0];

  public boolean isConstructor();

  public String getSource();

  public int getNoOfCommentLines();

  public int getStrictCyclomaticComplexity();

  public int getCyclomaticComplexity();

  public int getModifiedCyclomaticComplexity();

  public int getEssentialComplexity();

  public int getNumberOfStatements();

  public int getNumberOfAnnotations();

  public int getNoOfBlankLines();

  /**
   * MetricValue copies this into its type attribute for every method result.
   */
  @Nonnull
  public String getTypeName();

  public int getNoOfParameters();

  public int getNoOfReturnStatements();

  public long getTotalOperands();

  public long getTotalOperators();

  public long getTotalDistinctOperands();

  public long getTotalDistinctOperators();

  public long getHalsteadLength();

  public long getHalsteadVocabulary();

  public double getHalsteadDifficulty();

  public double getHalsteadLevel();

  public double getHalsteadVolume();

  public double getHalsteadNumberOfBugs();

  public double getHalsteadEffort();

  public double getHalsteadTimeToProgram();

  public double getHalsteadIntelligentContent();

  /**
   * Takes an id and a caller-supplied measure from a parse node to an int.
   */
  public int calculateCustom( String id, ToIntFunction<IXASTNode> cyclMeasure );
}
