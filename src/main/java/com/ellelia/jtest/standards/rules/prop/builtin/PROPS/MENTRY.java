/*
 * Compares a localized properties file with its default counterpart and reports keys present in
 * one file but not the other. Both files are reduced to maps from escaped key name to name node,
 * and each map's keys are looked up in the other. A key missing from the localized file is
 * reported at the fixed position 1,1,1,0, since that file has no node for it. An extra key in the
 * localized file is reported at its name. A file that is not both property-like and localized, or
 * whose default file is not found, produces no errors.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * MENTRY rule used in prop template.
 */
public class MENTRY extends AbstractParamPropRule {

	/**
	 * Runs once per file node, so both comparisons cover the whole file.
	 */
	private static final int[] HEAD = new int[] { IXPropNodeType.FILE };
	
	/**
	 * Creates a rule instance
	 * @param ruleTemplate  rule template.
	 */
	public MENTRY(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		super.build(head_node);
		head_node.setErrorDisplay(new PropertyError());
	}
	
	protected int[] getHeadNodeTypes() {
		return HEAD;
	}

	private final class PropertyError implements IPropErrorDisplay {
		public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node) {
			List<JtestError> errors = new ArrayList<JtestError>();
			IXPropFile file = (IXPropFile) node.getCurrentJavaNode();
			if (file.isPropertyLikeFile() && file.isLocalizedFile()) {
				IXPropFile default_file = PropRuleUtil.getDefaultPropertyFile(getContext(), file);
				if (default_file != null) {
					Map<String, IXPropEntryName> default_keys = toEntries(default_file);
					Map<String, IXPropEntryName> local_keys = toEntries(file);
					String local_fname = file.getPropertyFile().getFile().getName();
					String default_fname = default_file.getPropertyFile().getFile().getName();

					// Both loops iterate a HashMap, so the order of the reported errors is not
					// fixed.
					for (Iterator iter = default_keys.entrySet().iterator(); iter.hasNext();) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = (String) entry.getKey();
						if (!local_keys.containsKey(key)) {
							JtestError err = new JtestError(1, 1, 1, 0, getErrorMessage(1, new Object[] { key, local_fname, default_fname }));
							errors.add(err);
						}
					}

					for (Iterator iter = local_keys.entrySet().iterator(); iter.hasNext();) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = (String) entry.getKey();
						if (!default_keys.containsKey(key)) {
							IXPropEntryName name = (IXPropEntryName) entry.getValue();
							JtestError err = new JtestError(getPosition(name), getErrorMessage(2, new Object[] { key, local_fname, default_fname }));
							errors.add(err);
						}
					}
				}
			}

			return toJtestErrorArray(errors);
		}

		/**
		 * Maps each entry's escaped name to its name node. A key repeated in a file keeps only its
		 * last node, so an extra key is reported once, at its last occurrence. A null file gives
		 * an empty map.
		 */
		private Map<String, IXPropEntryName> toEntries(IXPropFile file) {
			Map<String, IXPropEntryName> map = new HashMap<String, IXPropEntryName>();
			if (file != null) {
				List<IXPropNode> body = file.getBody();
				for (Iterator<IXPropNode> iter = body.iterator(); iter.hasNext();) {
					IXPropNode n = iter.next();
					// Only ENTRY body nodes are cast to IXPropEntry; other nodes are skipped.
					if (n.getNodeType() == IXPropNodeType.ENTRY) {
						IXPropEntry entry = (IXPropEntry) n;
						IXPropEntryName name = entry.getName();
						if (name != null) {
							map.put(name.toEscapedEntryName(), name);
						}
					}
				}
			}
			return map;
		}
		
	}
	
}
