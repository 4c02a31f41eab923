/*
 * Flags Javadoc comments by their line layout, in one of two modes chosen by the CHECK_OPTION
 * value. In mode 0 a comment is reported when it starts and ends on the same line. In mode 1 a
 * comment is reported when it spans several lines yet holds at most one line of text. build parses
 * the option into _selectedIndex, and the checker and the error message both depend on it.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.math.UInteger;

import java.util.List;

/**
 * Avoid single line of Javadoc
 */
public final class SINGLE extends AbstractParameterizedRule  {

    
    private static final int[] JAVADOCS = new int[] {IXASTNode.JAVADOC};
  
   public static final String CHECK_OPTION            = "CHECK_OPTION";
   public static final String AVOID_SINGLE_LINE       = "AVOID_SINGLE_LINE";
   public static final String ENFORCE_SINGLE_LINE     = "ENFORCE_SINGLE_LINE";

   /**
    * Index 1 is the multi-line mode.
    */
   public static final int DEFAULT_OPTION = 1;

   private int    _selectedIndex         = 0;
   
   public SINGLE( JtestRuleTemplate t )
   {
      super( t );
   }
   
   protected void build(Node head_node){
      head_node.setNodeChecker(new JavadocChecker());
      head_node.setErrorDisplay(new JavadocError());
      // The parsed index picks the check branch and, plus one, the message index; any value other
      // than 0 or 1 makes check always return FALSE.
      _selectedIndex = UInteger.parseInt(getStringStoreValue(CHECK_OPTION));
   }
   
   private final class JavadocChecker implements IJavaNodeChecker
   {
      public CheckType.CType check(Node node, IXASTNode javanode) {
         IXJavadoc  javadoc = (IXJavadoc)javanode;
         if(_selectedIndex == 0 ){
            return javadoc.getStartLine() == javadoc.getEndLine() ? 
                  ICheckerType.TRUE : ICheckerType.FALSE;
         }else if(_selectedIndex == 1){
            int numOfLines =  javadoc.getEndLine() - javadoc.getStartLine() + 1; 
            if( numOfLines == 1 )//ignore single line comment /** ..comments */
               return ICheckerType.FALSE; 
            if( numOfLines <=  3)//comment fits on one line:/**\n ..comments \n*/
               return ICheckerType.TRUE; 
            
            //special single line comment:/**\n * .. \n*/,here '*' line is a empty line
            if( getNumOfNonEmptyLines(javadoc) <= 1 ){
               return ICheckerType.TRUE; 
            }
         }
         return ICheckerType.FALSE;
      };
      
      private int getNumOfNonEmptyLines(IXJavadoc javadoc){
         int numOfNonEmptyLines = 0;
         int startLineNum       = javadoc.getStartLine();
         int endLineNum         = javadoc.getEndLine();
         // i runs from the start line up to end minus two. A line counts as non-empty unless its
         // trimmed text is empty or a lone "*".
         for(int i = startLineNum ;i < endLineNum - 1; i++){
            IXLine nextLine = javadoc.getNextLineNode(i);
            // A null ends the count early with what was counted so far, which makes a report more
            // likely.
            if(nextLine == null ){//some nodes cannot compute its next line node
               return numOfNonEmptyLines;
            }
            String currentLineContent = nextLine.toString().trim();
            if( "*".equals(currentLineContent) || currentLineContent.length() == 0 ){
               //empty line
               continue;
            }else{
               numOfNonEmptyLines ++;
            }
         }
         return numOfNonEmptyLines;
      }
   }

   
   private final class JavadocError implements IJavaErrorDisplay
   {
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
      {
         // The error is placed at the Javadoc node being checked, and its message index is the
         // option plus one, so mode 0 uses message 1 and mode 1 uses message 2.
         IXASTNode errorNode = node.getCurrentJavaNode();
         return toJtestErrorArray(new JtestError(getPosition(errorNode),
            getErrorMessage(_selectedIndex + 1)));
      }
   }
   
   protected int[] getHeadNodeTypes() {
      return JAVADOCS;
   }
}
