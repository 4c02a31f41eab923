/*
 * Builds the control flow graph for a Java switch from its control expression and case list,
 * appending into one result graph. The control value is evaluated first, with an enum value turned
 * into an `ordinal()` call. A `getClass()` call on it may follow, and then it is unboxed. A break
 * descriptor is pushed so break statements inside case bodies can find it. If every case label
 * reduces to a constant, a single `SwitchStatement` element is built with one no-op leader per
 * label. Otherwise the switch is lowered into a chain of if statements over boolean temporaries.
 * Both paths pop the descriptor and apply breaks to their graph, and builder flags set here are
 * cleared in matching pairs.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.utils.ConstantUtil;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXPattern;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptorStack;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.SwitchStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.utils.UCfeFlags;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.USimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.Constant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.IntegerConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.List;

/**
 * Builds graphs for java switch statements.
 */
public class SwitchGraphBuilder
{
  /** Pattern label name for default case in switch statement. */
  public static final String DEFAULT_SWITCH_LABEL = "$DEFAULT_SWITCH_LABEL";

  /**
   * Supplies the builder, source locations, context, project, boolean type and break-point stack
   * used throughout; `SwitchStatementAnalyser` passes itself here.
   */
  private AstNodeAnalyser _astNodeAnalyser;

  /**
   * @param astNodeAnalyser astNodeAnalyser
   */
  public SwitchGraphBuilder(AstNodeAnalyser astNodeAnalyser) {
    _astNodeAnalyser = astNodeAnalyser;
  }

  /**
   * Analyzes switch statement.
   *
   * @param lhs             node with break flow to continue.
   * @param controlValueExpression expression for switch control value.
   * @param switchCases     all statements.
   * @return analysis result.
   */
  public IRWCfg analyse(ILValue lhs, IXExpression controlValueExpression, List<IXSwitchCase> switchCases) throws GraphCreationException, LanguageModelException
  {
    CfgBuilder builder = _astNodeAnalyser.getBuilder();
    SourceLocation sourceLocation = _astNodeAnalyser.getSourceLocation();

    IRWCfg resultCfg = new RWCfg( builder );

    // The control value's own evaluation is appended to `resultCfg` here, so it comes before the
    // null check and the unboxing steps.
    ISimpleExpression controlValue = analyseControlValue( resultCfg, controlValueExpression );
    // Runs on the value before unboxing, so the inserted `getClass()` call receives the reference
    // as evaluated.
    addNullCheckIfNecessary( controlValue, resultCfg, switchCases );
    // The unboxed value drives comparisons; the original `controlValue` is still passed to the
    // if-chain so pattern labels of a boxed type can test the boxed reference.
    ISimpleExpression newControlValue = BoxedTypesUtil.unboxIfNecessaryWithLValueCreation( controlValue, resultCfg, sourceLocation, builder, false );
    // Must be pushed before any case body is analysed so nested breaks register with it. Each
    // branch below pops it once: `analyseAsIfs` at its end, the else branch after building the
    // body.
    _astNodeAnalyser.getBreakPointDescriptorStack().push( new FlowBreakPointDescriptor( DEFAULT_SWITCH_LABEL ) );

    // Decides by running `analyseSwitchConstant` on every non-default label; labels are analysed
    // again while the chosen graph is built.
    if( shouldConvertToIfs( switchCases ) ) {
      return analyseAsIfs( builder, resultCfg, newControlValue, controlValue, lhs, switchCases );
    }
    else {

      // Paired with `leaveScopeBlock` below, which wraps `switchBodyGraph` and returns the graph
      // that gets flagged and appended.
      builder.enterScopeBlock( null );
      SwitchStatement switchStatementFlowElement = builder.createSwitchStatement(_astNodeAnalyser.getSourceLocation(), newControlValue);
      IRWCfg switchBodyGraph = builder.createOneElementGraph( switchStatementFlowElement );

      IRWCfg accumulatingSwitchCaseCFG = analyzeSwitchCases( switchCases, switchStatementFlowElement, lhs );

      // Without a default label, a no-op appended after all case bodies becomes the default
      // target, so an unmatched value skips every body. It is registered with `false`, where a
      // real default label passes `true`.
      if( switchStatementFlowElement.getDefaultFlowElement() == null ) {
        ControlFlowElement caseLeader = builder.createNoOp( null );
        switchStatementFlowElement.setDefaultFlowElement( caseLeader, false );
        accumulatingSwitchCaseCFG.append( caseLeader );
      }

      switchBodyGraph.append( accumulatingSwitchCaseCFG );

      FlowBreakPointDescriptor breakDescriptor = _astNodeAnalyser.getBreakPointDescriptorStack().pop();
      // Applied after the synthetic default leader is appended, so breaks are resolved against the
      // complete body graph.
      FlowBreakPointDescriptorStack.applyBreak( switchBodyGraph, breakDescriptor );

      switchBodyGraph = builder.leaveScopeBlock( switchBodyGraph, null );
      // Mark switch body elements with the switch flag
      for( IControlFlowElement rDAG : switchBodyGraph ) {
        ControlFlowElement e = (ControlFlowElement) rDAG;
        UCfeFlags.setFlag( e, 262144L, true );
      }

      resultCfg.append( switchBodyGraph );

      return resultCfg;
    }
  }

