/*
 * Wraps a JDT type declaration as an XAST node and builds its name, body declarations and the
 * views derived from them lazily, caching each one on first use. Body declarations come from the
 * XAST and are sorted by start position, so the comment-wrapped views, the method and field arrays
 * and the nested-type list all follow source order. The parser must call setOpenBrace before
 * setCloseBrace, because the second call links the pair only when an open brace is present.
 * Parsing passes through the final parse1 to each subclass's parse2, and the binding is converted
 * from JDT through BindingUtil.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IEmptyDeclarationAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Abstract framework of <code>XAST</code> type declaration.
 */
public abstract class XAbstractTypeDeclaration extends XBodyDeclaration
		implements IXAbstractTypeDeclaration, IBraceAcceptor, IEmptyDeclarationAcceptor, IJtestLogger {

	/**
	 * Cached nested-type list built by getAllSubTypes; null means not yet computed, and volatile
	 * lets the double-checked initialization there publish the finished list to other threads.
	 */
	protected volatile List<IXAbstractTypeDeclaration> _xAbstractSubTypes = null;

	XAbstractTypeDeclaration(IXAST ast, XASTNode parent, AbstractTypeDeclaration atdecl) {
		super(ast, parent, atdecl);
	}

	public AbstractTypeDeclaration getAbstractTypeDeclaration() {
		return (AbstractTypeDeclaration) getASTNode();
	}

	@Override
	public IXSimpleName getName() {
		return getName_2();
	}

	public final XSimpleName getName_2() {
		initName();
		return _typeName;
	}

	/**
	 * Maps the JDT name node to its XAST node on the first call and caches it; later calls skip
	 * the XAST lookup.
	 */
	protected XSimpleName initName() {
		if (_typeName == null) {
			_typeName = (XSimpleName) getXAST().getXASTNode(this, getAbstractTypeDeclaration().getName());
		}
		return _typeName;
	}

	public final List bodyDeclarations() {
		initBodyDeclarations();
		return _bodyDeclarations;
	}

	private void initBodyDeclarations() {
		if (_bodyDeclarations == null) {
			_bodyDeclarations = getXAST().getXASTNodeList(this, getAbstractTypeDeclaration().bodyDeclarations());
			// Sorting in place by start offset puts members in source order for every view built
			// from this list; the list returned by getXASTNodeList must therefore accept sort.
			_bodyDeclarations.sort(Comparator.comparingInt(INode::getStartPosition));
		}
	}
	
	/**
	 * Returns this type declaration body wrapped elements(empty declarations) with comment adapter. 
	 */
	public final List bodyDeclarationsWithComment() {
		// The view is built once using whatever _closeBrace holds at the first call; a later
		// setCloseBrace does not rebuild it.
		if (_bodyDeclarationsWithComment == null) {
			_bodyDeclarationsWithComment = InternalParserUtil.bodyWithComment(bodyDeclarations(), _closeBrace);
		}
		return _bodyDeclarationsWithComment;
	}

	/**
	 * Returns this type declaration body wrapped elements(empty declarations) with comment and whitespaces adapter.  
	 */
	public final List bodyDeclarationsWithCommentAndWhitespaces() {
		if (_bodyDeclarationsWithCommentAndWhitespaces == null) {
			// Cached in the same way as the comment-only view, so it also keeps the close brace
			// seen at the first call.
			_bodyDeclarationsWithCommentAndWhitespaces = InternalParserUtil.bodyWithCommentAndWhitespaces(bodyDeclarations(), _closeBrace);
		}

		return _bodyDeclarationsWithCommentAndWhitespaces;
	}

	@Override
	public final IXBrace getOpenBrace() {
		return _openBrace;
	}

	@Override
	public final IXBrace getCloseBrace() {
		return _closeBrace;
	}

	@Override
	public void setOpenBrace(XBrace openBrace) {
		_openBrace = openBrace;
	}

	@Override
	public void setCloseBrace(XBrace closeBrace) {
		// The close brace is stored even when no open brace exists, so getCloseBrace still returns
		// it; only the linking is skipped.
		_closeBrace = closeBrace;

		if (_openBrace == null) {
			// Falls back to "unknown" when there is no compilation unit, so the warning can still
			// name a file.
			String compilationName = getXCompilationUnit() != null ? getXCompilationUnit().getFileName() : "unknown";
			warn(MessageFormat.format(
					"Error while processing: {0}. Corresponding open brace is null. Token position may be invalid",
					compilationName));
			return;
		}

		// Links both directions so each brace can reach its partner.
		_openBrace.setRespondingCloseScope(_closeBrace);
		_closeBrace.setCorrespondingOpenScope(_openBrace);
	}
	
	public final boolean isPackageMemberTypeDeclaration() {
		return getAbstractTypeDeclaration().isPackageMemberTypeDeclaration();
	}

	public final boolean isMemberTypeDeclaration() {
		return getAbstractTypeDeclaration().isMemberTypeDeclaration();
	}

	public final boolean isLocalTypeDeclaration() {
		return getAbstractTypeDeclaration().isLocalTypeDeclaration();
	}

	public final IXTypeBinding resolveBinding() {
		ITypeBinding binding = getAbstractTypeDeclaration().resolveBinding();
		// The JDT binding is converted into the XAST binding type using the parser preferences and
		// the context file.
		return (IXTypeBinding)BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
	}

	public void addEmptyDeclaration(XEmptyDeclaration emptyDeclaration) {
		// bodyDeclarations() is called so the sorted list exists before the empty declaration is
		// placed into it.
		XJavaResolver.addEmptyDeclarationInBody(this, bodyDeclarations(), emptyDeclaration);
	}
	
	@Override
	public final INodeLocation getHighlightPosition() {
		// Both highlighting and output use the simple name; for a class Foo the output string is
		// "Foo".
		return getName_2().getHighlightPosition();
	}

	@Override
	public final String getOutputString() {
		return getName_2().getIdentifier();
	}

	/*
	 * Methods information
	 */
	
	@Override
	public IXMethodDeclaration[] getMethods() {
		List bodyDeclarations = bodyDeclarations();
		// A null body yields an empty array rather than null.
		if (bodyDeclarations == null) {
			return new IXMethodDeclaration[0];
		}
		List<XMethodDeclaration> methodList = new ArrayList<>(bodyDeclarations.size());
		for (Object listElement : bodyDeclarations) {
			// Keeps only method members, in source order, because the body list is sorted.
			if (listElement instanceof IXMethodDeclaration) {
				methodList.add((XMethodDeclaration) listElement);
			}
		}
		return methodList.toArray(new XMethodDeclaration[methodList.size()]);
	}
	
	@Override
	final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
		// parse1 is final, so concrete type declarations change parsing only through parse2.
		return parse2(resolver, current_position);
	}

	abstract RecordPosition parse2(XJavaResolver resolver, RecordPosition current_position)
			throws InvalidSyntaxException;
	
	public IXFieldDeclaration[] getFields() {
		List bd = bodyDeclarations();
		List<IXFieldDeclaration> fields = new ArrayList<IXFieldDeclaration>();
		// Collects field members in source order from the sorted body list.
		for (Object declaration : bd) {
			if (declaration instanceof IXFieldDeclaration) {
				fields.add((IXFieldDeclaration) declaration);
			}
		}
		return fields.toArray(new IXFieldDeclaration[fields.size()]);
	}
	
	public final List<IXAbstractTypeDeclaration> getAllSubTypes() {
		List<XBodyDeclaration> xBodyDeclarations = bodyDeclarations();
		// The unlocked check avoids locking once the list exists; the second check inside the lock
		// stops two threads from both building it.
		if (_xAbstractSubTypes == null) {
			synchronized (this) {
				if (_xAbstractSubTypes == null) {

					List<IXAbstractTypeDeclaration> subTypes = new ArrayList<IXAbstractTypeDeclaration>();
					for (XBodyDeclaration xBodyDecl : xBodyDeclarations) {
						// JDT node types of type, enum, annotation type and record declarations
						switch (xBodyDecl.getNodeType()) {
							case TYPE_DECLARATION:
							case ENUM_DECLARATION:
							case ANNOTATION_TYPE_DECLARATION:
							case RECORD_DECLARATION:
								subTypes.add((IXAbstractTypeDeclaration) xBodyDecl);
								break;
							default :
								break;
							}
					}
					_xAbstractSubTypes = subTypes;
				}
			}
		}
		return _xAbstractSubTypes;
	}

	public final String getSimplyQualifiedName() {
		// For example, package namespace com.example and name Inner give "com.example.Inner".
		return getPackageName() + "." + getName_2().getFullyQualifiedName(); //$NON-NLS-1$
	}

	public final String getPackageName() {
		// The package comes from the resource's namespace, not from the JDT tree.
		return getResource().getNamespace();
	}
	
	// Wrapped elements from bodyDeclarations. 
	private List _bodyDeclarationsWithComment;
	/**
	 * Both wrapped views stay null until their first getter call.
	 */
	private List _bodyDeclarationsWithCommentAndWhitespaces;

	/**
	 * Package-private, so parser code in this package can read and set the braces directly.
	 */
	XBrace _openBrace;
	private XSimpleName _typeName;
	private List _bodyDeclarations;
	XBrace _closeBrace;
}
