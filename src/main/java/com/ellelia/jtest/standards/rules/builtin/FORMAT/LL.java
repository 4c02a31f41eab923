/*
 * Checks every line of a compilation unit against a configured maximum length, with a separate
 * limit for comment-only lines. build copies the rule parameters into fields and must run before
 * checking. LineChecker walks the unit's lines and finds the token that marks each line's end
 * under the ignore options. It recomputes the end column with tab stops when tabs occur, then
 * collects each over-long line as a LineInfo in the node's "ERROR" attribute. LineError reads that
 * list back and turns each entry into an error that covers the whole line.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证每一行的字符数不超过指定的最大长度。
 */
public class LL extends AbstractParameterizedRule
 {
    private final class LineChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
            IXCompilationUnit xCompilationUnit = (IXCompilationUnit) javanode;
            IXLine[] axLines = xCompilationUnit.getLineNodes();
            List<LineInfo> errors = new ArrayList<>();
            for( int i = 0; i < axLines.length; i++ )
            {
                IXLine xLine = axLines[i];
                // Empty lines are always skipped, but blank lines are skipped only when trailing
                // spaces are ignored.
                if (! xLine.isEmptyLine() && !(xLine.isBlankLine() && _ignoreTrailingSpaces)){ // 有节点并且不是空行
                    IXASTNode xASTNode = xLine.getLastNonNewLineToken();
                    
                    // A line with no end token is skipped, and so is a line holding an import or
                    // package declaration when that option is on.
                    if (xASTNode != null && !(_ignoreImportsPackages && !(xLine.findNodes(new int[]{IXASTNode.IMPORT_DECLARATION,
                            IXASTNode.PACKAGE_DECLARATION}).isEmpty()))){
                        // The options pick which token's end counts as the line's end: the last
                        // token that is neither whitespace nor comment, the last non-whitespace
                        // token, or the node before a trailing comment.
                        if (_ignoreTrailingSpaces && _ignoreTrailingComment){
                            xASTNode = xLine.getLastNonWhitespaceAndCommentToken();
                        } else if (_ignoreTrailingSpaces){
                            xASTNode = xLine.getLastNonWhitespaceToken();
                        } else if (_ignoreTrailingComment) {
                            xASTNode = xASTNode.getPreviousNonCommentNode();
                        }
                        // The chosen token must start on the line this line ends on; otherwise,
                        // such as a token carried over from an earlier line, the line is skipped.
                        if (xASTNode == null || (xASTNode.getStartLine() != xLine.getEndLine())){
                            continue;
                        }
                        int iEndColumn = xASTNode.getEndRealColumn();
        
                        // A one-element array lets the lambda advance the column. With tab size 4
                        // and start column 1, a tab adds 4 - (0 % 4) = 4, giving 5. An 'a' then
                        // gives 6, and a second tab adds 4 - (5 % 4) = 3, giving 9, which is one
                        // past the last character.
                        int lastPosition[] = {xLine.getStartColumn()};
                        xLine.getLineString().chars().forEach(character -> {
                            if (character == '\t' && _tab_size > 0) {
                                int tabLength = _tab_size - ((lastPosition[0]-1) % _tab_size);
                                lastPosition[0] += tabLength;
                            } else if(character != '\r' && character !='\n'){
                                lastPosition[0]++;
                            }
                        });

                        int tabs = countTabs(xLine.getLineString());
                        // The tab-expanded column replaces the token's end column only when tab
                        // recalculation is on and the line really contains a tab.
                        if (_tab_size > 0 && tabs > 0){
                            iEndColumn = lastPosition[0];
                        }
    
                        int iMaxLength=_iMaxLen;
                        boolean bIsComment=false;
                        // A line with a comment and no code is measured against the comment limit
                        // and marked so the comment message is used.
                        if( xLine.hasComment() && ! xLine.hasCode() )
                        {
                            iMaxLength=_iMaxCommentLen;
                            bIsComment=true;
                        }
    
                        // The test is strict: with a limit of 80, an end column of 80 passes and
                        // 81 is recorded.
                        if( iEndColumn>iMaxLength ) {
                            LineInfo linfo = new LineInfo( xLine, iEndColumn, iMaxLength, bIsComment );
                            errors.add(linfo);
                        }
                    }
                }
            }
            
            if (errors.size() > 0){
                // LineError reads this attribute key to build the reported errors.
                node.setAttribute("ERROR", errors);
                return ICheckerType.TRUE;
            } else {

                return ICheckerType.FALSE;
            }
        }

    }

    static private final int[] NODE_TYPES = {IXASTNode.COMPILATION_UNIT};

    /**
     * These keys name the rule parameters that build reads.
     */
    public static final String MAX_LEN = "MAX_LEN";
    public static final String TAB = "\t";
    public static final String MAX_COMMENT_LEN = "MAX_COMMENT_LEN";
    public static final String IGNORE_TRAILING_SPACE = "IGNORE_TRAILING_SPACE";
    public static final String IGNORE_TRAILING_COMMENT = "IGNORE_TRAILING_COMMENT";
    public static final String IGNORE_IMPORTS_PACKAGES = "IGNORE_IMPORTS_PACKAGES";
    public static final String RECALCULATE_TABS = "RECALCULATE_TABS";
    
    /** 规则属性MAX_LEN的默认值 */
    public static final int DEFAULT_MAX_LEN = 80;
    /** 规则属性IGNORE_TRAILING_SPACE的默认值 */
    public static final boolean IGNORE_TRAILING_SPACE_DEFAULT = true;
    /** 规则属性IGNORE_TRAILING_COMMENT的默认值 */
    public static final boolean IGNORE_TRAILING_COMMENT_DEFAULT = false;
    /** 规则属性IGNORE_IMPORTS_PACKAGES的默认值 */
    public static final boolean IGNORE_IMPORTS_PACKAGES_DEFAULT = true;
    
    /**
     * 每行最大字符数量,由build方法赋值
     */
    private int _iMaxLen=DEFAULT_MAX_LEN;

    /**
     * 注释行的最大字符数量
     */
    private int _iMaxCommentLen=_iMaxLen;

    
    /**
     * 是否忽略行尾空格
     */
    private boolean _ignoreTrailingSpaces=false;

    /**
     * 是否忽略行尾注释
     */
    private boolean _ignoreTrailingComment=IGNORE_TRAILING_COMMENT_DEFAULT;

    /**
     * 是否忽略Import 和Package
     */
    private boolean _ignoreImportsPackages=false;

    /**
     * 制表符宽度，大于0时重新计算制表符的长度
     */
    private Integer _tab_size = 1;

    public LL( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // Every field is loaded before the checker is attached, so a check always sees the
        // configured values.
        _ignoreTrailingSpaces = getBooleanStoreValue(IGNORE_TRAILING_SPACE);
        _ignoreTrailingComment = getBooleanStoreValue(IGNORE_TRAILING_COMMENT);
        _ignoreImportsPackages = getBooleanStoreValue(IGNORE_IMPORTS_PACKAGES);
        _tab_size = getIntStoreValue(RECALCULATE_TABS);
        _iMaxLen = getIntStoreValue(MAX_LEN);
        _iMaxCommentLen = getIntStoreValue(MAX_COMMENT_LEN);
        
		headNode.setNodeChecker(new LineChecker());
		headNode.setErrorDisplay(new LineError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

    /**
     * 统计参数str中TAB字符(UNICODE:0x0009)的数量
     *
     *@param str 进行处理的字符串,该字符串中统计TAB字符(UNICODE:0x0009)的数量
     *@return 返回参数str中含有的TAB字符(UNICODE:0x0009)的数量。
     */
    private static int countTabs( String str )
    {
        // Empty input returns 0 at once.
        if( UString.isEmpty( str ) || UString.isEmpty( TAB ) )
        {
            return 0;
        }
        int count = 0;
        int idx = 0;

        while((idx=str.indexOf(TAB, idx)) != -1){
            count += 1;
            // Advancing past each found tab counts each tab once, so "\ta\t" gives 2.
            idx += TAB.length();
        }
        return count;
    }

	// 行错误显示
	private final class LineError implements IJavaErrorDisplay {
		@SuppressWarnings("unchecked")
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
				throws Exception {
			List<JtestError> errors = new ArrayList<>();
			// The cast depends on LineChecker storing a List of LineInfo under this key; when no
			// list is present, no errors are produced.
			List<LineInfo> list = (List<LineInfo>) node.getAttribute("ERROR");
			
			if (list != null) {
				for (LineInfo info : list) {
					// The error runs from column 1 of the line to column 0 of the next line,
					// marking the whole line.
					ErrorPosition errorPosition = new ErrorPosition(info.xLine.getStartLine(), 1, info.xLine.getStartLine()+1, 0);
					JtestError err = new JtestError(
							errorPosition,
				            getErrorMessage(info.bIsCommentLine ? 2 : 1, info.column, info.maxLength));
					
					errors.add(err);
				}
			}
			return toJtestErrorArray(errors);
		}
	}

    /**
     *
     *<p>
     * 行错误相关类型，用于存储超出最大长度的一行的相关信息。
     *</p>
     */
    private static class LineInfo
    {
        /**
         * 行对象
         */
        public final IXLine xLine;

        /**
         * 该行的结束列
         */
        public final int column;

        /**
         * 最大长度
         */
        public final int maxLength;

        /**
         * 是否是注释行
         */
        public final boolean bIsCommentLine;

        /**
         * 构造函数
         *@param xLineParam   行对象
         *@param col          该行的结束列
         *@param max_len      最大长度
         *@param is_comment_line       是否是注释行
         */
        public LineInfo(IXLine xLineParam, int col, int max_len, boolean is_comment_line )
        {
            xLine = xLineParam;
            column = col;
            maxLength = max_len;
            bIsCommentLine = is_comment_line;
        }
    }

}
