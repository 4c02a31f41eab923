/*
 * Wraps a JDT string literal and records whether an externalization marker comment applies to it,
 * either $NON-NLS-n$ or a bare NOI18N. The literal's code passes that comment in through
 * setIsNonNLS. The nls suppression-annotation lookup and the escaped and literal text are computed
 * on first use and then kept in fields.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.utils.AnnotationUtil;

import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * Represents a <code>StringLiteral</code> element
 * from org.eclipse.jdt.core.dom package. All Strings are consider as
 * instances of this class APIs
 */
public class XStringLiteral extends XExpression implements ILeaf, ITokenOnLine, IXStringLiteral, IJtestLogger
{
    /**
     * Holds the first marker comment accepted for this literal; later comments are ignored once it
     * is set.
     */
    private IXNonJavadocComment _nonNLSComment;
    /**
     * Holds the marker number that matched, or -1 when nothing matched or the match came from a
     * NOI18N comment.
     */
    private int _iNonNLSIndex;
    private IXAnnotation _suppressionAnnotation;
    private boolean _bIsLiteralInAnnotation = false;
    /**
     * Records that the annotation scan has run, even when it found nothing.
     */
    private boolean _bSuppressionAnnotationSet = false;
    private String _sEscapedValue = null;
    private String _sLiteralValue = null;

    /**
     * For example, index 3 gives "  //$NON-NLS-3$" with two leading spaces; the NoSpace and
     * Content variants below drop the spaces and then the slashes.
     */
    public static final String getNLSComment(final int index)
    {
        return "  //$NON-NLS-"+index+"$";
    }

    public static final String getNLSCommentNoSpace(final int index)
    {
        return "//$NON-NLS-"+index+"$";
    }

    public static final String getNLSCommentContent(final int index)
    {
        return "$NON-NLS-"+index+"$";
    }

    XStringLiteral(final IXAST ast, final XASTNode parent, final StringLiteral sl)
    {
        super(ast, parent, sl);
        _iNonNLSIndex = -1;
    }

    /**
     * Parsing algorithm for finding the suppression warning annotation of this string literal
     * If this element is an annotation or inside annotation it is set to true when getSuppressionWarningAnnotation is called
     */
    public IXAnnotation getSuppressionWarningAnnotation()
    {
        if (!_bSuppressionAnnotationSet) {
            // The flag is set before the scan, so a scan that finds no annotation is not repeated;
            // the same scan also fills _bIsLiteralInAnnotation.
            _bSuppressionAnnotationSet = true;
            final AnnotationUtil.AnnotationResult result = AnnotationUtil.scanForSuppression(this, "nls"); //$NON-NLS-1$
            _bIsLiteralInAnnotation = result.bIsLiteralInAnnotation;
            _suppressionAnnotation = result.foundAnnotation;
        }
        return _suppressionAnnotation;
    }

    /**
     * Checks if this type is in annotation. Based on this check
     * not all string literals are checked in annotations.
     */
    public final boolean isLiteralInAnnotation()
    {
        // Called only for its side effect, which ensures the annotation scan has filled
        // _bIsLiteralInAnnotation before it is read.
        getSuppressionWarningAnnotation();
        return _bIsLiteralInAnnotation;
    }

