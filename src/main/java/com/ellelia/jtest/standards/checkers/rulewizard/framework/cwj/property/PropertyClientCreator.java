/*
 * Builds the rule-wizard parts for property files: createLookup turns a menu name from a rule into
 * a PropertyLookup, and the other factory methods return the displayer, comparator, output
 * clients, node clients, deep enforcer and chooser. The creator is bound to one PropertyEnforcer
 * when it is constructed. That enforcer is returned by getEnforcer and passed into every output
 * client, so every client made here shares the same enforcer. Node clients and deep enforcers are
 * both built with ParserType.PROPERTY_TYPE. Each new lookup is given the rule that getContext()
 * holds at the moment createLookup runs.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjDeepEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjNodeComparator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjNodeDisplayer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjOutputClient;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitorNodeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.ParserType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.AttributeNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.AttributeValueLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.AttributesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.BodyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.ContentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.EndColumnLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.EndLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.EndPositionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.EntryNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.EntryOperatorLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.EntryValueLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.EscapedNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.EscapedValueLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.FileLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.FullPathLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsColonOperatorLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsEmptyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsEndLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsEqualOperatorLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsFirstAttributeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsFirstItemLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsLastAttributeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsLastItemLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsManifestFileLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsSpaceOperatorLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.IsStartLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.ItemNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.LinesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.MultiLineSeparatorsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.NameLinesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.NameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.NextAttributeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.NextEntryLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.NextItemLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.NextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.ParentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.PreviousAttributeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.PreviousEntryLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.PreviousItemLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.PreviousLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.StartColumnLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.StartLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.StartPositionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.ValueItemsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.ValueLinesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup.ValueLookup;
import com.ellelia.util.StringUtil;

import webtool.wizard.Chooser;
import webtool.wizard.EnforcerClient;
import webtool.wizard.GenericClientCreator;
import webtool.wizard.Lookup;
import webtool.wizard.NodeClient;
import webtool.wizard.NodeComparator;
import webtool.wizard.NodeDisplayer;
import webtool.wizard.OutputClient;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.WizardEnforcer;
import webtool.wizard.WizardOutput;

import wizard.rule.NodeComponent;
import wizard.rule.OutputComponent;

/**
 * The menu-name constants below are compared ignoring case in createLookup, and each one maps to
 * exactly one lookup class there.
 */
public class PropertyClientCreator extends GenericClientCreator {
  /**
   * Returned by the static getName, so the creator can be named without an instance.
   */
  private static final String NL_PROPERTY_CLIENT_CREATOR = "PropertyClientCreator";

  // --- lookups ---
  static final String NL_PARENT = "Parent";

  /**
   * This group, together with NL_PARENT above and the ones down to NL_MULTILINE_SEPARARTORS, has
   * no access modifier, so other classes in this package can read them; the constants from NL_FILE
   * on are private to this class.
   */
  static final String NL_NEXT = "Next";
  static final String NL_PREVIOUS = "Previous";

  static final String NL_NEXT_ENTRY = "NextEntry";
  static final String NL_PREVIOUS_ENTRY = "PreviousEntry";
  static final String NL_NEXT_ITEM = "NextItem";
  static final String NL_PREVIOUS_ITEM = "PreviousItem";
  static final String NL_NEXT_ATTRIBUTE = "NextAttribute";
  static final String NL_PREVIOUS_ATTRIBUTE = "PreviousAttribute";

  static final String NL_LINES = "Lines";
  static final String NL_NAME_LINES = "NameLines";
  static final String NL_VALUE_LINES = "ValueLines";

  static final String NL_BODY = "Body";

  static final String NL_ATTRIBUTES = "Attributes";

  static final String NL_VALUE_ITEMS = "ValueItems";

  static final String NL_MULTILINE_SEPARARTORS = "MultiLineSeparators";

  /**
   * No two menu strings here or above are equal ignoring case, so at most one branch of
   * createLookup can match a given name.
   */
  private static final String NL_FILE = "File";
  private static final String NL_FULL_PATH = "FullPath";
  private static final String NL_CONTENT = "Content";

