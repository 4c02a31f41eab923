/*
 * Flags if, else, for, while, do and switch statements whose body is empty: either a lone
 * semicolon or a pair of braces with no statements. getHeadNodeTypes must run before check(),
 * because it loads the CHECK_TYPE_TABLE store value, records which table row holds each keyword,
 * and fills _checkTypes with each row's two checkbox flags. build() registers this object as both
 * the node checker and the error display, and it reads SAME_LINE_ONLY. check() picks each head
 * node's body and table row, skips statements whose condition has a relevant write, and tags a
 * reported node with its keyword. getErrors() then turns that keyword into one message.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class EB extends AbstractParameterizedRule implements IJavaNodeChecker, IJavaErrorDisplay {   
  /**
   * Text matched against the first table column to find the row for do statements.
   */
  public static final String DO_WHILE_KEYWORDS = "do while";
  public static final String CHECK_TYPE_TABLE  = "CHECK_TYPE_TABLE";
  public static final String SP                = ";";
  public static final String SAME_LINE_ONLY = "SAME_LINE_ONLY";
  private static final String KEYWORD         = "KEYWORD";
  /**
   * Column indexes into each _checkTypes row. Column 1 enables reporting an empty block and column
   * 0 enables reporting a lone semicolon.
   */
  private static final int CHECK_BLOCK        = 1;
  private static final int CHECK_STATEMENT    = 0;
  /**
   * Positions inside each {row, node type} pair of _indexToTypeMap.
   */
  private static final int ROW_INDEX          = 0;
  private static final int HEAD_NODE_TYPE  = 1;
  /**
   * Six mappings plus the enhanced-for entry fill at most seven slots. Slots that are not filled
   * stay 0.
   */
  private static final int MAXIMUM_NUMBER_OF_HEAD_NODE_TYPES = 7; 
  private static final int DEFAULT_MESSAGE = 1;	   
  public static final int TYPE_C_NUM       = 0;
  public static final int EMPTY_STATEMENT_C_NUM  = 1;
  public static final int EMPTY_BLOCK_C_NUM  = 2;
  public static final boolean SAME_LINE_ONLY_DEFAULT = true;
  /**
   * Row indexes default to 0. A keyword with no row in the table therefore reads row 0's flags.
   */
  private int _ifRowIndex         = 0;
  private int _elseRowIndex       = 0;
  private int _forRowIndex        = 0;
  private int _whileRowIndex      = 0;
  private int _doWhileRowIndex    = 0;
  private int _switchRowIndex     = 0;
  /**
   * Stays null until getHeadNodeTypes() has run, and check() indexes into it without a null test.
   */
  private boolean[][] _checkTypes = null;
  private int[][] _indexToTypeMap = null; 
  private boolean _sameLineOnly = false;
  private TableModel _table = null;

  public EB( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
    _ifRowIndex      = 0;
    _elseRowIndex    = 0;
    _forRowIndex     = 0;
    _whileRowIndex   = 0;
    _doWhileRowIndex = 0;
    _switchRowIndex  = 0;
    _checkTypes      = null;
  }

  @Override
  public void build( Node headNode ){
    headNode.setNodeChecker( this );
    headNode.setErrorDisplay( this );
    _sameLineOnly = getBooleanStoreValue( SAME_LINE_ONLY );    
  }

  @Override
  public CheckType.CType check( Node node, IXASTNode javaNode ){
    IXASTNode bodyStatement = null;
    String keyword = null;
    int correspondingRowIndex = 0;
    final int nodeType = javaNode.getNodeType();
    if( nodeType == IXASTNode.IF_STATEMENT ) { // if
      bodyStatement = ((IXIfStatement)javaNode).getThenStatement();
      keyword = "if"; //$NON-NLS-1$
      correspondingRowIndex = _ifRowIndex;
    }
    else if( nodeType == -125 ) { // else
      bodyStatement = ((IXElseStatement)javaNode).getBody();
      keyword = "else"; //$NON-NLS-1$
      correspondingRowIndex = _elseRowIndex;
    }
    else if( nodeType == IXASTNode.FOR_STATEMENT ) { // for
      bodyStatement = ((IXForStatement)javaNode).getBody();
      keyword = "for"; //$NON-NLS-1$
      correspondingRowIndex = _forRowIndex;
    }
    else if( nodeType == IXASTNode.ENHANCED_FOR_STATEMENT ) { // enhanced for
      bodyStatement = ((IXEnhancedForStatement)javaNode).getBody();
      keyword = "for"; //$NON-NLS-1$
      // Enhanced for loops share the for row and the "for" keyword.
      correspondingRowIndex = _forRowIndex;
    }
    else if( nodeType == IXASTNode.WHILE_STATEMENT ) { // while
      bodyStatement =((IXWhileStatement)javaNode).getBody();
      keyword = "while"; //$NON-NLS-1$
      correspondingRowIndex = _whileRowIndex;
    }
    else if( nodeType == IXASTNode.DO_STATEMENT ) { // do
      bodyStatement = ((IXDoStatement)javaNode).getBody();
      keyword = "do";  //$NON-NLS-1$
      correspondingRowIndex =  _doWhileRowIndex;
    }
    else if( nodeType == IXASTNode.SWITCH_STATEMENT ) { // switch
      // A switch is reported whenever it has no statements, and no table flag is read here. Its
      // row only decides whether switch heads are registered in getHeadNodeTypes().
      node.setAttribute( EB.KEYWORD,  "switch"); //$NON-NLS-1$
      return ((IXSwitchStatement)javaNode).statements().isEmpty() ? TRUE : FALSE;
    }
    else{
      return FALSE;
    }


    /*The following is to ignore the cases where there is side-effect in conditions.
			e.g.
			   while( ( cur = br.readLine() ) != null ){}
    */

    if( hasSideEffect( javaNode ) ) {
      return FALSE;
    }


    final int bodyStatementType = bodyStatement.getNodeType();
    // A lone semicolon counts only when the row's statement checkbox is set.
    if(  _checkTypes[correspondingRowIndex][CHECK_STATEMENT] && ( bodyStatementType == IXASTNode.EMPTY_STATEMENT ) ){
      if (_sameLineOnly) {
        IXASTNode prevNode = bodyStatement.getPreviousNonWhitespaceAndCommentNode();
        if (prevNode != null && prevNode.getEndLine() != bodyStatement.getStartLine()) {
          return FALSE;
        }
      }
      node.setAttribute( EB.KEYWORD, keyword);
      return TRUE;
    }
    else if( _checkTypes[correspondingRowIndex][CHECK_BLOCK] &&  ( bodyStatementType == IXASTNode.BLOCK ) && ((IXBlock)bodyStatement).statements().isEmpty() ){
      node.setAttribute( EB.KEYWORD, keyword);
      return TRUE;
    }
    else{
      return FALSE;
    }
  }

  @Override
  public List<IJtestError> getErrors( List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node ){    
    IXASTNode statement = node.getCurrentJavaNode();
    // Set by check() just before it returned TRUE.
    String keyword = (String)(node.getAttribute( EB.KEYWORD ));
    String message = getErrorMessage( DEFAULT_MESSAGE, keyword );
    int endLine = statement.getStartRealColumn() + keyword.length() - 1;
    return Collections.singletonList((IJtestError) new JtestError( statement.getStartLine(), statement.getStartRealColumn(), statement.getStartLine(), endLine, message) );    
  }



  @Override
  public int[] getHeadNodeTypes(){
    int index = 0;
    initTable();
    getParameters();
    final int[] headNodeType = new int[MAXIMUM_NUMBER_OF_HEAD_NODE_TYPES];
    int numberOfMappings = _indexToTypeMap.length;
    // find the node types
    for( int mapping = 0; mapping < numberOfMappings; mapping++){
      // An empty table registers no head node types at all.
      if(_checkTypes.length == 0){
        return new int[]{};
      }
      final boolean[] check = _checkTypes[_indexToTypeMap[mapping][ROW_INDEX] ];
      if(check[CHECK_BLOCK ] || check[CHECK_STATEMENT]){
        headNodeType[index] = _indexToTypeMap[mapping][HEAD_NODE_TYPE] ;
        index++;
      }
    }
    // The enhanced for type is appended whatever the flags say. check() still consults the for row
    // before reporting it.
    headNodeType[index] = IXASTNode.ENHANCED_FOR_STATEMENT; // enhanced for
    return headNodeType;
  }

  /**
   * Copies the two checkbox cells of each row into _checkTypes, in table order. Cell 1 goes to the
   * statement column and cell 2 to the block column. Any missing cell leaves its flag false.
   */
  private void getParameters(){
    final List<TableRowModel> rows = _table.getTableRows();
    final int numberOfColumns = 2;
    _checkTypes = new boolean[rows.size()][numberOfColumns];
    int rowIndex = 0;
    for ( TableRowModel row: rows ) {
      TableCellModel rowData = row.getCell( CHECK_BLOCK );
      if(rowData != null ){
        _checkTypes[rowIndex][CHECK_STATEMENT] = rowData.getBooleanValue();
      }
      rowData = row.getCell( CHECK_BLOCK  + 1 );
      if(rowData != null ){
        _checkTypes[rowIndex][CHECK_BLOCK ] = rowData.getBooleanValue();
      }
      rowIndex++;
    }
  }

  /**
   * Parses the stored table as three columns: a keyword as text, then two checkboxes.
   */
  private void initTable(){
    _table =  new TableModel( new TableColumnModel[] { new TableColumnTextModel(), new TableColumnCheckBoxModel(), new TableColumnCheckBoxModel() } ).load( getStringStoreValue( CHECK_TYPE_TABLE ) );
    int rowIndex = 0;
    // When a keyword appears in several rows, the last matching row wins.
    for ( TableRowModel tableRowModel: _table.getTableRows() ) {
      // get row index
      TableCellModel cell = tableRowModel.getCell( TYPE_C_NUM );
      if ( "if".equals( cell.getData().toString() ) ){ //$NON-NLS-1$
        _ifRowIndex = rowIndex;
      }
      if ( "else".equals( cell.getData().toString() ) ){ //$NON-NLS-1$
        _elseRowIndex = rowIndex;
      }
      if ( "for".equals( cell.getData().toString() ) ){ //$NON-NLS-1$
        _forRowIndex = rowIndex;
      }
      if ( "while".equals( cell.getData().toString() ) ){ //$NON-NLS-1$
        _whileRowIndex = rowIndex;
      }
      if (  DO_WHILE_KEYWORDS.equals( cell.getData().toString() ) ){
        _doWhileRowIndex = rowIndex;
      }
      if (  "switch".equals( cell.getData().toString() ) ){ //$NON-NLS-1$
        _switchRowIndex = rowIndex;
      }
      rowIndex++;
    }
    // Pairs of {table row, head node type}: if, -125 else, for, while, do, switch, the same types
    // tested in check().
    _indexToTypeMap = new int[][]{ { _ifRowIndex, IXASTNode.IF_STATEMENT }, { _elseRowIndex, -125 }, { _forRowIndex, IXASTNode.FOR_STATEMENT }, { _whileRowIndex, IXASTNode.WHILE_STATEMENT }, { _doWhileRowIndex, IXASTNode.DO_STATEMENT }, {_switchRowIndex, IXASTNode.SWITCH_STATEMENT } };		
  }

  /**
   * Returns true when the condition, or a for statement's updaters, writes to a field. It also
   * returns true when they write to a variable declared outside the statement that is read
   * elsewhere in the enclosing method. Such loops, for example "while((cur = br.readLine()) !=
   * null){}", are then not reported.
   */
  private static boolean hasSideEffect( IXASTNode node ) {
    final int nodeType = node.getNodeType();
    IXExpression cond = null;
    List<IXExpression> updaters = null;
    if( nodeType == IXASTNode.IF_STATEMENT ) {
      cond = ((IXIfStatement) node).getExpression();
    }
    else if( nodeType == IXASTNode.FOR_STATEMENT ) {
      cond = ((IXForStatement) node).getExpression();
      updaters = ((IXForStatement) node).updaters();
    }
    else if( nodeType == IXASTNode.ENHANCED_FOR_STATEMENT ) {
      cond = ((IXEnhancedForStatement) node).getExpression();
    }
    else if( nodeType == IXASTNode.WHILE_STATEMENT ) {
      cond = ((IXWhileStatement) node).getExpression();
    }
    else if( nodeType == IXASTNode.DO_STATEMENT ) {
      cond = ((IXDoStatement) node).getExpression();
    }

    // Else statements, switch statements and any for loop without a condition return false here,
    // before updaters are looked at.
    if( cond == null ) {
      return false;
    }

    // analyze side effect
    final Set<IXVariableBinding> declaredVars = new HashSet<IXVariableBinding>();
    // Collects bindings of variables declared anywhere inside the statement, body included. Writes
    // to these are not counted against the loop.
    final List<IXVariableDeclarationFragment> varDecls = node.findNodes( new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT } );
    for( int i=0; i<varDecls.size(); i++ ) {
      final IXVariableDeclarationFragment frag = varDecls.get( i );
      final IXVariableBinding vbind = frag.resolveBinding();
      if( !isNullBinding( vbind ) ) {
        declaredVars.add( vbind );
      }
    }

    // Copies the names into a new list so that the names from the updaters can be appended.
    final List<IXExpression> sns = new ArrayList<IXExpression>( cond.findNodes( new int[] { IXASTNode.SIMPLE_NAME } ) );
    if( updaters != null ) {
      for( IXExpression expr: updaters ) {
        sns.addAll( expr.findNodes( new int[] { IXASTNode.SIMPLE_NAME } ) );
      }
    }
    final int size = sns.size();
    for( int i=0; i<size; i++ ) {
      final IXSimpleName sn = (IXSimpleName) sns.get( i );
      final IXBinding bind = sn.resolveBinding();
      if( isNullBinding( bind ) ) {
        continue;
      }
      if( bind.getKind() == IXBinding.VARIABLE ) { // variable binding
        final IXVariableBinding vbind = (IXVariableBinding) bind;
        // Any write to a field counts, with no further test.
        if( vbind.isField() && XDomUtil.isVariableWriteAccess( sn ) ) {
          return true;
        }
        if( !declaredVars.contains( vbind ) && XDomUtil.isVariableWriteAccess( sn ) ) { // must be a local variable that has declared outside of the cond expression
          if( isAccessedOutsideOfLoop( sn, node ) ) { // find out if the local variable is accessed outside of the loop
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Scans every simple name in the enclosing method. Returns true if a name with the same binding
   * is read at a position outside the loop's source range.
   */
  private static boolean isAccessedOutsideOfLoop(  IXSimpleName sn, IXASTNode loop ) {
    final IXBinding bind = sn.resolveBinding();
    if( isNullBinding( bind ) ) {
      return false;
    }
    // no need for this rule if the local variable is not in a method, e.g.  { java.util.Map.Entry cur, prev; }
    IXMethodDeclaration mdecl = sn.getEnclosingNode( IXASTNode.METHOD_DECLARATION );
    if( mdecl == null ) {
      return false;
    }

    final List<IXSimpleName> sns = mdecl.findNodes( new int[] { IXASTNode.SIMPLE_NAME } );
    for( IXSimpleName currSn: sns ) {
      final IXBinding currBind = currSn.resolveBinding();
      // Bindings are compared with equals, so every occurrence of the same variable matches.
      if( bind.equals( currBind ) && !isWithinNode( currSn, loop ) ) {
        if( XDomUtil.isVariableReadAccess( currSn ) ) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Containment by source offsets, inclusive at both ends. A node with the same range as outer
   * counts as inside.
   */
  private static boolean isWithinNode( IXASTNode inner, IXASTNode outer ) {
    if( inner.getStartPosition() >= outer.getStartPosition() && inner.getEndPosition() <= outer.getEndPosition() ) {
      return true;
    }
    return false;
  }


}
