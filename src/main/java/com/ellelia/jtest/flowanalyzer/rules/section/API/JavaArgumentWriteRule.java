/*
 * Defines a composite flow-analysis rule that reports method arguments written inside the called
 * method body. getRuleParametersMap builds the parameter map once and adds the aggressiveMode flag
 * from the test configuration. getEnforcer reads that flag back from the map it is given and
 * builds a BadParamEnforcer over the first XML model for the correct-write-method aspect.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.API;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.flowanalysis.rules.BadParamEnforcer;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;

/**
 * Arguments written inside the called method body
 * 在被调用的方法体内编写参数
 */
public class JavaArgumentWriteRule extends CompositeRule {

    /**
     * Cached parameter map: null until the first getRuleParametersMap call, then returned on every
     * later call.
     */
    private ParameterizableMap _parametersMap = null;
    /** 方法参数：积极模式 */
    public static final String AGRESIVE_MODE = "aggressiveMode";

    public JavaArgumentWriteRule(String sAnalyzerId, IRuleDescription ruleDescription) {
        super(sAnalyzerId, ruleDescription);
    }

    @Override
    public String[] getErrorMessagePatterns() {
        // Three patterns, all taken from the flow-analysis Messages class.
        return new String[] { Messages.ARGWRITE_MESSAGE_1, Messages.ARGWRITE_MESSAGE_2, Messages.ARGWRITE_MESSAGE_3 };
    }

    public String getDefaultCauseMessage() {
        return Messages.PATH_START_POINT;
    }

    public String getDefaultPointMessage() {
        return Messages.ARGWRITE_POINT;
    }

    @Override
    protected ParameterizableMap getRuleParametersMap() {//获取规则参数地图
        // Because the cached map is returned here, the test configuration is read only on the
        // first call and later changes to it are not picked up.
        if (_parametersMap != null) {
            return _parametersMap;
        }
        // The inherited map is built first so that the aggressiveMode entry is added on top of the
        // base parameters.
        _parametersMap = super.getRuleParametersMap();
        // 从测试配置添加布尔参数
        RuleTestConfigParamsReader.addBooleanParamFromTestConfig(this, _parametersMap, AGRESIVE_MODE);
        return _parametersMap;
    }
    /**
     * 获得规则执行器
     * @param params 参数地图
     * @return 规则执行器
     */
    public IRuleEnforcer getEnforcer(ParameterizableMap params) {

        // Reads the flag under the same key that getRuleParametersMap added. The [0] index needs
        // at least one XML model for this aspect, or the array access throws.
        boolean isAggressiveMode = params.getBooleanValue(AGRESIVE_MODE);// 获得布尔值
        // 得到正确的写方法
        return new BadParamEnforcer(UModels.getXmlModels(ModelAspectId.CORRECT_WRITE_METHOD)[0], params, this,
                isAggressiveMode);
    }

}