  private static final String NL_START_POSITION = "StartPosition";
  private static final String NL_END_POSITION = "EndPosition";
  private static final String NL_START_COLUMN = "StartColumn";
  private static final String NL_END_COLUMN = "EndColumn";
  private static final String NL_START_LINE = "StartLine";
  private static final String NL_END_LINE = "EndLine";
  private static final String NL_IS_MANIFEST_FILE = "IsManifestFile";
  private static final String NL_NAME = "Name";
  private static final String NL_ESCAPED_NAME = "EscapedName";
  private static final String NL_VALUE = "Value";
  private static final String NL_ESCAPED_VALUE = "EscapedValue";
  private static final String NL_IS_EMPTY = "IsEmpty";

  private static final String NL_ENTRY_NAME = "EntryName";
  private static final String NL_ENTRY_VALUE = "EntryValue";
  private static final String NL_ENTRY_OPERATOR = "EntryOperator";

  private static final String NL_IS_START_LINE = "IsStartLine";
  private static final String NL_IS_END_LINE = "IsEndLine";
  private static final String NL_IS_EQUAL_OPERATOR = "IsEqualOperator";
  private static final String NL_IS_SPACE_OPERATOR = "IsSpaceOperator";
  private static final String NL_IS_COLON_OPERATOR = "IsColonOperator";

  private static final String NL_ATTRIBUTE_NAME = "AttributeName";
  private static final String NL_ATTRIBUTE_VALUE = "AttributeValue";

  /**
   * The menu text is IsStartItem even though it builds IsFirstItemLookup, so a rule must say
   * IsStartItem; likewise IsEndItem, IsStartAttribute and IsEndAttribute are the strings rules
   * must use for the last-item and attribute lookups.
   */
  private static final String NL_IS_FIRST_ITEM = "IsStartItem";
  private static final String NL_IS_LAST_ITEM = "IsEndItem";

  private static final String NL_IS_FIRST_ATTRIBUTE = "IsStartAttribute";
  private static final String NL_IS_LAST_ATTRIBUTE = "IsEndAttribute";
  private static final String NL_ITEM_NAME = "ItemName";

  /**
   * Set only in the constructor in the code shown. It is returned by getEnforcer, passed to each
   * CwjOutputClient, and read for the rule name in createLookup's error message.
   */
  private PropertyEnforcer _enforcer;

  /**
   * PropertyEnforcer calls this from its own constructor and passes itself, so the enforcer and
   * its creator refer to each other.
   */
  public PropertyClientCreator(PropertyEnforcer e) {
    _enforcer = e;
  }

  public static String getName() {
    return NL_PROPERTY_CLIENT_CREATOR;
  }

  /**
   * Returns a new CwjNodeDisplayer on every call; nothing is cached.
   */
  public final NodeDisplayer getNodeDisplayer() {
    return new CwjNodeDisplayer();
  }

  /**
   * Returns a new CwjNodeComparator on every call, always built with the same false argument.
   */
  public final NodeComparator getNodeComparator() {
    return new CwjNodeComparator(false);
  }

