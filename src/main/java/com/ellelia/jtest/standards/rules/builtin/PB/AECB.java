package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.INodeLookup;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Rule PB.AECB - (Try-)catch block should not be empty.
 * 
 */
public class AECB extends AbstractParameterizedRule 
{  
    /** Node type of a try statement. */
    private static final int[] TRY_STMTS           = new int[] { IXASTNode.TRY_STATEMENT };
    
    /**Default regular expression  - "^ignore$"*/
    public static final String    DEFAULT_REG_EXP     = "^ignore$";    
    /**Separator for several regular expressions */
    public static final String    SEPARATOR           = ";";
    /**PB.AECB rule ID without a severity rating */
    private static final String   RULE_ID_REG_EXP     = "PB\\.AECB";
    
    /**PB.AECB optional severity-rating regular expression */
    private static final String   OPTIONAL_SEVERITY   = "(\\-[1-5])?";
    /**Portion of the C-style or inline single-line suppression regular expressions */
    public static final String   LINE_SUPPRESSION     = "parasoft-suppress";
    /**PB.AECB suppression regular expression */
    private static final String   SUPPR_REG_EXP       = "[\\s]*parasoft-suppress[\\s]+([A-Z\\.]*" + OPTIONAL_SEVERITY  //$NON-NLS-1$
                                                      +"[\\s]+)*" + RULE_ID_REG_EXP + OPTIONAL_SEVERITY + "([\\s]+[^\\s]*)*[\\s]*"; //$NON-NLS-1$

    /**PB.AECB C-style suppression regular expression */
    private static final String   C_STYLE_SUPPR       = "/\\*" + SUPPR_REG_EXP + "\\*/"; //$NON-NLS-1$ //$NON-NLS-2$
    /**PB.AECB inline suppression regular expression */
    private static final String   INLINE_SUPPR        = "//" + SUPPR_REG_EXP;//$NON-NLS-1$
    /**Flag to enable checking try statement. */
    public static final String  CHECK_TRY        = "CHECK_TRY";//$NON-NLS-1$
    /**Flag to enable checking catch statement. */
    public static final String  CHECK_CATCH        = "CHECK_CATCH";//$NON-NLS-1$
    /**Flag to enable checking final statement. */
    public static final String  CHECK_FINALLY        = "CHECK_FINALLY";//$NON-NLS-1$
    /**Flag to enable checking comment statement. */
    public static final String  CHECK_COMMENTS        = "CHECK_COMMENTS";//$NON-NLS-1$
    /** The Default value of checking try statement */
    public static final boolean  DEFAULT_CHECK_TRY       = true;
    /** The Default value of checking catch statement */
    public static final boolean  DEFAULT_CHECK_CATCH          = true;
    /** The Default value of checking finally statement */
    public static final boolean  DEFAULT_CHECK_FINALLY     = true;
    /** The Default value of checking comment statement */
    public static final boolean  DEFAULT_CHECK_COMMENTS        = false;
    
    /**
     * These option flags stay false until build reads the rule options. The checker reads them at
     * check time, so build must run before any check.
     */
    boolean _checkTry = false;
    boolean _checkCatch = false;
    boolean _checkFinally = false;
    boolean _checkComments = false;
    /**
     * Holds one pattern per entry. An empty catch whose parameter name matches any of them is
     * never reported.
     */
    private List<String> _regularExpression;
    
    
    /**
     * Constructor.
     * @param ruleTemplate The MetaRule for this rule.
     */
    public AECB(JtestRuleTemplate ruleTemplate){
        super( ruleTemplate ); 
    }

    /**
     * Initialize the base rule.
     * @param head_node Current tree node, with code construct injected.
     */
    @Override
    protected void build(Node head_node) {
        // The checker and the error display share the "ERROR" attribute. The checker stores a list
        // of offending nodes under it and EmptyBlockError reads it back.
        head_node.setNodeChecker(new EmptyBlockChecker());
        head_node.setErrorDisplay(new EmptyBlockError());
        // read the rule options
        _checkTry             = getBooleanStoreValue(CHECK_TRY);       
        _checkCatch             = getBooleanStoreValue(CHECK_CATCH);        
        _checkFinally             = getBooleanStoreValue(CHECK_FINALLY);    
        _checkComments          = getBooleanStoreValue(CHECK_COMMENTS);           
        String sValue = getStringStoreValue("REGULAR_EXPRESSION");            
        // REGULAR_EXPRESSION holds patterns with SEPARATOR between them. For example,
        // "^ignore$;^expected$" gives two patterns, each tried against catch parameter names.
        _regularExpression = new ListModel(SEPARATOR).load(sValue).getList();
    }
    
