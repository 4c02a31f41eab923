/*
 * Reports malformed or misplaced Design by Contract Javadoc tags in classes. For each compilation
 * unit, build chains a JAVADOC node whose JavadocError display runs every tag of a Javadoc comment
 * through three checks in turn: the @concurrency value and placement, a repeated @concurrency tag,
 * and whether a @throws or @exception tag names a type. The check objects are created anew for
 * each comment, so the concurrency state they hold covers only the tags of one comment. Resolved
 * throws names are cached on the compilation unit node and shared by all its comments. Each
 * message a check returns becomes an error on the span of that tag's type.
 */
package com.ellelia.jtest.standards.rules.builtin.DBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * DbC.SYNTAX Invalid or misplaced java doc tag
 */
public class SYNTAX extends JavaRule {
  // A list of node type that this analyzer will process.
  private static final int[] HEAD_NODES = { IXASTNode.COMPILATION_UNIT };

  // Head node attribute storing the throws tag cache.
  private static final String THROWS_TABLE = "THROWS_TABLE";

  // Store the none case
  private static final String SPECIAL_NAME = "$none";

  /**
   * @see JavaRule#JavaRule(JtestRuleTemplate)
   * @param rt
   */
  public SYNTAX(final JtestRuleTemplate rt) {
    super(rt);
  }

