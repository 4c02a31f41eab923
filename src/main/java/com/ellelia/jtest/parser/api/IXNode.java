package com.ellelia.jtest.parser.api;

/**
 * NodeWrapper interface is an Api for manipulating the abstract syntax tree.
 */
public interface IXNode {

  //
  // Visitor methods
  //

  /**
   * Visits Abstract Syntax Tree from the current node.
   * @param visitor supplies xast handlers that are called
   *          during the traversal of the AST.
   */
  void accept(XASTVisitor visitor);

  /**
   * VisitType has a private constructor, so pass one of the three shared constants below. A
   * VisitArea can be built from any OR of its bit flags.
   */
  void accept(XASTVisitor visitor, VisitType visitType, VisitArea visitArea);

  /**
   * Identifies areas visited by an {@link XASTVisitor}.
   * <P>
   * The areas are combined as bit flags.
   */
  static class VisitArea {
    /** Visits any whitespace or comment preceding this node. */
    public static final int PRE_WHITESPACE_AND_COMMENT = 1;
    /** Visits this node and sub-nodes. */
    public static final int NODE = 2;
    /** Visits the line that this node is contained on. */
    public static final int LINE = 4;
    /** Visits any whitespace or comment following this node. */
    public static final int POST_WHITESPACE_AND_COMMENT = 8;

    /** Visit area includes any whitespace or comment preceding this node. */
    private final boolean _isVisitLeadingWhitespaceAndComment;
    /** Visit area includes this node. */
    private final boolean _isVisitNode;
    /** Visit area includes the line that this node is contained on. */
    private final boolean _isVisitLine;
    /** Visit area includes any whitespace or comment following this node. */
    private final boolean _isVisitTrailingWhitespaceAndComment;

    /**
     * Each flag is tested on its own bit, so any combination of the four constants is valid. Bits
     * outside 1, 2, 4 and 8 are ignored, and 0 selects no area at all.
     */
    public VisitArea(int area) {
      _isVisitLeadingWhitespaceAndComment = (area & PRE_WHITESPACE_AND_COMMENT) > 0;
      _isVisitNode = (area & NODE) > 0;
      _isVisitLine = (area & LINE) > 0;
      _isVisitTrailingWhitespaceAndComment = (area & POST_WHITESPACE_AND_COMMENT) > 0;
    }

    public final boolean isVisitLeadingWhitespaceAndComment() {
      return _isVisitLeadingWhitespaceAndComment;
    }

    public final boolean isVisitNode() {
      return _isVisitNode;
    }

    public final boolean isVisitLine() {
      return _isVisitLine;
    }

    public final boolean isVisitTrailingWhitespaceAndComment() {
      return _isVisitTrailingWhitespaceAndComment;
    }
  }

  /**
   * ALL_AREA sets all four bits (value 15). NODE_AND_POST is NODE | POST_WHITESPACE_AND_COMMENT
   * (value 10).
   */
  static final VisitArea ALL_AREA = new VisitArea(VisitArea.PRE_WHITESPACE_AND_COMMENT | VisitArea.NODE |
                                                  VisitArea.LINE | VisitArea.POST_WHITESPACE_AND_COMMENT);
  static final VisitArea NODE_AND_POST = new VisitArea(VisitArea.NODE | VisitArea.POST_WHITESPACE_AND_COMMENT);

  /**
   * Identifies types visited.
   * <P>
   * The types are combined as bit flags.
   */
  public static final class VisitType {
    /** Visits AST and only AST nodes. */
    private static final int AST_VISIT = 1;
    /** Visits the XAST and only XAST nodes. */
    private static final int XAST_VISIT = 2;
    /** Visits both AST and XAST nodes. */
    private static final int ALL_VISIT = 3;

    /** Nodes {@code isASTNode} will be visited. */
    private final boolean _isASTVisit;
    /** Nodes not {@code isASTNode} will be visited. */
    private final boolean _isXASTVisit;

    /**
     * Only the three shared instances below exist. ALL_VISIT is 3, i.e. AST_VISIT | XAST_VISIT, so
     * both flags come out true.
     */
    private VisitType(int type) {
      _isASTVisit = (type & AST_VISIT) > 0;
      _isXASTVisit = (type & XAST_VISIT) > 0;
    }

    public boolean isASTVisit() {
      return _isASTVisit;
    }

    public boolean isXASTVisit() {
      return _isXASTVisit;
    }
  }

  static final VisitType AST_VISIT_TYPE = new VisitType(VisitType.AST_VISIT);
  static final VisitType XAST_VISIT_TYPE = new VisitType(VisitType.XAST_VISIT);
  static final VisitType ALL_VISIT_TYPE = new VisitType(VisitType.ALL_VISIT);

  INodeLocation getHighlightPosition();

  String getOutputString();

}
