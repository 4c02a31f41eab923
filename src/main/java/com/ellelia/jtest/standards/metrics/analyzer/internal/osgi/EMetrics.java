/*
 * Maps each metric to a report header, an integer severity, a short id and the estimator class
 * that computes it. Callers pick a constant and call getEstimator to get a fresh estimator
 * instance. They then use getHeader, getSeverity and getMetricId to label its results. The full id
 * is the short id with a METRIC. prefix, which matches the id the estimators pass to their own
 * constructors, such as METRIC.SCC and METRIC.WMC. All four fields are final, so each constant's
 * mapping stays fixed.
 */
package com.ellelia.jtest.standards.metrics.analyzer.internal.osgi;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricEstimator;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.CommentLinesLogicalLinesRatioInFile;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.CommentLinesLogicalLinesRatioInMethod;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.CommentLinesLogicalLinesRatioInType;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.CyclomaticComplexity;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.EssentialCyclomaticComplexity;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.FanOut;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.HalsteadDifficulty;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.HalsteadEffort;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.HalsteadIntelligentContent;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.HalsteadLength;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.HalsteadLevel;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.HalsteadNumberOfBugs;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.HalsteadTimeToProgram;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.HalsteadVocabulary;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.HalsteadVolume;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.InheritanceDepth;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.LackOfCohesion;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.MaintainabilityIndex;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.MethodCallsInMethods;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.ModifiedCyclomaticComplexity;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NestedBlocksDepth;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NestedIfStatements;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfBlankLinesInFile;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfBlankLinesInMethod;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfBlankLinesInType;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfClasses;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfCommentLinesInFile;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfCommentLinesInMethod;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfCommentLinesInType;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfLogicalLinesInFile;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfLogicalLinesInMethod;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfLogicalLinesInType;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfMethods;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfParameters;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfPhysicalLinesInFile;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfPhysicalLinesInMethod;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfPhysicalLinesInType;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfPriMembers;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfProMembers;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfPubMembers;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfRetStatements;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfSourceLinesInFile;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfSourceLinesInMethod;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfSourceLinesInType;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfTypes;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumberOfClassCoupling;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumberOfFiles;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.ResponseForClass;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.StrictCyclomaticComplexity;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.WeightedMethodsOfClass;

/**
 * Enumeration of metric estimators. Does metric id mapping.
 */

public enum EMetrics implements IJtestLogger {

  /**
   * Severities across the constants run from 2 to 5, and every short id is distinct, so
   * getMetricId gives each constant its own key. Declaration order sets ordinal() and values(), so
   * reordering constants changes both.
   */
  INHERITANCE_DEPTH( "Inheritance Depth",5,"IDOC", InheritanceDepth.class ),
  
  /**
   * Coupling shares severity 4 with the file, type, class and member counts, cohesion and fan-out,
   * while inheritance depth and response for class are the only entries at 5.
   */
  NUM_CLASS_COUPLING( "Coupling Between Objects", 4, "CBO", NumberOfClassCoupling.class ),
  
  /**
   * Comment, blank, physical, logical and source line counts each come as three constants, for
   * files, types and methods, and each constant has its own estimator class.
   */
  NUM_OF_COMMENT_LINES_IN_FILE( "Number Of Comment Lines in Files", 3, "NOCLIF", NumOfCommentLinesInFile.class ),
  
  NUM_OF_COMMENT_LINES_IN_TYPE( "Number Of Comment Lines in Types", 3, "NOCLIT", NumOfCommentLinesInType.class ),
  
  NUM_OF_COMMENT_LINES_IN_METHOD( "Number Of Comment Lines in Methods", 3, "NOCLIM", NumOfCommentLinesInMethod.class ),

  NUM_OF_BLANK_LINES_IN_FILE( "Number Of Blank Lines in Files", 3, "NOBLIF", NumOfBlankLinesInFile.class ),

  NUM_OF_BLANK_LINES_IN_TYPE( "Number Of Blank Lines in Types", 3, "NOBLIT", NumOfBlankLinesInType.class ),

  NUM_OF_BLANK_LINES_IN_METHOD( "Number Of Blank Lines in Methods", 3, "NOBLIM", NumOfBlankLinesInMethod.class ),
  
  NUM_OF_PHYSICAL_LINES_IN_FILE( "Number Of Physical Lines in Files", 2, "NOPLIF", NumOfPhysicalLinesInFile.class),
  
  NUM_OF_PHYSICAL_LINES_IN_TYPE( "Number Of Physical Lines in Types", 2, "NOPLIT", NumOfPhysicalLinesInType.class),
  
