/*
 * Checks whether a method's Javadoc @throws and @exception tags cover the tags the parser reports
 * through getCompleteJavadocTags(false). The build step reads visibility options and attaches a
 * checker and an error display to method declaration nodes. The checker compares each @throws or
 * @exception tag from that complete list against the tags written in the comment. The unmatched
 * ones go on the node under MISSING_THROW. The display then reads that attribute and reports one
 * error per unmatched tag.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.cf.CF;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * <p>
 * Document the exceptions an exception thrown by a method.
 * </p>
 * <code><pre>
 * Invalid:
 * public class TestCases {
 * 	/**
 * 	 * &#064;param String name
 * 	 * /  
 * 	public void setName(String name) throws IllegalArgumentException {
 * 
 * 	}
 * }
 * 
 * Valid:
 * public class TestCases {
 * 	/**
 * 	 * &#064;param  name
 * 	 * &#064;throws IllegalArgumentException
 * 	 * /
 * 	public void setName(String name) throws IllegalArgumentException {
 * 
 * 	}
 * }
 * </pre></code>
 * <h3>Compliant Solution</h3>
 * <p>
 * In all cases, ensure that all exceptions thrown by a method have all the &#064;throws directives present above the method declaration in the Javadoc comment.
 * </p>
 */
public class THROW extends AbstractModifierParamMethodJavadoc {
	// method declaration node type
	private static final int[] HEAD_NODES = {IXASTNode.METHOD_DECLARATION};
	/**
	 * Attribute key shared by ThrowTagChecker, which writes an IXJavadocTag array of unmatched
	 * tags under it, and ThrowTagError, which reads that array back from the same node.
	 */
	private static final String MISSING_THROW = "MISSING_THROW";
	
	/**
	 * Default values for the four visibility options; of the four, only public methods are on.
	 */
	public static final boolean DEFAULT_CHECK_PUBLIC = true;
	public static final boolean DEFAULT_CHECK_PROTECTED = false;
	public static final boolean DEFAULT_CHECK_PACKAGE = false;
	public static final boolean DEFAULT_CHECK_PRIVATE = false;
	
	public THROW(JtestRuleTemplate ruletemplate){
		super(ruletemplate);
	}

	protected void build(Node head_node) {
		// Options are read from the rule's store on each build and passed in public, package,
		// protected, private order, which is not the order the constants above are declared in.
		super.init(getBooleanStoreValue("CHECK_PUBLIC"), getBooleanStoreValue("CHECK_PACKAGE"), getBooleanStoreValue("CHECK_PROTECTED"), getBooleanStoreValue("CHECK_PRIVATE"));
		head_node.setNodeChecker(new ThrowTagChecker());
		head_node.setErrorDisplay(new ThrowTagError());
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	private final class ThrowTagChecker implements IJavaNodeChecker{
		/**
		 * Returns TRUE only when at least one expected exception tag has no written counterpart.
		 * Every early FALSE return leaves MISSING_THROW unset on the node.
		 */
		public CheckType.CType check(Node node, IXASTNode astnode) {
			// Only method declarations are examined. Any other node returns FALSE before the cast
			// below.
			if (astnode.getNodeType() != IXASTNode.METHOD_DECLARATION)
				return ICheckerType.FALSE;
			
			IXMethodDeclaration mdecl = (IXMethodDeclaration)astnode;
			IXJavadoc javadoc = mdecl.getJavadoc();
			String inheritedTag = getInheritedMethodObject(); 
			if (javadoc == null || !isValidMethodModifier(mdecl.getModifiers())){
				return ICheckerType.FALSE;
			}
			// Methods that canIgnoreCheck accepts for this binding, Javadoc and inherited-method
			// object are not checked.
			if (canIgnoreCheck(mdecl.resolveBinding(), javadoc, inheritedTag)){
				return ICheckerType.FALSE;
			}
			// The written exception tags, both spellings, minus those inside brackets; these are
			// what each expected tag is matched against.
			List<IXJavadocTag> elist = javadoc.getTags(new String[]{"@throws", "@exception"});
			elist = (List<IXJavadocTag>) elist.stream().filter(tag->!tag.isInsideBracket()).collect(Collectors.toList());
			IXJavadocTag [] exceptions = elist.toArray(new IXJavadocTag[elist.size()]); // get all the exceptions
			// The list of tags to be matched against, filtered below to @throws and @exception
			// entries only.
			List<IXJavadocTag> clist = javadoc.getCompleteJavadocTags(false);
			IXJavadocTag [] complete = clist.toArray(new IXJavadocTag[clist.size()]);
			List missing_exception = new ArrayList();
			
			// A comment with any @see or any @inheritDoc tag passes the check, even though the tag
			// lists above are already built.
			List<IXJavadocTag> seeTags = javadoc.getTags("@see");
			if (!seeTags.isEmpty()) {
				return ICheckerType.FALSE;
			}
			
			List<IXJavadocTag> inheritDocTag = javadoc.getTags("@inheritDoc");
			if (!inheritDocTag.isEmpty()) {
				return ICheckerType.FALSE;
			}
			
			for (int i=0; i<complete.length; i++){
				if (("@throws".equals(complete[i].getType().getType())) || 
					("@exception".equals(complete[i].getType().getType()))){   
							
					// match the exceptions declared
					IXJavadocTagName complete_tname= complete[i].getName();
					// Expected tags without a name cannot be matched and are neither matched nor
					// reported.
					if (complete_tname != null){
						String fullname = complete_tname.getName();
						// A written tag counts as a match if it equals either the full name or the
						// plain class name from CF.plainClassname, so both a qualified and an
						// unqualified spelling in the comment can satisfy one expected tag.
						String shortname = CF.plainClassname(fullname);
						int j = 0;
						for (j = 0; j<exceptions.length; j++){
							IXJavadocTagName ex_tname = exceptions[j].getName();
							if (ex_tname != null){
								if (fullname.equals(ex_tname.getName())) break;
								if (shortname.equals(ex_tname.getName())) break;
							}
						}
						// j reaches exceptions.length only when the inner loop ran to the end
						// without a break, meaning no written tag matched. An empty written list
						// makes every named expected tag missing.
						if (j>=exceptions.length){
							missing_exception.add(complete[i]);
						}
					}
				}
			}
			
			// store the missing exception names in node
			node.setAttribute(MISSING_THROW, (IXJavadocTag[])missing_exception.toArray(new IXJavadocTag[missing_exception.size()]));
			return ((missing_exception.size()>0) ? ICheckerType.TRUE : ICheckerType.FALSE);
		}
	}
	
	private final class ThrowTagError implements IJavaErrorDisplay{
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
			// The attribute may be absent, so the loop below guards against a null array.
			IXJavadocTag [] tags = (IXJavadocTag[])node.getAttribute(MISSING_THROW);
			List<IJtestError> errors = new ArrayList<IJtestError>();
			IXASTNode javanode = node.getCurrentJavaNode();
			IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
			IXSimpleName mn = mdecl.getName();
			// One error per unmatched named tag. All errors sit on the method name's span, and the
			// message is built from the method identifier and the exception name.
			for (int i = 0; tags != null && (i < tags.length); i++) {
				IXJavadocTagName tname = tags[i].getName();
				if (tname != null) {
					String name = tname.getName();
					errors.add(new JtestError(mn.getStartLine(), mn.getStartColumn(), mn.getEndLine(), mn.getEndColumn(), getErrorMessage(1, mn.getIdentifier(), name)));
				}
			}
			return errors;
		}
	}

}