    /**
     * Get the head node.
     */
    @Override
    protected int[] getHeadNodeTypes(){
        return TRY_STMTS;
    }    

    /**
     * Checks try statements for empty try, catch and finally blocks.
     */
    private class EmptyBlockChecker implements IJavaNodeChecker {
        /**
         * Determine if the top head node defines an empty try, catch or finally block.
         */
        @Override
        public CheckType.CType check( Node node, IXASTNode javanode ){
            
            IXTryStatement tryStatement = (IXTryStatement)javanode;
            // Offending nodes are collected in order: try body, then each catch, then finally. One
            // try statement can therefore yield several messages.
            List<IXASTNode> errorNodes = new ArrayList<IXASTNode>(); 
           
            // check try statement.
            if( _checkTry && isEmptyTry(tryStatement)) {        
                errorNodes.add(tryStatement);
            }
            
            // check catch statement.
            if(_checkCatch){
                List<IXCatchClause> catchClauses =  tryStatement.catchClauses();
                for(IXCatchClause catchClause : catchClauses){
                    if( isEmptyCatch(catchClause) ){
                        errorNodes.add(catchClause);
                    }
                }
            }
            
            // check finally statement.
            if(_checkFinally){
                IXFinallyBlock finallyBlock = tryStatement.getOptionalFinallyBlock();
                // A try without a finally block gets null here and is skipped.
                if (finallyBlock != null && isEmptyFinally(finallyBlock)){
                    errorNodes.add(finallyBlock);
                }
            }
            
            if(!errorNodes.isEmpty()) {
                // Stored as a list. EmptyBlockError casts it back to List<IXASTNode>, so the key
                // and type must stay in step.
                node.setAttribute( "ERROR", errorNodes );
                return ICheckerType.TRUE;
            } else{
                return ICheckerType.FALSE;
            }    
        }
        
        /**
         * The method to check whether a block is empty (contains no statements)
         * @param block - The checking block
         * @return boolean 
         */
        private boolean isEmptyBlock(IXBlock block){
            // Collects the nodes under the block. If none are found, there is nothing between the
            // braces and the block is empty.
            Collection<IXASTNode> bodynodes = getNodes(new int[]{ -99999 }, INodeLookup.NO_TYPES, block);             
            if(bodynodes.size() == 0 ){
                return true;
                
            }else{
                // Note that comment may be parsed into a list.    
                for(IXASTNode bodynode : bodynodes){
                    // Blocks and empty statements never make a block non-empty and are passed
                    // over.
                    if( bodynode.getNodeType() != IXASTNode.BLOCK &&
                        bodynode.getNodeType() != IXASTNode.EMPTY_STATEMENT ){
                    	// The first real AST node decides the result: any statement makes the
                    	// block non-empty.
                    	if(bodynode.isASTNode()){
                    		/**There is some statement in the block.*/
                    		return false;
                        }else if(bodynode instanceof IXComment){
                            // When comments are checked, they are ignored and the loop goes on, so
                            // a block holding only comments still counts as empty. When they are
                            // not checked, the first comment found decides the result.
                            if(!_checkComments){
                                IXComment xcommentnode = (IXComment)bodynode;
                                String comment = xcommentnode.getComment();
                                
                                boolean isCStyleSuppr = isValidRegExp(C_STYLE_SUPPR, comment, false);
                                boolean isInlineSuppr = isValidRegExp(INLINE_SUPPR, comment, false);
                                boolean isSuppressionComment  = isCStyleSuppr || isInlineSuppr;
                                // It is also OK if in the same line there are suppresion commented.
                                if ( isSuppressionComment && (bodynode.getStartLine() == block.getStartLine()))
                                {
                                    // A suppression comment on the block's own start line does not
                                    // count as content, as in "catch (E e) { // parasoft-suppress
                                    // PB.AECB". The block stays empty and is still reported.
                                    return true;
                                }                            
                                
                                // Any other comment makes the block non-empty, and so does a
                                // suppression comment on a later line.
                                return false;
                            }
                        }
                    }
                }
            }
            
            // Reached when only skipped node types were found, or, with comment checking on, only
            // comments.
            return true;
        }
           
