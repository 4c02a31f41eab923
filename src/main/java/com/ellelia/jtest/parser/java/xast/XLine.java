/*
 * Models one physical source line as a node that holds its tokens sorted by start position, plus
 * flags that classify the line as empty, blank, comment, code or statement. addToken updates those
 * flags as each token arrives and then places it through insertToken. calculateHasCode decides
 * whether a newly added comment cancels the code flag. The query methods scan the token list
 * forward or backward, and most are gated by hasComment, hasCode or isEmptyLine. getIndentation
 * caches its first result, so it should be read only after the tokens and the line string are set.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Line contains tokens, which are nodes of the AST. 
 */
public class XLine extends XASTNode implements IXLine
{
  XLine(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) 
  {
    // A new line starts empty and blank, with no comment, code or statement; addToken clears these
    // as real tokens arrive.
    super(xast, parent, location, is_set_init_valid);
    _isEmptyLine = true;
    _hasComment = false;
    _hasStatement = false;
    _hasCode = false;
    _isBlank = true;
  }
  
  final void updateLine(XLine line) {
    // A null argument leaves this line unchanged; otherwise the flags, location and token
    // references are copied, and the list is refilled rather than shared.
    if(line != null){
      _hasComment = line.hasComment();
      _hasStatement = line.hasStatement();
      _hasCode = line.hasCode();
      _isBlank = line.isBlankLine();
      _isEmptyLine = line.isEmptyLine();
      _tokens.clear();
      _tokens.addAll(line.getTokens());
      
      setLocation(line.getLocation());
    }
  }
  
  final void setLineString(String lineString) {
    _lineString = lineString;
  }
  
  private String _lineString;
  final public String getLineString() { return _lineString; } 

  private String _indentation;
  
  @Override
  public final String getIndentation() {
    // Computed once and cached, so later changes to the tokens or the line string are not
    // reflected; it is an empty string when the line has no non-whitespace token.
    if (_indentation == null) {
      IXASTNode node = getFirstNonWhitespaceToken();
      _indentation = "";
      if (node != null) {
        String line_str = getLineString();
        // When the first token has node type -135, the indentation is the leading run of spaces
        // and tabs, so "\t  foo" gives "\t  ".
        if (node.getNodeType() == -135) {
          // copy tab or white-spaces characters in line
          StringBuffer buf = new StringBuffer();
          int len = line_str.length();
          for (int i = 0; i < len; i++) {
            char c = line_str.charAt(i);
            switch (c) {
              case ' ':
              case '\t': 
                buf.append(c); 
                break;
              default  : 
                // we finished
                i = len; 
            }
          }
          _indentation = buf.toString();
        } else {
          int sc = node.getStartColumn();
          // Columns are counted from 1 here, so a token at column 5 takes substring(0, 4), the
          // four characters before it.
          _indentation = line_str.substring(0, sc - 1);
        }
      }
    }
    return _indentation;
  }

  final public IXLine getPreviousLine() {
    return (IXLine) getPreviousNode();
  }

  final public IXLine getNextLine() {
    return (IXLine) getNextNode();
  }
  
  @Override
  public int getNodeType() {
    return -121;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    // A line has no child nodes, so the result of visit is ignored.
    visitor.visit(this);
    visitor.endVisit(this);
    
  }

  /*
   * Adds a token.
   * 
   * @parm node - token to add
   */
  final void addToken(IXASTNode node) {
    if (node != null) {
      // A comment token marks the line as having a comment, not blank and not empty;
      // calculateHasCode runs before insertion, so it sees only the tokens added earlier.
      if (!node.isNonCommentNode()) {
        _hasComment = true;
        _isBlank = false;
        _isEmptyLine = false;
        calculateHasCode(node);
      } else if (!_hasComment && node.isNonWhitespaceNode()) {
          markAsCodeLine(node);
      }
      
      // While the line has neither comment nor code, any token other than type -102 makes it blank
      // but not empty; a line holding only a -102 token stays empty.
      if (!_hasComment && !_hasCode
          && node.getNodeType() != -102) {
        _isBlank = true;
        _isEmptyLine = false;
      }
      insertToken(node);
    }
  }

  protected void markAsCodeLine(IXASTNode node) {
    // A node of type -104 counts as code but not as a statement.
    if(node.getNodeType() != -104)
      _hasStatement = true;
    
    _hasCode = true;
    _isBlank = false;
    _isEmptyLine = false;
  }

