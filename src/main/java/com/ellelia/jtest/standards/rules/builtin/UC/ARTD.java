/*
 * Reports entries in a method's throws clause that are already covered by another entry in the
 * same clause, either as a subclass or as a repeat. Each method declaration is a head node.
 * ThrowChecker compares each thrown type's superclass chain with the other entries and stores the
 * offending names under "ERROR". ThrowError reads that list back and makes one JtestError per
 * name.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ARTD extends JavaRule
{
	public ARTD(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

	private static final class ThrowChecker implements IJavaNodeChecker{
		public CheckType.CType check(Node node, IXASTNode javanode){
			IXMethodDeclaration method = (IXMethodDeclaration)javanode;
			List<IXName> exceptionsList = method.thrownExceptions();

			List<IXName> redundantExceptions = getRedundantExceptions(exceptionsList);
			if(redundantExceptions.size()>0){
				node.setAttribute("ERROR", redundantExceptions);
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.FALSE;
			}
		}
		
		/**
		 * Returns the redundant entries, at most one per position, because each inner scan stops
		 * at its first hit. A null list, or one with fewer than two entries, yields an empty list.
		 */
		private static List<IXName> getRedundantExceptions(List<IXName> exceptionsList){
			if (exceptionsList != null && exceptionsList.size()>1) {
				List<IXName> redundantExceptions = new ArrayList<IXName>();
				int size = exceptionsList.size();
				for (int i=0; i < size; i++) {
					IXTypeBinding currentException = (IXTypeBinding) ((IXName)exceptionsList.get(i)).resolveBinding();
					// Entries for which isNullBinding holds are neither expanded nor reported.
					if (isNullBinding(currentException)) {
						continue;
					}
					
					//Check for exceptions that are a subclass of, or duplicate, another declared exception
					Set<IXTypeBinding> thisSet = new HashSet<IXTypeBinding>();
					// Collects the type and each superclass, stopping before java.lang.Object or
					// when the chain ends. For example, FileNotFoundException gives
					// {FileNotFoundException, IOException, Exception, Throwable}.
					while(currentException != null && !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(currentException.getQualifiedName())){
						thisSet.add(currentException);
						currentException = currentException.getSuperclass();
					}
					{
						int size2 = exceptionsList.size();
						for(int j=0; j < size2; j++){
							if(i==j)
							{
								continue;
							}

							if(thisSet.contains(((IXTypeBinding)exceptionsList.get(j).resolveBinding()))){
								// A different type found in the chain means entry i is a subclass
								// of entry j. For throws IOException, FileNotFoundException, i=1
								// finds IOException at j=0 and is reported, while i=0 never
								// matches.
								if(!exceptionsList.get(i).resolveBinding().equals(exceptionsList.get(j).resolveBinding())){
									redundantExceptions.add(exceptionsList.get(i));
									break;
								} else if(i > j){
									redundantExceptions.add(exceptionsList.get(i));
									break;
								}
							}
						}
					}
				}
				return redundantExceptions;
			}
			return new ArrayList<IXName>();			
		}
	}

	// method declarations
	private static final int[] METH_DECLS = new int[] { IXASTNode.METHOD_DECLARATION };
	
	@Override
	protected int[] getHeadNodeTypes()
	{
		return METH_DECLS;
	}

	@Override
	protected void build(Node headNode)
	{
		headNode.setNodeChecker(new ThrowChecker());
		headNode.setErrorDisplay(new ThrowError());
	}
	
    private final class ThrowError implements IJavaErrorDisplay
    {
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
        {
        	IXMethodDeclaration mdecl = (IXMethodDeclaration)node.getCurrentJavaNode();
        	List<JtestError> jErrorList = new ArrayList<JtestError>();
        	// This is the list the checker stored; if it or the method is missing, the result is
        	// empty.
        	List<IXName> errorList = (List<IXName>)node.getAttribute("ERROR");
			if (errorList != null && mdecl != null){
				for(IXName name:errorList){
					// Message 1 gets the exception name's text and the enclosing method's
					// identifier.
					jErrorList.add(new JtestError(getPosition(name), 
							getErrorMessage(1,name.toString(),mdecl.getName().getIdentifier())));
				}
			}
        	return toJtestErrorArray(jErrorList);        	
        }
    }
}
