package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds Javadoc tags in method comments that do not start a comment line.
 */
public class MISFORMAT extends AbstractMethodJavadoc {

  /** <code>"JAVADOC.MISFORMAT.PUBLIC"</code> parameter key. */
  public static final String _CHECK_PUBLIC = "JAVADOC.MISFORMAT.PUBLIC";
  /** <code>"JAVADOC.MISFORMAT.PROTECTED"</code> parameter key. */
  public static final String _CHECK_PROTECTED = "JAVADOC.MISFORMAT.PROTECTED";
  /** <code>"JAVADOC.MISFORMAT.PACKAGE"</code> parameter key. */
  public static final String _CHECK_PACKAGE = "JAVADOC.MISFORMAT.PACKAGE";
  /** <code>"JAVADOC.MISFORMAT.PRIVATE"</code> parameter key. */
  public static final String _CHECK_PRIVATE = "JAVADOC.MISFORMAT.PRIVATE";

  /** Default value for <code>"JAVADOC.MISFORMAT.PUBLIC"</code> key. */
  public static final boolean _DEFAULT_CHECK_PUBLIC = true;
  /** Default value for <code>"JAVADOC.MISFORMAT.PROTECTED"</code> key. */
  public static final boolean _DEFAULT_CHECK_PROTECTED = true;
  /** Default value for <code>"JAVADOC.MISFORMAT.PACKAGE"</code> key. */
  public static final boolean _DEFAULT_CHECK_PACKAGE = true;
  /** Default value for <code>"JAVADOC.MISFORMAT.PRIVATE"</code> key. */
  public static final boolean _DEFAULT_CHECK_PRIVATE = false;

  /**
   * The head nodes types that MISFORMAT subscribed to.
   */
  private static final int[] HEAD_NODES = new int[] {IXASTNode.METHOD_DECLARATION};

  private static final String _JAVADOC_COMMENT_BEGIN = "/**";
  private static final String _JAVADOC_COMMENT_MIDDLE = "*";

  /**
   * Node attribute key that carries the checker's map from Location to tag over to
   * MisformattedTagError.
   */
  private static final String _UNUSED_JAVADOC_TAGS = "JAVADOC.MISFORMAT.UNUSED";

  /**
   * Create new <code>MISFORMAT</code> rule.
   * @param ruleTemplate the rule template passed from outside
   */
  public MISFORMAT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    // The inherited init takes the switches in the order public, package, protected, private, and
    // isValidMethodModifier later filters methods by them.
    super.init(getBooleanStoreValue(_CHECK_PUBLIC), getBooleanStoreValue(_CHECK_PACKAGE), getBooleanStoreValue(_CHECK_PROTECTED), getBooleanStoreValue(_CHECK_PRIVATE));
    headNode.setNodeChecker(new MisformattedNodeChecker());
    headNode.setErrorDisplay(new MisformattedTagError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class MisformattedNodeChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) javaNode;
      IXJavadoc javadoc = methodDeclaration.getJavadoc();
      if (javadoc == null)
        return ICheckerType.FALSE;
      if (!MISFORMAT.this.isValidMethodModifier(methodDeclaration.getModifiers()))
        return ICheckerType.FALSE;

      // Entries from all lines of the Javadoc collect in this one map keyed by Location; HashMap
      // iteration leaves the order of the resulting errors unsorted.
      Map<Location, /* sTag*/String> errorMap = new HashMap<Location, String>();

      List<IXCommentLine> commentLines = javadoc.getCommentLines();

      for (IXCommentLine commentLine : commentLines) {
        // Lines that are blank, or that hold only comment signs, are skipped before any pattern
        // search.
        String sContent = UString.trimBeginningWhiteCharacters(commentLine.getLineContent());
        if (!UString.isNonEmptyStringTrimmed(sContent))
          continue;
        sContent = removeJavadocCommentSigns(sContent);
        if (UString.isEmptyStringTrimmed(sContent))
          continue;

        // Stripping the signs first matters: PatternFinder cannot match an "@" at index 0, so a
        // tag that begins the line after its signs, as in "* @param x", is never reported.
        PatternFinder patternFinder = new PatternFinder(sContent);
        List<String> misformattedTags = patternFinder.findAll();
        if (misformattedTags.isEmpty())
          continue;

        // Tags that also occur in an @snippet value count as snippet text and are dropped;
        // removeAll removes every copy, so duplicates in the helper list do no harm.
        List<String> snippetHelperTags = findSnippetHelperTags(misformattedTags, javadoc);
        misformattedTags.removeAll(snippetHelperTags);

        // Offsets are searched in the raw line content rather than the stripped text, so the
        // reported columns match the source line.
        if (!misformattedTags.isEmpty())
          errorMap.putAll(makePositions(commentLine, commentLine.getLineContent(), misformattedTags));
      }

