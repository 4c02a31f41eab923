/*
 * Builds the flow graph for an assert statement. When asserts are disabled in the global
 * properties, it returns an empty graph. Otherwise the optional message and then the condition are
 * evaluated into one graph, followed by an assert node holding the condition value and the
 * message. A no-op graph is added when the condition value is a temporary variable.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Analyser for assert statements.
 */
public final class AssertAnalyser extends StatementAnalyser {

   /**
    * The assert statement node, set once in the constructor and returned by getNode.
    */
   private IXAssertStatement _assertStatement = null;

   public AssertAnalyser(IXAssertStatement assertStatement, CfgBuildingContext context) {
      super(context);
      _assertStatement = assertStatement;
   }

   @Override
   public IRWCfg analyse() throws GraphCreationException, LanguageModelException {
      IRWCfg graph = new RWCfg(getBuilder());

      // With asserts disabled, neither the condition nor the message is evaluated, so their side
      // effects are absent from the graph.
      if (!FAGlobalProperties.INSTANCE.areAssertsEnabled()) {
         return graph;
      }

      IXExpression exp = _assertStatement.getExpression();

      ISimpleExpression var;
      ISimpleExpression messageExpression = null;
      if (_assertStatement.getMessage() != null) {
         // The message is evaluated before the condition, so its nodes precede the condition's
         // nodes in the graph.
         messageExpression = getSubExpressionValue(_assertStatement.getMessage(), graph);
      }

      var = getSubExpressionValue(exp, graph);

      // Holds the message value when there is one and is empty otherwise.
      List<ISimpleExpression> additionalValues = new ArrayList<ISimpleExpression>();

      if (messageExpression != null) {
         additionalValues.add(messageExpression);
      }

      graph.append(getBuilder().createAssert(getSourceLocation(), var, additionalValues));

      // Temporary variable problem analysis.
      // Patterns containing temporary variable are currently
      // unreachable and are reported as problem even if pattern is
      // fulfilled.
      // Prevent such situation by inserting no-op cfg which makes
      // new nodes reachable.
      if (var instanceof TemporaryVariable) {
         graph.append(getBuilder().createNoOpCfg(getSourceLocation()));
      }

      return graph;
   }

   @Override
   protected IXASTNode getNode() {
      return _assertStatement;
   }
}
