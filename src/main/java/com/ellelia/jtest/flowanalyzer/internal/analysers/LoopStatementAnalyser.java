package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptorStack;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.LoopBodyDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Analyses loop-statements, like <code>while</code>, <code>do</code> and <code>for</code>.
 */
abstract class LoopStatementAnalyser
  extends ConditionalStatementAnalyser {

  /**
   * Set only by analyse(); stays null until then.
   */
  private LoopBodyDescriptor _loopBodyDescriptor = null;

  /**
   * Creates analyser for this statement.
   * 
   * @param lhs
   *        the Left-Hand-Side of the expression-statement (if present)
   * @param context
   *        information about the statement and context in which it's analysed
   */
  LoopStatementAnalyser( ILValue lhs, CfgBuildingContext context ) {
    super( lhs, context );
  }

  /**
   * Analyses the loop-statement.
   * 
   * @return the loop-statement's Control Flow Graph
   * @throws GraphCreationException
   *         Thrown if there was an error creating the Control Flow Graph
   * @throws LanguageModelException
   *         Thrown if there was an error in the language model
   */
  @Override
  public IRWCfg analyse() throws GraphCreationException, LanguageModelException {
    IXStatement loopBodyStatement = getLoopBodyStatement();
    IExceptionBlockSourceRangeProvider loopBodySourceRangeProvider = createBodySourceRangeProvider( loopBodyStatement );
    // Pushed before the body is built so that break and continue inside the body register on this
    // loop's descriptor. Nested loops push their own entry. This push must stay balanced with the
    // pop after the loop graph is built.
    getBreakPointDescriptorStack().push( new FlowBreakPointDescriptor( "$DEFAULT_LOOP_LABEL" ) );
    IRWCfg loopStatementGraph = new RWCfg( getBuilder() );
    // The scope opened here covers init, condition, update and body. It is closed only after break
    // edges are applied.
    loopStatementGraph.enterScopeBlock( loopBodySourceRangeProvider );

    // create init part cfg.

    IRWCfg controlValueSubGraph = new RWCfg( getBuilder() );
    // The init part runs once before the first condition test, so it is kept apart from the
    // condition sub-graph.
    IRWCfg initPartGraph = createInitPartGraph();

    // create control expression cfg.
    ISimpleExpression controlValue = analyseControlValue( controlValueSubGraph );
    // A boxed condition, e.g. Boolean, is turned into a primitive. Any code this needs is appended
    // to controlValueSubGraph, so it runs on every condition test.
    controlValue =
      BoxedTypesUtil.unboxIfNecessaryWithLValueCreation( controlValue,
                                                         controlValueSubGraph,
                                                         getSourceLocation(),
                                                         getBuilder(),
                                                         false );

    // create update part cfg.
    IRWCfg updatePartGraph = createUpdatePartGraph();
    // create the loop body.
    _loopBodyDescriptor = new LoopBodyDescriptor( getBuilder(),
                                                  initPartGraph,
                                                  controlValue,
                                                  controlValueSubGraph,
                                                  updatePartGraph,
                                                  createIfBranchGraph( loopBodyStatement ),
                                                  getBuilder().createNoOp( null ),
                                                  getSourceLocation(),
                                                  isPreConditionLoop() );
    // The body graph is created while the descriptor's arguments are evaluated, after the update
    // part and while this loop's descriptor is still on the stack.
    loopStatementGraph.append( _loopBodyDescriptor.getLoopGraph() );
    // apply continue and break:
    FlowBreakPointDescriptor loopBreakPointDescriptor = getBreakPointDescriptorStack().pop();
    // Continue edges target the update leader, so a for loop's update runs before the condition is
    // tested again. Break edges then target the end of the whole loop graph.
    ControlFlowElement loopLeader = _loopBodyDescriptor.getLoopUpdateLeader();
    FlowBreakPointDescriptorStack.applyContinue( loopLeader, loopBreakPointDescriptor );
    FlowBreakPointDescriptorStack.applyBreak( loopStatementGraph, loopBreakPointDescriptor );
    loopStatementGraph.leaveScopeBlock();
    return loopStatementGraph;
  }

  /**
   * Returns the loop-body descriptor, if the loop-body has already been analysed. Returns null if the loop-body hasn't
   * been analysed yet.
   * 
   * @return the loop-body descriptor
   */
  public final LoopBodyDescriptor getLoopDescriptor() {
    return _loopBodyDescriptor;
  }

  /**
   * Returns true if this is a pre-condition loop.
   * 
   * @return true if this is a pre-condition loop
   */
  protected abstract boolean isPreConditionLoop();

  /**
   * Returns the source of the loop-body-statement for this loop-statement.
   */
  protected abstract IXStatement getLoopBodyStatement();

  /**
   * Creates the part before evaluating loop-condition.
   * 
   * @return the part before evaluating loop-condition
   */
  protected abstract IRWCfg createInitPartGraph() throws GraphCreationException, LanguageModelException;

  /**
   * Creates part that is after every iteration of the loop.
   * 
   * @return part that is after every iteration of the loop
   */
  protected abstract IRWCfg createUpdatePartGraph() throws GraphCreationException, LanguageModelException;

}
