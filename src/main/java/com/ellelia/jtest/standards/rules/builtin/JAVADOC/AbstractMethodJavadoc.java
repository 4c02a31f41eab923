package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.StringTokenizer;

/**
 * Holds the visibility switches and the tag-based skip checks shared by the method Javadoc rules.
 */
public abstract class AbstractMethodJavadoc extends AbstractParameterizedRule {

  // a list of tags separated by ";" that needs to appear for each method with internal visibility
  public static final String ENFORCED_TAGS = "ENFORCED_TAGS";
  public static final String DEFAULT_ENFORCED_TAGS = "@since";
  public static final String SEPARATOR = ";";

  private boolean _checkPublicObject;
  private boolean _checkProtectedObject;
  private boolean _checkPrivateObject;

  //perl syntax string used to determine whether the package is regarded as internal
  public static final String INTERNAL_PKG = "INTERNAL_PKG";
  //a string that denotes the method is used for internal purpose only
  public static final String INTERNAL_LINE = "INTERNAL_LINE";
  public static final String INTERNAL_PKG_DEFAULT = ".*internal.*";
  public static final String INTERNAL_LINE_DEFAULT = "internal";

  public static final boolean HAS_INTERNAL_EXCLUSION_PARAMETER = false;
  private boolean _checkPackageObject;

  protected AbstractMethodJavadoc(JtestRuleTemplate ruletemplate) {
    super(ruletemplate);
  }

  /**
   * The arguments come in the order public, package, protected, private, which is not the order
   * the fields are declared in. Callers must follow the parameter order.
   */
  protected void init(boolean bCheckPublic, boolean bCheckPackage, boolean bCheckProtected,
      boolean bCheckPrivate) {
    _checkPackageObject = bCheckPackage;
    _checkPrivateObject = bCheckPrivate;
    _checkProtectedObject = bCheckProtected;
    _checkPublicObject = bCheckPublic;
  }

  /*
   * The modifier is not checked if the value of that mask is set "false"
   * Four boolean value also determine which modifiers are used for the rule
   */
  protected boolean isValidMethodModifier(int modifier) {
    // The first matching visibility decides the result, and a modifier with none of the three
    // counts as package visibility.
    if (XModifierUtil.isPublic(modifier)) {
      return _checkPublicObject;
    }
    else if (XModifierUtil.isProtected(modifier)) {
      return _checkProtectedObject;
    }
    else if (XModifierUtil.isPrivate(modifier)) {
      return _checkPrivateObject;
    }
    else { //package visibility
      return _checkPackageObject;
    }
  }

  /**
   * Returns <code>true</code> if the method binding is null, or if the method is overriding
   * or implementing a method from an interface, a superclass, or a specific library class
   * and the javadoc contains the @see tag.
   * @param mb method binding
   * @param javadoc javadoc
   * @return true if the given javadoc can be ignored
   */
  protected static boolean canIgnoreCheck(IXMethodBinding mb, IXJavadoc javadoc) {
    if (isNullBinding(mb)) {
      return true;
    }

    // should ignore checkTag, see Library API: Object, Override, @inheritDoc
    boolean isoi = RulesUtil.isOverriding(mb, false, false) || RulesUtil.isImplementingMethod(mb, false, false);
    // @see only excuses overriding or implementing methods. Other methods are still checked even
    // when they carry @see.
    if (isoi && javadoc.getTags("@see").size() > 0) {
      return true;

    }
    return false;
  }

  /**
   * Returns <code>true</code> if the method binding is null, or if the method is overriding
   * or implementing a method from an interface, a superclass, or a specific library class
   * and the javadoc or its header contains one of the comma-separated tags in userTag.
   * @param mb method binding
   * @param javadoc javadoc
   * @param userTag comma-separated list of tags
   * @return true if the given javadoc can be ignored
   */
  protected static boolean canIgnoreCheck(IXMethodBinding mb, IXJavadoc javadoc, String userTag) {
    if (isNullBinding(mb)) {
      return true;
    }

    // should ignore checkTag, see Library API: Object, Override, @inheritDoc
    boolean isoi = RulesUtil.isOverriding(mb, false, false) || RulesUtil.isImplementingMethod(mb, false, false);
    if (isoi) {
      // Tokens are not trimmed, so "@see, @inheritDoc" looks for " @inheritDoc" with a leading
      // space.
      StringTokenizer tokenizer = new StringTokenizer(userTag, ",");
      while (tokenizer.hasMoreTokens()) {
        String t = tokenizer.nextToken();
        if (javadoc.getTags(t).size() > 0) {
          return true;
        }
        // Each tag is looked for in the body tags first and then in the header, when a header
        // exists.
        IXJavadocHeader header = javadoc.getHeader();
        if (header != null && header.getTags(t).size() > 0) {
          return true;
        }
      }
    }
    return false;
  }
}