  NUM_OF_PHYSICAL_LINES_IN_METHOD( "Number Of Physical Lines in Methods", 2, "NOPLIM", NumOfPhysicalLinesInMethod.class),
  
  /**
   * The four cyclomatic variants share severity 2 and differ only in header, id and estimator; the
   * strict variant's estimator reads the method item's own strict value.
   */
  CYCLOMATIC_COMPLEXITY( "Cyclomatic Complexity", 2, "CC", CyclomaticComplexity.class ),
  
  ESSENTIAL_CYCLOMATIC_COMPLEXITY( "Essential Cyclomatic Complexity", 2, "ECC", EssentialCyclomaticComplexity.class ),
  
  MODIFIED_CYCLOMATIC_COMPLEXITY( "Modified Cyclomatic Complexity", 2, "MCC", ModifiedCyclomaticComplexity.class ),
  
  STRICT_CYCLOMATIC_COMPLEXITY( "Strict Cyclomatic Complexity", 2, "SCC", StrictCyclomaticComplexity.class),
  
  NUM_OF_LOGICAL_LINES_IN_FILE( "Number Of Logical Lines in Files", 3, "NOLLOCIF", NumOfLogicalLinesInFile.class ),
  
  NUM_OF_LOGICAL_LINES_IN_TYPE( "Number Of Logical Lines in Types", 3, "NOLLOCIT", NumOfLogicalLinesInType.class ),
  
  NUM_OF_LOGICAL_LINES_IN_METHOD( "Number Of Logical Lines in Methods", 3, "NOLLOCIM", NumOfLogicalLinesInMethod.class ),
  
  NUM_OF_FILES( "Number Of Files", 4, "NOF", NumberOfFiles.class ),
  
  NUM_OF_TYPES( "Number Of Types", 4, "NOT", NumOfTypes.class ),

  NUM_OF_CLASSES( "Number Of Classes", 4, "NOC", NumOfClasses.class ),
  
  /**
   * Each ratio entry has its own estimator class per scope, separate from the comment-line and
   * logical-line count entries its header names.
   */
  COMMENT_LINES_LOGICAL_LINES_RATIO_IN_FILE( "Number Of Comment Lines / Number of Logical Lines Ratio in Files", 3, "CLLOCRIF", CommentLinesLogicalLinesRatioInFile.class ),
  
  COMMENT_LINES_LOGICAL_LINES_RATIO_IN_TYPE( "Number Of Comment Lines / Number of Logical Lines Ratio in Types", 3, "CLLOCRIT", CommentLinesLogicalLinesRatioInType.class ),
  
  COMMENT_LINES_LOGICAL_LINES_RATIO_IN_METHOD( "Number Of Comment Lines / Number of Logical Lines Ratio in Methods", 3, "CLLOCRIM", CommentLinesLogicalLinesRatioInMethod.class ),

  NUM_OF_MEMBERS( "Number Of Members", 4, "NOMIT", NumOfMethods.class ),
  
  /**
   * The header stores &quot; entities literally, and getHeader returns them unchanged.
   */
  NUM_OF_PRI_MEMBERS( "Number Of &quot;private&quot; Members", 2, "NOPRIVMIT", NumOfPriMembers.class ),
  
  /**
   * The protected and public entries store their headers with the same literal &quot; entities as
   * the private entry.
   */
  NUM_OF_PRO_MEMBERS( "Number Of &quot;protected&quot; Members", 2, "NOPROTMIT", NumOfProMembers.class ),
  
  NUM_OF_PUB_MEMBERS( "Number Of &quot;public&quot; Members", 2, "NOPUBMIT", NumOfPubMembers.class ),
  
  /**
   * Nested block depth shares severity 2 with the parameter count, the return-statement count and
   * the three visibility member counts.
   */
  NESTED_BLOCKS_DEPTH( "Nested Blocks Depth", 2, "NBD", NestedBlocksDepth.class ),
  
  NUM_OF_SOURCE_LINES_IN_FILE( "Number of Source Lines in Files", 3, "NOSLIF", NumOfSourceLinesInFile.class ),
  
  NUM_OF_SOURCE_LINES_IN_TYPE( "Number of Source Lines in Types", 3, "NOSLIT", NumOfSourceLinesInType.class ),
  
  NUM_OF_SOURCE_LINES_IN_METHOD( "Number of Source Lines in Methods", 3, "NOSLIM", NumOfSourceLinesInMethod.class ),
  
  LACK_OF_COHESION( "Lack of Cohesion", 4, "LCOM", LackOfCohesion.class ),
  
  FAN_OUT( "Fan Out", 4, "FO", FanOut.class ),
  
