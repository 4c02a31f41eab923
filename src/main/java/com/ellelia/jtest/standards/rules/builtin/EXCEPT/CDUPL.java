/*
 * Reports each group of two or more catch clauses in one try statement whose bodies match after
 * the catch parameter's name is normalized and whitespace outside string literals is removed. The
 * checker builds a text key for each clause from its statements and groups the clauses in a map by
 * that key. It then emits one error at the try statement for each group, listing the parameter
 * declarations of the clauses in that group.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CompatibilityChecker;
import com.ellelia.xtest.common.UArrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * CDUPL: reports catch clauses of one try statement that have identical bodies.
 *
 */
public class CDUPL extends JavaRule
{

	/**
	 * Rule identifier passed to the Java 7 compatibility check.
	 */
	private static final String RULE_NAME = "EXCEPT.CDUPL";

/**
 * Each variable use of the catch parameter is rewritten to this one fixed name, so clauses that
 * differ only in the parameter name give the same key. For example, catch (IOException e) {
 * log(e); } and catch (SQLException ex) { log(ex); } both reduce to log(N); with N being this
 * constant.
 */
private static final String DEFAULT_EXCEPTION_NAME = "eEexc1eption3521";
	private final class CDUPLChecker implements IJavaNodeChecker
	{

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception
		{
			IXTryStatement xTryStatement = (IXTryStatement) javaNode;
			if(!CompatibilityChecker.isJava7Compatible(node, javaNode, RULE_NAME)){
			  return ICheckerType.TRUE;
      }
			List<JtestError> errors = new ArrayList<JtestError>();
			List<IXCatchClause> catchClausesInTryBlock = xTryStatement.catchClauses();
			// A try statement with no catch clauses, such as one with only a finally block, has
			// nothing to compare.
			if ( catchClausesInTryBlock.size() == 0)
				return ICheckerType.FALSE;
			
			//map of <concat catch clause content, list of compared catch clause>
			Map<String, List<IXCatchClause>> catchMap = new HashMap<String, List<IXCatchClause>>(catchClausesInTryBlock.size());
			
			//group catch clauses by their normalized body
			for (IXCatchClause catchClause : catchClausesInTryBlock)
			{
				IXSingleVariableDeclaration exception = catchClause.getException();
				String sExceptionVariableName = exception.getName().getFullyQualifiedName();
				IXBlock catchBody = catchClause.getBody();
				List<IXStatement> statements = catchBody.statements();
				StringBuilder catchContentCleaned = new StringBuilder();
				for (IXStatement statement : statements)
				{
					StringBuilder statementContent = new StringBuilder(statement.getNodeContent());
					// Only names that are variables and equal the catch parameter's name are
					// replaced; other names stay as written. The names come in source order and are
					// replaced from the last, so a longer replacement does not shift the earlier ones.
					List<IXSimpleName> simpleNames = statement.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
					for (int i = simpleNames.size() - 1; i >= 0; i--)
					{
						IXSimpleName simpleName = simpleNames.get(i);
						if (simpleName.isVariable() && simpleName.getFullyQualifiedName().equals(sExceptionVariableName))
						{
							int iStartStatement = statement.getStartPosition();
							// Offsets are made relative to the statement's own start. The + 1
							// treats getEndPosition as the offset of the last character and turns
							// it into the exclusive end that StringBuilder.replace expects.
							statementContent.replace(simpleName.getStartPosition() - iStartStatement, simpleName.getEndPosition() - iStartStatement + 1, DEFAULT_EXCEPTION_NAME);
						}
					}
					// Statements are joined with no separator once whitespace is stripped, so
					// layout and line breaks never change the key. Clauses with no statements all
					// share one key and form a group.
					catchContentCleaned.append(cutOffWhiteChars(statementContent.toString()));
				}
				
				String sCatchContentCleaned = catchContentCleaned.toString();
				List<IXCatchClause> catchWithSameContent = catchMap.get(sCatchContentCleaned);
				// The first clause with a given key starts a new list, and later clauses with the
				// same key join it in catch order.
				if (catchWithSameContent != null && catchWithSameContent.size() > 0)
				{
					catchWithSameContent.add(catchClause);
				}
				else
				{
					List<IXCatchClause> sameCatchClauses = new LinkedList<IXCatchClause>();
					sameCatchClauses.add(catchClause);
					catchMap.put(sCatchContentCleaned, sameCatchClauses);
				}
			}
			
			// Groups come out in HashMap order, so errors for different groups do not follow
			// source order. Each error points at the whole try statement, and its marker lists the
			// parameter declaration text, such as IOException e, of every clause in the group.
			for (List<IXCatchClause> sameCatches : catchMap.values())
			{
				if (sameCatches.size() > 1)
				{
					int iCountCatch = sameCatches.size();
					JtestError duplicateCatchError = new JtestError(getPosition(xTryStatement), getErrorMessage(1));
					List<String> exceptions = new LinkedList<String>();
					for (int i = 0; i < iCountCatch; i++)
					{
						IXCatchClause sameCatch = sameCatches.get(i);
						exceptions.add(sameCatch.getException().getNodeContent());
					}
					duplicateCatchError.addExtraMarkerAttribute("exceptions", UArrays.toString(exceptions.toArray()));
					errors.add(duplicateCatchError);
				}
			}
			
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

	}

	public CDUPL(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new CDUPLChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.TRY_STATEMENT };
	}
	
	/**
	 * Copies the string with all whitespace dropped except inside double-quoted text. The
	 * in-string flag flips at each double-quote character, and escapes are not examined. For
	 * example, x = "a b" + y ; becomes x="a b"+y;.
	 */
	private static String cutOffWhiteChars(String sString)
	{
		boolean bInStringDef = false;
		char[] cs = sString.toCharArray();
		StringBuilder sbResult = new StringBuilder();
		for (char c : cs)
		{
			if (c == '"')
			{
				sbResult.append(c);
				bInStringDef = !bInStringDef;
			}
			else 
			{
				if (bInStringDef)
				{
					sbResult.append(c);
				}
				else
				{
					if (!Character.isWhitespace(c))
					{
						sbResult.append(c);
					}
				}
			}
		}
		
		return sbResult.toString();
	}

}
