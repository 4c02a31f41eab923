/*
 * Reports if, else, for, while and do statements whose body has no braces and is followed by a
 * line indented at least as deeply as that body. Such a line looks as if it was meant to be inside
 * the body. The head node is each type declaration, and BlockChecker examines every matching
 * statement found within it. Each keyword is checked only when its CHECK_* flag, read in build(),
 * is set. Indentation is measured in columns using the tab width from the formatter preferences,
 * re-read at each check. All errors for one type are stored under the ERRORS node attribute and
 * shown by the default error display.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXComment;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Missing Braces
 *
 * This checker finds instances where the opening and closing braces
 * for a block are not found.  This is done only for specific block
 * types that are explicitely enabled (i.e. for-loops, if, else,
 * etc.).
 */

public final class EBI extends AbstractParameterizedRule {

  /**
   * Inner class, so it reads the outer rule's flags and _spacesPerTab directly.
   */
  private final class BlockChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check( Node node, IXASTNode javanode ) {
      IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
      List<JtestError> errors = new ArrayList<JtestError>();

      // Refreshed per type declaration, before any indentation is measured.
      _spacesPerTab = getSpacesPerTab();

      List<? extends IXASTNode> nodes = xtd.findNodes( BLOCK_NODES );
      Iterator<? extends IXASTNode> iter = nodes.iterator();

      while( iter.hasNext() ) {
        IXASTNode xastn = iter.next();
        checkNode( xastn, errors );
      }

      // Several errors can come from one type declaration. All of them travel together in the
      // ERRORS attribute.
      if( errors.size() > 0 ) {
        node.setAttribute( "ERRORS", errors );
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Each enabled keyword sets the message word and the body. If no branch matches, or its flag
     * is off, xs stays null and the node is skipped.
     */
    private void checkNode( IXASTNode xastn, List<JtestError> errors ) {
      int nodeType = xastn.getNodeType();

      IXStatement xs = null;
      String type = null;

      if( _checkIf && nodeType == IXASTNode.IF_STATEMENT ) {
        IXIfStatement xis = (IXIfStatement) xastn;
        type = "if"; //$NON-NLS-1$
        xs = xis.getThenStatement();
      }

      if( _checkElse && nodeType == -125 ) {
        IXElseStatement xes = (IXElseStatement) xastn;
        type = "else"; //$NON-NLS-1$
        xs = xes.getBody();
        // "else if" needs no braces
        if( xs.getNodeType() == IXASTNode.IF_STATEMENT ) {
          return;
        }
      }

      if( _checkFor ) {
        if( nodeType == IXASTNode.FOR_STATEMENT ) {
          IXForStatement xfs = (IXForStatement) xastn;
          type = "for"; //$NON-NLS-1$
          xs = xfs.getBody();
        }
        else if( nodeType == IXASTNode.ENHANCED_FOR_STATEMENT ) {
          IXEnhancedForStatement xefs = (IXEnhancedForStatement) xastn;
          type = "for"; //$NON-NLS-1$
          xs = xefs.getBody();
        }
      }

      if( _checkWhile && nodeType == IXASTNode.WHILE_STATEMENT ) {
        IXWhileStatement xws = (IXWhileStatement) xastn;
        type = "while"; //$NON-NLS-1$
        xs = xws.getBody();
      }

      if( _checkDo && nodeType == IXASTNode.DO_STATEMENT ) {
        IXDoStatement xds = (IXDoStatement) xastn;
        // The message word for do loops is "do-while", not "do".
        type = "do-while"; //$NON-NLS-1$
        xs = xds.getBody();
      }

      if( xs == null ) {
        return;
      }

      IXASTNode loose = getLooseNode( xastn, xs );

      if( loose != null ) {
        JtestError error = new JtestError(
          getPosition( loose ),
          getErrorMessage( 1, type ) );
        errors.add( error );
      }
    }

    /**
     * Converts leading whitespace to columns. Each tab adds a full tab width and discards pending
     * spaces, and spaces count only in complete groups of _spacesPerTab. With 4 per tab, six
     * spaces give 4 and a tab followed by two spaces gives 4. Any other character makes the result
     * -1.
     */
    private int getIndentation( IXLine xl ) {
      String indent = xl.getIndentation();
      int count = 0;
      int spacesSeen = 0;
      for( int i = 0; i < indent.length(); i++ ) {
        final char c = indent.charAt( i );
        if( c == ' ' ) {
          spacesSeen++;
          if( spacesSeen >= _spacesPerTab ) {
            count += _spacesPerTab;
            spacesSeen = 0;
          }
        }
        else if( c == '\t' ) {
          count += _spacesPerTab;
          spacesSeen = 0;
        }
        else {
          return -1;
        }
      }

      return count;
    }

    /**
     * Returns the expression statement on the line right after the body ends, but only under four
     * conditions: the body is a checked kind, the body starts on a later line than the keyword,
     * the body is indented deeper than the keyword line, and the next line is at least as deep as
     * the body. For example, "if(a)" at column 4, "x();" at 8 and "y();" at 8 returns the y()
     * statement.
     */
    private IXASTNode getLooseNode( IXASTNode block, IXStatement fs ) {
      if( !isCheckedNode( fs ) ) {
        return null;
      }

      IXLine blockStartLine = block.getStartLineNode();
      IXLine firstStmtEndLine = fs.getEndLineNode();
      IXLine nextLine = null;
      if( firstStmtEndLine != null ) {
        nextLine = firstStmtEndLine.getNextLine();
      }
      IXLine firstStmtStartLine = fs.getStartLineNode();

      // A body on the same line as its keyword, or any missing line information, is never
      // reported.
      if( blockStartLine == null || firstStmtEndLine == null ||
        nextLine == null || firstStmtStartLine == null ||
        blockStartLine.equals( firstStmtStartLine ) ) {
        return null;
      }

      int blockIndent = getIndentation( blockStartLine );
      int firstStmtIndent = getIndentation( firstStmtStartLine );
      // An unmeasurable indent (-1), or a body that is not deeper than its keyword, means the
      // layout gives no hint, so nothing is reported.
      if( blockIndent == -1 || firstStmtIndent == -1 ||
        firstStmtIndent <= blockIndent ) {
        return null;
      }

      int nextLineIndent = getIndentation( nextLine );
      if( nextLineIndent != -1 && nextLineIndent >= firstStmtIndent ) {
        IXASTNode node = nextLine.getFirstNonWhitespaceToken();
        // A comment on the next line is not treated as a stray statement.
        if( node instanceof IXComment ) {
          return null;
        }
        IXExpressionStatement xes = (IXExpressionStatement) node.
          getEnclosingNode( new int[] { IXASTNode.EXPRESSION_STATEMENT } );
        // Statements still inside the checked statement, such as those of an else branch, are not
        // reported.
        if( xes != null && !RulesUtil.isWithinNode( xes, block ) ) {
          return xes;
        }
      }

      return null;
    }

    /**
     * Falls back to 4 when the preferences throw any exception or return a negative size.
     */
    private int getSpacesPerTab() {
      int tabSize = DEFAULT_SPACES_PER_TAB;

      try {
        IFormattingPreferences formattingSettings = getFormatterSettings();
        tabSize = formattingSettings.getTabSize( getFile() );
      }
      catch( Exception e ) {
        //do-nothing
      }
      if( tabSize < 0 ) {
        tabSize = DEFAULT_SPACES_PER_TAB;
      }
      return tabSize;
    }

    // blocks, empty, break, continue, throw and return statements are not checked
    private boolean isCheckedNode( IXStatement xs ) {
      int nodeType = xs.getNodeType();
      if( xs.getNodeType() != IXASTNode.BLOCK &&
        nodeType != IXASTNode.RETURN_STATEMENT &&
        nodeType != IXASTNode.BREAK_STATEMENT &&
        nodeType != IXASTNode.CONTINUE_STATEMENT &&
        nodeType != IXASTNode.THROW_STATEMENT &&
        nodeType != IXASTNode.EMPTY_STATEMENT ) {
        return true;
      }
      return false;
    }
  }

