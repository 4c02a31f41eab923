/*
 * Turns a Java method reference into control-flow graph form. It first evaluates the bound
 * receiver, if any, and builds the referenced method's graphs through a director, adding them to
 * the context's result graphs. It then allocates a temporary of the reference's type. When there
 * is a receiver, it is stored in a fake field named target on that object. The collected graph is
 * appended to the caller's graph, and the temporary is returned as the expression's value.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.MethodReferenceCfgBuildingDirector;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXMethodReference;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.ClassFieldsDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.AllocationExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethodReferenceType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;

/**
 * Analyses Lambda method references in Java source.
 */
public class MethodReferenceAnalyser extends PseudoExpressionAnalyser {

  private IXMethodReference _node = null;
  private IModelMethodReferenceType _type = null;
  /**
   * Receives the receiver evaluation, the allocation and the target-field assignment, in that
   * order, before being appended to the parent graph.
   */
  private IRWCfg _resultCFG = null;

  MethodReferenceAnalyser( IXMethodReference node,
                 ILValue lhs,
                 CfgBuildingContext context, boolean bIsDeclaration ) {
    super( lhs, context, bIsDeclaration );
    _node = node;
    _resultCFG = new RWCfg( getBuilder() );
  }


  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph ) throws GraphCreationException, LanguageModelException {
    CfgBuilder builder = getBuilder();

    ITyped targetObject = null;
    IModelField field = null;
    IModelProject project = getContext().getBuilder().getMethod().getProject();
    // Only expression and super references get a target object. Any other reference kind leaves
    // targetObject null, so no target field is created or assigned.
    if( _node instanceof IXExpressionMethodReference ) {
      IXExpression expression = ((IXExpressionMethodReference) _node).getExpression();
      IExpression value = null;
      // Any exception while evaluating the receiver is swallowed and value stays null. The cast
      // below then yields a null target, and the reference is built without a stored receiver.
      try {
        value = getSubExpressionValue( expression, _resultCFG );
      } catch( Exception e ) {
        // ignore
      }

      // A this reference is not stored directly; the parent field for its simple type is looked up
      // instead, matching what is done for super references.
      if( !(value instanceof ThisReference ) ) {
        targetObject =  (ITyped) value;
      } else {
        targetObject = findParentField( ((ThisReference)value).getType().getSimpleType() );
      }
    } else if( _node instanceof IXSuperMethodReference ) {
      targetObject = findParentField( getBuilder().getMethod().getDeclaringType() );
    }
    // Resolved only here, after the receiver is known, so _type stays null until analyseExpression
    // runs.
    _type = JavaModelFactory.INSTANCE.getMethodReferenceType( _node, project );

    if( targetObject != null ) {
      // The receiver goes into a fake source field named target, typed after the target object.
      field = ClassFieldsDescriptor.getDescriptor( _type )
                                   .getFakeSourceField( "target", targetObject.getType() );
    }

    // analyze lambda body - as an anonymous class method
    boolean isVirtual = !( _node instanceof IXSuperMethodReference ) && UFlags.isVirtual( _type.getMethod().getCalledMethod().getFlags() );
    // isVirtual is false for a super reference; any other reference follows the called method's
    // virtual flag.
    MethodReferenceCfgBuildingDirector director =
      new MethodReferenceCfgBuildingDirector(
          _node,
          _context.getSourceLocationFactory(), _context.getBuildingListener(), _context,
          _type.getMethod(), this, isVirtual );
    // The method graphs go to the context's result graphs, not into _resultCFG.
    _context.getResultGraphs().addAll( director.buildGraphs() );

    // allocate lambda expression
    IModelGeneralType resultGeneralType = _type.toGeneralType();
    SourceLocation srcLocation = getSourceLocation( _node.getLength(), _node.getStartPosition() );
    ILValue allocatedVariable = builder.createTemporaryVariable( resultGeneralType, srcLocation );
    IExpression allocationExpression = new AllocationExpression( resultGeneralType, null );
    _resultCFG.append( builder.createDefinition( allocatedVariable, allocationExpression, true, srcLocation ) );

    // assign the instance target
    if( targetObject != null ) {
      // Stores the receiver in the target field of the newly allocated object.
      FieldAccess access = FieldAccess.getInstanceFieldAccess( field, allocatedVariable );
      _resultCFG.append( builder.createDefinition( access, targetObject, false ) );
    }

    parentGraph.append( _resultCFG );
    // The temporary, not the allocation expression, is the value seen by the enclosing expression.
    return allocatedVariable;
  }

  @Override
  protected IXASTNode getNode() {
    return _node;
  }
}
