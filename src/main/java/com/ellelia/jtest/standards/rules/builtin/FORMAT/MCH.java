/*
 * Checks that each compilation unit opens with a file header comment, placed before or after the
 * package declaration as configured, and can also check that the header text matches a configured
 * template. build sets check as the node checker and reads every parameter once into
 * _ruleParameters, which check and getFileHeader then share. check calls getFileHeader, which
 * walks the comment nodes after an anchor node, normalizes each accepted kind through
 * ECommentType.processCommentContent and gathers the results into a HeaderInfo. check then reports
 * an incomplete setup, a missing header or a template mismatch by setting an ERROR attribute on
 * the node and returning TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.RuleSingleSetupProblem;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.nls.NLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MCH extends AbstractParameterizedRule {

   /**
    * Keys for the values that readRuleParameters reads from the rule's parameter store.
    */
   private static final String _FILE_HEADER_LOCATION = "FILE_HEADER_LOCATION";
   private static final String _MATCH_HEADER_WITH_TEMPLATE = "MATCH_HEADER_WITH_TEMPLATE";
   private static final String _MATCH_HEADER_CASE_SENSITIVE = "MATCH_HEADER_CASE_SENSITIVE";
   private static final String _FILE_HEADER_TEMPLATE = "FILE_HEADER_TEMPLATE";
   private static final String _FILE_HEADER_TYPE_CSTYLE = "FILE_HEADER_TYPE_CSTYLE";
   private static final String _FILE_HEADER_TYPE_JAVADOC = "FILE_HEADER_TYPE_JAVADOC";
   private static final String _FILE_HEADER_TYPE_SINGLELINE = "FILE_HEADER_TYPE_SINGLELINE";
   private static final String _FILE_HEADER_TRIM_LINES = "FILE_HEADER_TRIM_LINES";

   /**
    * Message index passed to getErrorMessage when content validation is on but the template is
    * empty; check uses indices 1 and 2 for a missing header and for a mismatch.
    */
   private static final int _FILE_HEADER_TEMPLATE_EMPTY_PARAMETER_ERROR = 3;
   /**
    * Values of the FILE_HEADER_LOCATION parameter; when a package exists, getFileHeader treats any
    * value other than 0 as after-package, and when none exists, only 1 counts as after-package.
    */
   private static final int _BEFORE_PACKAGE_LOCATION = 0;
   private static final int _AFTER_PACKAGE_LOCATION = 1;

   /**
    * Set in build and read by check and getFileHeader, so check depends on build having run first.
    */
   private RuleParameters _ruleParameters;

   /**
    * Holds file template for comment and verification policy.
    */
   private static class CommentPattern {
      /**
       * Taken from MATCH_HEADER_WITH_TEMPLATE; when false, the header text is never compared with
       * the template.
       */
      boolean bShouldBeValidated;
      String sFileHeaderTemplate;
      boolean bIsCaseSensitive;
      /**
       * When true, each header line is trimmed after its comment marker has been stripped.
       */
      boolean bTrimHeaderLines;

      CommentPattern(String sFileHeaderTemplate, boolean bIsCaseSensitive, boolean bShouldBeValidated, boolean bTrimHeaderLines) {
         this.sFileHeaderTemplate = sFileHeaderTemplate;
         this.bIsCaseSensitive = bIsCaseSensitive;
         this.bShouldBeValidated = bShouldBeValidated;
         this.bTrimHeaderLines = bTrimHeaderLines;
      }
   }

   /**
    * Holds file header comments data.
    */
   private static class HeaderInfo {
      /**
       * Each C-style and Javadoc comment in the header gets its own entry, while consecutive
       * single-line comments are merged into one entry at index 0 of SingleLineHeaderContent.
       */
      final List<CommentData> CStyleHeaderContent;
      final List<CommentData> JavadocHeaderContent;
      final List<CommentData> SingleLineHeaderContent;
      /**
       * A flag is true only when at least one comment of that kind was collected; all three false
       * marks a file that holds only comments, none of an accepted kind.
       */
      final boolean hasCStyleComment;
      final boolean hasJavadocComment;
      final boolean hasSingleLineComment;

      HeaderInfo(List<CommentData> CStyleHeaderContent, List<CommentData> JavadocHeaderContent,
                 List<CommentData> SingleLineHeaderContent, boolean hasCStyleComment, boolean hasJavadocComment,
                 boolean hasSingleLineComment) {
         this.CStyleHeaderContent = CStyleHeaderContent;
         this.JavadocHeaderContent = JavadocHeaderContent;
         this.SingleLineHeaderContent = SingleLineHeaderContent;
         this.hasCStyleComment = hasCStyleComment;
         this.hasJavadocComment = hasJavadocComment;
         this.hasSingleLineComment = hasSingleLineComment;
      }
   }

   /**
    * Holds comment content and the comment start position
    */
   private static class CommentData {
      final String sCommentContent;
      /**
       * Position of the comment node; for merged single-line comments this is the position of the
       * last line added.
       */
      final ErrorPosition commentPosition;

      CommentData(String sCommentContent, ErrorPosition commentPosition) {
         this.sCommentContent = sCommentContent;
         this.commentPosition = commentPosition;
      }
   }

   /**
    * Normalizes raw comment text for each comment kind: a line filter drops lines that hold only a
    * delimiter, and a regex strips the leading marker from each kept line.
    */
   private enum ECommentType {
      CSTYLE_COMMENT_HEADER {
         @Override
         protected String getCommentTokensToSkipp() {
            return "^\\s*\\*";
         }

         @Override
         protected boolean filterUnwantedElements(String str) {
            //check for unsupported tokens
            Set<String> unwantedTokens = new HashSet<>(Arrays.asList("/*", "*/"));
            return !unwantedTokens.contains(str.trim());
         }
      },
      SINGLE_LINE_COMMENT_HEADER {
         @Override
         protected String getCommentTokensToSkipp() {
            // Strips leading whitespace and the '//' marker, so '// A' becomes ' A'.
            return "^\\s*//";
         }

         @Override
         protected boolean filterUnwantedElements(String str) {
            // Every line of a single-line comment is kept.
            return true;
         }
      },
      JAVA_DOC_COMMENT_HEADER {
         @Override
         protected String getCommentTokensToSkipp() {
            return "^\\s*\\*";
         }

         @Override
         protected boolean filterUnwantedElements(String str) {
            //check for unsupported tokens
            Set<String> unwantedTokens = new HashSet<>(Arrays.asList("/**", "*/"));
            return !unwantedTokens.contains(str.trim());
         }
      };

      /**
       * Builds the set of accepted kinds from the three parameter flags; with all flags false the
       * set is empty, and getFileHeader then accepts no comment.
       */
      static Set<ECommentType> create(final boolean bFileHeaderCStyle, final boolean bFileHeaderJavadoc,
                                      final boolean bFileHeaderSingleLine) {
         final Set<ECommentType> commentTypes = new HashSet<>();

         if (bFileHeaderCStyle) {
            commentTypes.add(CSTYLE_COMMENT_HEADER);
         }
         if (bFileHeaderJavadoc) {
            commentTypes.add(JAVA_DOC_COMMENT_HEADER);
         }
         if (bFileHeaderSingleLine) {
            commentTypes.add(SINGLE_LINE_COMMENT_HEADER);
         }
         return commentTypes;
      }

      String processCommentContent(final String sCommentContent, final boolean trim) {
         return Arrays.stream(sCommentContent.split("\\r\\n|\\n"))
           .filter(this::filterUnwantedElements)
           .map(sLine -> sLine.replaceAll(getCommentTokensToSkipp(), ""))
           .map(sLine -> trim ? sLine.trim() : sLine)
           .collect(Collectors.joining("\n"));
      }

      protected abstract String getCommentTokensToSkipp();

      protected abstract boolean filterUnwantedElements(String str);
   }

   /**
    * Holds rule parameters for checking file header.
    */
   private static class RuleParameters {
      /**
       * Raw FILE_HEADER_LOCATION value, compared with _BEFORE_PACKAGE_LOCATION and
       * _AFTER_PACKAGE_LOCATION in getFileHeader.
       */
      final int iFileHeaderLocation;
      final CommentPattern commentPattern;
      final Set<ECommentType> commentTypes;

      RuleParameters(boolean bMatchFileHeaderWithTemplate, boolean bMatchFileHeaderCaseSensitive,
                     int iFileHeaderLocation, boolean bFileHeaderCStyle, boolean bFileHeaderJavadoc,
                     boolean bFileHeaderSingleLine, boolean bTrimHeaderLines, String sFileHeaderTemplate) {
         this.iFileHeaderLocation = iFileHeaderLocation;
         commentPattern = new CommentPattern(sFileHeaderTemplate, bMatchFileHeaderCaseSensitive, bMatchFileHeaderWithTemplate, bTrimHeaderLines);
         commentTypes = ECommentType.create(bFileHeaderCStyle, bFileHeaderJavadoc, bFileHeaderSingleLine);
      }

      boolean isCommentTypeAccepted(final ECommentType commentType) {
         return commentTypes.contains(commentType);
      }

      boolean commentContentShouldBeValidated() {
         return commentPattern.bShouldBeValidated;
      }

      /**
       * Returns false only when content validation is on and the joined template is empty; check
       * then raises a setup problem instead of checking the header.
       */
      boolean isFileHeaderProperlyDefined() {
         //a template is only required when header content is validated
         if (!commentPattern.bShouldBeValidated || !"".equals(commentPattern.sFileHeaderTemplate))
            return true;
         return false;
      }

      /**
       * Returns true as soon as any collected comment of an accepted kind matches the template
       * through isValidRegExp, trying C-style entries first, then Javadoc, then the merged
       * single-line text; MATCH_HEADER_CASE_SENSITIVE decides whether case is ignored.
       */
      boolean checkCommentContent(final HeaderInfo headerInfo) {
         if (commentPattern.sFileHeaderTemplate == null) {
            return false;
         }
         final boolean ignore_case = !commentPattern.bIsCaseSensitive;
         //CStyle header
         if (headerInfo.hasCStyleComment &&
          headerInfo.CStyleHeaderContent.stream()
            .anyMatch(commentData -> isValidRegExp(commentPattern.sFileHeaderTemplate, commentData.sCommentContent, ignore_case))) {
            return true;
         }
         //Javadoc header
         if (headerInfo.hasJavadocComment &&
          headerInfo.JavadocHeaderContent.stream()
            .anyMatch(commentData -> isValidRegExp(commentPattern.sFileHeaderTemplate, commentData.sCommentContent, ignore_case))) {
            return true;
         }
         //SingleLine header
         if (headerInfo.hasSingleLineComment &&
          headerInfo.SingleLineHeaderContent.stream()
            .anyMatch(commentData -> isValidRegExp(commentPattern.sFileHeaderTemplate, commentData.sCommentContent, ignore_case))) {
            return true;
         }
         return false;
      }
   }

   public MCH(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
      // Registers check and its display for the head node and loads the parameters that check and
      // getFileHeader read later.
      head_node.setNodeChecker(this::check);
      head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
      _ruleParameters = readRuleParameters();
   }

   /**
    * Loads rule's parameters
    */
   private RuleParameters readRuleParameters() {
      //read boolean value indicating if header comment should be validated
      final boolean bMatchFileHeaderWithTemplate = getBooleanStoreValue(_MATCH_HEADER_WITH_TEMPLATE);
      //read boolean value indicating if header validation should be case sensitive
      final boolean bMatchFileHeaderCaseSensitive = getBooleanStoreValue(_MATCH_HEADER_CASE_SENSITIVE);
      //read file header locations
      final int iFileHeaderLocation = getIntStoreValue(_FILE_HEADER_LOCATION);
      //file header comment type
      final boolean bFileHeaderCStyle = getBooleanStoreValue(_FILE_HEADER_TYPE_CSTYLE);
      final boolean bFileHeaderJavadoc = getBooleanStoreValue(_FILE_HEADER_TYPE_JAVADOC);
      final boolean bFileHeaderSingleLine = getBooleanStoreValue(_FILE_HEADER_TYPE_SINGLELINE);
      //flag indicates trimming white space before and after comment's content
      final boolean bTrimHeaderLines = getBooleanStoreValue(_FILE_HEADER_TRIM_LINES);

      //read file header pattern
      final ListModel listModel = new ListModel(";");
      final String sFileHeaderTemplate = String.join("\\n", listModel.load(getStringStoreValue(_FILE_HEADER_TEMPLATE)).getList());

      return new RuleParameters(bMatchFileHeaderWithTemplate, bMatchFileHeaderCaseSensitive,
       iFileHeaderLocation, bFileHeaderCStyle, bFileHeaderJavadoc, bFileHeaderSingleLine,
       bTrimHeaderLines, sFileHeaderTemplate);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      // Only compilation units are head nodes, so check works on whole files.
      return new int[]{IXASTNode.COMPILATION_UNIT}; //compilation unit
   }

   /**
    * getFileHeader runs before the setup check, so the header is collected even when the setup is
    * incomplete; a file whose only comments are of unaccepted kinds passes without error.
    */
   private CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {
      final IXCompilationUnit xCompilationUnit = (IXCompilationUnit) javanode;
      final HeaderInfo fileHeader = getFileHeader(xCompilationUnit);
      //check whether rule is properly defined
      if (!_ruleParameters.isFileHeaderProperlyDefined()) {
         final RuleSingleSetupProblem setupProblem = new RuleSingleSetupProblem("RuleParameterizationNotComplete",
          NLS.getFormatted(Messages.SETUP_PROBLEM_RULE_PARAMETERIZATION_IS_NOT_COMPLETE, new Object[]{"FORMAT.MCH"}), 0);
         setupProblem.addError(getErrorMessage(_FILE_HEADER_TEMPLATE_EMPTY_PARAMETER_ERROR));

         node.setAttribute("ERROR", setupProblem);
         return ICheckerType.TRUE;
      }

      if (fileHeader == null) {
         // A missing header is reported at the first node that is neither whitespace nor a
         // comment.
         JtestError error = new JtestError(getPosition(xCompilationUnit.getNextNonWhitespaceAndCommentNode()),
          getErrorMessage(1));

         node.setAttribute("ERROR", error);  //add error on a file that has no header comment
         return ICheckerType.TRUE;
      }

      //no accepted header comment found (e.g. whole file commented out): no error
      if (!fileHeader.hasCStyleComment && !fileHeader.hasJavadocComment && !fileHeader.hasSingleLineComment) {
         return ICheckerType.FALSE;
      }

      //check if rule is set to examine file header content
      if (_ruleParameters.commentContentShouldBeValidated()) {
         if (!_ruleParameters.checkCommentContent(fileHeader)) {
            // A mismatch is reported at the first C-style comment if there is one, else at the
            // first Javadoc, else at the merged single-line comment, as getErrorPosition chooses.
            final JtestError error = new JtestError(getErrorPosition(fileHeader), getErrorMessage(2));
            node.setAttribute("ERROR", error);
            return ICheckerType.TRUE;
         }
      }

      return ICheckerType.FALSE;

   }

   /**
    * @return Returns file header comment object (File header).
    */
   private HeaderInfo getFileHeader(IXCompilationUnit xCompilationUnit) {
      // Node after which the header search begins: either the compilation unit itself or the
      // semicolon of the package declaration.
      final IXASTNode xAnchorNode;
      final IXPackageDeclaration xPackageDeclaration = xCompilationUnit.getPackage();

      if (xPackageDeclaration == null) {
         // With no package, the after-package setting finds no header, so check reports the header
         // as missing.
         if (_ruleParameters.iFileHeaderLocation == _AFTER_PACKAGE_LOCATION) {
            return null;
         }
         xAnchorNode = xCompilationUnit; //no package, it should be a regular header

      } else { //check for the header either before or after package
         if (_ruleParameters.iFileHeaderLocation == _BEFORE_PACKAGE_LOCATION) {
            xAnchorNode = xCompilationUnit;  //before package
         } else {
            xAnchorNode = xPackageDeclaration.getSemiColon();  //behind  package
         }
      }

      final IXASTNode xStartNode = xAnchorNode.getNextNonWhitespaceNode();
      IXASTNode fileHeaderWalker = xStartNode;

      if (fileHeaderWalker == null) {
         return null;
      }

      // If the first node is a type, enum or package declaration, its Javadoc is used as the first
      // header node; a declaration without Javadoc means the file has no header.
      fileHeaderWalker = getJavadocNode(fileHeaderWalker);

      if (fileHeaderWalker == null) {
         return null;
      }

      final List<CommentData> CStyleHeaderContent = new ArrayList<>();
      final List<CommentData> JavadocHeaderContent = new ArrayList<>();
      final List<CommentData> SingleLineHeaderContent = new ArrayList<>();
      boolean hasCStyleComment = false;
      boolean hasJavadocComment = false;
      boolean hasSingleLineComment = false;
      // Set when the walk runs past the last node, which lets a file made only of unaccepted
      // comments pass without error.
      boolean wholeFileCommentedOut = false;

      int iNodeType = fileHeaderWalker.getNodeType();
      //C-style comment, single line comment, javadoc, type, package and enum declaration
      HashSet<Integer> exploredNodes =
       new HashSet<>(Arrays.asList(-119, -120, IXASTNode.JAVADOC, IXASTNode.TYPE_DECLARATION, IXASTNode.PACKAGE_DECLARATION, IXASTNode.ENUM_DECLARATION));
      //determine which header types rule should look for (accepted)
      final boolean bIsJavaDocCommentAccepted = _ruleParameters.isCommentTypeAccepted(ECommentType.JAVA_DOC_COMMENT_HEADER);
      final boolean bIsCStyleCommentAccepted = _ruleParameters.isCommentTypeAccepted(ECommentType.CSTYLE_COMMENT_HEADER);
      final boolean bIsSingleLineCommentAccepted = _ruleParameters.isCommentTypeAccepted(ECommentType.SINGLE_LINE_COMMENT_HEADER);
      final boolean bTrimHeaderLines = _ruleParameters.commentPattern.bTrimHeaderLines;

      // Walks forward while nodes are comments or declarations and collects the accepted comments;
      // comments of unaccepted kinds are passed over without ending the walk.
      while (exploredNodes.contains(iNodeType) && (fileHeaderWalker != null)) {

         if (IXASTNode.TYPE_DECLARATION == iNodeType ||
          IXASTNode.PACKAGE_DECLARATION == iNodeType ||
          IXASTNode.ENUM_DECLARATION == iNodeType) {
            //use the javadoc of the type, package or enum declaration
            fileHeaderWalker = getJavadocNode(fileHeaderWalker);
            // A declaration without Javadoc sets the type to 0, which falls through to the break
            // below.
            iNodeType = (fileHeaderWalker != null) ? fileHeaderWalker.getNodeType() : 0;
         }

         if (-120 == iNodeType) {
            if (bIsSingleLineCommentAccepted) { //single line comment is accepted
               final String sComment = ((IXSingleLineComment) fileHeaderWalker).getComment();
               // Consecutive single-line comments build up in one entry: with trimming on, '// A'
               // and then '// B' give 'A' and then 'A\nB', and each time the entry at index 0 is
               // replaced with the newer position.
               final CommentData headerContent = SingleLineHeaderContent.isEmpty() ? null : SingleLineHeaderContent.get(0);
               String sHeaderContent = (headerContent == null) ? "" : headerContent.sCommentContent + "\n";

               sHeaderContent += ECommentType.SINGLE_LINE_COMMENT_HEADER.processCommentContent(sComment, bTrimHeaderLines);

               //set updated content data
               if (headerContent == null) {
                  SingleLineHeaderContent.add(new CommentData(sHeaderContent, getPosition(fileHeaderWalker)));
               } else {
                  SingleLineHeaderContent.set(0, new CommentData(sHeaderContent, getPosition(fileHeaderWalker)));
               }
               hasSingleLineComment = true;
            }
         } else if (-119 == iNodeType) {
            if (bIsCStyleCommentAccepted) { //CStyle header accepted
               final String sComment = ((IXCStyleComment) fileHeaderWalker).getComment();

               // Each C-style comment becomes a separate entry, so any one of them may match the
               // template.
               CStyleHeaderContent.add(new CommentData(ECommentType.CSTYLE_COMMENT_HEADER.processCommentContent(sComment, bTrimHeaderLines),
                getPosition(fileHeaderWalker)));
               hasCStyleComment = true;
            }
         } else if (IXASTNode.JAVADOC == iNodeType) {
            if (bIsJavaDocCommentAccepted) {  //JavaDoc header accepted
               // Javadoc text is read with getBody, while the other two kinds use getComment.
               final String sComment = ((IXJavadoc) fileHeaderWalker).getBody();

               JavadocHeaderContent.add(new CommentData(ECommentType.JAVA_DOC_COMMENT_HEADER.processCommentContent(sComment, bTrimHeaderLines),
                getPosition(fileHeaderWalker)));
               hasJavadocComment = true;
            }
         } else {
            break;   //no more comment to process
         }

         // Moves past whitespace only, so the next comment or declaration is examined on the next
         // pass.
         fileHeaderWalker = fileHeaderWalker.getNextNonWhitespaceNode();
         //set flag that all file is comments
         if (fileHeaderWalker == null) {  //all file is commented out
            wholeFileCommentedOut = true;
         } else {
            iNodeType = fileHeaderWalker.getNodeType();
         }
      }

      // Any accepted comment is enough for a header, even when the walk stopped at a node that is
      // not a comment.
      if (hasCStyleComment || hasSingleLineComment || hasJavadocComment) {
         return new HeaderInfo(CStyleHeaderContent, JavadocHeaderContent, SingleLineHeaderContent,
          hasCStyleComment, hasJavadocComment, hasSingleLineComment);
      }

      //return empty object if whole file is commented out (but no header)
      if (wholeFileCommentedOut) {
         return new HeaderInfo(CStyleHeaderContent, JavadocHeaderContent, SingleLineHeaderContent,
          false, false, false);
      }
      // Reached when the walk stopped at a node that is not a comment before any accepted comment
      // was collected; check then reports a missing header.
      return null;  //file has no header
   }

   /**
    * Replaces a type, enum or package declaration with its Javadoc, which may be null; other nodes
    * are returned unchanged.
    */
   private IXASTNode getJavadocNode(IXASTNode xastNode) {
      switch (xastNode.getNodeType()) {
         case IXASTNode.TYPE_DECLARATION: //type declaration
            xastNode = ((IXTypeDeclaration) xastNode).getJavadoc();
            break;
         case IXASTNode.ENUM_DECLARATION: //enum declaration
            xastNode = ((IXEnumDeclaration) xastNode).getJavadoc();
            break;
         case IXASTNode.PACKAGE_DECLARATION: //package declaration
            xastNode = ((IXPackageDeclaration) xastNode).getJavadoc();
            break;
         default:
            //don't change anything, return what it is
            break;
      }

      return xastNode;

   }

   /**
    * Needs at least one flag set, which check ensures by returning before this call when all three
    * are false; the single-line fallback reads index 0 of its list.
    */
   private ErrorPosition getErrorPosition(HeaderInfo headerInfo) {
      if (headerInfo.hasCStyleComment) {
         return headerInfo.CStyleHeaderContent.get(0).commentPosition;
      } else if (headerInfo.hasJavadocComment) {
         return headerInfo.JavadocHeaderContent.get(0).commentPosition;
      }
      return headerInfo.SingleLineHeaderContent.get(0).commentPosition;
   }
}