  /**
   * One check runs per type declaration and covers every listed statement inside it.
   */
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

  // if, else, for, enhanced for, while, do
  static final int[] BLOCK_NODES= { IXASTNode.IF_STATEMENT, -125,
    IXASTNode.FOR_STATEMENT, IXASTNode.ENHANCED_FOR_STATEMENT, IXASTNode.WHILE_STATEMENT,
    IXASTNode.DO_STATEMENT };

  public static final String CHECK_IF = "CHECK_IF";
  public static final String CHECK_ELSE = "CHECK_ELSE";
  public static final String CHECK_FOR = "CHECK_FOR";
  public static final String CHECK_WHILE = "CHECK_WHILE";
  public static final String CHECK_DO = "CHECK_DO";

  public static final boolean DEFAULT_CHECK_IF = true;
  public static final boolean DEFAULT_CHECK_ELSE = true;
  public static final boolean DEFAULT_CHECK_FOR = true;
  public static final boolean DEFAULT_CHECK_WHILE = true;
  public static final boolean DEFAULT_CHECK_DO = true;

  private static final int DEFAULT_SPACES_PER_TAB = 4;

  private boolean _checkIf = false;
  private boolean _checkElse = false;
  private boolean _checkFor = false;
  private boolean _checkWhile = false;
  private boolean _checkDo = false;
  /**
   * Set by BlockChecker at each check, and used by getIndentation.
   */
  private int _spacesPerTab = 0;

  public EBI( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  /**
   * The keyword flags are read once here, and every later check uses them.
   */
  @Override
  protected void build( Node head_node ) {
    head_node.setNodeChecker( new BlockChecker() );
    head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );

    _checkDo = getBooleanStoreValue( CHECK_DO );
    _checkElse = getBooleanStoreValue( CHECK_ELSE );
    _checkFor = getBooleanStoreValue( CHECK_FOR );
    _checkIf = getBooleanStoreValue( CHECK_IF );
    _checkWhile = getBooleanStoreValue( CHECK_WHILE );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
