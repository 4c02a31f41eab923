package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.CommentVistor;
import com.ellelia.xtest.results.api.IResultLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for all metric language items. It holds the AST node, the parent and the factory, and
 * computes the line metrics shared by every item kind.
 */
public abstract class XLanguageItem implements ILanguageItem, IJtestLogger {

   private final IXLanguageItemsFactory _itemsFactory;
   private final ILanguageItem _parent;
   private final IXASTNode _node;

   private List< ILanguageItem > _children = null;

   /**
    * Create new instance of language item
    * 
    * @param itemsFactory factory for creating language items
    * @param node AST node representing source element
    * @param parent parent language item
    */
   protected XLanguageItem( IXLanguageItemsFactory itemsFactory, IXASTNode node, ILanguageItem parent ){
      _itemsFactory = itemsFactory;
      _node = node;
      _parent = parent;
   }

   /**
    * @return underlying XNode
    */
   @Override
   @SuppressWarnings("unchecked")
   public <X extends IXASTNode> X getNode(){
      return (X)_node;
   }

   @Override
   public int getFlags(){
      return 0;
   }

   @Override
   public List< ILanguageItem > getChildren(){
      // Children are built on first request and then cached. initChildren runs once, unless it
      // returns null.
      if( _children == null ) {
         _children = initChildren();
      }
      return _children;
   }

   @Override
   public ILanguageItem getParent(){
      return _parent;
   }

   @Override
   public int getNoOfChildren(){
      return getChildren().size();
   }

   @Override
   public boolean isValid(){
      return true;
   }

   /**
    * @return factory for creating language items
    */
   protected IXLanguageItemsFactory getFactory(){
      return _itemsFactory;
   }

   /**
    * Get element source
    * 
    * @return language element source
    */
   public String getSource(){
      int startPosition = _node.getStartPosition();
      int length = _node.getLength();

      // The source is the slice of the file text from the node's start offset to start plus
      // length. Both must lie within the file content.
      String fileContent = _node.getXCompilationUnit().getFileContent();
      return fileContent.substring( startPosition, startPosition + length );
   }

   /**
    * Create list of children language items. This method should be overriden by derived classes.
    * 
    * @return list of children language items
    */
   protected List< ILanguageItem > initChildren(){
      return Collections.emptyList();
   }

   /**
    * Calculates no of comment lines in given element
    * 
    * @return number of comment lines for given element
    */
   protected int calcNoOfCommentLines( boolean bCountAllComments ){
      final IStatistics statistics = StatisticsProvider.provideStatistics();
      CommentVistor commentVisitor = new CommentVistor( getNode(), bCountAllComments, statistics );
      getNode().accept( commentVisitor );
      int number = commentVisitor.getNumberOfCommentLines();

      if( statistics != null ) {
         debug( () -> statistics.report( this ) );
      }

      return number;
   }

   @Override
   public String getFullId(){
      // Builds a dotted path from the root down. For example, a parent with id "A" and a child
      // named "m" give "A.m".
      if( getParent() != null ) {
         return getParent().getFullId() + "." + getName(); //$NON-NLS-1$
      }
      return getName();
   }

   /**
    * Calculate number of blank lines in given method element
    * 
    * @return number of blank lines for given element
    */
   protected int calcNumOfBlankLines(){
      return calcNumOfBlankLines( getNode() );
   }

   /**
    * Calculate number of blank lines in given element
    * 
    * @param node The node which want to calculate from
    * @return number of blank lines for given element
    */
   protected static int calcNumOfBlankLines( IXASTNode node ){
      final IStatistics statistics = StatisticsProvider.provideStatistics();
      ArrayList< Integer > _lines = new ArrayList<>();
      // This is end minus start, so the loop below runs one more time to include the last line.
      // For example, lines 10 to 12 give lines = 2 and three iterations.
      final int lines = node.getEndLine() - node.getStartLine();
      IXLine currentLineNode = node.getStartLineNode();
      int blankLines = 0;
      for( int i = 0; i <= lines; i++ ) {
         // A line holding only whitespace counts as blank.
         if( currentLineNode.getNodeContent().trim().length() == 0 ) {
            blankLines++;
            // Line numbers are gathered only for the statistics report. The returned count does
            // not depend on them.
            if( statistics != null ) {
               _lines.add( Integer.valueOf( currentLineNode.getStartLine() ) );
            }
         }
         currentLineNode = currentLineNode.getNextLine();
      }
      if( statistics != null ) {
         StringBuilder sb = new StringBuilder();
         for( int line : _lines ) {
            sb.append( line ).append( System.lineSeparator() );
         }
         statistics.add( new StringBuilder( "METRIC: lines: " + System.lineSeparator() ).append( sb )
               .toString() ); // NON-NLS-0$
         statistics.add( new StringBuilder( "METRIC: current METRIC value: " ).append( _lines.size() )
               .toString() ); // NON-NLS-0$
         StaticLogger.debug( () -> statistics.report( node ) );
         return blankLines;
      }

      return blankLines;
   }

