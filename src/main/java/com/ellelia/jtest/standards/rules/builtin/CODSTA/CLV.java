package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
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

/**
 * Checks that each local variable declaration is commented, either on the same line
 * or on the line just before it, depending on the position parameter.
 */
public class CLV extends AbstractParameterizedRule
{
	/** Head node type: variable declaration statement. */
	private static final int[] VAR_DECL_STMTS = new int[] { IXASTNode.VARIABLE_DECLARATION_STATEMENT };

  /** Parameterization store key for position. */
  public static final String POSITION = "POSITION";

  /** Parameterization store key for excluded types. */
  public static final String EXCLUDED_TYPES = "EXCLUDED_TYPES";
  /** Parameterization store key for excluded names. */
  public static final String EXCLUDED_NAMES = "EXCLUDED_NAMES";

  /** Enumeration value for position */
  public static final String BEFORE = "BEFORE";
  /** Enumeration value for position */
  public static final String AFTER = "AFTER";

  /** Default empty list. */
  public static final String EMPTY_LIST = "";
  /** List is separated with this string. */
  public static final String SEPARATOR = ";";

  /** Default value for position. */
  public static final int POSITION_DEFAULT = 1;

  /** Default value for excluded names. */
  public static final boolean EXCLUDED_NAMES_DEFAULT = true;
  /** Default value for excluded names regular expression. */
  public static final String EXCLUDED_NAMES_REGEXP_DEFAULT = "^[a-zA-Z]$";

  /** Position constant for position 'AFTER'. */
  private static final int AFTER_POS = 1;

  /**
   * These fields are filled from the parameter store in build() before any check runs.
   */
  private int _position = 0;
  private List<String> _typesList = null;
  private boolean _excludeNames = false;
  private String _regExp = null;

  /**
   * Constructor.
   * @param ruleTemplate Implemented rule template extension.
   */
  public CLV(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /** (non-Javadoc) @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#cleanup() */
  @Override
  public void cleanup()
  {
    _typesList = null;
  }

  /** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node) */
  @SuppressWarnings("unchecked")
  @Override
  protected void build(Node head_node)
  {
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    head_node.setNodeChecker(new LocalVarChecker());

    // load parameters
    
    _position = getIntStoreValue(POSITION);
    
    // Excluded types are one string split on ";". For example, "java.lang.String;java.util.List"
    // gives two entries.
    String store = getStringStoreValue(EXCLUDED_TYPES);
    _typesList = new ListModel(SEPARATOR).load(store).getList();

    store = getStringStoreValue(EXCLUDED_NAMES);
    // This store entry holds both a flag and a regular expression. With the default "^[a-zA-Z]$",
    // single-letter names such as i or x are skipped.
    BooleanStringModel excluded = new BooleanStringModel(store);
    _excludeNames = excluded.getBooleanValue();
    _regExp = excluded.getStringValue();
  }

  /** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes() */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return VAR_DECL_STMTS;
  }

