/*
 * Turns a Java array creation expression into a flow-graph expression. When the creation has
 * dimension expressions, each is evaluated into the parent graph in source order and unboxed
 * there. They are then wrapped, with the resolved array type, into an ArrayInitExpression. When it
 * has no dimensions, the work is delegated to the analysis of its initializer. The resulting
 * expression is returned to the caller.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.IntegerConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.ArrayInitExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.provider.ArrayInitValueProvider;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class ArrayCreationAnalyzer extends PseudoExpressionAnalyser {

   /**
    * The array creation node, set once in the constructor and returned by getNode.
    */
   private IXArrayCreation _arrayCreation = null;

   ArrayCreationAnalyzer(
      IXArrayCreation arrayCreation,
      ILValue lhs,
      CfgBuildingContext context,
      boolean bIsDeclaration) {
      super(lhs, context, bIsDeclaration);
      _arrayCreation = arrayCreation;
   }

   @Override
   protected IExpression analyseExpression(IRWCfg parentGraph)
      throws GraphCreationException,
         LanguageModelException {
      Collection<IXExpression> dimensions = _arrayCreation.dimensions();

      // Null or empty dimensions fall through to the initializer branch, as for a creation like
      // new int[]{1, 2}.
      if (dimensions != null && dimensions.size() > 0) {
         ITyped[] aDimensions = new ITyped[dimensions.size()];
         int i = 0;
         for (Iterator<IXExpression> iter = dimensions.iterator(); iter.hasNext();) {
            // Each dimension value is analysed into parentGraph, so any code computing a size
            // precedes the array init. The cast assumes the sub-expression value is typed.
            ITyped element = (ITyped)getSubExpressionValue(iter.next(), parentGraph);
            // Replaces a boxed size such as an Integer with its primitive value, adding any needed
            // definition to parentGraph.
            element =
               (ITyped)BoxedTypesUtil.unboxIfNecessaryWithLValueCreation(element, parentGraph,
                  getSourceLocation(), getBuilder(), false);
            aDimensions[i++] = element;
         }

         IModelGeneralType arrayCreationType = resolveExpressionGeneralType(_arrayCreation);

         ArrayInitValueProvider provider;
         // Only a single constant dimension gives the provider a known length. For example, new
         // int[3] yields a provider of length 3 with component type int. A multi-dimensional or
         // non-constant size gets a provider with empty collections instead.
         if (aDimensions.length == 1 && aDimensions[0] instanceof IntegerConstant) {
            provider = new ArrayInitValueProvider(((IntegerConstant)aDimensions[0]).getValue()
               .intValue(), arrayCreationType.getComponentType());
         } else {
            provider =
               new ArrayInitValueProvider(new HashMap(), new ArrayList(), false,
                  arrayCreationType.getComponentType());
         }

         return new ArrayInitExpression(arrayCreationType, aDimensions, provider);
      } else if (_arrayCreation.getInitializer() != null) {
         return super.analyseExpression(_arrayCreation.getInitializer(), parentGraph);
      } else {
         // Reached only when the creation has neither dimensions nor an initializer.
         throw new InternalGraphCreationException("Unexpected problem analysing: ", //$NON-NLS-1$
            _arrayCreation);
      }
   }

   @Override
   protected IXASTNode getNode() {
      return _arrayCreation;
   }
}