  /** @see JavaRule#build(Node) */
  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    // The child node is typed JAVADOC and carries this rule and the file path; the error display
    // set on it produces the errors for the Javadoc nodes it matches.
    final Node<IXASTNode, IXCompilationUnit> javadoc = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.JAVADOC, this, head_node.getFilePath());

    javadoc.setErrorDisplay(new JavadocError());
    head_node.next(javadoc);
  }

  /**
   * @see JavaRule#getHeadNodeTypes()
   * @return the HEAD_NODES
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /** A helper class used to display javadoc errors. */
  private final class JavadocError implements IJavaErrorDisplay {

    /**
     * Rebuilt by init on each call to getErrors, so no check keeps state from an earlier Javadoc
     * comment.
     */
    private List<ICheckDbcSyntax> _checkList = null;

    /** @see IJavaErrorDisplay#getErrors(List,Node) */
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      final IXASTNode cn = node.getCurrentJavaNode();
      // don't report anything if the document is not inside a class or an interface
      final IXTypeDeclaration tdecl = cn.getEnclosingType();
      // Javadoc outside any type declaration yields no errors; the null element is passed to
      // toJtestErrorArray, as in the other early exits.
      if (tdecl == null) {
        return toJtestErrorArray((IJtestError) null);
      }
      final IXTypeBinding tb = tdecl.resolveBinding();
      // Interfaces and types whose binding cannot be resolved are skipped, as are subclasses of
      // JUnit's TestCase just below.
      if (isNullBinding(tb) || tb.isInterface()) {
        return toJtestErrorArray((IJtestError) null);
      }
      else if (tb.isSuperClassContain("junit.framework.TestCase")) {
        return toJtestErrorArray((IJtestError) null);
      }

      // Must run before the loop: it replaces the checks and so resets the @concurrency state both
      // concurrency checks hold, so a tag in one comment never counts against another.
      init();

      final IXJavadoc javadoc = (IXJavadoc) node.getCurrentJavaNode();
      final List<JtestError> errors = new ArrayList<JtestError>();
      final List<IXJavadocTag> all_tags = javadoc.getTags();
      final IXJavadocTag[] tags = all_tags.toArray(new IXJavadocTag[all_tags.size()]);
      // Every check sees every tag in document order; a check that handles only one tag type
      // returns an empty list for the rest. One tag can yield several errors, one per message from
      // each check.
      for (int i = 0; i < tags.length; i++) {
        final Iterator<ICheckDbcSyntax> iter = _checkList.iterator();
        while (iter.hasNext()) {
          final ICheckDbcSyntax check = iter.next();
          final List<String> errs = check.checkDbcSyntax(node, tags[i]);
          // A null list and an empty list both mean no error.
          if (errs != null && errs.size() > 0) {
            final Iterator<String> iter2 = errs.iterator();
            while (iter2.hasNext()) {
              final String message = iter2.next();
              // Each error spans the tag's type token, for example the @throws word, not the tag's
              // name or value.
              final JtestError jerror = new JtestError(tags[i].getType().getStartLine(), tags[i].getType().getStartColumn(), tags[i].getType().getEndLine(), tags[i].getType()
                  .getEndColumn(), message);
              errors.add(jerror);
            }
          }
        }
      }
      return toJtestErrorArray(errors);
    }

    /**
     * The order of this list is the order in which a tag's messages are produced.
     */
    private void init() {
      _checkList = new ArrayList<ICheckDbcSyntax>();
      _checkList.add(new CheckConcurrencyTag());
      _checkList.add(new CheckJavadoc());
      _checkList.add(new CheckThrowsTag());
    }

    /** Checks the value and the placement of the concurrency tag. */
    private final class CheckConcurrencyTag implements ICheckDbcSyntax {

      // Concurrency type keywords
      private static final String SEQUENTIAL = "SEQUENTIAL";
      private static final String CONCURRENT = "CONCURRENT";
      private static final String GUARDED = "GUARDED";
      private String _concurrency = null;

      /**
       * @see ICheckDbcSyntax#checkDbcSyntax(Node,IXJavadocTag)
       */
      @Override
      public List<String> checkDbcSyntax(final Node node, final IXJavadocTag tag) {
        final List<String> errors = new ArrayList<String>();
        if (tag != null) {
          final IXJavadocTagType ttype = tag.getType();
          if (ttype != null) {
            final String tag_type = ttype.getType();
            // The tag type match is exact and case-sensitive, unlike the match on the value below.
            if ("@concurrency".equals(tag_type)) {
              final IXJavadocTagValue tvalue = tag.getValue();
              String value = null;
              if (tvalue != null) {
                value = tvalue.getValue();
              }
              // Placement is checked only when the value is valid, so one tag gives at most one
              // message: 1 for a bad value, otherwise 2, 3 or 4 for placement.
              String err = checkConcurrencyName(value);
              if (err == null) {
                final IXASTNode parent = tag.getParent();
                // If the tag's parent is not a Javadoc node, the placement check is skipped and no
                // error is reported.
                if (parent != null && parent.getNodeType() == IXASTNode.JAVADOC) {
                  err = checkIsConcurrencyTagInMethod((IXJavadoc) parent);
                }
              }
              if (err != null) {
                errors.add(err);
              }
            }
          }
        }
        return errors;
      }

      private String checkConcurrencyName(String tag_name) {
        String error = null;
        // A tag with no value is reported with message 1 and a null argument.
        if (tag_name == null) {
          error = getErrorMessage(1, tag_name);
        }
        else {
          // Trimming plus case-insensitive matching accepts, for example, " guarded " as GUARDED;
          // any other word, such as "parallel", gets message 1 with the trimmed word.
          tag_name = tag_name.trim();
          if (SPECIAL_NAME.equalsIgnoreCase(tag_name)) {
            _concurrency = SPECIAL_NAME;
          }
          else if (SEQUENTIAL.equalsIgnoreCase(tag_name)) {
            _concurrency = SEQUENTIAL;
          }
          else if (CONCURRENT.equalsIgnoreCase(tag_name)) {
            _concurrency = CONCURRENT;
          }
          else if (GUARDED.equalsIgnoreCase(tag_name)) {
            _concurrency = GUARDED;
          }
          else {
            error = getErrorMessage(1, tag_name);
          }
        }
        return error;
      }

      private String checkIsConcurrencyTagInMethod(final IXJavadoc doc) {
        // $none opts out of the placement checks, so it is accepted on any Javadoc, including one
        // on a class or a field.
        if (SPECIAL_NAME.equalsIgnoreCase(_concurrency)) {
          return null;
        }
        final IXASTNode parent = doc.getParent();
        if (parent != null && parent.getNodeType() == IXASTNode.METHOD_DECLARATION) {
          try {
            final IXMethodDeclaration mdecl = (IXMethodDeclaration) parent;
            // A method counts as synchronized if it has the modifier or contains any node of type
            // SYNCHRONIZED_STATEMENT.
            final boolean is_syn = XModifierUtil.isSynchronized(mdecl.getModifiers()) || mdecl.findNodes(new int[] { IXASTNode.SYNCHRONIZED_STATEMENT }).size() > 0;
            // Example: @concurrency SEQUENTIAL on a method declared synchronized, or one whose
            // body holds a synchronized block, yields message 3 with the method name; GUARDED on a
            // method with neither yields message 4.
            if (SEQUENTIAL.equalsIgnoreCase(_concurrency) || CONCURRENT.equalsIgnoreCase(_concurrency)) {
              if (is_syn) {
                return getErrorMessage(3, mdecl.getName().getIdentifier());
              }
            }
            else if (GUARDED.equalsIgnoreCase(_concurrency)) {
              if (!is_syn) {
                return getErrorMessage(4);
              }
            }
          }
          catch (final Exception e) {
            /* Roll up the exception here */
          }
        }
        else {
          // Any keyword other than $none on a Javadoc that is not attached to a method
          // declaration, such as a class comment, gets message 2.
          return getErrorMessage(2);
        }
        return null;
      }
    }

    /** Reports a repeated concurrency tag. */
    private final class CheckJavadoc implements ICheckDbcSyntax {

      private String _concurrency = null;

      /**
       * @see ICheckDbcSyntax#checkDbcSyntax(Node,IXJavadocTag)
       */
      @Override
      public List<String> checkDbcSyntax(final Node node, final IXJavadocTag tag) {
        final List<String> errors = new ArrayList<String>();

        final String err = checkDuplicateConcurrencyTag(tag);
        if (err != null) {
          errors.add(err);
        }
        return errors;
      }

      private String checkDuplicateConcurrencyTag(final IXJavadocTag tag) {
        if (tag != null) {
          final IXJavadocTagType ttype = tag.getType();
          if (ttype != null) {
            final String tag_type = ttype.getType();
            if ("@concurrency".equals(tag_type)) {
              // The second and later @concurrency tags get message 5, whatever their values. A
              // first tag with no value is not recorded, so a tag after it is not counted as a
              // repeat.
              if (_concurrency != null) {
                return getErrorMessage(5);
              }
              final IXJavadocTagValue tvalue = tag.getValue();
              if (tvalue != null) {
                _concurrency = tvalue.getValue();
              }
            }
          }
        }
        return null;
      }
    }

    /** Checks that throws and exception tags name a type. */
    private final class CheckThrowsTag implements ICheckDbcSyntax {

      /**
       * @see ICheckDbcSyntax#checkDbcSyntax(Node,IXJavadocTag)
       */
      @Override
      @SuppressWarnings("unchecked")
      public List<String> checkDbcSyntax(final Node node, final IXJavadocTag tag) {
        final List<String> errors = new ArrayList<String>();
        if (tag != null) {
          final IXJavadocTagType ttype = tag.getType();
          if (ttype != null) {
            final String tag_type = ttype.getType();
            if ("@throws".equals(tag_type) || "@exception".equals(tag_type)) {
              final String err = checkThrowTagSyntax(node, tag);
              if (err != null) {
                errors.add(err);
              }
            }
          }
        }
        return errors;
      }

      private String checkThrowTagSyntax(final Node node, final IXJavadocTag tag) {
        String error = null;
        final IXJavadocTagName tname = tag.getName();
        String tag_name = null;
        if (tname != null) {
          tag_name = tname.getName();
        }
        if (tag_name == null) {
          // A @throws or @exception tag with no name gets message 6.
          error = getErrorMessage(6);
        } else if (!SPECIAL_NAME.equalsIgnoreCase(tag_name)) {
          // The cache lives on the compilation unit head node and is keyed by the name's text, so
          // each distinct name is resolved once per file and the result is shared by every Javadoc
          // in that file.
          final Node head_node = node.getHeadNode();
          HashMap<String, Boolean> map = (HashMap<String, Boolean>) head_node.getAttribute(THROWS_TABLE);
          // The first lookup in a file creates the map; it is stored on the head node below.
          if (map == null) {
            map = new HashMap<String, Boolean>();
          }
          Boolean bool = map.get(tag_name);
          // Start from false, so a tag with no name reference, or with a binding whose kind is not
          // TYPE, is reported. When the name reference is null, the result is not stored, and the
          // name is resolved again next time.
          if (bool == null) {
            bool = false;
            final IXName nref = tname.getNameRef();
            if (nref != null) {
              final IXBinding b = nref.resolveBinding();
              if (!isNullBinding(b)) {
                // Only a binding of kind TYPE counts; a name that resolves to anything else, or to
                // nothing, is cached as false and reported.
                if (b.getKind() == IXBinding.TYPE) {
                  bool = true;
                }
              }
              map.put(tag_name, bool);
            }
            head_node.setAttribute(THROWS_TABLE, map);
          }
          if (bool != null && !bool) {
            // Message 7 carries the name, for example FooError for "@throws FooError" when
            // FooError names no type.
            error = getErrorMessage(7, tag_name);
          }
        }
        return error;
      }
    }
  }

  /** Interface of checking javadoc * */
  private static interface ICheckDbcSyntax {
    /**
     * Returns the messages for one tag; the caller treats null and an empty list alike as no
     * error.
     */
    public List<String> checkDbcSyntax(Node node, IXJavadocTag tag);
  }

}
