/*
 * Builds the flow graph for an array initializer such as {a, b, c}. An ArrayInitExpression whose
 * single dimension is the element count is stored into a temporary variable. Each element is then
 * analysed as a store into that temporary at its index, in its own sub-graph. Each element's value
 * is recorded in the shared value provider, and its sub-graph is appended to the parent graph in
 * source order. Empty initializers return the init expression itself, and an initializer whose
 * first element is itself an initializer yields an unknown value of the array type.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.utils.ConstantUtil;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.IntegerConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.ArrayElementAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.ArrayInitExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.provider.ArrayInitValueProvider;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.UnknownTypedValue;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ArrayInitializerAnalyzer extends PseudoExpressionAnalyser {

   /**
    * The initializer node, set once in the constructor and returned by getNode.
    */
   private IXArrayInitializer _arrayInitializer = null;

   ArrayInitializerAnalyzer(
      IXArrayInitializer arrayInitializer,
      ILValue lhs,
      CfgBuildingContext context,
      boolean bIsDeclaration) {
      super(lhs, context, bIsDeclaration);
      _arrayInitializer = arrayInitializer;
   }

   @Override
   protected IExpression analyseExpression(IRWCfg parentGraph)
      throws GraphCreationException,
         LanguageModelException {

      List<IXExpression> expressions = _arrayInitializer.expressions();
      IModelGeneralType type = resolveExpressionGeneralType(_arrayInitializer);

      // The provider starts with empty collections and is filled by analyzeAccessedValue as each
      // element is analysed. Because the ArrayInitExpression below holds this same provider, it
      // sees those element values.
      ArrayInitValueProvider valueProvider =
         new ArrayInitValueProvider(new HashMap(), new ArrayList(), true,
            type.getComponentType());

      // The length is the element count, so {x, y, z} gives the single dimension IntegerConstant
      // 3.
      IExpression arrayInitExpression =
         new ArrayInitExpression(type, new ITyped[] { IntegerConstant.get(
            ConstantUtil.INTEGER_TYPE, BigInteger.valueOf(expressions.size())) }, valueProvider);

      // With no elements, no temporary variable or element graphs are created.
      if (expressions.size() == 0) {
         return arrayInitExpression;
      } else if (expressions.get(0) instanceof IXArrayInitializer) {
         // nested initializers are not tracked, the value is treated as unknown
         return new UnknownTypedValue(type);
      } else {
         SourceLocation initializerSourceLocation =
            getSourceLocation(_arrayInitializer);
         // The definition of the temporary is added to parentGraph before any element store, so
         // every tmp[i] store refers to an already defined array.
         ILValue arrayVariable =
            UCfgBuilder.createTemporaryVariableDefinition(getBuilder(), type,
               arrayInitExpression, initializerSourceLocation, parentGraph,
               initializerSourceLocation);

         Iterator<? extends IXExpression> iterator = expressions.iterator();
         // Caps how many element graphs get attached to their result expressions.
         int maxNumberOfArrayElementsInInitializer =
            FAGlobalProperties.INSTANCE
               .getMaximumNumberOfArrayElementsInInitializer();

         for (int i = 0; iterator.hasNext(); i++) {
            IXExpression expression = iterator.next();

            // Each element gets its own sub-graph, so its value can be handed to the provider
            // before the graph is appended.
            IRWCfg subCfg = new RWCfg(getContext().getBuilder());

            // the arrayVariable is left side expression
            ILValue arrayElementAccess =
               ArrayElementAccess
                  .get(arrayVariable, ConstantUtil.createIntConstant(i));

            // The element store is analysed with the declaration flag false and tmp[i] as its
            // target.
            PseudoExpressionAnalyser analyser =
               PseudoExpressionAnalyser.findAnalyser(expression,
                  arrayElementAccess, getContext(), false);

            IExpression resultExpression = analyser.analyseExpression(subCfg);

            // Records the element value at index i in the provider shared with the init
            // expression.
            valueProvider.analyzeAccessedValue(subCfg, resultExpression, i);

            // Elements at or past the limit are still recorded and appended, but
            // attachExpressionGraph is not called for them. With a limit of 2, the element at
            // index 2 is skipped here.
            if (i < maxNumberOfArrayElementsInInitializer) {
               analyser.attachExpressionGraph(resultExpression, subCfg);
            }

            parentGraph.append(subCfg);
         }

         // The temporary array variable, not the init expression, is the value of the initializer.
         return arrayVariable;
      }
   }

   @Override
   protected IXASTNode getNode() {
      return _arrayInitializer;
   }
}
