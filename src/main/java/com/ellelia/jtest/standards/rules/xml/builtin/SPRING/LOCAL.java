/*
 * Reports bean references in a Spring XML file that name a bean declared in the same file but are
 * not marked local. build reads two boolean parameters to choose which property source types are
 * checked. The checker runs once per document: it gathers every bean name defined in the file,
 * then tests every property of every bean against those names. All findings go into one list
 * stored under ERRORS.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * XML Spring rule checks whether element bean or property contain reference to
 * bean declared locally in this same XML file.
 */
public class LOCAL extends AbstractXMLParameterizedRule {

	private boolean _checkPNamespacePropertyParam = false;

	private boolean _checkShortcutPropertyParam = false;

	/**
	 * Holds the source types whose properties may be reported. build fills it, and a property
	 * whose type is absent is never flagged.
	 */
	private final List<SpringPropertyNode.PropertySourceType> _checkSourceTypes = new ArrayList<SpringPropertyNode.PropertySourceType>(3);

	public LOCAL(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	private final class SpringLocalChecker extends SpringXmlNodeChecker {

		@Override
		public CheckType.CType checkNode(Node node, IXMLNode xmlNode) {
			IXMLDocument xmlDocument = (IXMLDocument) xmlNode;
			List<IXMLElement> beans = xmlDocument.findElementsByTagNames(new String[] { "bean" });
			List<String> localBeansNames = getLocalBeansNames(beans);

			List<JtestError> errors = new ArrayList<JtestError>();
			for (IXMLElement bean : beans) {
				for (SpringPropertyNode springPropertyNode : SpringRulesUtil.getAllPropertyFromBean(bean)) {
					if (checkSpringNode(springPropertyNode, localBeansNames)) {
						errors.add(new JtestError(getPosition(springPropertyNode.getPlace()),
								getErrorMessage(1)));
					}
				}
			}
			_checkSourceTypes.clear();

			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.FALSE;
			}
		}

		/**
		 * A property is flagged only when all of these hold: it is a ref or idref, it is not
		 * already local, its value equals a name from this file, it has a place to report at, and
		 * its source type is enabled. For example, with only LONG_WAY enabled, a PNAMESPACE
		 * reference to a local bean passes.
		 */
		private boolean checkSpringNode(SpringPropertyNode springPropertyNode, List<String> localBeansNames) {
			return (springPropertyNode.isReference() || springPropertyNode.isIdRef()) && !springPropertyNode.isLocal()
					&& localBeansNames.contains(springPropertyNode.getValue())
					&& springPropertyNode.getPlace() != null
					&& _checkSourceTypes.contains(springPropertyNode.getSourceType());
		}

		private List<String> getLocalBeansNames(List<IXMLElement> beans) {
			List<String> beansNames = new ArrayList<String>();

			for (IXMLElement bean : beans) {
				// Beans with no attributes add no names. Repeated names stay in the list, which
				// does not change the contains test in checkSpringNode.
				if (bean.hasAttributes()) {
					beansNames.addAll(SpringRulesUtil.getAllBeanNames(bean));
				}
			}
			return beansNames;
		}

	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new SpringLocalChecker());
		headNode.setErrorDisplay(new DefaultXmlErrorDisplay());

		// The list is reset first so repeated builds do not stack entries. LONG_WAY is always
		// checked and the other two follow the parameters; for example, CHECK_PNAMESPACE true and
		// CHECK_SHORTCUT false give [LONG_WAY, PNAMESPACE].
		_checkSourceTypes.clear();
		_checkPNamespacePropertyParam = getBooleanStoreValue(CHECK_PNAMESPACE_PROPERTY_NAME);
		_checkShortcutPropertyParam = getBooleanStoreValue(CHECK_SHORTCUT_PROPERTY_NAME);
		_checkSourceTypes.add(SpringPropertyNode.PropertySourceType.LONG_WAY);

		if (_checkPNamespacePropertyParam) {
			_checkSourceTypes.add(SpringPropertyNode.PropertySourceType.PNAMESPACE);
		}
		if (_checkShortcutPropertyParam) {
			_checkSourceTypes.add(SpringPropertyNode.PropertySourceType.SHORT_WAY);
		}
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXMLNodeType.DOCUMENT };
	}

	/**
	 * These are the parameter keys that build reads through getBooleanStoreValue.
	 */
	public static final String CHECK_PNAMESPACE_PROPERTY_NAME = "CHECK_PNAMESPACE";
	public static final String CHECK_SHORTCUT_PROPERTY_NAME = "CHECK_SHORTCUT";

	public static final boolean CHECK_PNAMESPACE_PROPERTY_DEFAULT = false;
	public static final boolean CHECK_SHORTCUT_PROPERTY_DEFAULT = false;

}