  /**
   * Keeps the code flag only if the first earlier non-whitespace token is code that starts before
   * the comment; with "x = 1; // c" the line keeps its code.
   */
  private void calculateHasCode(IXASTNode commentNode) {
    if (_hasCode == false) {
      return;
    }

    int tok_size = _tokens.size();
    if (tok_size > 0) {
      // iterating from lowest index
      Iterator i = _tokens.iterator();
      while(i.hasNext()){
        IXASTNode next = (IXASTNode) i.next();
        //ignore whitespaces
        if (next instanceof XWhitespaces) {
          continue;
        }
        
        if (!next.isNonCommentNode()) {
          // a comment token comes first, so no code for this line.
          _hasCode = false;
          return;
        }
        
        // code token found. See if the comment token belongs to it.
        if ((commentNode.getStartPosition() > next.getStartPosition())) 
        {
          // explicit code precedes the comment. So the line keeps its code.
          return;
        } else {
          // comment precedes a code token.  So comment "belongs" to that following token.
          // So no code for this line.
          _hasCode = false;
          return;
        }
      } //end while
    }
    // Reached when no earlier tokens exist or all of them are whitespace, so the code flag is
    // cleared.
    _hasCode = false;
    return;
  }

  
  public void correctCommentTokenPosition(XCommentLine jline){
    if(jline.getOutputString().contains("*/")){
      return;
    }
    
    // Removal is by identity, and every occurrence of jline is taken out.
    for(Iterator<IXASTNode> iterator = _tokens.iterator();iterator.hasNext();){
      IXASTNode element = iterator.next();
      if(element == jline){
        iterator.remove();
      }
    }
    
    if(_tokens.isEmpty()){
      _tokens.add(jline);
    }else{
      _tokens.add(_tokens.size()-1,jline);
    }
    
  }
  
  /**
   * Put nodeToInsert in correct order with other nodes.
   */
  private void insertToken(IXASTNode nodeToInsert)
  {
    // The node is inserted before the first token that starts after it; tokens with equal starts
    // stay ahead of it. For starts [0, 5, 9], inserting 7 lands at index 2.
    int index = 0;
    for (IXASTNode node : _tokens)
    {
      if (nodeToInsert instanceof XNewLine)
      {
        // new line tokens always go to the end of the line
        _tokens.add(nodeToInsert);
        return;
      }
  
      if (node.getStartPosition() > nodeToInsert.getStartPosition())
      {
        _tokens.add(index, nodeToInsert);
        return;
      }
  
      index++;
    }
    // Reached on an empty list or when no token starts later, so the node, newline or not, is
    // appended.
    _tokens.add(nodeToInsert);
  }
  
  
  private boolean _isEmptyLine;
  private boolean _hasComment;
  private boolean _hasStatement;
  private boolean _hasCode;
  private boolean _isBlank;

  private final List<IXASTNode> _tokens = new ArrayList<IXASTNode>();

  @Override
  final public List<IXASTNode> getTokens() {
    // The live list is returned, so changes made by callers alter this line's tokens directly.
    return _tokens;
  }

  final public boolean isEmptyLine() {
    return _isEmptyLine;
  }

  final public boolean hasComment() {
    return _hasComment;
  }

  final public boolean hasStatement() {
    return _hasStatement;
  }

  final public boolean hasCode() {
    return _hasCode;
  }

  final public boolean isBlankLine() {
    return _isBlank;
  }
  
  public final boolean isFirstLineInFile() {
    if (getStartLine() == 1) 
      return true; 
    
    return false;
  }

  public final boolean isLastLineInFile() {
    // A line with no compilation unit is never reported as the last line.
    IXCompilationUnit unit = getXCompilationUnit();
    if (unit != null) {
      if (unit.getTotalLines() == getEndLine()) 
        return true;
      
      return false;
    } else {
      return false;
    }
  }
  
  @Override
  final public XASTNode getFirstToken() {
    if(getTokens().size() > 0)
      return (XASTNode)getTokens().get(0);
    
    return null;
  }
  
  @Override
  final public IXASTNode getFirstNonWhitespaceToken() {
    // Gated by the flags, so a line holding only whitespace tokens returns null even though it has
    // tokens.
    if ((hasComment() == true) || (hasCode() == true)) {
      for (IXASTNode node : getTokens()) {
        if (node.isNonWhitespaceNode()) 
          return node;
      }
    }
    return null;
  }
  
  public IXASTNode getFirstNonCommentToken() {
    // Only comments are skipped, so a leading whitespace token can be returned.
    if (isEmptyLine() == false) {
      for (IXASTNode node : getTokens()) {
        if (node.isNonCommentNode()) 
          return node;
      }
    }
    return null;
  }
  
  final public IXASTNode getFirstNonWhitespaceAndCommentToken() {
    if ((hasComment() == true) || (hasCode() == true)) {
      for (IXASTNode node : getTokens()) {
        if ((node.isNonWhitespaceNode() == true) && (node.isNonCommentNode() == true)) 
          return node;
      }
    }
    return null;
  }
  
  @Override
  final public IXASTNode getLastToken() {
    int size = getTokens().size();
    if(size > 0)
      return (IXASTNode)getTokens().get(size -1);
    
    return null;
  }

  /**
   * Null when the line has fewer than two tokens.
   */
  private IXASTNode getOneBeforeLastToken() {
     return getTokens().size() > 1 
         ? (IXASTNode) getTokens().get(getTokens().size() - 2)
         : null;
  }
  
