/*
 * Checks the leading whitespace of each line of a Java compilation unit against an expected
 * indentation level, in two passes that share the rule's instance fields. IndentationChecker first
 * sets the tab width and wrap offset, taken from formatter settings when _bLinkBox is set and
 * otherwise from the INDENT and SPLIT_INDENT parameters stored by build. IndentationVisitor then
 * walks the tree and records per-line level changes in an IndentationMap: braces, optional
 * parentheses, unbraced loop and if bodies, switch cases, and wrapped declarations or statements.
 * IndentationError replays the map line by line to keep a running level, compares it with each
 * line's actual indentation, and reports mismatches with the expected space and tab counts. The
 * checker must run before the error display, because the display reads the map and the compilation
 * unit the checker left behind.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXKeyword;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWhitespaces;
import com.ellelia.jtest.parser.api.utils.IModelSourceRange;
import com.ellelia.jtest.parser.api.utils.LineInfo;
import com.ellelia.jtest.parser.api.utils.OffsetLengthSourceRange;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.xtest.common.UIO;
import com.ellelia.jtest.xtest.common.text.IndentationMap;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <code>IND</code> Checks whether a statement's blocks have the appropriate
 * indentation. The size of one indentation step is customizable by
 * <code>INDENT</code>. The line wrapping indentation used in split statement
 * is customizable by <code>SPLIT_INDENT</code>.
 */
public class IND extends AbstractParameterizedRule {

    /**
     * Receives a warning when a declaration's start line cannot be found, and debug messages when
     * a settings lookup or a bad range is hit.
     */
    private static final ParasoftLogger IND_LOGGER = ParasoftLogger.getLogger(IND.class.getName());

    /**
     * Keys of the marker attributes on each reported error: the expected indentation in spaces, in
     * tabs, and both again with the optional wrap offset added.
     */
    public static final String     NUMBER_OF_SPACES         = "NUMBER_OF_SPACES";
    public static final String     NUMBER_OF_TABS           = "NUMBER_OF_TABS";
    public static final String     SPACES_WITH_OPTIONAL     = "SPACES_WITH_OPTIONAL";
    public static final String     TABS_WITH_OPTIONAL       = "TABS_WITH_OPTIONAL";
    
    /**
     * Compared with the first non-blank character of a Javadoc line, so a leading star may sit one
     * column off.
     */
    private static final char      STAR                     = "*".charAt( 0 );
    /**
     * Wanted-type array passed to getNextNode by getStartLine and by the else branch of the if
     * handler.
     */
    private static final int[]     ANY_TYPE                 = { -99999 };
    private static final int[]     KEYWORD_NODE             = KEYWORD_NODES;
    /**
     * Node types skipped when getStartLine looks for the first token after a Javadoc or
     * annotation; IGNORE_SPACE_AND_C_COMMENT is the narrower set skipped after an else keyword.
     */
    private static final int[]     IGNORE_SPACE_AND_COMMENT = mergeNodeArray( mergeNodeArray( WHITESPACES, COMMENT ), -121 );
    private static final int[]     IGNORE_SPACE_AND_C_COMMENT = mergeNodeArray( WHITESPACES, -119 );

    /**
     * Message id used when a line has no optional offset; id 3 is used when the message carries
     * both the required and the optional amount.
     */
    private static final int       DEFAULT_MESSAGE          = 1;
    private static final String    NO_INDENTATION           = "";

    /**
     * Both are set by IndentationChecker for the unit under check, then read by the visitor
     * handlers and by IndentationError, so they always hold the last checked unit.
     */
    private IndentationMap         _indentationMap          = null;
    private IXCompilationUnit      _xCompilationUnit        = null;

    /**
     * Leading tokens that mark a line as the continuation of the previous one in
     * isSpecialCase(String, String); any match counts, so their order does not matter.
     */
    private static final String[] _SPECIAL_OPERATORS_AND_KEYWORDS = new String[] {
        "throws",
        "public",
        "private",
        "protected",
        "abstract",
        "final",
        "native",
        "static",
        "strictfp",
        "synchronized",
        "transient",
        "volatile",
        "implements",
        "extends",
        "instanceof",
        "?",
        ":",
        "%=",
        "&=",
        "*=",
        "+=",
        "-=",
        "/=",
        "|=",
        "<<=",
        ">>>=",
        ">>=",
        "&",
        "^",
        "|",
        "~",
        "!=",
        "<",
        "<=",
        "==",
        ">",
        ">=",
        "&&",
        "||",
        "%",
        "*",
        "/",
        "-",
        "+",
        "<<",
        ">>",
        ">>>"
    };
    
    public static final boolean SPLIT_INDENT_ENFORCEMENT_DEFAULT = false;
    public static final boolean SPLIT_INDENT_EXCEPTION_DEFAULT   = false;
    public static final boolean ADD_EXTRA_LEVEL_DEFAULT          = true;

    /**
     * Keys of the parameters read in build; INDENT and SPLIT_INDENT supply the tab width and wrap
     * offset only when formatter settings are not linked.
     */
    public static final String  INDENT                           = "INDENT";
    public static final String  SPLIT_INDENT_COUNT               = "SPLIT_INDENT";
    public static final String  SPLIT_INDENT_EXCEPTION           = "SPLIT_INDENT_EXCEPTION";
    public static final String  SPLIT_INDENT_ENFORCEMENT         = "SPLIT_INDENT_ENFORCEMENT";
    public static final String  ADD_EXTRA_LEVEL                  = "ADD_EXTRA_LEVEL";
    public static final String  IGNORE_ARRAY_DECL                = "IGNORE_ARRAY_DECL";
    
