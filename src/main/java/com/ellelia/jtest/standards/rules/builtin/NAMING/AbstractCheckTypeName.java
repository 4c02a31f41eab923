/*
 * Checks type names against a regular expression chosen by where the type is declared. Top-level
 * types use the inherited pattern and modifier test, while member and local types use the INNER_
 * and LOCAL_ settings. build copies every setting into fields and installs TypeChecker and
 * TypeError on the head node. For each declaration the checker first stores that level's negate
 * and ignore-case flags on the rule, then matches the name. isValidMemberRegExp and TypeError read
 * those stored flags back. Subclasses decide through isValidType which declarations are checked at
 * all.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.JavaRegExpRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * 类型命名规则的公共基类, 分别按顶层、成员和局部类型的设置检查类型名
 */

public abstract class AbstractCheckTypeName  extends JavaRegExpRule {
	
	/**
	 * Returns TRUE, meaning report, when a type's name fails its level's pattern and its modifiers
	 * are among those enabled for that level. Virtual nodes and types rejected by isValidType
	 * always give FALSE.
	 */
	private final class TypeChecker implements IJavaNodeChecker {
        public CheckType.CType check(Node node, IXASTNode javanode) {
            final IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
            if (tdecl.isVirtualNode()) return ICheckerType.FALSE;
            if (isValidType(tdecl)) {
            	final boolean isLocal = tdecl.isLocalTypeDeclaration();
            	final boolean isMember = tdecl.isMemberTypeDeclaration();
            	// These must be set before matching, because isValidMemberRegExp reads _negate and
            	// _ignoreCase, and TypeError later reads _negate to choose its message.
            	String typeCode = getTypeCode(isLocal, isMember);
            	AbstractCheckTypeName.this.setNegate(shouldNegate(typeCode));
                AbstractCheckTypeName.this.setIgnoreCase(shouldIgnoreCase(typeCode));
                // Top-level types use the inherited pattern and modifier test, with the
                // ignore-case flag passed in explicitly.
                if(!isLocal && !isMember){
                	if(!isValidRegExp(tdecl.getName().getIdentifier(), getIgnoreCase())){
                		if(isValidModifier(tdecl.getModifiers(), false)){
                			return ICheckerType.TRUE;
                		}                		
                	}
                }else{
                	// Member and local types use the INNER_ or LOCAL_ pattern and the level's own
                	// visibility switches instead of the inherited ones.
                	if(!isValidMemberRegExp(isLocal, tdecl.getName().getIdentifier())){
                		if (isValidMemberModifier(tdecl.isLocalTypeDeclaration(), tdecl.getModifiers(),
				                false)) {
			                return ICheckerType.TRUE;
		                }                		
                	}
                }
            }
            return ICheckerType.FALSE;
        }

		/**
		 * Local is tested first, so a declaration reporting both local and member is treated as
		 * local. Anything that is neither is top-level.
		 */
		private String getTypeCode(final boolean isLocal,
				final boolean isMember) {
			if(isLocal){
				return LOCAL_LEVEL;
			}else if(isMember){
				return MEMBER_LEVEL;
			}else{
				return TOP_LEVEL;
			}
		}
    }
	
	/**
	 * Only type declarations are visited, so the checker's cast to IXTypeDeclaration always holds.
	 */
	static private final int[] NODE_TYPES = {
        IXASTNode.TYPE_DECLARATION,
    };
	public static final String TOP_LEVEL = "TOP_LEVEL"; 
	public static final String NEGATE_TOP_LEVEL = "NEGATE_TOP_LEVEL";  
	public static final String NEGATE_LOCAL = "NEGATE_LOCAL"; 
	public static final String NEGATE_MEMBER = "NEGATE_MEMBER";
	
	public static final String IGNORE_CASE_TOP_LEVEL = "IGNORE_CASE_TOP_LEVEL";
	public static final String IGNORE_CASE_LOCAL = "IGNORE_CASE_LOCAL";
	public static final String IGNORE_CASE_MEMBER = "IGNORE_CASE_MEMBER";
	
