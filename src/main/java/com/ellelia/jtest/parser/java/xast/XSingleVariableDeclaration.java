/*
 * Wraps a JDT SingleVariableDeclaration and exposes its modifiers, type, varargs token, name,
 * extra dimension brackets and optional "=" initializer as X nodes. Most children are resolved
 * lazily from the JDT node on first access. parse1 walks the source tokens in declaration order
 * and attaches variable bindings to valid modifier, bracket and operator tokens; accept0 visits
 * the children in that same order. The bracket lists are filled either by parse1 or through
 * setOpenBracket and setCloseBracket. The first and last token getters rely on what parsing
 * stored.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.java.xast.acceptors.IBracketAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IVarargsAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * A single variable declaration such as a method parameter or a catch parameter. Its node type is
 * SINGLE_VARIABLE_DECLARATION.
 */
public class XSingleVariableDeclaration extends XVariableDeclaration
        implements IXSingleVariableDeclaration, IOperatorAcceptor, IBracketAcceptor,
                   IVarargsAcceptor {

    XSingleVariableDeclaration(IXAST ast,XASTNode parent, SingleVariableDeclaration param) {
        super(ast, parent, param);
        _index = 0;

        //Make sure that start position of the single variable variable is not
        //smaller than the start position of the node type. Cut out modifiers here.
        int nodeStartPos = this.getStartPosition();
        int typeStartPos = getType().getStartPosition();
        // The start moves only when the parent also starts after it. For example, with the node at
        // 40, the type at 48 and the parent at 45, the start becomes 48 and a warning is logged;
        // with the parent at 30, nothing changes.
        if(nodeStartPos < typeStartPos && getParent() != null && getParent().getStartPosition() > nodeStartPos) {
            this.getLocation().setStartPosition(typeStartPos,true);
            this.warn(
              String.format("Fixing invalid node start position for '%s'): %d -> %d",this, nodeStartPos, typeStartPos));
        }
    }


    /**
     * Set through setParameterIndex; 0 until then.
     */
    private int _index;

    private XSimpleName _variableName = null;
    private XType _type = null;
    private XExpression _optionalInitializer = null;
    /**
     * A separate flag is needed because a null initializer is a valid result and must not trigger
     * a new lookup on every call.
     */
    private boolean _isInitializerSet = false;
    
    @SuppressWarnings("unused")
    @Deprecated
    private IXModifierKeyword _optionalModifierKeyword;
    /**
     * Bracket tokens for extra dimensions such as `int a[][]`. When there are extra dimensions,
     * parse1 replaces both lists, dropping entries that the setters added earlier.
     */
    private List<XBracket> _optionalOpenBracket = new ArrayList<XBracket>();
    private List<XBracket> _optionalCloseBracket = new ArrayList<XBracket>();
    private XOperator _optionalOperator;

    private XExtendedModifierKeyword _optionalExtendedModifierKeyword;
    /**
     * Volatile, with double-checked locking in the getter, so the keyword is created once even
     * when threads race; parse1 also sets it so the getter keeps the parsed keyword.
     */
    private volatile boolean _optionalExtendedModifierKeywordSet = false;
    private List _modifierList;
    private XVarargs _optionalVarargs;
    
    /**
     * Null until first requested at JLS8 or later, then filled once under the same double-checked
     * locking.
     */
    private volatile List<IXAnnotation> _varArgsAnnotation;

    public final int getExtraDimensions(){
        return getSingleVariableDeclaration().getExtraDimensions();
    }

    /**
     * Highlights only the variable's name; returns null when no name node is resolved.
     */
    public final INodeLocation getHighlightPosition(){
        XSimpleName xSimpleName = getName_2();
        if(xSimpleName == null){
            return null;
        }
        return xSimpleName.getHighlightPosition();
    }

    public final int getIndex() {
        return _index;
    }

    public final XExpression getInitializer() {
        initInitializer();
        return _optionalInitializer;
    }

    public final int getModifiers() {
        return getSingleVariableDeclaration().getModifiers();
    }

    public final XSimpleName getName_2() {
        initName();
        return _variableName;
    }

    public int getNodeType() {
    	return  SINGLE_VARIABLE_DECLARATION;
    }

    public final XOperator getOptionalAssignmentOperator() {
        return _optionalOperator;
    }

    public final List<XBracket> getOptionalCloseBrackets() {
        return _optionalCloseBracket;
    }

    /**
     * The factory gets both the modifier nodes and the modifier flags. Its result may be null, and
     * that null is cached too because the flag is set either way.
     */
    public final XExtendedModifierKeyword getOptionalExtendedModifierKeyword() {
        if (!_optionalExtendedModifierKeywordSet) {
            synchronized(this) {
                if (!_optionalExtendedModifierKeywordSet) {
                    _optionalExtendedModifierKeyword = XFactory.createExtendedModifierKeyword(getXAST(),modifiers(), this, getModifiers());
                    _optionalExtendedModifierKeywordSet = true;
                }
            }
        }
        return _optionalExtendedModifierKeyword;
    }

    public final List<XBracket> getOptionalOpenBrackets() {
        return _optionalOpenBracket;
    }

    public void setOpenBracket(XBracket xBracket){
    	_optionalOpenBracket.add(xBracket);
    }
    public void setCloseBracket(XBracket xBracket){
    	_optionalCloseBracket.add(xBracket);
    }    
    
    public final XVarargs getOptionalVarargs() {
        return _optionalVarargs;
    }

    public void setVarargs(XVarargs varrgs) {
        _optionalVarargs = varrgs;
    }
    public final String getOutputString() {
        return getName_2().getIdentifier();
    }

    public final SingleVariableDeclaration getSingleVariableDeclaration() {
        return (SingleVariableDeclaration)getASTNode();
    }

    public final XType getType() {
        initType();
        return _type;
    }

    public final boolean isVarargs() {
        return getSingleVariableDeclaration().isVarargs();
    }

    public final List modifiers() {
        initModifiers();
        return _modifierList;
    }

    public void setOperator(XOperator operator){
        _optionalOperator = operator;
    }

    final void setParameterIndex( int index) {
        _index = index;
    }

    protected void accept0(XASTVisitor visitor, IXNode.VisitType visitType) {
        boolean visitChildren = visitor.visit(this);
        if (visitChildren){
            if (getOptionalExtendedModifierKeyword() != null){
                acceptChild(visitor,getOptionalExtendedModifierKeyword(), visitType);
            }
            acceptChild(visitor,getType(), visitType);
            acceptChildren(visitor,getVarArgsAnnotation(), visitType);
            acceptChild(visitor,getOptionalVarargs(), visitType);
            acceptChild(visitor,getName_2(), visitType);
            // From JLS8 on, extra dimensions are nodes of their own from extraDimensions(); below
            // JLS8 they are the bracket tokens stored by parsing.
            if(!getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
				acceptChildren(visitor, extraDimensions(), visitType);
            } else {
                int dim = getExtraDimensions();
                if (dim > 0){
                    List<XBracket> open = getOptionalOpenBrackets();
                    List<XBracket> close = getOptionalCloseBrackets();
                    // Open and close brackets are visited in pairs, one pair per dimension. The
                    // size checks cover brackets that were not valid and so were not stored; with
                    // 2 dimensions and only one valid close bracket, the second pair visits only
                    // its open bracket.
                    for (int i = 0; i < dim; i++) {
                    	if (i < open.size())
                    		acceptChild(visitor, open.get(i), visitType);
                    	if (i < close.size())
                    		acceptChild(visitor, close.get(i), visitType);
                    }
                }
            }
            // The "=" operator is visited only together with an initializer.
            if(getInitializer() != null){
                acceptChild(visitor,getOptionalAssignmentOperator(), visitType);
                acceptChild(visitor,getInitializer(), visitType);
            }
        }
        visitor.endVisit(this);
    }

    public List<IXAnnotation> getVarArgsAnnotation() {
    	// Below JLS8 this returns null without consulting the JDT node.
    	if(getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
    		return null;
    	}
    	if(_varArgsAnnotation == null) {
    		synchronized(this) {
				if (_varArgsAnnotation == null)
					_varArgsAnnotation = getXAST().getXASTNodeList(this,
							getSingleVariableDeclaration()
									.varargsAnnotations());
			}
    	}
    	return _varArgsAnnotation;
    }
    
    protected RecordPosition parse1(XJavaResolver resolver, RecordPosition position)throws InvalidSyntaxException{
        traceAccessToRemovedMethod();

        // Modifiers are parsed only when present; setting the flag stops
        // getOptionalExtendedModifierKeyword from building a second keyword later.
        if(modifiers().size() > 0){
            _optionalExtendedModifierKeyword = XKeywordParser.parseXExtendedModifierKeyword(resolver, position, this,
                                                                                      modifiers(),
                                                                                      getModifiers());
            _optionalExtendedModifierKeywordSet = true;
            if( _optionalExtendedModifierKeyword != null &&  // we can have modifiers in varDecl
            	_optionalExtendedModifierKeyword.isValid()){
                _optionalExtendedModifierKeyword.setVariableBinding(resolveBinding());
            }
        }

        // The steps follow the source text: modifiers, type, varargs token, name, brackets, then
        // "=" and the initializer.
        position = parse( resolver,getType(), this, position, null, false, false, -1);
        if(isVarargs()){
            _optionalVarargs = XSymbolParser.parseXVarargs(resolver, position, this, this);
        }

        XSimpleName param_name = getName_2();
        if(param_name != null){
            param_name.setDecl(true);

            position = parse(resolver,param_name, this, position, null, false, false, -1);
            // skip an intermediate node (type -134) to reach the enclosing one
            IXASTNode parent = getParent();
            if(parent != null && parent.getNodeType() == -134){
                parent = parent.getParent();
            }
            if(parent != null && parent.getNodeType() == CATCH_CLAUSE){
                param_name.setCatchExceptionDecl(true);
            }
        }
        int extra_dim = getExtraDimensions();
        if (extra_dim > 0) {
            // Fresh lists drop any brackets stored earlier, so parsing again does not duplicate
            // them.
            _optionalOpenBracket = new ArrayList<XBracket>() ;
            _optionalCloseBracket = new ArrayList<XBracket>() ;
            for (int i = 0; i < extra_dim; i++) {
                XBracket o = XSymbolParser.parseXBracket(resolver, position, this, this, true, false);
                if(o != null && o.isValid()){
                    o.setVariableBinding(resolveBinding());
                    _optionalOpenBracket.add(o);
                }
                // The close bracket is parsed with the open bracket o passed in, and o may be null
                // when no open bracket was found.
                XBracket c = XSymbolParser.parseXBracket(resolver, position, this, o, false, false);
                if(c != null && c.isValid()){
                    c.setVariableBinding(resolveBinding());
                    _optionalCloseBracket.add(c);
                }
            }
        }

        // The operator is looked for only when the JDT node has an initializer, and it is parsed
        // before the initializer expression because it comes first in the source.
        if(getInitializer() != null) {
            _optionalOperator = XSymbolParser.parseXOperator(resolver, position, this, this, "=");
            if(_optionalOperator != null && _optionalOperator.isValid()){
                _optionalOperator.setVariableBinding(resolveBinding());
            }

            position = parse(resolver, getInitializer(), this, position, null, false, false, -1);
        }

        return position;
    }

    /**
     * Reads the field, not the lazy getter, so the modifier keyword counts only once parse1 or
     * getOptionalExtendedModifierKeyword has stored it; otherwise the type's first token is used.
     */
    public IXASTNode getFirstNonWhitespaceToken(){
         return _optionalExtendedModifierKeyword != null ? _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken()
                                                   : getType().getFirstNonWhitespaceToken();
    }
    /**
     * For `int a[] = x` the last token comes from the initializer, for `int a[]` it is the last
     * close bracket, and for `int a` it is the name.
     */
    public IXASTNode getLastNonWhitespaceToken() {
        if (getInitializer()!= null) {
            return getInitializer().getLastNonWhitespaceToken();
        }
        if (_optionalCloseBracket != null && _optionalCloseBracket.size()>0)
            return _optionalCloseBracket.get(_optionalCloseBracket.size() -1);

        return getName_2();
    }


    /**
     * Hands the parsed modifier keyword to the suppression annotation check once parsing is done.
     */
    protected void postParse(XJavaResolver resolver, RecordPosition position) {
    	XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
    }


    private void initInitializer(){
        if (!_isInitializerSet){
            _optionalInitializer = (XExpression)getXAST().getXASTNode(this, getSingleVariableDeclaration().getInitializer());
            _isInitializerSet = true;
        }
    }

    private void initModifiers(){
        if (_modifierList == null){
            _modifierList = getXAST().getXASTNodeList(this, getSingleVariableDeclaration().modifiers());
        }
    }


    /**
     * The name is marked as a declaration here as well as in parse1, so it is flagged even when
     * parsing never ran.
     */
    private void initName(){
        if (_variableName == null){
            _variableName = (XSimpleName)getXAST().getXASTNode(this, getSingleVariableDeclaration().getName());
            if (_variableName != null){
                _variableName.setDecl(true);
            }
        }
    }

    private void initType(){
        if (_type == null){
            _type = (XType) getXASTNode(this, getSingleVariableDeclaration().getType());
        }
    }


	/**
	 * Interface accessor that returns the same node as getName_2.
	 */
	public IXSimpleName getName() {
		return getName_2();
	}
}