    public static final int DEFAULT_INDENTATION = 4;
    public static final int EXTRA_INDENT_DEFAULT = 1;
    
    /**
     * Width in spaces of one indentation level; used to expand tabs in getIndentation, to size the
     * map, and to turn levels into the reported space count.
     */
    private int  _iSpacePerTab               = DEFAULT_INDENTATION;
    private boolean    _bEnforcement                =  SPLIT_INDENT_ENFORCEMENT_DEFAULT;
    private boolean    _bSplitIndentException       =  SPLIT_INDENT_EXCEPTION_DEFAULT;
    private int        _iExtraIndent                =  0; // will be set up later
    /**
     * When true, brace, case, tab and wrap amounts come from the formatter settings for the
     * checked file instead of from the rule parameters.
     */
    private boolean    _bLinkBox                    = false;
    
    /**
     * Raw parameter values copied from the store by build and applied per check by setIndentation
     * and setExtraIndent.
     */
    private int _indent = 0;
    private int _extraIndent = 0;
    private boolean _addExtra = false;
    private boolean _ignoreArrayDecl = true;
    
    public IND(JtestRuleTemplate ruleTemplate) {
        super( ruleTemplate );
    }

    /**
     * Decides whether a brace changes the level. With linked settings the answer depends on the
     * brace's parent; for example, a block brace under a method declaration follows
     * indentStatementsInMethodBody and other blocks follow indentStatementsInBlock. Unlinked
     * settings, a missing parent or any other parent type count the brace.
     */
    private boolean addIndent( IXBrace brace )
    {
       if( !_bLinkBox ) return true; // always check indentation when not using project setting
       IXASTNode parent = brace.getParent();
       if( parent == null ) return true; // always check indentation when parent can not be decided
       int iNodeType = parent.getNodeType();
       IFile file = getFile();
       
       // An anonymous class body uses the enum-constant setting only when it belongs to an enum
       // constant; otherwise none of the later type tests match and the brace counts.
       if( iNodeType == IXASTNode.ANONYMOUS_CLASS_DECLARATION )
       {
          parent = parent.getParent();// after parent.getParent(), the result should be a EnumConstant
          if(parent!=null && parent.getNodeType()==IXASTNode.ENUM_CONSTANT_DECLARATION )
          {
             return getFormatterSettings().indentBodyDeclarationsInEnumConstant(file);
          }
       }
       if( iNodeType == IXASTNode.ENUM_DECLARATION )
       {
          return getFormatterSettings().indentBodyDeclarationsInEnumDeclaration(file);
       }
       if( iNodeType == IXASTNode.ENUM_CONSTANT_DECLARATION )
       {
          return getFormatterSettings().indentBodyDeclarationsInEnumConstant(file);
       }
       if( iNodeType == IXASTNode.ANNOTATION_TYPE_DECLARATION )
       {
          return getFormatterSettings().indentBodyDeclarationsInAnnotation(file);
       }
       if( iNodeType == IXASTNode.TYPE_DECLARATION )
       {
          return getFormatterSettings().indentBodyDeclaration(file);
       }
       if( iNodeType == IXASTNode.SWITCH_STATEMENT )
       {
          return getFormatterSettings().indentCasesInSwitchBody(file);
       }
       if( iNodeType == IXASTNode.BLOCK )
       {
          parent = parent.getParent();// after parent.getParent(), the result should be a MethodDeclaration
          if(parent!=null && parent.getNodeType()==IXASTNode.METHOD_DECLARATION )
          {
             return getFormatterSettings().indentStatementsInMethodBody(file);
          }
          return getFormatterSettings().indentStatementsInBlock(file);
       }
       if( iNodeType == IXASTNode.METHOD_DECLARATION )
       {
          return getFormatterSettings().indentStatementsInMethodBody(file);
       }
       return true;
    }

    /**
     * Counts the ")" and "}" tokens that open a line, skipping whitespace. For example, with
     * ADD_EXTRA_LEVEL set, "}) ;" gives 2 and "x);" gives 0. Braces and parentheses are filtered
     * exactly as in indentation(), so the counts agree with the map.
     */
    private int countClosingBracesAndParentheses( IXLine line ) {
        int count = 0;
        List<IXASTNode> tokens = line.getTokens();
        for ( int i = 0; i < tokens.size(); i++ ) {
            IXASTNode token = tokens.get( i );
            // Need to skip whitespaces
            if ( token instanceof IXWhitespaces ) {
                continue;
            }
            if ( token instanceof IXParenthesis && ")".equals( token.toString() ) ) {
                if ( _addExtra ) {
                    count++;
                }
            } else if ( token instanceof IXBrace && "}".equals( token.toString() ) ) {
                if ( !isSpecialCase( token ) ) {
                    if(addIndent( (IXBrace)token )){
                        count++;
                    }
                }
            } else {
                return ( count );
            }
        }

        return ( count );
    }

    /**
     * Returns the leading whitespace of the 1-based line with every tab expanded per
     * _iSpacePerTab, so tab and space indentation compare by width; an empty string comes back
     * when either position is -1.
     */
    private String getIndentation( String sourceParam, int line ) {
        int firstPosition = PositionUtil.getFirstPositionOnLine( sourceParam, line, false );
        int firstNonWhitespace = PositionUtil.getFirstPositionOnLine( sourceParam, line, true );

        if ( firstPosition == -1 ||
        		firstNonWhitespace == -1 ) {
            return NO_INDENTATION;
        }
        return PositionUtil.replaceTabsWithSpaces( sourceParam.substring( firstPosition, firstNonWhitespace ), _iSpacePerTab );
    }