    /**
     * Accepts a comment only while none is stored. A body that trims to exactly NOI18N is accepted
     * at once and the index stays -1. Otherwise each $NON-NLS-x$ marker is read in turn, and the
     * comment is accepted only when some x parses to index.
     */
    final void setIsNonNLS(final IXNonJavadocComment comment, final int index)
    {
        if (comment!=null && _nonNLSComment==null) {
            String content = comment.getBody();
            if (content!=null) {
                content = content.trim();
                if ("NOI18N".equals(content)){ //$NON-NLS-1$
                    _nonNLSComment = comment;
                }
                else {
                    int sp = content.indexOf("$NON-NLS-"); //$NON-NLS-1$
                    while (sp!=-1) {
                        // The closing $ is searched for after the prefix, so ep is either -1,
                        // meaning no closing $, or greater than sp.
                        final int ep = content.indexOf("$", sp+"$NON-NLS-".length()); //$NON-NLS-1$ //$NON-NLS-2$
                        if (ep>sp) {
                            final String index_str = content.substring(sp+"$NON-NLS-".length(), ep).trim(); //$NON-NLS-1$
                            // Text between the markers that is not a number throws, the throw is
                            // swallowed, and scanning moves on to the next marker.
                            try {
                                final int nls_index = Integer.parseInt(index_str);
                                if (index==nls_index) {
                                    _nonNLSComment = comment;
                                    _iNonNLSIndex = index;
                                    break;
                                }
                            }
                            catch (final Exception e) {
                                // ignore
                            }
                        }
                        // Removing everything up to the number moves the scan forward. For
                        // example, with "$NON-NLS-1$ $NON-NLS-2$" and index 2, the first marker
                        // gives 1 and the content becomes "1$ $NON-NLS-2$". The next marker is
                        // then found at 3, and "2" is read between 12 and 13, which matches.
                        content = content.substring(sp+"$NON-NLS-".length()); //$NON-NLS-1$
                        sp = content.indexOf("$NON-NLS-"); //$NON-NLS-1$
                    }
                }

            }
        }
    }

    public final IXNonJavadocComment getNonNLSComment()
    {
        return _nonNLSComment;
    }

    /**
     * True only when the stored comment is the NOI18N form, not a numbered marker.
     */
    public final boolean isNOI80Comment()
    {
        if (_nonNLSComment!=null) {
            String content = _nonNLSComment.getBody();
            if (content!=null) {
                content = content.trim();
                return "NOI18N".equals(content); //$NON-NLS-1$
            }
        }
        return false;
    }

    public final int getNonNLSIndex()
    {
        return _iNonNLSIndex;
    }

    public final StringLiteral getStringLiteral()
    {
        return (StringLiteral) getASTNode();
    }

    public int getNodeType()
    {
        return STRING_LITERAL;
    }

    protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
        visitor.visit(this);
        visitor.endVisit(this);
    }

    public final String getEscapedValue()
    {
        // Computed once from the JDT node and then reused.
        if ( _sEscapedValue == null ) {
            _sEscapedValue = getStringLiteral().getEscapedValue();
        }
        return _sEscapedValue;
    }

    /**
     * Keeps the JDT-decoded value. When decoding throws IllegalArgumentException, the escaped text
     * is used instead, unless it contains a double quote. In that case the field stays null and
     * null is returned, and because null is not cached the decode is tried again on the next call.
     */
    public final String getLiteralValue()
    {
        if ( _sLiteralValue == null ) {
            final StringLiteral stringLiteral = getStringLiteral();
            try {
                _sLiteralValue = stringLiteral.getLiteralValue();
            } catch ( final IllegalArgumentException ae ) {
                final String sEscapedValue = stringLiteral.getEscapedValue();

                //string that contains ", will cause IllegalArgumentException - don't add it to the jtest log for these case.
                if ( !sEscapedValue.contains("\"") ) { //$NON-NLS-1$
                    _sLiteralValue = sEscapedValue;
                    debug("Escaped value is used instead of literal value because literal returns IllegalArgumentException. Problem occurred in: " + getFileName() + " file and it is placed on: " + getStartLine() + " line" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
            }
        }
        return _sLiteralValue;
    }

    /**
     * A literal is a single token, so this second parse phase leaves the cursor where it is.
     */
    RecordPosition parse1(final XJavaResolver resolver, RecordPosition current_position)
    {
        return current_position;
    }

    /**
     * @inheritDoc
     */
    public final String getOutputString()
    {
        // The same value as getLiteralValue, so it can be null when decoding fails.
        return getLiteralValue();
    }
}
