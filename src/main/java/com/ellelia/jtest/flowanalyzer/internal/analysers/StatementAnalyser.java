package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptorStack;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.LoopBodyDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Base for statement analysers. analyseStatement sends each statement to expression analysis, to
 * type declaration analysis, or to a subclass chosen by findAnalyzer.
 */
public abstract class StatementAnalyser extends AstNodeAnalyser {

  /**
   * Initializes the analyser.
   * @param context Current context.
   */
  StatementAnalyser( CfgBuildingContext context ) {
    super( context );
  }

  /**
   * Performs the analysis.
   * @param statement statement to analyze
   * @param lhs lhs in case of assignment or declaration
   * @param context current context.
   * @return constructed graph.
   * @throws GraphCreationException when graph creation fails.
   * @throws LanguageModelException language model query fails.
   */
  public static IRWCfg analyseStatement( IXStatement statement, ILValue lhs, CfgBuildingContext context )
                                                                                                        throws GraphCreationException,
                                                                                                        LanguageModelException {
    // virtual nodes mark their elements as generated code, unless an outer statement already does
    boolean generatedCodeFlags = statement.isVirtualNode()
        && ((context.getBuilder().getFlagsToBeAppended() & 0x80000000L) == 0L);
    // The flag is set only when this call found it clear, and the finally clears it on every exit,
    // including exceptions. A nested virtual node therefore never clears the flag its outer
    // statement still needs.
    try {
      if( generatedCodeFlags ) {
        context.getBuilder().setFlagsToBeAppended( 0x80000000L );
      }
      // This switch handles the node types analysed without a StatementAnalyser. All others go
      // through findAnalyzer.
      switch( statement.getNodeType() ) {
        case IXASTNode.TYPE_DECLARATION_STATEMENT:
          return analyzeTypeDeclaration( (IXTypeDeclarationStatement)statement, context );
        case IXASTNode.EXPRESSION_STATEMENT:
          // lhs is not passed on: expression statements are analysed with a null left-hand side.
          return PseudoExpressionAnalyser
              .analyseExpression( ((IXExpressionStatement)statement).getExpression(), null, context, false );
        case IXASTNode.CONSTRUCTOR_INVOCATION:
        case IXASTNode.SUPER_CONSTRUCTOR_INVOCATION:
          // These node types go to expression analysis as whole statements, also without lhs.
          return PseudoExpressionAnalyser.analyseExpression( statement, null, context, false );
        default:
          StatementAnalyser statementAnalyser = findAnalyzer( statement, lhs, context );
          return statementAnalyser.analyse();
      }
    } finally {
      if( generatedCodeFlags ) {
        context.getBuilder().clearFlagsToBeAppended( 0x80000000L );
      }
    }
  }

  /**
   * Get specific analyser for <code>statement</code>
   * @param statement statement to analyse
   * @param lhs lhs in case of assignment
   * @param context current context
   * @return specific statemetn analyser
   * @throws GraphCreationException when graph creation fails
   */
  private static StatementAnalyser findAnalyzer( IXStatement statement, ILValue lhs, CfgBuildingContext context )
                                                                                                                throws GraphCreationException {
    // This never returns null: any other node type gets an UnprocessedStatementAnalyser.
    switch( statement.getNodeType() ) {
      case IXASTNode.BLOCK:
        return new BlockStatementAnalyser( (IXBlock)statement, lhs, context );
      case IXASTNode.FOR_STATEMENT:
        return new ForStatementAnalyser( (IXForStatement)statement, lhs, context );
      case IXASTNode.WHILE_STATEMENT:
        return new WhileStatementAnalyser( (IXWhileStatement)statement, lhs, context );
      case IXASTNode.IF_STATEMENT:
        return new IfStatementAnalyser( (IXIfStatement)statement, lhs, context );
      case IXASTNode.THROW_STATEMENT:
        return new ThrowStatementAnalyser( (IXThrowStatement)statement, context );
      case IXASTNode.VARIABLE_DECLARATION_STATEMENT:
        return new VariableDeclarationStatementAnalyser( (IXVariableDeclarationStatement)statement, context );
      case IXASTNode.CONTINUE_STATEMENT:
        return new ContinueStatementAnalyser( (IXContinueStatement)statement, context );
      case IXASTNode.BREAK_STATEMENT:
        return new BreakStatementAnalyser( (IXBreakStatement)statement, context );
      case IXASTNode.RETURN_STATEMENT:
        return new ReturnStatementAnalyser( (IXReturnStatement)statement, context );
      case IXASTNode.SWITCH_STATEMENT:
        return new SwitchStatementAnalyser( (IXSwitchStatement)statement, lhs, context );
      case IXASTNode.YIELD_STATEMENT:
        return new YieldStatementAnalyser( (IXYieldStatement)statement, lhs, context );
      case IXASTNode.DO_STATEMENT:
        return new DoStatementAnalyser( (IXDoStatement)statement, lhs, context );
      case IXASTNode.TRY_STATEMENT:
        return new TryStatementAnalyser( (IXTryStatement)statement, lhs, context );
      case IXASTNode.LABELED_STATEMENT:
        return new LabeledStatementAnalyser( (IXLabeledStatement)statement, context );
      case IXASTNode.SYNCHRONIZED_STATEMENT:
        return new SynchronizedStatementAnalyzer( (IXSynchronizedStatement)statement, lhs, context );
      case IXASTNode.ASSERT_STATEMENT:
        return new AssertAnalyser( (IXAssertStatement)statement, context );
      case IXASTNode.ENHANCED_FOR_STATEMENT:
        return new EnhancedForStatementAnalyser( (IXEnhancedForStatement)statement, lhs, context );
      default:
        return new UnprocessedStatementAnalyser( statement, context );
    }
  }

