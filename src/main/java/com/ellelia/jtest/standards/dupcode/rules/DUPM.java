package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.dupcode.IJtestDupCodeConstants;
import com.ellelia.jtest.standards.dupcode.JavaDupCodeToken;
import com.ellelia.jtest.standards.dupcode.JavaDupCodeUtil;
import com.ellelia.jtest.standards.dupcode.JavaLightTokenUtil;
import com.ellelia.jtest.standards.dupcode.JtestDupCodeRuleTemplate;
import com.ellelia.jtest.standards.dupcode.ScopeDupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeImpl;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeTokenHandler;
import com.ellelia.xtest.dupcode.api.ITokenCollector;
import com.ellelia.xtest.dupcode.api.ITokenProvider;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DUPM extends AbstractGroupDupCodeRule {

	public DUPM(JtestDupCodeRuleTemplate ruleTemplate){
		super(ruleTemplate);
	}

	public IDupCodeTokenHandler getTokenHandler() {
		return new DUPMTokenController();
	};

	public List<IDupCodeImpl> getImplementations(IParasoftServiceContext ctx, ITokenProvider tokens) {
		ScopeTokensMapper scopeTokenMapper = new ScopeTokensMapper(tokens);
		List<IDupCodeImpl> impls = new ArrayList<IDupCodeImpl>();
		// The plain pass always runs at the rule's own chunk size. Both passes share one
		// ScopeTokensMapper.
		impls.add(new DUPMImplementation(tokens, scopeTokenMapper, false, this));
		if (_bCheckHierarchyMethod) {
			// The hierarchy pass is added only when its threshold is strictly below the rule's
			// chunk size. For example, a chunk size of 50 with a hierarchy size of 15 adds a
			// second pass at 15 tokens. A hierarchy size of 50 or more adds no second pass,
			// because the first pass already reports those matches.
			if (getMinimumChunkSize() > _minimumHierarchyMethodSize) {
				impls.add(new DUPMImplementation(tokens, scopeTokenMapper, _bCheckHierarchyMethod, this, _minimumHierarchyMethodSize));
			}
		}
		return impls;
	}

	/** Rule parameter to check duplicated method body except static, private and abstract methods */
	public static final String CHECK_HIERARCHY_METHOD = "CHECK_HIERARCHY_METHOD";
	
	/** Check hierarchy methods or not */
	private boolean _bCheckHierarchyMethod = true;
	
	/**
	 * The default until initSettings replaces it with the stored value.
	 */
	private int _minimumHierarchyMethodSize = DEFAULT_HIERARCHY_METHOD_DATA_SIZE;
	/** Rule parameter to ignore deprecated class */
	public static final String IGNORE_DEPRECATED_CLASS = "IGNORE_DEPRECATED_CLASS";
	
	/** Ignore deprecated class or not */
	private boolean _ignoreDeprecatedClass = true;
	
	/** DUPM check hierarchy methods or not */
	public final static boolean DEFAULT_CHECK_HIERARCHY_METHOD = true;
	
	/** DUPM default option to ignore the deprecated class or not */
	public final static boolean DEFAULT_IGNORE_DEPRECATED_CLASS = true;
	
	/**
	 * These are distinct bit values (1, 2, 4), so one token can carry more than one of them.
	 */
	private static final int DEPRECATED_CLASS = 1;
	private static final int DEPRECATED_METHOD = 2;
	private static final int HIERARCHY_METHOD = 4;
	
	public static final int SUGGEST_LOWER_BOUND_CHUNK_DATA_SIZE = 50;
	public static final int DEFAULT_HIERARCHY_METHOD_DATA_SIZE = 15;

	class DUPMImplementation extends GroupDupCodeImpl {

		private final boolean _bCheckHierarchyMode;
		private final ScopeTokensMapper _scopeTokensMapper;

		public DUPMImplementation(ITokenProvider tokens, ScopeTokensMapper scopeTokenMapper, boolean bCheckHierarchyMethod, AbstractGroupDupCodeRule rule) {
			this(tokens, scopeTokenMapper, bCheckHierarchyMethod, rule, rule.getMinimumChunkSize());
		}

		public DUPMImplementation(ITokenProvider tokens, ScopeTokensMapper scopeTokenMapper, boolean bCheckHierarchyMethod, AbstractGroupDupCodeRule rule, int minimumChunkSize) {
			super(tokens, DUPM.this.getRuleTemplate(), rule, minimumChunkSize);
			_scopeTokensMapper = scopeTokenMapper;
			_bCheckHierarchyMode = bCheckHierarchyMethod;
		}

		/**
		 * Filter out the duplication if
		 * 1. it is in a deprecated class and the ignore deprecated class is set,
		 * 2. it is a deprecated method and the ignore deprecated method is set.
		 * */
		public final boolean isValidDuplication(long node, int tokenIndex) {
			if (_ignoreDeprecatedClass) {
				JavaDupCodeToken token = (JavaDupCodeToken)_tokens.get(tokenIndex);
				// A parent key of -1 means the token has no enclosing scope, so the
				// deprecated-class check is skipped.
				if (token.getParentTokenKey() != -1) {
					JavaDupCodeToken parentToken = _scopeTokensMapper.getTokenByKey(token.getParentTokenKey());
					if (parentToken != null && parentToken instanceof ScopeDupCodeToken) {
						ScopeDupCodeToken parentScope = (ScopeDupCodeToken)parentToken;
						if (parentScope.isTypeScope()) {
							if (hasAttribute(parentScope.getIndex(), DEPRECATED_CLASS))
								return false;
						}
					}
				}
			} 
			// This checks the token's own attribute, so it applies even when deprecated classes
			// are not ignored.
			if (DUPM.this.isIgnoreDeprecatedMethod()) {
				return !hasAttribute(tokenIndex, DEPRECATED_METHOD);
			}
			return true;
		}


		public boolean considerDuplicate(long node) {
			if (JavaLightTokenUtil.getTokenScopeId(node) == IJtestDupCodeConstants.BEGINNING_METHOD_SCOPE) {
				return true;
			}
			return false;
		}

		public String getViolationMessage(String code, IDupCodeToken first, IDupCodeToken clone) {
			int index = 1;
			// Message 1 is the default. Message 2 is used when splitTokenIndices marked the first
			// token as a hierarchy method.
			if (hasAttribute(first.getIndex(), HIERARCHY_METHOD)) {
				index = 2;
			}
			return super.getErrorMessage(index, getShortText(code));
		}

		public String getChildViolationMessage(IDupCodeToken first, IDupCodeToken second) {
			return getChildNodeErrorMessage(1, new Object[] {new Integer(first.getPosition().getStartLine()), first.getInputKey().getFile().getName()});
		}


		public boolean acceptMatch(IDupCodeToken mark1, IDupCodeToken mark2, int dup_token_size, int min_token_size) {
			// In hierarchy mode the parent class's acceptance rule is never consulted. A match
			// counts only for same-named methods in related types, and only when it reaches the
			// lower hierarchy threshold.
			if (_bCheckHierarchyMode) {
				if (isHierarchyMethod(mark1, mark2)) {
					if (dup_token_size >= min_token_size)
						return true;
				}
				return false;
			}
			return super.acceptMatch(mark1, mark2, dup_token_size, min_token_size);
		}
		
		private boolean isHierarchyMethod(IDupCodeToken mark1, IDupCodeToken mark2) {
			if (mark1 instanceof ScopeDupCodeToken && mark2 instanceof ScopeDupCodeToken) {
				ScopeDupCodeToken scope1 = (ScopeDupCodeToken)mark1;
				ScopeDupCodeToken scope2 = (ScopeDupCodeToken)mark2;
				if (scope1.isMethodScope() && scope2.isMethodScope()) {
					if (scope1.getNameHashCode() == scope2.getNameHashCode()) {
						if (JavaDupCodeUtil.isMethodDeclaration(scope1) && JavaDupCodeUtil.isMethodDeclaration(scope2)) {
							ScopeDupCodeToken classscope1 =  scope1.getTypeScope(_scopeTokensMapper);
							ScopeDupCodeToken classscope2 =  scope2.getTypeScope(_scopeTokensMapper);
							// Types with equal name hashes are skipped, so same-named methods
							// within one type never form a hierarchy match.
							if (classscope1 != null && classscope2 != null && classscope1.getNameHashCode() != classscope2.getNameHashCode()) {
								if (isSameHierarchy(classscope1, classscope2))
									return true;
							}
						}
					}
				}
			}
			return false;
		}
		
		private boolean isSameHierarchy(ScopeDupCodeToken scope1, ScopeDupCodeToken scope2) {
			Set<String> hier1 = scope1.getHierarchySet();
			Set<String> hier2 = scope2.getHierarchySet();
			// If either type has no hierarchy set, the types are treated as unrelated. Any single
			// shared entry makes them related.
			if (hier1 != null && hier2 != null) {
				for (Iterator<String> iter = hier2.iterator(); iter.hasNext(); ) {
					if (hier1.contains(iter.next())) 
						return true;
				}
				for (Iterator<String> iter = hier1.iterator(); iter.hasNext(); ) {
					if (hier2.contains(iter.next())) 
						return true;
				}
			}
			return false;
		}
		
		/**
		 * Hierarchy mode groups candidate methods by name hash, ignoring the incoming grouping.
		 * Only non-static, non-abstract, non-private method declarations whose type has a
		 * non-empty hierarchy set are kept.
		 */
		public Map<String, List<Integer>> splitTokenIndices(List<Integer> marks) {
			if (_bCheckHierarchyMode) {
				Map<Integer, List<Integer>> groups = new HashMap<Integer, List<Integer>>();
				for (Integer tokenIndex:marks) {
					IDupCodeToken mark = _tokens.get(tokenIndex);
					if (mark instanceof ScopeDupCodeToken) {
						ScopeDupCodeToken scopen = (ScopeDupCodeToken) mark;
						if (scopen.isMethodScope() && JavaDupCodeUtil.isMethodDeclaration(scopen) && 
								!JavaDupCodeUtil.isStatic(scopen) && !JavaDupCodeUtil.isAbstract(scopen) && !JavaDupCodeUtil.isPrivate(scopen)) {
							ScopeDupCodeToken classscope =  scopen.getTypeScope(_scopeTokensMapper);
							if (classscope != null && 
									classscope.getHierarchySet() != null && classscope.getHierarchySet().size() > 0) {
								List<Integer> glist = groups.get(scopen.getNameHashCode());
								if (glist == null) {
									glist = new ArrayList<Integer>();
									groups.put(scopen.getNameHashCode(), glist);
								}
								// The attribute is set even if this method later lands in a group
								// of one and is dropped. getViolationMessage reads it to pick
								// message 2.
								_tokens.addAttribute(tokenIndex, DUPM.this.getId(), HIERARCHY_METHOD);
								// The scope's own index is stored, not the loop's tokenIndex.
								glist.add(Integer.valueOf(scopen.getIndex()));
							}
						}
					}
				}
				Map<String, List<Integer>> splits = new HashMap<String, List<Integer>>();
				for (Iterator<Map.Entry<Integer,List<Integer>>> giter = groups.entrySet().iterator(); giter.hasNext(); ) {
					Map.Entry<Integer, List<Integer>> entry = giter.next();
					List<Integer> list = entry.getValue();
					// A group with one method cannot hold a duplicate. The returned keys are the
					// name hashes as strings.
					if (list.size() > 1) {
						splits.put(entry.getKey().toString(), list);
					}
				}
				return splits;
			}
			return super.splitTokenIndices(marks);
		}
	}

	@Override
	public void initDefaults(ITestConfigurationFacade config) {
		super.initDefaults(config);
		// One preference value holds both the on/off flag and the hierarchy size, and initSettings
		// splits them again.
		config.setDefault(getParameterKey(CHECK_HIERARCHY_METHOD), BooleanStringModel.toPreferenceStoreString(DEFAULT_CHECK_HIERARCHY_METHOD, String.valueOf(DEFAULT_HIERARCHY_METHOD_DATA_SIZE)));
		config.setDefault(getParameterKey(IGNORE_DEPRECATED_CLASS), DEFAULT_IGNORE_DEPRECATED_CLASS);
	}

	/** fill fields */
	protected void initSettings() {
		super.initSettings();
		BooleanStringModel model = new BooleanStringModel().load(getStringStoreValue(CHECK_HIERARCHY_METHOD));
		_bCheckHierarchyMethod = model.getBooleanValue();
		_minimumHierarchyMethodSize = model.getIntegerValue();
		_ignoreDeprecatedClass = getBooleanStoreValue(IGNORE_DEPRECATED_CLASS);
	}

	class DUPMTokenController extends DupCodeTokenHandler {
		public void updateTokenAttributes(ITokenCollector collector, IDupCodeToken dtoken, Object node) {
			// For non-AST nodes the superclass attributes are skipped as well.
			if (!(node instanceof IXASTNode)) {
				return;
			}
			super.updateTokenAttributes(collector, dtoken, node);
			IXASTNode xastnode = (IXASTNode) node;
			if (xastnode.getNodeType() == IXASTNode.TYPE_DECLARATION) {
				IXTypeDeclaration tdecl = (IXTypeDeclaration) xastnode;
				IXTypeBinding tb = tdecl.resolveBinding();
				if (!XASTNodeUtil.isNullBinding(tb) && tb.isDeprecated()) {
					DUPM.this.addAttribute(collector, dtoken, DEPRECATED_CLASS);
				}
			} else if (xastnode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
				IXMethodDeclaration mdecl = (IXMethodDeclaration) xastnode;
				IXMethodBinding mb = mdecl.resolveBinding();
				if (!XASTNodeUtil.isNullBinding(mb) && mb.isDeprecated()) {
					DUPM.this.addAttribute(collector, dtoken, DEPRECATED_METHOD);
				}
			}
		}
	}
	
	/**
	 * The attribute is keyed by the token key and this rule's id, so other rules' attributes on
	 * the same token stay separate.
	 */
	private void addAttribute(ITokenCollector collector, IDupCodeToken token, int value) {
		collector.addAttribute(token.getTokenKey(), getId(), value);
	}
}
