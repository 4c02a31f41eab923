/*
 * Checks the indentation of each line against the configured style. With SPACES_OR_TABS set to 0,
 * every tab on the line is reported. Otherwise, each run of SPACES_PER_TAB space tokens before the
 * line's first non-whitespace token is reported as one error. The checker collects its errors in a
 * list stored on the node under "ERRORS", and build copies both store values into fields that the
 * checker reads on each call.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class DUT extends AbstractParameterizedRule {

  /**
   * Recomputed from _useSpacesOrTabs at the start of each check.
   */
  boolean _enforceSpaces = false;
  int _spacesPerTab = 0;
  private static final int[] NODE_TYPES = {-121};
  static final int[] TAB_TYPE = {-101};

  public static final String SPACES_OR_TABS = "SPACES_OR_TABS";
  public static final int SPACES_OR_TABS_DEFAULT = 0;
  public static final String DEFAULT_NUM_OF_SPACES = "4";
  public static final String USE_TABS = "USE_TABS";
  public static final String USE_SPACES = "USE_SPACES";

  private int _spaces = 0;
  private int _useSpacesOrTabs = SPACES_OR_TABS_DEFAULT;  

  private final class TabChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      IXLine line = (IXLine)javanode;
      List<JtestError> errNodes = new ArrayList<JtestError>();
      // 0 selects spaces-only mode; any other value falls through to the tab mode below.
      _enforceSpaces = _useSpacesOrTabs == 0;

      if (_enforceSpaces) {
        // Tabs anywhere on the line are reported, not only those in the indentation. Each error
        // carries the tab's start column and markers naming the replacement and the tab width.
        List<IXTab> tabs = line.findNodes(TAB_TYPE);
        for(IXTab tab : tabs){
          JtestError error = new JtestError(DUT.this.getPosition(tab), getErrorMessage(1, Integer.valueOf(tab.getStartColumn())));
          error.addExtraMarkerAttribute("REPLACE", "Tab");
          error.addExtraMarkerAttribute("SPACES_PER_TAB", String.valueOf(_spacesPerTab).intern());
          errNodes.add(error);
        }
        node.setAttribute("ERRORS", errNodes);
        // Returns TRUE in this mode even when the line has no tabs and the list is empty.
        return ICheckerType.TRUE;
      }      
      boolean blankLine = false;
      int lineStartCol = 0;
      List<IXASTNode> tokens = line.getTokens();
      //getting first non-whitespace token on this line
      IXASTNode lineStart = line.getFirstNonWhitespaceToken();
      // For a blank line every token is examined, because the break in the loop never fires.
      if(lineStart == null){ 
        //if lineStart is null then the line is blank
        blankLine = true;
      } 
      else { 
        blankLine = false;
        lineStartCol = lineStart.getStartColumn();
      }    

      int size = tokens.size();
      for (int i=0; i < size; i++) {
        IXASTNode currTok = tokens.get(i);
        int startCol = currTok.getStartColumn();
        // Only tokens that start left of the first code token are indentation, so the scan stops
        // at the first token at or past that column.
        if(!blankLine && startCol >= lineStartCol)
          break;
        // Each token of this type that starts a full block is reported once, and i then jumps past
        // the block. For width 4, a block at token 0 makes token 4 the next one examined; a run
        // shorter than the width is passed over token by token with no report.
        if (currTok.getNodeType() == -100) {
          //skip whitespace that does not start a full block of spaces
          if(!isBlockOfSpaces(i, tokens))
            continue;

          int startLine = currTok.getStartLine();
          int startColumn = currTok.getStartColumn();
          int endLine = currTok.getEndLine();
          // The range is one tab's width of columns: start column 1 with 4 spaces per tab gives
          // columns 1 to 5.
          int endColumn = startColumn + _spacesPerTab;

          ErrorPosition pos = new ErrorPosition(startLine, startColumn, endLine, endColumn);
          // Message 2 names the width and the line; message 3 is the wording used for a width of
          // 1.
          if(_spacesPerTab != 1){ //plural message if spacesPerTab is not 1
            JtestError error = new JtestError(pos, getErrorMessage(2, Integer.valueOf(_spacesPerTab), Integer.valueOf(currTok.getStartLine())));
            error.addExtraMarkerAttribute("REPLACE", "Space");
            errNodes.add(error);
          }
          else { //singular message if spacesPerTab == 1
            JtestError error = new JtestError(pos, getErrorMessage(3, Integer.valueOf(currTok.getStartLine())));
            error.addExtraMarkerAttribute("REPLACE", "Space");
            errNodes.add(error);
          }
          //we know how many spaces that block had, so skip past them
          i = i + (_spacesPerTab - 1);
        }
      }

      if(errNodes.size() != 0){
        node.setAttribute("ERRORS", errNodes);
        return ICheckerType.TRUE;
      }
      else{
        return ICheckerType.FALSE;
      }
    }

    /**Checks the block from this.i to this.i+this.spacesPerTab
     * and verifies that it is composed of a number of spaces equal to this.spacesPerTab*/
    private boolean isBlockOfSpaces(int i, List<IXASTNode> nodes){
      // Counting starts at 1 for the token at i, and each following token must be an IXSpace. For
      // width 4, tokens i+1 to i+3 are tested, and the method returns true when the count reaches
      // 4.
      int numSpaces = 1; //assume first token is a space (as per request of caller)
      int size = nodes.size();

      if (_spacesPerTab == 1) return true;
      while((i + numSpaces < size)){
        if(!(nodes.get(i + numSpaces) instanceof IXSpace)){
          return false;
        }
        numSpaces++;
        if(numSpaces == _spacesPerTab)
          return true;
      }
      // ran out of tokens before a full block of spaces was found
      return false;
    }    
  }

  public DUT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @SuppressWarnings("unchecked")
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new TabChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    _spaces = getIntStoreValue("SPACES_PER_TAB");
    _useSpacesOrTabs = getIntStoreValue("SPACES_OR_TABS");
    // _spacesPerTab is the field the checker reads; _spaces holds the same store value.
    _spacesPerTab = _spaces;
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

}