  /**
   * Analyzes switch control value expression.
   * 
   * @param currentGraph current graph
   * @param controlValueExpression control value expression
   */
  private ISimpleExpression analyseControlValue(IRWCfg currentGraph, IXExpression controlValueExpression) throws GraphCreationException, LanguageModelException{
    // Enum control values are switched by ordinal; `analyseSwitchConstant` turns enum case labels
    // into ordinals, so both sides compare as ints.
    IXTypeBinding binding = controlValueExpression.resolveTypeBinding();
    if (binding.isEnum()){
      return createEnumOrdinalCall(controlValueExpression, currentGraph);
    }else{
      return _astNodeAnalyser.getSubExpressionValue( controlValueExpression, currentGraph );
    }
  }
  
  /**
   * Appends the enum expression's evaluation, then a call to `ordinal()` whose int result goes
   * into a new temporary that is returned. The method is looked up on the model type of the
   * binding's superclass; a missing model type raises `LanguageModelException`.
   */
  private ISimpleExpression createEnumOrdinalCall(
      IXExpression enumExpression, IRWCfg parentGraph)
      throws GraphCreationException, LanguageModelException
  {
    CfgBuilder builder = _astNodeAnalyser.getBuilder();
    SourceLocation sourceLocation = _astNodeAnalyser.getSourceLocation();

    IXTypeBinding typeBinding  = enumExpression.resolveTypeBinding();
    IModelType type = JavaModelFactory.INSTANCE.getType(typeBinding.getSuperclass(), _astNodeAnalyser.getProject());
    if (type == null) {
      throw new LanguageModelException( "Model type is null" );
    }
    IModelMethod targetMethod = type.getMethod( "ordinal", "()" ); //$NON-NLS-1$ //$NON-NLS-2$
    ITyped targetObject =  (ITyped) _astNodeAnalyser.getSubExpressionValue( enumExpression, parentGraph );

    ILValue result = builder.createTemporaryVariable( ConstantUtil.INTEGER_TYPE );
    MethodCall.ComponentsBundle bundle = new MethodCall.ComponentsBundle( targetMethod, targetObject,
        USimpleExpression.EMPTY, result );
    ControlFlowElement methodCall = builder.createMethodCall( sourceLocation, bundle, true, false );
    parentGraph.append( methodCall );

    return result;
  }

