/*
 * Reports structural problems in parsed XML, and in HTML files only when the CHECK_HTML setting is
 * on. build puts HTMLFilter and AvoidPrologError on the document-fragment head node and chains an
 * element node with AvoidMissingTagError. The fragment is thereby checked for content ahead of the
 * prolog, and each element for missing tags, missing attribute quotes and unknown attributes.
 * HTMLFilter reads _checkHTML, which build sets, so build must run before any check.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.XML;

import com.ellelia.jtest.parser.api.xml.ITextBody;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeKey;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentFragment;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLUnknownAttribute;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class WF extends AbstractXMLParameterizedRule {
	
	class HTMLFilter implements IXMLNodeChecker {
		
		@Override
		public CheckType.CType check(Node node, IXMLNode xmlnode) {
			// Non-HTML documents always pass; HTML documents pass only when _checkHTML is true.
			if (xmlnode.getDocument().isHtmlFile() && !_checkHTML) {
				return ICheckerType.FALSE;
			} else {
				return ICheckerType.TRUE;
			}
		}
	}

	class AvoidMissingTagError implements IXMLErrorDisplay {

		@SuppressWarnings("unchecked")
		public final List<IJtestError> getErrors(List<IXMLNode> javanodes,
				Node<IXMLNode, IXMLDocument> node) throws Exception {
			IXMLElement element = (IXMLElement) node.getCurrentJavaNode();
			List<JtestError> errors = new ArrayList<>();

			IXMLName name = element.getTagName();

			// An element with no tag name yields no errors at all, not even for its attributes.
			if (name != null) {
				// A missing open tag takes precedence, so each element reports at most one of
				// messages 3 and 4.
				if (element.isOpenTagMissing()) {
					errors.add(new JtestError(getPosition(name),
							getErrorMessage(3,
									new Object[] { name.getName() })));
				} else if (element.isEndTagMissing()) {
					errors.add(new JtestError(getPosition(name),
							getErrorMessage(4,
									new Object[] { name.getName() })));
				}

				IXMLAttribute[] attributes = element.getAttributes();

				for (int i = 0; i < attributes.length; i++) {
					IXMLAttributeKey key = attributes[i].getKey();
					IXMLAttributeValue value = attributes[i].getValue();

					// Attributes without a key or value are skipped. Otherwise a missing opening
					// quote (message 5) wins over a missing closing quote (message 6), and both
					// are positioned on the value.
					if (key != null && value != null) {
						if (value.isOpenQuoteMissing()) {
							errors.add(new JtestError(getPosition(value),
									getErrorMessage(
											5,
											new Object[] { key.getName() })));
						} else if (value.isEndQuoteMissing()) {
							errors.add(new JtestError(getPosition(value),
									getErrorMessage(
											6,
											new Object[] {key.getName() })));
						}
					}
				}

				IXMLUnknownAttribute[] unknownAttrs = element
						.getUnknownAttributes();

				// Each unknown attribute gets its own message 7 carrying its name.
				for (int i = 0; i < unknownAttrs.length; i++) {
					errors.add(new JtestError(
							getPosition(unknownAttrs[i]),
							getErrorMessage(7,
									new Object[] { unknownAttrs[i].getName() })));

				}
			}

			return toJtestErrorArray(errors);
		}
	}

	class AvoidPrologError implements IXMLErrorDisplay {

		@SuppressWarnings("unchecked")
		public final List<IJtestError> getErrors(List<IXMLNode> javanodes,
				Node<IXMLNode, IXMLDocument> node) throws Exception {
			IXMLDocumentFragment docFrag = (IXMLDocumentFragment) node.getCurrentJavaNode();

			// The -1 values mean "no error": startLine stays -1, and nothing is reported, unless
			// the byte order mark check fails or a reportable text span is found.
			int startLine = -1, endLine = -1;
			int startLineOffset = -1, endLineOffset = -1;
			int index = 1;
			int length = -1;

			if (docFrag.getDocument().isByteOrderMarkMatched()) {
				IXMLNode[] childrens = docFrag.getChildren();

				IXMLNode start_text = null;
				IXMLNode end_text = null;
				boolean hasprolog = false;
				boolean hasword = false;

				// Walks the leading children. Text bodies stretch the span from the first text to
				// the last, and comments are passed over. A processing instruction or document
				// type marks a prolog and stops the walk, and any other node also stops it.
				for (int i = 0; i < childrens.length; i++) {
					IXMLNode child = childrens[i];

					if (child.getNodeType() == IXMLNodeType.TEXT_BODY) {
						ITextBody text = (ITextBody) child;
						if (!text.isWhitespaces()) {
							hasword = true;
						}

						if (start_text == null) {
							start_text = text;
							end_text = text;
						} else {
							end_text = text;
						}
					} else if (child.getNodeType() == IXMLNodeType.COMMENT) {
						// skipped node type, keep scanning
					} else if (child.getNodeType() == IXMLNodeType.PROCESSING_INSTRUCTION
							|| child.getNodeType() == IXMLNodeType.DOCUMENT_TYPE) {
						hasprolog = true;
						break;
					} else {
						break;
					}
				}
				if (start_text != null && end_text != null) {
					startLine = start_text.getStartLine();
					startLineOffset = start_text.getStartRealColumn();
					endLineOffset = end_text.getEndRealColumn();
					endLine = end_text.getEndLine();
					// Inclusive character count; text from position 0 to 4 gives 5.
					length = end_text.getEndPosition() - start_text
							.getStartPosition() + 1;

					// Leading whitespace alone, with no prolog found, is not reported.
					if (!hasprolog && !hasword) {
						startLine = -1;
						endLine = -1;
					}
				}
			} else {
				// When the byte order mark does not match, the error is placed at the start of the
				// file with length 0, so index stays 1.
				startLine = 0;
				startLineOffset = 0;
				length = 0;
				endLine = 0;
				endLineOffset = 1;
			}

			// A text span of at least one character selects message 2, while the byte order mark
			// case keeps message 1.
			if (length >= 1) {
				index++;
			}

			JtestError err = null;

			if (startLine != -1) {
				err = new JtestError(startLine, startLineOffset, endLine,
						endLineOffset, getErrorMessage(index));
			}

			return toJtestErrorArray(err);
		}
	}

	public static final String CHECK_HTML = "CHECK_HTML";
	public static final boolean CHECK_HTML_DEFAULT = false;
	private boolean _checkHTML;

	public WF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXMLNodeType.DOCUMENT_FRAGMENT };
	}

	@Override
	protected void build(Node head_node) {
		// Set here because HTMLFilter reads this field on every document it checks.
		_checkHTML = getBooleanStoreValue(CHECK_HTML);
		Node next = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
		next.setErrorDisplay(new AvoidMissingTagError());
		head_node.next(next);
		head_node.setNodeChecker(new HTMLFilter());
		head_node.setErrorDisplay(new AvoidPrologError());
	}
}
