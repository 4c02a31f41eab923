/*
 * Represents a try statement, including try-with-resources, on top of a JDT TryStatement. Body,
 * catch clauses and finally body are mapped lazily from the JDT tree and cached. Resources are
 * converted once, under a lock, into X expressions and grouped in an XParenthesizedBlock. The
 * finally body is wrapped in a synthetic XFinallyBlock that spans from just after the catch
 * clauses, or after the try body when there are none, to the end of the finally body, and that
 * block becomes the finally body's parent. Visiting and parse1 both follow source order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;

public class XTryStatement extends XBlockStatement implements IXTryStatement, ISyntaxKeywordAcceptor, IJtestLogger {

   /* package */ XTryStatement(final IXAST ast, final XASTNode parent,
                               final TryStatement try_stat) {
      super(ast, parent, try_stat, OTHER_STATEMENT);
   }

   public final TryStatement getTryStatement() {
      return (TryStatement)getASTNode();
   }

   @Override
   public int getNodeType() {
      return TRY_STATEMENT;
   }

   @Override
   protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
      final boolean visitChildren = visitor.visit(this);
      if(visitChildren){
         // Source order: keyword, resources, body, catches, finally; the resources block is null
         // when the statement declares no resources.
         acceptChild(visitor, getTryKeyword(), visit_type);
         acceptChild(visitor, getParenthesizedResources(), visit_type);
         acceptChild(visitor, getTryBody(), visit_type);
         acceptChildren(visitor, catchClauses(), visit_type);
         acceptChild(visitor, getOptionalFinallyBlock(), visit_type);
      }
      visitor.endVisit(this);
   }

   @Override
   public final XSyntaxKeyword getTryKeyword() {
      return _tryKeyword;
   }

   @Override
   public void addSyntaxKeyword(final XSyntaxKeyword syntaxKeyword) {
      _tryKeyword = syntaxKeyword;
   }

   public final XBlock getTryBody(){
      initBody();
      return _body;
   }

   private void initBody() {
      // Null marks not-yet-loaded; the cast assumes the body maps to an XBlock.
      if(_body == null){
         _body =
            (XBlock)getXAST().getXASTNode(this, getTryStatement().getBody());
      }
   }

   @Override
   public final List<IXCatchClause> catchClauses() {
      initCatchClauses();
      return _catchClauses;
   }

   private void initCatchClauses() {
      if(_catchClauses == null){
         // Converts the JDT catch clause list once; later calls return the same cached list
         // object.
         _catchClauses =
            getXAST().getXASTNodeList(this, getTryStatement().catchClauses());
      }
   }

   @Override
   public final XBlock getFinallyBody() {
      initFinallyBody();
      return _optionalFinallyBody;
   }

   private void initFinallyBody() {
      // Uses a flag rather than a null check, since a try without finally legitimately caches
      // null.
      if(!_isFinallyBodySet){
         _optionalFinallyBody =
            (XBlock)getXAST().getXASTNode(this, getTryStatement().getFinally());
         _isFinallyBodySet = true;
      }
   }

   @Override
   public final XFinallyBlock getOptionalFinallyBlock(){
      // The flag is set before any work, so the block is computed at most once; with no finally
      // body the result stays null from then on.
      if(!_bOptionalFinallyBlockSet){
         _bOptionalFinallyBlockSet = true;

         final XBlock finally_body = getFinallyBody();
         if(finally_body == null){
            return _optionalFinallyBlock;
         }

         // Example: if the last catch clause ends at offset 200, the block starts at 201; with no
         // catches and a try body ending at 120, it starts at 121.
         int startPosition = 0;
         final List<IXCatchClause> catchClauses = catchClauses();
         if(!catchClauses.isEmpty()){
            startPosition = catchClauses.get(catchClauses.size()-1).getEndPosition() + 1;
         }else{
            startPosition = getTryBody().getEndPosition() + 1;
         }

         createFinallyBlock(finally_body, startPosition);
      }

      return _optionalFinallyBlock;
   }

   // ======= IXNodeParser implementation =====//

   @Override
   /* package */ RecordPosition parse1(final XJavaResolver resolver,
                                       final RecordPosition current_position) throws InvalidSyntaxException {

      RecordPosition new_position = current_position;

      _tryKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, new_position, this, this, "try");

      // Resources must be converted before the size check. A non-empty list gets a parenthesized
      // block placed at the next position with length 1, and that block is parsed right after the
      // keyword.
      initResources();
      if(_resources.size() > 0){
         _parenthesizedScope = new XParenthesizedBlock( getXAST(), this, new XNodeLocation(new_position.getNextPosition()
            , false, new_position.getNextPosition(), false, 1, false));
         _parenthesizedScope.setParenthesizedArgumentList(_resources);
         // Marks the scope as built, so getParenthesizedResources keeps this located block instead
         // of creating another one through XFactory.
         _parenthesizedScopeInitialized = true;
         new_position = parse(resolver, _parenthesizedScope, this, new_position, null, false, false, -1);
      }
      
      new_position = parse(resolver, getTryBody(), this, new_position, null, false, false, -1);
      // Catch clauses are parsed as a list, starting where the try body ended.
      new_position = parseList(resolver, catchClauses(), this, new_position, null, false);
      final XBlock finally_body = getFinallyBody();
      // With a finally clause, the body is wrapped in an XFinallyBlock starting at the next
      // position after the catches, and the block returned by getOptionalFinallyBlock is parsed
      // last.
      if(finally_body != null){
         createFinallyBlock(finally_body, new_position.getNextPosition());
         new_position = parse(resolver, getOptionalFinallyBlock(), this, new_position, null, false, true, -1);
      }

      return new_position;
   }

   //==========================================================================
   // IXNode methods
   //==========================================================================

   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
      return _tryKeyword;
   }

   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      // The last token comes from the latest part present: the finally block, else the last catch
      // clause, else the try body.
      if(getFinallyBody() != null){
         return getOptionalFinallyBlock().getLastNonWhitespaceToken();
      } else if(catchClauses() != null && catchClauses().size() > 0){
         return catchClauses().get(catchClauses().size() - 1).getLastNonWhitespaceToken();
      } else {
         return getTryBody().getLastNonWhitespaceToken();
      }
   }

   private void createFinallyBlock(final XBlock finally_body, final int startPosition) {
      // The block runs from startPosition to the finally body's end, both inclusive: a start of
      // 121 and an end of 150 give a length of 150 - 121 + 1 = 30.
      final int nextPosition = startPosition;
      _optionalFinallyBlock = new XFinallyBlock(getXAST(), this,
                                             new XNodeLocation(nextPosition, false,
                                                               finally_body.getEndPosition(), true,
                                                               finally_body.getEndPosition() - nextPosition + 1,
                                                               false));
      _optionalFinallyBlock.setBody(finally_body);
      // Reparenting makes the finally body a child of the synthetic block rather than of the try
      // statement.
      finally_body.setParent(_optionalFinallyBlock);
   }

   @Override
   public final INodeLocation getHighlightPosition() {
      return getTryKeyword().getHighlightPosition();
   }

   @Override
   public final String getOutputString() {
      return "try";
   }

   /**
    * In Java 1.7 the try statement grammar has been extended to include a new
    * <code>Resources</code> component following the try keyword.
    */
   private void initResources() {
      if(!_bInitializedResources){
         // Double-checked locking: the volatile flag is read without the lock and checked again
         // inside it, so only one thread fills _resources.
         synchronized(this){
            if(!_bInitializedResources){
               final IXAST xast = getXAST();
               @SuppressWarnings("unchecked")
               final List<Expression> astResources = getTryStatement().resources();
               for(final Expression expression : astResources){

                  // Only variable declarations, simple names and qualified names are wrapped. Any
                  // other expression type is logged as a warning and left out, so _resources can
                  // be shorter than the JDT list.
                  if(expression.getNodeType() == ASTNode.VARIABLE_DECLARATION_EXPRESSION){
                     _resources.add(new XVariableDeclarationExpression(xast, this,
                                                                       (VariableDeclarationExpression)expression));
                  }else if(expression.getNodeType() == ASTNode.SIMPLE_NAME){
                     _resources.add(new XSimpleName(xast, this,
                                                    (SimpleName)expression));
                  }else if(expression.getNodeType() == ASTNode.QUALIFIED_NAME){
                     _resources.add(new XQualifiedName(xast, this,
                                                       (QualifiedName)expression));
                  }else{
                     warnTrace(MessageFormat.format("Got unknown try statement expression: {0}",
                                                    expression.getClass()));
                  }
               }
               // Set only after the loop, so a thread that sees true through the volatile read
               // also sees the complete list.
               _bInitializedResources = true;
            }
         }
      }
   }
   

   /**
    * Non-parenthesized resource expressions/variable declaration expressions
    * (if they exist)
    */
   public final List<IXExpression> getResources(){
      initResources(); 
      // Returns the internal list itself, not a copy.
      return _resources;
   }
   
   /**
    * Returns the parenthesized resource expressions/variable declaration
    * expressions (if they exist), as a block-like object.
    */
   @Override
   public final XParenthesizedBlock getParenthesizedResources(){
      initResources();
      // Built at most once and stays null when there are no resources. parse1 may already have
      // assigned _parenthesizedScope, and this call then keeps it.
      if(!_parenthesizedScopeInitialized){
         _parenthesizedScopeInitialized = true;
         if(_resources.size() > 0){
            _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this );
            _parenthesizedScope.setParenthesizedArgumentList(_resources);
         }
      }
      return _parenthesizedScope;
   }
   
   public final boolean hasParenthesizedResources() {
      // Reports only whether a block has already been built by parse1 or
      // getParenthesizedResources. It does not convert resources itself, so it is false before
      // either of those has run.
      if(_parenthesizedScope != null){
         return true;
      } else {
         return false;
      }
   }   

   //==========================================================================
   // Private instance fields
   //==========================================================================
   private XBlock _body = null;
   private List<IXCatchClause> _catchClauses;
   private XSyntaxKeyword _tryKeyword;
   private XBlock _optionalFinallyBody = null;
   private boolean _isFinallyBodySet = false;
   private XFinallyBlock _optionalFinallyBlock = null;
   /**
    * Final and filled in place by initResources; it stays empty for a plain try statement.
    */
   private final List<IXExpression> _resources = new LinkedList<>();
   private volatile boolean _bInitializedResources = false;
   private XParenthesizedBlock _parenthesizedScope = null;
   private boolean _bOptionalFinallyBlockSet = false;
   private boolean _parenthesizedScopeInitialized = false;
   //=========================================================================

   @Override
   public IXBlock getBody() {
      // Satisfies the IXBlock-typed accessor by returning the lazily mapped try body.
      return getTryBody();
   }

}
