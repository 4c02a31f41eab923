package com.ellelia.jtest.standards.api.rules;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;
import com.ellelia.jtest.standards.api.preferences.IStaticRulesAnalyzerPreferences;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.results.api.IResult;

import java.util.List;
import java.util.Map;

/**
 * A rule that the coding-standards analyzers run on each parsed unit.
 */
public interface IJtestRule<T extends INode, U extends IParsedUnit> extends IRuleImplementation {

  /**
   * @return the violations the rule finds in the unit
   */
  List<IResult> run( IFile file, IStaticAnalyzerPreferences preferences, Map<String, Object> globalAttributes,
                     IParsedUnitWrapper<U> unit, IAnalyzerInfo analyzer ) throws Exception;

  JtestRuleTemplate getRuleTemplate();

  void setContext( IJtestApplicationContext context );

  void setPreference( IStaticRulesAnalyzerPreferences preferences );

  IStaticRulesAnalyzerPreferences getPreference();

  /**
   * Called once the context and preferences are set, before the first run.
   */
  void init();
}
