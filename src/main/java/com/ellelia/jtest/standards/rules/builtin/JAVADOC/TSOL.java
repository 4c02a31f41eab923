/*
 * Reports Javadoc tags of configured types that span more than one source line. When built, the
 * rule turns the TAG_LIST store value into a set of tag types and attaches a checker and error
 * display to the head nodes. The checker reads that set, so build must run before any check.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Javadoc tags from the configured tag list (by default "Author" and "Since") should always be on a single line.
 * </p>
 * <h3>Compliant Solution</h3>
 * <p>
 * Ensure that each of these tags is defined on a single line.
 * </p>
 */

public class TSOL extends AbstractParameterizedRule {
	
	// javadoc tag node type
	private static final int [] JAVADOC_TAGS = {-118};
	/**
	 * Returns TRUE only for a tag whose type is in the configured set and whose start and end
	 * lines differ; a listed tag on one line, or any unlisted tag, gives FALSE.
	 */
	private final class MultipleLineChecker implements IJavaNodeChecker{
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode astnode) {
			IXJavadocTag tag = (IXJavadocTag)astnode;
			String type = tag.getType().getType();
			// Type strings are compared exactly against the set entries, so with the default list
			// a tag type of "@author" is checked while "@version" is ignored.
			if (!_list.contains(type)){
				return ICheckerType.FALSE;
			}
			else {
				if (tag.getStartLine() != tag.getEndLine()){
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}
	}
	private final class MultipleLineError implements IJavaErrorDisplay{

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
			// The error is built from the first node in the list only, positioned on the tag's
			// type and naming that type in the message.
			IXJavadocTag tag = (IXJavadocTag)javanodes.get(0);
			IXJavadocTagType type = tag.getType();
			JtestError err = new JtestError(getPosition(type), getErrorMessage(1, type.getType()));
			return toJtestErrorArray(err);
		}
		
	}

	public static final String TAG_LIST = "TAG_LIST";
	public static final String SEPARATOR = ";";
	public static final String DEFAULT_TAG_LIST = "@author;@since";
	
	private Set<String> _list = null;
	
	public TSOL(JtestRuleTemplate ruletemplate){
		super(ruletemplate);
	}

	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        head_node.setNodeChecker(new MultipleLineChecker());
        head_node.setErrorDisplay(new MultipleLineError());
        // Rebuilt from the store on each build; duplicate entries in the configured list collapse
        // into one set element.
        _list = new HashSet<String>(new ListModel(SEPARATOR).load(getStringStoreValue(TAG_LIST)).getList());
	}

	protected int[] getHeadNodeTypes() {
		return JAVADOC_TAGS;
	}
}
