/*
 * Finds local variables, declared in a method or initializer, whose declaration sits in a wider
 * block than their uses need. getUsageScopeTable goes through the local-variable names that
 * getNodes returns for the area. Using getPossibleScope, getUsageScope and promoteScope, it widens
 * one stored scope per variable key until that scope covers the later uses.
 * LocalVariableError.getErrors then compares each declaration's own scope with that stored scope
 * through compare, which relates nodes only by their source character ranges. A strictly wider
 * declaration scope is reported at the keyword of the inner statement, unless the initializer
 * could change meaning when moved. A declaration starting at the same place as the usage scope
 * goes to ScopeData instead, which reports it when a whole nested statement lies between the
 * declaration and its first use.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DVCU - Each local variable should be defined in the deepest block that encloses all of its uses.
 */

public class DVCU extends JavaRule
{
  // Constants
	// -----------------------------------------------------------------------------------
  static final int[] NODE_TYPES =
  {
    IXASTNode.METHOD_DECLARATION,
    IXASTNode.INITIALIZER,
  };


  /**
   * Results of compare. OUTTER means the first node encloses the second. INVALID covers both a
   * null argument and two ranges that overlap without nesting.
   */
  private static final int INVALID = -1;
  private static final int SAME = 0;
  private static final int INNER = 1;
  private static final int OUTTER = 2;
  private static final int PARALLEL = 3;

