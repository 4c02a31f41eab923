/*
 * Builds the flow-analysis Rule objects that the analyzer runs. getEnabledRules asks the rules
 * service for this analyzer's rule descriptions and keeps the ones the configuration's filter
 * allows, or all of them when the run-all property is set. It then passes them to getRules, which
 * reflectively creates one Rule for each implementation element of each description.
 * getPreconditionRule is separate: it yields an extra rule only when precondition input exists.
 * Errors while creating a rule are logged, so the other rules are still built.
 */
package com.ellelia.jtest.flowanalyzer.internal.osgi;

import com.ellelia.jtest.flowanalyzer.rules.framework.IRulesFilter;
import com.ellelia.jtest.flowanalyzer.rules.framework.JtestRulesFilter;
import com.ellelia.jtest.flowanalyzer.rules.framework.Logger;
import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionBody;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.precondition.engine.rule.PreconditionRule;
import com.ellelia.xtest.flowanalysis.precondition.engine.rule.settings.DefaultPreconditionSettings;
import com.ellelia.xtest.flowanalysis.precondition.engine.rule.settings.IPreconditionSettings;
import com.ellelia.xtest.flowanalysis.precondition.io.PreConditionReader;
import com.ellelia.xtest.flowanalysis.precondition.io.input.IPreconditionInputProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FARulesServiceUtil {
  public static List<Rule> getEnabledRules( ITestConfigurationServiceContext context, IRulesService rulesService ) {
    ITestConfiguration testConfiguration = context.getTestConfiguration();
    IRulesFilter rulesFilter = new JtestRulesFilter( testConfiguration );
    // LinkedHashSet keeps the order the service returned while dropping descriptions that are
    // equal to one already added.
    Set<IRuleDescription> descriptionsOfRulesToEnable = new LinkedHashSet<IRuleDescription>();
    List<IRuleDescription> rules = rulesService.getRules( FlowAnalysisService._ANALYZER_INFO.getId() );
    for( IRuleDescription ruleDescription: rules ) {
      // When the run-all property is set, the || short-circuits and isAllowed is never consulted
      // for that description.
      if( FAGlobalProperties.isRunAllRulesEnabled( testConfiguration.getProperties() ) || rulesFilter.isAllowed( ruleDescription ) ) {
        descriptionsOfRulesToEnable.add( ruleDescription );
      }
    }
    return getRules( descriptionsOfRulesToEnable );
  }
  
  /**
   * Returns an empty list, not null, when the precondition provider has no input. Otherwise the
   * list holds exactly one PreconditionRule.
   */
  public static List<Rule> getPreconditionRule() {
    List<Rule> rules = new ArrayList<Rule>();
    IPreconditionInputProvider inputProvider = PreConditionReader.getPreconditionProvider();
    if (!inputProvider.isEmpty()) {
      IPreconditionSettings preconditionSettings = new DefaultPreconditionSettings(inputProvider, JavaLanguage.get());
      rules.add(new PreconditionRule(preconditionSettings));
    }
    return rules;
  }

  // uses reflection for instantiating every rule class
  public static List<Rule> getRules( Collection<IRuleDescription> ruleDescriptions ) {
    List<Rule> rules = new ArrayList<Rule>();

    for( IRuleDescription ruleDescription : ruleDescriptions ) {
      try {
        // A null body, or no "implementation" elements, means the description silently contributes
        // no rule.
        IRuleDescriptionBody body = ruleDescription.getBody();
        if( body != null ) {
          List<IRuleDescriptionBody.Element> implementationElements = body.getElements( "implementation" );
          if( implementationElements != null ) {
            // One description can yield several rules. For example, two implementation elements
            // give two Rule objects that share the same description.
            for( IRuleDescriptionBody.Element implementationElement : implementationElements ) {
              Class<Rule> clazz = (Class<Rule>) Class.forName( (String) implementationElement.getAttributes().get( "class" ) );
              // The class needs a public constructor taking exactly (String, IRuleDescription);
              // anything else raises NoSuchMethodException.
              Constructor<Rule> constructor = clazz.getConstructor( new Class[] { String.class, IRuleDescription.class } );
              // Arguments follow the constructor order: the analyzer id first, then the
              // description itself.
              rules.add( constructor.newInstance( new Object[] { ruleDescription.getAnalyzerId(), ruleDescription } ) );
            }
          }
        }
      } catch( ClassNotFoundException e ) {
        // A missing class is logged at info level, while the remaining failures below are logged
        // as errors.
        Logger.INSTANCE.info( "Could not create " + ruleDescription.getRuleId(), e );
      } catch( NoSuchMethodException e ) {
        Logger.INSTANCE.error( "Could not create " + ruleDescription.getRuleId(), e );
      } catch( InvocationTargetException e ) {
        Logger.INSTANCE.error( "Could not create " + ruleDescription.getRuleId(), e );
      } catch( IllegalAccessException e ) {
        Logger.INSTANCE.error( "Could not create " + ruleDescription.getRuleId(), e );
      } catch( InstantiationException e ) {
        Logger.INSTANCE.error( "Could not create " + ruleDescription.getRuleId(), e );
      }
    }

    return rules;
  }
}