  /**
   * Runs the name through StringUtil.smush, then tests it against each menu constant in turn with
   * equalsIgnoreCase. The first match builds the matching lookup class from the processed name.
   * For example, a name that comes out of smush as isempty matches NL_IS_EMPTY ("IsEmpty") and
   * yields an IsEmptyLookup. A name that matches none of the constants throws
   * IllegalArgumentException instead of returning null.
   */
  public Lookup createLookup(String name) {
    // The parameter is reassigned, so both the lookup's constructor and the error message get the
    // processed name rather than the caller's original text.
    name = StringUtil.smush(name);
    // Typed as PropertyLookup so that setRule can be called on the result before it is returned as
    // a plain Lookup.
    PropertyLookup lookup = null;

    // Branch order only changes how many comparisons run, since the names cannot collide. A new
    // menu name needs its own constant and a branch placed before the final else, or it falls
    // through to the exception.
    if (NL_BODY.equalsIgnoreCase(name))
      lookup = new BodyLookup(name);
    else if (NL_PARENT.equalsIgnoreCase(name))
      lookup = new ParentLookup(name);

    else if (NL_END_COLUMN.equalsIgnoreCase(name))
      lookup = new EndColumnLookup(name);
    else if (NL_END_LINE.equalsIgnoreCase(name))
      lookup = new EndLineLookup(name);
    else if (NL_END_POSITION.equalsIgnoreCase(name))
      lookup = new EndPositionLookup(name);
    else if (NL_ENTRY_NAME.equalsIgnoreCase(name))
      lookup = new EntryNameLookup(name);
    else if (NL_ENTRY_OPERATOR.equalsIgnoreCase(name))
      lookup = new EntryOperatorLookup(name);
    else if (NL_ENTRY_VALUE.equalsIgnoreCase(name))
      lookup = new EntryValueLookup(name);
    else if (NL_FILE.equalsIgnoreCase(name))
      lookup = new FileLookup(name);
    else if (NL_IS_EMPTY.equalsIgnoreCase(name))
      lookup = new IsEmptyLookup(name);
    else if (NL_IS_END_LINE.equalsIgnoreCase(name))
      lookup = new IsEndLineLookup(name);
    else if (NL_IS_EQUAL_OPERATOR.equalsIgnoreCase(name))
      lookup = new IsEqualOperatorLookup(name);
    else if (NL_IS_COLON_OPERATOR.equalsIgnoreCase(name))
      lookup = new IsColonOperatorLookup(name);
    else if (NL_IS_MANIFEST_FILE.equalsIgnoreCase(name))
      lookup = new IsManifestFileLookup(name);
    else if (NL_IS_SPACE_OPERATOR.equalsIgnoreCase(name))
      lookup = new IsSpaceOperatorLookup(name);
    else if (NL_IS_START_LINE.equalsIgnoreCase(name))
      lookup = new IsStartLineLookup(name);
    else if (NL_LINES.equalsIgnoreCase(name))
      lookup = new LinesLookup(name);
    else if (NL_NAME.equalsIgnoreCase(name))
      lookup = new NameLookup(name);
    else if (NL_ESCAPED_NAME.equalsIgnoreCase(name))
      lookup = new EscapedNameLookup(name);
    else if (NL_VALUE.equalsIgnoreCase(name))
      lookup = new ValueLookup(name);
    else if (NL_ESCAPED_VALUE.equalsIgnoreCase(name))
      lookup = new EscapedValueLookup(name);
    else if (NL_NAME_LINES.equalsIgnoreCase(name))
      lookup = new NameLinesLookup(name);
    else if (NL_NEXT.equalsIgnoreCase(name))
      lookup = new NextLookup(name);
    else if (NL_NEXT_ENTRY.equalsIgnoreCase(name))
      lookup = new NextEntryLookup(name);
    else if (NL_PREVIOUS.equalsIgnoreCase(name))
      lookup = new PreviousLookup(name);
    else if (NL_PREVIOUS_ENTRY.equalsIgnoreCase(name))
      lookup = new PreviousEntryLookup(name);
    else if (NL_START_COLUMN.equalsIgnoreCase(name))
      lookup = new StartColumnLookup(name);
    else if (NL_START_LINE.equalsIgnoreCase(name))
      lookup = new StartLineLookup(name);
    else if (NL_START_POSITION.equalsIgnoreCase(name))
      lookup = new StartPositionLookup(name);
    else if (NL_VALUE_LINES.equalsIgnoreCase(name))
      lookup = new ValueLinesLookup(name);

    else if (NL_NEXT_ITEM.equalsIgnoreCase(name))
      lookup = new NextItemLookup(name);
    else if (NL_PREVIOUS_ITEM.equalsIgnoreCase(name))
      lookup = new PreviousItemLookup(name);
    else if (NL_ATTRIBUTES.equalsIgnoreCase(name))
      lookup = new AttributesLookup(name);
    else if (NL_ATTRIBUTE_NAME.equalsIgnoreCase(name))
      lookup = new AttributeNameLookup(name);
    else if (NL_ATTRIBUTE_VALUE.equalsIgnoreCase(name))
      lookup = new AttributeValueLookup(name);
    else if (NL_NEXT_ATTRIBUTE.equalsIgnoreCase(name))
      lookup = new NextAttributeLookup(name);
    else if (NL_PREVIOUS_ATTRIBUTE.equalsIgnoreCase(name))
      lookup = new PreviousAttributeLookup(name);
    else if (NL_IS_FIRST_ITEM.equalsIgnoreCase(name))
      lookup = new IsFirstItemLookup(name);
    else if (NL_IS_LAST_ITEM.equalsIgnoreCase(name))
      lookup = new IsLastItemLookup(name);
    else if (NL_IS_FIRST_ATTRIBUTE.equalsIgnoreCase(name))
      lookup = new IsFirstAttributeLookup(name);
    else if (NL_IS_LAST_ATTRIBUTE.equalsIgnoreCase(name))
      lookup = new IsLastAttributeLookup(name);
    else if (NL_VALUE_ITEMS.equalsIgnoreCase(name))
      lookup = new ValueItemsLookup(name);
    else if (NL_ITEM_NAME.equalsIgnoreCase(name))
      lookup = new ItemNameLookup(name);
    else if (NL_MULTILINE_SEPARARTORS.equalsIgnoreCase(name))
      lookup = new MultiLineSeparatorsLookup(name);

    else if (NL_FULL_PATH.equalsIgnoreCase(name))
      lookup = new FullPathLookup(name);
    else if (NL_CONTENT.equalsIgnoreCase(name))
      lookup = new ContentLookup(name);
    else
      throw new IllegalArgumentException(
          "Invalid Node menu " + name + " in rule" + (_enforcer.getCurrentWebtoolRule() != null ? ' ' + _enforcer.getCurrentWebtoolRule().getName() : ""));

    // An unmatched name has already thrown by this point. For example, name Foo with a current
    // rule named R1 gives "Invalid Node menu Foo in rule R1", because the space char is joined to
    // the rule name. With no current rule the message simply ends at "in rule".
    if (lookup != null)
      lookup.setRule(getContext().getRule());
    // Each call returns a new lookup object tied to the context's rule; lookups are never shared
    // between calls.
    return lookup;
  }