    /**
     * Wraps an offset and length in the current file's content, so LineInfo can turn them into the
     * line and column values of an error position.
     */
    private IModelSourceRange getModelSourcerange( int offset, int len, String sContent )
    {
       return new OffsetLengthSourceRange( offset, len, new LineInfo.FileInfo(getFileName(), sContent) );
    }

    private int getStartLine( String source, IXBodyDeclaration declaration )
    {
       IXJavadoc javadoc = declaration.getJavadoc();
       List<IXAnnotation> cAnnotation = declaration.getAnnotations();
       IXASTNode node;
       int position = -1;// -1 means no Javadoc or annotation found
       // Position of the Javadoc's last character; any annotation that ends later replaces it.
       if( javadoc != null) position = javadoc.getStartPosition() + javadoc.getLength() - 1;
       if( cAnnotation != null )
       {
          for( IXAnnotation annotation : cAnnotation )
          {
             int end = annotation.getEndPosition();
             if( end > position ) position = end;
          }
       }
       if( position == -1 )// if does not has Javadoc or Annotation
       {
          return PositionUtil.getLine( source, declaration.getStartPosition());
       }
       // now find the next none space and comment position
       node = (IXASTNode)getNextNode( ANY_TYPE, IGNORE_SPACE_AND_COMMENT, position );
       if( node != null ) return node.getStartLine();
       return -1;
    }

    /**
     * Records the brace or parenthesis level change at the symbol's zero-based line, so it shifts
     * only the lines after it; a closing symbol's own line is lowered separately through
     * countClosingBracesAndParentheses.
     */
    private boolean handleBraceOrParenthesis( IXSymbol xsymbol, IndentationMap map ) {
        String symbol = xsymbol.getSymbol();
        int line = xsymbol.getStartLine() - 1;

        map.indent( line, indentation( symbol, xsymbol ) );
        return true;
    }

    private boolean handleFieldDeclaration( IXFieldDeclaration fdecl, IndentationMap map )
    {
       String source = _xCompilationUnit.getFileContent();
       int end = fdecl.getStartPosition() + fdecl.getLength();
       int startLine = getStartLine( source, fdecl );
       int endLine = PositionUtil.getLine( source, end );
       // Array creation nodes are cast to IXArrayCreation below.
       List listOfStatenents = fdecl.findNodes( new int[] {IXASTNode.ARRAY_CREATION});
       if( startLine < 0 ) 
       {
          IND_LOGGER.warn("Error: startLine is negative");
          return true;
       }
       for( int line = startLine; line < endLine; ++line )
       {
         indentSplitLine( line, map, _iExtraIndent);
       }
       // Array creations inside the initializer get their own offsets only when IGNORE_ARRAY_DECL
       // is off.
       if(!_ignoreArrayDecl)
       {
    	   for(Iterator iterator = listOfStatenents.iterator(); iterator.hasNext();)
    	   {
    		   IXArrayCreation arrayCreation = (IXArrayCreation)iterator.next();
    		   handleArrayStatement(arrayCreation, map);
    	   }
       }
       return true;
    }

    /**
     * Wraps the method header, not the body: the end is the farthest of the name, the parameters
     * and the thrown exceptions, so a signature split over three lines marks its last two.
     */
    private boolean handleSplitMethodDeclaration( IXMethodDeclaration declaration, IndentationMap map )
    {
       String source = _xCompilationUnit.getFileContent();
       IXName name =  declaration.getName();
       int startLine = getStartLine( source, declaration );
       int endLine;
       if( startLine < 0 ) 
       {
          IND_LOGGER.warn("Error: startLine is negative");
          return true;
       }
       // Starting from the name means a method without parameters or a throws clause ends on its
       // name's line.
       int endPosition = name.getStartPosition() + name.getLength();
       for( Iterator iterator = declaration.parameters().iterator(); iterator.hasNext(); )
       {
          IXVariableDeclaration variable = (IXVariableDeclaration)iterator.next();
          endPosition = Math.max( endPosition, variable.getStartPosition() + variable.getLength() );
       }
       for( Iterator iterator = declaration.thrownExceptions().iterator(); iterator.hasNext(); )
       {
          IXName thrown = (IXName)iterator.next();
          endPosition = Math.max( endPosition, thrown.getStartPosition() + thrown.getLength() );
       }
       endLine = PositionUtil.getLine( source, endPosition );
       for( int line = startLine; line < endLine; ++line )
       {
          indentSplitLine( line, map, _iExtraIndent);
       }
       return true;
    }

    /**
     * Same pattern as handleFieldDeclaration, but using the node's own start and end lines, for
     * statements and creation expressions that span several lines.
     */
    private boolean handleSplitStatement( IXASTNode statement, IndentationMap map )
    {
      int startLine = statement.getStartLine();
      int endLine = statement.getEndLine();
      List listOfStatenents = statement.findNodes( new int[] {IXASTNode.ARRAY_CREATION});
      for( int line = startLine; line < endLine; ++line )
      {
         indentSplitLine( line, map, _iExtraIndent);
      }
      if(!_ignoreArrayDecl)
      {
    	   for(Iterator iterator = listOfStatenents.iterator(); iterator.hasNext();)
    	   {
    		   IXArrayCreation arrayCreation = (IXArrayCreation)iterator.next();
    		   handleArrayStatement(arrayCreation, map);
    	   }
      }
      return true;
    }

