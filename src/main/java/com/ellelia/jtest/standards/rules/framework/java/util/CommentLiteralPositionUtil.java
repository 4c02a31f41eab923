/*
 * Classifies offsets in Java source text as comment, string literal, char literal or plain code,
 * and finds the nearest comment head, comment tail or non-comment offset before or after a given
 * offset. Every query goes through getCommentLiteralInfo. It first has setupCommentTable rescan
 * the text in one pass whenever the text differs from the last text seen, then looks up the stored
 * range holding the offset. The table keeps one valid entry per comment or literal and invalid
 * entries for the plain code between them, sorted by offset. The prev and next methods wrap
 * getCommentLiteralPosition, whose flags pick direction, comment kind, negation and whether a head
 * or a tail is returned; the Ignore variants repeat or trim that result. The table and the text it
 * was built from are static and shared, so alternating queries on two texts rebuild the table each
 * time.
 */
package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.xtest.common.text.Position;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Offers only static methods; the private constructor keeps it from being instantiated.
 */
public final class CommentLiteralPositionUtil {
	/**
	 * Content from which the comment table was last built.
	 */
	private static String _content = null;

	/**
	 * Scanner states for setupCommentTable; DEFAULT marks text outside any comment or literal and
	 * shares the switch's default branch.
	 */
	private static final int BLOCK_COMMENT = 0;
	private static final int SINGLE_LINE_COMMENT = 1;
	private static final int STRING_LITERAL = 2;
	private static final int CHAR_LITERAL = 3;
	private static final int DEFAULT = -1;

	/**
	 * Orders two ranges by comparing the start of o1 with the inclusive last offset of o2 (offset
	 * + length - 1). For the non-overlapping ranges the table holds, this sorts by position: 0..1
	 * comes before 2..8 because 0 < 8, and 2..8 comes after 0..1 because 2 > 1.
	 */
	private final static Comparator SORT_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			CommentLiteralInfo info1 = (CommentLiteralInfo) o1;
			CommentLiteralInfo info2 = (CommentLiteralInfo) o2;
			Position p1 = info1.getPosition();
			Position p2 = info2.getPosition();
			int sp1 = p1.getOffset();
			final int sp2 = p2.getOffset();
			final int ep2 = sp2 + p2.getLength() - 1;