  /**
   * @param switchCases
   * @param switchStatementFlowElement
   * @param lhs
   */
  private IRWCfg analyzeSwitchCases( List<IXSwitchCase> switchCases, SwitchStatement switchStatementFlowElement, ILValue lhs )
      throws GraphCreationException, LanguageModelException
  {
    CfgBuilder builder = _astNodeAnalyser.getBuilder();
    IRWCfg accumulatingSwitchCaseCFG = new RWCfg( builder );

    // Each label gets its own no-op leader registered with the switch element. Leaders and case
    // statements are appended in source order into one graph, so a body without break runs into
    // the next leader. For `case 1: case 2: x(); default: y();` the order is leader1, leader2, x,
    // defaultLeader, y.
    for( IXSwitchCase switchCase : switchCases ) {
      if( switchCase.isDefault() ) {
        ControlFlowElement caseLeader = builder.createNoOp( null );
        switchStatementFlowElement.setDefaultFlowElement( caseLeader, true );
        accumulatingSwitchCaseCFG.append( caseLeader );
      }
      else {
        List<IXExpression> caseExpressions = switchCase.getExpressions();
        for( IXExpression caseExpression: caseExpressions ) {
          ControlFlowElement caseLeader = builder.createNoOp(null);
          switchStatementFlowElement.addCaseFlowElement(
              analyseSwitchConstant(caseExpression ),
              caseLeader,
              _astNodeAnalyser.getSourceLocation(caseExpression)
          );
          accumulatingSwitchCaseCFG.append(caseLeader);
        }
      }

      List<IXStatement> caseStatements = switchCase.caseStatements();
      for( IXStatement statement : caseStatements ) {
        // Statements are analysed with the same `lhs` and context as the enclosing switch.
        accumulatingSwitchCaseCFG.append( StatementAnalyser.analyseStatement( statement, lhs, _astNodeAnalyser.getContext() ) );
      }
    }
    return accumulatingSwitchCaseCFG;
  }

  /**
   * Creates constant.
   *
   * @return constant representation.
   */
  public Constant analyseSwitchConstant( IXExpression switchCaseExpression ) throws GraphCreationException, LanguageModelException {
    // An enum constant written as a simple name resolves to its ordinal by identifier. Any other
    // label goes through `PseudoExpressionAnalyser`, and a result that is not a `Constant` yields
    // null, which `shouldConvertToIfs` reads as a non-constant label.
    if (switchCaseExpression instanceof IXSimpleName){
      IXTypeBinding binding = switchCaseExpression.resolveTypeBinding();
      if (binding.isEnum()){
        // enum constants are replaced with their ordinal
        IModelGeneralType resolveExpressionGeneralType = _astNodeAnalyser.resolveExpressionGeneralType(switchCaseExpression);
        return findEnumConstantOrdinal(resolveExpressionGeneralType.getSimpleType(), ((IXSimpleName)switchCaseExpression).getIdentifier());
      }
    }

    PseudoExpressionAnalyser analyser = PseudoExpressionAnalyser.findAnalyser(switchCaseExpression, null, _astNodeAnalyser.getContext(), false);
    // The scratch graph is discarded; only the resulting expression is inspected.
    IExpression resultExpression = analyser.analyseExpression( new RWCfg( _astNodeAnalyser.getBuilder() ) );
    return (resultExpression instanceof Constant )? (Constant)resultExpression : null;
  }

  /**
   * Returns the index of the first field whose name matches, as an int constant. For fields `[RED,
   * GREEN, BLUE]` and `"GREEN"` this gives 1. A null type, null field array or no match logs a
   * warning and returns 0.
   */
  private IntegerConstant findEnumConstantOrdinal( IModelType enumType, String sIdentifier ) {
    if( enumType != null ) {
      IModelField[] aFields = enumType.getFields();
      if( aFields != null ) {
        for( int i = 0; i < aFields.length; i++ ) {
          if( aFields[i].getName().equals( sIdentifier ) ) {
            return ConstantUtil.createIntConstant( i );
          }
        }
      }
    }
    Logger.INSTANCE.warn(
        "Unable to find enumeration constant: " + "enum=" + (enumType == null ? "null" : enumType.getFullyQualifiedName()) + ", name=" + sIdentifier );
    return ConstantUtil.createIntConstant( 0 );
  }