    /**
     * Marks the lines of an array creation that initializes a variable with a wrap offset reduced
     * by its array dimensions. Starting from _iExtraIndent = 2, a 2-dimensional type gives 1, and
     * a 3-dimensional type gives 2 + (2 - 3) - 1 = 0; each array type found adjusts the running
     * value again. Other parents leave the map unchanged, and the map parameter shadows the field
     * of the same name.
     */
    private boolean handleArrayStatement( IXArrayCreation stmt, IndentationMap _indentationMap)
    {
         int startLine = stmt.getStartLine();
         int endLine   = stmt.getEndLine();
         int lineIndentations = _iExtraIndent;
         IXASTNode parent = stmt.getParent();

         if(parent == null){
        	 return true;
         }

         int nodeType = parent.getNodeType();

         switch ( nodeType )
         {

           case IXASTNode.VARIABLE_DECLARATION_FRAGMENT:
                  List<IXArrayType> nodes = stmt.findNodes( new int[]{IXASTNode.ARRAY_TYPE});
                  Iterator<IXArrayType> iterator = nodes.iterator();
                  while(iterator.hasNext()){
                      IXArrayType arrayType = iterator.next();
                      int dimensions = arrayType.getDimensions();
                      int difference = _iExtraIndent - dimensions;
                      if((dimensions > 0) && (dimensions < 3) ){
                         lineIndentations--;
                     }else if(dimensions >= 3){
                         lineIndentations = (lineIndentations + difference) - 1;
                     }
                  }
                  for( int line = startLine; line < endLine; ++line )
                  {
                      indentSplitLine( line, _indentationMap, lineIndentations );
                  }
                  break;
            default:
                break;
         }

    return true;
    }

    /**
     * Wraps a type header through the last of its name, superclass and implemented interfaces; the
     * superclass end replaces the name's end, while interfaces take the maximum.
     */
    private boolean handleSplitTypeDeclaration( IXTypeDeclaration declaration, IndentationMap map )
    {
       String source = _xCompilationUnit.getFileContent();
       IXName name =  declaration.getName();
       IXName superClass = declaration.getSuperclass();
       int startLine = getStartLine( source, declaration );
       int endLine;
       int endPosition = name.getStartPosition() + name.getLength();
       if( startLine < 0 ) 
       {
          IND_LOGGER.warn("Error: startLine is negative");
          return true;
       }
       if( superClass != null ) endPosition = superClass.getStartPosition() + superClass.getLength();
       for( Iterator iterator = declaration.superInterfaces().iterator(); iterator.hasNext(); )
       {
          name = (IXName)iterator.next();
          endPosition = Math.max( endPosition, name.getStartPosition() + name.getLength() );
       }
       endLine = PositionUtil.getLine( source, endPosition );
       for( int line = startLine; line < endLine; ++line )
       {
          indentSplitLine( line, map, _iExtraIndent );
       }
       return true;
    }


    /**
     * For a do loop, besides the condition and an unbraced body, this also handles a condition
     * that starts on a later line than the while keyword.
     */
    private boolean handleStatementWithoutBlock( IXDoStatement statement, IndentationMap map )
    {
        indentWhileKeyword( statement, map );
        indentParenthesizedBlock( statement, map );
        if( !(statement.getBody() instanceof IXBlock ))
        {
            indentSingleStatement( statement.getBody(), statement, map );
        }
        return true;
    }

    private boolean handleStatementWithoutBlock( IXEnhancedForStatement statement, IndentationMap map )
    {
       indentParenthesizedBlock( statement, map );
        if( !(statement.getBody() instanceof IXBlock ))
        {
            indentSingleStatement( statement.getBody(), statement, map );
        }
        return true;
    }

    private boolean handleStatementWithoutBlock( IXForStatement statement, IndentationMap map )
    {
        indentParenthesizedBlock( statement, map );
        if( !(statement.getBody() instanceof IXBlock ))
        {
            indentSingleStatement( statement.getBody(), statement, map );
        }
        return true;
    }

    /**
     * Indents an unbraced then-branch and an unbraced else-branch by one level. For the else, the
     * first keyword after the then-branch's last character is taken as the else. When the next
     * significant node is another if statement, the chain is left to that nested if's own visit;
     * otherwise +1 at the else line and -1 at the body's end line indent the lines in between.
     */
    private boolean handleStatementWithoutBlock( IXIfStatement statement, IndentationMap map )
    {
        indentParenthesizedBlock( statement, map );
        IXStatement thenStatement = statement.getThenStatement();
        IXStatement elseStatement = statement.getElseStatementBody();
        if( !(thenStatement instanceof IXBlock))
        {
            indentSingleStatement( thenStatement, statement, map );
        }
        if(( elseStatement != null ) && !(elseStatement instanceof IXBlock) )
        {
            String source = _xCompilationUnit.getFileContent();
            int position = thenStatement.getStartPosition() + thenStatement.getLength() - 1; // get last char
            IXASTNode keyword = (IXASTNode)getNextNode( KEYWORD_NODE, null, position );
            // A then-branch followed by an else must be followed by a keyword node, so a missing
            // one is treated as an inconsistent tree.
            if( keyword == null ) throw new IllegalStateException( "keyword node not found" );
            IXASTNode node = getNextNode( ANY_TYPE, IGNORE_SPACE_AND_C_COMMENT, keyword );
            if( node instanceof IXIfStatement ) return true;
            int start = elseStatement.getStartPosition();
            int end = start + elseStatement.getLength();
            int statementLine = keyword.getStartLine();
            int bodyEndLine = PositionUtil.getLine( source, end );
            if( statementLine < bodyEndLine )
            {
                map.indent( statementLine - 1,  1 );
                map.indent(bodyEndLine  - 1, -1 );
            }
        }
        return true;
    }

    private boolean handleStatementWithoutBlock( IXWhileStatement statement, IndentationMap map )
    {
        indentWhileKeyword( statement, map );
        indentParenthesizedBlock( statement, map );
        if( !(statement.getBody() instanceof IXBlock ))
        {
            indentSingleStatement( statement.getBody(), statement, map );
        }
        return true;
    }

