/*
 * Decides which resources the close-tracking base rule must see closed. A type qualifies when its
 * hierarchy matches one of the java.io stream, reader or writer roots or java.nio.channels
 * FileChannel, and holds no configured ignore type. Only a zero-argument close() counts as closing
 * it. The ignore list is read from the rule store in build, so build must run before isValidType,
 * because _ignoreTypes is null until then.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractCloseConnection;
import com.ellelia.jtest.standards.rules.builtin.share.ConnectionUtil;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Validate that streams and readers/writers are closed.
 * </p>
 * <p>
 * It checks to see that streams and readers/writers that are opened are also closed through their <code>close()</code> method.
 * </p>
 * <p>
 * Streams and readers/writers from the java.io package and <code>java.nio.channels.FileChannel</code> are validated in this rule.
 * </p>
 * <b>Rule options:</b>
 * <ol>
 * <li>Ignore Types: Types to ignore when provided.</li>
 * </ol>
 */
public class CIO extends AbstractCloseConnection {
  private static final String JAVA_IO = "java.io";

  /**
   * Parallel to POSTIX_CLASSES: entry i here is the package of class name i there, so both arrays
   * must keep the same length and order.
   */
  private static final String[] POSTIX_CLASS_PKGS = { JAVA_IO, JAVA_IO, JAVA_IO, JAVA_IO, "java.nio.channels" };
  private static final String[] POSTIX_CLASSES = { "InputStream", "OutputStream", "Reader", "Writer", "FileChannel" };
  private static final String DEFAULT_ADDITIONAL_METHODS = "";

  public static final String IGNORE_TYPES = "IGNORE_TYPES"; // ignore types key constant.
  public static final String DEFAULT_IGNORE_TYPES
    = "java.io.ByteArrayInputStream;" + "java.io.ByteArrayOutputStream;" + "java.io.CharArrayWriter;" + "java.io.StringBufferInputStream;" + "java.io.StringReader;"
      + "java.io.StringWriter;";

  protected static final String SEPARATOR = ";";

  List<String> _ignoreTypes = null;

  /**
   * @param ruleTemplate integrator rule interface
   */
  public CIO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node headNode, boolean ignoreFinally) {
    super.build(headNode, ignoreFinally);
    // The stored IGNORE_TYPES string is split on SEPARATOR into the list that isValidType checks
    // before the package and class match.
    _ignoreTypes = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORE_TYPES)).getList();
  }

  @Override
  protected String getDefaultAdditionalCloseMethod() {
    return DEFAULT_ADDITIONAL_METHODS;
  }

  @Override
  protected IXTypeBinding.TypeSet getValidSuperType() {
    // Holds the same five package and class pairs as POSTIX_CLASS_PKGS and POSTIX_CLASSES; keep
    // the two in step when adding a type.
    IXTypeBinding.TypeSet set = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
    set.addClass(JAVA_IO, "InputStream");
    set.addClass(JAVA_IO, "OutputStream");
    set.addClass(JAVA_IO, "Reader");
    set.addClass(JAVA_IO, "Writer");
    set.addClass("java.nio.channels", "FileChannel");
    return set;
  }

  @Override
  protected boolean ignoreMethodInvocation() {
    return false;
  }

  @Override
  protected boolean isAllowUnderlyingClose() {
    return true;
  }

  @Override
  protected boolean isValidConnectionMethod(IXMethodInvocation mv) {
    return ConnectionUtil.isValidConnectionMethod(mv);
  }

  @Override
  protected boolean isValidMethod(IXMethodBinding mb) {
    if (mb == null) {
      return false;
    }
    String name = mb.getName();
    if (!"close".equals(name)) {
      return false;
    }

    // A close overload that takes arguments falls through to false, so only the plain close()
    // marks a resource closed.
    if (mb.getParameterTypes().length == 0) {
      return true;
    }

    return false;
  }

  @Override
  protected boolean isValidType(IXTypeBinding tb) {
    if (isNullBinding(tb)) {
      return false;
    }

    List<IXTypeBinding> tbs = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    // Ignore types take priority over the package and class match: if the list holds
    // java.io.StringReader, a StringReader is rejected here even though it extends Reader.
    for (final String typeName : _ignoreTypes) {
      if (tb.isHierarchyContain(tbs, typeName)) {
        return false;
      }
    }
    final IXTypeBinding[] tbsArr = tbs.toArray(new IXTypeBinding[tbs.size()]);

    // Checks the hierarchy against the paired package and class-name arrays, pairing them index by
    // index.
    return RulesUtil.constainEndsWith(tbsArr, POSTIX_CLASS_PKGS, POSTIX_CLASSES);
  }
}
