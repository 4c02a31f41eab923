/*
 * Enforces a configured count of blank lines before package, import, type and member declarations,
 * and optionally between statements inside blocks. build loads two configuration tables and the
 * statement option into _numLines and _betweenStmts; a negative entry in _numLines switches that
 * item's check off. check then runs the package, import, type and statement checks in that order
 * over one compilation unit and stores the collected Message objects on the node under "ERROR".
 * getErrors later turns each Message into an error that carries the expected count. Every count
 * test needs an exact match, so extra blank lines fail just as missing ones do.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.LineInfo;
import com.ellelia.jtest.parser.api.utils.OffsetLengthSourceRange;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * FORMAT.U2BL - The Number of Blank Lines Should Comply with the Policy
 * Checks the number of blank lines before package and import statements,
 * type declarations and their members. The configuration is a table for the
 * compilation unit items and a table for the type declaration items.
 * Optionally the number of blank lines between statements is checked.
 */
public class U2BL extends AbstractParameterizedRule
  implements IJavaNodeChecker, IJavaErrorDisplay
{
  /**
   * Key of the extra marker attribute that getErrors attaches to each error; its value is the
   * blank-line count that was expected.
   */
  public static final String NUM_BLANK_LINES = "NUM_BLANK_LINES";
  //rule search nodes and misc
  private static final int[] HEAD_NODES = new int[] {
    15 //compilation unit
  };
  /**
   * Prefix that isSingleLineComment looks for at the start of a comment's source text.
   */
  private static final String ONE_LINE_COMMENT = "//";
  /**
   * Node kinds passed to getPreviousNode when getImportComment walks back through the comments
   * above the first import.
   */
  private static final int[] COMMENTS = new int[] {
    -119, //block comment
    -120  //single line comment
  };
  //error messages indexes
  private static final int PACKAGE_STATEMENT = 1;
  /**
   * These message indexes, like PACKAGE_STATEMENT above, are odd and two apart because getMessage
   * adds one to pick the wording for any count other than one. For example, FIELD_DECLARATIONS 9
   * gives message 9 when one blank line is expected, and message 10 when zero or two are expected.
   */
  private static final int IMPORT_STATEMENTS = 3;
  private static final int TOP_LEVEL_CLASS = 5;
  private static final int TOP_LEVEL_INTERFACE = 7;
  private static final int FIELD_DECLARATIONS = 9;
  private static final int METHOD_DECLARATIONS = 11;
  private static final int INNER_CLASS_DECLARATIONS = 13;
  private static final int INNER_INTERFACE_DECLARATIONS = 15;
  private static final int SAME_DECLARATIONS = 17;
  private static final int TOP_LEVEL_ENUM = 19;
  private static final int TOP_LEVEL_ANNOTATION = 21;
  private static final int INNER_ENUM_DECLARATION = 23;
  private static final int INNER_ANNOTATION_DECLARATION = 25;
  private static final int ENUM_CONSTANT_DECLARATIONS = 27;
  private static final int ANNOTATION_MEMBER_DECLARATIONS = 29;
  /**
   * Used only by getMessageStatements, which adds one only for counts above one; a count of zero
   * therefore uses this index, while declaration messages move to the next index for zero.
   */
  private static final int STMT_INDEX = 31;
  //public defaults
  public static final int DEFAULT_BLANK_IN_UNIT = 2;
  /**
   * setBlankLines also uses this as the fallback for class table rows whose row, enabled cell or
   * count cell is missing or unreadable.
   */
  public static final int DEFAULT_BLANK_IN_CLASS = 1;
  /**
   * With a default of zero, consecutive members of the same kind are expected to sit directly one
   * after the other.
   */
  private static final int DEFAULT_BLANK_OF_SAME_DECL_IN_CLASS = 0;
  //(store) keys, const strings
  public static final String BLINE_IN_UNIT = "BLINE_IN_UNIT";
  public static final String CHECK_STATEMENTS = "CHECK_STATEMENTS";
  public static final String BLINE_IN_CLASS = "BLINE_IN_CLASS";
  /**
   * Store keys read by build; each value is the serialized table that TableModel.load parses.
   */
  public static final String BLANK_TABLE_IN_UNIT = "BLANK_TABLE_IN_UNIT2";
  public static final String BLANK_TABLE_IN_CLASS = "BLANK_TABLE_IN_CLASS2";
  //(bean) configurable property keys, const strings
  public static final String SECTION = "SECTION";
  public static final String BLANK_LINE = "BLANK_LINE";
  private static final String PKG = "PKG";
  private static final String IMPORT = "IMPORT";
  private static final String CLASS = "CLASS";
  private static final String INTERFACE = "INTERFACE";
  private static final String ENUM = "ENUM";
  private static final String ANNOTATION = "ANNOTATION";
  private static final String FIELD_DECL = "FIELD_DECL";
  private static final String METHOD_DECL = "METHOD_DECL";
  private static final String INNER_CLASS_DECL = "INNER_CLASS_DECL";
  private static final String INNER_INTERFACE_DECL = "INNER_INTERFACE_DECL";
  private static final String DECL_OF_SAME_KIND = "SAME_DECL";
  private static final String ENUM_CONSTANT_DECL = "ENUM_CONSTANT_DECL";
  private static final String ANNOTATION_MEMBER_DECL = "ANNOTATION_MEMBER_DECL";
  private static final String INNER_ENUM_DECL = "INNER_ENUM_DECL";
  private static final String INNER_ANNOTATION_DECL = "INNER_ANNOTATION_DECL";

  //Whether to enforce policy on the number of blank lines.
  public static final String ENFORCE = "ENFORCE";

  //Recognizes comments not part of Java doc.
  public static final String RECOGNIZE_NON_JAVADOC_COMMENTS = "RECOGNIZE_NON_JAVADOC_COMMENTS";

  /**
   * Unit-level item keys, in the same order as UNIT_TABLE_INDEX; setBlankLines maps table row i
   * onto _numLines through that array.
   */
  public static final String[] IN_COMPILATION_UNIT = {
    PKG,
    IMPORT,
    CLASS,
    INTERFACE,
    ENUM,
    ANNOTATION
  };
  /**
   * Display names in the same order as IN_COMPILATION_UNIT, one per entry.
   */
  public static final String[] IN_COMPILATION_UNIT_PARAM_NAMES = {
    Messages.U2BL_PKG,
    Messages.U2BL_IMPORT,
    Messages.U2BL_CLASS,
    Messages.U2BL_INTERFACE,
    Messages.U2BL_ENUM,
    Messages.U2BL_ANNOTATION
  };
  /**
   * Member-level item keys, in the same order as CLASS_TABLE_INDEX.
   */
  public static final String[] IN_TYPE_DECLARATION = {
    FIELD_DECL,
    METHOD_DECL,
    INNER_CLASS_DECL,
    INNER_INTERFACE_DECL,
    DECL_OF_SAME_KIND,
    ENUM_CONSTANT_DECL,
    ANNOTATION_MEMBER_DECL,
    INNER_ENUM_DECL,
    INNER_ANNOTATION_DECL
  };
  /**
   * Display names in the same order as IN_TYPE_DECLARATION, one per entry.
   */
  public static final String[] IN_TYPE_DECLARATION_PARAM_NAMES = {
    Messages.U2BL_FIELD_DECL,
    Messages.U2BL_METHOD_DECL,
    Messages.U2BL_INNER_CLASS_DECL,
    Messages.U2BL_INNER_INTERFACE_DECL,
    Messages.U2BL_DECL_OF_SAME_KIND,
    Messages.U2BL_ENUM_CONSTANT_DECL,
    Messages.U2BL_ANNOTATION_MEMBER_DECL,
    Messages.U2BL_INNER_ENUM_DECL,
    Messages.U2BL_INNER_ANNOTATION_DECL
  };
  public static final int DEFAULT_TABLE_HEIGHT = 5;
  /**
   * Size of _numLines: one slot for each of the fifteen *_INDEX constants, numbered 0 to 14.
   */
  private static final int NUM_LINES_SIZE = 15;
  //index into the table models.
  private static final int PACKAGE_INDEX = 0;
  private static final int IMPORT_INDEX = 1;
  private static final int TOP_LEVEL_CLASS_INDEX = 2;
  private static final int TOP_LEVEL_INTERFACE_INDEX = 3;
  private static final int TOP_LEVEL_ENUM_INDEX = 4;
  private static final int TOP_LEVEL_ANNOTATION_INDEX = 5;
  private static final int FIELD_INDEX = 6;
  private static final int METHOD_INDEX = 7;
  private static final int INNER_CLASS_INDEX = 8;
  private static final int INNER_INTERFACE_INDEX = 9;
  private static final int SAME_DECLARATIONS_INDEX = 10;
  private static final int ENUM_CONSTANT_INDEX = 11;
  private static final int ANNOTATION_MEMBER_INDEX = 12;
  private static final int INNER_ENUM_INDEX = 13;
  private static final int INNER_ANNOTATION_INDEX = 14;
  /**
   * Row i of the unit table is written to _numLines[UNIT_TABLE_INDEX[i]], so the table's row order
   * must follow this array.
   */
  private static final int UNIT_TABLE_INDEX[] = new int[] {
    PACKAGE_INDEX, IMPORT_INDEX, TOP_LEVEL_CLASS_INDEX, TOP_LEVEL_INTERFACE_INDEX, TOP_LEVEL_ENUM_INDEX, TOP_LEVEL_ANNOTATION_INDEX
  };
  /**
   * Row i of the class table is written to _numLines[CLASS_TABLE_INDEX[i]]. Together with
   * UNIT_TABLE_INDEX it covers every slot from 0 to 14 exactly once.
   */
  private static final int CLASS_TABLE_INDEX[] = new int[] {
    FIELD_INDEX, METHOD_INDEX, INNER_CLASS_INDEX, INNER_INTERFACE_INDEX, SAME_DECLARATIONS_INDEX, ENUM_CONSTANT_INDEX, ANNOTATION_MEMBER_INDEX, INNER_ENUM_INDEX, INNER_ANNOTATION_INDEX
  };
  private static final int UNIT_TABLE_SIZE = UNIT_TABLE_INDEX.length;
  private static final int CLASS_TABLE_SIZE = CLASS_TABLE_INDEX.length;
  //defaults for the number of blank lines
  private static final int[][] DEFAULTS = {
    {PACKAGE_INDEX, DEFAULT_BLANK_IN_UNIT},
    {IMPORT_INDEX, DEFAULT_BLANK_IN_UNIT},
    {TOP_LEVEL_CLASS_INDEX, DEFAULT_BLANK_IN_UNIT},
    {TOP_LEVEL_INTERFACE_INDEX, DEFAULT_BLANK_IN_UNIT},
    {TOP_LEVEL_ENUM_INDEX, DEFAULT_BLANK_IN_UNIT},
    {TOP_LEVEL_ANNOTATION_INDEX, DEFAULT_BLANK_IN_UNIT},
    {FIELD_INDEX, DEFAULT_BLANK_IN_CLASS},
    {METHOD_INDEX, DEFAULT_BLANK_IN_CLASS},
    {INNER_CLASS_INDEX, DEFAULT_BLANK_IN_CLASS},
    {INNER_INTERFACE_INDEX, DEFAULT_BLANK_IN_CLASS},
    {SAME_DECLARATIONS_INDEX, DEFAULT_BLANK_OF_SAME_DECL_IN_CLASS},
    {ENUM_CONSTANT_INDEX, DEFAULT_BLANK_IN_CLASS},
    {ANNOTATION_MEMBER_INDEX, DEFAULT_BLANK_IN_CLASS},
    {INNER_ENUM_INDEX, DEFAULT_BLANK_IN_CLASS},
    {INNER_ANNOTATION_INDEX, DEFAULT_BLANK_IN_CLASS}
  };
  /**
   * Column selectors into each DEFAULTS pair: the _numLines slot is at 0 and the count is at 1.
   */
  private static final int DEFAULT_INDEX = 0;
  private static final int DEFAULT_VALUE = 1;
  private static final int DEFAULT_LENGTH = DEFAULTS.length;
  //store number of blank lines for certain object.
  private int[] _numLines = null;
  /**
   * Required blank lines between statements, read from the CHECK_STATEMENTS value in build. The
   * _numLines array above holds per-item counts indexed by the *_INDEX constants, with -1 meaning
   * the item is not checked.
   */
  private int _betweenStmts = 0;
  //properties
  private static final String RAYTHEON = "RAYTHEON";
  private static final int MAX_NUM_CHECKED = NUM_LINES_SIZE;
  public static final boolean CHECK_STATEMENTS_BOOL_DEFAULT = false;
  public static final String CHECK_STATEMENTS_STRING_DEFAULT = "1";
  public static final boolean RECOGNIZE_NON_JAVADOC_COMMENTS_DEFAULT = false;
  /**
   * When true, method declarations are measured from the first of the comment-only lines directly
   * above them (see getStartPos) rather than from the node's own start.
   */
  private boolean _isRaytheon = false;
  private boolean _eclipseRefLinkBox = false;
  /**
   * Comment nodes of the current unit, replaced at the start of each check call and read by
   * checkNonJavadocSpacing; it only matches the unit being checked during that call.
   */
  private List<IXASTNode> commentList = null;

  /**
   * Configuration tables, built and loaded in build and then read by setBlankLines.
   */
  private TableModel _unitTable = null;
  private TableModel _classTable = null;
  /**
   * Set from the boolean part of the CHECK_STATEMENTS value; when false, check skips
   * checkStatements.
   */
  private boolean _checkStatements = false;
  /**
   * Enables the exemption in which a non-Javadoc comment directly above a declaration, itself
   * preceded by a blank line, stops that declaration from being reported.
   */
  private boolean _recognizeNonJavadocComments = false;

  public U2BL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node,
                         final IXASTNode javanode) throws Exception {
    // The head node is used as the compilation unit, and all offsets below refer to the file
    // content fetched next.
    final IXCompilationUnit unit = (IXCompilationUnit) javanode;
    final String source = getCompilationUnit().getFileContent();

    //comment lines and single line comments
    commentList = javanode.findNodes(new int[]{-135, -120});

    // Every check appends to this one list; statement checks run only when the option read in
    // build is on.
    final List<Message> errors = new ArrayList<Message>();
    checkPackageStatement(errors, source, unit);
    checkImportStatements(errors, source, unit);

    checkTypeDeclarations(errors, source, unit);
    if (_checkStatements) {
      checkStatements(errors, source, unit);
    }

    // Storing the list on the node lets getErrors, called later for the same node, build the
    // reported errors; TRUE marks the unit as having violations.
    if (errors.size() > 0) {
      node.setAttribute("ERROR", errors);
      return ICheckerType.TRUE;
    }

    return ICheckerType.FALSE;
  }

  /**
   * Reports an annotation member that is not preceded by exactly the configured member count of
   * blank lines. It is not reported when the comment exemption is on and a non-Javadoc comment
   * directly above begins after a blank line. A negative configured count skips the check.
   */
  public final void checkAnnotationTypeMemberDeclaration(final List<Message> errors, final String source,
    final IXAnnotationTypeMemberDeclaration tdecl) {
    if (_numLines[ANNOTATION_MEMBER_INDEX] > -1) {
      int start = tdecl.getStartPosition();

      if(!numberBlankLinesBefore(start, source, _numLines[ANNOTATION_MEMBER_INDEX])) {
        int line = PositionUtil.getLine(source, start);
        if (_recognizeNonJavadocComments && checkNonJavadocSpacing(source, line)) {
          return;
        }
        errors.add(getMessage(source, start, ANNOTATION_MEMBER_DECLARATIONS));
      }
    }
  }

  /**
   * Applies the same rule as the annotation member check, using the enum constant slot.
   * checkTypeDeclaration reaches it because it puts an enum's constants at the front of the body
   * list it walks.
   */
  public final void checkEnumConstantDeclaration(final List<Message> errors, final String source,
    final IXEnumConstantDeclaration edecl) {
    if (_numLines[ENUM_CONSTANT_INDEX] > -1) {
      int start = edecl.getStartPosition();

      if(!numberBlankLinesBefore(start, source, _numLines[ENUM_CONSTANT_INDEX])) {
        int line = PositionUtil.getLine(source, start);
        if (_recognizeNonJavadocComments && checkNonJavadocSpacing(source, line)) {
          return;
        }
        errors.add(getMessage(source, start, ENUM_CONSTANT_DECLARATIONS));
      }
    }
  }

  /**
   * Field check with the same comment exemption. It has no negative-count guard of its own;
   * checkTypeDeclaration calls it only when the field slot is not negative.
   */
  public final void checkFieldDeclaration(final List<Message> errors, final String source,
    final IXFieldDeclaration fdecl) {
      int start = fdecl.getStartPosition();

    if (!numberBlankLinesBefore(start, source, _numLines[FIELD_INDEX])) {
      int line = PositionUtil.getLine(source, start);
      if (_recognizeNonJavadocComments && checkNonJavadocSpacing(source, line)) {
        return;
      }
      errors.add(getMessage(source, start, FIELD_DECLARATIONS));
    }
  }

  /**
   * Method check. Unlike the field check, the non-Javadoc comment exemption is not consulted here,
   * so the count is always taken above the chosen start.
   */
  public final void checkMethodDeclaration(final List<Message> errors, final String source,
                                           final IXMethodDeclaration mdecl) {
    int start;
    if (_isRaytheon) {
      start = getStartPos(mdecl);
    } else {
      start = mdecl.getStartPosition();
    }

    if(!numberBlankLinesBefore(start, source, _numLines[METHOD_INDEX])) {
      errors.add(getMessage(source, start, METHOD_DECLARATIONS));
    }
  }

  /**
   * Called for a body member whose node type equals the previous member's; same_bl is the
   * same-kind count, and it replaces the kind-specific check for that member.
   */
  public final void checkSameDeclaration(final List<Message> errors, final String source, IXASTNode decl, int same_bl) {
    int start;

    if (_isRaytheon && decl.getNodeType() == IXASTNode.METHOD_DECLARATION) { //method declaration
      start = getStartPos(decl);
    } else {
      start = decl.getStartPosition();
    }
    // The line is needed only by the comment exemption below.
    int line = PositionUtil.getLine(source, start);
    if (!numberBlankLinesBefore(start, source, same_bl)) {
      // Only check if non-Javadoc comment checking is enabled.
      if(_recognizeNonJavadocComments && checkNonJavadocSpacing(source, line)) {
        return;
      }
      errors.add(getMessage(source, start, SAME_DECLARATIONS));
    }
  }

  /**
   * For each block, every statement after the first must have exactly _betweenStmts blank lines
   * above it. Comment lines touching the statement count as part of it, and statements with a
   * comment further up in the gap are skipped.
   */
  public final void checkStatements(final List<Message> errors, final String source,
                                           final IXCompilationUnit unit) {
    List<IXBlock> blocks = unit.findNodes(new int[] {IXASTNode.BLOCK}); //blocks
    Iterator<IXBlock> iter = blocks.iterator();
    while (iter.hasNext()) {
      IXBlock block = iter.next();
      List<IXStatement> stmts = block.statements();
      int size = stmts.size();
      // Starting at 1 skips the first statement, which follows the block's opening brace rather
      // than another statement.
      for (int i = 1; i < size; i++) {
        IXStatement currStmt = stmts.get(i);
        int startLine = currStmt.getStartLine();
        IXLine startLineNode = unit.getLineNode(startLine);
        if (startLineNode != null) {
          IXLine prevLine = startLineNode.getPreviousLine();
          if (prevLine == null) {
            return;
          }
          while (prevLine.isCommentLine()) {
            startLineNode = prevLine;
            prevLine = prevLine.getPreviousLine();
          }

          // After the loop above, the line just above startLineNode is not a comment line. A
          // comment found further up, separated by blank lines, makes the gap ambiguous, so this
          // statement is not checked.
          if (hasCommentBetween(startLineNode)) {
            continue;
          }

          // Exact count, so with _betweenStmts 0 any blank line between two statements is
          // reported.
          if (!numberBlankLinesBefore(startLineNode.getStartPosition(), source,
                                      _betweenStmts)) {
            Message message = getMessageStatements(source,
              startLineNode.getStartPosition());
            errors.add(message);
          }
        }
      }
    }
  }

  /**
   * Converts the Messages stored by check under "ERROR" into errors; a node without that attribute
   * gives an empty result. Each error carries the expected count as the NUM_BLANK_LINES marker
   * attribute.
   */
  @Override
  public final List<IJtestError> getErrors(List<IXASTNode> javaNodes,
                                           Node<IXASTNode, IXCompilationUnit> node) throws Exception {
    List<Message> errors = (List<Message>) node.getAttribute("ERROR");
    if (errors == null) {
      errors = new ArrayList<Message>();
    }

    List<JtestError> result = new ArrayList<JtestError>(errors.size());
    for (int i = 0, size = errors.size(); i < size; i++) {
      Message message = errors.get(i);
      JtestError error = new JtestError(message.errorPosition, message.message);
      error.addExtraMarkerAttribute(NUM_BLANK_LINES,
                                    String.valueOf(message.numberBlines));
      result.add(error);
    }

    return toJtestErrorArray(result);
  }

  /**
   * Chooses the top-level or inner slot by topLevel, and the interface or class slot by the
   * declaration kind. It returns true only when that slot is not negative.
   */
  private boolean checkDeclaration(IXTypeDeclaration declaration,
                                          boolean topLevel) {
    boolean check = false;
    if (topLevel) {
      if ( (declaration.isInterface() && _numLines[TOP_LEVEL_INTERFACE_INDEX] > -1
            || !declaration.isInterface() && _numLines[TOP_LEVEL_CLASS_INDEX] > -1)) {
        check = true;
      }
    } else {
      if ( (declaration.isInterface() && _numLines[INNER_INTERFACE_INDEX] > -1
            || !declaration.isInterface() && _numLines[INNER_CLASS_INDEX] > -1)) {
        check = true;
      }
    }
    return check;
  }

  /**
   * Checks the blank lines in front of the import section. The way they are counted depends on
   * whether a package statement exists.
   */
  private void checkImportStatements(final List<Message> errors, final String source,
                                     final IXCompilationUnit unit) {
    if(_numLines[IMPORT_INDEX] < 0) {
      return;
    }

    List<IXImportDeclaration> imports = unit.imports();
    if (imports != null && imports.size() > 0) {
      IXImportDeclaration firstImport = imports.get(0);
      IXPackageDeclaration packageStatement = unit.getPackage();
      // Without a package, the text before the imports starts at offset 0, so the check below runs
      // only when something other than whitespace precedes the first import.
      int packageEndPosition = 0;
      if (packageStatement != null) {
        int packageStartPosition = packageStatement.getStartPosition();
        packageEndPosition = packageStartPosition + packageStatement.getLength();
      }

      int importStartPosition = firstImport.getStartPosition();
      String beforeImports = source.substring(packageEndPosition, importStartPosition);
      if (UString.isNotAllWhitespace(beforeImports) || packageStatement != null) {
        if (packageStatement != null) {
          // With a package, the blank lines right after the package statement's line are counted
          // and compared with the import count. Any error is placed at the position that
          // nextNonWhitespaceCharacter returns from the package end.
          if(!twoBlankLinesAfter(packageEndPosition, source,
                                 _numLines[IMPORT_INDEX])) {
            int position = PositionUtil.nextNonWhitespaceCharacter(source,
              packageEndPosition, true);
            addError(errors, getMessage(source, position, IMPORT_STATEMENTS));
          }
        } else {
          // Without a package, the comment that getImportComment picks, when there is one, moves
          // the measuring point up to that comment, so the blank lines are counted above it.
          IXASTNode comment = getImportComment(source, importStartPosition);
          if (comment != null) {
            importStartPosition = comment.getStartPosition();

            beforeImports = source.substring(packageEndPosition, importStartPosition);
          }

          if (!numberBlankLinesBefore(importStartPosition, source,
                                      _numLines[IMPORT_INDEX])) {
            int position = PositionUtil.nextNonWhitespaceCharacter(source,
              importStartPosition, true);
            addError(errors, getMessage(source, position, IMPORT_STATEMENTS));
          }
        }
      }
    }
  }

  /**
   * Checks for the situation when a comment begins on the line after the previous blank line and ends one
   * line before the current line. If this occurs, when the button setting for 'Recognize No Javadoc comments'
   * is enabled, then the blank line will not be marked.
   */
  private boolean checkNonJavadocSpacing(String source, int line) {
    Iterator<IXASTNode> commentIterator = commentList.iterator();

    while (commentIterator.hasNext()) {
      IXASTNode commentExpr = commentIterator.next();

      if (commentExpr.getNodeType() == -135) { //comment line
        IXCommentLine comment = (IXCommentLine) commentExpr;
        int commentLine = PositionUtil.getLine(source, getStartPos(comment));
        int endLine = comment.getEndLine();

        // If this basic comment occurs before the current line, and right after the previous
        // blank line, return true.
        if (endLine + 1 == line && PositionUtil.isBlankLine(source, commentLine - 1)) {
          return true;
        }
      }

      else if (commentExpr.getNodeType() == -120) { //single line comment
        IXSingleLineComment comment = (IXSingleLineComment) commentExpr;
        int commentLine = PositionUtil.getLine(source, getStartPos(comment));
        int endLine = comment.getEndLine();

        // If this single line comment occurs before the current line, and right after the previous
        // blank line, return true.
        if (endLine + 1 == line && PositionUtil.isBlankLine(source, commentLine - 1)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only checks the package statement when non-whitespace text, such as a header comment, comes
   * before it; a package that is the first text in the file is never reported.
   */
  private void checkPackageStatement(final List<Message> errors, final String source,
                                     final IXCompilationUnit unit) {
    if(_numLines[PACKAGE_INDEX] < 0) {
      return;
    }

    IXPackageDeclaration packageStatement = unit.getPackage();
    if (packageStatement != null) {
      int position = packageStatement.getStartPosition();

      String beforePackage = source.substring(0, position);
      if (UString.isNotAllWhitespace(beforePackage)) {
        if(!numberBlankLinesBefore(position, source, _numLines[PACKAGE_INDEX])) {
          Message message = getMessage(source, position, PACKAGE_STATEMENT);
          if (message != null) {
            errors.add(message);
          }
        }
      }
    }
  }

  /**
   * Checks one type's header (unless is_checked) with the codes and counts for its level, then
   * walks its members. The enum and annotation branches also honour the comment exemption, but the
   * class or interface branch does not. Each nested type is handled by a recursive call with the
   * inner codes and counts.
   */
  private void checkTypeDeclaration(final List<Message> errors, final String source,
    final IXAbstractTypeDeclaration type, int class_error_type, int interface_error_type,
    int enum_error_type, int annotation_error_type, int class_bl, int interface_bl, int enum_bl,
    int annotation_bl, boolean is_checked, boolean is_top_level) {

    List<IXBodyDeclaration> body = type.bodyDeclarations();

    if (!is_checked) {
      int start = type.getStartPosition();
      if (type.getNodeType() == IXASTNode.TYPE_DECLARATION) { //class or interface declaration
        IXTypeDeclaration tdecl = (IXTypeDeclaration) type;

        boolean check = checkDeclaration(tdecl, is_top_level);

        // class_bl and interface_bl come from the same slots that checkDeclaration reads for this
        // level.
        if (check && !numberBlankLinesBefore(start, source, tdecl.isInterface() ? interface_bl: class_bl)) {
          int classOrInterface = tdecl.isInterface() ? interface_error_type: class_error_type;
          errors.add(getMessage(source, start, classOrInterface));
        }
      }
      else if (type.getNodeType() == IXASTNode.ENUM_DECLARATION) { //enum declaration
        IXEnumDeclaration edecl = (IXEnumDeclaration) type;
        // The header is checked only when both enum_bl and the slot for this level are not
        // negative. Both callers shown pass that same slot as enum_bl.
        boolean check = _numLines[is_top_level? TOP_LEVEL_ENUM_INDEX: INNER_ENUM_INDEX] > -1;

        if (enum_bl > -1 && check) {
           int line = PositionUtil.getLine(source, start);
           // Skipped only when the exemption is on and a qualifying comment sits right above the
           // declaration.
           if (( _recognizeNonJavadocComments && !checkNonJavadocSpacing(source, line) || !_recognizeNonJavadocComments)) {
             // number of blank lines search
             if (!numberBlankLinesBefore(start, source, enum_bl)) {
               errors.add(getMessage(source, start, enum_error_type));
             }
          }
        }

        // add enum constant declarations for their own blank line checking
        body.addAll(0, edecl.enumConstants());
      }
      else if (type.getNodeType() == IXASTNode.ANNOTATION_TYPE_DECLARATION) { //annotation type declaration
        // Same gating as the enum branch, using the annotation slots.
        boolean check = _numLines[is_top_level? TOP_LEVEL_ANNOTATION_INDEX: INNER_ANNOTATION_INDEX] > -1;

        if (annotation_bl > -1 && check) {
          int line = PositionUtil.getLine(source, start);
          if (( _recognizeNonJavadocComments && !checkNonJavadocSpacing(source, line) || !_recognizeNonJavadocComments)) {
            // number of blank lines search
            if (!numberBlankLinesBefore(start, source, annotation_bl)) {
              errors.add(getMessage(source, start, annotation_error_type));
            }
          }
        }
      }
    }

    // prev_type starts at -1, so the first member is never treated as the same kind as a
    // predecessor.
    Iterator<IXBodyDeclaration> iter = body.iterator();
    int prev_type = -1;
    while(iter.hasNext()) {
      boolean is_same = false;
      IXASTNode curr = iter.next();
      // A member repeating the previous member's node type is checked only against the same-kind
      // count. For example, for two fields in a row, the second is measured against
      // SAME_DECLARATIONS_INDEX (default 0) instead of FIELD_INDEX.
      if (prev_type == curr.getNodeType()) {
        if (_numLines[SAME_DECLARATIONS_INDEX] > -1) {
          checkSameDeclaration(errors, source, curr, _numLines[SAME_DECLARATIONS_INDEX]);
        }
        is_same = true;
      }
      else {
        // Otherwise the kind-specific check runs. Nested types get no check here; their header
        // check happens in the recursive call below.
        if (curr.getNodeType() == IXASTNode.FIELD_DECLARATION &&
            _numLines[FIELD_INDEX] > -1) {
          checkFieldDeclaration(errors, source, (IXFieldDeclaration)curr);
        }
        else if (curr.getNodeType() == IXASTNode.METHOD_DECLARATION &&
                 _numLines[METHOD_INDEX] > -1) {
          checkMethodDeclaration(errors, source, (IXMethodDeclaration)curr);
        }
        else if (curr.getNodeType() == IXASTNode.ENUM_CONSTANT_DECLARATION &&
          _numLines[ENUM_CONSTANT_INDEX] > -1) {
          checkEnumConstantDeclaration(errors, source, (IXEnumConstantDeclaration) curr);
        }
        else if (curr.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION &&
          _numLines[ANNOTATION_MEMBER_INDEX] > -1) {
          checkAnnotationTypeMemberDeclaration(errors, source, (IXAnnotationTypeMemberDeclaration) curr);
        }
      }

      // check nested type declarations
      if (curr instanceof IXAbstractTypeDeclaration) {
        // Passing is_same skips the header check of a nested type that follows a sibling of the
        // same node type, since checkSameDeclaration has already measured it. Its body is still
        // walked.
        IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration) curr;
        checkTypeDeclaration(errors, source, tdecl, INNER_CLASS_DECLARATIONS, INNER_INTERFACE_DECLARATIONS,
        INNER_ENUM_DECLARATION, INNER_ANNOTATION_DECLARATION, _numLines[INNER_CLASS_INDEX], _numLines[INNER_INTERFACE_INDEX],
        _numLines[INNER_ENUM_INDEX], _numLines[INNER_ANNOTATION_INDEX], is_same, false);
      }

      // Updated after the recursive call, so members of the nested type never affect the
      // comparison between siblings at this level.
      prev_type = curr.getNodeType();
    }
  }

  /**
   * Runs checkTypeDeclaration for each top-level type with the top-level message codes and counts,
   * always with its header check on.
   */
  private void checkTypeDeclarations(final List<Message> errors, final String source,
                                     final IXCompilationUnit unit) {
    List<IXAbstractTypeDeclaration> types = unit.types();

    Iterator<IXAbstractTypeDeclaration> iter = types.iterator();
    while (iter.hasNext()) {
      IXASTNode n = iter.next();

      if (n instanceof IXAbstractTypeDeclaration) {
        IXAbstractTypeDeclaration type = (IXAbstractTypeDeclaration)n;
        checkTypeDeclaration(errors, source, type, TOP_LEVEL_CLASS,
          TOP_LEVEL_INTERFACE, TOP_LEVEL_ENUM, TOP_LEVEL_ANNOTATION, _numLines[TOP_LEVEL_CLASS_INDEX],
          _numLines[TOP_LEVEL_INTERFACE_INDEX], _numLines[TOP_LEVEL_ENUM_INDEX],
          _numLines[TOP_LEVEL_ANNOTATION_INDEX], false, true);
      }
    }
  }

  /**
   * Maps a message index back to its configured count for getMessage. Unknown indexes, STMT_INDEX
   * among them, give -1, which makes getMessage return null.
   */
  private int getConfigLine(int message) {
    if (message == PACKAGE_STATEMENT) { //package statement
      return _numLines[PACKAGE_INDEX];
    } else if (message == IMPORT_STATEMENTS) { //import statements
      return _numLines[IMPORT_INDEX];
    } else if (message == TOP_LEVEL_CLASS) { //top level class declarations
      return _numLines[TOP_LEVEL_CLASS_INDEX];
    } else if (message == TOP_LEVEL_INTERFACE) { //top level interface declarations
      return _numLines[TOP_LEVEL_INTERFACE_INDEX];
    } else if (message == FIELD_DECLARATIONS) { //field declarations
      return _numLines[FIELD_INDEX];
    } else if (message == METHOD_DECLARATIONS) { //method declarations
      return _numLines[METHOD_INDEX];
    } else if (message == INNER_CLASS_DECLARATIONS) { //inner class declaration
      return _numLines[INNER_CLASS_INDEX];
    } else if (message == INNER_INTERFACE_DECLARATIONS) { //inner interface declaration
      return _numLines[INNER_INTERFACE_INDEX];
    } else if (message == SAME_DECLARATIONS) { //declarations of the same type
      return _numLines[SAME_DECLARATIONS_INDEX];
    } else if (message == TOP_LEVEL_ENUM) {
      return _numLines[TOP_LEVEL_ENUM_INDEX];
    } else if (message == TOP_LEVEL_ANNOTATION) {
      return _numLines[TOP_LEVEL_ANNOTATION_INDEX];
    } else if (message == INNER_ENUM_DECLARATION) {
      return _numLines[INNER_ENUM_INDEX];
    } else if (message == INNER_ANNOTATION_DECLARATION) {
      return _numLines[INNER_ANNOTATION_INDEX];
    } else if (message == ENUM_CONSTANT_DECLARATIONS) {
      return _numLines[ENUM_CONSTANT_INDEX];
    } else if (message == ANNOTATION_MEMBER_DECLARATIONS) {
      return _numLines[ANNOTATION_MEMBER_INDEX];
    }
    return -1;
  }

  /**
   * Gets the file wide formatter settings for the number of blank lines.
   */
  private void getEclipsePreferences() {
    // The interface slots copy the class values, so both follow one formatter setting; the enum,
    // annotation, enum constant and annotation member slots are not set here.
    _numLines[PACKAGE_INDEX] = getFormatterSettings().getBlankLineBeforePackage(getFile());
    _numLines[IMPORT_INDEX] = getFormatterSettings().getBlankLineBeforeImport(getFile());

    _numLines[TOP_LEVEL_CLASS_INDEX] = getFormatterSettings().getBlankLineBetweenType(getFile());
    _numLines[TOP_LEVEL_INTERFACE_INDEX] = _numLines[TOP_LEVEL_CLASS_INDEX];
    _numLines[FIELD_INDEX] = getFormatterSettings()
                             .getBlankLineBeforeFieldDeclaration(getFile());
    _numLines[METHOD_INDEX] = getFormatterSettings().getBlankLineBeforeMethodDeclaration(
      getFile());
    _numLines[INNER_CLASS_INDEX] = getFormatterSettings()
                                   .getBlankLineBeforeInnerClassDeclaration(getFile());
    _numLines[INNER_INTERFACE_INDEX] = _numLines[INNER_CLASS_INDEX];
    _numLines[SAME_DECLARATIONS_INDEX] = getFormatterSettings().getBlankLineBeforeSameKindDeclaration(
      getFile());
  }

  /**
   * Collects the unbroken run of comments above position, earliest first, and picks the one whose
   * start the import check should measure from, or returns null.
   */
  private IXASTNode getImportComment(String source, int position) {
    boolean multiLine = false;
    List<IXASTNode> comments = new ArrayList<IXASTNode>();
    IXASTNode previous;
    do {
      // Each pass takes the comment node before position and moves position to one before that
      // comment's start. Inserting at index 0 keeps the list in source order. The loop stops when
      // no comment is found or position falls below 0.
      previous = getPreviousNode(COMMENTS, null, position);
      if (previous != null) {
        position = previous.getStartPosition() - 1;
        if (!isSingleLineComment(previous, source)) {
          multiLine = true;
        }
        comments.add(0, previous);
      }
    } while (previous != null && position >= 0);

    int count = comments.size();

    // Only a run of two or more comments that includes a block comment gives a result. A single
    // comment, or a run of line comments only, gives null, and the import itself is measured.
    if (count > 1 && multiLine) { // at least 2 comments
      count--;
      IXASTNode last = comments.get(count);
      if (!isSingleLineComment(last, source)) {
        return last; // last comment is a block comment
      }
      else {
        // Worked trace: for [block, //a, //b], count goes from 2 to 1 to 0 and then the loop
        // stops; the increment gives 1, so //a is returned, the first line comment after the last
        // block comment.
        while (count > 0 && isSingleLineComment( (IXASTNode) comments.get(count), source)) {
          count--;
        }
        // go past the last block comment
        count++;
        IXASTNode comment = comments.get(count);
        return comment;
      }
    }
    return null;
  }

  /**
   * Builds a message that highlights the whole line holding position, picking the singular or
   * plural text by the configured count for messageIndex. It returns null when that count is
   * negative.
   */
  private Message getMessage(final String source, final int position,
    final int messageIndex) {
    //grab the line
    int line = PositionUtil.getLine(source, position);
    //grab the start
    int first = PositionUtil.getFirstPositionOnLine(source, line, false);
    //grab the end
    int last = PositionUtil.getLastPositionOnLine(source, line, false);
    //highlight the offsets
    int len = last - first + 1;
    int[] computed = LineInfo.computeLinesOffsets(new OffsetLengthSourceRange(
      first, len, new LineInfo.FileInfo(getFileName(), source)));
    ErrorPosition errorPosition = new ErrorPosition(computed[0],
      computed[1] + 1, computed[2], computed[3]);

    int blines = getConfigLine(messageIndex);
    if (blines < 0) {
      return null;
    }
    // Worked example: a count of 1 gives offset 0, while counts of 0 or 2 give offset 1. So
    // TOP_LEVEL_CLASS 5 with a count of 2 uses message 6, with "2" as its argument.
    int messageIndexOffset = blines > 1 || blines == 0 ? 1 : 0;

    return new Message(
      getErrorMessage(messageIndex + messageIndexOffset, String.valueOf(blines)),
      errorPosition, blines);
  }

  private Message getMessageStatements(final String source, final int position) {
    //grab the line
    int line = PositionUtil.getLine(source, position);
    //grab the start
    int first = PositionUtil.getFirstPositionOnLine(source, line, false);
    //grab the end
    int last = PositionUtil.getLastPositionOnLine(source, line, false);
    // Only counts above one switch to the plural message; both 0 and 1 use STMT_INDEX.
    int messageIndexOffset = _betweenStmts > 1 ? 1 : 0;
    //highlight the offsets
    int len = last - first + 1;
    int[] computed = LineInfo.computeLinesOffsets(new OffsetLengthSourceRange(
      first, len, new LineInfo.FileInfo(getFileName(), source)));
    ErrorPosition errorPosition = new ErrorPosition(computed[0],
      computed[1] + 1, computed[2], computed[3]);


    return new Message(
      getErrorMessage(STMT_INDEX + messageIndexOffset, String.valueOf(_betweenStmts)),
      errorPosition, _betweenStmts);
  }

  /**
   * Fills the fifteen _numLines slots and reads the method-start flag. It must run after build has
   * loaded both tables.
   */
  private void setBlankLines() {
    //initialize
    _numLines = new int[NUM_LINES_SIZE];

    //properties
    _isRaytheon = getBooleanStoreValue(RAYTHEON);

    _numLines[TOP_LEVEL_ENUM_INDEX] = -1;
    _numLines[TOP_LEVEL_ANNOTATION_INDEX] = -1;
    _numLines[ENUM_CONSTANT_INDEX] = -1;
    _numLines[ANNOTATION_MEMBER_INDEX] = -1;
    _numLines[INNER_ENUM_INDEX] = -1;
    _numLines[INNER_ANNOTATION_INDEX] = -1;


    //setting the default values
    for (int i = 0; i < DEFAULT_LENGTH; i++) {
      // Because _numLines is freshly zeroed, only the six slots set to -1 above are negative here,
      // so only they receive DEFAULTS values. For example, the enum constant slot becomes 1 while
      // the field slot stays 0.
      if (_numLines[DEFAULTS[i][DEFAULT_INDEX]] < 0) {
        _numLines[DEFAULTS[i][DEFAULT_INDEX]] = DEFAULTS[i][DEFAULT_VALUE];
      }
    }

    //table data
    for (int i = 0; i < UNIT_TABLE_SIZE; i++) {
      // The two table loops assign every slot from 0 to 14, so the final counts all come from
      // getBlankLine.
      _numLines[UNIT_TABLE_INDEX[i]] = getBlankLine(_unitTable, i,
        DEFAULT_BLANK_IN_UNIT);
    }

    for (int i = 0; i < CLASS_TABLE_SIZE; i++) {
      _numLines[CLASS_TABLE_INDEX[i]] = getBlankLine(_classTable, i,
        DEFAULT_BLANK_IN_CLASS);
    }
  }

  /**
   * Registers this object as checker and error display for the head node, loads both tables and
   * the statement option, then derives _numLines. setBlankLines comes last because it reads the
   * tables loaded here.
   */
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(this);
    headNode.setErrorDisplay(this);

    // Four columns: getBlankLine reads column 0 as the enabled checkbox and column 3 as the
    // blank-line count.
    _unitTable = new TableModel(new TableColumnModel[] {
                                new TableColumnCheckBoxModel(),
                                new TableColumnTextModel(),
                                new TableColumnTextModel(),
                                new TableColumnTextModel()});
    _unitTable.load(getStringStoreValue(BLANK_TABLE_IN_UNIT));

    _classTable = new TableModel(new TableColumnModel[] {
                                 new TableColumnCheckBoxModel(),
                                 new TableColumnTextModel(),
                                 new TableColumnTextModel(),
                                 new TableColumnTextModel()});
    _classTable.load(getStringStoreValue(BLANK_TABLE_IN_CLASS));

    //new checkbox and number of blank line parameters
    BooleanStringModel checkStatements = new BooleanStringModel(getStringStoreValue(
      CHECK_STATEMENTS));
    // One stored string gives both the required statement gap and whether statements are checked
    // at all.
    _betweenStmts = checkStatements.getIntegerValue();
    _checkStatements = checkStatements.getBooleanValue();

    _recognizeNonJavadocComments = getBooleanStoreValue(RECOGNIZE_NON_JAVADOC_COMMENTS);

    setBlankLines();
  }

  /**
   * Node kinds the framework hands to check, one head node per match.
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  //value objects, util
  private static class Message {
    /**
     * Value object passed from the checks to getErrors through the node's "ERROR" attribute;
     * numberBlines is the expected count.
     */
    public final String message;
    public final int numberBlines;
    public final ErrorPosition errorPosition;

    Message(String messageParam, ErrorPosition errorPositionParam, int lines) {
      message = messageParam;
      errorPosition = errorPositionParam;
      numberBlines = lines;
    }
  }

  /**
   * Drops the null that getMessage returns for a disabled item.
   */
  private static void addError(List<Message> errors, Message message) {
    if (message != null) {
      errors.add(message);
    }
  }

  /**
   * Reads one table row's count. A missing row, enabled cell or count cell, or a count that cannot
   * be read, gives iDefaultBlank. An unchecked or unreadable checkbox gives -1, which disables the
   * item.
   */
  private static int getBlankLine(TableModel table, int row_index, int iDefaultBlank) {
    TableRowModel row = table.getTableRow(row_index);
    if (row == null) {
      return iDefaultBlank;
    }

    TableCellModel cellEnabled = row.getCell(0);
    if (cellEnabled == null) {
      return iDefaultBlank;
    }

    boolean bEnabled = false;
    try {
      bEnabled = cellEnabled.getBooleanValue();
    } catch (Exception e) {
      //cell has no inited value
    }
    if (!bEnabled) {
      return -1;
    }

    TableCellModel cell = row.getCell(3);
    if (cell == null) {
      return iDefaultBlank;
    }

    try {
      return cell.getIntegerValue();
    } catch (Exception e) {
      return iDefaultBlank;
    }
  }

  private static int getStartPos(IXASTNode decl) {
    int startLine = decl.getStartLine();
    int startPos = decl.getStartPosition();

    IXLine prevLine = decl.getPreviousLineNode(startLine);
    while(prevLine != null) {
      IXASTNode firstNonWhiteComm = prevLine.getFirstNonWhitespaceAndCommentToken();
      IXASTNode firstNonWhite = prevLine.getFirstNonWhitespaceToken();

      // A line with a code token, or a line with no token at all (blank), ends the walk, so only
      // comment-only lines extend the start.
      if (firstNonWhiteComm != null || firstNonWhite == null) {
        break;
      }

      startPos = prevLine.getStartPosition();

      prevLine = prevLine.getPreviousLine();
    }

    return startPos;
  }

  /**
   * Walks up over lines without code tokens (blank or comment-only lines) and returns true on the
   * first comment line; the first code line, or the top of the file, ends the search with false.
   */
  private static boolean hasCommentBetween(IXLine line) {
    IXLine prev = line.getPreviousLine();
    while (prev != null && prev.getFirstNonWhitespaceAndCommentToken() == null) {
      if (prev.isCommentLine()) {
        return true; //has comment between
      }
      prev = prev.getPreviousLine();
    }
    return false;
  }

  /**
   * Compares the comment's source text, from its start to its inclusive end, with the "//" prefix.
   */
  private static boolean isSingleLineComment(IXASTNode comment, String source) {
    String string = source.substring(comment.getStartPosition(),
                                     comment.getEndPosition() + 1);
    return string.startsWith(ONE_LINE_COMMENT);
  }

  /**
   * Check for the number of blank lines.
   * @param position Position of same declaration.
   * @param source Source needed to read lines.
   * @param blank_lines How many blank lines you want to check.
   * @return True if the number found is what you want.
   */
  private static boolean numberBlankLinesBefore(int position, final String source,
                                                int blank_lines) {
    int line = PositionUtil.getLine(source, position);
    if (line < blank_lines + 1) {
      return false;
    }

    int num_blines = 0;
    for(int i = line - 1; i > 0; i--) {
      if (PositionUtil.isBlankLine(source, i)) {
        num_blines++;
      }
      else {
        break;
      }
    }

    if (num_blines == blank_lines) {
      return true;
    }

    return false;
  }

  /**
   * Check for the number of blank lines.
   * @param position Position of same declaration.
   * @param source Source needed to read lines.
   * @param blank_lines How many blank lines you want to check.
   * @return True if the number found is what you want.
   */
  private static boolean twoBlankLinesAfter(int position, final String source,
                                                int blank_lines) {
    int end_line = PositionUtil.totalLines(source);
    int line = PositionUtil.getLine(source, position);

    int num_blines = 0;
    for(int i = line + 1; i <= end_line; i++) {
      if (PositionUtil.isBlankLine(source, i)) {
        num_blines++;
      }
      else {
        break;
      }
    }

    if (num_blines == blank_lines) {
      return true;
    }

    return false;
  }
}
