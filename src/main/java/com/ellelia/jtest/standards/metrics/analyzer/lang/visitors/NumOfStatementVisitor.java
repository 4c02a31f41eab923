/*
 * Counts statements in a syntax tree by keeping a running total that each visit override raises
 * when the traversal reaches a statement-like node. The counted kinds include switch cases,
 * finally blocks, else-if branches, labeled statements and constructor calls. Plain else branches
 * and variable declarations without a real initializer are left out. The caller builds the visitor
 * with an optional statistics sink, runs it over a tree through the XASTVisitor traversal, and
 * then reads the total with getNumOfStatements. When the sink is non-null, each counted node and
 * the running value are appended as trace lines, and reading the total appends one final line.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

import java.util.List;

/**
 * Counts the statements in the visited code.
 */
public class NumOfStatementVisitor extends XASTVisitor {
   /** Statistics */
   private IStatistics _statistics;
   /**
    * Running total shared by all visit methods; it starts at zero and is never reset, so applying
    * the same instance to a second tree adds to the first tree's count.
    */
   private int _numOfStatements = 0;

   /**
    * The statistics argument may be null, in which case every method skips its trace output and
    * only counts.
    */
   public NumOfStatementVisitor(IStatistics statistics) {
      _statistics = statistics;
   }

   /**
    * Returns the total gathered so far, and appends a final-count line to the statistics on each
    * call, so calling it twice logs that line twice.
    */
   public int getNumOfStatements() {
      if (_statistics != null) {
         _statistics.add("METRIC: final count of statements: " + _numOfStatements);
      }
      return _numOfStatements;
   }

   /**
    * Each switch case label counts as one statement of its own, separately from the switch
    * statement counted in its own override.
    */
   @Override
   public boolean visit(IXSwitchCase node) {
      // The count is raised before tracing, so the logged value already includes this node;
      // returning true, as every override here does, asks the traversal to go on into the node's
      // children.
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   /**
    * A finally block is counted on top of the try statement that owns it, so try { } finally { }
    * contributes 2.
    */
   @Override
   public boolean visit(IXFinallyBlock node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   /**
    * Only an else that directly holds an if (else if) is counted; a plain else adds nothing and
    * writes no trace line, though true is still returned so its contents can be reached.
    */
   @Override
   public boolean visit(IXElseStatement node) {
      if (node.isElseIfStatement()) {
         setNumOfStatements(_numOfStatements + 1);

         if (_statistics != null) {
            _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
            _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
         }
      }
      return true;

   }

   /**
    * Every if statement counts once, whether or not it has an else branch.
    */
   @Override
   public boolean visit(IXIfStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   /**
    * A loop counts once for the loop itself; statements in its body are not included here and are
    * counted only if the traversal reaches them.
    */
   @Override
   public boolean visit(IXForStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXWhileStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXDoStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   /**
    * The try statement counts once; catch clauses have no override here and add nothing, while a
    * finally block adds one through its own override.
    */
   @Override
   public boolean visit(IXTryStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXSwitchStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXSynchronizedStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXReturnStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXThrowStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXYieldStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXBreakStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXContinueStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   /**
    * Expression statements, such as a call or an assignment ending in a semicolon, each count
    * once.
    */
   @Override
   public boolean visit(IXExpressionStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   /**
    * A labeled statement counts once by itself, and the statement it labels counts again if the
    * traversal reaches it, so outer: for (...) {} can contribute 2.
    */
   @Override
   public boolean visit(IXLabeledStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXAssertStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   /**
    * Counts per declared variable rather than per declaration: for int a = 1, b, c = null; only a
    * counts, because b has no initializer and c's initializer is the null literal, giving 1.
    */
   @Override
   public boolean visit(IXVariableDeclarationStatement node) {
      List<IXVariableDeclarationFragment> xFragments = node.fragments();
      for (IXVariableDeclarationFragment xFragment : xFragments) {
         // The missing-initializer check comes first in the condition, so getNodeType is never
         // called on null.
         IXExpression initializer = xFragment.getInitializer();
         // only fragments with an initializer of a node type other than NULL_LITERAL are counted
         if (initializer != null && initializer.getNodeType() != IXASTNode.NULL_LITERAL) {
            setNumOfStatements(_numOfStatements + 1);

            if (_statistics != null) {
               _statistics.add("Visiting node: " + System.lineSeparator() + node);
               _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
            }
         }
         else {
            // Every fragment, counted or not, writes the node and the current total to the
            // statistics, so int a = 1, b; leaves two pairs of trace lines, both showing 1.
            if (_statistics != null) {
               _statistics.add("Visiting node: " + System.lineSeparator() + node);
               _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
            }
         }
      }
      return true;
   }

   /**
    * A type declared as a statement, such as a local class, counts as one statement.
    */
   @Override
   public boolean visit(IXTypeDeclarationStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node);
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;

   }

   /**
    * Explicit this(...) and super(...) constructor calls are counted as statements through this
    * override and the next one.
    */
   @Override
   public boolean visit(IXConstructorInvocation node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node);
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   @Override
   public boolean visit(IXSuperConstructorInvocation node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node);
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   /**
    * The enhanced for loop has its own node type, so it needs this override separately from the
    * classic for loop above.
    */
   @Override
   public boolean visit(IXEnhancedForStatement node) {
      setNumOfStatements(_numOfStatements + 1);

      if (_statistics != null) {
         _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
         _statistics.add("METRIC: current METRIC value: " + _numOfStatements);
      }
      return true;
   }

   /**
    * Single write path for the counter used by every visit override; callers pass the already
    * incremented value.
    */
   private void setNumOfStatements(int numOfStatements) {
      _numOfStatements = numOfStatements;
   }

}