	/**
	 * This is only a level code compared in shouldNegate and shouldIgnoreCase, and its value is
	 * "INNER_LEVEL", not its own name. Callers must pass this constant, not a string spelled after
	 * the field.
	 */
	public static final String MEMBER_LEVEL = "INNER_LEVEL";
	public static final String LOCAL_LEVEL = "LOCAL_LEVEL";
	public static final String INNER_REGULAR_EXPRESSION = "INNER_REGULAR_EXPRESSION";
	public static final String INNER_CHECK_PUBLIC = "INNER_CHECK_PUBLIC";
	public static final String INNER_CHECK_PROTECTED = "INNER_CHECK_PROTECTED";
	public static final String INNER_CHECK_PRIVATE = "INNER_CHECK_PRIVATE";
	public static final String INNER_CHECK_PACKAGE = "INNER_CHECK_PACKAGE";
	public static final String LOCAL_REGULAR_EXPRESSION = "LOCAL_REGULAR_EXPRESSION";
	public static final String LOCAL_CHECK_PACKAGE = "LOCAL_CHECK_PACKAGE";

 
	public static final boolean NEGATE_TOP_LEVEL_DEFAULT = false;
	public static final boolean IGNORE_CASE_TOP_LEVEL_DEFAULT = false;
	public static final boolean IGNORE_CASE_MEMBER_DEFAULT = false;
	public static final boolean NEGATE_MEMBER_DEFAULT = false;
	public static final boolean IGNORE_CASE_LOCAL_DEFAULT = false; 
	public static final boolean NEGATE_LOCAL_DEFAULT = false;
 

    /**
     * 其中public, protected, private, package 可以同时成立
     */
    private boolean _innerPublic, _innerProtected, _innerPackage, _innerPrivate,_negate,_ignoreCase,_localPackage;
	/**
	 * Per-level negate and ignore-case settings cached by build. shouldNegate and shouldIgnoreCase
	 * pick the one that applies to the current declaration.
	 */
	private boolean _bNegateToplevelObject;
	private boolean _bNegateMemberObject;
	private boolean _bNegateLocalObject;
	private boolean _bIgnoreCaseTopLevel;
	private boolean _bIgnoreCaseMember;
	private boolean _bIgnoreCaseLocal;
	private String _sInnerRegExp;
	private String _sLocalRegExp;
	protected AbstractCheckTypeName(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	public boolean getIgnoreCase(){
		return _ignoreCase;
	}
	
	public boolean getNegate(){
		return _negate;
	}
	
	void setIgnoreCase(final boolean ignoreCase){
		_ignoreCase = ignoreCase;
	}
	
	/**
	 * Any code other than TOP_LEVEL or MEMBER_LEVEL, including null, falls through to the local
	 * setting. Example: getTypeCode(true, true) gives LOCAL_LEVEL, so _bIgnoreCaseLocal applies.
	 */
	boolean shouldIgnoreCase(final String type) {
		if (TOP_LEVEL.equals(type)) {
			return _bIgnoreCaseTopLevel;
		} else if (MEMBER_LEVEL.equals(type)) {
			return _bIgnoreCaseMember;
		} else {
			return _bIgnoreCaseLocal;
		}
	}
	
	/**
	 * Uses the same fall-through as shouldIgnoreCase: unrecognised codes get the local negate
	 * setting.
	 */
	boolean shouldNegate(final String type) {
		if (TOP_LEVEL.equals(type)) {
			return _bNegateToplevelObject;
		} else if (MEMBER_LEVEL.equals(type)) {
			return _bNegateMemberObject;
		} else {
			return _bNegateLocalObject;
		}
	}
	
    private void getMemberModifiersPref(final boolean islocal) {
    }


    /**
     * Must run before any check, since the checker and error display read only these cached copies
     * of the settings.
     */
    protected void build(Node head_node) {
        head_node.setNodeChecker(new TypeChecker());
        head_node.setErrorDisplay(new TypeError());
        
        _bNegateToplevelObject= getBooleanStoreValue(NEGATE_TOP_LEVEL);
        _bNegateMemberObject = getBooleanStoreValue(NEGATE_MEMBER);
        _bNegateLocalObject = getBooleanStoreValue(NEGATE_LOCAL);
        
        _localPackage = getBooleanStoreValue(LOCAL_CHECK_PACKAGE);
        
        _innerPublic = getBooleanStoreValue(INNER_CHECK_PUBLIC);
        _innerProtected = getBooleanStoreValue(INNER_CHECK_PROTECTED);
        _innerPackage = getBooleanStoreValue(INNER_CHECK_PACKAGE);
        _innerPrivate = getBooleanStoreValue(INNER_CHECK_PRIVATE);
        
        _bIgnoreCaseTopLevel = getBooleanStoreValue(AbstractCheckTypeName.IGNORE_CASE_TOP_LEVEL);
        _bIgnoreCaseMember = getBooleanStoreValue(AbstractCheckTypeName.IGNORE_CASE_MEMBER);
        _bIgnoreCaseLocal = getBooleanStoreValue(AbstractCheckTypeName.IGNORE_CASE_LOCAL);
        
        _sInnerRegExp = getStringStoreValue(AbstractCheckTypeName.INNER_REGULAR_EXPRESSION);
        _sLocalRegExp = getStringStoreValue(AbstractCheckTypeName.LOCAL_REGULAR_EXPRESSION);     
    }

    protected abstract boolean checkInterface();

    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }
    
