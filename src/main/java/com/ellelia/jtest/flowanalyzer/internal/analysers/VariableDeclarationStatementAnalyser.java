/*
 * Handles a local variable declaration statement by passing its fragments and type to the shared
 * local-variable fragment analyser. The statement's flags are read once at construction and reused
 * for every fragment of the statement.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.utils.UAstNode;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.language.api.LanguageModelException;

public class VariableDeclarationStatementAnalyser extends StatementAnalyser {

  private final IXVariableDeclarationStatement _statement;
  private final long _flags;

  VariableDeclarationStatementAnalyser(IXVariableDeclarationStatement statement, CfgBuildingContext context) {
    super(context);
    _statement = statement;
    _flags = UAstNode.getFlags(_statement);
  }

  @Override
  public IRWCfg analyse() throws GraphCreationException, LanguageModelException {
    // The two false arguments mean that written initializers are analysed and field annotations
    // are not considered. A fragment without an initializer still gets its default value.
    return VariableDeclarationFragmentsAnalyser.LOCAL_VARIABLE_DECLARATION_ANALYSER.analyse(getContext(),
        _statement.fragments(), _statement.getType(), false, false, _flags);
  }

  @Override
  protected final IXASTNode getNode() {
    return _statement;
  }
}
