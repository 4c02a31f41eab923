/*
 * Makes a violation of a unified rule appear under every rule id its rule run shares.
 * verifyProcessor fetches the rules service and fills ruleRunsMap. process then walks the results
 * and, for each coding standards violation whose rule id is mapped, adds one clone per other rule
 * id of its run ahead of the original. While the map is empty, isPostProcessRequired declines
 * every result.
 */
package com.ellelia.jtest.standards.postprocessor;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.standards.api.checkers.IJtestCodingStandardsViolation;
import com.ellelia.jtest.util.postprocessor.JtestResultPostProcessor;
import com.ellelia.xtest.configuration.api.rules.IRuleRun;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.api.rules.IUnifiedRule;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.results.api.attributes.IResultAttributes;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnifiedRulesPostProcessor extends JtestResultPostProcessor implements IJtestLogger {
	/**
	 * Maps a rule id to the multi-rule run containing it; it is filled by initUnifiedRuleMap and
	 * never cleared.
	 */
	private Map<String, IRuleRun> ruleRunsMap;
	
	public UnifiedRulesPostProcessor() {
		this.ruleRunsMap = new HashMap<>();
	}

	@Override
	protected List<IResult> process(List<IResult> source_p,
			IResultsServiceContext context_p) {
		// When the test configuration property is "true" in any letter case, the input list itself
		// is returned untouched.
		String skipUnifiedRulesFiltering = context_p.getTestConfiguration().getProperties().getProperty("skipUnifiedRulesFiltering", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		if("true".equalsIgnoreCase(skipUnifiedRulesFiltering)) {//$NON-NLS-1$
			return source_p;
		}
		
		// Capacity is 20% above the input to leave room for clones, e.g. 10 results give 12.
		ArrayList<IResult> result = new ArrayList<>((int)(source_p.size() * 1.2F));
		
		for (IResult iResult : source_p) {
			if(!(iResult instanceof IJtestCodingStandardsViolation)) {
				result.add(iResult);
				continue;
			}
			
			IJtestCodingStandardsViolation ruleViolation = (IJtestCodingStandardsViolation)iResult;
			String ruleId = ruleViolation.getRuleId();
			IRuleRun ruleRun = this.ruleRunsMap.get(ruleId);
			if(ruleRun != null){
				ruleRun.getRules().forEach(ruleDesc -> {
					// The run also lists the violation's own rule id, which is skipped so the
					// violation is not cloned onto itself; for a run of rules A, B and C, a
					// violation of B adds clones for A and C.
					if(!ruleDesc.getRuleId().equals(ruleId)) {
						StaticLogger.debug(String.format("unified rule detected, duplicating violation %s -> %s", ruleId, ruleDesc.getRuleId())); //$NON-NLS-1$
						result.add(ruleViolation.cloneForRuleId(ruleDesc.getRuleId()));
					}
				});
			}
			result.add(iResult);
		}
		
		return result;
	}

	private void initUnifiedRuleMap(IResultsServiceContext context_p) {
		IRulesService service = (IRulesService) ServiceUtil.getService(IRulesService.class, context_p);

		if(service == null) {
			warn(IRulesService.class.getName() + " was not found!"); //$NON-NLS-1$
			return;
		}
		
		List<IUnifiedRule> unifiedRules = service.getUnifiedRules(context_p.getTestConfiguration().getProperties());
		
		// Runs with a single rule have nothing to duplicate to and are left out; if a rule id sits
		// in several runs, the last run put wins.
		unifiedRules.forEach(it -> it.getRuleRuns().stream()
				.filter(ruleRun -> ruleRun.getRules().size() > 1)
				.forEach(ruleRun -> ruleRun.getRules()
						.forEach(ruleDesc -> this.ruleRunsMap.put(ruleDesc.getRuleId(), ruleRun))));
	}
	
	@Override
	protected boolean verifyProcessor(IParasoftServiceContext context_p) {
		if (!(context_p instanceof IResultsServiceContext)) {
			warn("Invalid context instance"); //$NON-NLS-1$
			return false;
		}
		
		// This is the only place the map is populated; a missing rules service leaves it empty yet
		// still returns true.
		initUnifiedRuleMap((IResultsServiceContext) context_p);
		
		return true;
	}

	@Override
	protected boolean isPostProcessRequired(IResult result_p) {
		// True only for rule violations, and only while unified rules were mapped.
		if (result_p instanceof IRuleViolation && !this.ruleRunsMap.isEmpty()) {
		    return true;
		}
		return false;
	}

	@Override
	public IResultAttributes adapt(IAttributedResult res) {
		return null;
	}

	@Override
	public String getName() {
		return Messages.POSTPROCESSOR_NAME;
	}
}
