/*
 * Base for rules that check properties files, tying the generic JtestRule engine to IXPropNode and
 * IXPropFile. run hands the file to the inherited engine only when isCheckableFile accepts it, and
 * returns an empty list otherwise. Subclasses can narrow that test, as ManifestRule does by
 * accepting only manifest files. getCollectorData and getNodeLookup return one shared instance
 * each for all rules. toJtestStandardsCheckerError turns each JtestError into a coding-standards
 * violation, located by the error's lines and offsets.
 */
package com.ellelia.jtest.standards.rules.prop;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IPropertyFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.PropCollectorData;
import com.ellelia.jtest.standards.rules.framework.PropNodeLookup;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorData;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.INodeLookup;
import com.ellelia.jtest.standards.rules.framework.java.JtestCodingStandardsViolation;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.results.api.IResult;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class PropRule extends JtestRule<IXPropNode, IXPropFile> {

    private static final ICollectorData<IXPropNode, IXPropFile> PROP_COLLECTOR_DATA = new PropCollectorData();
    private static final INodeLookup<IXPropNode, IXPropFile> PROP_NODE_LOOKUP = new PropNodeLookup();    

  protected PropRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

    /**
     * Positions can be computed only for IXPropNode. Any other INode type raises
     * IllegalArgumentException naming its class, and a null node throws NullPointerException at
     * getClass.
     */
    public ErrorPosition getPosition(INode node) {
        if(node instanceof IXPropNode) {
            IXPropNode propnode = (IXPropNode) node;
            return new ErrorPosition(propnode.getStartLine(), propnode.getStartColumn(), propnode.getEndLine(), propnode.getEndColumn());
        } else {
            throw new IllegalArgumentException("Argument is not PropNode : " + node.getClass().getName());
        }
    }

    public Collection<IXPropNode> getSubNodes(int[] types, int[] ignore_types, int sp, int len) {
        // Offset-based sub-node lookup yields nothing for properties files, matching the
        // unsupported offset queries in PropNodeLookup.
        return Collections.emptyList();
    }

    @Override
    public List<IResult> run(IFile file, IStaticAnalyzerPreferences rp, Map<String, Object> global_attributes, IParsedUnitWrapper<IXPropFile> node, IAnalyzerInfo analyzer) throws Exception {
        if (isCheckableFile(file)) {
            return super.run(file, rp, global_attributes, node, analyzer);
        }
        return Collections.emptyList();
    }

    protected final ICollectorData<IXPropNode, IXPropFile> getCollectorData() {
        return PROP_COLLECTOR_DATA;
    }

    /**
     * This method is not final, unlike getCollectorData, so a subclass may supply its own lookup.
     */
    protected INodeLookup<IXPropNode, IXPropFile> getNodeLookup() {
        return PROP_NODE_LOOKUP;
    }

    @Override
    protected final IXPropNode getParsedUnit() {
        // _nodeWrapper is inherited state, and its parsed unit must be an IXPropNode, or the cast
        // throws ClassCastException.
        return (IXPropNode) _nodeWrapper.getParsedUnit();
    }
    
    protected boolean isCheckableFile(IFile file) {
        return file instanceof IPropertyFile;    
    }

    protected IResult toJtestStandardsCheckerError(String sRuleId, IFile jtexe_file, IJtestError error, IAnalyzerInfo analyzer) {
        // Errors of any other IJtestError type produce null rather than a result.
        if (!(error instanceof JtestError))
            return null;
        // Only the start offset is shifted down by one, while the end offset is passed as is. For
        // example, an error spanning offsets 3 to 7 becomes a location from 2 to 7.
        ResultLocation resultLocation = new ResultLocation(jtexe_file, error.getStartLine(), (error.getStartLineOffset() - 1), error.getEndLine(), (error.getEndLineOffset()));
        return new JtestCodingStandardsViolation(error.getErrorMessage(), resultLocation, jtexe_file.getNamespace(), 
                        error.getExtraMarkerAttributes(), 
                        sRuleId, "prop", analyzer.getId());
    }

    protected IResult toDupCodeCheckerError(String sRuleId, IFile jtexe_file, IJtestError error, IAnalyzerInfo analyzer) {
        return null;
    }
}