      if (!errorMap.isEmpty()) {
        node.setAttribute(_UNUSED_JAVADOC_TAGS, errorMap);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    private List<String> findSnippetHelperTags(List<String> misformattedTags, IXJavadoc javadoc) {
      List<String> snippetHelperTags = new ArrayList<String>();
      for (String tag : misformattedTags) {
        List<IXJavadocTag> snippetTags = javadoc.getTags("@snippet");
        for (IXJavadocTag snippetTag : snippetTags) {
          String snippetValue = snippetTag.getValue().getValue();
          if (snippetValue.contains(tag)) {
            snippetHelperTags.add(tag);
          }
        }
      }
      return snippetHelperTags;
    }

    private String removeJavadocCommentSigns(String sContent) {
      if (sContent.startsWith(_JAVADOC_COMMENT_BEGIN))
        sContent = sContent.substring(_JAVADOC_COMMENT_BEGIN.length());
      if (sContent.startsWith(_JAVADOC_COMMENT_MIDDLE))
        sContent = sContent.substring(_JAVADOC_COMMENT_MIDDLE.length());
      return UString.trimBeginningWhiteCharacters(sContent);
    }

  }

  private static Map<Location, /* sTag*/String> makePositions(IXASTNode node, String sNodeContent, List<String> unusedTags) {
    Map<Location, /* sTag*/String> result = new HashMap<Location, String>(unusedTags.size());

    int fromIndex = 0;
    for (String sTag : unusedTags) {
      int offset = sNodeContent.indexOf(sTag, fromIndex);
      if (offset > -1) {
        fromIndex = offset + sTag.length();
        result.put(new Location(node.getStartLine(), node.getStartColumn() + offset, node.getEndLine(), node.getStartColumn() + offset + sTag.length()), sTag);
      }
    }
    return result;
  }

  /**
   * Error span of one tag; equals and hashCode cover all four coordinates, so a Location can serve
   * as a HashMap key.
   */
  private static class Location {
    /*begin line number*/private int _startLine;
    private final /*begin col number*/int _startColumn;
    private final /*end line number*/int _endLine;
    private final /*end col number*/int _endColumn;

    Location(int startLine, int startColumn, int endLine, int endColumn) {
      this.setStartLine(startLine);
      this._startColumn = startColumn;
      this._endLine = endLine;
      this._endColumn = endColumn;
    }

    int getEndColumn() {
      return _endColumn;
    }

    int getEndLine() {
      return _endLine;
    }

    int getStartColumn() {
      return _startColumn;
    }

    int getStartLine() {
      return _startLine;
    }

    @Override
    public int hashCode() {
      return Objects.hash(new Object[] {_startLine, _startColumn, _endLine, _endColumn});
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Location other = (Location) obj;
      if (Objects.equals(this._startLine, other._startLine)
          && Objects.equals(this._startColumn, other._startColumn)
          && Objects.equals(this._endLine, other._endLine)
          && Objects.equals(this._endColumn, other._endColumn)) {
        return true;
      }
      else {
        return false;
      }
    }

    private void setStartLine(int startLine) {
      this._startLine = startLine;
    }
  }

  private final class MisformattedTagError implements IJavaErrorDisplay {
    @SuppressWarnings("unchecked")
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
      // This is the map the checker stored when it returned TRUE; each entry becomes one error,
      // with message 1 naming the tag text.
      Map<Location, /* sTag*/String> missingTags = (Map<Location, String>) node.getAttribute(_UNUSED_JAVADOC_TAGS);
      List<IJtestError> errors = new ArrayList<IJtestError>(missingTags.size());
      for (Map.Entry<Location, String> entry : missingTags.entrySet()) {
        JtestError error = new JtestError(entry.getKey().getStartLine(), entry.getKey().getStartColumn(), entry.getKey().getEndLine(), entry.getKey().getEndColumn(),
        getErrorMessage(1, entry.getValue()));
        errors.add(error);
      }

      return errors;

    }
  }

  /**
   * Finds sequence that starts with '@'.
   * 
   * For example: @author, @my_annotation(value).
   */
  private static final class PatternFinder {

    private static final Pattern _PATTERN = Pattern.compile("[^{]@+(\\S+)");
    private final Matcher _matcher;
    private final String _sContent;

    private PatternFinder(String sContent) {
      this._matcher = _PATTERN.matcher(sContent);
      this._sContent = sContent;
    }

    List<String> findAll() {
      List<String> result = new ArrayList<String>();

      while (_matcher.find()) {
        int begin = _matcher.start();
        // Matches preceded by ">" are skipped, so text right after an HTML tag, as in
        // "<pre>@Override", is not reported.
        if (haveTagSignBefore(begin))
          continue;
        // The match includes its leading character; trimming drops that character when it is
        // whitespace, so " @foo" yields "@foo" while "a@b" stays "a@b".
        String trimBeginningWhiteCharacters = UString.trimBeginningWhiteCharacters(_matcher.group());
        if (trimBeginningWhiteCharacters.length() > 1)
          result.add(trimBeginningWhiteCharacters);
      }
      return result;
    }

    private boolean haveTagSignBefore(int index) {
      // the character at index itself is checked first
      int i = index + 1;
      while (i-- > 0) {
        if (_sContent.charAt(i) == ' ')
          continue;
        if (_sContent.charAt(i) == '>')
          return true;
        else
          return false;
      }
      return false;
    }
  }
}
