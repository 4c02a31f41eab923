/*
 * Wraps an Eclipse JDT MethodDeclaration as a node of the extended AST, converting its name,
 * parameters, return type, type parameters, thrown exceptions and body into wrapper nodes through
 * the owning XAST the first time each getter asks for them. Tokens the JDT tree does not hold,
 * such as the throws keyword, its commas, dimension brackets and the closing semicolon, are handed
 * in by the token parser through the add and set methods and kept here. accept0 walks all these
 * pieces in source order. Thrown exceptions follow the API level: below JLS8 they come as names,
 * otherwise as types, with names derived from the types on demand.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IBracketAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;
import com.ellelia.jtest.parser.util.ParserUtil;
import com.ellelia.jtest.util.EJDKVersion;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * The acceptor interfaces let the token parser push the throws keyword, commas, brackets and
 * semicolon into this node; IJtestLogger supplies the debug, warn and error calls used below.
 */
public class XMethodDeclaration extends XBodyDeclaration implements IXMethodDeclaration, ISyntaxKeywordAcceptor, ISemiColonAcceptor, ICommaAcceptor, IBracketAcceptor, IJtestLogger {
	private XSimpleName _methodName = null;
	private List<IXSingleVariableDeclaration> _parameters;
	/**
	 * Volatile because thrownExceptions fills it with double-checked locking.
	 */
	private volatile List<IXName> _thrownExceptions;
	/**
	 * Volatile because initThrownExceptionTypes fills it with double-checked locking.
	 */
	private volatile List<IXType> _thrownExceptionsTypes;
	private IXType _returnType = null;
	private XBlock _optionalBody = null;
	/**
	 * Needed because the converted body can stay null for a method without a body, so null alone
	 * cannot mark the lookup as done.
	 */
	private boolean _isBodySet = false;
	private XSyntaxKeyword _optionalThrowsKeyword;
	/**
	 * These three lists start empty, not null, so their getters and accept0 can iterate them
	 * before any token was added.
	 */
	private List<IXComma> _optionalThrowsCommas = new ArrayList<IXComma>();
	private List<IXBracket> _optionalOpenBrackets = new ArrayList<IXBracket>();
	private List<IXBracket> _optionalCloseBrackets = new ArrayList<IXBracket>();
	private XSemiColon _optionalSemiColon;
	private XParenthesizedBlock _parenthesizedScope;
	private XType _returnType2;
	private List _typeParameters;
	private XAngleBracketBlock _optionalAngleBracketBlock = null;
	/**
	 * Marks that the angle bracket block was considered, since the block itself stays null when
	 * there are no type parameters.
	 */
	private boolean _optionalAngleBracketBlockSet = false;
	
	XMethodDeclaration(IXAST ast,XASTNode parent, MethodDeclaration mdecl) {
		super(ast,parent,mdecl);
	}

	/**
	 * Commas between thrown exceptions, in source order; accept0 visits one after each exception.
	 */
	public void addComma(XComma comma){
		if (_optionalThrowsCommas==null){
			_optionalThrowsCommas =new ArrayList<>();
		}
		_optionalThrowsCommas.add(comma);
	}

	@Override
	public void addNodeToLeadingWhitespaceAndComment(IXASTNode node) {
		addNodeToLeadingSkipCStyle(node);
	}