  /** 
   * Checks local variable declarations for a comment at the position
   * selected as the rule parameter.
   */
  private final class LocalVarChecker implements IJavaNodeChecker
  {
    /** 
     * Checks local variable declarations for a comment at the position
     * selected as the rule parameter.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      List<JtestError> errors = new ArrayList<JtestError>(); 

      IXVariableDeclarationStatement declStmt = (IXVariableDeclarationStatement)javanode;
      IXType varType = declStmt.getType();

      IXTypeBinding tbind = varType.resolveBinding();
      // If the type has no binding, the exclusion check is skipped and the declaration is still
      // checked.
      if( !isNullBinding(tbind) )
      {
        // check if declared type should be excluded
        List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true); 
        // A match on any type in the hierarchy list excludes the whole statement, all of its
        // fragments included.
        int size = hier.size();
        for( int i = 0; i < size; i++ )
        {
          IXTypeBinding hierType = hier.get(i);
          if( _typesList.contains(hierType.getQualifiedName()) )
          {
            return ICheckerType.FALSE;
          }
        }
      }

      List<IXVariableDeclarationFragment> frags = declStmt.fragments();
      // A declaration statement always has at least one fragment. The first fragment's binding
      // decides for the whole statement whether it declares fields.
      IXVariableDeclarationFragment fragOne = frags.get(0);

      IXVariableBinding vbind = fragOne.resolveBinding();
      if( !isNullBinding(vbind) && vbind.isField() )
      {
        // exclude static/instance members 
        // declared out of method bodies
        return ICheckerType.FALSE;
      }
      int size = frags.size();
      for( int i = 0; i < size; i++ )
      {
        IXVariableDeclarationFragment frag = frags.get(i);
        // skip names matching the excluded names expression
        String name = frag.getName().getIdentifier();
        // A name is checked unless name exclusion is on and the name matches the expression.
        if ((!_excludeNames || !isValidRegExp(_regExp, name, false))) 
        {
          // Only the value 1 selects the same-line check. Any other position value uses the
          // preceding-line check.
          if( _position == AFTER_POS )
          {
						// look for comment on the same line (start or end of declaration):
						// "int val;//comment"
						// "int val /* comment */;"
						// "int val; /* comment */"
						// "int val, /* comment */ val2;"
						// "int val, val2; //" 
						// "int val, val2;/*\n...\n***********\n*/"
						// "int val, val2; /**\n\n**********/" 
						// "/*comment*/ int val;" 
						// "/*comment*/ int val1, val2;" 
						// "/*comment*/  int val1,val2;" 
						// "/* comm */  int val1, val2; // comment" 
						// "int val1 /* comment */ ;" 
						// "int val1=0; /** * * * * * */" 
						// "int val; /** * * * * * */" 
						// "double val1; /* comment */ // here comes\n\n" 
						// "double x; /*******************************/ " 
						// "double x; /*******************************/  /** its covered with c++ style comment */" 
						// "int x; //another\n//\n//\n//\n//\n//\n//\n*/" 
						// "int mbr; //names of select department whose blacklisted" 
						// "int mbr; //names of select department (blacklisted)" 
						// "int mbr;  //\\names of select departments /blacklisted" 
						// "int mbr; // custom jspTagLib tasks " 
            if( !hasTrailingComment(frag, i) )
            {
              JtestError err = new JtestError(getPosition(frag.getName()),
                getErrorMessage(1, frag.getName().getIdentifier()));
              errors.add(err);
            }
          }
          else
          {
            IXASTNode prev = null;
            int sl;// start of expected comment line
            // The first fragment needs its comment before the statement start, type included. In
            // "int a, b;" the fragment b is checked against its own start.
            if (i == 0)
            {
              // first fragment: the comment precedes the whole statement
              IXVariableDeclarationStatement stmt = frag.getEnclosingNode(IXASTNode.VARIABLE_DECLARATION_STATEMENT);
              prev = stmt.getPreviousNonWhitespaceNode();
              sl = stmt.getStartLine();
            }
            else
            {
              prev = frag.getPreviousNonWhitespaceNode();
              sl = frag.getStartLine();
            }
             
            // look for comment just before declaration:
            // "ended statement;" (semicolon)
            // "ended block *}" (*block)
            // "ended block * /" (*block)
            // "// last commented line"
            // "var1; /* comment */"
            int type = prev.getNodeType();
            // This fails if the preceding node is none of the three accepted types, or if it
            // starts more than one line above. For example, a declaration on line 10 with a
            // comment starting on line 8 fails, since 8 < 9.
            if (type != -119 &&
                type != IXASTNode.JAVADOC &&
                type != -120 ||
                prev.getStartLine() < sl - 1)
            {
              JtestError err = new JtestError(getPosition(frag.getName()),
                getErrorMessage(2, frag.getName().getIdentifier()));
              errors.add(err);
            }
          }
        }
      }
      // Errors for all fragments of one statement are reported together under ERRORS.
      if( errors.size() != 0 )
      {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
    
    /**
     * Returns true when a comment ends the line holding the end of the fragment's initializer or
     * name. A later fragment on a single line with anything before it on that line can pass only
     * through hasTrivialTrailComment.
     */
    private boolean hasTrailingComment(IXVariableDeclarationFragment frag, int i)
    {
      if (hasTrivialTrailComment(frag))
        return true;
      boolean isFirst = false;
      IXExpression init = frag.getInitializer();
      // look for comment between start of declaration and end of init/decl
      IXLine line;
      if (init != null)
        line = init.getEndLineNode();
      else
        line = frag.getName().getEndLineNode();
      
      // check comments start before declaration 
      IXASTNode firstNonWhitespaceToken = line.getFirstNonWhitespaceToken();
      // A line with no tokens cannot carry a comment.
      if (firstNonWhitespaceToken == null)
        return false;
      // check for "" "/****/", "/*comment*/ int", " int /** comment */ i"
      // but not " int i /** comment */ , int j", /* //comment */ int x
      if (frag.getStartLine() == frag.getEndLine() &&
          firstNonWhitespaceToken.getStartPosition() < frag.getStartPosition())
      {
        if (i == 0)
        {
          IXVariableDeclarationStatement stmt = frag.getEnclosingNode(IXASTNode.VARIABLE_DECLARATION_STATEMENT);
          isFirst = firstNonWhitespaceToken.getStartPosition() >= stmt.getStartPosition();
        }
        else
          isFirst = firstNonWhitespaceToken.getStartPosition() >= frag.getStartPosition();
      }
      else
        isFirst = true;
      if (isFirst)
      {
        // check comment end after init end or decl name end
        IXASTNode lastNonSpace = line.getLastNonWhitespaceToken();
        if (lastNonSpace == null)
          return false;
        // The line counts as commented only when its last token is one of the three accepted
        // types.
        return lastNonSpace.getNodeType() == -120
          || lastNonSpace.getNodeType() == -119
          || lastNonSpace.getNodeType() == IXASTNode.JAVADOC;
      }
      return false;
    }

    /**
     * Walks forward from the fragment. It skips nodes of types -109 and -107 and anything starting
     * at or before the end of the name or initializer. The first other node must be an accepted
     * type and start on the fragment's last line.
     */
    private boolean hasTrivialTrailComment(IXVariableDeclarationFragment frag)
    {
      // try to find trivial trailing comment pattern "int i; /************/" or "int f = ..; /**/"
      IXASTNode next = frag.getNextNonWhitespaceNode();
      if (next == null)
        return false;
      IXExpression init = frag.getInitializer();
      int el = frag.getEndLine();
      int ep;
      if (init == null)
        ep = frag.getName().getEndPosition();
      else
        ep = init.getEndPosition();
      do
      {
        if (next.getNodeType() == -109
            || next.getNodeType() == -107
            || next.getStartPosition() <= ep)
          next = next.getNextNonWhitespaceNode();
        else
        {
          int type = next.getNodeType();
          if (type != -119 &&
              type != IXASTNode.JAVADOC &&
              type != -120||
              next.getStartLine() != el)
            return false;
          return true;
        }
      }
      while (next != null);
      // Running out of nodes before finding a candidate means no trailing comment.
      return false;
    }
  }
}