  /**
   * Constructor
   *
   * @param ruleTemplate the template that we use to produce rules
   */
  public DVCU(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * Attaches the LocalVariableError display to the head node; every finding of this rule comes
   * from its getErrors.
   */
  protected void build(Node head_node)
  {
    head_node.setErrorDisplay(new LocalVariableError());
  }

  protected int[] getHeadNodeTypes()
  {
    // getErrors reuses the same array as the set of enclosing types, to skip declarations owned by
    // a nested method or initializer.
    return NODE_TYPES;
  }

  /**
   * Maps each variable key from getDefinition to a two-element array: [0] is the scope found so
   * far that covers the variable's names, and [1] is the usage that last set it. Fields and names
   * without a variable binding are ignored. The first name met for each key is only recorded in
   * total, and only later names go through setIdealScope. So a variable whose name occurs once in
   * the area gets no entry.
   */
  final Hashtable<String, IXASTNode[]> getUsageScopeTable(IXASTNode area)
  {
    Collection<IXASTNode> nodes = getNodes(new int[] { IXASTNode.SIMPLE_NAME }, null, area);

    Hashtable<String, IXASTNode[]> usage_table = new Hashtable<String, IXASTNode[]>();
    Set<String> total = new HashSet<String>();

    for (IXASTNode node : nodes) {
      IXSimpleName simple_name = (IXSimpleName) node;
      IXBinding b = simple_name.resolveBinding();
      if (isNullBinding(b)) {
        continue;
      }
      int kind = b.getKind();
      if (kind != IXBinding.VARIABLE) {
        continue;
      }
      IXVariableBinding vb = (IXVariableBinding) b;
      if (vb.isField()) {
        continue;
      }

      // The key is the name, prefixed with the declaring class when one resolves, so two locals of
      // the same name and class in one area share a single entry.
      String def = getDefinition(vb);
      if (total.contains(def)) {
        setIdealScope(usage_table, simple_name, def, area);
      }

      total.add(def);
    }

    return usage_table;
  }

  /**
   * End positions are inclusive (start + length - 1). Example: s1 spanning 10..50 and s2 spanning
   * 20..30 give OUTTER, and swapped they give INNER. Ranges 10..15 and 20..30 give PARALLEL, while
   * 10..25 and 20..30 overlap without nesting and give INVALID.
   */
  static int compare(IXASTNode s1, IXASTNode s2)
  {
    if (s1 == null || s2 == null) {
      return INVALID;
    }

    final int sp1 = s1.getStartPosition();
    final int ep1 = sp1 + s1.getLength() - 1;
    final int sp2 = s2.getStartPosition();
    final int ep2 = sp2 + s2.getLength() - 1;
    // Equal starts count as SAME whatever the lengths, so two nested nodes that begin at the same
    // character are treated as one scope.
    if (sp1 == sp2) {
      return SAME;
    }

    if (sp1 < sp2 && ep1 >= ep2) {
      return OUTTER;
    }

    if (sp2 < sp1 && ep2 >= ep1) {
      return INNER;
    }

    if (ep1 >= sp2 && ep2 >= sp1) {
      return INVALID; // Partially within.
    }

    return PARALLEL;
  }

  /**
   * A null binding gives ""; otherwise the variable name, prefixed by the declaring type's
   * qualified name and a colon when that type binding is not null.
   */
  static String getDefinition(IXVariableBinding vb)
  {
    if (vb == null) {
      return "";
    }

    String def = vb.getName();
    final IXTypeBinding tb = vb.getDeclaringClass();

    if (!isNullBinding(tb)) {
      def = tb.getQualifiedName() + ':' + def;
    }

    return def;
  }

  /**
   * Climbs from usage and returns the first enclosing loop, switch, if or try statement. If a
   * method declaration or initializer is met first, that boundary is returned, and null comes back
   * when neither is found. With is_decl set, a declaration inside the initializer list of the
   * first for statement reached yields null, so such loop variables are never checked.
   */
  static final IXASTNode getPossibleScope(IXASTNode usage, final boolean is_decl)
  {
    if (usage == null) {
      return null;
    }

    IXASTNode scope = null;
    IXASTNode current = usage;
    while (current != null) {
      if (isReachBoundary(current)) {
        scope = current;
        break;
      }

      if (is_decl && (current.getNodeType() == IXASTNode.FOR_STATEMENT)) {
        IXForStatement forstat = (IXForStatement) current;
        List<IXExpression> init = forstat.initializers();
        if (init.size() > 0) {
          IXASTNode first = init.get(0);
          IXASTNode last = init.get(init.size() - 1);

          // The initializer span runs from the first initializer's start to the last one's
          // inclusive end, so `for (int i = 0, j = 1; ...)` covers both fragments.
          int sp = first.getStartPosition();
          int ep = last.getStartPosition() + last.getLength() - 1;

          if (isInside(sp, ep, usage)) {
            return null;
          }
        }
      }

      final int nodeType = current.getNodeType();
      if (nodeType == IXASTNode.ENHANCED_FOR_STATEMENT || nodeType == IXASTNode.FOR_STATEMENT
        || nodeType == IXASTNode.WHILE_STATEMENT || nodeType == IXASTNode.DO_STATEMENT
        || nodeType == IXASTNode.SWITCH_STATEMENT
        || nodeType == IXASTNode.IF_STATEMENT
        || nodeType == IXASTNode.TRY_STATEMENT) {
        return current;
      }

      current = current.getParent();
    }

    return scope;
  }

  /**
   * Narrows a candidate scope to the block that actually holds usage. For an if or try it
   * delegates to the branch helpers, which may return null. A declaration fragment inside a loop
   * maps to the loop body, and a for statement with no enclosing loop found maps to its body.
   * Otherwise the walk climbs, passing while, do or switch statements reached by a plain name,
   * until a method or initializer boundary, which is returned as is.
   */
  static IXASTNode getUsageScope(IXASTNode scope, IXASTNode usage)
  {
    if (scope == null || usage == null) {
      return null;
    }

    while (scope != null) {
      final int nodeType = scope.getNodeType();

      if (nodeType == IXASTNode.IF_STATEMENT) {
        return checkIfStatement((IXIfStatement) scope, usage);
      }

      if (nodeType == IXASTNode.TRY_STATEMENT) {
        return getTryStatementScope((IXTryStatement) scope, usage);
      }

      // Only declaration fragments inside a loop map to the loop body. Plain name usages keep
      // climbing.
      if (usage.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
        // A fragment declared inside a while body, for example, maps to that body rather than to
        // the block around the while.
        for (int element : IXNodeType.LOOPS) {
          if (nodeType == element && RulesUtil.isWithinNode(usage, scope)) {
            return RulesUtil.getBody(scope);
          }
        }
      }

      if (nodeType == IXASTNode.FOR_STATEMENT
        && scope.getEnclosingNode(IXNodeType.LOOPS) == null) {
        return ((IXForStatement) scope).getBody();
      }

      if (isReachBoundary(scope)) {
        return scope;
      }

      scope = scope.getParent();
    }

    return null;
  }

  /**
   * A usage in the then or else branch maps to that branch. A usage in the condition climbs past
   * else-if links to the first if that is not an else-if, and is scoped just outside that chain.
   * Usages in neither place give null.
   */
  private static IXASTNode checkIfStatement(final IXIfStatement ifstat, IXASTNode usage)
  {
    IXASTNode scope = getIfStatementScope(ifstat, usage);

    if (scope == null && ifstat != null) { // Check in the expression.
      final IXExpression ifexp = ifstat.getExpression();
      if (isInside(ifexp, usage)) {
        IXIfStatement elseif = ifstat;
        IXASTNode parent = elseif;
        while (parent != null) {
          if (parent.getNodeType() == -125) {
            parent = parent.getParent();

            continue;
          }

          if (parent.getNodeType() != IXASTNode.IF_STATEMENT) {
            break;
          }

          IXIfStatement ifs = (IXIfStatement) parent;
          if (ifs.isElseIfStatement()) {
            parent = parent.getParent();
          }
          else {
            break;
          }
        }

        if (parent != null) {
          if (parent.getNodeType() == IXASTNode.IF_STATEMENT) {
            IXASTNode outer = parent.getParent();
            // When the chain head sits directly under another if, the scope is the branch of that
            // outer if holding the chain; otherwise it is the head's parent.
            if (outer != null && outer.getNodeType() == IXASTNode.IF_STATEMENT) {
              scope = getIfStatementScope((IXIfStatement) outer, parent);
            }
            else {
              scope = outer;
            }
          }
          else {
            scope = parent;
          }
        }
      }
    }

    return scope;
  }

  /**
   * The then branch is tested first, then the else body, which isSameScope treats as possibly
   * being a nested if.
   */
  private static IXASTNode getIfStatementScope(final IXIfStatement ifstat, IXASTNode usage)
  {
    if (ifstat == null || usage == null) {
      return null;
    }
    else {
      IXASTNode scope = null;
      IXStatement then_stat = ifstat.getThenStatement();
      if (isInside(then_stat, usage)) {
        scope = then_stat;
      }
      else {
        IXStatement elsestat = ifstat.getElseStatementBody();
        if (isInside(elsestat, usage)) {
          scope = elsestat;
        }
      }

      return scope;
    }
  }

  /**
   * Tests the try body, then the finally body, then each catch body in order, and returns the
   * first that contains usage. A usage elsewhere in the statement, such as a catch parameter,
   * gives null.
   */
  @SuppressWarnings("unchecked")
  private static IXASTNode getTryStatementScope(final IXTryStatement trystat, IXASTNode usage)
  {
    if (usage == null) {
      return null;
    }

    IXASTNode scope = null;
    IXBlock try_block = trystat.getBody();
    if (isInside(try_block, usage)) {
      scope = try_block;
    }
    else {
      // Without a finally clause finally_block stays null, which isInside rejects.
      IXBlock finally_block = (trystat.getOptionalFinallyBlock() == null) ? null : trystat
        .getOptionalFinallyBlock().getBody();
      if (isInside(finally_block, usage)) {
        scope = finally_block;
      }
      else {
        List<IXCatchClause> ccs = trystat.catchClauses();
        Iterator<IXCatchClause> iter = ccs.iterator();
        while (iter.hasNext()) {
          IXCatchClause cc = iter.next();
          IXBlock catch_block = cc.getBody();
          if (isInside(catch_block, usage)) {
            scope = catch_block;
            break;
          }
        }
      }
    }

    return scope;
  }

  /**
   * Inclusive containment: usage must lie wholly within scope_sp..scope_ep. A negative start, an
   * end before the start, or a null usage gives false. Example: range 100..200 holds usage
   * 150..160 but not 190..205.
   */
  private static boolean isInside(final int scope_sp, final int scope_ep, IXASTNode usage)
  {
    if (usage == null || scope_sp < 0 || scope_ep < scope_sp) {
      return false;
    }

    final int usage_sp = usage.getStartPosition();
    final int usage_ep = usage_sp + usage.getLength() - 1;

    if (scope_sp <= usage_sp && usage_ep <= scope_ep) {
      return true;
    }

    return false;
  }

  /**
   * Turns the node into its inclusive range and defers to the range form; a null node never
   * contains anything.
   */
  private static boolean isInside(IXASTNode scope, IXASTNode usage)
  {
    if (scope == null) {
      return false;
    }

    final int scope_sp = scope.getStartPosition();
    final int scope_ep = scope_sp + scope.getLength() - 1;

    return isInside(scope_sp, scope_ep, usage);
  }

  /**
   * Method declarations and initializers stop every upward walk in this class; a null node also
   * counts as a boundary.
   */
  private static boolean isReachBoundary(IXASTNode scope)
  {
    if (scope == null) {
      return true;
    }
    else if (scope.getNodeType() == IXASTNode.METHOD_DECLARATION
      || scope.getNodeType() == IXASTNode.INITIALIZER) {

      return true;
    }

    return false;
  }

  /**
   * Tells whether two usages under outer_scope fall in the same branch. For an if, both in the
   * then branch is true and a split is false. When neither is in the then branch, the else body is
   * tried, unrolling at most one else-if level. For a try, the try, finally and catch bodies are
   * checked in turn: the first body holding both gives true, and the first holding only one gives
   * false. Any other node type counts as one scope.
   */
  private static boolean isSameScope(IXASTNode outer_scope, IXASTNode usage1, IXASTNode usage2)
  {
    if (outer_scope == null || usage1 == null || usage2 == null) {
      return false;
    }
    else if (outer_scope.getNodeType() == IXASTNode.IF_STATEMENT) {
      final IXIfStatement ifstat = (IXIfStatement) outer_scope;
      IXStatement stat = ifstat.getThenStatement();
      boolean b1 = isInside(stat, usage1);
      boolean b2 = isInside(stat, usage2);

      if (b1 && b2) {
        return true;
      }
      else if (!b1 && !b2) {
        stat = ifstat.getElseStatementBody();
        if (stat != null) {
          if (stat.getNodeType() == IXASTNode.IF_STATEMENT) {
            final IXIfStatement elseif = (IXIfStatement) stat;
            stat = elseif.getThenStatement();
            b1 = isInside(stat, usage1);
            b2 = isInside(stat, usage2);

            if (b1 && b2) {
              return true;
            }
            else if (b1 || b2) {
              return false;
            }

            stat = elseif.getElseStatementBody();
          }

          if (stat != null) {
            b1 = isInside(stat, usage1);
            b2 = isInside(stat, usage2);

            if (b1 && b2) {
              return true;
            }
          }
        }

        return false;
      }

      return false;
    }
    else if (outer_scope.getNodeType() == IXASTNode.TRY_STATEMENT) {
      final IXTryStatement trystat = (IXTryStatement) outer_scope;
      IXASTNode blk = trystat.getBody();
      boolean b1 = isInside(blk, usage1);
      boolean b2 = isInside(blk, usage2);

      if (b1 && b2) {
        return true;
      }
      else if (!b1 && !b2) {
        blk = (trystat.getOptionalFinallyBlock() == null) ? null : trystat.getOptionalFinallyBlock()
                                                                          .getBody();
        if (blk != null) {
          b1 = isInside(blk, usage1);
          b2 = isInside(blk, usage2);

          if (b1 && b2) {
            return true;
          }
          else if (b1 || b2) {
            return false;
          }
        }

        List<IXCatchClause> ccs = trystat.catchClauses();
        Iterator<IXCatchClause> iter = ccs.iterator();
        while (iter.hasNext()) {
          IXCatchClause cc = iter.next();
          blk = cc.getBody();
          b1 = isInside(blk, usage1);
          b2 = isInside(blk, usage2);

          if (b1 && b2) {
            return true;
          }
          else if (b1 || b2) {
            return false;
          }
        }

        return false;
      }

      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Finds the deepest common ancestor under which both usages resolve to one scope. Each scope's
   * parent chain is collected innermost first and capped at area. Nodes are then matched across
   * the chains by start position. The first match in the longer chain is returned when
   * getUsageScope gives it the same scope for both usages and isSameScope agrees. Null means no
   * such ancestor up to area.
   */
  private static IXASTNode promoteScope(IXASTNode scope1, IXASTNode usage1, IXASTNode scope2, IXASTNode usage2, IXASTNode area)
  {
    if (scope1 == null || scope2 == null || usage1 == null || usage2 == null) {
      return null;
    }

    List<IXASTNode> list1 = new ArrayList<IXASTNode>();
    List<IXASTNode> list2 = new ArrayList<IXASTNode>();
    // Both chains grow in step; a chain stops after adding area or on reaching the root.
    while (scope1 != null || scope2 != null) {
      if (scope1 != null) {
        list1.add(scope1);
        scope1 = (scope1.equals(area)) ? null : scope1.getParent();
      }

      if (scope2 != null) {
        list2.add(scope2);
        scope2 = (scope2.equals(area)) ? null : scope2.getParent();
      }
    }

    List<IXASTNode> longer = list1;
    List<IXASTNode> shorter = list2;
    if (list2.size() > list1.size()) {
      longer = list2;
      shorter = list1;
    }

    Iterator<IXASTNode> iter = longer.iterator();
    while (iter.hasNext()) {
      IXASTNode n1 = iter.next();
      int sp1 = n1.getStartPosition();
      Iterator<IXASTNode> iter2 = shorter.iterator();
      while (iter2.hasNext()) {
        IXASTNode n2 = iter2.next();
        int sp2 = n2.getStartPosition();
        // Equal start positions stand in for node identity here; the node returned is n1, from the
        // longer chain.
        if (sp1 == sp2) {
          IXASTNode s1 = getUsageScope(n1, usage1);
          IXASTNode s2 = getUsageScope(n1, usage2);

          if (s1 != null && s2 != null && s1.equals(s2)
            && isSameScope(s1, usage1, usage2)) {
            return n1;
          }
        }
      }
    }

    return null;
  }

  /**
   * Folds one more usage into the entry for def, using the scope from getPossibleScope refined by
   * getUsageScope. A first entry is stored directly, and an enclosing scope (OUTTER) replaces the
   * stored one. A disjoint scope (PARALLEL) is replaced by promoteScope's ancestor when there is
   * one. SAME, INNER and INVALID leave the entry unchanged, so the stored scope only widens.
   * Example: uses in the then block and the else block of one if are disjoint, and promotion
   * yields the block enclosing that if.
   */
  private static void setIdealScope(Map<String, IXASTNode[]> usage_table, IXASTNode usage, String def, IXASTNode area)
  {
    if (usage_table == null || usage == null) {
      return;
    }

    IXASTNode current_scope = getPossibleScope(usage, false);
    if (current_scope == null) {
      return;
    }

    current_scope = getUsageScope(current_scope, usage);

    IXASTNode[] store_usage = usage_table.get(def);
    IXASTNode[] new_set = null;

    if (store_usage == null) {
      new_set = new IXASTNode[] { current_scope, usage };
    }
    else {
      final int compare_index = compare(current_scope, store_usage[0]);

      if (compare_index == OUTTER) {
        new_set = new IXASTNode[] { current_scope, usage };
      }
      else if (compare_index == PARALLEL) {
        IXASTNode scope =
          promoteScope(current_scope, usage, store_usage[0], store_usage[1], area);
        if (scope != null) {
          new_set = new IXASTNode[] { scope, usage };
        }
      }
    }

    if (new_set != null) {
      usage_table.put(def, new_set);
    }
  }

  /**
   * Produces the findings for one head node by combining the usage table with each declaration's
   * own scope.
   */
  private final class LocalVariableError implements IJavaErrorDisplay
  {
    /**
     * The division and remainder symbols set hasDiv. LENGTH marks array-length reads, which
     * disqualify an initializer.
     */
    private static final String DIV = "/";
    private static final String DIV_EQUALS = "/=";
    private static final String MOD = "%";
    private static final String LENGTH = "length";

    /**
     * Checks each variable declaration fragment owned directly by the head node. Fragments whose
     * initializer may have effects or reads fields are skipped. The rest are compared with their
     * usage-table entry and reported at a keyword when their scope is strictly wider, or at the
     * declared name when it is the same scope and ScopeData agrees.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
      throws Exception
    {
      IXASTNode bound_area = node.getCurrentJavaNode();
      IXCompilationUnit cu = bound_area.getXCompilationUnit();
      Map<String, IXASTNode[]> usage = getUsageScopeTable(bound_area);
      if (usage == null) {
    	usage = new Hashtable<String, IXASTNode[]>();
      }
      
      List<JtestError> errors = new ArrayList<JtestError>();  
      Collection<IXASTNode> vars = getNodes(new int[]
      {
			IXASTNode.VARIABLE_DECLARATION_FRAGMENT
		}, null, bound_area);
      
      for (IXASTNode var : vars) {
    	IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) var;
    	
    	// we don't take nested inits into consideration
    	
    	if (!frag.getEnclosingNode(NODE_TYPES).equals(bound_area)) {
    	  continue;
    	}
    	  
		IXExpression init = frag.getInitializer();
				
		boolean hasDiv = false;
		int sp = 0;
		
		if (init != null) {
		  // sp is the first character after the initializer; isInitAssigned later searches from
		  // there up to the usage scope.
		  sp = init.getEndPosition()+1;
		  // Moving a declaration moves its initializer's evaluation. So any call, super call,
		  // object creation, prefix or postfix expression in the initializer exempts the fragment.
		  List<IXQualifiedName> possSideEffects = init.findNodes(new int[] {
			IXASTNode.METHOD_INVOCATION,
			IXASTNode.SUPER_METHOD_INVOCATION,
			IXASTNode.CLASS_INSTANCE_CREATION,
			IXASTNode.PREFIX_EXPRESSION,
			IXASTNode.POSTFIX_EXPRESSION
		  });
		  
		  // Array length reads are appended to the same list, so they exempt the fragment as well.
		  addArrayLength(init, possSideEffects);		  
		  
		  if (possSideEffects.size() != 0) {
		    continue;
		  }
		  
		  boolean foundField = false;
		  // A field read in the initializer also exempts the fragment; names inside an anonymous
		  // class that lies within this fragment are ignored for that test.
		  List<IXSimpleName> sns = init.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
		  
		  for (int j = 0; j < sns.size(); j++) {
		    IXSimpleName sn = sns.get(j);
		    IXAnonymousClassDeclaration anonClassDecl =
		      sn.getEnclosingNode(IXASTNode.ANONYMOUS_CLASS_DECLARATION);
        
		    if (anonClassDecl != null && RulesUtil.isWithinNode(anonClassDecl, frag)) {
		      continue;
		    }
		    
		    IXBinding bind = sn.resolveBinding();
            if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) {
              continue;
            }
            IXVariableBinding var_bind = (IXVariableBinding) bind;
            if (var_bind.isField()) {
              foundField = true;
              break;
            }
		  }
		  
		  if (foundField) {
		    continue;
		  }
		  
		  // Only operator nodes of this type code are scanned. A "/", "/=" or "%" among them sets
		  // hasDiv, which later makes getError drop findings whose usage scope sits directly under
		  // a try statement.
		  List<IXOperator> operators = init.findNodes(new int[] { -112 });
		  for (Iterator<IXOperator> iter = operators.iterator();iter.hasNext();) {
		    IXOperator oper = iter.next();
		    final String symb = oper.getSymbol();
		    
		    if (DIV.equals(symb) || DIV_EQUALS.equals(symb)
		    	|| MOD.equals(symb)) {
		      hasDiv = true;
		    }
		  }
		}

		// Declarations in a for initializer list, or with no boundary above them, are dropped
		// here; getUsageScope then narrows to the branch or body holding the declaration.
		IXASTNode  decl_scope = getPossibleScope(frag, true);
		if (decl_scope == null) {
		  continue;
		}
		
		decl_scope = getUsageScope(decl_scope, frag);
		if (decl_scope == null) {
		  continue;
		}
		
		IXVariableBinding vb = frag.resolveBinding();
		final String def = getDefinition(vb);
		
		// No entry means no later occurrence of the name produced a scope, so there is nothing to
		// compare.
		IXASTNode[] usage_scope = usage.get(def);		
		if (usage_scope == null) {
		  continue;
		}
		
		// If a loop inside the declaration scope writes the variable, the usage scope becomes that
		// loop's body, so the finding targets the loop and not a block inside it. The write goes
		// into the table's own array, so later fragments with the same key see the changed scope.
		IXASTNode loop = getLoopSideEffect(usage_scope, decl_scope, vb);
		if (loop != null) {
			usage_scope[0] = RulesUtil.getBody(loop);
		}
		
		// OUTTER means the declaration's block strictly encloses the block covering the uses.
		// Example: a declaration in the method body, whose later uses all lie in one branch of an
		// if, gives the method declaration against the then block.
		final int compare_index = compare(decl_scope, usage_scope[0]);		
		if(compare_index == OUTTER) {
		  if (init != null) {
		    // When the uses lie in a different method, such as one of a local or anonymous class,
		    // the finding is dropped. This happens if the initializer reads a variable declared in
		    // a method other than the one holding the uses.
		    if (bound_area.getNodeType() == IXASTNode.METHOD_DECLARATION) {
		      IXMethodDeclaration enclDecl = 
		        usage_scope[0].getEnclosingNode(IXASTNode.METHOD_DECLARATION);
		      
		      if (enclDecl != null && !enclDecl.equals(bound_area) && 
		  		  containsVarFromOuterMeth(enclDecl.resolveBinding(), init)) {
		        continue;
		      }
		    }
		    
		    // The search starts after the initializer and has length ep - sp - 1, ending before
		    // the usage scope. Example: an initializer ending at 99 and a scope starting at 150
		    // give sp 100 and length 49. A write there to any variable the initializer names means
		    // a moved initializer would read another value, so the fragment is skipped.
		    int ep = usage_scope[0].getStartPosition();
		    int len = ep-sp-1;		    
		    List<IXSimpleName> simpNames = init.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
		    if (isInitAssigned(simpNames, cu, sp, len)) {
		      continue;
		    }
		  }		  
		  
		  // getError can still return null, for example for a same-named lambda parameter or a
		  // division under a try.
		  JtestError error = getError(bound_area, usage_scope[0], usage_scope[1], frag, hasDiv);
          errors.add(error);
		}
		else if (compare_index == SAME && !isNullBinding(vb)) {
		  if (init != null) {
		    List<IXSimpleName> names = init.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
		    if (!names.isEmpty()) {
		      continue;
		    }
		  }

		  ScopeData scopeData = new ScopeData(decl_scope);		  
		  // refs keeps only names bound to this variable; canBeMoved ignores the declared name if
		  // it is among them.
		  List<IXSimpleName> refs = decl_scope.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
		  
		  for (Iterator<IXSimpleName> iter = refs.iterator(); iter.hasNext();) {
			IXSimpleName name = iter.next();
			IXVariableBinding varBind = RulesUtil.getVariableBinding(name);
			if (isNullBinding(varBind) || !varBind.equals(vb)) {
			  iter.remove();
			}
		  }
		  
		  if (scopeData.canBeMoved(frag, refs)) {
		    IXSimpleName name = frag.getName();
		    JtestError error = new JtestError(getPosition(name),
				getErrorMessage(3,
				vb.getName()));
			errors.add(error);
		  }
		}
      }
      
      return toJtestErrorArray(errors);
    }
    
    /**
     * Appends to sideEffects each qualified name ending in length whose qualifier resolves to an
     * array-typed variable; other length names are left out.
     */
    private void addArrayLength(IXExpression init, List<IXQualifiedName> sideEffects) {
      List<IXQualifiedName> qns = init.findNodes(new int[] { IXASTNode.QUALIFIED_NAME });
      int size = qns.size();
      for (int i = 0; i < size; i++) {
        IXQualifiedName qn = qns.get(i);
        IXSimpleName sn = qn.getName();
        if (LENGTH.equals(sn.getIdentifier())) {
          IXName qual = qn.getQualifier();
          IXBinding bind = qual.resolveBinding();
          if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) {
            continue;
          }
          IXTypeBinding type = ((IXVariableBinding) bind).getType();
          if (type.isArray()) {
            sideEffects.add(qn);
          }
        }
      }
    }
    
	/**
	 * Tells whether the variable used at sn could be declared in forStmt's initializer list. Names
	 * that are not simple, or that are not variables, give true. A declaring initializer must have
	 * exactly the variable's type, and a list with no declaration must assign only to that
	 * variable. Example: `for (int k = 0; ...)` accepts an int variable, while `for (i = 0, j = 0;
	 * ...)` rejects i.
	 */
	private boolean canBeMovedIntoForStatement(IXASTNode sn, IXForStatement forStmt) {
      if (sn.getNodeType() != IXASTNode.SIMPLE_NAME) {
        return true;  // not applicable
      }
      IXBinding bind = ((IXSimpleName) sn).resolveBinding();
      if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) {
        return true;  // not applicable
      }
      IXVariableBinding vbind = (IXVariableBinding) bind;
      List<IXExpression> inits = forStmt.initializers();
      int size = inits.size();      
      boolean hasVarDecl = false;
      for (int i = 0; i < size; i++) {
        IXExpression init = inits.get(i);
        if (init.getNodeType() == IXASTNode.VARIABLE_DECLARATION_EXPRESSION) {
          hasVarDecl = true;
          IXVariableDeclarationExpression vde = (IXVariableDeclarationExpression) init;
          IXType type = vde.getType();
          IXTypeBinding tbind = type.resolveBinding();
          if (!vbind.getType().equals(tbind)) {
            return false;
          }          
        }
      }      
      if (size > 0 && !hasVarDecl && !isAssignmentToSame(vbind, inits)) {
        return false;
      }      
      return true;
    }    
    
    /**
     * True when some name in names resolves to the same binding as sn; an unresolved sn never
     * matches.
     */
    private boolean contains(List<IXSimpleName> names, IXSimpleName sn) {
      IXBinding b = sn.resolveBinding();
      
      if (isNullBinding(b)) {
    	return false;  
      }
      
      for (IXSimpleName currName : names) {
    	IXBinding b2 = currName.resolveBinding();
    	if (b.equals(b2)) {
    	  return true;
    	} 
      }
      
      return false;
    }
    
    /**
     * True when init names a variable whose declaring method resolves and differs from usageMeth.
     * Variables without a declaring method, fields included, are ignored, and a null init or
     * unresolved usageMeth gives false.
     */
    private boolean containsVarFromOuterMeth(IXMethodBinding usageMeth, IXExpression init) {
      if (init == null || isNullBinding(usageMeth)) {
        return false;
      }
      List<IXSimpleName> simpNames = init.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      for (IXSimpleName sn : simpNames) {
        IXBinding b = sn.resolveBinding();
        if (isNullBinding(b) || b.getKind() != IXBinding.VARIABLE) {
          continue;
        }
        IXVariableBinding vbind = (IXVariableBinding) b;
        IXMethodBinding mbind = vbind.getDeclaringMethod();
        if (isNullBinding(mbind) || vbind.getDeclaringMethod() == null ||  
            vbind.getDeclaringMethod().equals(usageMeth)) {
          continue;
        }
        return true;
      }
      return false;
    }
    
    /**
     * Builds the finding with message 1 anchored at a keyword, or returns null. The keyword
     * normally comes from scope's parent through getKeyword, such as the if keyword when scope is
     * a then branch. A for parent that could declare the variable in its initializer list uses
     * message 2 and the for keyword instead. A try parent with hasDiv, or a parent with no
     * keyword, gives null.
     */
    private JtestError getError(IXASTNode bound, IXASTNode scope,
      IXASTNode usage_name, IXVariableDeclarationFragment frag, boolean hasDiv)
    {
      if (scope == null ||  bound == null || usage_name == null) {
        return null;
      }

      JtestError error = null;
      IXASTNode parent = scope.getParent();
      if (parent == null) {
    	return null;
      }
        
      IXASTNode tmp;
      // Only the nearest enclosing lambda is examined, and only its parameters that are variable
      // declarations.
      for (tmp = parent;tmp != null;tmp  = tmp.getParent()) {
    	if (tmp instanceof IXLambdaExpression) {
    	  break;
    	}  
      }
      
      if (tmp != null) {
    	IXLambdaExpression lambdaExpr = (IXLambdaExpression) tmp;
    	List parameters = lambdaExpr.parameters();
    	for (Iterator iterator = parameters.iterator();iterator.hasNext();) {
    	  Object parameter = iterator.next();
    	  if (parameter instanceof IXVariableDeclaration) {
    		IXVariableDeclaration param = (IXVariableDeclaration) parameter;
    		// we don't want to mix a proper parameter with local variable
    		if (param.getName().getIdentifier().equals(frag.getName().getIdentifier())) {
              return null;
            }
    	  }
        }
      }
      
      final int type = parent.getNodeType();
      IXSyntaxKeyword keyword = getKeyword(parent);
      int errNum = 1;
      if (type == IXASTNode.TRY_STATEMENT) {
        if (hasDiv) {  // special handling of try statements
          return null;
        }
      }
      else if (type == IXASTNode.FOR_STATEMENT) {
        if (canBeMovedIntoForStatement(usage_name, (IXForStatement) parent)) {
          errNum = 2;
          IXForStatement forStmt = (IXForStatement) parent;
          keyword = forStmt.getForKeyword();
        }
        else {
          // The nearest enclosing node of these kinds supplies the keyword only when the
          // declaration lies outside it. Otherwise getKeyword of the for statement, which is null,
          // remains and no finding is made.
          IXASTNode enclNode = parent.getEnclosingNode(new int[] {
            IXASTNode.IF_STATEMENT,
            -125,
            IXASTNode.TRY_STATEMENT,
            IXASTNode.CATCH_CLAUSE,
            -126
          });
          if (enclNode != null && !RulesUtil.isWithinNode(frag, enclNode)) {
            keyword = getKeyword(enclNode);
          }
        }
      }

      if (keyword != null) {
        error = new JtestError(getPosition(keyword),
          getErrorMessage(errNum, 
            usage_name.toString(),
            keyword.getKeyword()));
      }  
      
      return error;      
    }
    
    /**
     * Returns the keyword token for if, try and catch nodes and for the two further listed kinds.
     * Every other type, loops included, gives null, which makes getError drop the finding.
     */
    private IXSyntaxKeyword getKeyword(IXASTNode node) {
      int nodeType = node.getNodeType();
      
      if (nodeType == IXASTNode.IF_STATEMENT) {
        return ((IXIfStatement) node).getIfKeyword();
      }
      else if (nodeType == -125) {
        return ((IXElseStatement) node).getElseKeyword();
      }
      else if (nodeType == IXASTNode.TRY_STATEMENT) {
        return ((IXTryStatement) node).getTryKeyword();
      }
      else if (nodeType == IXASTNode.CATCH_CLAUSE) {
        return ((IXCatchClause) node).getCatchKeyword();
      }
      else if (nodeType == -126) {
        return ((IXFinallyBlock) node).getFinallyKeyword();
      }
      else {
        return null;
      }
    }

    /**
     * Starts from the loop itself when the usage scope has type BLOCK and its parent is a for,
     * while, do or similar loop. It then climbs to the outermost enclosing loop that still lies
     * within declScope. That loop is returned only if it writes the variable; otherwise, or when
     * no loop qualifies, the result is null.
     */
    private IXASTNode getLoopSideEffect(IXASTNode[] usage_scope, IXASTNode declScope, IXVariableBinding vbind) {
      IXASTNode usageScope = usage_scope[0];
      if (usageScope == null) {
        return null;
      }
      
      if (usageScope.getNodeType() == IXASTNode.BLOCK) {
        IXASTNode parent = usageScope.getParent();
        
        final int nodeType = parent.getNodeType();
        if (nodeType == IXASTNode.FOR_STATEMENT || nodeType == IXASTNode.ENHANCED_FOR_STATEMENT
          || nodeType == IXASTNode.DO_STATEMENT || nodeType == IXASTNode.WHILE_STATEMENT) {
          
          usageScope = parent;
        }
      }
      
      IXASTNode loop = usageScope.getEnclosingNode(IXNodeType.LOOPS);
      IXASTNode prevLoop = loop;
      boolean hasEnclosingFor = false;
      
      while (loop != null && RulesUtil.isWithinNode(loop, declScope)) {
        hasEnclosingFor = true;
          prevLoop = loop;
          loop = loop.getEnclosingNode(IXNodeType.LOOPS);
      }
      
      if (!hasEnclosingFor) {
        return null;
      }     
      
      List<IXSimpleName> sns = prevLoop.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      int size = sns.size();
      for (int i = 0; i < size; i++) {
        IXSimpleName sn = sns.get(i);
        // Any write to the variable anywhere inside the outermost qualifying loop, nested parts
        // included, counts.
        if (XDomUtil.isVariableWriteAccess(sn)) {
          IXBinding bind = sn.resolveBinding();
          if (isNullBinding(bind)) {
            continue;
          }
          if (bind.equals(vbind)) {
            return prevLoop;
          }
        }
      }
      
      return null;
    }
    
    /**
     * True only when every initializer is an assignment whose target from RulesUtil.getAssignment
     * equals vbind. An empty list also gives true, though the caller only reaches this with a
     * non-empty list.
     */
    private boolean isAssignmentToSame(IXVariableBinding vbind, List<IXExpression> inits) {
      for (int i = 0;i < inits.size();i++) {
        IXExpression expr = inits.get(i);
        Object[] assignInfo = RulesUtil.getAssignment(expr);
      
        boolean isAssignToSame = false;
        if (assignInfo != null && vbind.equals(assignInfo[0])) {
          isAssignToSame = true;
        }
      
        if (!isAssignToSame) {
          return false;
        }
      }
      return true;
    }
    
    /**
     * Searches cu for simple names from sp over len characters and returns true on the first
     * written name that binds like one of names.
     */
    private boolean isInitAssigned(List<IXSimpleName> names, IXCompilationUnit cu, int sp, int len) {
      List<IXSimpleName> possAssigns = XASTNodeUtil.findNodes(cu, sp, len, new int[] {
        IXASTNode.SIMPLE_NAME
      });

      for (Iterator iterator = possAssigns.iterator();iterator.hasNext();) {
    	IXSimpleName sn = (IXSimpleName) iterator.next();
        if (XDomUtil.isVariableWriteAccess(sn)) {
          if (contains(names, sn)) {
            return true;
          }
        }
      }
      
      return false;
    }
  }
  
  /**
   * Records, for one block, the source extent of each top-level compound statement it contains,
   * with if chains and try statements measured to their last part. canBeMoved uses these extents
   * to tell whether a whole nested statement lies between a declaration and its first use.
   */
  private static final class ScopeData
  {
    private static final int[] _SCOPE_NODES = {
	  IXASTNode.IF_STATEMENT,
	  IXASTNode.SWITCH_STATEMENT,
	  IXASTNode.SYNCHRONIZED_STATEMENT,
	  IXASTNode.TRY_STATEMENT,
	  IXASTNode.DO_STATEMENT,
	  IXASTNode.WHILE_STATEMENT,
	  IXASTNode.FOR_STATEMENT,
	  IXASTNode.ENHANCED_FOR_STATEMENT
	};

    private final List<ScopeBoundary> _boundaryList;
    /**
     * Set when any boundary cannot be measured; the loop then stops and canBeMoved always answers
     * false.
     */
    private boolean _isError = false;
    
    @SuppressWarnings("unchecked")
	ScopeData(IXASTNode scope) {
      _boundaryList = new ArrayList<ScopeBoundary>();
      
      List<IXQualifiedName> scopes = scope.findNodes(_SCOPE_NODES);
      Iterator<IXQualifiedName> iter = scopes.iterator();
      while (iter.hasNext()) {
        IXASTNode scopeNode = iter.next();
        
        // A statement is kept only when its nearest enclosing statement of these kinds is the
        // scope itself or none, so nested statements fall within their outer boundary.
        if (scopeNode.getParent() == null || !isTopLevel(scope, scopeNode)) {
          continue;
        }
        ScopeBoundary boundary = null;
        int nodeType = scopeNode.getNodeType();
        if (nodeType == IXASTNode.IF_STATEMENT) {
          IXIfStatement ifStmt = (IXIfStatement) scopeNode;
          // The walk follows else-if links, so the boundary of `if ... else if ... else` ends at
          // the final else.
          IXASTNode last = ifStmt;
          IXElseStatement elseStmt = ifStmt.getOptionalElseStatement();
          while (elseStmt != null) {
            last = elseStmt;
            if (elseStmt.isElseIfStatement()) {
              IXIfStatement nestedIf = (IXIfStatement) elseStmt.getBody();
              elseStmt = nestedIf.getOptionalElseStatement();
            }
            else {
              elseStmt = null;
            }
          }
          boundary = new ScopeBoundary(ifStmt, last);
        }
        else if (nodeType == IXASTNode.TRY_STATEMENT) {
          IXTryStatement tryStmt = (IXTryStatement) scopeNode;
          IXFinallyBlock block = tryStmt.getOptionalFinallyBlock();
          if (block != null) {
            boundary = new ScopeBoundary(tryStmt, block);
          }
          else {
            List<IXCatchClause> catchClauses = tryStmt.catchClauses();
            // Without a finally, the boundary ends at the catch clause with the greatest end; a
            // try with neither yields no boundary and fails the whole object.
            IXASTNode last = getLastNode(catchClauses);
            if (last != null) {
              boundary = new ScopeBoundary(tryStmt, last);
            }
          }
        }
        else {
          // Loops, switch and synchronized statements span only themselves.
          boundary = new ScopeBoundary(scopeNode, scopeNode);
        }
	    if (boundary == null || boundary._isError) {
		  _isError = true;
		  break;
	    }
	    else {
		  _boundaryList.add(boundary);
	    }
      }
    }
    
    /**
     * True when some boundary ends at or after the declaration's start, and the earliest reference
     * other than the declared name starts after that boundary. Example: a declaration at 10, an if
     * chain spanning 20..80 and a first use at 90 give true, while a first use at 50 against that
     * boundary alone gives false. With no other reference firstUsePos stays -1, so the result is
     * false.
     */
    boolean canBeMoved(IXVariableDeclaration varDecl, List<IXSimpleName> references) {
      if (_isError) {
    	return false;  
      }

      IXSimpleName declName = varDecl.getName();
      int firstUsePos = -1;
      for (IXSimpleName name : references) {
        if (declName.equals(name)) {
          continue;
        }
        int sp = name.getStartPosition();
        if (sp == -1) {
          return false;
        }
        if (firstUsePos == -1 || sp < firstUsePos) {
          firstUsePos = sp;
        }
      }      
      int sp = varDecl.getStartPosition();
      if (sp == -1) {
    	return false;  
      }
            
      // movable when the declaration precedes a nested scope and the first use follows it
      for (Iterator iterator = _boundaryList.iterator();iterator.hasNext();) {
    	ScopeBoundary boundary = (ScopeBoundary) iterator.next();
    	if (sp <= boundary._ep) {
    	  if (firstUsePos > boundary._ep) {
    		return true;  
          }
    	}  
      }
      
      return false;
    }

    /**
     * Returns the catch clause with the greatest end position; an empty list, or any clause
     * without a known end (-1), gives null.
     */
    private static IXASTNode getLastNode(List<IXCatchClause> nodes) {
      IXASTNode last = null;
      int ep = -1;
      
      Iterator<IXCatchClause> iter = nodes.iterator();
      while (iter.hasNext()) {
        IXASTNode node = iter.next();
        int ep0 = node.getEndPosition();
        if (ep0 == -1) {
          return null;
        }
        if (ep == -1 || ep0 > ep) {
          last = node;
          ep = ep0;
        }
      }
      
      return last;
    }

    private static boolean isTopLevel(IXASTNode scope, IXASTNode scopeNode)
    {
      IXASTNode encl = scopeNode.getEnclosingNode(_SCOPE_NODES);
      if (encl != null && !encl.equals(scope)) {
        return false;  
      }
      
      return true;
    }
    
    /**
     * Character extent of one top-level statement, from the start of its first node to the end of
     * its last; a -1 on either side marks it unusable.
     */
    private static final class ScopeBoundary
    {
      private final int _sp;
      int _ep;
      boolean _isError;
      
      ScopeBoundary(IXASTNode start, IXASTNode end) {
        _sp = start.getStartPosition();
        _ep = end.getEndPosition();
        
        if (_sp == -1 || _ep == -1) {
          _isError = true;
        }
      }
    }
  }
}