   @Override
   public IResultLocation getResultLocation(){
      IXASTNode xastNode = getNode();
      IFile file = xastNode.getResource();
      return new ResultLocation( file, xastNode.getStartLine(), xastNode.getStartColumn(), xastNode
            .getEndLine(), xastNode.getEndColumn() );
   }

   @Override
   public String getProjectName(){
      IJtestProject project = getNode().getResource().getProject();
      return project.getProjectName();
   }

   @Override
   public String getPackageName(){
      IXCompilationUnit xCompilationUnit = getNode().getXCompilationUnit();
      // A missing compilation unit logs a warning and yields an empty package name.
      if( xCompilationUnit == null ) {
         warn( "Got null compilation unit" ); //$NON-NLS-$
         return ""; //$NON-NLS-1$
      }

      IXPackageDeclaration packageNode = xCompilationUnit.getPackage();
      // A file with no package declaration also yields an empty string.
      return packageNode == null ? "" : packageNode.getName().getOutputString(); //$NON-NLS-1$
   }

   @Override
   public int getNoOfSourceLines(){
      return getNoOfSourceLines( getNode() );
   }

   /**
    * Get number of source lines for given element
    * 
    * @param node The node which want to calculate from
    * @return number of source lines for given element
    */
   protected static int getNoOfSourceLines( IXASTNode node ){
      final IStatistics statistics = StatisticsProvider.provideStatistics();
      StringBuilder sb = new StringBuilder();
      int startLine = node.getStartLine();
      int endLine = node.getEndLine();

      IXCompilationUnit xCompilationUnit = node.getXCompilationUnit();

      int total = 0;

      for( int i = startLine; i <= endLine; i++ ) {
         IXLine line = xCompilationUnit.getLineNode( i );
         // Stops at the first missing line and returns the partial total. In that case no
         // statistics are reported.
         if( line == null ) {
            return total;
         }
         // Blank lines, comment lines and lines whose trimmed start is "* {@link" are not counted
         // as source.
         if( !line.isBlankLine()
               && !line.isCommentLine()
               && !line.getNodeContent().stripLeading().startsWith( "* {@link" ) ) { //$NON-NLS-1$
            total++;
            if( statistics != null ) {
               sb.append( line.getStartLine() ).append( System.lineSeparator() );
            }
         }
      }

      if( statistics != null ) {
         statistics
               .add( new StringBuilder( "METRIC: source lines: " + System.lineSeparator() ).append( sb )
                     .toString() );
         int number = total;
         statistics.add( new StringBuilder( "METRIC: final number of source lines: " ).append( number ) //NON-NLS-0$
               .toString() );
         StaticLogger.debug( () -> statistics.report( node ) );
      }

      return total;
   }

   /**
    * The same count as the static overload. When statistics are enabled, it also records the start
    * line, end line and result.
    */
   @Override
   public int getNoOfPhysicalLines(){
      final IStatistics statistics = StatisticsProvider.provideStatistics();
      int number = getNoOfPhysicalLines( getNode() );

      if( statistics != null ) {
         statistics.add( new StringBuilder( "METRIC: method startLine: " ) //NON-NLS-0$
               .append( getNode().getStartLine() ).append( System.lineSeparator() )
               .toString() );
         statistics.add( new StringBuilder( "METRIC: method endLine: " ) //NON-NLS-0$
               .append( getNode().getEndLine() ).append( System.lineSeparator() )
               .toString() );
         statistics.add( new StringBuilder( "METRIC: final number of physical lines: " ).append( number ) //NON-NLS-0$
               .toString() );
         debug( () -> statistics.report( this ) );
      }

      return number;
   }

   /**
    * Get number of physical lines for given node
    * 
    * @param node The node which want to calculate from
    * @return number of physical lines for given node
    */
   protected static int getNoOfPhysicalLines( IXASTNode node ){
      int startLine = node.getStartLine();
      int endLine = node.getEndLine();
      // Inclusive count. For example, lines 10 to 12 give 3, and a single-line node gives 1.
      return endLine - startLine + 1;
   }
}