  /**
   * Analyze this type declaration.
   * @param statement Type declaration statement.
   * @param context Current context.
   * @return created CFG for type declaration.
   * @throws GraphCreationException when graph creation fails.
   * @throws LanguageModelException language model query fails.
   */
  private static IRWCfg analyzeTypeDeclaration( IXTypeDeclarationStatement statement, CfgBuildingContext context )
                                                                                                                  throws GraphCreationException,
                                                                                                                  LanguageModelException {
    IXAbstractTypeDeclaration declaration = statement.getDeclaration();

    AbstractTypeDeclarationAnalyzer declarationAnalyzer = findTypeDeclarationAnalyzer( declaration, context );
    // Only the two declaration kinds handled in findTypeDeclarationAnalyzer have analysers. Any
    // other kind aborts with an exception naming the declaration's class.
    if( declarationAnalyzer == null ) {
      throw new InternalGraphCreationException( "Not found AbstractTypeDeclarationAnalyzer for declaration type of: " //$NON-NLS-1$
          + declaration.getClass() );
    }

    CfgBuilder builder = context.getBuilder();
    // Graphs of the declared type are collected in the context's result graphs, not inlined. The
    // statement itself contributes only a no-op graph.
    context.getResultGraphs().addAll( declarationAnalyzer.analyse() );
    return builder.createNoOpCfg( null );
  }

  /**
   * Find a specific analyzer for this type declaration.
   * @param declaration Type declaration.
   * @param context Current context.
   * @return Type declaration analyzer.
   */
  private static AbstractTypeDeclarationAnalyzer findTypeDeclarationAnalyzer( IXAbstractTypeDeclaration declaration,
                                                                              CfgBuildingContext context ) {
    int declarationNodeType = declaration.getNodeType();
    switch( declarationNodeType ) {
      case IXASTNode.TYPE_DECLARATION:
        return new TypeDeclarationAnalyzer( (IXTypeDeclaration)declaration, context );
      case IXASTNode.RECORD_DECLARATION:
        return new RecordTypeDeclarationAnalyzer( (IXRecordDeclaration)declaration, context );
      default:
        return null;
    }
  }

  /**
   * Analyze labeled expression containing label and a single statement.
   * <p>
   * Moves label into break breakPointDescriptorStack and performs analysis of the interior loop. Loop analysis will
   * take the break break point from the break breakPointDescriptorStack and apply it to break nodes.
   */
  private static class LabeledStatementAnalyser extends StatementAnalyser {

    /**
     * Analysed labeled statement.
     */
    private IXLabeledStatement _labeledStatement = null;

    /**
     * Constructor.
     * @param labeledStatement labeled statement under analysis.
     * @param context current context.
     */
    LabeledStatementAnalyser( IXLabeledStatement labeledStatement, CfgBuildingContext context ) {
      super( context );
      _labeledStatement = labeledStatement;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRWCfg analyse() throws GraphCreationException, LanguageModelException {
      // get label
      String sLabel = _labeledStatement.getLabel().getIdentifier();
      // The descriptor is pushed before the body is analysed, so break and continue statements
      // inside the body can target this label.
      getBreakPointDescriptorStack().push( new FlowBreakPointDescriptor( sLabel ) );

      // analyse statement under label; a body that findAnalyzer has no analyser for (an expression
      // statement or a local class, say) is analysed as analyseStatement does it
      StatementAnalyser analyzer = StatementAnalyser.findAnalyzer( _labeledStatement.getBody(), null, getContext() );
      IRWCfg resultGraph = analyzer instanceof UnprocessedStatementAnalyser
          ? StatementAnalyser.analyseStatement( _labeledStatement.getBody(), null, getContext() ) : analyzer.analyse();
      ControlFlowElement continueLeader;
      // For loops, a labeled continue jumps to the loop update leader (e.g. the i++ of a for)
      // rather than to the start of the loop. For other statements it targets the graph's leader.
      if( analyzer instanceof LoopStatementAnalyser ) {
        LoopBodyDescriptor loopDescriptor = ((LoopStatementAnalyser)analyzer).getLoopDescriptor();
        continueLeader = loopDescriptor.getLoopUpdateLeader();
      } else {
        continueLeader = resultGraph.getLeader();
      }

      // This pop returns the descriptor pushed above only if the nested analyses left the stack
      // balanced.
      FlowBreakPointDescriptor breakPointDescriptor = getBreakPointDescriptorStack().pop();
      // Continue and break targets are applied only after the whole body is built, because the
      // elements to connect exist only then.
      FlowBreakPointDescriptorStack.applyContinue( continueLeader, breakPointDescriptor );
      FlowBreakPointDescriptorStack.applyBreak( resultGraph, breakPointDescriptor );
      return resultGraph;
    }

    @Override
    protected final IXASTNode getNode() {
      return _labeledStatement;
    }
  }
}