  final public IXASTNode getLastNonNewLineToken() {
    
    IXASTNode last = getLastToken();
    
    if (last != null) {
      
      // a trailing token of this kind without a previous node is skipped
      if(last.getNodeType() == -135
         && last.getPreviousNode() == null){
        last = (IXASTNode) getTokens().get(getTokens().size()-2);
      }
      
      // getOneBeforeLastToken always takes the list's second-last entry, counted from the end of
      // the list.
      if(last.getNodeType() == -102){
        last = getOneBeforeLastToken();
        // the token before the new line must end on this line
        if (last != null && ((last.getStartLine() != getEndLine()))){
          last = null;
        }
      }
    }
    return last;
   }

  @Override
  final public IXASTNode getLastNonWhitespaceToken() {
    if ((hasComment() == true) || (hasCode() == true)) {
      List<IXASTNode> tokens = getTokens();
      int size = tokens.size();
      // Scans backward and skips whitespace, and also skips type -135 tokens that have no previous
      // node.
      for (int i = size - 1; i >= 0; i--) {
        IXASTNode n = (IXASTNode) tokens.get(i);
        if ((n.isNonWhitespaceNode() == true) && 
            ((n.getNodeType() != -135) || (n.getPreviousNode() != null))) {
          return n;
        }
      }
    }
    return null;
  }
  
  final public IXASTNode getLastNonWhitespaceAndCommentToken() {
    if ((hasComment() == true) || (hasCode() == true)) {
      List<IXASTNode> tokens = getTokens();
      int size = tokens.size();
      for (int i = size - 1; i >= 0; i--) {
        IXASTNode n = (IXASTNode) tokens.get(i);
        if ((n.isNonWhitespaceNode() == true) && (n.isNonCommentNode() == true)) {
          return n;
        }
      }
    }
    return null;
  }
  
  public IXASTNode getLastNonCommentToken() {
    if (isEmptyLine() == false) {
      List<IXASTNode> tokens = getTokens();
      int size = tokens.size();
      // Only comments are skipped, so a trailing whitespace token can be returned.
      for (int i = size - 1; i >= 0; i--) {
        IXASTNode n = (IXASTNode) tokens.get(i);
        if (n.isNonCommentNode() == true) {
          return n;
        }
      }
    }
    return null;
  }
  @SuppressWarnings("deprecation")
  @Override
  protected RecordPosition parse0
    (XJavaResolver resolver, RecordPosition current_position) 
  {
	  traceAccessToRemovedMethod();  
	  return current_position;
  }  
  
  @Override
  final public String toString() {
    return this.getLineString();
  }
  
  @Override
  final public INodeLocation getHighlightPosition() { 
    // the highlight ends at the last token of the line
    IXASTNode last = getLastToken();
    
    // With no tokens, the highlight ends at the line's own end.
    int endLine = getEndLine();
    int endLineOffset = getEndColumn(); 
    
    if(last != null) {
      // retrieve start line location if last token is a new line
      if(last.getNodeType() == -102) {
        // For a last token of type -102, the highlight stops where that token starts rather than
        // where it ends.
        endLine = last.getStartLine();
        endLineOffset = last.getStartColumn();
      } else {
        endLine = last.getEndLine();
        endLineOffset = last.getEndColumn();
      }
    }    
    
    return new NodeLocation(getStartLine(), getStartColumn(), endLine, endLineOffset);
  }

    @Override
    final public String getOutputString() {
    return this.getLineString();
  }

  
  // removes the given token from the current line
  final void removeInvalidToken(IXASTNode token){
    // List.remove(Object) drops only the first equal entry and does nothing if the token is
    // absent.
    _tokens.remove(token);
  }
  public final <T extends IXASTNode> List<T> getTokens(int nodeType) {
    // The cast is unchecked, so the element type T the caller asks for is not verified.
    return (List<T>) getTokens(new int[] { nodeType });
  }

  public final List<IXASTNode> getTokens(int startPosition, int length) {
    
    // The range is inclusive: start 10 and length 5 give end 14, and a token must lie wholly
    // inside 10 to 14 to be kept.
    final int endPosition = startPosition + length - 1;
    final List<IXASTNode> tokensInRange = new ArrayList<IXASTNode>();
    
    for (final IXASTNode token : getTokens()) {
      if (token.getStartPosition() >= startPosition && token.getEndPosition() <= endPosition) {
        tokensInRange.add(token);
      }
    }
    return tokensInRange;
  }
  
  public final List<IXASTNode> getTokens(int[] aNodeTypes) {

    final List<IXASTNode> matchingTokens = new ArrayList<IXASTNode>();
    
    for (final IXASTNode currentToken : getTokens()) {
      for (int i=0;i < aNodeTypes.length; i++) {
        if (currentToken.getNodeType() == aNodeTypes[i]) {
          matchingTokens.add(currentToken);
          // break stops a token from being added twice when its type appears more than once in
          // aNodeTypes.
          break;
        }
      }
    }
    return matchingTokens;
  }
  
  /**
   * Check if the line is a comment line:
   * it has a comment and no code.
   */
  public final boolean isCommentLine(){
    // True when the line has some non-whitespace token but none of its non-whitespace tokens is
    // code.
    if(getFirstNonWhitespaceAndCommentToken() == null && getFirstNonWhitespaceToken() != null ){
      return true;
    } 
    return false;
  }

}