    /**
     * Applies the formatter's case options only with linked settings; otherwise IndentationError
     * handles case labels by dropping them one level. With statements indented in the case body,
     * +1 at the label indents its statements, and the matching -1 goes at the line before the
     * first break when breaks stay at case level, else at the case's last line. With only breaks
     * indented, +1 on the line before the first break and -1 at its end line indent just the
     * break.
     */
    private boolean handleSwitchCase( IXSwitchCase switchCase, IndentationMap map )
    {
       if( !_bLinkBox ) return true;// always check indentation when not using project setting
       IFile file = getFile();
       int startLine = switchCase.getStartLine();
       int endLine = switchCase.getEndLine();
       boolean indentStatementsInCase = getFormatterSettings().indentStatementsInCaseBody(file);
       boolean indentBreak = getFormatterSettings().indentBreakCompareToCase(file);
       if( indentStatementsInCase )
       {
          map.indent( startLine - 1, 1);
          if( !indentBreak )
          {
             List<IXStatement> stmts = switchCase.caseStatements();
             IXStatement stmt;
             for( int i = 0; i < stmts.size(); ++i )
             {
                 stmt = stmts.get( i );
                 if( stmt.getNodeType() == IXASTNode.BREAK_STATEMENT )
                 {
                    // getEndLine() - 2 is the zero-based index of the line before the break, so
                    // the break itself returns to the label's level; returning here also skips the
                    // end-of-case -1.
                    map.indent( stmt.getEndLine() - 2, -1 );
                    return true;
                 }
             }
             map.indent( endLine - 1, -1 );
          }
          else map.indent( endLine - 1, -1 );
       }
       else if( indentBreak )
       {
          List<IXStatement> stmts = switchCase.caseStatements();
          IXStatement stmt;
          for( int i = 0; i < stmts.size(); ++i )
          {
              stmt = stmts.get( i );
              if( stmt.getNodeType() == IXASTNode.BREAK_STATEMENT )
              {
                 map.indent( stmt.getStartLine() - 2, 1 );
                 map.indent( stmt.getEndLine() - 1, -1 );
                 return true;
              }
          }
       }
       return true;
    }

    /**
     * Level change for one symbol: +1 or -1 for braces that are neither special cases nor excluded
     * by the settings, and for parentheses only when ADD_EXTRA_LEVEL is set; anything else gives
     * 0.
     */
    private int indentation( String symbol, IXASTNode javaNode )
    {
        int difference = 0;
        if ( "{".equals( symbol ) ) {
           if( !isSpecialCase( javaNode ) )
           {
              if(addIndent( (IXBrace)javaNode )) {
                  difference = 1;
              }
           }
        }
        else if(_addExtra && "(".equals(symbol)){
            difference = 1;
        } else if ( "}".equals( symbol ) ) {
           if( !isSpecialCase( javaNode ) )
           {
              if(addIndent( (IXBrace)javaNode )) {
                  difference = -1;
              }
           }
        }
        else if(_addExtra && ")".equals(symbol)){
            difference = -1;
        }
        return difference;
    }

    private boolean indentParenthesizedBlock( IXASTNode statement, IndentationMap map )
    {
        IXParenthesizedBlock parenBlock = RulesUtil.getParenthesizedBlock( statement );
        if( parenBlock == null ) throw new IllegalStateException( "Parent block is null" );
        int startLine = parenBlock.getStartLine();
        int endLine = parenBlock.getEndLine();
        if( startLine != endLine )
        {
           if( !_bEnforcement )
           {
              for( int i = startLine+1; i <= endLine; ++i )
              {
                 // i-1 is the zero-based index of 1-based line i, so the block's first line is
                 // left alone.
                 map.indentOptional( i-1, _iExtraIndent );
              }
              return true;
           }
           map.indent( startLine  - 1,  _iExtraIndent );
           map.indent( endLine    - 1, -_iExtraIndent );
        }
        return true;
    }

    private void indentSingleStatement( IXStatement statement, IXStatement parent, IndentationMap map )
    {
        String source = _xCompilationUnit.getFileContent();
        int start = statement.getStartPosition();
        int end = start + statement.getLength();
        int statementLine = PositionUtil.getLine( source, parent.getStartPosition() );
        int bodyEndLine = PositionUtil.getLine( source, end );

        if( statementLine < bodyEndLine )
        {
            map.indent( statementLine - 1,  1 );
            map.indent(bodyEndLine  - 1, -1 );
        }
    }

    /**
     * Enforced wrap offsets are added to the expected level; otherwise they are only an
     * alternative reported alongside it.
     */
    private void indentSplitLine( int line, IndentationMap map, int offset )
    {
        if( _bEnforcement ) map.indentAdditional( line, offset );
        else map.indentOptional( line, offset );
     }

    // it should be called one time during check
    private void setExtraIndent()
    {
      // Linked settings use the formatter's line wrapping indentation, falling back to
      // EXTRA_INDENT_DEFAULT when the lookup throws or returns a negative value; otherwise the
      // SPLIT_INDENT parameter is used as is.
      if( _bLinkBox )
      {
         int iValue = EXTRA_INDENT_DEFAULT;
         try{ iValue = getFormatterSettings().getLineWrappingIndentation( getFile() ); }
         catch( Exception e ){}
         if ( iValue < 0 )
         {
             iValue = EXTRA_INDENT_DEFAULT;
         }
         _iExtraIndent = iValue;
      }
      else
      {
         try{ 
     	    int iValue = _extraIndent;
     	    _iExtraIndent = iValue; }
         catch( Exception e ){}
      }
    }

