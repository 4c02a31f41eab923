/*
 * Adds issue-tracking associations to unit test results that come from one Java source file.
 * process takes the input of the first result that names one, parses that file once, and then
 * handles each result. For an execution result it looks up the test method by class and method
 * name. For a unit test violation it picks the method that contains the violation's start line.
 * Tags are read from Javadoc tags and annotations on that method and on its enclosing type, and
 * execution results also get tags encoded after "___" in the method name. The set of known tags is
 * loaded on the first process call and shared by all later calls.
 */
package com.ellelia.jtest.execution.unittests.postprocessors;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.execution.unittests.common.CommonTagUtil;
import com.ellelia.jtest.execution.unittests.common.ITestData;
import com.ellelia.jtest.execution.unittests.common.ParserTagUtil;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestDefinition;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.util.postprocessor.JtestResultPostProcessor;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.issuetracking.IssueTrackingTagsUtil;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.IUnitTestViolation;
import com.ellelia.xtest.results.api.attributes.IResultAttributes;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITestArtifact;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Post processor for unit test tagging
 */
public class UnitTestPostProcessor extends JtestResultPostProcessor implements IJtestLogger {

  /****************************************************/
  /**************** Instance members ******************/
  /****************************************************/
  /**
   * List of issue-tracking tags that can be associated with result.
   */
  private Set<String> _hsIssueTrackingTags = null;
  private static final Pattern _PATTERN_TO_RETRIEVE_NUMBERS = Pattern.compile("(^[\\S]*).*");


  public String getName () {
    return Messages.POSTPROCESSOR_NAME;
  }


  public IResultAttributes adapt (IAttributedResult source) {
    return null;
  }

  /**
   * Returns the same list it was given, after adding associations to its elements. It returns the
   * list unchanged when no input is found, when the input is not a Java file, or when the file
   * yields no compilation unit.
   */
  protected List<IResult> process (List<IResult> results, IResultsServiceContext context) {
    // The tag set must be loaded before the helpers below run, because they read
    // _hsIssueTrackingTags without checking it for null.
    initializeTags(context);

    // Every result is matched against the file of the first result that yields an input; no result
    // is resolved against a file of its own.
    ITestableInput input = getTestableInput(results);
    if (input == null) {
      return results;
    }

    if (!(input instanceof IJavaFile)) {
      return results;
    }
    IJavaFile javaFile = (IJavaFile) input;
    UnitTestParserUtil parserUtil = new UnitTestParserUtil(context);
    IParserService parser = parserUtil.getParser();
    // The wrapper's parsed unit may be null, which is checked right below.
    IParsedUnitWrapper<IXCompilationUnit> nodeWrapper = parser.getNodeWrapper(javaFile);
    IXCompilationUnit xCompilationUnit = nodeWrapper.getParsedUnit();
    if (xCompilationUnit == null) {
      warn("Null compilation unit for: " + javaFile.getName() + ", skipping tags traceability decoration...");
      return results;
    }
    for (IResult result : results) {
      if (result instanceof IExecutionResult) {
        ITestArtifact test = ((IExecutionResult) result).getTest();
        if (test == null) {
          continue;
        }
        String sMethodName = test.getName();
        ITestSuite suite = test.getParentSuite();
        if (suite == null) {
          continue;
        }
        TestDefinition definition = null;
        if (test instanceof TestDefinition) {
          definition = (TestDefinition) test;
        }

        // Class name for the method lookup; when the test is a TestDefinition, its own class name
        // replaces the suite name.
        String sClassName = suite.getName();

        if (definition != null) {
          sClassName = definition.getClassName();
        }

        // Association tags encoded in the method name should be added into results
        // here.
        searchAssociationsInMethodName(result, sMethodName);

        // search tags for method
        IXMethodDeclaration xMethod = parserUtil.getMethodDeclaration(xCompilationUnit, sClassName, sMethodName);
        // The name-encoded tags were already added before this lookup, so a missing declaration
        // only skips the Javadoc and annotation tags.
        if (xMethod == null) {
          warn("Unable to find a method for: " + sClassName + "$" + sMethodName + "() - null compilation unit for: " + javaFile.getName());
          continue;
        }
        // Tags from both the enclosing type and the method itself are applied to the result.
        addTagsToResult(result, xMethod.getEnclosingType2(), xMethod);
      } else if (result instanceof IUnitTestViolation) {
        IResultLocation loc = ((IUnitTestViolation) result).getResultLocation();
        if (loc == null) {
          continue;
        }
        ISourceRange range = loc.getSourceRange();
        if (range == null) {
          continue;
        }
        // Only the start line of the violation range decides which method encloses it.
        int startLine = range.getStartLine();
        IXLine xLine = xCompilationUnit.getLineNode(startLine);

        List<IXMethodDeclaration> xMethodDeclarations = xCompilationUnit.findNodes(new int[] {IXASTNode.METHOD_DECLARATION});
        if (xMethodDeclarations == null || xMethodDeclarations.size() < 1) {
          continue;
        }

        Collections.sort(xMethodDeclarations, new Comparator<IXMethodDeclaration>() {
          @Override
          public int compare (IXMethodDeclaration xMethodDeclaration1, IXMethodDeclaration xMethodDeclaration2) {
            int line1 = xMethodDeclaration1.getStartLine();
            int line2 = xMethodDeclaration2.getStartLine();
            int column1 = xMethodDeclaration1.getStartColumn();
            int column2 = xMethodDeclaration2.getStartColumn();

            // Lines decide first, and columns only break a tie; 0 means both declarations start at
            // the same position.
            if (line1 > line2) {
              return 1;
            } else if (line1 < line2) {
              return -1;
            } else if (column1 > column2) {
              return 1;
            } else if (column1 < column2) {
              return -1;
            }
            return 0;
          }
        });

        Iterator<IXMethodDeclaration> methodsIterator = xMethodDeclarations.iterator();
        IXMethodDeclaration xParentMethod = null;
        // There is no early break, so every method is tested and the last match in sorted order
        // overwrites any earlier one.
        while (methodsIterator.hasNext()) {
          IXMethodDeclaration xMethod = methodsIterator.next();
          if (xMethod.contain(xLine, true)) {
            xParentMethod = xMethod;
          }
        }

        // A violation whose line lies in no method gets no tags.
        if (xParentMethod != null) {
          addTagsToResult(result, xParentMethod.getEnclosingType2(), xParentMethod);
        }
      }
    }
    return results;
  }

