/*
 * Models the parenthesized part of a statement or call and holds whichever contents its parent
 * implies. These are a for-statement header (initializer list, two semicolons, condition, updater
 * list), an enhanced-for header (parameter, colon, expression), a single expression, or an
 * argument list with separating commas. The package-level setters fill in the children, and parse0
 * then walks the source through the resolver in textual order: open parenthesis, children with
 * their separators, close parenthesis. accept0 visits the same tokens in the same order.
 * getBody_2, the comment-aware body lists, isEmptyBody and toString are computed once and cached,
 * so they reflect only the children present at their first call. The parent's node type, read on
 * each call, decides which layout applies.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.exception.UnexpectedParseException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.java.xast.acceptors.IColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IParenthesisAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class XParenthesizedBlock extends XScopeBlock
                                 implements IXParenthesizedBlock, IParenthesisAcceptor, ICommaAcceptor, ISemiColonAcceptor, IColonAcceptor {
  /**
   * Refers to optional java comma tokens in function or function call
   */
  private List<XComma>  _optionalCommas;

  /**
   * Refers to array including all optional commas in for statement initializer,
   * if this parenthesized block is not part of a For statement, this will be
   * empty.
   */
  private List<XComma>  _optionalForStatementInitializerCommas = new ArrayList<XComma>();
  /**
   * Updater commas: filled by addComma once the first semicolon is known, or rebuilt from scratch
   * by parseForStatement.
   */
  private List<XComma>  _optionalForStatementUpdaterCommas     = new ArrayList<XComma>();
  /**
   * The two header semicolons are filled in arrival order by setSemiColon, or directly by
   * parseForStatement.
   */
  private XSemiColon    _firstForStatementSemiColon     = null;
  private XSemiColon    _secondForStatementSemiColon    = null;
  /**
   * Set by setColon or by parseEnhancedForStatement; only meaningful when the parent is an
   * enhanced for statement.
   */
  private XColon        _enhancedForColon;


  /**
   * Refers to the open parenthesis
   */
  private XParenthesis  _openParenthesis;
  private XParenthesis  _closeParenthesis;
  /**
   * Raw list of IXASTNode; setForStatementInitializer appends to it, so repeated calls accumulate.
   */
  private final List _initializer = new ArrayList();
  /**
   * Refers to the java expression in the parenthesis
   */
  private IXExpression _expression;
  /**
   * Arguments used when no single expression is set; appended through setParenthesizedArgument and
   * setParenthesizedArgumentList.
   */
  private final List _arguements = new ArrayList();
  private final List _updaters = new ArrayList();
  /**
   * Caches built on first request and never reset, so children added later do not appear in them.
   */
  private List _body;
  private List _bodyWithComment;
  private List _bodyWithCommentAndWhitespaces;
  /**
   * Marks that _isEmptyBody holds a computed value; without it a false result could not be told
   * apart from "not yet computed".
   */
  private boolean _isEmptySet = false;
  private boolean _isEmptyBody;
  /**
   * Stays null until both parentheses exist; after that it is built once and reused.
   */
  private String _toString;
  private XSingleVariableDeclaration _enhancedForParameter;

  public XParenthesizedBlock(IXAST xast, XASTNode parent, XNodeLocation location) {
    super(xast, parent, location);
  }

  /**
   * A comma's destination depends on context and call order. In a for header, commas that arrive
   * before the first semicolon belong to the initializer and later ones to the updater, so
   * setSemiColon must be called between them. Anywhere else the general comma list is created on
   * first use.
   */
  public synchronized void addComma( XComma comma ) {
    if( isForStatement() ) {
      if( _firstForStatementSemiColon == null ) {
        _optionalForStatementInitializerCommas.add( comma );
      }
      else {
        _optionalForStatementUpdaterCommas.add( comma );
      }
    }
    else {
      if (_optionalCommas == null) {
        _optionalCommas = new ArrayList<XComma>();
      }
      _optionalCommas.add( comma );
    }
  }

  public final List argumentsInParenthesis() {
    return _arguements;
  }

  /**
   * Flattens the contents once into source order. In a for header, the initializer and updater are
   * added as nested List elements rather than flattened, and both semicolon slots are always
   * added. For example, with initializer [a], condition c and no updater, the result is [[a], ;,
   * c, ;]. Otherwise the result is the expression alone, or the arguments interleaved with commas:
   * a, b, c with commas x, y gives [a, x, b, y, c]. An enhanced-for header takes the non-for
   * branch, so only its expression appears.
   */
  public final List getBody_2() {
    if (_body == null) {
      _body = new ArrayList();
      if (isForStatement()) {
        List initializer = getForStatementInitializer();
        if (initializer != null && initializer.size() > 0) {
          _body.add(initializer);
        }

        _body.add(getFirstForStatementSemiColon());

        IXExpression exp = getExpression();
        if (exp != null) {
          _body.add(exp);
        }

        _body.add(getSecondForStatementSemiColon());

        List updater = getForStatementUpdater();
        if (updater != null && updater.size() > 0) {
          _body.add(updater);
        }
      }
      else {
        IXExpression exp = getExpression();
        if (exp != null) {
          _body.add(exp);
        }
        else {
          Iterator iter;
          List arguments = argumentsInParenthesis();
          if (arguments != null && arguments.size() > 0) {
            iter = arguments.iterator();
            // The comma list is null when addComma was never called and parse0 has not run; an
            // empty iterator keeps the interleaving loop uniform.
            Iterator symbol = ( getOptionalCommas() == null )? Collections.emptyList().iterator(): getOptionalCommas().iterator();

            while (iter.hasNext()) {
              _body.add(iter.next());
              // If there are fewer commas than gaps (invalid commas are dropped during parsing),
              // the remaining commas pair with the earliest arguments.
              if (symbol.hasNext()) {
                _body.add(symbol.next());
              }
            }
          }
        }
      }
    }

    return _body;
  }

  public List getBodyWithComment() {
    if (_bodyWithComment == null) {
      _bodyWithComment = InternalParserUtil.bodyWithComment(getBody_2(), getCloseParenthesis());
    }
    return _bodyWithComment;
  }

  public final List getBodyWithCommentAndWhitespaces() {
    if (_bodyWithCommentAndWhitespaces == null) {
      _bodyWithCommentAndWhitespaces = InternalParserUtil.bodyWithCommentAndWhitespaces(getBody_2(), getCloseParenthesis());
    }
    return _bodyWithCommentAndWhitespaces;
  }

  public final XParenthesis getCloseParenthesis() {
    return _closeParenthesis;
  }

  public final XColon getEnhancedForStatementColon() {
    return _enhancedForColon;
  }

  public void setColon( XColon colon ) {
    _enhancedForColon = colon;
  }

  public final XSingleVariableDeclaration getEnhancedForStatementParameter() {
    return _enhancedForParameter;
  }

  public final IXExpression getExpression() {
    return _expression;
  }

  public final XSemiColon getFirstForStatementSemiColon() {
    return _firstForStatementSemiColon;
  }

  public final List getForStatementInitializer() {

    return _initializer;
  }

  public final List getForStatementUpdater() {
    return _updaters;
  }

  public int getNodeType() {
    return -134;
  }

  public final XParenthesis getOpenParenthesis() {
    return _openParenthesis;
  }

  public final List getOptionalCommas() {
    return _optionalCommas;
  }

  public final List getOptionalForStatementInitialzerCommas() {
    return _optionalForStatementInitializerCommas;
  }

  public final List getOptionalForStatementUpdaterCommas() {
    return _optionalForStatementUpdaterCommas;
  }

  public final XSemiColon getSecondForStatementSemiColon() {
    return _secondForStatementSemiColon;
  }

  /**
   * Computed once. A for header is empty only when it has no initializer, no condition and no
   * updater, as in for(;;); semicolons do not count. Any other block is empty when it has neither
   * an expression nor arguments.
   */
  public boolean isEmptyBody() {
    if (_isEmptySet == false) {
      if (isForStatement()) {
        _isEmptyBody = (getForStatementInitializer().size() == 0
                        && getExpression() == null
                        && getForStatementUpdater().size() == 0);
      }
      else {
        _isEmptyBody = (getExpression() == null && argumentsInParenthesis().size() == 0);
      }
      _isEmptySet = true;
    }
    return _isEmptyBody;
  }

  /**
   * The three is...Statement checks all read the parent's node type, so at most one of them is
   * true for a given parent.
   */
  public final boolean isEnhancedForStatement() {
    if (getParent() != null && getParent().getNodeType() == ENHANCED_FOR_STATEMENT) {
      return true;
    }
    return false;
  }

  public final boolean isForStatement() {
    if (getParent() != null && getParent().getNodeType() == FOR_STATEMENT) {
      return true;
    }
    return false;
  }

  public final boolean isTryWithResourcesStatement() {
    if (getParent() != null && getParent().getNodeType() == TRY_STATEMENT) {
      return true;
    }
    return false;
  }

  /**
   * The open parenthesis must be set first; otherwise this throws after the close parenthesis has
   * already been stored in the field.
   */
  public void setCloseParenthesis( XParenthesis closeParenthesis ) {
    _closeParenthesis = closeParenthesis;
    if (_openParenthesis == null) {
      throw new UnexpectedParseException(MessageFormat.format("Error while processing {0} Corresponding open parenthesis is null! probably invalid token postion!",
                                                              getXCompilationUnit().getFileName()));
    }
    // The location spans from the open parenthesis start to the close parenthesis end; for
    // example, start 10 and end 25 give length 16. Line info is recomputed because the location
    // object is replaced.
    int startPosition = _openParenthesis.getStartPosition();
    int len = _closeParenthesis.getEndPosition() - startPosition + 1;
    XNodeLocation xNodeLocation = new XNodeLocation(startPosition, len);
    setLocation(xNodeLocation);
    xNodeLocation.forceUpdateLines(getXAST().getResolver());
    // Links the pair in both directions so either parenthesis can find its partner.
    _openParenthesis.setRespondingCloseScope(_closeParenthesis);
    _closeParenthesis.setCorrespondingOpenScope(_openParenthesis);
  }

  public void setOpenParenthesis( XParenthesis openParenthesis ) {
    _openParenthesis = openParenthesis;
  }

  /**
   * The first call fills the first semicolon and every later call overwrites the second, so a
   * third semicolon replaces the second one.
   */
  public void setSemiColon( XSemiColon semiColon ) {
    if( _firstForStatementSemiColon == null ) {
      _firstForStatementSemiColon = semiColon;
    }
    else {
      _secondForStatementSemiColon = semiColon;
    }
  }

  /**
   * Returns null while either parenthesis is missing. The text is the open parenthesis,
   * createString's contents, then the close parenthesis.
   */
  public String toString() {
    if( _toString == null && getOpenParenthesis() != null && getCloseParenthesis() != null ) {
      _toString = getOpenParenthesis() == null? "": getOpenParenthesis().toString();
      _toString += createString();
      _toString += getCloseParenthesis().toString();
    }
    return _toString;
  }

  final void setEnhancedForParameter( final XSingleVariableDeclaration enhanced_for_param ) {
    _enhancedForParameter = enhanced_for_param;
  }

  /**
   * Only XASTNode instances are accepted and re-parented to this block; any other expression is
   * silently ignored and the previous one stays.
   */
  final void setExpression( final IXExpression node ) {
    if (node instanceof XASTNode) {
      ((XASTNode)node).setParent(this);
      _expression = node;
    }
  }

  final void setForStatementInitializer( final List initializer ) {
    addInList(_initializer, initializer);
  }

  final void setForStatementUpdater( final List updater ) {
    addInList(_updaters, updater);
  }

  /**
   * A null node is ignored; a non-null node is wrapped in a one-element list so it goes through
   * the same append path as argument lists.
   */
  final void setParenthesizedArgument( IXASTNode node ) {
    if (node != null) {
      List list = new ArrayList();
      list.add(node);
      addInList(_arguements, list);
    }
  }

  final void setParenthesizedArgumentList( List args ) {
    addInList(_arguements, args);
  }

  /**
   * Visits the open parenthesis, then the contents chosen by the parent type, then the close
   * parenthesis. endVisit runs even when visit returns false and the children are skipped. Unlike
   * getBody_2, the enhanced-for path also visits the parameter and the colon.
   */
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type ) {
    boolean visitChildren = visitor.visit( this );
    if( visitChildren ) {
      acceptChild( visitor, getOpenParenthesis(), visit_type );
      if( isForStatement() ) {
        acceptForStatement( visitor, visit_type );
      }
      else if( isEnhancedForStatement() ) {
        acceptEnhancedForStatement( visitor, visit_type );
      }
      else {
        if( getExpression() != null ) {
          acceptChild( visitor, getExpression(), visit_type );
        }
        else if( argumentsInParenthesis() != null ) {
          Iterator iter = argumentsInParenthesis().iterator();
          Iterator symbol = ( getOptionalCommas() == null )? Collections.emptyList().iterator(): getOptionalCommas().iterator();
          while( iter.hasNext() ) {
            // Arguments and commas are cast to XASTNode, so every stored argument must be one.
            acceptChild( visitor, (XASTNode)iter.next(), visit_type );
            if( symbol.hasNext() ) {
              acceptChild( visitor, (XASTNode)symbol.next(), visit_type );
            }
          }
        }
      }
      acceptChild( visitor, getCloseParenthesis(), visit_type );
    }
    visitor.endVisit( this );
  }

  /**
   * The children must already be attached by the setters, because this method only consumes source
   * tokens for them. The block's start position is taken from the open parenthesis.
   */
  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position ) throws InvalidSyntaxException {
    _openParenthesis = XSymbolParser.parseXParenthesis( resolver, current_position, this, this, true );
    getLocation().setStartPosition( _openParenthesis.getStartPosition(), true );

    if( isForStatement() ) {
      parseForStatement( resolver, current_position, getOpenParenthesis() );
    }
    else if( isEnhancedForStatement() ) {
      parseEnhancedForStatement( resolver, current_position, getOpenParenthesis() );
    }
    else {
      if( getExpression() != null ) {
        current_position = parse( resolver, getExpression(), getOpenParenthesis(), current_position, null, false, false, -1 );
      }
      else {
        List args = argumentsInParenthesis();
        // Resources in try-with-resources are not comma-separated, so comma parsing is skipped for
        // them and a semicolon is parsed after the last one instead.
        boolean bIsTryWithResourcesStatement = isTryWithResourcesStatement();
        if( args != null ) {
          int len = args.size();
          // Replaces any commas previously given through addComma with those found in the source.
          _optionalCommas = new ArrayList<XComma>();
          for( int i = 0; i < len; i++ ) {
            XASTNode arg = (XASTNode)args.get( i );
            // SINGLE_VARIABLE_DECLARATION arguments are treated as XSingleVariableDeclaration and
            // receive their zero-based position.
            if( arg.getNodeType() == SINGLE_VARIABLE_DECLARATION ) {
              XSingleVariableDeclaration param = (XSingleVariableDeclaration )arg;
              param.setParameterIndex(i);
            }
            current_position = parse( resolver, arg, getOpenParenthesis(), current_position, null, false, false, -1 );

            // A comma is expected only between arguments: with 3 arguments, parsing runs at i = 0
            // and i = 1, giving at most two commas. Null or invalid commas are not stored.
            if( bIsTryWithResourcesStatement == false && ( i + 1 ) < len ) {
              XComma comma = XSymbolParser.parseXComma( resolver, current_position, this, getOpenParenthesis(), false );
              if( comma != null && comma.isValid() ) {
                _optionalCommas.add( comma );
              }
            }
          }
          if (bIsTryWithResourcesStatement) {
            XSymbolParser.parseXSemiColon( resolver, current_position, this, _openParenthesis, true );
          }
        }
      }
    }
    // The close parenthesis is parsed with the open one as its scope, so the two are matched.
    _closeParenthesis = XSymbolParser.parseXParenthesis( resolver, current_position, this, _openParenthesis, false );

    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return _openParenthesis;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return _closeParenthesis;
  }

  /**
   * Visits in source order: parameter, colon, expression.
   */
  private void acceptEnhancedForStatement( XASTVisitor visitor, IXNode.VisitType visit_type ) {
    acceptChild( visitor, getEnhancedForStatementParameter(), visit_type );
    acceptChild( visitor, getEnhancedForStatementColon(), visit_type );
    acceptChild( visitor, getExpression(), visit_type );

  }

  /**
   * Each initializer and updater node is followed by its next comma, if any. The semicolons and
   * the condition sit between the two lists, mirroring the header's text.
   */
  private void acceptForStatement( XASTVisitor visitor, IXNode.VisitType visit_type ) {
    if (getForStatementInitializer() != null) {
      Iterator iter = getForStatementInitializer().iterator();
      Iterator init_commas = getOptionalForStatementInitialzerCommas().iterator();
      while (iter.hasNext()) {
        acceptChild(visitor, (XASTNode)iter.next(), visit_type);
        if (init_commas.hasNext()) {
          acceptChild(visitor, (XASTNode)init_commas.next(), visit_type);
        }
      }
    }

    acceptChild(visitor, getFirstForStatementSemiColon(), visit_type);
    acceptChild(visitor, getExpression(), visit_type);
    acceptChild(visitor, getSecondForStatementSemiColon(), visit_type);

    if (getForStatementUpdater() != null) {
      Iterator iter = getForStatementUpdater().iterator();
      Iterator updaters_commas = getOptionalForStatementUpdaterCommas().iterator();
      while (iter.hasNext()) {
        acceptChild(visitor, (XASTNode)iter.next(), visit_type);
        if (updaters_commas.hasNext()) {
          acceptChild(visitor, (XASTNode)updaters_commas.next(), visit_type);
        }
      }
    }
  }

  /**
   * For headers, the semicolons are placed between the initializer text and the updater text with
   * the condition in between. Other blocks use the expression text, or the argument list text when
   * there is no expression; an enhanced-for header shows only its expression.
   */
  private String createString() {
    StringBuffer str = new StringBuffer("");
    if( this.isForStatement() ) {
      str.append( toList( getForStatementInitializer() ) );
      str.append( getFirstForStatementSemiColon() );
      str.append( getExpression() == null? "": getExpression().toString() );
      str.append( getSecondForStatementSemiColon() );
      str.append( toList( getForStatementUpdater() ) );

    }
    else {
      if( getExpression() != null ) {
        str.append( getExpression() == null? "": getExpression().toString() );
      }
      else {
        str.append( toList( this.argumentsInParenthesis() ) );
      }
    }
    return str.toString();
  }

  /**
   * The parameter must already be set through setEnhancedForParameter, because it is parsed first,
   * before the colon and the expression.
   */
  private void parseEnhancedForStatement( XJavaResolver resolver, RecordPosition current_position, XScopeSymbol open_symbol ) throws InvalidSyntaxException {
    current_position = parse( resolver, getEnhancedForStatementParameter(), open_symbol, current_position, null, false, false, -1 );
    _enhancedForColon = XSymbolParser.parseXColon( resolver, current_position, this, open_symbol );
    current_position = parse( resolver, getExpression(), open_symbol, current_position, null, false, false, -1 );
  }

  /**
   * Follows the header's source order. First come the initializer nodes with commas between them,
   * then the first semicolon, the condition, the second semicolon, and finally the updater nodes.
   * Both comma lists are replaced, discarding commas added earlier through addComma.
   */
  private void parseForStatement( XJavaResolver resolver, RecordPosition current_position, XScopeSymbol open_symbol )
                                                                                                                     throws InvalidSyntaxException {
    List init = getForStatementInitializer();
    if (init != null) {
      int len = init.size();
      _optionalForStatementInitializerCommas = new ArrayList<XComma>();
      for( int i = 0; i < len; i++ ) {
        current_position = parse(resolver, (XASTNode)init.get(i), open_symbol, current_position, null, false, false, -1);
        if( ( i + 1 ) < len ) {
          XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, open_symbol, false);
          if (comma != null && comma.isValid()) {
            _optionalForStatementInitializerCommas.add(comma);
          }
        }
      }
    }
    _firstForStatementSemiColon = XSymbolParser.parseXSemiColon( resolver, current_position, this, open_symbol, false );

    current_position = parse( resolver, getExpression(), open_symbol, current_position, null, false, false, -1 );

    _secondForStatementSemiColon = XSymbolParser.parseXSemiColon( resolver, current_position, this, open_symbol, false );

    List updaters = getForStatementUpdater();
    if (updaters != null) {
      int len = updaters.size();
      _optionalForStatementUpdaterCommas = new ArrayList<XComma>();
      for (int i = 0; i < len; i++) {
        current_position = parse(resolver, (XASTNode)updaters.get(i), open_symbol, current_position, null, false, false, -1);

        if ((i + 1) < len) {
          // Need to include comment in order to parse comment inside comma
          XComma comma = new XComma(getXAST(), this, new XNodeLocation(current_position.getNextPosition(),
                                                                       false,
                                                                       current_position.getNextPosition(),
                                                                       false,
                                                                       ",".length(),
                                                                       true),
                                    false);
          // Unlike the initializer commas, this comma goes through the generic parse with "," as
          // the expected text. Only a valid result is kept.
          current_position = parse(resolver, comma, open_symbol, current_position, ",", false, false, -1);

          if (comma.isValid()) {
            _optionalForStatementUpdaterCommas.add(comma);
          }
        }
      }
    }
  }

  /**
   * Does nothing when either list is null. Elements are appended in order and each is cast to
   * IXASTNode, so a non-node element throws ClassCastException.
   */
  private static void addInList( List stored_list, List list ) {
    if (stored_list == null || list == null) {
      return;
    }
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      IXASTNode n = (IXASTNode)iter.next();
      stored_list.add(n);
    }
  }
}
