package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class BT extends AbstractParameterizedRule{
  private class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {

      IXJavadocTag javadocTag = (IXJavadocTag) javaNode;
      List<JtestError> errors = new ArrayList<JtestError>();

      IXJavadocTagType tagType = javadocTag.getType();
      if (!shouldUse(tagType)) {
        errors.add(new JtestError(getPosition(tagType), getErrorMessage(2,tagType.getType())));
      }
      else if (isUnsupportedTag(tagType)) {
        errors.add(new JtestError(getPosition(tagType), getErrorMessage(1,tagType.getType())));
      }
      if (!errors.isEmpty()){
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Is the javadoc tag not supported by this rule
     */
    private boolean isUnsupportedTag(IXJavadocTagType tagType) {
      String tagTypeValue = null;
      if (tagType != null) {
        tagTypeValue = tagType.getType();
      }

      if (tagTypeValue == null) {
        return false;
      }

      for (String tag : _tList) {
        if (isValidRegExp(tag, tagTypeValue, false)) {
          return false;
        }
      }

      for (String reservedTag : RESERVED_TAGS) {
        if (tagTypeValue.equals(reservedTag)) {
          return false;
        }
      }

      return true;
    }

    /**
     * Is this tag allowed to use
     * @param tagType the javadoc tag type
     * @return true if the tag is not a known tag or is in the configured list
     */
    private boolean shouldUse(IXJavadocTagType tagType) {
      String tagTypeValue = null;
      if (tagType != null) {
        tagTypeValue = tagType.getType();
      }

      if (tagTypeValue == null) {
        return true;
      }

      String useString =
          "@author;@version;@see;@param;@return;@exception;@throws;@deprecated;@since;"+
          "@serial;@serialData;@serialField;@linkplain;@inheritDoc;@category;@cat;@list;"+
          "@example;@tutorial;@index;@exclude;@hide;@docRoot;@obsolete;@todo;@internal;"+
          "@beaninfo;@pre;@preconditions;@post;@postconditions;@concurrency;@assert;"+
          "@verbose;@invariant;@date;@link;@pr;@generated;@snippet;@replace;@highlight;@start;@end";
      int index = (SEPARATOR + useString + SEPARATOR).indexOf(SEPARATOR + tagTypeValue + SEPARATOR);
      if (index == -1) {
        return true;
      }

      for (String tag : _tList) {
        if (isValidRegExp(tag, tagTypeValue, false)) {
          return true;
        }
      }
      return false;
    }

  }

  // javadoc tags
  private static final int[] NODE_TYPES = {
    -118,
  };

  /**
   * list of tags delimited by ; that should be used
   */
  public static final String TAG_LIST = "TAG_LIST";
  public static final String SEPARATOR = ";";
  public static final String DEFAULT_TAG_LIST =
    "@author;@version;@see;@param;@return;@exception;@throws;@deprecated;@since;"+
    "@serial;@serialData;@serialField;@linkplain;@inheritDoc;@category;@cat;@list;"+
    "@example;@tutorial;@index;@exclude;@hide;@docRoot;@obsolete;@todo;@internal;"+
    "@beaninfo;@pre;@preconditions;@post;@postconditions;@concurrency;@assert;"+
    "@verbose;@invariant;@date;@link;@pr;@generated;@snippet;@replace;@highlight;@start;@end";

  private List<String> _tList = null;
  private static final String PR_ASSOCIATION_TAG = "@pr";
  private static final String FR_ASSOCIATION_TAG = "@fr";
  private static final String TASK_ASSOCIATION_TAG = "@task";
  private static final String ASSET_ASSOCIATION_TAG = "@asset";
  private static final String REQ_ASSOCIATION_TAG = "@req";
  private static final String CONCERTO_TASK_TAG = "@concerto-task";
  public static final String[] RESERVED_TAGS = new String[] {PR_ASSOCIATION_TAG,
                                                             FR_ASSOCIATION_TAG,
                                                             TASK_ASSOCIATION_TAG,
                                                             ASSET_ASSOCIATION_TAG,
                                                             REQ_ASSOCIATION_TAG,
                                                             CONCERTO_TASK_TAG};

  public BT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }


  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    //gets the list of tag types the user wants to make sure are used
    _tList = new ListModel(SEPARATOR).load(getStringStoreValue(TAG_LIST)).getList();
    int size = _tList.size();
    for (int i = 0; i < size; i++) {
      String s = _tList.get(i);
      if (!s.startsWith("^")) {
        s = '^' + s;
      }
      if (!s.endsWith("$")) {
        s = s + '$';
      }
      _tList.set(i, s);
    }
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }


  protected void cleanup() {
    if (_tList != null) {
      _tList.clear();
    }
  }


  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
}

}