	/**
	 * Each stored keyword replaces the previous one, so the last keyword passed in wins.
	 */
	public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword){

		// "default" and "strictfp" may already be present as modifiers; in that case
		// the keyword is not stored as the throws keyword.
		if("default".equals(syntaxKeyword.getKeyword()) || "strictfp".equals(syntaxKeyword.getKeyword())){
			// Converted to the modifier type constant so it can be compared with getModifierType
			// of the modifiers already parsed.
			final int modifierType = XModifier.toModifierType(syntaxKeyword.getKeyword());
			final List<IXExtendedModifier> modifiers = getOptionalExtendedModifierKeyword().getModifiers();

			// Returns at the first modifier of the same type; only when none matches does the
			// keyword fall through to be stored.
			for(IXExtendedModifier modifier : modifiers){
				if (modifier instanceof IXModifier && ((IXModifier)modifier).getModifierType() == modifierType){
					return;
				}
			}
			_optionalThrowsKeyword=syntaxKeyword;
		}else{
			_optionalThrowsKeyword=syntaxKeyword;
		}
	}

	public final XBlock getBody_2() {
		initBody();
		return _optionalBody;
	}

	public int getExtraDimensions(){
		return getMethodDeclaration().getExtraDimensions();
	}

	@Override
	public final INodeLocation getHighlightPosition() {
		return getName_2().getHighlightPosition();
	}

	/**
	 * The early null return leaves _isJavadocSet false, so the anonymous class check repeats on
	 * every call.
	 */
	@Override
	public final XJavadoc getJavadoc() {
		if(!_isJavadocSet){
			// Inside an anonymous class, a javadoc that ends before the parent starts
			// does not belong to this method.
			ASTNode mparent = this.getMethodDeclaration().getParent();
			if(mparent != null && mparent.getNodeType() == ASTNode.ANONYMOUS_CLASS_DECLARATION){
				Javadoc jdoc = this.getMethodDeclaration().getJavadoc();
				// For example, a javadoc starting at 10 with length 20 ends at 30; if the
				// anonymous class starts at 40, 30 < 40 and null is returned.
				if(jdoc != null && jdoc.getStartPosition()+jdoc.getLength() < mparent.getStartPosition()){
					return null;
				}
			}
			// The superclass result is ignored here; the _optionalJavadoc field is what gets
			// returned below.
			super.getJavadoc();
			_isJavadocSet = true;
		}
		return _optionalJavadoc;
	}

	public final MethodDeclaration getMethodDeclaration(){
		return (MethodDeclaration)getASTNode();
	}

	public final XSimpleName getName_2() {
		initName();
		return _methodName;
	}

	public int getNodeType() {
		return METHOD_DECLARATION;
	}

	public final XAngleBracketBlock getOptionalAngleBracketBlock() {
		createOptionalAngleBracketBlock();
		return _optionalAngleBracketBlock;
	}

	/**
	 * The flag is set before the work, so the lookup runs once even when no block is created.
	 */
	private void createOptionalAngleBracketBlock() {
		if(_optionalAngleBracketBlockSet){
			return;
		}
		_optionalAngleBracketBlockSet= true;
		if(!typeParameters().isEmpty()){
			// The block spans the whole method's start position and length, not just the type
			// parameters.
			_optionalAngleBracketBlock = XFactory.createBracketBlock(this,typeParameters(),false,getStartPosition(),getLength());
		}
	}


	public final List<IXBracket> getOptionalCloseBrackets() {
		return _optionalCloseBrackets;
	}

	public final List<IXBracket> getOptionalOpenBrackets() {
		return _optionalOpenBrackets;
	}


	public final XSemiColon getOptionalSemiColon() {
		return _optionalSemiColon;
	}

	public final List<IXComma> getOptionalThrowsCommas() {
		return _optionalThrowsCommas;
	}

	public final XSyntaxKeyword getOptionalThrowsKeyword() {
		return _optionalThrowsKeyword;
	}

	public final String getOutputString() {
		return getName_2().getIdentifier();
	}


	/**
	 * Built on the first call and cached; the parameter list is attached only when parameters() is
	 * non-null.
	 */
	public final XParenthesizedBlock getParenthesizedBlock() {
		if(_parenthesizedScope==null){
			_parenthesizedScope= XFactory.createParenthesizedBlock(getXAST(),this);
			if(parameters()!=null){
				_parenthesizedScope.setParenthesizedArgumentList(parameters());
			}
		}
		return _parenthesizedScope;
	}


	/**
	 * Constructors have no return type, so null is returned for them before any conversion.
	 */
	public IXType getReturnType(){
		if(isConstructor()){
			return null;
		}
		initReturnType();
		return _returnType;
	}

	public final XType getReturnType2() {
		if(isConstructor()){
			return null;
		}
		initReturnType2();
		return _returnType2;
	}

	/**
	 * Reads the cached field directly, so it returns false until getReturnType2 has run, for
	 * example through accept0.
	 */
	public boolean hasVoidReturnType(){
		if (_returnType2==null){
			return false;
		}
		if(_returnType2.isPrimitiveType() && "void".equals(_returnType2.toString())){
			return true;
		}
		return false;
	}

	public final boolean isConstructor() {
		return getMethodDeclaration().isConstructor();
	}

	/**
	 * An exception from the JDT call is logged only when the source level is JDK16 or higher; in
	 * every case of failure the method answers false.
	 */
	public boolean isCompactConstructor() {
		try {
			return getMethodDeclaration().isCompactConstructor();
		} catch (Exception e) {
			if (!ParserUtil.isSourceLevelLessThan(this, EJDKVersion.JDK16)) {
				error(e);
			}
		}

		return false;
	}

	public boolean isVarargs(){
		return getMethodDeclaration().isVarargs();
	}


	public final List<IXSingleVariableDeclaration> parameters() {
		initParameters();
		return _parameters;
	}



	public final IXMethodBinding resolveBinding() {
		IMethodBinding binding=getMethodDeclaration().resolveBinding();
		return (IXMethodBinding)BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
	}

	public void setSemiColon(XSemiColon semiColon) {
		_optionalSemiColon=semiColon;
	}

	/**
	 * Below JLS8 the JDT name list is used directly; from JLS8 on, names are derived from
	 * thrownExceptionsTypes.
	 */
	@Deprecated
	public final List<IXName> thrownExceptions() {
		if(getXAST().getApiLevel().isLower(ApiLevel.JLS8)){
          initThrownExceptions();
          return _thrownExceptions;
      }
      debug("Do not use thrownExceptions method, now it is replaced by thrownExceptionsTypes()");
      List<IXType> thrownExceptionsTypes = thrownExceptionsTypes();
      // An empty types list gives a shared empty list that is not cached, so later calls check
      // again.
      if (thrownExceptionsTypes.isEmpty()) {
          return Collections.emptyList();
      }
      if(_thrownExceptions == null) {
      	synchronized (this) {
      		if(_thrownExceptions == null) {
      			List<IXName> thrownExceptions = new ArrayList<IXName>();
                  // Simple types give their name and qualified types their name part; any other
                  // type is only warned about and skipped, so the result can be shorter than the
                  // types list.
                  for (IXType type : thrownExceptionsTypes) {
                      if (type instanceof XSimpleType) {
                          thrownExceptions.add(((XSimpleType) type).getName());
                      } else if (type instanceof XQualifiedType) {
                          thrownExceptions.add(((XQualifiedType) type).getName_2());
                      } else {
                          warnTrace(MessageFormat.format("Got unknown exception type: {0}", type.getClass()));
                      }
                  }
      			_thrownExceptions = thrownExceptions;
      		}
      	}
      }
      return _thrownExceptions;
  }

	@Override
	public final List<IXType> thrownExceptionsTypes() {
	  initThrownExceptionTypes();
	  return _thrownExceptionsTypes;
  }

	public final List typeParameters() {
		initTypeParameters();
		return _typeParameters;
	}



	/**
	 * Children are visited in source order, and endVisit runs even when visit returns false and
	 * children are skipped.
	 */
	protected void accept0(XASTVisitor visitor,IXNode.VisitType visit_type) {
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			acceptChild(visitor, getJavadoc(),visit_type);
			// Modifiers are visited only when at least one is present.
			if(modifiers().size()>0){
				acceptChild(visitor, getOptionalExtendedModifierKeyword(),visit_type);
			}
			acceptChild(visitor, getOptionalAngleBracketBlock(),visit_type);
			acceptChild(visitor, getReturnType2(),visit_type);
			acceptChild(visitor, getName_2(),visit_type);
			// Compact record constructors have no parameter list, so the parenthesized block is
			// skipped for them.
			if(!isCompactConstructor()){
				acceptChild(visitor, getParenthesizedBlock(), visit_type);
			}
			if(!isConstructor() && !isCompactConstructor()){
				Iterator<IXBracket> open_iter = getOptionalOpenBrackets().iterator();
				Iterator<IXBracket> close_iter = getOptionalCloseBrackets().iterator();
				// Opens and closes alternate: for "int foo()[][]" the order is open, close, open,
				// close, and leftovers of the longer list still come out at the end.
				while(open_iter.hasNext() || close_iter.hasNext()){
					if(open_iter.hasNext()){
						acceptChild(visitor, (XASTNode)open_iter.next(),visit_type);
					}
					if(close_iter.hasNext()){
						acceptChild(visitor, (XASTNode)close_iter.next(),visit_type);
					}
				}
			}
			final List<? extends IXASTNode> exceptions = getXAST().getApiLevel().isLower(ApiLevel.JLS8) ? thrownExceptions() : thrownExceptionsTypes();
			if (exceptions!=null){
				// The throws keyword is visited whenever the list is non-null, even if it is
				// empty.
				acceptChild(visitor, getOptionalThrowsKeyword(),visit_type);
				final Iterator<? extends IXASTNode> iter = exceptions.iterator();
				Iterator<IXComma> throws_commas = getOptionalThrowsCommas().iterator();
				// Exceptions and commas interleave: "throws A, B" visits A, comma, B; commas
				// beyond one per exception are not visited.
				while(iter.hasNext()){
					acceptChild(visitor, iter.next(),visit_type);
					if (throws_commas.hasNext()){
						acceptChild(visitor, (XASTNode)throws_commas.next(),visit_type);
					}
				}
			}
			acceptChild(visitor,getBody_2(),visit_type);
			acceptChild(visitor, getOptionalSemiColon(),visit_type);
		}
		visitor.endVisit(this);
	}

	/**
	 * With a javadoc present, the location starts at the first element written after it:
	 * modifiers, then the name for constructors, then type parameters, then the return type,
	 * falling back to the full location.
	 */
	protected XNodeLocation getLocationWithoutJavadoc() {
		if(getJavadoc()==null){
			return getLocation();
		}else{
			if(_optionalExtendedModifierKeyword!=null){
				return _optionalExtendedModifierKeyword.getLocation();
			}else if(isConstructor()){
				return getName_2().getLocation();
			}
			else if(typeParameters()!=null && typeParameters().size()>0){
				return getOptionalAngleBracketBlock().getLocation();
			}
			else if(getReturnType2()!=null){
				return getReturnType2().getLocation();
			}else{
				return getLocation();
			}
		}
	}

	/**
	 * Uses the same order as getLocationWithoutJavadoc and can return null when none of these
	 * parts exist.
	 */
	@Override
  public IXASTNode getFirstNonWhitespaceToken() {
		if(_optionalExtendedModifierKeyword!=null){
			return _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken();
		}else if(isConstructor()){
			return getName_2().getFirstNonWhitespaceToken();
		}
		else if(typeParameters()!=null && typeParameters().size()>0){
			return getOptionalAngleBracketBlock().getFirstNonWhitespaceToken();
		}
		else{
			return getReturnType2()!=null?getReturnType2().getFirstNonWhitespaceToken():null;
		}
	}

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
  	// The semicolon ends a body-less declaration; otherwise the body's last token is used, or null
  	// when there is neither.
  	return getOptionalSemiColon()!=null?getOptionalSemiColon():(getBody_2()!=null?getBody_2().getLastNonWhitespaceToken():null);
  }

	/**
	 * Always throws; parsing of this node goes through the token acceptors instead.
	 */
	RecordPosition parse1(XJavaResolver resolver,RecordPosition current_position) throws InvalidSyntaxException {
		throw new UnsupportedOperationException("Method is no longer supported!");
	}


	/**
	 * Records a dimension bracket written after the method's parameter list.
	 */
	public void setOpenBracket(XBracket openBracket) {
		debug("Please be aware that such construction with dimension brackets after braces in method declaration like: "
				+ "\"int foo()[]{method body;}\" is not fully supported and should be avoided, "
				+ "for more information see: JT-70657");
		_optionalOpenBrackets.add(openBracket);
	}

	/**
	 * Pairs the close bracket with the most recently added open bracket; for "[][]" the calls
	 * open, close, open, close pair first with first and second with second. With no open bracket
	 * recorded, the close bracket is stored unpaired.
	 */
	public void setCloseBracket(XBracket closeBracket) {
		if (!_optionalOpenBrackets.isEmpty()) {
			XBracket openBracket = (XBracket) _optionalOpenBrackets.get(_optionalOpenBrackets.size()-1);
			openBracket.setRespondingCloseScope(closeBracket);
			closeBracket.setCorrespondingOpenScope(openBracket);
		}
		_optionalCloseBrackets.add(closeBracket);
	}



	/**
	 * Only checks the modifiers for suppression annotations; the positions passed in are not used.
	 */
	protected void postParse(XJavaResolver resolver,RecordPosition current_position) {
		XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword,this);
	}

	private void initBody() {
		if(!_isBodySet){
			_optionalBody = (XBlock)getXAST().getXASTNode(this, getMethodDeclaration().getBody());
			_isBodySet=true;
		}
	}
	/**
	 * The name node is flagged as the declared name so it is told apart from uses of the same
	 * name.
	 */
	private void initName() {
		if(_methodName==null){
			_methodName = (XSimpleName)getXAST().getXASTNode(this, getMethodDeclaration().getName());
			_methodName.setDecl(true);
		}
	}
	private void initParameters() {
		if(_parameters == null) {
			_parameters = getXAST().getXASTNodeList(this,getMethodDeclaration().parameters());
		}
	}
	/**
	 * Goes through getReturnType2, so it shares the same cached wrapper.
	 */
	private void initReturnType() {
		if(_returnType==null){
			_returnType = getReturnType2();
		}
	}
	/**
	 * Cached by a null check, so a null result is converted again on each call.
	 */
	private void initReturnType2(){
		if(_returnType2==null){
			_returnType2 = (XType)getXAST().getXASTNode(this, getMethodDeclaration().getReturnType2());
		}
	}
	private void initThrownExceptions() {
		if(_thrownExceptions==null) {
			_thrownExceptions=getXAST().getXASTNodeList(this,getMethodDeclaration().thrownExceptions());
		}
	}
	/**
	 * Double-checked locking: the unlocked read skips the lock once the volatile field is set, and
	 * the second read stops two threads from both building the list.
	 */
	private void initThrownExceptionTypes() {
	  if(_thrownExceptionsTypes == null) {
	  	synchronized (this) {
		  	if(_thrownExceptionsTypes == null) {
				  _thrownExceptionsTypes = getXAST().getXASTNodeList(this,getMethodDeclaration().thrownExceptionTypes());
		  	}
	  	}
		}
  }
	private void initTypeParameters() {
		if(_typeParameters==null ) {
			_typeParameters = getXAST().getXASTNodeList(this,getMethodDeclaration().typeParameters());
		}
	}

	/**
	 * Interface accessors delegate to the concrete getters so both share one cached node.
	 */
	public IXSimpleName getName() {
		return getName_2();
	}

	public IXBlock getBody() {
		return getBody_2();
	}
}
