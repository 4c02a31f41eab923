/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.presentation;

import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.ISimpleAssignment;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;

import com.ellelia.xtest.language.api.IModelMethod;

import java.util.List;

/**
 * The text of an expression as a violation shows it: a temporary place is shown as what was last
 * put in it on the path (a call as "name()").
 */
public final class UExpressionDumper {

  private UExpressionDumper() {
  }

  /**
   * The text of a call: the method's name (for a constructor "new" and the type's name) and the
   * texts of the parameters.
   */
  public static String getPresentationForExpression( FlowPath path, IMethodCall call ) {
    IModelMethod method = call.getTargetMethod();
    StringBuilder text = new StringBuilder();
    if( method == null ) {
      text.append( '?' );
    } else if( method.isConstructor() && method.getDeclaringType() != null ) {
      text.append( "new " ).append( method.getDeclaringType().getName() );
    } else {
      text.append( method.getName() );
    }
    text.append( '(' );
    ISimpleExpression[] parameters = call.getParameters();
    for( int i = 0; i < parameters.length; i++ ) {
      text.append( i == 0 ? "" : ", " ).append( getPresentationForExpression( path, parameters[i] ) );
    }
    return text.append( ')' ).toString();
  }

  public static String getPresentationForExpression( FlowPath path, ISimpleExpression expression ) {
    if( !( expression instanceof TemporaryVariable ) || path == null ) {
      return String.valueOf( expression );
    }
    List<IPathElement> elements = path.getElements();
    for( int i = elements.size() - 1; i >= 0; i-- ) {
      IPathElement element = elements.get( i );
      if( element instanceof MethodExit && expression.equals( ( (MethodExit)element ).getMethodCall().getDefinedVariable() ) ) {
        return ( (MethodExit)element ).getTargetMethod().getName() + "()";
      }
      if( element instanceof ISimpleAssignment && expression.equals( ( (ISimpleAssignment)element ).getDefinedVariable() ) ) {
        return String.valueOf( ( (ISimpleAssignment)element ).getDefiningExpression() );
      }
    }
    return String.valueOf( expression );
  }
}
