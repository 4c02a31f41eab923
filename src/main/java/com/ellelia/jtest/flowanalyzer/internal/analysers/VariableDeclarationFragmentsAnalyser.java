/*
 * Turns the fragments of one declaration into a single graph of definitions, appended in source
 * order. A subclass hook supplies each fragment's target variable, and two shared instances cover
 * local variables and class fields. A fragment gets either a default-value definition or the
 * analysis of its initializer. With field annotations considered, an injected field instead
 * receives an unknown value, so no concrete default is assumed for it.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.ClassFieldsDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.UnknownTypedValue;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.util.UAnnotation;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UModelField;

import java.util.List;

public abstract class VariableDeclarationFragmentsAnalyser {

  /**
   * An empty fragment list gives an empty graph. When bDefaultInitialization is true, initializers
   * are ignored and every fragment gets a default. Example: for "int a, b = 5" with false, a gets
   * the default value and b gets the analysed initializer 5.
   */
  public IRWCfg analyse(CfgBuildingContext context, List<IXVariableDeclarationFragment> fragments, IXType type,
      boolean bDefaultInitialization, boolean bConsiderFieldAnnotations, long flags)
      throws GraphCreationException, LanguageModelException {

    CfgBuilder builder = context.getBuilder();
    IRWCfg subGraph = new RWCfg(builder);
    for (IXVariableDeclarationFragment fragment : fragments) {
      // Extra dimensions are per fragment. In "int a, b[]", a resolves to int while b resolves to
      // an int array.
      IModelGeneralType generalType = AstNodeAnalyser.resolveGeneralType(type, fragment.getExtraDimensions(),
          builder.getMethod().getProject(), context);
      String sVarName = fragment.getName().getIdentifier();
      ILValue variable = getVariable(context, generalType, sVarName, flags);

      if (fragment.getInitializer() == null || bDefaultInitialization) {
        //Source location of the default initialization spans the whole declaration as written in code.
        IXASTNode parent = fragment.getParent();
        // The parent is used, not the fragment, so every defaulted fragment of one declaration
        // shares the same location.
        SourceLocation modelSourceLocation = context.getSourceLocationFactory().getSourceLocationSkipComments(
            parent.getStartPosition(), parent.getLength());
        boolean bCreateUnknownValue = bConsiderFieldAnnotations && variable instanceof FieldAccess
            && shouldCreateUnknownValue((FieldAccess) variable);
        IExpression expression;
        if (bCreateUnknownValue) {
          expression = new UnknownTypedValue(generalType);
          // The flag is set only for the unknown-value case. It is cleared after the definition on
          // both branches, so it does not carry over to later definitions.
          builder.setFlagsToBeAppended(134217728L);
        } else {
          expression = DefaultValuesFactory.getInstance().getDefaultValue(generalType);
        }
        subGraph.append(builder.createDefinition(variable, expression, true, true, modelSourceLocation));
        builder.clearFlagsToBeAppended(134217728L);
      } else {
        // The initializer is analysed with the fragment's variable as its target and marked as a
        // declaration.
        subGraph.append(PseudoExpressionAnalyser.analyseExpression(fragment.getInitializer(), variable, context, true));
      }
    }
    return subGraph;
  }

  /**
   * Returns true when the field itself is marked as injected. It also returns true when any method
   * of the field's owning type is an injecting method with a parameter whose general type equals
   * the field's general type. Otherwise it returns false.
   */
  private boolean shouldCreateUnknownValue(FieldAccess variable) {
    if (UAnnotation.isInjectedField(variable.getField())) {
      return true;
    }
    for (IModelMethod me : variable.getParent().getType().getSimpleType().getMethods()) {
      if (UAnnotation.isInjectingMethod(me)) {
        //Check the params
        for (IModelGeneralType mt : me.getParameterGeneralTypes()) {
          if (mt.equals(variable.getField().getGeneralType())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  protected abstract ILValue getVariable(CfgBuildingContext context, IModelGeneralType generalType,
      String sVariableName, long flags) throws LanguageModelException;

  /**
   * Creates a new local variable of the resolved type, carrying the statement's flags.
   */
  public final static VariableDeclarationFragmentsAnalyser LOCAL_VARIABLE_DECLARATION_ANALYSER =
      new VariableDeclarationFragmentsAnalyser() {
        @Override
        protected ILValue getVariable(CfgBuildingContext context, IModelGeneralType generalType,
            String sVariableName, long flags) throws LanguageModelException {
          return context.getBuilder().createLocalVariable(generalType, sVariableName, flags);
        }
      };

  public final static VariableDeclarationFragmentsAnalyser FIELD_DECLARATION_ANALYSER =
      new VariableDeclarationFragmentsAnalyser() {
        // The resolved type and the flags are not used here. The field is looked up by name in the
        // type that declares the method being built.
        @Override
        protected ILValue getVariable(CfgBuildingContext context, IModelGeneralType generalType, String varName,
            long flags) throws LanguageModelException {
          IModelType modelType = context.getBuilder().getMethod().getDeclaringType();
          return ClassFieldsDescriptor.getFieldAccessDescriptor(UModelField.findField(varName, modelType), modelType);
        }
      };

}