    // it should be called one time during check
    private void setIndentation()
    {
      // Same choice for the tab width: the formatter tab size, with DEFAULT_INDENTATION on failure
      // or a negative value, otherwise the INDENT parameter.
      if( _bLinkBox )
      {
         int iValue = DEFAULT_INDENTATION;
         IFile file = getFile();
         try{iValue = getFormatterSettings().getTabSize( file );}
         catch( Exception e ){IND_LOGGER.debug(e);}
         if( iValue < 0 ) iValue = DEFAULT_INDENTATION;
         _iSpacePerTab = iValue;
      }
      else 
      {
    	  try{
    		 int iValue = _indent;
        	 _iSpacePerTab = iValue;
         }catch( Exception e ){IND_LOGGER.debug(e);}
      }
    }

    /**
     * Registers the checker and the error display on the head node and copies the parameters into
     * fields; the values take effect per check through setIndentation and setExtraIndent.
     */
    protected void build( Node headNode ) {
        headNode.setNodeChecker( new IndentationChecker() );
        headNode.setErrorDisplay( new IndentationError() );
        _indent = getIntStoreValue( INDENT );
        _extraIndent = getIntStoreValue( SPLIT_INDENT_COUNT );
        _bEnforcement = getBooleanStoreValue( SPLIT_INDENT_ENFORCEMENT );
        _bSplitIndentException = getBooleanStoreValue( SPLIT_INDENT_EXCEPTION );
        _addExtra = getBooleanStoreValue(ADD_EXTRA_LEVEL);
        _ignoreArrayDecl  = getBooleanStoreValue(IGNORE_ARRAY_DECL);
    }

    /**
     * The rule runs once per compilation unit; IndentationChecker casts the node to that type.
     */
    protected int[] getHeadNodeTypes() {
        return new int[] { IXASTNode.COMPILATION_UNIT };
    }

    /**
     * When the condition's opening parenthesis starts on a later line than the while keyword ends,
     * +1 at the keyword line and -1 at the parenthesis line indent the lines after the keyword,
     * through the parenthesis line, by one level. Virtual nodes and other statement types are
     * ignored.
     */
    private static void indentWhileKeyword( IXASTNode statement, IndentationMap map ) {
        if ( statement.isVirtualNode() ) {
            return;
        }

        IXKeyword keyword = null;
        IXParenthesizedBlock parenBlock = null;
        if ( statement.getNodeType() == IXASTNode.WHILE_STATEMENT ) {
            IXWhileStatement whileStmt = (IXWhileStatement)statement;
            keyword = (IXKeyword)whileStmt.getWhileKeyword();
            parenBlock = whileStmt.getParenthesizedBlock();
        } else if ( statement.getNodeType() == IXASTNode.DO_STATEMENT ) {
            IXDoStatement doStmt = (IXDoStatement)statement;
            keyword = (IXKeyword)doStmt.getWhileKeyword();
            parenBlock = doStmt.getParenthesizedBlock();
        } else {
            // should be either of above
            return;
        }

        int startLine = keyword.getEndLine();
        int endLine = parenBlock.getStartLine();
        if ( startLine != endLine ) {
            map.indent( startLine - 1, 1 );
            map.indent( endLine - 1, -1 );
        }
    }

    /**
     * True when the line starts with if and the nearest earlier non-blank line is exactly else, as
     * when an else and its if are split over two lines; IndentationError reports no error for such
     * a line.
     */
    private static boolean isElseIfCase( String[] lines, int currentLineIndex ) {
        if ( lines[currentLineIndex].trim().startsWith( "if" ) == false ) {
            return ( false );
        }

        for ( int i = currentLineIndex - 1; i >= 0; i-- ) {
            if ( UString.isNotAllWhitespace( lines[i] ) ) {
                return ( "else".equals( lines[i].trim() ) );
            }
        }

        return ( false );
    }

    /**
     * A brace whose parent is an anonymous class declaration or an array initializer, and whose
     * nearest non-parenthesis ancestor above that is type -138, adds no level.
     */
    private static boolean isSpecialCase( IXASTNode javaNode )
    {
       IXASTNode parent = javaNode.getParent();
       if( (parent != null) &&
           (( parent.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION ) ||
            ( parent.getNodeType() == IXASTNode.ARRAY_INITIALIZER ) ))
       {
          parent = RulesUtil.getNonParenParent( parent.getParent() );
          if(( parent != null ) && ( parent.getNodeType() == -138 )) return true;
       }
       return false;
    }

    private static boolean isSpecialCase( String previousLineParam, String currentLineParam )
    {
       String previousLine  = previousLineParam.trim();
       if( previousLine.length() == 0 || previousLine.startsWith( "*/" ) || previousLine.startsWith( "//" ))
       {
          return false;
       }
       if(( previousLine.endsWith( "," ) || previousLine.endsWith( "(" ) ))
       {
          return true;
       }
       String currentLine = currentLineParam.trim();
       int count = _SPECIAL_OPERATORS_AND_KEYWORDS.length;
       for( int i = 0; i < count; ++i )
       {
          if( currentLine.startsWith( _SPECIAL_OPERATORS_AND_KEYWORDS[ i ] ) &&
              !( previousLine.endsWith( "{" ) || previousLine.endsWith( "}" ) || previousLine.endsWith( ";" ) ))
          {
             return true;
          }
       }
       return false;
    }

    /**
     * Maps each visited node type to its handler; every handler returns true or throws.
     */
    private final class IndentationVisitor extends XASTVisitor {
        public boolean visit( IXAssertStatement assertStmt ) {
            return handleSplitStatement( assertStmt, _indentationMap );
        }