			if (sp1 < ep2) {	// starts before the end of o2.
				return -1;
			} else if (sp1 > ep2) {	// follow.
				return 1;
			} else {
				return 0;
			}
		}
	};
	/**
	 * Shared table for the text in _content, replaced wholesale by setupCommentTable and read only
	 * through tailSet in getCommentLiteralInfo.
	 */
	private static final TreeSet<CommentLiteralInfo> COMMENT_LITERAL_SET = new TreeSet<CommentLiteralInfo>(SORT_COMPARATOR);

    /**
     * Bits for the check_flag argument of getCommentLiteralPosition, tested by isValidCheck;
     * ALL_COMMENT is 0x05 and accepts both comment kinds.
     */
    private static final int SINGLE_COMMENT_FLAG = 0x01;
    private static final int BLOCK_COMMENT_FLAG = 0x04;
    private static final int ALL_COMMENT=
    				SINGLE_COMMENT_FLAG | BLOCK_COMMENT_FLAG;
    /**
     * Literal checks; isValidCheck tests them before the comment bits, the string check first, so
     * either one overrides any comment bit given with it.
     */
    private static final int STRING_LITERAL_CHECK = 0x08;
    private static final int CHAR_LITERAL_CHECK = 0x10;

    /**
	 * do not need to instantiation.
	 */
	private CommentLiteralPositionUtil() {}

	/**
	 * Widens position in place when its offset lies inside a comment. The new start is just after
	 * the previous non-whitespace character before the offset, and the new end stops before the
	 * next newline at or after the old end. Example: in "x; // c" followed by a newline at 7, a
	 * position 3..6 gets start 1 + 1 = 2 from the ';' at 1 and length 7 - 2 = 5, so it covers
	 * 2..6.
	 */
	public static void updateCommentPositionBoundary(
                        String content, Position position) {
            if(isComment(content, position.getOffset())) {
                    final int sp = position.getOffset();
                    final int ep = sp + position.getLength();
                    // find previous non-[whitespace | newline]
                    final int nsp = 1 + PositionUtil.prevNonWhitespaceCharacter(
                                                            content, sp, false);
                    // find next new line.
                    final int nep = PositionUtil.nextNewLine(content, ep, true);
                    // The update is skipped unless nsp is above 0 and nep lies after it; nsp is 0
                    // or less only when the helper returned -1 or less.
                    if(nsp > 0 && nep > nsp) {
                        position.setOffset(nsp);
                        position.setLength(nep - nsp);
                    }
            }
        }
	//////////////////////////////////////////////////////////////////////
	//	Methods for String And Character Literal
	//////////////////////////////////////////////////////////////////////
	public static boolean isStringLiteral(String content, int position) {
		// True only when the offset lies in a string literal, its quotes included; plain code, a
		// missing entry and comments give false.
		CommentLiteralInfo info = getCommentLiteralInfo(content, position);
		if(info == null || info.isValid() == false) {
			return false;
		} else if(info.isComment() == false && info.isStringLiteral()) {
			return true;
		}
		return false;
	}
	/**
	 * A valid non-comment entry that is not a string can only be a char literal, because the
	 * scanner records no other literal kind.
	 */
	public static boolean isCharacterLiteral(String content, int position) {
		CommentLiteralInfo info = getCommentLiteralInfo(content, position);
		if(info == null || info.isValid() == false) {
			return false;
		} else if(info.isComment() == false && info.isStringLiteral() == false) {
			return true;
		}
		return false;
	}

	/**
	 * Backward search bounded at offset 0.
	 */
	public static int prevNonComment(
                String content, int position, boolean include_current) {
            return prevNonComment(content, position, 0, include_current);
        }
	/**
	 * Finds the nearest offset in plain code at or before position, down to position_up_to, or -1.
	 * Comments fail the negated check and are skipped whole, and string and char literals are
	 * jumped over in the negate branch, so the result never lies in a comment or literal.
	 */
	public static int prevNonComment(
                String content, int position, int position_up_to,
                boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						(ALL_COMMENT),
						include_current, false,	// next
						true,	// negate
						false,	// head
						false);	// tail
	}
	/**
	 * Backward search bounded at offset 0.
	 */
	public static int prevNonCommentIgnoreNewLine(
                String content, int position, boolean include_current) {
                   return prevNonCommentIgnoreNewLine(
                                   content, position, 0, include_current);
        }
	/**
	 * Reruns prevNonComment from each result that PositionUtil.isNewLine accepts, leaving that
	 * offset out, so runs of line breaks mixed with comments are crossed; recursion depth grows
	 * with the number of such hits.
	 */
	public static int prevNonCommentIgnoreNewLine(
                String content, int position, int position_up_to,
                boolean include_current) {
                final int pt = prevNonComment(
                                content, position,
                                position_up_to, include_current);
                // pt >= 0 keeps the -1 not-found result away from PositionUtil and returns it
                // unchanged.
                if(pt >= 0 && PositionUtil.isNewLine(content, pt)) {
                    return prevNonCommentIgnoreNewLine(
                                    content, pt, position_up_to, false);
                }
                return pt;
	}
	public static int prevNonCommentIgnoreWhitespace(
                String content, int position, boolean include_current) {
                   return prevNonCommentIgnoreWhitespace(
                           content, position, 0, include_current);
        }
	/**
	 * Same pattern as the newline variant, but keeps stepping back while PositionUtil.isWhiteSpace
	 * accepts the hit.
	 */
	public static int prevNonCommentIgnoreWhitespace(
                String content, int position, int position_up_to,
                boolean include_current) {
                final int pt = prevNonComment(
                                    content, position, position_up_to,
                                    include_current);
                if(pt >= 0 && PositionUtil.isWhiteSpace(content, pt)) {
                    return prevNonCommentIgnoreWhitespace(
                                    content, pt, position_up_to, false);
                }
                return pt;
	}
        public static int prevNonCommentIgnoreWhitespaceCharacter(
                        String content, int position, boolean include_current) {
            return prevNonCommentIgnoreWhitespaceCharacter(
                            content, position, 0, include_current);
        }
        /**
         * Same pattern, stepping back while PositionUtil.isWhiteSpaceCharacter accepts the hit;
         * which characters count is decided by PositionUtil, not here.
         */
        public static int prevNonCommentIgnoreWhitespaceCharacter(
                String content, int position, int position_up_to,
                boolean include_current) {
                final int pt = prevNonComment(
                                    content, position,
                                    position_up_to, include_current);
                if(pt >= 0 && PositionUtil.isWhiteSpaceCharacter(content, pt)) {
                    return prevNonCommentIgnoreWhitespaceCharacter(
                                    content, pt, position_up_to, false);
                }
                return pt;
	}

	/**
	 * Forward searches default the bound to the last offset; content.length() is read before any
	 * check, so null content throws NullPointerException here rather than returning -1.
	 */
	public static int nextNonComment(
                String content, int position, boolean include_current) {
                    return nextNonComment(
                                    content, position,
                                    content.length() - 1, include_current);
        }
	/**
	 * Forward twin of prevNonComment: the nearest plain-code offset at or after position, up to
	 * position_up_to, or -1.
	 */
	public static int nextNonComment(String content, int position,
                        int position_up_to, boolean include_current) {
		return getCommentLiteralPosition(content, position,
							position_up_to,
							(ALL_COMMENT),
							include_current,
							true,		// next
							true,		// negate
							false, false);  // head, tail
	}
	public static int nextNonCommentIgnoreNewLine(
                String content, int position, boolean include_current) {
                   return nextNonCommentIgnoreNewLine(
                                   content, position,
                                   content.length() - 1, include_current);
        }
	/**
	 * Forward counterpart of prevNonCommentIgnoreNewLine, rerun from each newline hit with the hit
	 * excluded.
	 */
	public static int nextNonCommentIgnoreNewLine(
                String content, int position, int position_up_to,
                boolean include_current) {
                final int pt = nextNonComment(content, position,
                                position_up_to,
                                include_current);
                if(pt >= 0 && PositionUtil.isNewLine(content, pt)) {
                    return nextNonCommentIgnoreNewLine(
                                    content, pt, position_up_to, false);
                }
                return pt;
	}
	public static int nextNonCommentIgnoreWhitespace(
                    String content, int position, boolean include_current) {
            return nextNonCommentIgnoreWhitespace(
                            content, position, content.length() - 1,
                            include_current);
        }
	/**
	 * Forward counterpart, rerun while the hit is whitespace by PositionUtil.isWhiteSpace.
	 */
	public static int nextNonCommentIgnoreWhitespace(
                    String content, int position, int position_up_to,
                    boolean include_current) {
                final int pt = nextNonComment(content, position,
                                position_up_to,
                                include_current);
                if(pt >= 0 && PositionUtil.isWhiteSpace(content, pt)) {
                    return nextNonCommentIgnoreWhitespace(
                                    content, pt, position_up_to, false);
                }
                return pt;
	}
        	public static int nextNonCommentIgnoreWhitespaceCharacter(
                    String content, int position, boolean include_current) {
            return nextNonCommentIgnoreWhitespaceCharacter(
                            content, position, content.length() - 1,
                            include_current);
        }
	/**
	 * Forward counterpart using PositionUtil.isWhiteSpaceCharacter.
	 */
	public static int nextNonCommentIgnoreWhitespaceCharacter(
                    String content, int position, int position_up_to,
                    boolean include_current) {
                final int pt = nextNonComment(content, position,
                                position_up_to,
                                include_current);
                if(pt >= 0 && PositionUtil.isWhiteSpaceCharacter(content, pt)) {
                    return nextNonCommentIgnoreWhitespaceCharacter(
                                content, pt, position_up_to, false);
                }
                return pt;
	}

	public static int prevCommentHead(
                String content, int position, boolean include_current) {
            return prevCommentHead(
                            content, position, 0, include_current);
        }
	/**
	 * Returns the first offset of the nearest comment of either kind found walking back from
	 * position to position_up_to, or -1. If the first offset examined lies inside a comment but
	 * not on its last offset, that comment is skipped and the search goes on before it.
	 */
	public static int prevCommentHead(
                String content, int position, int position_up_to,
                boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						(ALL_COMMENT),
						include_current,
						false,			// next
						false,			// negate
						true, false);	// head, tail
	}
	public static int prevBlockCommentHead(
                String content, int position, boolean include_current) {
            return prevBlockCommentHead(
                            content, position, 0, include_current);
        }
	/**
	 * Like prevCommentHead, but only block comments match; single-line comments, literals and
	 * plain code are walked past.
	 */
	public static int prevBlockCommentHead(
                String content, int position, int position_up_to,
                boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						(BLOCK_COMMENT_FLAG),
						include_current,
								false,			// next
								false, true, false);	// negate, head, tail
	}
	public static int prevSingleLineCommentHead(
                String content, int position, boolean include_current) {
            return prevSingleLineCommentHead(
                            content, position, 0, include_current);
        }
	/**
	 * Like prevCommentHead, but only single-line comments match.
	 */
	public static int prevSingleLineCommentHead(
                String content, int position, int position_up_to,
                boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						SINGLE_COMMENT_FLAG,
						include_current,
						false,			// next
						false, true, false);	// negate, head, tail
	}

	public static int nextCommentHead(String content, int position,
                        boolean include_current) {
            return nextCommentHead(
                            content, position,
                            content.length() - 1, include_current);
        }
	/**
	 * Forward search for the first offset of the next comment. If the first offset examined lies
	 * inside a comment but not on its head, that comment is skipped, so starting at 5 in a comment
	 * 2..8 resumes at 9.
	 */
	public static int nextCommentHead(
            String content, int position, int position_up_to,
            boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						(ALL_COMMENT),
						include_current,
						true,		// next
						false,		// negate
						true, false); // head, tail
	}
	public static int nextBlockCommentHead(
                String content, int position, boolean include_current) {
            return nextBlockCommentHead(
                            content, position, content.length() - 1,
                            include_current);
        }
	/**
	 * Forward head search matching block comments only.
	 */
	public static int nextBlockCommentHead(
                String content, int position, int position_up_to,
                boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						(BLOCK_COMMENT_FLAG),
						include_current,
						true,			// next
						false, true, false);	// negate, head, tail
	}
	public static int nextSingleLineCommentHead(
                String content, int position, boolean include_current) {
            return nextSingleLineCommentHead(
                            content, position, content.length() - 1,
                            include_current);
        }
	/**
	 * Forward head search matching single-line comments only.
	 */
	public static int nextSingleLineCommentHead(
            String content, int position, int position_up_to,
            boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						SINGLE_COMMENT_FLAG,
						include_current,
						true,		// next
						false, true, false);	// negate, head, tail
	}

	public static int prevCommentTail(String content, int position,
                        boolean include_current) {
                    return prevCommentTail(content, position, 0, include_current);
        }
	/**
	 * Backward search returning a comment's last offset instead of its head; the same skip applies
	 * when the walk starts inside a comment before its tail.
	 */
	public static int prevCommentTail(String content, int position,
                        int position_up_to, boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						(ALL_COMMENT),
						include_current,
						false, false,
						false, true);	// head, tail
	}
	public static int prevBlockCommentTail(
                String content, int position, boolean include_current) {
                    return prevBlockCommentTail(
                                    content, position, 0, include_current);
        }
	/**
	 * Backward tail search matching block comments only.
	 */
	public static int prevBlockCommentTail(
                String content, int position, int position_up_to,
                boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
					    (BLOCK_COMMENT_FLAG),
					    include_current,
							false, false,
							false, true);	// head, tail
	}
	public static int prevSingleLineCommentTail(
                String content, int position, boolean include_current) {
                    return prevSingleLineCommentTail(
                                    content, position, 0, include_current);
        }
	/**
	 * Backward tail search matching single-line comments only; their tail is the last character
	 * before the line break, since the scanner leaves the break out.
	 */
	public static int prevSingleLineCommentTail(
                String content, int position, int position_up_to,
                boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
					    (SINGLE_COMMENT_FLAG),
					    include_current,
							false, false,
							false, true);	// head, tail
	}

	/**
	 * Forward search returning the last offset of the next comment; gives -1 when that tail lies
	 * beyond position_up_to, even if the head does not.
	 */
	public static int nextCommentTail(
                String content, int position,
                int position_up_to, boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
					    (ALL_COMMENT),
					    include_current,
							true, false,
							false, true);	// next, head, tail
	}
        public static int nextCommentTail(
                String content, int position,
                boolean include_current) {
            return nextCommentTail(content, position,
                            content.length() - 1, include_current);
        }
	public static int nextBlockCommentTail(
                    String content, int position, boolean include_current) {
            return nextBlockCommentTail(
                            content, position, content.length() - 1,
                            include_current);
        }
	/**
	 * Forward tail search over block comments only; the tail is the closing '/'.
	 */
	public static int nextBlockCommentTail(
                        String content, int position,
                        int position_up_to, boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						(BLOCK_COMMENT_FLAG),
						include_current,
								true, false,
								false, true);	// next, head, tail
	}
	public static int nextSingleLineCommentTail(
                String content, int position, boolean include_current) {
            return nextSingleLineCommentTail(
                            content, position, content.length() - 1,
                            include_current);
        }
	/**
	 * Forward tail search over single-line comments only.
	 */
	public static int nextSingleLineCommentTail(
                String content, int position, int position_up_to,
                boolean include_current) {
		return getCommentLiteralPosition(content, position,
						position_up_to,
						(SINGLE_COMMENT_FLAG),
						include_current,
						true, false,
						false, true);	// next, head, tail
	}

	public static int nextSingleLineCommentTailIgnoreNewLine(
                String content, int position, boolean include_current) {
            return nextSingleLineCommentTailIgnoreNewLine(
                            content, position, content.length() - 1,
                            include_current);
        }
	/**
	 * Finds the next single-line comment tail, then moves back from it with
	 * PositionUtil.prevNonNewLine, counting the tail itself.
	 */
	public static int nextSingleLineCommentTailIgnoreNewLine(
                String content, int position, int position_up_to,
                boolean include_current) {
		final int pt = getCommentLiteralPosition(content, position,
						position_up_to,
						(SINGLE_COMMENT_FLAG),
						include_current,
						true, false,
						false, true);	// next, head, tail
		return PositionUtil.prevNonNewLine(content, pt, true);
	}
	public static int nextSingleLineCommentTailIgnoreWhitespace(
                String content, int position, boolean include_current) {
            return nextSingleLineCommentTailIgnoreWhitespace(
                            content, position,
                            content.length() - 1, include_current);
        }
	/**
	 * Finds the next single-line comment tail, then backs off with PositionUtil.prevNonWhiteSpace
	 * from the tail inclusive, so trailing blanks in the comment text can be stepped over.
	 */
	public static int nextSingleLineCommentTailIgnoreWhitespace(
                String content, int position, int position_up_to,
                boolean include_current) {
		final int pt = getCommentLiteralPosition(content, position,
						position_up_to,
						(SINGLE_COMMENT_FLAG),
						include_current,
						true, false,
						false, true);	// next, head, tail
		return PositionUtil.prevNonWhiteSpace(content, pt, true);
	}
        	public static int nextSingleLineCommentTailIgnoreWhitespaceCharacter(
                String content, int position, boolean include_current) {
            return nextSingleLineCommentTailIgnoreWhitespaceCharacter(
                            content, position,
                            content.length() - 1, include_current);
        }
	/**
	 * Same tail search, trimmed with PositionUtil.prevNonWhitespaceCharacter from the tail
	 * inclusive.
	 */
	public static int nextSingleLineCommentTailIgnoreWhitespaceCharacter(
                String content, int position, int position_up_to,
                boolean include_current) {
		final int pt = getCommentLiteralPosition(content, position,
						position_up_to,
						(SINGLE_COMMENT_FLAG),
						include_current,
						true, false,
						false, true);	// next, head, tail
		return PositionUtil.prevNonWhitespaceCharacter(
                                        content, pt, true);
	}

	/**
	 * True for a comment of either kind; literals and plain code give false.
	 */
	public static boolean isComment(String content, int position) {
		CommentLiteralInfo info = getCommentLiteralInfo(content, position);
		if(info == null || info.isValid() == false) {
			return false;
		}
		return info.isComment();
	}
	/**
	 * A comment whose block flag is clear is single-line, the only other kind the scanner records.
	 */
	public static boolean isSingleLineComment(String content, int position) {
		CommentLiteralInfo info = getCommentLiteralInfo(content, position);
		if(info == null || info.isValid() == false) {
			return false;
		} else if(info.isComment() && (info.isBlockComment() == false)) {
			return true;
		}
		return false;
	}
	/**
	 * The scanner sets the block flag only on comments, so no isComment test is needed.
	 */
	public static boolean isBlockComment(String content, int position) {
		CommentLiteralInfo info = getCommentLiteralInfo(content, position);
		if(info == null || info.isValid() == false) {
			return false;
		}
		return info.isBlockComment();
	}

	/**
	 * Returns the range of the element holding the offset, comment or literal alike, or null for
	 * plain code. The Position is the table entry's own object, not a copy, so changing it (for
	 * example through updateCommentPositionBoundary) changes the cached entry until the table is
	 * rebuilt.
	 */
	public static Position getCommentRange(String content, int position) {
		CommentLiteralInfo info = getCommentLiteralInfo(content, position);
		if(info == null || info.isValid() == false) {
			return null;
		}
		return info.getPosition();
	}
	/**
	 * Returns null unless the offset lies in a single-line comment; otherwise returns the table's
	 * own Position.
	 */
	public static Position getSingleLineCommentRange(
                String content, int position) {
		CommentLiteralInfo info = getCommentLiteralInfo(content, position);
		if(info == null || info.isValid() == false) {
			return null;
		} else if(info.isComment() && (info.isBlockComment() == false)) {
			return info.getPosition();
		}
		return null;
	}
	/**
	 * Returns null unless the offset lies in a block comment.
	 */
	public static Position getBlockCommentRange(String content, int position) {
		CommentLiteralInfo info = getCommentLiteralInfo(content, position);
		if(info == null  || info.isValid() == false) {
			return null;
		} else if(info.isBlockComment()) {
			return info.getPosition();
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////
	//	Private Methods
	//////////////////////////////////////////////////////////////////////
	private static boolean isValidCheck(CommentLiteralInfo info,
                        boolean negate, int ncheck_flag) {
		// Tells whether info meets ncheck_flag, then flips the answer when negate is set. A
		// missing or invalid info never meets a check, so under negate plain code always matches.
		boolean check = false;
                if((ncheck_flag & STRING_LITERAL_CHECK) > 0) {
                    // String check: a valid non-comment entry flagged as a string literal.
                    check = (info != null) && info.isValid()
                            && info.isComment() == false
                            && info.isStringLiteral();
                } else if((ncheck_flag & CHAR_LITERAL_CHECK) > 0) {
                 check = (info != null) && info.isValid()
                            && info.isComment() == false
                            && info.isStringLiteral() == false;
                } else if(((ncheck_flag & ALL_COMMENT) > 0)
                        && (info != null) && info.isValid()) {
                    if(info.isComment()) {
                        if((ncheck_flag & SINGLE_COMMENT_FLAG) > 0) {
                            check = (info.isBlockComment() == false);
                        }
                        // With both comment bits, a block comment fails the single-line test and
                        // is then accepted by the block test.
                        if((check == false)
                                    && ((ncheck_flag & BLOCK_COMMENT_FLAG) > 0)) {
                            check = info.isBlockComment();
                        }
                    }
                }
		return negate ^ check;
	}
        /**
         *
         * @param content
         * 	該当個所を検索する元データ
         * @param position
         * 	該当個所を検索開始する
         * @param position_up_to
         *       position を開始個所とした時に対象個所の最初/最後として終了する
         *       index を設定する.
         * @param check_flag
         * 	点在するコメントを探す時に用いる条件
         * @param include_current
         * 	カレント位置のデータを検索に利用する時指定
         * @param next
         * 	次の検索であれば指定。
         * 	falseの場合には、前の位置検索となる。
         * @param negate
         * 	一致条件を逆転させる場合に指定
         * @param comment_head
         * 	コメントの最初位置を返却する場合に指定
         * @param comment_tail
         * 	コメントの最後位置を返却する場合の指定
         * @return
         *       条件にあった位置を返却する。
         *       対象位置がない場合、 -1を返却する.
         */
	private static int getCommentLiteralPosition(
                    String content, int position, int position_up_to,
                    int check_flag, boolean include_current,
                    boolean next, boolean negate,
                    boolean comment_head, boolean comment_tail) {
		// check valid position.
		if (PositionUtil.isValidPosition(content, position) == false) {
			// An offset PositionUtil rejects ends the search at once with -1.
			return -1;
		}
		// With include_current false, the first offset examined is one step away via
		// PositionUtil.incOrDec, so the element at position itself is found only if it reaches
		// that next offset.
		if (include_current == false) {
			position = PositionUtil.incOrDec(next, position);
		}
                // start_position stays fixed for the whole loop; the non-negate branch compares
                // each found comment with it to tell whether the search began inside that comment.
                int start_position = position;
		do {
			CommentLiteralInfo info = getCommentLiteralInfo(content, position);
                        // No match: a valid element is left in one move to its far edge (last
                        // offset forward, first offset backward) plus one step; a plain range or
                        // missing entry advances a single offset.
                        if(isValidCheck(info, negate, check_flag) == false) {
                            if(info != null && info.isValid()) {
                                final Position p = info.getPosition();
                                final int csp = p.getOffset();
                                position = 	next
                                            ?   csp + p.getLength() - 1
                                            :   csp;
                            }
                            position = PositionUtil.incOrDec(next, position);
                        } else if(negate) {
                            if(info == null || info.isValid() == false) break;
                            final Position pos = info.getPosition();
                            final int csp = pos.getOffset();
                            position = 	next
                                ?   csp + pos.getLength()
                                :   csp - 1;
                        } else {
                            // get position of comment
                            if(info == null  || info.isValid() == false) {
                                position =	PositionUtil.incOrDec(
                                            next, position);
                            } else {
                                final Position pos = info.getPosition();
                                final int sp = pos.getOffset();
                                final int ep = sp + pos.getLength() - 1;
                                // Forward: a comment that starts before start_position and
                                // contains it is the one the search began in, so it is skipped by
                                // moving to ep + 1.
                                if(next) {	// to forward direction
                                    if((sp < start_position)
                                            && (start_position <= ep)) {    // avoid inverted looping
                                        position = ep + 1;
                                        // continue in a do-while goes to the loop condition, so
                                        // the bound and content checks still run.
                                        continue;
                                    }
                                } else {	// to backward direction
                                    // Backward mirror: a comment containing start_position before
                                    // its tail is skipped by moving to sp - 1; starting exactly on
                                    // ep keeps it.
                                    if((sp <= start_position)
                                            && (start_position < ep)) {
                                        position = sp - 1;
										continue;
                                    }
                                }
                                // Head searches return sp and tail searches return ep; the bound
                                // check after the loop still applies to that value.
                                if(comment_tail) {
                                    position = ep;
                                } else {
                                    position = sp;
                                }
                                break;
                            }
                        }
		} while (PositionUtil.isValidPosition(content, position)
                        && overMaxPosition(next, position, position_up_to) == false);
            // A position past position_up_to means nothing matched in range, reported as -1.
            if(overMaxPosition(next, position, position_up_to)) return -1;
            return position;
	}
        /**
         * The bound is inclusive: forward fails only above position_up_to, backward only below it.
         */
        private static boolean overMaxPosition(boolean next,
                             int current_position, int position_up_to) {
            if(next) {
                if(current_position > position_up_to) {
                    return true;
                }
            } else {
                if(current_position < position_up_to) {
                    return true;
                }
            }
            return false;
        }

	/**
	 * get CommentLiteralInfo
	 * @param content
	 *		the Java program source to analyze
	 * @param position
	 *		target position.
	 * @return
	 *		the CommentLiteralInfo describing the comment, literal or plain range at the position.
	 */
	private static CommentLiteralInfo getCommentLiteralInfo(String content, int position) {
		// Null content or a negative offset gives null without touching the table.
		if(content == null || position < 0) return null;
		// Rescans only when content differs, by equals, from the text the table was last built
		// from.
		setupCommentTable(content);
		// The key is a one-offset range. tailSet keeps ranges for which compare(key, range) is not
		// positive, that is, whose last offset is at or after position, so the first of them is
		// the range holding position. With ranges 0..1, 2..8, 9..10 and position 5, 0..1 drops out
		// because 5 > 1 and 2..8 comes first.
		SortedSet<CommentLiteralInfo> sset = COMMENT_LITERAL_SET.tailSet(new CommentLiteralInfo(position, position));
		// Empty when position lies after every stored range, such as past the end or in empty
		// content.
		if(sset.size() == 0) {
			return null;
		} else {
			return sset.first();
		}
	}
	/**
	 * take the information of all comment and literal element in a java program source.
	 * @param content
	 *		the Java program source to analyze
	 */
	private static void setupCommentTable(String content) {
		// Null content empties the table and skips the scan.
		if(content == null) {
			COMMENT_LITERAL_SET.clear();
			return;
		} else if(content.equals(_content)) {
			// the table is already built for this content.
			return;
		}
		COMMENT_LITERAL_SET.clear();
		// Collects the text of the element being scanned, delimiters included; it is replaced
		// after each element closes.
		StringBuffer buf = new StringBuffer();
		int line = 1;	// ending
		int sline = 1;	// starting
		int i;
		// start_position and sline record where the current element opened. line is advanced
		// before the switch, so when a '\n' closes a single-line comment the recorded end line is
		// already the following one.
		int start_position = 0;
		int status = DEFAULT;
		char c, next;

		final int content_size = content.length();
		final List<CommentLiteralInfo> list = new ArrayList<CommentLiteralInfo>();
		// Set after a backslash inside a literal so that the next character, even a quote, cannot
		// close it; string and char states share it, and it is cleared once that character is
		// consumed.
		boolean escape_charator = false;

		// Line counting runs for every character first; the switch then decides whether the
		// character opens, extends or closes an element.
		for (i = 0; i < content_size; i++) {
			c = content.charAt(i);
			// a lone \r counts as a line break; \r\n is counted at the \n
			if (c == '\r') {
				// A '\r' as the final character adds no line.
				if (i + 1 < content_size) {
					next = content.charAt(i + 1);
					if (next != '\n') {
						line++;
					}
				}
			} else if (c == '\n') {
				line++;
			}

			switch (status) {
            case SINGLE_LINE_COMMENT:
                // The line break closes the comment but stays outside it (end offset i - 1), and
                // the next character is read in DEFAULT. For "// x" followed by a newline at 4,
                // the entry is 0..3 with text "// x".
                if (c == '\r' || c == '\n') {
					status = DEFAULT;
					final CommentLiteralInfo info = new CommentLiteralInfo(
                            sline, line, start_position, i - 1,
                            buf.toString(), true, false, false,
					true);
					list.add(info);
					buf = new StringBuffer();
				} else {
					buf.append(c);
				}
				break;
			case BLOCK_COMMENT:
				buf.append(c);
				// i - 1 is always inside content, because this state is entered on the '/' one
				// character earlier. The '*' that opened the comment cannot also close it, so
				// "/*/" stays open.
				if (c == '/' && content.charAt(i - 1) == '*'
						&& i - 1 > start_position + 1) {
					status = DEFAULT;
					final CommentLiteralInfo info = new CommentLiteralInfo(
								sline, line, start_position, i,
								buf.toString(), true, true, false,
								true);
					list.add(info);
					buf = new StringBuffer();
				}
				break;
			// Example: in "a\"b" the backslash sets escape_charator, so the escaped quote is only
			// appended and the last quote closes the literal.
			case STRING_LITERAL:
				buf.append(c);
				if (escape_charator) {	// do not check escape character anything
					escape_charator = false;
				} else if (c == '"') {
					status = DEFAULT;
					final CommentLiteralInfo info = new CommentLiteralInfo(
								sline, line, start_position, i,
								buf.toString(), false, false, true,
								true);
					list.add(info);
					buf = new StringBuffer();
				} else if (c == '\\') {
					escape_charator = true;
				}
				break;
			// Same escape handling as strings, with the single quote as the closer.
			case CHAR_LITERAL:
				buf.append(c);
				if (escape_charator) {	// do not check escape character anything
					escape_charator = false;
				} else if (c == '\'') {
					status = DEFAULT;
					final CommentLiteralInfo info = new CommentLiteralInfo(
								sline, line, start_position, i,
								buf.toString(), false, false, false,
								true);
					list.add(info);
					buf = new StringBuffer();
				} else if (c == '\\') {
					escape_charator = true;
				}
				break;
			case DEFAULT: // outside comments and literals
			default:
				// A '/' opens a comment only with a following '/' or '*', which the new state
				// appends on the next iteration; a lone '/', as in division, stays plain code.
				if (c == '/') {// with start to /, maybe continues comment
					if (i + 1 < content_size) {
						final int next_int = content.charAt(i + 1);
						if (next_int == '/') {
							status = SINGLE_LINE_COMMENT;
							start_position = i;
							sline = line;
							buf.append(c);
						} else if (next_int == '*') {
							status = BLOCK_COMMENT;
							start_position = i;
							sline = line;
							buf.append(c);
						}
					}
				} else if (c == '"') {	// double quotation
					// A quote outside comments opens a literal whose range includes both quotes.
					status = STRING_LITERAL;
					start_position = i;
					sline = line;
					buf.append(c);
				} else if (c == '\'') { // single quotation
					status = CHAR_LITERAL;
					start_position = i;
					sline = line;
					buf.append(c);
				}
				break;
			}
		}
		// A single-line comment that runs to the end of the text has no break to close it, so it
		// is added here ending at the last offset.
		if (status == SINGLE_LINE_COMMENT) {
			list.add(new CommentLiteralInfo(
						sline, line, start_position, content_size - 1,
						buf.toString(), true, false, false,
						true));
		}
		// Store into the shared table, filling the gaps with plain ranges
		{
			// pos is the first offset after the last stored element. A literal or block comment
			// still open when content ends was never added to list, so its text is covered by the
			// trailing plain range.
			int pos = 0;
			// list is in text order; each element is stored together with the plain gap before it,
			// an invalid entry from pos to sp - 1.
			for (final Iterator<CommentLiteralInfo>iter = list.iterator(); iter.hasNext();) {
				final CommentLiteralInfo info = iter.next();
				final int sp = info.getPosition().getOffset();
				COMMENT_LITERAL_SET.add(info);
				if (sp - pos > 0) {
					COMMENT_LITERAL_SET.add(new CommentLiteralInfo(pos, sp - 1));
				}
				// pos moves to the first offset after the element, e.g. 9 after a comment at 2..8.
				pos = sp + info.getPosition().getLength();
			}
			if (pos < content_size - 1) {
				COMMENT_LITERAL_SET.add(new CommentLiteralInfo(pos, content_size - 1));
			}
		}
		// Recorded only once the table is filled, as the key the next lookup compares against.
		_content = content;
	}

	//////////////////////////////////////////////////////////////////////
	//	INNER CLASS
	//////////////////////////////////////////////////////////////////////
	/**
	 * Hold information (comment or literal) on the source code
	 */
	private static class CommentLiteralInfo {
		/**
		 * False for plain-code ranges and lookup keys, true for every comment and literal the
		 * scanner records.
		 */
		private boolean _isValid;
		private int _startLine;
		private int _endLine;
		/**
		 * Inclusive span held as offset and length; the range getters hand out this object itself.
		 */
		private Position _position;
		/**
		 * Element text with its delimiters; null for plain ranges.
		 */
		private String _sContent;
		private boolean _isComment;
		private boolean _isStringLiteral;
		private boolean _isBlockComment;

		/**
		 * Builds a plain range or lookup key: invalid, without text, lines -1.
		 */
		CommentLiteralInfo(int sp, int ep) {
			this( -1, -1, sp, ep, null, false, false, false, false);
		}

		/**
		 *
		 * @param sl
		 *		start line number
		 * @param el
		 *		end line number
		 * @param sp
		 *		position from which the element starts
		 * @param ep
		 *		position where the element ends
		 * @param comment
		 *		comment or literal element strings
		 * @param is_comment
		 *		true then the element is comment; false literal
		 * @param is_block
		 *		with is_comment true, true in case of block comment
		 * @param is_string_literal
		 *		with is_comment false, true for a string literal
		 * @param is_valid
		 *		if this instance is not considered, false is set.
		 */
		CommentLiteralInfo(int sl, int el, int sp, int ep, String comment, boolean is_comment, boolean is_block, boolean is_string_literal, boolean is_valid) {
			// Turns the inclusive end into a length: sp 2 and ep 8 give length 7.
			this._position = new Position(sp, ep - sp + 1);
			this._startLine = sl;
			this._endLine = el;
			this._sContent = comment;
			this._isComment = is_comment;
			this._isBlockComment = is_block;
			this._isStringLiteral = is_string_literal;
			this._isValid = is_valid;
		}

		public boolean isValid() {
			return _isValid;
		}
		/**
		 * Formats "startLine:endLine,start:end=text"; a plain range 9..10 prints as
		 * "-1:-1,9:10=null".
		 */
		public String toString() {
			StringBuffer str = new StringBuffer().append(getStartLine()).append(':').append(getEndLine());
			if(getPosition() != null) {
				str.append(',').append(getPosition().getOffset())
					.append(':').append(getPosition().getOffset() + getPosition().getLength() - 1);
			}
			str.append('=').append(this._sContent);
			return str.toString();
		}
		private int getStartLine() {
			return _startLine;
		}
		private int getEndLine() {
			return _endLine;
		}
		public String getContent() {
			return _sContent;
		}
		public Position getPosition() {
			return _position;
		}
		boolean isComment() {
			return _isComment;
		}
		boolean isBlockComment() {
			return _isBlockComment;
		}
		boolean isStringLiteral() {
			return _isStringLiteral;
		}
	}
	/**
	 * return position of single line comment range indicated by specified line.
	 * @param content
	 * @param line
	 *       target line;
	 * @return
	 * position of comment.
	 */
	public static Position getCommentRangeForLine(String content, int line) {
		// search last position of line
		int start_pos = PositionUtil.getLastPositionOnLine(content, line, true);
		// The last position on the line may fall inside a trailing comment. If so, the search
		// steps back to the nearest offset outside comments and literals that PositionUtil does
		// not count as a whitespace character, such as the ';' that ends a statement.
		if(isComment(content, start_pos)) {
			start_pos = prevNonCommentIgnoreWhitespaceCharacter(content, start_pos, false);
		}
		// A -1 here, from either lookup, means no range.
		if(start_pos == -1) return null;

		// From there, the first ';' that UString.indexOfUnquoted reports and the first
		// non-whitespace character after it are located. The result is the single-line comment
		// holding that character, or null; for "x = 1; // note" it is the range of "// note".
		final int stat_end_pos = UString.indexOfUnquoted(content, ';', start_pos);
		final int pos = PositionUtil.nextNonWhitespaceCharacter(content, stat_end_pos, false);
		Position range = getSingleLineCommentRange(content, pos);
		return range;
	}
	/**
	 * A null position gives ""; otherwise the result is the characters the Position covers, so a
	 * range past the end of s_content makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String getContentAtPosition(String s_content, Position position) {
		return	position == null
			?	""
			:	s_content.substring(
						position.getOffset(),
						position.getOffset() + position.getLength());
	}
}