  MAINTAINABILITY_INDEX( "Maintainability Index", 3, "MI", MaintainabilityIndex.class ),
  
  NUM_OF_PARAMETERS( "Number Of Parameters", 2, "NOPAR", NumOfParameters.class ),
  
  NUM_OF_RETURN_STATEMENTS( "Number Of Return Statements in Methods", 2, "NORET", NumOfRetStatements.class ),
  
  RESPONSE_FOR_CLASS( "Response For Class", 5, "RFC", ResponseForClass.class ),
  
  /**
   * This entry's estimator sums strict cyclomatic complexity over a type's methods, so its value
   * grows with how complex the methods are, not just with how many there are.
   */
  WEIGHTED_METHODS_OF_CLASS( "Weighted Methods Of Class", 3, "WMC", WeightedMethodsOfClass.class ),
  
  /**
   * The Halstead entries have short headers without a Halstead prefix, so reports show just
   * Length, Vocabulary and so on, and all of them have severity 3.
   */
  HALSTEAD_LENGTH( "Length", 3, "HLENM", HalsteadLength.class ),
  
  HALSTEAD_VOCABULARY( "Vocabulary", 3, "HVOCM", HalsteadVocabulary.class ),
  
  HALSTEAD_DIFFICULTY( "Difficulty", 3, "HDIFM", HalsteadDifficulty.class ),
  
  HALSTEAD_LEVEL( "Level", 3, "HLEVM", HalsteadLevel.class ),
  
  HALSTEAD_VOLUME( "Volume", 3, "HVOLM", HalsteadVolume.class ),
  
  HALSTEAD_NUMBER_OF_BUGS( "Number Of Bugs", 3, "HNOBM", HalsteadNumberOfBugs.class ),
  
  HALSTEAD_EFFORT( "Effort", 3, "HEFM", HalsteadEffort.class ),
  
  HALSTEAD_TIME_TO_PROGRAM( "Time To Program", 3, "HTTPM", HalsteadTimeToProgram.class ),
  
  HALSTEAD_INTELLIGENT_CONTENT( "Intelligent Content", 3, "HICM", HalsteadIntelligentContent.class ),
  
  /**
   * The nested-if entry has severity 3, unlike NESTED_BLOCKS_DEPTH, which has 2.
   */
  NESTED_IF_STATEMENTS( "Nested If depth", 3, "DIF", NestedIfStatements.class ),
  
  /**
   * New constants go before this semicolon, and each one needs an estimator class with an
   * accessible no-argument constructor, because getEstimator creates instances reflectively.
   */
  METHOD_CALLS_IN_METHODS( "Method Calls In Methods", 3, "NOMCIM", MethodCallsInMethods.class );
  
  /**
   * Stores the id without its METRIC. prefix; getMetricId adds the prefix on every call.
   */
  EMetrics( String sHeader, int severity, String id, Class<? extends IMetricEstimator> clazz ){
    _sHeader = sHeader;
    _severity = severity;
    _estimatorClass = clazz;
    _id = id;
  }
    
  /**
   * Returns new metric estimator.
   * 
   * @return metric estimator
   */
  public IMetricEstimator getEstimator(){
    // Class.newInstance runs the estimator's no-argument constructor reflectively, so each call
    // returns a new estimator that no other caller shares.
    try {
      return _estimatorClass.newInstance();
    } catch ( InstantiationException e ) {
      // If the class cannot be instantiated or its constructor is not accessible, the exception is
      // logged through warnTrace instead of being thrown, and the method then returns null, so
      // callers must check for null.
      warnTrace( e );
    } catch ( IllegalAccessException e ) {
      warnTrace( e );
    }
    return null;
  }

  /**
   * Returns report header.
   * 
   * @return report header
   */
  public String getHeader(){
    return _sHeader;
  }

  /**
   * Returns eRule severity.
   * 
   * @return eRule severity
   */
  public int getSeverity(){
    // The severity is the fixed integer given to the constant, between 2 and 5 across this enum.
    return _severity;
  }

  /**
   * Returns metric id.
   * 
   * @return metric id
   */
  public String getMetricId() {
    // Builds a new string on each call: STRICT_CYCLOMATIC_COMPLEXITY yields METRIC.SCC and
    // WEIGHTED_METHODS_OF_CLASS yields METRIC.WMC, the same ids their estimators are constructed
    // with.
    return "METRIC." + _id; //$NON-NLS-1$
  }

  /**
   * All four fields are final and set only in the constructor, so a constant's mapping never
   * changes at run time.
   */
  private final String _sHeader;
  private final int _severity;
  private final Class<? extends IMetricEstimator> _estimatorClass;
  private final String _id;
}