        /**
         * The method to check whether a try statement is empty.
         * @param tryStatement - The checking try statement
         * @return boolean 
         */
        private boolean isEmptyTry(IXTryStatement tryStatement){            
            return isEmptyBlock(tryStatement.getBody());
        }
        
        /**
         * The method to check whether a catch clause is empty.
         * @param catchClause - The checking catch clause
         * @return boolean 
         */
        private boolean isEmptyCatch(IXCatchClause catchClause){                   
            IXSingleVariableDeclaration exception = catchClause.getException();
            // If the catch parameter's name matches a configured pattern, the catch is exempt even
            // when its body is empty, and the body is not examined.
            if(isValidExpression(exception.getName().getIdentifier()))
            {
                return false;
            }
            
            return isEmptyBlock(catchClause.getBody());
        }
        
        /**
         * The method to check whether a final statement is empty.
         * @param finallyBlock - The checking final statement
         * @return boolean 
         */
        private boolean isEmptyFinally(IXFinallyBlock finallyBlock){                  
           return isEmptyBlock(finallyBlock.getBody());            
        }
        
        /**
         * Checks whether name of exception matches one of the configured regular expressions.
         * 
         * @param name - the exception name.
         * @return boolean  
         */
        private boolean isValidExpression(String name)
        {           
            // Returns true at the first matching pattern. An empty pattern list matches nothing,
            // so every catch is then checked for emptiness.
            Iterator iterator = _regularExpression.iterator();
            String reg_exp;
            do
            {
                if (!iterator.hasNext())
                {
                    return false;
                }         
                
                reg_exp = (String)iterator.next();
                
                //including suppression by specified variable naming.                
            }while (!isValidRegExp(reg_exp, name, false));
            
            /**exception name matches: suppress AECB*/
            return true;
        }        
    }
    
    /**
     * Defines the error message.
     */
    private final class EmptyBlockError implements IJavaErrorDisplay 
    {
        @SuppressWarnings("unchecked")
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            // A missing attribute means the checker stored nothing. The empty list then yields no
            // errors.
            List<IXASTNode> errorNodes = (List<IXASTNode>)node.getAttribute("ERROR");
            if(errorNodes == null){
                errorNodes = new ArrayList<IXASTNode>();
            }
            List<JtestError> errors = new ArrayList<JtestError>();
            for(IXASTNode errorNode : errorNodes) { 
                IXASTNode errorKeyword = null;
                int errorType = 0;
                
                // The node type picks both the message number (1 try, 2 catch, 3 finally) and the
                // keyword the message is placed on.
                if(errorNode.getNodeType() == IXASTNode.TRY_STATEMENT){
                    errorType = 1;
                    // show msg on the try keyword
                    errorKeyword = ((IXTryStatement)errorNode).getTryKeyword();
                }
                else if (errorNode.getNodeType() == IXASTNode.CATCH_CLAUSE){
                    errorType = 2; 
                    // show msg on catch keyword
                    errorKeyword = ((IXCatchClause)errorNode).getCatchKeyword();
                }
                else if (errorNode.getNodeType() == -126){
                    errorType = 3; 
                    // show msg on finally keyword
                    errorKeyword = ((IXFinallyBlock)errorNode).getFinallyKeyword();                    
                }
                // A node of any other type leaves errorKeyword null and produces no message.
                if(errorKeyword != null)
                {
                    errors.add( new JtestError( getPosition(errorKeyword),
                            getErrorMessage(errorType)));
                }
            }
            return toJtestErrorArray(errors);
        }     
    }
}