    protected String getInnerRegExp() {
    	return _sInnerRegExp;
    }
    
    protected String getLocalRegExp() {
    	return _sLocalRegExp;
    }
    
    /**
     * A local type is checked only when LOCAL_CHECK_PACKAGE is set and the type is
     * package-private. A member type passes at the first enabled visibility that matches its
     * modifiers. The ignore_case_sensitive argument is not read here.
     */
    protected boolean isValidMemberModifier(boolean is_local, int modifier, 
    		boolean ignore_case_sensitive) {
        getMemberModifiersPref(is_local); 
        if (is_local) {
            if (_localPackage && XModifierUtil.isPackagePrivate(modifier)) {
                return true;
            }            
        } else {
            if (_innerPublic && XModifierUtil.isPublic(modifier)) {
                return true;
            } else if (_innerProtected && XModifierUtil.isProtected(modifier)) {
                return true;
            } else if (_innerPrivate && XModifierUtil.isPrivate(modifier)) {
                return true;
            } else if (_innerPackage && XModifierUtil.isPackagePrivate(modifier)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True means the name is acceptable. It matches against the local or inner pattern using the
     * stored ignore-case flag, then inverts the result when negate is set. Example: with negate
     * on, a name that does match the pattern returns false, so the checker reports it.
     */
    protected boolean isValidMemberRegExp(final boolean is_local, final String name) {
        if (is_local) {
            final boolean matched = isValidRegExp(this.getLocalRegExp(), name, this._ignoreCase);
            if (!this.getNegate()) {
				return matched;
			}
            return !matched;
        } else {
            final boolean matched = isValidRegExp(this.getInnerRegExp(), name, this._ignoreCase);
            if (!this.getNegate()) {
				return matched;
			}
            return !matched;
        }
    }

    protected abstract boolean isValidType(IXTypeDeclaration tdecl);

    protected void setNegate(final boolean negate){
    	_negate = negate;
    }
    
    /**
     * Places the error on the type's name. The pattern shown follows the same local, member or
     * top-level choice as the checker. Message 1 or 2 is picked from the negate flag stored by the
     * check.
     */
    private final class TypeError implements IJavaErrorDisplay {
        public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                           Node<IXASTNode, IXCompilationUnit> node) throws Exception {
        	JtestError error;
            IXTypeDeclaration tdecl = (IXTypeDeclaration)node.getCurrentJavaNode();
            IXSimpleName name = tdecl.getName();
            String reg_exp = getRegExp();
            if (tdecl.isLocalTypeDeclaration()) {
            	reg_exp = getLocalRegExp();
            } else if (tdecl.isMemberTypeDeclaration()) {
            	reg_exp = getInnerRegExp();
            }
            if(!getNegate()){
            	error = new JtestError(getPosition(name),
            			getErrorMessage(1, name.getIdentifier(), reg_exp));
            }else{
            	error = new JtestError(getPosition(name),
            			getErrorMessage(2, name.getIdentifier(), reg_exp));
            }
            return toJtestErrorArray(error);
        }
    }
}
