/*
 * Turns the Javadoc comments of one parsed Java unit into AuthorRange objects and wraps them in an
 * AuthorInfo. getJavadocNodes finds the Javadoc nodes; createAuthorRangeData reads each @author
 * tag, cleans it with trimAuthor, checks it against the raw comment text with validate, and
 * records the author over the line span of the declaration that owns the Javadoc. Only spans owned
 * by type declarations can supply the file default author.
 */
package com.ellelia.jtest.scope.authorship;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AuthorInfoFactory {

  public static IAuthorInfo createAuthorInfo(IFile file, IParsedUnitWrapper<IParsedUnit> pUnit) {
    if ((file == null) || (pUnit == null)) {
      return null;
    }
    if (!(file instanceof IJavaFile)) {
      return null;
    }

    Collection<AuthorRange> authorRanges = createAuthorRangeData(getJavadocNodes(pUnit));
    // Null here means no author data, and the processor then stores nothing for the file.
    if (authorRanges.isEmpty()) {
      return null;
    }
    return new AuthorInfo(authorRanges);
  }

  static Collection<AuthorRange> createAuthorRangeData(List<IXJavadoc> javadocNodes) {
    ArrayList<AuthorRange> authorRanges = new ArrayList<AuthorRange>();
    if (javadocNodes == null) {
      return authorRanges;
    }

    for (final IXJavadoc javadocNode : javadocNodes) {
      // Every @author tag counts, so a Javadoc with two tags yields two ranges over the same span.
      List<IXJavadocTag> tags = (List<IXJavadocTag>) javadocNode.getTags("@author"); //$NON-NLS-1$
      for (final IXJavadocTag tag : tags) {
        if (tag == null || tag.getValue() == null) {
          continue;
        }
        final String author = trimAuthor(tag.getValue().getValue());
        if (author == null || author.trim().length() <= 0) {
          continue;
        }
        final String validAuthor = validate(author, javadocNode);
        if (validAuthor.isEmpty()) {
          StaticLogger.info("Skipping invalid author: " + author); //$NON-NLS-1$
          continue;
        }
        // The range covers the owning declaration's lines rather than the comment's, so a line
        // inside a method body resolves to the method's author.
        final IXASTNode owner = javadocNode.getParent();
        // only type declarations may provide the default author
        authorRanges.add(new AuthorRange(owner.getNodeType() == IXASTNode.TYPE_DECLARATION, validAuthor, owner.getStartLine(), owner.getEndLine()));
      }
    }
    return authorRanges;
  }

  protected static String validate(String author, IXJavadoc javadocNode) {
    String validatedAuthor = "";
    try {
      List<IXCommentLine> commentLines = javadocNode.getCommentLines();
      for (IXCommentLine line : commentLines) {
        String lineContent = line.getLineContent();
        if (!UString.isNonEmptyStringTrimmed(lineContent)) {
          continue;
        }

        if (lineContent.contains(author)) {
          validatedAuthor = author;
          return validatedAuthor;
        }

        if (lineContent.contains("@author")) { //$NON-NLS-1$
          String[] splittedLine = lineContent.split("@author"); //$NON-NLS-1$
          // A line ending in @author splits into one piece, since split drops the trailing empty
          // string, so there is no value to check.
          if (splittedLine.length < 2) {
            continue;
          }

          String tag_value = trimAuthor(splittedLine[1].trim());
          if (!tag_value.isEmpty() && author.contains(tag_value)) {
            validatedAuthor = tag_value;
            return validatedAuthor;
          }
        }
      }
    } catch (Throwable t) {
      StaticLogger.warn(t);
    }
    return validatedAuthor;
  }

  /**
   * Applies the rules in order, trimming after each. Example: "jdoe (Full Name), 2014-10-01" loses
   * the parenthesised part by rule 2, leaving "jdoe , 2014-10-01", then everything from the comma
   * by rule 3, giving "jdoe". Null stays null.
   */
  public static String trimAuthor(String author) {
    if (author == null) {
      return null;
    }
    String authorPart = author;
    // Rule 1: remove angle bracket content, such as an e-mail address after the name
    authorPart = authorPart.replaceAll("<[^>]*>", ""); //$NON-NLS-1$ //$NON-NLS-2$
    authorPart = authorPart.trim();
    // Rule 2: remove parentheses content, example: "jdoe (Full Name)"
    authorPart = authorPart.replaceAll("\\(.*\\)", ""); //$NON-NLS-1$ //$NON-NLS-2$
    authorPart = authorPart.trim();
    // Rule 3: remove everything from the first comma on, example "Last, First"
    authorPart = authorPart.replaceAll(",.*", ""); //$NON-NLS-1$ //$NON-NLS-2$
    authorPart = authorPart.trim();
    // Rule 4: remove numeric dates, example "10/01/14"
    authorPart = authorPart.replaceAll("[0-9]+[/-][0-9/-]*", ""); //$NON-NLS-1$ //$NON-NLS-2$
    authorPart = authorPart.trim();
    // Rule 5: remove an e-mail address and anything after it
    String withoutEmail = authorPart.replaceAll("[^\\s]+@.*", ""); //$NON-NLS-1$ //$NON-NLS-2$
    withoutEmail = withoutEmail.trim();
    // A value made only of one token containing '@' is emptied by rule 5, and the fallback below
    // keeps the text before the '@'.
    if (!withoutEmail.isEmpty()) {
      return withoutEmail;
    }
    // Rule 5.1: if nothing is left, keep only the part before the '@'
    authorPart = authorPart.replaceAll("\\@.*", ""); //$NON-NLS-1$ //$NON-NLS-2$
    authorPart = authorPart.trim();
    return authorPart;
  }

  /**
   * Null for units that failed to parse or are not Java compilation units; createAuthorRangeData
   * turns that into an empty list.
   */
  static List<IXJavadoc> getJavadocNodes(IParsedUnitWrapper<IParsedUnit> pUnit) {
    if (!pUnit.isParsedSuccesfully()) {
      return null;
    }
    final IParsedUnit parsedUnit = pUnit.getParsedUnit();
    if (!(parsedUnit instanceof IXCompilationUnit)) {
      return null;
    }
    final IXCompilationUnit cu = (IXCompilationUnit) parsedUnit;

    return XASTNodeUtil.findNodes(cu, cu.getStartPosition(), cu.getLength(), new int[] {
      IXASTNode.JAVADOC
    });
  }
}