  /**
   * Returns <code>true</code> if switchCases contains at least one non-constant case label.
   * If this is true, all case labels are interpreted as switch cases,
   * so that it is more correct to treat this graph as a sequence of if-statements.
   *
   * @param switchCases list of switch cases
   */
  public boolean shouldConvertToIfs( List<IXSwitchCase> switchCases ) throws GraphCreationException, LanguageModelException {
    // Default cases are skipped, and the first non-constant label returns true at once; an empty
    // list or a list of only constant labels gives false.
    for( IXSwitchCase switchCase: switchCases ) {
      if( !switchCase.isDefault() ) {
        for( IXExpression expression: switchCase.getExpressions() ) {
          if( analyseSwitchConstant( expression ) == null ) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  /**
   * The body goes into `thenCfg` first. Then a boolean temporary set to true is defined in
   * `labelCfg`, and `if (temp) thenCfg else no-op` is appended to `cfg`. The returned temporary
   * becomes the next case's slot-0 operand, so with fall-through a reached default carries a true
   * condition into the following case. Full scope life is used in that case.
   */
  private TemporaryVariable handleDefaultSwitchCaseAsIf(IXSwitchCase switchCase, IRWCfg thenCfg, CfgBuilder builder, ILValue lhs,
      boolean fallThroughPossible, 
      IRWCfg cfg) throws GraphCreationException, LanguageModelException {
    TemporaryVariable mainTmp;
    appendSwitchCaseBlock( switchCase, thenCfg, builder, lhs );

    IRWCfg labelCfg = new RWCfg( builder );
    IModelGeneralType boolType = _astNodeAnalyser.getBooleanType();
    SourceLocation location = _astNodeAnalyser.getSourceLocation( switchCase );
    mainTmp = fallThroughPossible 
        ? UCfgBuilder.createTemporaryVariableDefinitionWithFullScopeLife( builder, boolType, BooleanConstant.get(boolType, true), location, labelCfg )
        : UCfgBuilder.createTemporaryVariableDefinition( builder, boolType, BooleanConstant.get(boolType, true), location, labelCfg );
    
    cfg.append( labelCfg );
    cfg.append(UCfgBuilder.createIfStatement(mainTmp, thenCfg, builder.createNoOpCfg( null ), builder, location ));
    return mainTmp;
  }
  
  private TemporaryVariable handleNonDefaultSwitchCaseAsIf(IXSwitchCase switchCase, IRWCfg thenCfg, CfgBuilder builder, ILValue lhs,
      boolean fallThroughPossible, IRWCfg cfg, TemporaryVariable mainTmp, ISimpleExpression controlValue, ISimpleExpression originalControlValue) throws GraphCreationException, LanguageModelException {
    IModelGeneralType boolType = _astNodeAnalyser.getBooleanType();
    // True only when `isBoxed` returns `Boolean.FALSE` for the value's type; a non-typed value or
    // a null answer counts as not unboxed.
    boolean controlValueUnboxed = controlValue instanceof ITyped && BoxedTypesUtil.isBoxed( ((ITyped)controlValue).getType() ) == Boolean.FALSE;
    // One slot per label, plus slot 0 for the previous case's condition when fall-through is
    // possible. For `case A, B` with fall-through, `len` is 3: `[previous, cv==A, cv==B]`.
    int len = switchCase.getExpressions().size();
    if (fallThroughPossible){
      len++;
    }

    TemporaryVariable[] aTemps = new TemporaryVariable[len];
    IRWCfg[] aLabelCfgs = new IRWCfg[len];
    IXASTNode[] aOperands = new IXASTNode[len];
    if (fallThroughPossible){
      aTemps[0] = mainTmp;
      // Slot 0 keeps a null operand, which is why source locations start at index 1 when
      // fall-through is possible.
      aLabelCfgs[0] = builder.createNoOpCfg( null );
    }
    
    int index = fallThroughPossible ? 1 : 0;
    for( IXExpression caseExpression: switchCase.getExpressions() ) {
      IRWCfg labelCfg = new RWCfg( builder );

      SourceLocation location = _astNodeAnalyser.getSourceLocation( caseExpression.getParent() );
      TemporaryVariable tmp;
      if( caseExpression instanceof IXPattern ) {
        IXPattern pattern = (IXPattern)caseExpression;
        IModelGeneralType generalType = 
            AstNodeAnalyser.resolveGeneralType( PatternExpressionUtil.getPatternType( pattern ), _astNodeAnalyser.getProject(), _astNodeAnalyser.getContext() );
        // A boxed pattern type tested against an unboxed control value uses the original boxed
        // value instead.
        if( BoxedTypesUtil.isBoxed( generalType ) == Boolean.TRUE && controlValueUnboxed ) {
          tmp = PatternExpressionUtil.getOperatorExpression( 
              labelCfg, _astNodeAnalyser.getContext(), builder, location, originalControlValue, generalType, pattern );
        }
        else {
          tmp = PatternExpressionUtil.getOperatorExpression( 
              labelCfg, _astNodeAnalyser.getContext(), builder, location, controlValue, generalType, pattern );
        }
      }
      else {
        // Enum simple names become ordinal constants to match the ordinal control value. Other
        // labels are evaluated into `labelCfg` and compared with `EQUAL` into a boolean temporary.
        ISimpleExpression caseValue = caseExpression instanceof IXSimpleName && caseExpression.resolveTypeBinding().isEnum()
            ? analyseSwitchConstant( caseExpression )
            : _astNodeAnalyser.getSubExpressionValue( caseExpression, labelCfg );
        BinaryOperatorExpression binaryExpr = new BinaryOperatorExpression( BinaryOperator.EQUAL, controlValue, caseValue );
        
        tmp = UCfgBuilder.createTemporaryVariableDefinition( builder, boolType, binaryExpr, location, labelCfg );
      }
      
      aTemps[index] = tmp;
      aLabelCfgs[index] = labelCfg;
      aOperands[index] = caseExpression;
      index++;
    }
    
    // ORs all slot temporaries into one condition and appends the needed label graphs to `cfg`.
    mainTmp = createLogicExpressionGraph( cfg, builder, aTemps, aLabelCfgs, aOperands, fallThroughPossible);

    appendSwitchCaseBlock( switchCase, thenCfg, builder, lhs );
    // The if's location spans from the first real label to the last one.
    cfg.append(UCfgBuilder.createIfStatement(mainTmp, thenCfg, builder.createNoOpCfg( null ), builder, 
        getSourceLocation(aOperands[fallThroughPossible ? 1 : 0], aOperands[len - 1])));
    return mainTmp;
  }

  /**
   * Transforms switch with non-constant cases into structure simular to sequence of if-s.
   * @return generated IRWCfg.
   * @throws GraphCreationException 
   */
  private IRWCfg analyseAsIfs(CfgBuilder builder, IRWCfg resultCfg, ISimpleExpression controlValue, ISimpleExpression originalControlValue, ILValue lhs, List<IXSwitchCase> switchCases) throws GraphCreationException, LanguageModelException {
    
    // Every case condition reads the control value, so its temporary must stay alive across the
    // whole chain.
    if(controlValue instanceof TemporaryVariable) {
      ((TemporaryVariable) controlValue).setFullScopeLife();
    }
    
    // Fall-through is modelled unless some case's top-level statements include a yield statement;
    // nested statements are not inspected.
    boolean switchAllowsFallThrough = !switchCases.stream().anyMatch(switchCase -> switchCase.caseStatements().stream().anyMatch(statement -> (statement instanceof IXYieldStatement))); 
    
    // Set for the condition elements of the chain. `appendSwitchCaseBlock` clears it around each
    // body and restores it, and it is cleared for good after the loop.
    builder.setFlagsToBeAppended( 4294967296L );
    TemporaryVariable mainTmp = null;
    boolean fallThroughPossible = false;
    // The first case never sees fall-through; afterwards `fallThroughPossible` equals
    // `switchAllowsFallThrough`. For `case 1: a(); case 2: b();` this builds `c1 = cv==1; if (c1)
    // a(); c2 = c1 || cv==2; if (c2) b();`. A matched case therefore runs later bodies until a
    // break.
    for( IXSwitchCase switchCase: switchCases ) {
      IRWCfg thenCfg = builder.createNoOpCfg( null );
      IRWCfg cfg = new RWCfg( builder );

      if( switchCase.isDefault() ){
        mainTmp = handleDefaultSwitchCaseAsIf( switchCase, thenCfg, builder, lhs, fallThroughPossible, cfg);
      }
      else {
        mainTmp = handleNonDefaultSwitchCaseAsIf( switchCase, thenCfg, builder, lhs, fallThroughPossible, cfg, mainTmp, controlValue, originalControlValue);
      }
      resultCfg.append(cfg);
      if( switchAllowsFallThrough ) {
        mainTmp.setFullScopeLife();
      }
      fallThroughPossible = switchAllowsFallThrough;
    }
    // Pops the descriptor pushed in `analyse`, so breaks leave the whole result graph, which here
    // also holds the control value evaluation. No scope block is entered on this path.
    FlowBreakPointDescriptorStack.applyBreak( resultCfg, _astNodeAnalyser.getBreakPointDescriptorStack().pop() );
    builder.clearFlagsToBeAppended( 4294967296L );

    return resultCfg;
  }

  private void appendSwitchCaseBlock( IXSwitchCase switchCase, IRWCfg cfg, CfgBuilder builder, ILValue lhs ) 
      throws GraphCreationException, LanguageModelException {
    // Case bodies are built without the chain flag; it is set again afterwards because
    // `analyseAsIfs` expects it to still be set on return.
    builder.clearFlagsToBeAppended( 4294967296L );
    for( IXStatement statement: switchCase.caseStatements() ) {
      cfg.append( StatementAnalyser.analyseStatement( statement, lhs, _astNodeAnalyser.getContext() ) );
    }
    builder.setFlagsToBeAppended( 4294967296L );
  }
  
  /**
   * Merges Rwcfs from parentGraph with list of components combined using CONDITIONAL OR 
   * and returns resulting logical expression.
   * 
   * @param parentGraph parent graph
   * @param builder builder
   * @param aTemps array of temporaries that are used in OR components
   * @param aLabelCfgs array of RWCfgs that go together with OR components temporaries
   * @param aOperands array of operands that are used in switch label pattern
   */
  private TemporaryVariable createLogicExpressionGraph(IRWCfg parentGraph, CfgBuilder builder, 
      TemporaryVariable[] aTemps, IRWCfg[] aLabelCfgs, IXASTNode[] aOperands, boolean fallThroughPossible)
  {
    int len = aTemps.length;
    // A single component needs no OR: its label graph is appended and its temporary is returned
    // unchanged.
    if (len == 1) {
      parentGraph.append(aLabelCfgs[0]);
      return aTemps[0];
    }

    @SuppressWarnings( "synthetic-access" )
    UCfgBuilder.ExpressionData[] aData = new UCfgBuilder.ExpressionData[aTemps.length];
    // Left fold: each middle entry is replaced by `previous || current` in a new temporary. The
    // last two are then ORed straight into `parentGraph`. For three slots, `d1 = t0 || t1` and the
    // result is `d1 || t2`. Middle graphs travel inside `ExpressionData` and reach `parentGraph`
    // only through the final call.
    for( int i = 0; i < len; i++ ) {
      aData[i] = new UCfgBuilder.ExpressionData(aTemps[i], aLabelCfgs[i], null);
      if (i >= 1 && i < len - 1) {
        IRWCfg componentGraph = new RWCfg(builder);
        SourceLocation location = getSourceLocation(aOperands[1], aOperands[i]);
        TemporaryVariable temp = builder.createTemporaryVariable(_astNodeAnalyser.getBooleanType());
        
        // Flag 1024L is set only around the OR whose left operand is slot 0, the previous case's
        // condition. The two-slot case is handled the same way before the final OR.
        if (fallThroughPossible && i == 1){
          builder.setFlagsToBeAppended(1024L);
        }
        UCfgBuilder.createLogicalExpression(BinaryOperator.CONDITIONAL_OR, aData[i - 1], aData[i],
            builder, componentGraph, temp, true, location);
        if (fallThroughPossible && i == 1){
          builder.clearFlagsToBeAppended(1024L);
        }

        aData[i] = new UCfgBuilder.ExpressionData(temp, componentGraph, location);
      }
    }
    // With fall-through the result must outlive this case, because the next case reads it as its
    // slot 0.
    TemporaryVariable tmp = fallThroughPossible 
        ? builder.createTemporaryVariableWithFullScopeLife(_astNodeAnalyser.getBooleanType())
        : builder.createTemporaryVariable(_astNodeAnalyser.getBooleanType());

    if (fallThroughPossible && len == 2){
      builder.setFlagsToBeAppended(1024L);
    }
    UCfgBuilder.createLogicalExpression(BinaryOperator.CONDITIONAL_OR, aData[len - 2], aData[len - 1],
        builder, parentGraph, tmp, true, getSourceLocation(aOperands[1], aOperands[len - 1]));
    if (fallThroughPossible && len == 2){
      builder.clearFlagsToBeAppended(1024L);
    }
    return tmp;
  }

  /*
   * Returns SourceLocation from first element to last
   */
  private SourceLocation getSourceLocation(IXASTNode first, IXASTNode last){
    // Spans the parents of the two nodes: the length runs from the first parent's start to the end
    // of the last. With the first at 100 and the last at 140 of length 12, this gives length 52 at
    // offset 100.
    first = first.getParent();
    last = last.getParent();
    int startOffset = first.getStartPosition();
    return _astNodeAnalyser.getSourceLocation(last.getStartPosition() - startOffset + last.getLength(), startOffset);
  }
  
  private void addNullCheckIfNecessary( ISimpleExpression controlValue, IRWCfg graph, List<IXSwitchCase> switchCases ) {
    // An explicit null label means the switch handles null itself, so no check is added.
    if( switchCases.stream().anyMatch( switchCase -> switchCase.getExpressions().stream().anyMatch(expression -> expression instanceof IXNullLiteral) ) ) {
      return;
    }
    // Constants and non-typed values are skipped, as are values whose type is not simple.
    if( !(controlValue instanceof ITyped) || controlValue instanceof Constant ) {
      return;
    }
    ITyped typed = (ITyped)controlValue;
    if( !typed.getType().isSimple() ) {
      return;
    }
    try {
      // The flag marks the inserted `getClass()` call, whose result is discarded. The `finally`
      // clears it even if the method lookup or call creation throws.
      _astNodeAnalyser.getBuilder().setFlagsToBeAppended( 1099511627776L );
      IModelMethod getClassMethod = _astNodeAnalyser.getProject().getRootType().getMethod( "getClass", "()" ); //$NON-NLS-1$ //$NON-NLS-2$
      MethodCall.ComponentsBundle bundle = 
          new MethodCall.ComponentsBundle( getClassMethod, typed, USimpleExpression.EMPTY, null );
      
      graph.append( _astNodeAnalyser.getBuilder().createMethodCall( _astNodeAnalyser.getSourceLocation(), bundle, false ) );  
    }
    finally {
      _astNodeAnalyser.getBuilder().clearFlagsToBeAppended( 1099511627776L );
    }
  }
}
