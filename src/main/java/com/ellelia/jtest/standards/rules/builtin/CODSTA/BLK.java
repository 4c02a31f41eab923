/*
 * Reports if, else, for, enhanced for, while and do statements whose body is not a braced block,
 * with each kind switched on or off by its own rule parameter. BlockChecker reads the five
 * switches once when build creates it. For each statement of an enabled kind, it records the
 * keyword node and a type word under the KEYWORD and TYPE attributes. BlockError then builds one
 * error at that keyword, with the type word as message argument. A node whose kind is switched off
 * gets FALSE and no attributes.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.List;

/**
 * Incorrect block delimitation
 * Include sub rule BLKIF, BLKELSE, BLKFOR, BLKDOWHL, BLKWHL
 * 
 */
public final class BLK extends AbstractParameterizedRule {

   /** {@inheritDoc} */
   public BLK(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   // Override //
   /** {@inheritDoc} */
   protected void build(Node headNode) {
      headNode.setNodeChecker(new BlockChecker());
      headNode.setErrorDisplay(new BlockError());
   }

   /** {@inheritDoc} */
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }

   /**
    * If statement
    */
   public static final String CHECK_IF = "BLKIF";
   /**
    * Else statement
    */
   public static final String CHECK_ELSE = "BLKELSE";
   /**
    * While statement
    */
   public static final String CHECK_WHILE = "BLKWHL";
   /**
    * Do while statement
    */
   public static final String CHECK_DO = "BLKDOWHL";
   /**
    * For statement
    */
   public static final String CHECK_FOR = "BLKFOR";

   public static final boolean DEFAULT_CHECK_IF = true;
   public static final boolean DEFAULT_CHECK_ELSE = true;
   public static final boolean DEFAULT_CHECK_FOR = true;
   public static final boolean DEFAULT_CHECK_WHILE = true;
   public static final boolean DEFAULT_CHECK_DO = true;


   // Inner //
   private final class BlockChecker implements IJavaNodeChecker {

      private final boolean _bCheckIfObject;
      private final boolean _bCheckElseObject;
      private final boolean _bCheckDoObject;
      private final boolean _bCheckForObject;
      private final boolean _bCheckWhileObject;

      /**
       * The switches are read from the parameter store once per checker, so they hold for every
       * node that checker sees.
       */
      private BlockChecker() {
         _bCheckIfObject = getBooleanStoreValue(CHECK_IF);
         _bCheckElseObject = getBooleanStoreValue(CHECK_ELSE);
         _bCheckDoObject = getBooleanStoreValue(CHECK_DO);
         _bCheckForObject = getBooleanStoreValue(CHECK_FOR);
         _bCheckWhileObject = getBooleanStoreValue(CHECK_WHILE);
      }

      // node type BLOCK is a block body
      public CheckType.CType check(Node node, IXASTNode javanode) {

         // The attributes are set before the body test, so they are present whether or not the
         // statement is reported.
         if (_bCheckIfObject && javanode.getNodeType() == IXASTNode.IF_STATEMENT) {
            node.setAttribute(KEYWORD, ((IXIfStatement) javanode).getIfKeyword());
            node.setAttribute("TYPE", "if");

            // The then branch must be a BLOCK node: if (c) x++; is reported, and if (c) { x++; }
            // is not.
            return ((IXIfStatement) javanode).getThenStatement().getNodeType() == IXASTNode.BLOCK
               ? ICheckerType.FALSE : ICheckerType.TRUE;

         } else if (_bCheckElseObject && javanode.getNodeType() == -125) {
            // Nodes of type -125 are handled as IXElseStatement, matching the second entry of
            // HEAD_NODES.
            node.setAttribute(KEYWORD, ((IXElseStatement) javanode).getElseKeyword());
            node.setAttribute("TYPE", "else");

            // An else body that is a block or another if statement passes, so else if chains are
            // not reported, while else x++; is.
            return ((IXElseStatement) javanode).getBody().getNodeType() != IXASTNode.BLOCK
               && ((IXElseStatement) javanode).getBody().getNodeType() != IXASTNode.IF_STATEMENT
               ? ICheckerType.TRUE : ICheckerType.FALSE;
         }

         else if (_bCheckForObject) {
            // When the for switch is on but the node is neither kind of for, control drops through
            // to the while and do tests below instead of returning.
            if (javanode.getNodeType() == IXASTNode.FOR_STATEMENT) {
               node.setAttribute(KEYWORD, ((IXForStatement) javanode).getForKeyword());
               node.setAttribute("TYPE", "for");
               // Both the classic and the enhanced for use the type word for, so they share one
               // message.
               return ((IXForStatement) javanode).getBody().getNodeType() == IXASTNode.BLOCK
                  ? ICheckerType.FALSE : ICheckerType.TRUE;
            } else if (javanode.getNodeType() == IXASTNode.ENHANCED_FOR_STATEMENT) {
               node.setAttribute(KEYWORD, ((IXEnhancedForStatement) javanode).getForKeyword());
               node.setAttribute("TYPE", "for");
               return ((IXEnhancedForStatement) javanode).getBody().getNodeType() == IXASTNode.BLOCK
                  ? ICheckerType.FALSE : ICheckerType.TRUE;
            }
         }

         // Reached also when an earlier switch is off or did not match, since the while and do
         // tests stand outside the else-if chain.
         if (_bCheckWhileObject && javanode.getNodeType() == IXASTNode.WHILE_STATEMENT) {
            node.setAttribute(KEYWORD, ((IXWhileStatement) javanode).getWhileKeyword());
            node.setAttribute("TYPE", "while");
            return ((IXWhileStatement) javanode).getBody().getNodeType() == IXASTNode.BLOCK
               ? ICheckerType.FALSE : ICheckerType.TRUE;
         }

         if (_bCheckDoObject && javanode.getNodeType() == IXASTNode.DO_STATEMENT) {
            node.setAttribute(KEYWORD, ((IXDoStatement) javanode).getDoKeyword());
            node.setAttribute("TYPE", "do-while");
            // Only the do body is tested; the while condition after it plays no part.
            return ((IXDoStatement) javanode).getBody().getNodeType() == IXASTNode.BLOCK
               ? ICheckerType.FALSE : ICheckerType.TRUE;
         }

         return ICheckerType.FALSE;
      }
   }

   private final class BlockError implements IJavaErrorDisplay {

      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
         // A missing KEYWORD attribute, which check leaves unset for nodes of disabled kinds,
         // gives no errors.
         IXASTNode keyword = (IXASTNode) node.getAttribute(KEYWORD);
         if (keyword == null) {
            return Collections.<IJtestError>emptyList();
         }
         String type = (String) node.getAttribute("TYPE");
         return toJtestErrorArray(
            new JtestError(getPosition(keyword), getErrorMessage(1, type)));
      }

   }

   /**
    * Nodes to start with: if, else, for, enhanced for, while and do statements
    */
   private static final int[] HEAD_NODES = {IXASTNode.IF_STATEMENT, -125, IXASTNode.FOR_STATEMENT,
           IXASTNode.ENHANCED_FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT};

   /**
    * Attribute key under which check stores the keyword node that BlockError positions the error
    * on.
    */
   private static final String KEYWORD = "KEYWORD";
}
