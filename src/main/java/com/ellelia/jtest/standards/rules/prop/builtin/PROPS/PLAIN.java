/*
 * Reports property entries whose names match any of the configured name patterns but whose values
 * StandardsUtil.isCryptoKey does not accept. Each build first runs the parent build, then
 * recompiles the pattern list from the rule's stored string, then attaches PLAINError as the head
 * node's error display. The display reads the list through a synchronized getter. Names that match
 * no pattern are never reported.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class PLAIN extends AbstractParamPropRule{
	
	private static final String CONF_LIST_HEADER = "CONF_LIST_HEADER";
	private static final String SEPARATOR = ";";
	
	/**
	 * Replaced as a whole on each build rather than edited in place, so a reader holding the old
	 * reference keeps a complete list.
	 */
	private List<Pattern> _passPatternList = new LinkedList<Pattern>();

	public PLAIN( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		return new int[]{IXPropNodeType.ENTRY};
	}
	
	@Override
	protected void build( Node head_node ) {
		super.build( head_node );
		initPassPatternList();
		head_node.setErrorDisplay( new PLAINError() );
	}

	/**
	 * Splits the stored value on ";" and compiles each piece, so an invalid piece makes
	 * Pattern.compile throw PatternSyntaxException during build. The synchronized modifier pairs
	 * this write with getPassPatternList's read.
	 */
	private synchronized void initPassPatternList() {
		_passPatternList = new LinkedList<Pattern>();
		List<String> confStringList = new ListModel( SEPARATOR ).load(getStringStoreValue(CONF_LIST_HEADER)).getList();
		for(String regex : confStringList) {
			_passPatternList.add(Pattern.compile(regex));
		}
	}
	
	private synchronized List<Pattern> getPassPatternList(){
		return _passPatternList;
	}

	private final class PLAINError implements IPropErrorDisplay {
		public List<IJtestError> getErrors(List<IXPropNode> propNodes, Node<IXPropNode, IXPropFile> node) {
			List<IJtestError> errors = new ArrayList<IJtestError>();
			
			nextNode:
			for(IXPropNode propNode : propNodes) {
				// Casts without checking, so it relies on the nodes passed in being entries,
				// matching the ENTRY head type.
				IXPropEntry entry = (IXPropEntry) propNode;
				IXPropEntryName name = entry.getName();
				IXPropEntryValue value = entry.getValue();
				if(name == null || value == null) {
					continue;
				}
				// Pattern.matches needs the whole entry name to match. The first matching pattern
				// settles the entry: the labelled continue skips the remaining patterns, so an
				// entry yields at most one error even when several patterns match.
				for(Pattern pattern : getPassPatternList()) {
					if(pattern.matcher(name.toEntryName()).matches()) {
						if(!StandardsUtil.isCryptoKey(value.toEntryValue(), true)) {
							errors.add(new JtestError(getPosition(entry), getErrorMessage(1)));
						}
						continue nextNode;
					}
				}
			}
			return errors;
		}
	}
}
