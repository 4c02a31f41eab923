/*
 * Checks that classes named in configured places of XML files exist and can be created through a
 * public no-argument constructor. Build loads a table that maps file-name globs to element
 * patterns and reads the IGNORE_NOT_EXISTED option. For each document, the checker finds the first
 * glob that matches the file name and stores it in a global attribute. The error display reads
 * that glob back, takes class names from element text or attributes, looks each one up as a type
 * and reports any that fail. The checker must therefore run before the display for the same
 * document.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.XML;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.DuoListModel;
import com.ellelia.jtest.globals.collector.ETypeKind;
import com.ellelia.jtest.globals.data.SDMethod;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentFragment;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IVCC extends AbstractXMLParameterizedRule implements
		IGlobalRule, IJtestLogger
{
	class DocumentFragChecker implements IXMLNodeChecker
	{
		@Override
		public final CheckType.CType check(Node node, IXMLNode javanode)
		{
			final IXMLDocument doc = (IXMLDocument) javanode;

			// The keys are copied before iterating. The first key in the map's iteration order
			// whose glob matches wins, and later matches are ignored.
			List<String> files = new ArrayList<>();
			files.addAll(_xmlTableList.getMap().keySet());

			Iterator<String> iter = files.iterator();

			String filename = doc.getFileName();
			
			while (iter.hasNext()) {
			  String fn = iter.next();
			  if(isValidGlobExp(fn, filename, false)){
			    Node.setGlobalAttribute(FILE_NAME_LABEL, fn);
			    return ICheckerType.TRUE;
			  }
			}

			return ICheckerType.FALSE;
		}
	}

	class DocumentFragError implements IXMLErrorDisplay
	{
		private static final int UNKNOWN = -1;

		private static final int OK = 0;

		private static final int NOT_EXISTED = 1;

		private static final int NO_ARG0_CONSTRUCTOR = 2;

		private static final int NOT_ACCESS = 3;

		private static final int NOT_PUBLIC = 4;

		private static final int IS_ABSTRACT = 5;

		private static final int IS_INTERFACE = 6;

		@SuppressWarnings("unchecked")
		public List<IJtestError> getErrors(List<IXMLNode> aNodes, Node<IXMLNode,IXMLDocument> node) throws Exception 
		{
			IXMLDocument doc = (IXMLDocument) node.getCurrentJavaNode();
			IXMLDocumentFragment docFrag = doc.getBody();
			List<JtestError> errors = new ArrayList<JtestError>();

			// Without a glob recorded by the checker, the document is not checked.
			String fn = (String)Node.getGlobalAttribute(FILE_NAME_LABEL);
			if(fn != null){
			  final List<String> patternList = _xmlTableList.getMap().get(fn);

			  final Iterator<String> iter = patternList.iterator();
			  while (iter.hasNext()) {
			    final String pattern = iter.next();
			    // For example, web-app/servlet/servlet-class[content=true] selects servlet-class
			    // elements under web-app/servlet and checks their text.
			    final List<String> paths = getPaths(pattern);

			    if (paths.size() > 0) {
			      boolean bCheckValue = isShouldCheckValue(pattern);
			      String attrKey = getAttributeKey(pattern);
			      IXMLElement[] elements = docFrag.getChildElements(paths
			          .toArray(new String[paths.size()]));

			      for (int i = 0; i < elements.length; i++) {
				IXMLElement element = elements[i];

				if (bCheckValue) {
				  // The trimmed text is the class name, and the error is placed on the element's
				  // text node.
				  String className = element.getTextBody();
				  if (className != null) {
				    className = className.trim();
				    JtestError err = getError(className, element.getText());
				    if (err != null) {
				      errors.add(err);
				    }
				  }
				}

				// With an [attr=name] option, the named attribute's trimmed value is checked as
				// well, and the error is placed on that value.
				if (attrKey != null && attrKey.trim().length() > 0) {
				  IXMLAttribute attribute = element.getAttribute(attrKey);
				  if (attribute != null) {
				    IXMLAttributeValue value = attribute.getValue();
				    String className = value.getName().trim();
				    JtestError err = getError(className, value);
				    if (err != null) {
				      errors.add(err);
				    }
				  }
				}

			      }

			    }
			  }
			}
			      

			return toJtestErrorArray(errors);
		}

		/**
		 * Message ids equal the status constants, so NOT_EXISTED uses message 1 and IS_INTERFACE
		 * uses message 6. Messages show the simple class name, e.g. Foo for a.b.Foo.
		 */
		private JtestError getError(String sFQType, IXMLNode xXmlNode) 
		{
			if (sFQType == null) {
				return null;
			}

			String sClassName = getClassName(sFQType);
			Optional<SDType> oSDType = getGlobalAPI().getSDType(sFQType);

			if (oSDType.isEmpty()) {
				if (_ignoreNotExisted) {
					return null;
				} else
					return new JtestError(getPosition(xXmlNode), getErrorMessage(
							NOT_EXISTED, new Object[] { sClassName }));
			}

			int retType = checkSDType(oSDType.get());
			if (retType == UNKNOWN || retType == OK) {
				return null;
			}

			return new JtestError(getPosition(xXmlNode), getErrorMessage(retType,
					new Object[] { sClassName }));

		}

		/**
		 * The cases are tested in order: interface, abstract, non-public, then constructors. A
		 * type matching an earlier case is reported only for that case.
		 */
		private int checkSDType(SDType sdType) 
		{
			if (sdType == null) {
				return NOT_EXISTED;
			}

			ETypeKind eTypeKind = sdType.getTypeKind();
			if (eTypeKind == ETypeKind.INTERFACE) {
				return IS_INTERFACE;
			}

			if (XModifierUtil.isAbstract(sdType.getModifiers())) {
				// Abstract Class
				return IS_ABSTRACT;
			}

			if (!XModifierUtil.isPublic(sdType.getModifiers())) {
				// Not public Class
				return NOT_PUBLIC;
			}

			// Nesting is detected by '$' in the qualified name, as in a.b.Outer$Inner.
			boolean bInner = sdType.getTypeQName().contains("$"); 
			boolean bHasConstructor = false;
			// Any public explicit constructor whose key ends in "()" makes the type acceptable at
			// once, whether or not it is nested.
			for (Map.Entry<String, SDMethod> entry : sdType.getMethods().entrySet()) {
				SDMethod sdMethod = entry.getValue();
				// real (non-synthetic) constructors only
				if (sdMethod.isType(SDMethod.METHOD_TYPE_CONSTRUCTOR)
						&& !sdMethod.isType(SDMethod.METHOD_TYPE_CONSTRUCTOR_DEFAULT)) {
					bHasConstructor = true;
					// the key is the name with its parameter list, "()" for one without parameters
					if (XModifierUtil.isPublic(sdMethod.getModifiers()) && entry.getKey().endsWith("()")) {
						return OK;
					}
				}
			}

			// Reached only when no public no-argument constructor was found. A top-level or static
			// nested class with no explicit constructor is OK. One whose explicit constructors
			// lack a public no-argument one gets NO_ARG0_CONSTRUCTOR. A non-static nested class
			// always gets NOT_ACCESS.
			if (bInner) {
				if (XModifierUtil.isStatic(sdType.getModifiers())) {
					// inner is static
					if (bHasConstructor) {

						return NO_ARG0_CONSTRUCTOR;

					} else {
						return OK;
					}
				}
				return NOT_ACCESS;
			} else {
				// not inner class
				if (bHasConstructor) {

					return NO_ARG0_CONSTRUCTOR;

				}
				return OK;

			}
		}

		private String getAttributeKey(String pattern) 
		{
			// The greedy leading .* together with find() means that when several attr options
			// appear, the last one is used. Spaces before the closing bracket stay in the captured
			// name.
			Matcher matcher = ATTR_PARAM_PATTERN.matcher(pattern);
			if (!matcher.find()) {
				return null;
			}
			return matcher.group(1);
		}

		private boolean isShouldCheckValue(String pattern) 
		{
			// The option may stand anywhere in the pattern, with spaces around '=' and inside the
			// brackets. "content" and "true" must be lowercase.
			return CONTENT_PATTERN.matcher(pattern).matches();
		}

		private String getClassName(String className) 
		{
			// A name with no dot, or whose only dot is at the start, is returned unchanged.
			int sp = className.lastIndexOf('.');
			if (sp > 0) {
				className = className.substring(sp + 1).trim();
			}
			return className;
		}

		private List<String> getPaths(String path) 
		{
			// strip bracketed parameters
			path = path.replaceAll("\\[[^\\[\\]]*\\]", "");

			final List<String> paths = new ArrayList<String>();
			int sp = path.indexOf('/');
			while (sp >= 0) {
				String spath = path.substring(0, sp);
				if (spath.length() > 0) {
					paths.add(spath);
				}
				path = path.substring(sp + 1);
				sp = path.indexOf('/');
			}
			paths.add(path);
			return paths;
		}

	}

	/**
	 * Maps each file-name glob to its list of element patterns. It is reloaded from the
	 * XML_LISTTABLE option on every build.
	 */
	private DuoListModel _xmlTableList = null;
	private boolean _ignoreNotExisted = false;

	private static final String XML_LISTTABLE = "XML_LISTTABLE";
	public static final Pattern CONTENT_PATTERN = Pattern
			.compile(".*\\[\\s*content\\s*=\\s*true\\s*\\].*");
	public static final Pattern ATTR_PARAM_PATTERN = Pattern
			.compile(".*\\[\\s*attr\\s*=\\s*([^\\[\\]]*)\\s*\\].*");

	private static final String IGNORE_NOT_EXISTED = "IGNORE_NOT_EXISTED";

	/**
	 * Key of the global attribute through which the checker passes the matched glob to the error
	 * display.
	 */
	private static final String FILE_NAME_LABEL = "FILE_NAME_LABEL";

	public IVCC(JtestRuleTemplate ruleTemplate) 
	{
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() 
	{
		return new int[] { IXMLNodeType.DOCUMENT };
	}

	@Override
	protected void build(Node head_node) 
	{
		head_node.setNodeChecker(new DocumentFragChecker());
		head_node.setErrorDisplay(new DocumentFragError());
		_xmlTableList = new DuoListModel().load(getStringStoreValue(XML_LISTTABLE));

		_ignoreNotExisted = getBooleanStoreValue(IGNORE_NOT_EXISTED);
	}

}