        public boolean visit( IXBrace brace ) {
            return handleBraceOrParenthesis( brace, _indentationMap );
        }

        public boolean visit( IXCatchClause catchClause ) {
            return indentParenthesizedBlock( catchClause, _indentationMap );
        }

        public boolean visit( IXClassInstanceCreation constInv )
        {
           return handleSplitStatement( constInv, _indentationMap );
        }

        public boolean visit( IXConstructorInvocation constInv )
        {
           return handleSplitStatement( constInv, _indentationMap );
        }

        public boolean visit( IXDoStatement doStmt ) {
            return handleStatementWithoutBlock( doStmt, _indentationMap );
        }

        public boolean visit( IXEnhancedForStatement forStmt ) {
            return handleStatementWithoutBlock( forStmt, _indentationMap );
        }

       public boolean visit( IXExpressionStatement exprStmt ) {
           return handleSplitStatement( exprStmt, _indentationMap );
       }

        public boolean visit( IXFieldDeclaration fdecl )
        {
           return handleFieldDeclaration( fdecl, _indentationMap );
        }

        public boolean visit( IXForStatement forStmt ) {
            return handleStatementWithoutBlock( forStmt, _indentationMap );
        }

        public boolean visit( IXIfStatement ifStmt ) {
            return handleStatementWithoutBlock( ifStmt, _indentationMap );
        }

        public boolean visit( IXMethodDeclaration mdecl )
        {
           return handleSplitMethodDeclaration( mdecl, _indentationMap );
        }

        public boolean visit( IXParenthesis paren ) {
            return handleBraceOrParenthesis( paren, _indentationMap );
        }

        public boolean visit( IXReturnStatement retStmt )
        {
           return handleSplitStatement( retStmt, _indentationMap );
        }

       public boolean visit( IXSuperConstructorInvocation constInv )
       {
          return handleSplitStatement( constInv, _indentationMap );
       }

        public boolean visit( IXSwitchCase switchCase ) {
            return handleSwitchCase( switchCase, _indentationMap );
        }

        public boolean visit( IXTypeDeclaration tdecl ) {
            return handleSplitTypeDeclaration( tdecl, _indentationMap );
        }

        public boolean visit( IXVariableDeclarationStatement varDeclStmt ) {
            return handleSplitStatement( varDeclStmt, _indentationMap );
        }

        public boolean visit( IXWhileStatement whileStmt ) {
            return handleStatementWithoutBlock( whileStmt, _indentationMap );
        }
    }

