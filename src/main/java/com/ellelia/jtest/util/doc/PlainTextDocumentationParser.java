package com.ellelia.jtest.util.doc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Plain text documentation parser. <b>IMPORTANT!</b> This class assumes that first
 * line of processed plain text is rule title.
 */
public class PlainTextDocumentationParser {

  /*
   * Below mapping is used to determine section of the parsed text and options to parse the section content
   * Note: since each documentation section might have special parsing requirements, each section must be
   *       added - documentation sections not added to below map will be ignored while parsing.
   */
  private static final Map<String, ParseOptions> DOC_SECTIONS = new HashMap<String, ParseOptions>() {
    {
      // First flag: the section carries text. Second: line breaks are kept instead of lines being
      // joined with spaces.
      put(ParsedRuleDocumentation.DESCRIPTION, new ParseOptions(true, false));
      put(ParsedRuleDocumentation.SCOPE, new ParseOptions(true, false));
      put(ParsedRuleDocumentation.NOTES, new ParseOptions(true, false));
      put(ParsedRuleDocumentation.BENEFITS, new ParseOptions(true, false));
      put(ParsedRuleDocumentation.PARAMETERS, new ParseOptions(true, true));
      put(ParsedRuleDocumentation.PREFERRED_VALUES, new ParseOptions(true, true));
      put(ParsedRuleDocumentation.DRAWBACKS, new ParseOptions(true, false));
      put(ParsedRuleDocumentation.SINCE, new ParseOptions(true, false));
      put(ParsedRuleDocumentation.EXAMPLE, new ParseOptions(true, true));
      put(ParsedRuleDocumentation.REPAIR, new ParseOptions(true, true));
      put(ParsedRuleDocumentation.SECURITY_RELEVANCE, new ParseOptions(true, false));
      put(ParsedRuleDocumentation.REFERENCES, new ParseOptions(true, true));
      put(ParsedRuleDocumentation.EXCEPTIONS, new ParseOptions(true, false));
      put(ParsedRuleDocumentation.SEE_ALSO, new ParseOptions(true, true));
      put(ParsedRuleDocumentation.LOG, new ParseOptions(true, true));
      put(ParsedRuleDocumentation.DEPRECATED, new ParseOptions(true, false));
      // REMOVED takes no text, so lines after it are ignored until the next heading.
      put(ParsedRuleDocumentation.REMOVED, new ParseOptions(false, false));
    }
  };

  /**
   * Accepts both LF and CRLF line endings.
   */
  private static final String LINE_SEPARATOR_REGEX = "\\r?\\n";

  /**
   * Parsing plain text documentation.
   *
   * @param sPath - path of the file with plain text rule documentation
   * @param sRuleId - rule id - it can be null
   *
   * @return rule documentation data object included parsed data or null if parsing fails
   */
  public static ParsedRuleDocumentation parseRuleDoc(String sPath, String sRuleId) {
    Path path = Paths.get(sPath);
    try {
      // Decoded with the platform default charset.
      String sHtmlFileContent = new String(Files.readAllBytes(path));
      // Strips anything between angle brackets, so HTML input reduces to its text lines.
      String sPlainTextFileContent = sHtmlFileContent.replaceAll("<[^>]+>", "");
      // Trimming first makes the first element the title even if the file starts with blank lines.
      // The LinkedList copy is needed because Arrays.asList is fixed-size and removeIf would
      // throw.
      List<String> plainTextLines = new LinkedList<>(Arrays.asList(sPlainTextFileContent.trim().split(LINE_SEPARATOR_REGEX).clone()));
      Map<String, String> mDocumentationElements = new HashMap<>();
      //rule title is assumed to be the first line in the plain text file
      String sRuleTitle = plainTextLines.get(0);
      // Drops every line equal to the title, not just the first one.
      plainTextLines.removeIf(sRuleTitle::equals);
      mDocumentationElements.put(ParsedRuleDocumentation.TITLE, sRuleTitle);
      ListIterator<String> linesIterator = plainTextLines.listIterator();
      String sCurrentSectionName = null;
      StringBuilder sbCurrentSectionContent = null;
      ParseOptions currentParseOptions = null;
      while (linesIterator.hasNext()) {
        String sLine = linesIterator.next();
        // A heading is recognized only when the trimmed line equals a known header exactly, case
        // included.
        String sPotentialSectionName = sLine.trim();
        ParseOptions newSectionParseOptions = DOC_SECTIONS.get(sPotentialSectionName);
        // Lines before the first heading are dropped because no builder exists yet.
        if (newSectionParseOptions != null) {
          if (sCurrentSectionName != null) {
            // Commits the previous section before switching. A repeated heading overwrites the
            // earlier content.
            mDocumentationElements.put(sCurrentSectionName, sbCurrentSectionContent != null ? sbCurrentSectionContent.toString().trim() : null);
          }
          sCurrentSectionName = sPotentialSectionName;
          currentParseOptions = newSectionParseOptions;
          if (currentParseOptions._bContainsContent) {
            sbCurrentSectionContent = new StringBuilder();
          } else {
            // Content-less sections are stored with a null value.
            sbCurrentSectionContent = null;
          }
        } else if (sbCurrentSectionContent != null) {
          //non-empty lines are joined with a single space unless whitespaces are preserved
          if (currentParseOptions._bPreserveWhitespaces || sLine.isEmpty()) {
            sbCurrentSectionContent.append("\n");
          } else {
            sbCurrentSectionContent.append(" ");
          }
          sbCurrentSectionContent.append(sLine);
        }
      }
      // Store the last parsed section
      if (sCurrentSectionName != null) {
        mDocumentationElements.put(sCurrentSectionName, sbCurrentSectionContent != null ? sbCurrentSectionContent.toString().trim() : null);
      }

      // The explicit title takes precedence, so the TITLE entry put above stays in the map.
      return ParsedRuleDocumentation.buildFromMap(sRuleId, sRuleTitle, mDocumentationElements);
    } catch (IOException ex) {
      Logger.getLogger().error("Unable to parse rule documentation:\n", ex);
      return null;
    }
  }

  /**
   * Define options of the documentation section parsing.
   * @see _bContainsContent
   * @see _bPreserveWhitespaces
   */
  public static class ParseOptions {

    /**
     * Should be set to <b>true</b> if given section is assumed to have some content - for example: "REMOVED" section is just
     * a flag - therefore there is no content attached to it.
     */
    public final boolean _bContainsContent;
    /**
     * Should be set to <b>false</b> if non-empty lines of the section text should be joined with one space only. In
     * opposite case line breaks will be preserved.
     */
    public final boolean _bPreserveWhitespaces;

    /**
     * Constructor
     * @param bContainsContent - see param description {@link #_bContainsContent}
     * @param bPreserveWhitespaces - see param description {@link #_bPreserveWhitespaces}
     */
    public ParseOptions(boolean bContainsContent, boolean bPreserveWhitespaces) {
      // Both fields are final, so options are fixed once built.
      _bContainsContent = bContainsContent;
      _bPreserveWhitespaces = bPreserveWhitespaces;
    }

  }

}
