/*
 * Wraps a JDT TypeDeclaration (a class or interface, possibly sealed) as an xast node that records
 * every syntax token of its header and body. parse2 reads the source from a RecordPosition in
 * order: Javadoc, modifiers, class/interface keyword, name, type-parameter block, extends, the
 * implements list with commas, the permits list with commas, then the braces and body
 * declarations, advancing the position after each child. Derived children are built on first
 * access and cached behind flags or null checks: superclass type and name, super interfaces,
 * permitted types, type parameters, the angle-bracket block and the default constructor. When a
 * class declares no constructor and its binding has a zero-parameter one, a synthesized default
 * constructor is spliced into the node chain after the open brace and into the body list. accept0
 * then visits children in the same source order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;
import com.ellelia.jtest.parser.util.ParserUtil;
import com.ellelia.jtest.util.EJDKVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Implements the keyword and comma acceptor interfaces so tokens found during parsing can be
 * handed back through addSyntaxKeyword and addComma.
 */
public class XTypeDeclaration extends XAbstractTypeDeclaration implements IXTypeDeclaration, ISyntaxKeywordAcceptor, ICommaAcceptor, IJtestLogger {
    /**
     * Super class or null
     */
    private XName _optionalSuperclassName = null;
    /**
     * Kept apart from the name field because null is a legitimate computed result (no superclass,
     * or no name node found after it); once true, initSuperClass does not search again.
     */
    private boolean _isSuperClassNameSet = false;

    /**
     * List of super interfaces or null (XName)
     */
    private List _superInterfaceNames;
	
    /**
     * class (or interface) keyword (not optional)
     */
    private XSyntaxKeyword _typeKeyword;

    /**
     * "permits" keyword (optional)
     */
    private XSyntaxKeyword _optionalPermitsKeyword;
    /**
     * 'extends' keyword (optional)
     */
    private XSyntaxKeyword _optionalExtendsKeyword;
    /**
     * 'implements' keyword (optional)
     */
    private XSyntaxKeyword _optionalImplKeyword;

    /**
     * Commas between super interface types; parse2 replaces this list with a new one holding only
     * commas that parsed as valid, so it can hold fewer than the number of types minus one.
     */
    private List<XComma> _optionalSuperInterfaceListCommas = new ArrayList<>();
    /**
     * Commas between permitted types, filled the same way as the super interface commas but after
     * the permits keyword.
     */
    private List<IXComma> _optionalPermittedTypedCommasList = new ArrayList<>();

    /**
     * default constructor (only in the case it exists)
     */
    private XDefaultConstructor _xDefaultContructor = null;

    private XAngleBracketBlock _optionalAngleBracketBlock;

    /**
     * Guards initDefaultConstructor so the synthesized constructor is created and inserted at most
     * once, whether it is first reached from parse2, getDefaultContructor or accept0.
     */
    private boolean _bDefaultConstructorSet = false;

    private XType _optionalSuperclassType;
    /**
     * True after the first lookup even when the type has no superclass, so a null superclass type
     * is cached rather than looked up again.
     */
    private boolean _isSuperClassTypeSet = false;
    /**
     * Cache for getInnerTypes; filled on the first call and not refreshed afterwards.
     */
    private IXTypeDeclaration[] _innerTypes;
	private List<IXType> _optionalSuperInterfaceType;
    private List<IXType> _optionalPermittedTypes;
	/**
	 * These two flags let an empty or null lookup result be cached, so the JDT lists are converted
	 * at most once.
	 */
	private boolean _isSuperInterfaceTypeSet = false;
    private boolean _arePermittedTypesSet = false;
    /**
     * Type parameter nodes; null until initTypeParameters builds them, after which even an empty
     * list stops further lookups.
     */
    private List _typeParameters;
    /**
     * Creation is guarded by this flag rather than a null check, so a null block from the factory
     * is cached too.
     */
    private boolean _optionalAngleBracketBlockSet = false;

    /**
     * Package-private; the JDT declaration passed here is what getTypeDeclaration later casts back
     * from getASTNode.
     */
    XTypeDeclaration(IXAST ast, XASTNode parent, TypeDeclaration tdecl) {
        super(ast, parent, tdecl);
    }

