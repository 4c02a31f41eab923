/*
 * Shared base for plain text password rules: build reads the two boolean options
 * IGNORE_IF_ENCRYPTED and REQUIRE_USERNAME_TOKEN from the rule's store into fields, and subclasses
 * read them through the protected getters. The head node is the XML document.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLParameterizedRule;

/**
 * Base class for plain text password rules.
 *
 * <p>Holds the REQUIRE_USERNAME_TOKEN and IGNORE_IF_ENCRYPTED options of the rule.</p>
 */
abstract public class PlainTextPasswordRule extends LicensedXMLParameterizedRule {
   protected PlainTextPasswordRule(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   /**
    * Only reads the options and attaches no checkers to headNode. Until this runs, both getters
    * return their true defaults.
    */
   protected void build(Node headNode) {
      _bIgnoreIfEncrypted = getBooleanStoreValue(IGNORE_IF_ENCRYPTED);
      _bRequireUsernameToken = getBooleanStoreValue(REQUIRE_USERNAME_TOKEN);
   }

   
   /**
    * Rules built on this base start matching at the document node, not at individual elements.
    */
   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] { IXMLNodeType.DOCUMENT };
   }

   protected boolean ignoreIfEncrypted() {
      return _bIgnoreIfEncrypted;
   }

   protected boolean requireUsernameToken() {
      return _bRequireUsernameToken;
   }

   public static final String REQUIRE_USERNAME_TOKEN = "REQUIRE_USERNAME_TOKEN"; 
   public static final String IGNORE_IF_ENCRYPTED = "IGNORE_IF_ENCRYPTED";

   public static final boolean REQUIRE_USERNAME_TOKEN_DEFAULT = true; 
   public static final boolean IGNORE_IF_ENCRYPTED_DEFAULT = true;

   /**
    * Holds the default only until build overwrites it with the stored value.
    */
   private boolean _bRequireUsernameToken = REQUIRE_USERNAME_TOKEN_DEFAULT;
   private boolean _bIgnoreIfEncrypted = IGNORE_IF_ENCRYPTED_DEFAULT;
}