  /**
   * Exposes the constructor's PropertyEnforcer through the WizardEnforcer type that the base class
   * expects.
   */
  public final WizardEnforcer getEnforcer() {
    return _enforcer;
  }

  /**
   * Both overloads build the same CwjOutputClient from the shared enforcer, the given component
   * and this creator.
   */
  protected OutputClient createOutputClient(OutputComponent c, WizardOutput o) {
    return new CwjOutputClient(_enforcer, c, this);
  }

  protected OutputClient createOutputClient(OutputComponent c) {
    return new CwjOutputClient(_enforcer, c, this);
  }

  /**
   * The node client gets the lookup passed in together with this creator, so it can reach the same
   * enforcer and the same lookup factory.
   */
  protected NodeClient createNodeClient(NodeComponent c, Lookup lookup) {
    return new CwjVisitorNodeLookup(c, this, lookup, ParserType.PROPERTY_TYPE);
  }

  /**
   * The deep enforcer is built for the given client with the same parser type as createNodeClient
   * uses.
   */
  protected SingleEnforcer create(EnforcerClient client) {
    return new CwjDeepEnforcer(client, ParserType.PROPERTY_TYPE);
  }
  
  /**
   * Returns a new PropertyChooser for the given node component on every call.
   */
  public final Chooser createChooser(final NodeComponent nc) {
    return new PropertyChooser(nc);
  }
}