    /**
     * Routing depends on arrival order: once a permits keyword has been recorded, each later comma
     * goes to the permitted-types list, so keywords and commas must be delivered in source order.
     * Example: for "implements A, B permits C, D" the first comma lands in the super interface
     * list and the second in the permits list.
     */
    public void addComma(XComma comma) {
        if (_optionalPermitsKeyword != null) {
            _optionalPermittedTypedCommasList.add(comma);
        } else {
            _optionalSuperInterfaceListCommas.add(comma);
        }
    }

    public void addNodeToLeadingWhitespaceAndComment(IXASTNode node) {
        addNodeToLeadingSkipCStyle(node);
    }

    /**
     * Matches on the keyword text; class and interface both fill the type keyword slot, any other
     * text is ignored, and a second keyword of the same kind replaces the first.
     */
    public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
        if ("class".equals(syntaxKeyword.getKeyword())) {
            _typeKeyword = syntaxKeyword;
        } else if ("interface".equals(syntaxKeyword.getKeyword())) {
            _typeKeyword = syntaxKeyword;
        } else if ("extends".equals(syntaxKeyword.getKeyword())) {
            _optionalExtendsKeyword = syntaxKeyword;
        } else if ("implements".equals(syntaxKeyword.getKeyword())) {
            _optionalImplKeyword = syntaxKeyword;
        } else if ( "permits".equals(syntaxKeyword.getKeyword())) {
            _optionalPermitsKeyword = syntaxKeyword;
        }
    }

    /**
     * Resolves this type's binding, asks it for a method binding matching the name and argument
     * strings (searching supertypes when checkHierarchy is true), then returns the declaration
     * among this type's own methods whose binding equals it. The result is null when the type
     * binding is null, no method binding is found, or the found binding belongs to no method
     * declared here, for example one inherited from a supertype.
     */
    public final IXMethodDeclaration findMethod(String name, boolean checkHierarchy, String[] args) {
        IXTypeBinding tb = resolveBinding();
        if (tb != null) {
            IXMethodBinding mb = tb.findMethod(name, args, checkHierarchy);
            if (mb != null) {
                IXMethodDeclaration[] methods = getMethods();
                for (int i = 0; i < methods.length; i ++) {
                    if (mb.equals(methods[i].resolveBinding())) {
                        return methods[i];
                    }
                }
            } else {
                return null;
            }
        }
        return null;
    }

    public final IXMethodDeclaration findMethod(String name, String[] args) {
        return findMethod(name, false, args);
    }

    /**
     * Returns the field itself rather than a copy, so changes made by callers affect what accept0
     * visits.
     */
    public final List getCommasInOptionalSuperInterfaceList() {
        return _optionalSuperInterfaceListCommas;
    }

    public final List<IXComma> getCommasInOptionalPermittedTypesList() {
        return _optionalPermittedTypedCommasList;
    }

    /**
     * Triggers the one-time conversion; when the JDT call throws, the result is an empty list
     * rather than null.
     */
    public List<IXType> permittedTypes() {
        initPermittedTypes();
        return _optionalPermittedTypes;
    }

    /**
     * Builds the default constructor on the first call from the current body declarations; later
     * calls return the cached value, which stays null when a constructor is declared, the type is
     * an interface, or no zero-parameter constructor binding exists.
     */
    public XDefaultConstructor getDefaultContructor() {
        initDefaultConstructor(isDefaultConstructorPresent(bodyDeclarations()), getName_2());
        return _xDefaultContructor;
    }
    
	public final IXTypeDeclaration[] getInnerTypes() {
		if (_innerTypes == null){
			_innerTypes = new IXTypeDeclaration[0]; // initialization in the case that types are not found
			// The result may include this declaration itself, which is removed before conversion;
			// a null result leaves the empty array in place.
			List nodes = findSubNodes(new int[]{TYPE_DECLARATION});
	        if (nodes != null){
	        	nodes.remove(this); // remove this type declaration
	        	_innerTypes = (IXTypeDeclaration[])nodes.toArray(new IXTypeDeclaration[nodes.size()]);
	        }
		}
		return _innerTypes;
    }
    

    public int getNodeType() {
        return TYPE_DECLARATION;
    }

    /**
     * Builds the block from the type parameters on the first call, then returns the cached value.
     */
    public final XAngleBracketBlock getOptionalAngleBracketBlock() {
        createOptionalAngleBracketBlock();
        return _optionalAngleBracketBlock;
    }

    public final XSyntaxKeyword getOptionalExtendsKeyword() {
        return _optionalExtendsKeyword;
    }

    public final XSyntaxKeyword getOptionalImplementsKeyword() {
        return _optionalImplKeyword;
    }

    public Optional<IXSyntaxKeyword> getOptionalPermitsKeyword() {
        return Optional.ofNullable(_optionalPermitsKeyword);
    }

    /**
     * The name is found by walking the node chain forward from the superclass type node; see
     * initSuperClass.
     */
    public XName getSuperclass() {
        initSuperClass();
        return _optionalSuperclassName;
    }

    public final XType getSuperclassType() {
        initSuperClassType();
        return _optionalSuperclassType;
    }

    public final TypeDeclaration getTypeDeclaration() {
        return (TypeDeclaration)getASTNode();
    }

    public final XSyntaxKeyword getTypeKeyword() {
        return _typeKeyword;
    }

    /**
     * Returns the type declarations (not enums or other kinds) among the sub types of this type
     * 
     * @return <code>IXTypeDeclaration</code> array
     */
    public final IXTypeDeclaration[] getTypes() {
        List<IXAbstractTypeDeclaration> xAbstractTypeDeclarations = getAllSubTypes();
        List<IXTypeDeclaration> xTypeDeclarations = new ArrayList<>();
        for (IXAbstractTypeDeclaration xAbstractType: xAbstractTypeDeclarations) {
            if (xAbstractType.getNodeType() == TYPE_DECLARATION) {
                xTypeDeclarations.add((IXTypeDeclaration) xAbstractType);
            }
        }

        return xTypeDeclarations.toArray(new IXTypeDeclaration[xTypeDeclarations.size()]);
    }
    
    public final boolean isInterface() {
        return getTypeDeclaration().isInterface();
    }

    public boolean isSealed() {
        return XModifierUtil.isSealed(getModifiers());
    }

    public boolean isNonSealed() {
        return XModifierUtil.isNonSealed(getTypeDeclaration().getModifiers());
    }

    /**
     * If the default constructor already exists, its zero-length location is recomputed to sit
     * right after the new brace; otherwise a later creation uses the brace directly.
     */
    public void setOpenBrace(XBrace openBrace) {
    	super.setOpenBrace(openBrace);
    	if (_xDefaultContructor == null) return;
    	
    	XNodeLocation location = getDefaultConstructorLocation(getNodeToCalcDefConstructorLocation());
    	_xDefaultContructor.setLocation(location);
    }

    public void setTypeKeyword(XSyntaxKeyword keyword) {
    	this._typeKeyword = keyword;
    }

    /**
     * Names are gathered by walking forward from each super interface type node; see
     * initSuperInterfaces.
     */
    public List superInterfaces() {
        initSuperInterfaces();
        return _superInterfaceNames;
    }

    public final List<IXType> superInterfaceTypes() {
        initSuperInterfaceTypes();
        return _optionalSuperInterfaceType;
    }

    public final List typeParameters() {
        initTypeParameters();
        return _typeParameters;
    }

    /**
     * Children are visited in source order so a visitor sees tokens as they appear in the text;
     * endVisit is called even when visit returns false.
     */
    protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
        boolean visitChildren = visitor.visit(this);
        if (visitChildren) {
            acceptChild(visitor, getJavadoc(), visit_type);
            // The modifier keyword is visited only when the declaration has modifiers, matching
            // parse2, which parses it only in that case.
            if (modifiers().size() > 0){
            	acceptChild(visitor, getOptionalExtendedModifierKeyword(), visit_type);
            }
            acceptChild(visitor, getTypeKeyword(), visit_type);
            acceptChild(visitor, getName_2(), visit_type);
            acceptChild(visitor, getOptionalAngleBracketBlock(), visit_type);
            acceptChild(visitor, getOptionalExtendsKeyword(), visit_type);
            acceptChild(visitor, getSuperclassType(), visit_type);
            acceptChild(visitor, getOptionalImplementsKeyword(), visit_type);
            // super interfaces
            Iterator iter = superInterfaceTypes().iterator();
            Iterator commas = getCommasInOptionalSuperInterfaceList().iterator();
            // Pairs each type with the comma after it: with types A, B, C and commas c1, c2 the
            // order is A c1 B c2 C; if a comma was dropped as invalid, the remaining commas shift
            // earlier and the last types are visited without one.
            while (iter.hasNext()){
            	acceptChild(visitor, (XASTNode)iter.next(), visit_type);
            	if (commas.hasNext()) {
                    acceptChild(visitor, (XASTNode)commas.next(), visit_type); // super interface list commas (if any)
                }
            }
            acceptPermittedTypes(visitor, visit_type);
            acceptChild(visitor, getOpenBrace(), visit_type);
            // Must run before the body declarations are visited so the synthesized constructor, if
            // any, is already at index 0 of bodyDeclarations and is visited with them.
            getDefaultContructor(); // need to invoke this function to initialize the member
            acceptChildren(visitor, bodyDeclarations(), visit_type);
            acceptChild(visitor, getCloseBrace(), visit_type);
        }
        visitor.endVisit(this);        
    }

    private void acceptPermittedTypes(XASTVisitor visitor, final IXNode.VisitType visit_type) {
        // Visits the permits keyword, then each permitted type followed by its comma, with the
        // same pairing as the super interface loop in accept0.
        acceptChild(visitor, (IXASTNode) getOptionalPermitsKeyword().orElse(null), visit_type);
        // permitted types
        Iterator<IXType> iter = permittedTypes().iterator();
        Iterator<IXComma> commas = getCommasInOptionalPermittedTypesList().iterator();
        while (iter.hasNext()){
            acceptChild(visitor, iter.next(), visit_type);
            if (commas.hasNext()) {
                acceptChild(visitor, commas.next(), visit_type);
            }
        }
    }

    @Override
    protected RecordPosition parse2(final XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {    
        traceAccessToRemovedMethod();
    	// Overwritten by the body declaration check before it is read.
    	boolean has_default_constructor = true;
    	boolean update_local_class_pos = false;

        // Javadoc
        if (getJavadoc() != null) {
            // Only local type declarations are checked; for other types the Javadoc is parsed
            // whenever it exists.
            if (isLocalTypeDeclaration() && (current_position.getNextPosition() != getJavadoc().getStartPosition())){
                // Do not parse the javadoc of a local class whose javadoc position no longer matches
                // the current position (e.g. tokens were removed before it).
                // Skip this element and mark to update local class start position
                update_local_class_pos = true;
                
                setJavadocToNull(); // set Javadoc to null and update the internal properties 
            } else {
                // Each parse call returns the position after the consumed child; passing it along
                // is what keeps tokens in source order.
                current_position = parse(resolver, getJavadoc(), this, current_position, null, false, false, -1);
            }
        }

        // extended modifiers keywords
		if (modifiers().size() > 0){
			// Modifiers are parsed as one extended keyword node built from both the modifier list
			// and the modifier flags.
			_optionalExtendedModifierKeyword = XKeywordParser.parseXExtendedModifierKeyword(resolver, current_position, this, modifiers(), getModifiers());
	        if (_optionalExtendedModifierKeyword != null && _optionalExtendedModifierKeyword.isValid()){	        	
	        	_optionalExtendedModifierKeyword.setTypeBinding(resolveBinding());
	        }
			// Update start position for local class (XTypeDeclarationStatement and XTypeDeclaration)
			if (update_local_class_pos){
				// With the Javadoc dropped, the start of this node moves to the first modifier
				// token, and an enclosing type declaration statement gets the same start so both
				// nodes agree.
				getLocation().setStartLocation(
						    _optionalExtendedModifierKeyword.getStartPosition(), 
							_optionalExtendedModifierKeyword.getStartLine(),
							_optionalExtendedModifierKeyword.getStartColumn(),
							_optionalExtendedModifierKeyword.getStartRealColumn(), true);
				IXASTNode parent = getParent();
				if (parent != null && parent.getNodeType() == TYPE_DECLARATION_STATEMENT){
					XTypeDeclarationStatement tdstat = (XTypeDeclarationStatement)parent;
					tdstat.getLocation().setStartLocation(
						    _optionalExtendedModifierKeyword.getStartPosition(), 
							_optionalExtendedModifierKeyword.getStartLine(),
							_optionalExtendedModifierKeyword.getStartColumn(),
							_optionalExtendedModifierKeyword.getStartRealColumn(), true);
					
				}
			}
		}

        // class or interface keyword
        String type_str = isInterface() ? "interface" : "class";
        // The keyword text comes from the JDT interface flag, not from the source, so the parser
        // looks for exactly that word at the current position.
        _typeKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, type_str);
        if (_typeKeyword != null && _typeKeyword.isValid()){
            _typeKeyword.setTypeBinding(resolveBinding());
            // Update start position for local class (XTypeDeclarationStatement and XTypeDeclaration)
            if (update_local_class_pos && _optionalExtendedModifierKeyword == null){
            	getLocation().setStartLocation(_typeKeyword.getStartPosition(), _typeKeyword.getStartLine(),
        				                       _typeKeyword.getStartColumn(), _typeKeyword.getStartRealColumn(), true);
                IXASTNode parent = getParent();
                if (parent != null && parent.getNodeType() == TYPE_DECLARATION_STATEMENT){
                	XTypeDeclarationStatement tdstat = (XTypeDeclarationStatement)parent;
                	tdstat.getLocation().setStartLocation(_typeKeyword.getStartPosition(), _typeKeyword.getStartLine(),
                			                              _typeKeyword.getStartColumn(), _typeKeyword.getStartRealColumn(), true);                	
                }
            }
        }
        // Type name
        XSimpleName type_name = getName_2();
        if (type_name != null) {
            // Marks the name as a declaration and as a type, passing whether the declaration is an
            // interface, before it is parsed.
            type_name.setDecl(true);
            type_name.setType(true, false, false, getTypeDeclaration().isInterface(), false);
            current_position = parse(resolver, type_name, this, current_position, null, false, false, -1);
        }            

        // Angle bracket block
        createOptionalAngleBracketBlock();

        // "extends" keyword
        List ilist = superInterfaceTypes();
        if (getSuperclassType() != null || getTypeDeclaration().isInterface() &&
                ilist != null && ilist.size() > 0) {
            _optionalExtendsKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "extends");
            if (_optionalExtendsKeyword != null && _optionalExtendsKeyword.isValid()){
                _optionalExtendsKeyword.setTypeBinding(resolveBinding());
            }
            // An interface has no superclass type, so for it only the keyword is consumed here;
            // its extended types are parsed by the super interface loop below.
            XType super_class = getSuperclassType();
            if (super_class != null) {
                current_position = parse(resolver, super_class, this, current_position, null, false, false, -1);
            }
        }

        // "implements" keyword
        if (!getTypeDeclaration().isInterface() && ilist != null && ilist.size() > 0) {
            _optionalImplKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "implements");
            if (_optionalImplKeyword != null && _optionalImplKeyword.isValid()){
                _optionalImplKeyword.setTypeBinding(resolveBinding());
            }
        }
        
        // "Super interface types and commas (if any)"
        if (ilist != null && ilist.size() > 0) {
            int len = ilist.size();
            // Replaces any commas recorded earlier, so only commas found in this pass remain.
            _optionalSuperInterfaceListCommas = new ArrayList<>();
            for (int i = 0; i < len; i ++) {
                XASTNode super_interface = (XASTNode)ilist.get(i);
                current_position = parse(resolver, super_interface, this, current_position, null, false, false, -1);
                // Commas are sought only between entries: three interfaces give at most two comma
                // parses, and a null or invalid comma is not recorded.
                if (i + 1 < len) { // still have super interface left
                    XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, this, false);
                    if (comma != null && comma.isValid()){
                        comma.setTypeBinding(resolveBinding());
                        _optionalSuperInterfaceListCommas.add(comma);
                    }
                }
            }
        }

        // "permits" keyword
        List<IXType> permittedTypes = permittedTypes();
        if (permittedTypes != null && permittedTypes.size() > 0) {
            // Parsed only when the JDT declaration lists permitted types, so a sealed type without
            // a permits clause has no keyword here.
            _optionalPermitsKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "permits");
            if (_optionalPermitsKeyword != null && _optionalPermitsKeyword.isValid()){
                _optionalPermitsKeyword.setTypeBinding(resolveBinding());
            }
        }

        // "Permitted types and commas (if any)"
        if (permittedTypes != null && permittedTypes.size() > 0) {
            int numberOfPermittedTypes = permittedTypes.size();
            // Replaces earlier commas the same way as the super interface list; three permitted
            // types give at most two commas.
            _optionalPermittedTypedCommasList = new ArrayList<>();
            for (int i = 0; i < numberOfPermittedTypes; i ++) {
                XASTNode permittedType = (XASTNode) permittedTypes.get(i);
                current_position = parse(resolver, permittedType, this, current_position, null, false, false, -1);
                if (i + 1 < numberOfPermittedTypes) { // still have permitted types left
                    XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, this, false);
                    if (comma != null && comma.isValid()){
                        comma.setTypeBinding(resolveBinding());
                        _optionalPermittedTypedCommasList.add(comma);
                    }
                }
            }
        }

        // Open brace
        _openBrace = XSymbolParser.parseXBrace(resolver, current_position, this, this, true, true);
        if (_openBrace != null && _openBrace.isValid()){
            _openBrace.setTypeBinding(resolveBinding());
        }

        // Body declarations
        List<XASTNode> bodies = bodyDeclarations();
        int current_len = bodies.size();   
        // Computed from the list as it stands before the loop; true when no member is a
        // constructor declaration.
        has_default_constructor = isDefaultConstructorPresent(bodies);
        // Parsing a member can grow the body list; offset is the number of entries the last parse
        // added and is added to i besides the normal increment. Example: with three members, if
        // parsing index 0 adds one entry, offset is 1, i becomes 0 + 1 + 1 = 2, and index 1 is not
        // parsed by this loop.
        for (int i = 0, offset = 0; i < bodies.size(); i = i + offset, i ++){
            XASTNode n = bodies.get(i);
            current_position = parse(resolver, n, _openBrace, current_position, null, false, false, -1);
            offset = bodies.size() - current_len;
            current_len = bodies.size();
        }

        // Close brace
        _closeBrace = XSymbolParser.parseXBrace(resolver, current_position, this, _openBrace, false, true);
        if (_closeBrace != null && _closeBrace.isValid()){
            _closeBrace.setTypeBinding(resolveBinding());
        }
        
        // Default constructor
        initDefaultConstructor(has_default_constructor, type_name);
        
        return current_position;
    }


    protected XNodeLocation getLocationWithoutJavadoc() {
        if (getJavadoc() == null) return getLocation();
        // With a Javadoc, the location of the first token after it is used: the modifier keyword
        // if one was parsed, otherwise the class or interface keyword.
        return (_optionalExtendedModifierKeyword != null) ? _optionalExtendedModifierKeyword.getLocation() : _typeKeyword.getLocation();
    }

    /**
     * Returns the first token of this type declaration (could be extended modifier keyword,
     * class/interface keyword)
     * @return the first token or comment.
     */
    public IXASTNode getFirstNonWhitespaceToken(){
    	return (_optionalExtendedModifierKeyword != null) ? _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken() : _typeKeyword.getFirstNonWhitespaceToken();
    }

    /**
     * Returns the last token of this type declaration (the close brace)
     * @return the last token.
     */
    public IXASTNode getLastNonWhitespaceToken(){
    	return _closeBrace;
    }

    /**
     * Applies the same declaration and type marking as parse2, so a name obtained before parsing
     * already carries it.
     */
    protected XSimpleName initName() {
        XSimpleName xSimpleName = super.initName();
        if (xSimpleName == null) {
            return null;
        }
        xSimpleName.setDecl(true);
        xSimpleName.setType(true, false, false, getTypeDeclaration().isInterface(), false);
        return xSimpleName;
    }

    /**
     * Suppression annotations are checked through the extended modifier keyword set in parse2, so
     * this must follow parse2.
     */
    protected void postParse(final XJavaResolver resolver, final RecordPosition current_position) {        
        // check suppression annotations
        XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
    }
    
    private void createOptionalAngleBracketBlock() {
        if (_optionalAngleBracketBlockSet) return;
        _optionalAngleBracketBlockSet = true;
        _optionalAngleBracketBlock = XFactory.createBracketBlock(this, typeParameters());
    }

    /**
     * Falls back to the declaration itself when no open brace has been parsed; setOpenBrace later
     * relocates the constructor.
     */
    private INode getNodeToCalcDefConstructorLocation() {
        return _openBrace == null ? this : _openBrace;
    }

    /**
     * The flag is set first, so even when no constructor is created the check is not repeated.
     */
    private void initDefaultConstructor(boolean bHasDefaultConstructor, XSimpleName typeName){
    	if (_bDefaultConstructorSet) 	return;   
    	_bDefaultConstructorSet = true;    	

        // Java default constructor
    	if (bHasDefaultConstructor && !getTypeDeclaration().isInterface()){
            IXMethodBinding default_mb = null;
            IXTypeBinding tb = resolveBinding();
            // Without a usable binding no zero-parameter constructor can be found, and no node is
            // created.
            if (!XASTNodeUtil.isNullBinding(tb)) {
                IXMethodBinding[] mbs = tb.getDeclaredMethods();
                for (int i = 0; i < mbs.length; i ++) {
                    // The first declared constructor binding with no parameters is taken as the
                    // implicit one; if none is found, nothing is created.
                    if (mbs[i].isConstructor() &&
                            mbs[i].getParameterTypes().length == 0) {
                       default_mb = mbs[i];
                       break;
                    }
                }
            }
            if (default_mb != null) {
                _xDefaultContructor = new XDefaultConstructor(getXAST(), this, getDefaultConstructorLocation(getNodeToCalcDefConstructorLocation()));
                _xDefaultContructor.setMethodBinding(default_mb);
                _xDefaultContructor.setName(typeName);                            
                
                // Splices the node into the doubly linked chain so it reads brace, constructor,
                // then whatever previously followed the brace.
                if (_openBrace != null){
                	// Insert the default constructor into the node chain right after the open brace
                	XASTNode next = _openBrace.getNextNode();
                	_openBrace.setNextNode(_xDefaultContructor);
                	XJavaResolver.setPreviousNode(_xDefaultContructor, _openBrace);
                	_xDefaultContructor.setNextNode(next);
                	XJavaResolver.setPreviousNode(next, _xDefaultContructor);	
                }                
                List body_decl = bodyDeclarations();
                // Index 0 puts it before every declared member, matching its place right after the
                // open brace.
                body_decl.add(0, _xDefaultContructor);
            }
        }
        
    }
    
    private void initSuperClass() {
        if (!_isSuperClassNameSet) {
            XType type = getSuperclassType();
            if (type != null) {
                IXASTNode next = type.getNextNode();
                // Skips any nodes that are not names until the first name after the type node, or
                // the end of the chain.
                while (next != null && !(next instanceof IXName)) {
                    next = next.getNextNode();
                }
                // node could be null if there are parse (syntax) errors occurred
                if (next != null) {
                    _optionalSuperclassName = (XName)next;
                    // For a qualified name, the superclass flag is set on the node from getName_2
                    // rather than on the qualified node itself.
                    if (_optionalSuperclassName.isQualifiedName()) {
                        ((XQualifiedName) _optionalSuperclassName).getName_2().setSuperClassDecl(true); 
                    } else {
                        ((XSimpleName) _optionalSuperclassName).setSuperClassDecl(true); 
                    }
                }
            }
            _isSuperClassNameSet = true;
        }
    }

    private void initSuperClassType() {
        if (!_isSuperClassTypeSet) {           
            // Maps the JDT superclass type to its xast counterpart once; the flag caches a null
            // result too.
            _optionalSuperclassType = (XType)getXAST().getXASTNode(this, getTypeDeclaration().getSuperclassType());
            _isSuperClassTypeSet = true;
        }
    }

    /**
     * Each super interface type contributes the first name node that follows it in the chain; a
     * type with no name after it is left out, so this list can be shorter than the list of types.
     */
    private void initSuperInterfaces() {
        if (_superInterfaceNames == null) {
            _superInterfaceNames = new ArrayList();
            List super_interface_types = superInterfaceTypes();
            Iterator iter = super_interface_types.iterator();
            while (iter.hasNext()) {
                XType interface_type = (XType)iter.next();
                IXASTNode next = interface_type.getNextNode();
                while (next != null && !(next instanceof IXName)) {
                    next = next.getNextNode();
                }
                if (next != null) { // could be null if there are parse errors
                    IXName interface_name = (IXName)next; 
                    // As for the superclass, a qualified name gets the flag on its getName_2 node.
                    if (interface_name.isQualifiedName()) {
                        ((XQualifiedName) interface_name).getName_2().setImplementedInterfaceDecl(true); 
                    } else {
                        ((XSimpleName) interface_name).setImplementedInterfaceDecl(true); 
                    }
                    _superInterfaceNames.add(interface_name);
                }
            }
        }
    }

    private void initSuperInterfaceTypes() {
    	if (!_isSuperInterfaceTypeSet) {
    		// Converts the JDT super interface types once; the flag makes later calls return the
    		// cached list.
    		_optionalSuperInterfaceType = getXAST().getXASTNodeList(this, getTypeDeclaration().superInterfaceTypes());
    		_isSuperInterfaceTypeSet = true;
    	}
    }

    @SuppressWarnings("unchecked")
    private void initPermittedTypes() {
        if (_arePermittedTypesSet) {
            return;
        }
        // The JDT permittedTypes call can throw; the failure is logged only when the source level
        // is JDK 16 or later, and in every failure case an empty list is used.
        try {
            _optionalPermittedTypes = getXAST().getXASTNodeList(this, getTypeDeclaration().permittedTypes());
        } catch (Exception e) {
            if (!ParserUtil.isSourceLevelLessThan(this, EJDKVersion.JDK16)) {
                error(e);
            }

            _optionalPermittedTypes = new ArrayList<>();
        }
        _arePermittedTypesSet = true;
    }
    
    private void initTypeParameters() {
        if (_typeParameters == null) {
            // Converts the JDT type parameters once; later calls return the same list.
            _typeParameters = getXAST().getXASTNodeList(this, getTypeDeclaration().typeParameters());
        }
    }

    /**
     * Builds a zero-length location just past the given node, copying its lines and columns.
     * Example: for a brace ending at offset 120, start and end are both 121 with length 0.
     */
    private static XNodeLocation getDefaultConstructorLocation(INode node){
        // placed right after the given node
        return new XNodeLocation(node.getEndPosition() + 1, true,
                     node.getEndPosition() + 1, true,
                     0, true,
                     node.getStartLine(), true, // start line
                     node.getEndLine(), true, // end line
                     node.getStartColumn(), true, // start column
                     node.getEndColumn(), true, // end column
                     node.getStartRealColumn(), true, // start real column
                     node.getEndRealColumn(), true); // end real column
    }

    /**
     * Returns false at the first constructor declaration found and true otherwise, including for
     * an empty body list.
     */
    private static boolean isDefaultConstructorPresent(List<XASTNode> bodies){
    	for (XASTNode n : bodies){
    		if (n.getNodeType() == METHOD_DECLARATION){
    			IXMethodDeclaration	mdecl = (IXMethodDeclaration)n;
    			if (mdecl.isConstructor()){
    				return false;
    			}
    		}
    	}
    	return true;
    }

}