  private void searchAssociationsInMethodName (IResult result, String sMethodName) {
    if (!(result instanceof IAttributedResult)) {
      return;
    }
    IAttributedResult attributedResult = (IAttributedResult) result;

    // Only the segment between the first and second "___" is read; names without "___" add
    // nothing.
    String[] nameWithAttribute = sMethodName.split("___");
    if (nameWithAttribute.length < 2) {
      return;
    }
    String[] attributes = nameWithAttribute[1].split(",");
    for (String attribute : attributes) {
      // A part with no underscore is skipped. When there are several underscores, only the text
      // between the first and second becomes the id, so "@bug_12_3" gives "12".
      String[] tagBug = attribute.split("_");
      if (tagBug.length >= 2) {
        String tag = tagBug[0].replace("@", "");
        if (_hsIssueTrackingTags.contains(tag.toLowerCase())) {
          IssueTrackingTagsUtil.addAssociation(attributedResult, tag.toLowerCase(), new String[] {
              tagBug[1]
          });
        }
      }
    }
  }

  /**
   * Synchronized so that concurrent first calls load the tag set once; once the field is non-null,
   * later calls return at once.
   */
  private synchronized void initializeTags (IResultsServiceContext context) {
    if (_hsIssueTrackingTags != null) {
      return;
    }
    // gather all issue-tracking tags
    _hsIssueTrackingTags = CommonTagUtil.getIssueTrackingTags(context);

  }

  /**
   * Applies tags in a fixed order: type Javadoc, method Javadoc, type annotations, then method
   * annotations. A result that is not an IAttributedResult is left untouched.
   */
  private void addTagsToResult (IResult source, IXAbstractTypeDeclaration xType, IXMethodDeclaration xMethod) {
    if (!(source instanceof IAttributedResult)) {
      return;
    }
    IAttributedResult attributedResult = (IAttributedResult) source;

    IXJavadoc xJavadocType = xType.getJavadoc();
    if (xJavadocType != null) {
      CommonTagUtil.iterateOverTags(attributedResult, xJavadocType.getTags(), _hsIssueTrackingTags);
    }

    IXJavadoc xJavadocMethod = xMethod.getJavadoc();
    if (xJavadocMethod != null) {
      CommonTagUtil.iterateOverTags(attributedResult, xJavadocMethod.getTags(), _hsIssueTrackingTags);
    }

    // Only annotations named in ANNOTATION_FQNAMES are read. Each one is wrapped for the parser
    // and turned into tag data against the known tag set.
    CommonTagUtil.iterateOverAnnotations(attributedResult,
        xType.getAnnotations(CommonTagUtil.ANNOTATION_FQNAMES).stream()
          .map(this::createTagData)
          .collect(Collectors.toList()), _hsIssueTrackingTags);

    CommonTagUtil.iterateOverAnnotations(attributedResult,
        xMethod.getAnnotations(CommonTagUtil.ANNOTATION_FQNAMES).stream()
          .map(this::createTagData)
          .collect(Collectors.toList()), _hsIssueTrackingTags);
  }

  private ITestData.TagData createTagData (IXAnnotation annotation) {
    return CommonTagUtil.createTagData(new ParserTagUtil.Annotation(annotation), _hsIssueTrackingTags);
  }

  /**
   * Scans the results in list order and returns the first non-null input. Execution results supply
   * it from their test location and violations from their result location. Returns null when no
   * result has one, including for an empty list.
   */
  private static ITestableInput getTestableInput (List<IResult> results) {
    for (IResult result : results) {
      if (result instanceof IExecutionResult) {
        ITestArtifact test = ((IExecutionResult) result).getTest();
        if (test == null) {
          continue;
        }
        ITestLocation testLocation = test.getTestLocation();
        if (testLocation == null) {
          continue;
        }
        ITestableInput input = testLocation.getInput();
        if (input == null) {
          continue;
        }
        return input;
      } else if (result instanceof IUnitTestViolation) {
        IResultLocation resultLocation = ((IUnitTestViolation) result).getResultLocation();
        if (resultLocation == null) {
          continue;
        }
        ITestableInput input = resultLocation.getTestableInput();
        if (input == null) {
          continue;
        }
        return input;
      }
    }
    return null;
  }

  /**
   * Enabled only when the preference parses as "true", ignoring case; a missing key falls back to
   * "false".
   */
  protected boolean verifyProcessor (IParasoftServiceContext context) {
    // Verify xml results processing is enabled.
    Properties jtestPreferences = context.getPreferences();
    String sProcessUnitTestsXMLResuls = jtestPreferences.getProperty("jtest.unittest.xml.results.processing.enabled", "false");
    return Boolean.parseBoolean(sProcessUnitTestsXMLResuls);
  }

  /**
   * Matches exactly the two result kinds that process acts on.
   */
  protected boolean isPostProcessRequired (IResult result) {
    return (result instanceof IExecutionResult) || (result instanceof IUnitTestViolation);
  }

}
