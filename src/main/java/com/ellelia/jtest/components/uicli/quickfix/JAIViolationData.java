/*
 * Violation data for AI requests, built from a rule violation. The base class receives the rule
 * id, message, code range and the annotations collected from the violation and range, while this
 * class adds the parsed rule documentation.
 */
package com.ellelia.jtest.components.uicli.quickfix;

import com.ellelia.jtest.util.doc.ParsedRuleDocumentation;
import com.ellelia.xtest.common.ai.recommendations.AIViolationDataUtil;
import com.ellelia.xtest.common.ai.recommendations.ViolationData;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.results.api.IRuleViolation;

public class JAIViolationData extends ViolationData
{
	private final ParsedRuleDocumentation _ruleDoc;

	public JAIViolationData(IRuleViolation viol, ISourceRange code, ParsedRuleDocumentation ruleDoc)
	{
		super(viol.getRuleId(), viol.getMessage(), code, AIViolationDataUtil.collectAnnotations(viol, code));
		_ruleDoc = ruleDoc;
	}

	public ParsedRuleDocumentation getRuleDoc()
	{
		return _ruleDoc;
	}
}
