/*
 * Adapts a JDT RecordDeclaration into this tree and adds the source tokens JDT does not model. The
 * acceptor callbacks (addSyntaxKeyword, addComma, setOpenParenthesis, setCloseParenthesis, plus
 * the inherited brace setters) receive the concrete tokens. Type parameters, record components and
 * super-interface types are converted from the JDT node only on first access and then cached.
 * accept0 walks everything in source order. The open parenthesis must be delivered before the
 * close one, because setCloseParenthesis links the two and throws if the opener is missing.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.exception.UnexpectedParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeParameter;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IParenthesisAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.core.dom.RecordDeclaration;

/**
 * Record Declaration AST Node
 */
public class XRecordDeclaration extends XAbstractTypeDeclaration 
		implements IXRecordDeclaration, ISyntaxKeywordAcceptor, ICommaAcceptor, IParenthesisAcceptor {
	
	/**
	 * Set by addSyntaxKeyword when the keyword text is "record", or by setTypeKeyword. When there
	 * is no extended modifier keyword, getLocationWithoutJavadoc and getFirstNonWhitespaceToken
	 * read it directly, so it must be set before they are called.
	 */
	private XSyntaxKeyword _recordKeyword;
	/**
	 * Only assigned for the text "implements". It stays null for a record with no implements
	 * clause, and getOptionalImplementsKeyword_2 then returns an empty Optional.
	 */
	private XSyntaxKeyword _optionalImplKeyword;
	/**
	 * Null until getRecordComponents first runs initRecordComponents; after that the same list is
	 * returned on every call.
	 */
	private List<IXSingleVariableDeclaration> _recordComponents;
	/**
	 * May legitimately remain null after creation, for example when the record has no type
	 * parameters and the factory yields nothing. For that reason a separate flag, not a null
	 * check, marks that creation already happened.
	 */
	private XAngleBracketBlock _optionalAngleBracketBlock;
	private XParenthesis _openParenthesis;
	private XParenthesis _closeParenthesis;
	
    /**
     * Filled once by initSuperInterfaceTypes. The companion flag records the conversion, so the
     * list is not rebuilt on later calls.
     */
    private List<IXType> _optionalSuperInterfaceTypes;
	private boolean _isSuperInterfaceTypeSet = false;
	
	/**
	 * Holds commas in the order the acceptor receives them. accept0 pairs the first comma with the
	 * first super-interface type, the second with the second, and so on.
	 */
	private List<IXComma> _optionalSuperInterfaceListCommas = new ArrayList<IXComma>();

	/**
	 * Null until getTypeParameters converts the JDT type parameters; the result is then reused by
	 * createOptionalAngleBracketBlock.
	 */
	private List<IXTypeParameter> _typeParameters;
	
	private boolean _optionalAngleBracketBlockSet = false;

	/**
	 * Constructor.
	 */
	XRecordDeclaration(IXAST ast, XASTNode parent, RecordDeclaration recordDeclaration) {
		super(ast, parent, recordDeclaration);
	}
	
	@Override
	public void addComma(XComma comma) {
		// Every comma handed to this node is appended here, whatever its position in the source.
		// accept0 therefore treats all of them as super-interface separators.
		_optionalSuperInterfaceListCommas.add(comma);
	}

	@Override
	public void addNodeToLeadingWhitespaceAndComment(IXASTNode node) {
		addNodeToLeadingSkipCStyle(node);
	}

	@Override
	public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
		// Keyword text other than "record" or "implements" falls through both branches and is
		// dropped without error.
		if ("record".equals(syntaxKeyword.getKeyword())) {
		    _recordKeyword = syntaxKeyword;
		} else if("implements".equals(syntaxKeyword.getKeyword())) {
			_optionalImplKeyword = syntaxKeyword;
		}
	}
	
	public final List<IXComma> getCommasInOptionalSuperInterfaceList() {
		return this._optionalSuperInterfaceListCommas;
	}

	@Override
	public int getNodeType() {
		return RECORD_DECLARATION;
	}

	public final Optional<IXAngleBracketBlock> getOptionalAngleBracketBlock_2() {
		// Creates the block on the first call only. When the factory produced null, the result is
		// Optional.empty().
		createOptionalAngleBracketBlock();
		return Optional.ofNullable(_optionalAngleBracketBlock);
	}

	public final Optional<IXSyntaxKeyword> getOptionalImplementsKeyword_2() {
		return Optional.ofNullable(_optionalImplKeyword);
	}

    public final RecordDeclaration getRecordDeclaration() {
        return (RecordDeclaration) getASTNode();
    }
    
	@Override
	public final XSyntaxKeyword getRecordKeyword() {
	    return this._recordKeyword;
	}
    
	/**
	 * The list is converted from the JDT node on the first call, and later calls return the same
	 * cached instance.
	 */
	public final List<IXType> superInterfaceTypes() {
		initSuperInterfaceTypes();
		return this._optionalSuperInterfaceTypes;
	}
    
    /**
     * Only subtypes reporting TYPE_DECLARATION are cast and kept; others are dropped. The result is
     * an empty array when none match.
     */
    public final IXTypeDeclaration[] getInnerTypes() {
        List<IXAbstractTypeDeclaration> xAbstractTypeDeclarations = getAllSubTypes();
        List<IXTypeDeclaration> xTypeDeclarations = new ArrayList<>();
        for (IXAbstractTypeDeclaration xAbstractType: xAbstractTypeDeclarations) {
            if (xAbstractType.getNodeType() == TYPE_DECLARATION) {
                xTypeDeclarations.add((IXTypeDeclaration)xAbstractType);
            }
        }
        return xTypeDeclarations.toArray(new IXTypeDeclaration[xTypeDeclarations.size()]);
    }
	
	@Override
	public void setOpenBrace(XBrace openBrace) {
		super.setOpenBrace(openBrace);
	}
	
	/**
	 * Overwrites the record keyword unconditionally, including one already set through
	 * addSyntaxKeyword.
	 */
	public void setTypeKeyword(XSyntaxKeyword keyword) {
		this._recordKeyword = keyword;
	}
	
	// ------------------------------------------------------------------
	// Protected Methods
	// ------------------------------------------------------------------
	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		// Children are visited in source order: javadoc, modifier keyword, "record", name,
		// type-parameter block, parenthesised components, implements clause, then the body braces
		// and declarations. endVisit runs even when visit returns false.
		if (visitor.visit(this)) {
			acceptChild(visitor, getJavadoc(), visit_type);
			// The extended modifier keyword is visited only when the record actually has
			// modifiers.
			if (modifiers().size() > 0) {
				acceptChild(visitor, getOptionalExtendedModifierKeyword(), visit_type);				
			}
			acceptChild(visitor, getRecordKeyword(), visit_type);
			acceptChild(visitor, getName_2(), visit_type);
			// When no angle-bracket block exists, null is passed as the child.
			acceptChild(visitor, (IXASTNode) getOptionalAngleBracketBlock_2().orElse(null), visit_type);
			acceptChild(visitor, getOpenParenthesis(), visit_type);
			acceptChildren(visitor, getRecordComponents(), visit_type);
			acceptChild(visitor, getCloseParenthesis(), visit_type);
			acceptChild(visitor, (IXASTNode) getOptionalImplementsKeyword_2().orElse(null), visit_type);
			Iterator iter = superInterfaceTypes().iterator();
			Iterator commas = getCommasInOptionalSuperInterfaceList().iterator();
			// Super-interface types and commas are interleaved. With types A, B, C and commas c1,
			// c2, the visit order is A c1 B c2 C. Once the commas run out, the remaining types are
			// visited alone, and commas beyond the number of types are never visited.
			while (iter.hasNext()) {
				acceptChild(visitor, (XASTNode)iter.next(), visit_type);
				if (commas.hasNext()) {
					acceptChild(visitor, (XASTNode)commas.next(), visit_type);
				}
			}
			
			acceptChild(visitor, getOpenBrace(), visit_type);
			acceptChildren(visitor, bodyDeclarations(), visit_type);
			acceptChild(visitor, getCloseBrace(), visit_type);
		}
		visitor.endVisit(this);
	}
	
	@Override
    protected RecordPosition parse2(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
        // Consumes no tokens; the incoming position is returned unchanged.
        traceAccessToRemovedMethod();
        return current_position;
    }
	
	@Override
	protected XNodeLocation getLocationWithoutJavadoc() {
		// With no javadoc the node's own location is used. With javadoc, the location starts at
		// the modifier keyword if one exists, otherwise at the record keyword, so the comment is
		// excluded.
		if (getJavadoc() == null) {
			return getLocation();
		}
		return _optionalExtendedModifierKeyword != null
			? _optionalExtendedModifierKeyword.getLocation()
			: _recordKeyword.getLocation();
	}
	
	@Override
	public IXASTNode getFirstNonWhitespaceToken() {
		// The first token is the modifier keyword when present, otherwise the record keyword.
		return _optionalExtendedModifierKeyword != null
			? _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken()
			: _recordKeyword.getFirstNonWhitespaceToken();
	}
	
	@Override
	public IXASTNode getLastNonWhitespaceToken() {
		// The closing brace of the body always ends the declaration.
		return _closeBrace;
	}
	
	@Override
	protected XSimpleName initName() {
		// A null name from the superclass is passed through without setting any flags.
		XSimpleName xSimpleName = super.initName();
		if (xSimpleName == null ) {
			return null;
		}
		// The name is marked as declaring the record before its type flags are set.
		xSimpleName.setDecl(true);
		xSimpleName.setType(true, false, false, false, true);
		return xSimpleName;
	}
	
	@Override
	protected void postParse(XJavaResolver resolver, RecordPosition current_position) {
		XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
	}
	
	// ------------------------------------------------------------------
	// Private Methods
	// ------------------------------------------------------------------
	private void createOptionalAngleBracketBlock() {
		// The flag is tested rather than the block itself, because a null block is a valid result
		// that must not trigger a second factory call.
		if (_optionalAngleBracketBlockSet) {
			return;
		}
		_optionalAngleBracketBlockSet = true;
		_optionalAngleBracketBlock = XFactory.createBracketBlock(this, getTypeParameters());
	}
	
	private void initSuperInterfaceTypes() {
		if(!_isSuperInterfaceTypeSet) {
			// The flag is raised only after the conversion has been assigned.
			_optionalSuperInterfaceTypes = getXAST().getXASTNodeList(this, getRecordDeclaration().superInterfaceTypes());
			_isSuperInterfaceTypeSet = true;				
		}	
	}
	
	private List<IXTypeParameter> getTypeParameters() {
		initTypeParameters();
		return _typeParameters;
	}

	private void initTypeParameters() {
		// Converted on the first call and cached for every later call.
		if (_typeParameters == null) {
			_typeParameters = getXAST().getXASTNodeList(this, getRecordDeclaration().typeParameters());
		}
	}
	
	private void initRecordComponents() {
		if(_recordComponents == null) {
			// Lazily converts the JDT record components into X nodes and keeps them for reuse by
			// getRecordComponents and accept0.
			_recordComponents = getXAST().getXASTNodeList(this, getRecordDeclaration().recordComponents());
		}
	}

	@Override
	public final IXParenthesis getOpenParenthesis() {
		return _openParenthesis;
	}

	@Override
	public final IXParenthesis getCloseParenthesis() {
		return _closeParenthesis;
	}

	@Override
	public void setOpenParenthesis(XParenthesis openParenthesis) {
		this._openParenthesis = openParenthesis;
	}

	@Override
	public void setCloseParenthesis(XParenthesis closeParenthesis) {
		this._closeParenthesis = closeParenthesis;
		// The close parenthesis is stored first. If no open parenthesis was set before, an
		// UnexpectedParseException naming the compilation unit's file is thrown.
		if (this._openParenthesis == null) {
            throw new UnexpectedParseException(
                    MessageFormat.format("Error while processing {0} Corresponding open parenthesis is null! probably invalid token postion!",
                            getXCompilationUnit().getFileName()));
        }
		// Links the pair in both directions, so each parenthesis can report its partner through
		// getCorrespondingCloseScope and getCorrespondingOpenScope.
		this._openParenthesis.setRespondingCloseScope(this._closeParenthesis);
        this._closeParenthesis.setCorrespondingOpenScope(this._openParenthesis);
	}
	
	/**
	 * Public entry that triggers the lazy conversion, which accept0 relies on when visiting
	 * components.
	 */
	public List<IXSingleVariableDeclaration> getRecordComponents() {
		initRecordComponents();
		return this._recordComponents;
	}

}