    /**
     * Turns the map filled by IndentationChecker into errors; the first element of javaNodes must
     * be the compilation unit.
     */
    private final class IndentationError implements IJavaErrorDisplay
    {
        public List<IJtestError> getErrors( List<IXASTNode> javaNodes, Node<IXASTNode,IXCompilationUnit> node ) {
            IXCompilationUnit cunit = (IXCompilationUnit)javaNodes.get( 0 );
            IXLine lines[] = cunit.getLineNodes();
            String source = cunit.getFileContent();
            List<JtestError> errors = new ArrayList<JtestError>();
            boolean excludeSpecialCases = _bSplitIndentException;
            // Raw text lines used with the same index by the else-if and continuation checks.
            String asLine[] = UIO.toLines( cunit.getFileContent(), false );

            // iCurrentIndent is the running level before each line; aiIndent keeps each line's
            // expected level for the map's validity checks.
            int iCurrentIndent = 0;
            int iCount = lines.length;
            int[] aiIndent = new int[ iCount ];
            for( int index = 0; index < iCount ; ++index )
            {
                IXLine xline = lines[ index ];
                String sTrimmed = xline.getLineString().trim();
                int iClosing = countClosingBracesAndParentheses( xline );
                // A line that opens with closers sits that many levels lower, never below 0: at
                // running level 2, a line holding only '}' expects level 1.
                if( iClosing > 0 )
                {
                    aiIndent[ index ] = Math.max( iCurrentIndent - iClosing, 0 );
                }
                else if((sTrimmed.startsWith( "case " ) ) || (sTrimmed.startsWith( "case\t" ))  ||
                        (sTrimmed.startsWith( "default\t" ) ) || (sTrimmed.startsWith( "default " ) ) || (sTrimmed.startsWith( "default:" ) ) )
                {
                   // Without linked settings, a label expects one level less than the running
                   // level: at running level 3 inside the switch braces, 'case 1:' expects 2 while
                   // its statements expect 3.
                   if( !_bLinkBox )
                   {
                      aiIndent[ index ] = Math.max( iCurrentIndent - 1, 0 );
                   }
                   else
                   {
                      aiIndent[ index ] = iCurrentIndent;
                   }
                }
                else aiIndent[ index ] = iCurrentIndent;
                // Only a line whose first non-whitespace position is found changes the running
                // level and gets checked.
                int iStart = PositionUtil.getFirstPositionOnLine( source, index + 1, true );
                if( iStart >= 0 )
                {
                   // The line's own map entry is added after its expected level is fixed, so an
                   // opening brace shifts only the following lines.
                   int indentationOffset = _indentationMap.getIndentationOffset( index );
                   iCurrentIndent += indentationOffset;
                   String sActualIndentation = NO_INDENTATION;
                   int iExtraLevelOffset = 0;
                   String offset_sp = "";
                   String sExtraSpaceOffset = "";
                   sActualIndentation = getIndentation( source, index + 1 );
                   sActualIndentation= sActualIndentation+"";
                   if( sActualIndentation.length() >= offset_sp.length()) sActualIndentation = sActualIndentation.substring( offset_sp.length() );
                   else sActualIndentation = "";
                   // Lines the map accepts are not reported.
                   if( !_indentationMap.isValidIndentation( sActualIndentation, aiIndent, index ))
                   {
                      int block_comment_start_offset = 0;

                      // Javadoc lines not starting with the opener expect one extra space, to sit
                      // under its star. A line starting with * is also accepted when its
                      // indentation minus one column is valid, and other comment lines are never
                      // reported.
                      if( RulesUtil.isJavadoc( cunit, iStart ))
                      {
                         if( !"/**".equals( source.substring( iStart, ( iStart + 3 ))) ) block_comment_start_offset = 1;
                         if( sActualIndentation.length() > 0 )
                         {
                            if( source.charAt( iStart ) == STAR )
                            {
                               String trim = sActualIndentation.substring( 0, sActualIndentation.length() - 1 );
                               if( _indentationMap.isValidIndentation( trim, aiIndent, index ))
                               {
                                  continue;
                               }
                            }
                         }
                      }
                      else if( RulesUtil.isComment( cunit, iStart )) continue;
                      // The length spans from the first to the last non-whitespace character of
                      // the line; the guards below skip ranges that fall outside the source.
                      int length = PositionUtil.getLastPositionOnLine( source, index + 1, true ) - iStart + 1;
                      if( ( iStart + length ) < 0 )
                      {
                         IND_LOGGER.debug("Error: start + length is negative");
                         continue;
                      }
                      if( iStart < source.length() )
                      {
                         if( iStart + length < source.length() )
                         {
                            sTrimmed = source.substring( iStart, iStart + length );
                            if( UString.isNotAllWhitespace( sTrimmed ) )
                            {
                               // Added extra region indent
                               int levels = aiIndent[ index ] + _indentationMap.getAdditionalIndentationOffset( index );
                               levels += iExtraLevelOffset;
                               // With SPLIT_INDENT_EXCEPTION set, a continuation line recognized
                               // by isSpecialCase is not reported; the first line has no
                               // predecessor and is always checked.
                               if( !excludeSpecialCases || ( index <= 0 ) || ( !isSpecialCase( asLine[ index-1 ], asLine[ index ])))
                               {
                                  JtestError err = null;
                                  // Expected spaces are levels times the tab width plus the
                                  // Javadoc offset; for example, 2 levels at width 4 on a '* text'
                                  // Javadoc line give 9.
                                  int indentationAmount = ( levels * _iSpacePerTab ) + block_comment_start_offset + sExtraSpaceOffset.length();
                                  String message = new StringBuilder().append( indentationAmount ).toString().intern();
                                  if( !isElseIfCase( asLine, index ))
                                  {
                                      String indent_str = message;
                                      int optional = _indentationMap.getOptionalIndentationOffset( index );
                                      String indentationWithOptional = null ;
                                      if( optional != 0 )
                                      {
                                         indentationWithOptional = new StringBuilder().append( indentationAmount + (optional * _iSpacePerTab )).toString().intern();
                                         message = getErrorMessage( 3, message, indentationWithOptional );
                                      }
                                      else
                                      {
                                         message = getErrorMessage( DEFAULT_MESSAGE, message );
                                      }

                                      int[] computeLinesOffsets = LineInfo.computeLinesOffsets( getModelSourcerange( iStart+1, length-1, source ) );
                                      ErrorPosition errorPosition =  new ErrorPosition( computeLinesOffsets[0], computeLinesOffsets[1], computeLinesOffsets[2], computeLinesOffsets[3] );
                                      err = new JtestError(errorPosition, message);
                                      
                                      err.addExtraMarkerAttribute(NUMBER_OF_SPACES,indent_str);
                                      // Tabs are the rounded quotient, so 9 spaces at width 4
                                      // become 2 tabs; the optional variants add the optional
                                      // levels, so an optional offset of 1 gives 13 spaces and 3
                                      // tabs.
                                      int numOfTabs = Math.round( (float)indentationAmount / _iSpacePerTab );
                                      String tabStr = new StringBuilder().append( numOfTabs ).toString().intern();
                                      err.addExtraMarkerAttribute(NUMBER_OF_TABS, tabStr);
                                      if( indentationWithOptional != null)
                                      {
                                          err.addExtraMarkerAttribute(SPACES_WITH_OPTIONAL, indentationWithOptional);
                                          int tabsWithOptional = numOfTabs + optional;
                                          err.addExtraMarkerAttribute(TABS_WITH_OPTIONAL, new StringBuilder().append(tabsWithOptional).toString().intern());
                                      }
                                      errors.add( err );
                                  }
                              }
                            }
                         }
                      }
                   }
                }
            }
            return toJtestErrorArray(errors);
        }
    }

   /**
    * Rebuilds the shared state for one compilation unit. The order matters: the map is sized with
    * the tab width set by setIndentation, and the visitor handlers read the wrap offset set by
    * setExtraIndent.
    */
   private final class IndentationChecker implements IJavaNodeChecker
   {
        public CheckType.CType check( Node node, IXASTNode javaNode )
        {
            // Virtual nodes, and AST nodes that are not real wrappers, are rejected, so no map is
            // built for them.
            if ( javaNode.isVirtualNode() ) {
                return ICheckerType.FALSE;
            }

            if ( javaNode.isASTNode() && !javaNode.isRealASTNodeWrapper() )
            {
                return ICheckerType.FALSE;
            }

            setIndentation();
            _xCompilationUnit = (IXCompilationUnit)javaNode;
            int last = _xCompilationUnit.getLineNodes().length;
            // One map slot per line node, addressed by zero-based line index.
            _indentationMap = new IndentationMap( last, _iSpacePerTab );
            setExtraIndent();
            javaNode.accept( new IndentationVisitor() );
            return ICheckerType.TRUE;
        }
    }
}
