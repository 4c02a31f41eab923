/*
 * Spell-checks the prose in Javadoc comments and, unless disabled, the text of string literals,
 * reporting one error per misspelled word at its place in the file. init fetches a spell checker
 * held in a static field. build reads the rule's settings into fields that SpellError passes to
 * SpellUtil for each node. Javadoc and string literal nodes are both head nodes, and SpellError
 * dispatches on the node type. It gathers word positions as file offsets and turns each into a
 * line-based position plus a message quoting the word.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.utils.LineInfo;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.api.spell.JavaSpellChecker;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.SpellUtil;
import com.ellelia.xtest.common.text.Position;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SPELL extends AbstractParameterizedRule {

  /**
   * Delimiter that ListModel uses to split the stored WORD_LIST string into individual words.
   */
  public static final String SEPERATOR ="\u003B";

  public static final String IGNORE_ALL_UPPER   = "IGNORE_ALL_UPPER";
  public static final String IGNORE_STR_LITERAL = "IGNORE_STR_LITERAL";
  public static final String WORD_LIST          = "WORD_LIST";
  public static final String MIN_SIZE           = "MIN_SIZE";
  
  public static final int     DEFAULT_MIN_SIZE    = 3;
  public static final boolean DEFAULT_UPPER       = true;
  public static final boolean DEFAULT_STR_LITERAL = false;

  // Javadoc and string literal nodes
  private static final int[] HEAD_NODES = new int[] {IXASTNode.JAVADOC, IXASTNode.STRING_LITERAL};

  private boolean     _ignoreUppercase;
  private boolean     _ignoreStringLiteral;
  private Set<String> _customIgnoredWordList = null;
  private int         _minTestSize;
  
  /**
   * Static, so every SPELL instance uses whichever checker the latest init call fetched; it holds
   * null until init runs.
   */
  private static JavaSpellChecker SPELL_CHECKER = null;
  
  public SPELL (final JtestRuleTemplate ruleTemplate){
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    _ignoreUppercase     = getBooleanStoreValue(IGNORE_ALL_UPPER);
    _ignoreStringLiteral = getBooleanStoreValue(IGNORE_STR_LITERAL);
    ListModel     wordList = (new ListModel(SEPERATOR)).load(getStringStoreValue(WORD_LIST));
    // Entries are lower-cased before they are stored, so the set holds only lower-case forms; a
    // word listed as "Foo" is stored as "foo".
    _customIgnoredWordList = new HashSet<String>(wordList.getList().stream().map(s->s.toLowerCase()).collect(Collectors.toList()));
    _minTestSize = getIntStoreValue(MIN_SIZE);

    head_node.setErrorDisplay(new SpellError());
  }

  private final class SpellError implements IJavaErrorDisplay {
    /**
     * Works on the node being visited, so each Javadoc comment or string literal yields its own
     * batch of errors; any other node type returns an empty result.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      List<JtestError> errors = new ArrayList<JtestError>();
      IXASTNode currentNode = node.getCurrentJavaNode();
      switch(currentNode.getNodeType()){
        case IXASTNode.JAVADOC:
          checkJavadocSpell(errors, (IXJavadoc)currentNode);
          break;
        case IXASTNode.STRING_LITERAL:
          if(!_ignoreStringLiteral)
            checkStringLiteralSpell(errors, (IXStringLiteral)currentNode);
          break;
      }
      return toJtestErrorArray(errors);
    }
    
    private void addErrors(List<JtestError> errors, IXASTNode xNode, Position[] positions) {
      if(xNode == null || positions == null || positions.length <=0)
        return;
      
      // Positions are offsets into the whole file, so the file's text and path build the line
      // table used to map each offset to lines and columns.
      String content = xNode.getFileContent();
      LineInfo.FileInfo fileInfo = new LineInfo.FileInfo(xNode.getResource().getFileLocation().getPath(), content);
            
      for (int i = 0; i < positions.length; i++) {
        int offset      = positions[i].getOffset();
        int length      = positions[i].getLength();
        int[] computeLines = PositionUtil.computeLinesOffsets(fileInfo, offset, length);
        ErrorPosition errorPosition = null;
        // When the offsets cannot be mapped to lines, the word is still reported, with the fixed
        // position 1, 1, 1, 1.
        if(computeLines != null) {
          errorPosition = new ErrorPosition(PositionUtil.computeLinesOffsets(fileInfo, offset, length));
        }else {
          errorPosition = new ErrorPosition(1, 1, 1, 1);
        }
        // The message quotes the word itself: an offset of 40 with length 5 takes file characters
        // 40 to 44.
        errors.add(new JtestError(errorPosition,getErrorMessage(1, content.substring(offset, length+offset))));
      }
    }
    
    private void checkStringLiteralSpell(List<JtestError> errors, IXStringLiteral sl) {
      // The literal's start position is passed as the base offset, so the returned positions refer
      // to the file rather than to the string.
      Position[] positions = SpellUtil.getMisspelledWordPosition(SPELL_CHECKER, sl.getEscapedValue(), 
          sl.getStartPosition(), false, _ignoreUppercase, false, _minTestSize, _customIgnoredWordList);
          
      addErrors(errors, sl, positions);
    }
    
    private void checkJavadocSpell(List<JtestError> errors, IXJavadoc javadoc) {
      String content = javadoc.getFileContent();
      IXJavadocHeader header = javadoc.getHeader();
      if(header != null) {
        // End positions are inclusive, hence the + 1: a header spanning offsets 10 to 14 gives
        // substring(10, 15), five characters.
        String header_content = content.substring(header.getStartPosition(), header.getEndPosition()
            + 1);
        Position[] positions = SpellUtil.getMisspelledWordPosition(SPELL_CHECKER, header_content, 
            header.getStartPosition(), true, _ignoreUppercase, false, _minTestSize, _customIgnoredWordList);
        addErrors(errors, javadoc, positions);
      }
      
      List<IXJavadocTag> tags = javadoc.getTags();
      Iterator<IXJavadocTag> tag_iter = tags.iterator();
      while(tag_iter.hasNext()) {
        IXJavadocTag tag = tag_iter.next();
        IXJavadocTagType type = tag.getType();
        if(type != null) {
          String tname = type.getType();
          // Besides the header, only the values of these five tag types are checked; the text of
          // any other tag, such as @return or @see, is not spell-checked.
          if("@param".equals(tname) || "@exception".equals(tname) ||
              "@throws".equals(tname) || "@deprecated".equals(tname) ||
              "@verbose".equals(tname)) {
            IXJavadocTagValue value = tag.getValue();
            if(value != null) {
              String value_content = content.substring(value.getStartPosition(), value.getEndPosition() + 1);
              Position[] positions = SpellUtil.getMisspelledWordPosition(SPELL_CHECKER, value_content, 
                  value.getStartPosition(), true, _ignoreUppercase, false, _minTestSize, _customIgnoredWordList);
                  
              // Errors are added against the Javadoc node rather than the tag value, because
              // addErrors needs the node only for the file content and path.
              addErrors(errors, javadoc, positions);
            }
          }
        }
      }
    }
  }

  public void init(){
    super.init();
    // Must run before any errors are gathered, because SpellError hands this static checker to
    // SpellUtil on every call.
    SPELL_CHECKER = JavaSpellChecker.getInstance(getContext());
  }
}
