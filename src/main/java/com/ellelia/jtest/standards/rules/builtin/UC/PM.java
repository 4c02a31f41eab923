/*
 * Reports private, non-abstract methods that are not constructors and whose declaration key never
 * appears in a usage set built for the compilation unit. The head node's UnitChecker scans the
 * whole unit once. It adds a key for each private method that is invoked or method-referenced from
 * a different method. When the IGNORE_JCONTRACT store value is true, it also adds a key for each
 * private method named, with a matching argument count, in another method's @pre, @post or
 * @invariant javadoc tag. That set is published as the global attribute NAME_SET. The chained
 * method-declaration node filters candidates with MethodChecker, and MethodError compares each
 * candidate's getDefinition key against the set.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodReference;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** <pre>
 * Rule PM:  Private Method Not Used
                                                                             
 * This rule reports all private methods that are never used.  A private
 * method is marked as used if it is invoked or referenced from another
 * method of the compilation unit, or (optionally) if it is mentioned in
 * a JContract tag of another method's javadoc.
 * </pre>
 */

public final class PM extends AbstractParameterizedRule 
{
                
                
    // static fields
    private static final int[] NODE_TYPES =
        new int[]
        {
            IXASTNode.COMPILATION_UNIT // compilation unit
        };
        
    /**
     * Key under which UnitChecker stores the usage set as a global node attribute and MethodError
     * reads it back; both sides must use this same string.
     */
    private static final String NAME_SET = "NAME_SET";

    public static final String IGNORE_JCONTRACT = "IGNORE_JCONTRACT";
    /**
     * Store key for a SEPARATOR-delimited list of annotations; a method carrying any of them is
     * not reported.
     */
    public static final String IGNORED_ANNOTATIONS = "IGNORED_ANNOTATIONS";


    public static final String SEPARATOR = ";";
    
    public static final String DEFAULT_IGNORE_LIST = "";

    private static final String PRE       = "@pre";
    private static final String POST      = "@post";
    private static final String INVARIANT = "@invariant";

    public static final boolean IGNORE_JCONTRACT_DEFAULT = false;


    
    /**
     * Name patterns from the IGNORE_LIST store value, loaded in build; MethodError tests each
     * method's simple identifier against them with isValidRegExp and skips the method on the first
     * match.
     */
    private List<String> _ignoreList              = null;
    
    /**
     * Array form of the ignored-annotation list, rebuilt on each build and passed to
     * hasAnnotations.
     */
    private String[] _listIgnoredAnnotations            = null;

               
    public PM( JtestRuleTemplate ruleTemplate ) 
    {
        super( ruleTemplate );
    }

    
    protected void build( Node head_node )
    {
        // Both lists are reloaded from the store every time build runs, so they reflect the
        // settings current at that point.
        _ignoreList = new ListModel( SEPARATOR ).load(
                getStringStoreValue( "IGNORE_LIST" ) ).getList();

        List<String> listIgnoredAnnotations = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORED_ANNOTATIONS)).getList();
        _listIgnoredAnnotations = listIgnoredAnnotations
                .toArray(new String[listIgnoredAnnotations.size()]);
		
		// MethodError reads the set that this checker stores under NAME_SET, so the
		// method-declaration node chained below depends on the head node's checker for the same
		// unit.
		head_node.setNodeChecker( new UnitChecker() );			
		Node method_decl = new Node<IXASTNode, IXCompilationUnit>( IXASTNode.METHOD_DECLARATION /* method declaration */, this, head_node.getFilePath() );
					
		method_decl.setNodeChecker( new MethodChecker() );
		method_decl.setErrorDisplay( new MethodError() );
		method_decl.setCollector( "DUMP", ICollectorScope.LOCAL_SCOPE );
			
		head_node.next( method_decl );
	}


	/**
	 * The head node is the compilation unit, so the usage scan runs once per unit rather than once
	 * per method.
	 */
	protected int[] getHeadNodeTypes()
	{
        return NODE_TYPES;
	}
	   /**  The unit checker collects all used private methods of the unit:
	     *  invoked methods, referenced methods and, if enabled, methods
	     *  mentioned in JContract tags of other methods.
	     */
    private final class UnitChecker implements IJavaNodeChecker 
    {
        
        /**
         * Read once, when build creates the checker; true turns on the contract-tag scan in
         * collectMethodDeclarations.
         */
        private final boolean _bIgnoreJContractObj;
        
        private UnitChecker()
        {
            super();
            _bIgnoreJContractObj = getBooleanStoreValue( IGNORE_JCONTRACT );
        }
    
            
        /**
         * Builds the usage set for the whole unit and stores it globally, then returns TRUE for
         * every unit, so no unit is filtered out at this level.
         */
        public CheckType.CType check( Node node, IXASTNode javanode )
        {
            Set<String> name_set = getMethodReferences();
            if( name_set == null )
            {
                name_set = new HashSet<String>(); 
            }
                        
            Node.setGlobalAttribute( NAME_SET, name_set );
            return ICheckerType.TRUE;
        }


        /**
         * Marks a private method in methDefs as used when its parameter count equals the argument
         * count written after an occurrence of name in a tag value. All methods in methDefs share
         * the simple name name. The method that owns the javadoc, identified by def, is excluded,
         * so a method's own contract does not count. Example: the tag value "check(a, b) &&
         * check(x)" with overloads check(int) and check(int,int) marks both, because the two
         * occurrences yield counts 2 and 1. Overloads with equal counts cannot be told apart, and
         * all of them are marked.
         */
        private void addUsagesInJavadoc( String name, List<IXJavadocTag> tags, 
                                         List methDefs, Set<String> usage,
                                         String def )
        {
            final int size = tags.size();
            for( int i = 0; i < size; ++i )
            {
                IXJavadocTag tag = tags.get( i );
                String value = tag.getValue().getValue();
        
                // Every occurrence is tried, even one ending a longer word, such as "recheck(a)"
                // for name "check", which is counted like a call. An occurrence not followed by a
                // parenthesized list yields -1, and -1 matches no parameter count.
                for( int index = value.indexOf( name ); index > -1; 
                     index = value.indexOf( name, ++index ) )
                {
                    int numArgs = getNumberOfArgs( name, value, index ); 
        
                    final int size2 = methDefs.size();
                    for( int j = 0; j < size2; ++j )
                    {
                        MethodInfo methInfo = (MethodInfo)methDefs.get( j );
                        String methDef = methInfo._methDef;
                        if( methInfo._numArgs == numArgs && 
                            !methDef.equals( def ) )
                        {
                            usage.add( methDef );
                        }
                    }
                }
            }
        }
        
        
        private List<IXJavadocTag> getJContractTags( List tags )
        {
            List<IXJavadocTag> jContractTags = new ArrayList<IXJavadocTag>();
            final int size = tags.size();
            for( int i = 0; i < size; ++i )
            {
                IXJavadocTag tag = (IXJavadocTag)tags.get( i );
                String type = tag.getType().getType();
                if( PRE.equalsIgnoreCase( type ) ||
                    POST.equalsIgnoreCase( type ) ||
                    INVARIANT.equalsIgnoreCase( type ) )
                {
                    jContractTags.add( tag );
                }                    
            }
            return jContractTags;             
        }
        

        /**
         * Every entry is a getDefinition key. Invocations and method references are added first,
         * then contract-tag mentions, which collectMethodDeclarations adds only when that option
         * is on.
         */
        private Set<String> getMethodReferences() 
        {                        
            IXCompilationUnit unit = (IXCompilationUnit)getCompilationUnit(); 
    
            Set<String> usage = new HashSet<String>();
            
            collectMethodInvocations( unit, usage );

            collectMethodReferences( unit, usage );

            collectMethodDeclarations( unit, usage );

            return usage;
        }


        /**
         * Gathers type and expression method reference nodes across the unit's full source range
         * and treats each resolved target exactly like an invocation.
         */
        private void collectMethodReferences( IXCompilationUnit unit,
                                              Set<String> usage ) 
        {
            // method reference node types
            Collection<IXASTNode> nodes = getNodes( 
                    new int[] { IXASTNode.TYPE_METHOD_REFERENCE, IXASTNode.EXPRESSION_METHOD_REFERENCE },
                    null, unit.getStartPosition(), unit.getLength() );
            
            
            for( IXASTNode node : nodes )
            {
                IXMethodReference methodReference =
                    (IXMethodReference)node;
                
                processBinding( methodReference.resolveMethodBinding(), 
                                methodReference, usage );
            }            
        }


        /**
         * Adds the key of a resolved private target unless the call or reference sits inside the
         * very method it targets. Unresolved bindings and non-private targets are ignored, since
         * only private methods are ever reported. Example: a recursive call to private helper()
         * inside helper() leaves helper unused, while the same call from run() marks it used.
         */
        private void processBinding( IXMethodBinding mb, IXASTNode methodNode,
                                     Set<String> usage )
        {
            if( isNullBinding( mb ))
            {
                return;
            }

            int modifier = mb.getModifiers();
            if( !XModifierUtil.isPrivate( modifier ))
            {
                return;
            }

            String def = getDefinition( mb );

            // calls from inside the method itself do not count as usage
            IXMethodDeclaration mdecl = RulesUtil.getMethodDeclaration(
                    methodNode );            
            // When no enclosing method declaration is found, the reference cannot be a self-call
            // and always counts as a usage.
            if( mdecl != null )
            {
                IXMethodBinding mdecl_binding = mdecl.resolveBinding();
                String method_def = getDefinition( mdecl_binding );

                if( def.equals( method_def ))
                {
                    return;
                }
            }                    
            
            usage.add( def );
        }

        
        /**
         * Acts only when the contract-tag option is on; otherwise it returns without touching
         * usage. It first groups every resolvable private method of the unit by simple name,
         * together with its key and parameter count. It then scans each method's contract tags for
         * those names.
         */
        private void collectMethodDeclarations( IXCompilationUnit unit,
                                                Set<String> usage ) 
        {            
            Map<String, List<MethodInfo>> method_defs = 
                new HashMap<String, List<MethodInfo>>(); 
    
            if( _bIgnoreJContractObj )
            {                               
                List meths = unit.findNodes( new int[] { IXASTNode.METHOD_DECLARATION } );
        
                final int size = meths.size(); 
                for( int i = 0; i < size; ++i )
                {
                    IXMethodDeclaration mdecl = (IXMethodDeclaration)meths.get( i );
        
                    IXMethodBinding mbind = mdecl.resolveBinding();
                    if( !isNullBinding( mbind ) &&
                        XModifierUtil.isPrivate( mbind.getModifiers() ))
                    {
                        // Grouping by simple name keeps overloads together; for example, private
                        // log(String) and log(String,int) form one list under "log" with counts 1
                        // and 2.
                        String name = mbind.getName();
                        List<MethodInfo> methDefs = method_defs.get( name );
                        if( methDefs == null )
                        {
                            methDefs = new ArrayList<MethodInfo>();
                            method_defs.put( name, methDefs );
                        }
                        methDefs.add( new MethodInfo( getDefinition( mbind ),
                                                      mbind.getParameterTypes().length ) );
                    }
                }
                
                // Second pass over the same declarations: all private methods are grouped before
                // any javadoc is read, so a tag may mention a method declared later in the unit.
                for( int i = 0; i < size; ++i )
                {
                    IXMethodDeclaration mdecl  = (IXMethodDeclaration)meths.get( i );
                    IXJavadoc           javadoc = mdecl.getJavadoc();
                    if( javadoc != null )
                    {
                        List<IXJavadocTag> tags = javadoc.getTags(); 
                        if( tags.size() != 0 )
                        {
                            List<IXJavadocTag> jContractTags = getJContractTags( tags );
                            if( jContractTags.size() != 0 )
                            {
                                // try to resolve binding to compare definitions with methods from method_defs
                                IXMethodBinding mbind = mdecl.resolveBinding();
                                String def = null;
                                // A method whose own binding does not resolve contributes no
                                // usages, because def is needed to exclude its self-mentions.
                                if( !isNullBinding( mbind ) )
                                {
                                    def = getDefinition( mbind );
                                    
                                    // Every grouped name is searched in this method's contract
                                    // tags, so the work grows with the number of names, tags and
                                    // overloads.
                                    for( Map.Entry<String, List<MethodInfo>> entry : method_defs.entrySet() ) 
                                    {
                                        addUsagesInJavadoc( entry.getKey(), jContractTags, entry.getValue(), usage, def );
                                    }                                
                                }
                            }
                        }
                    }
                }
        
                return;
            }
    
        }


        /**
         * Passes every invocation in the unit through processBinding; the set returned is the same
         * one passed in.
         */
        private Set<String> collectMethodInvocations( IXCompilationUnit unit,
                                               Set<String> usage ) 
        {
            // all method invocations of the unit
            Collection<IXASTNode> nodes = getNodes( new int[]{IXASTNode.METHOD_INVOCATION}, null, unit.getStartPosition(), unit.getLength() );            

            for( IXASTNode node : nodes )
            {
                IXMethodInvocation mv =
                    (IXMethodInvocation)node;
    
                processBinding( mv.resolveMethodBinding(), mv, usage );
            }            
            
            return usage;
        }


        /**
         * Counts the arguments in the parenthesized list that follows the occurrence of name at
         * index, skipping whitespace before the '('. It returns 0 for an empty list. It returns -1
         * when the next non-space character is not '(', when the text ends before ')', or when an
         * argument before a comma is blank. Example: for "foo (a, b)" at index 0, index moves to
         * 3, the space is skipped, and the scan enters the list at 'a'. The comma raises numArgs
         * to 2, 'b' is seen and ')' ends the scan, giving 2.
         */
        private int getNumberOfArgs( String name, String tagValue, int index )
        {
            final int length = tagValue.length();
            int numArgs = 1;
    
            // Jump past the name; if the name ends the text, there is no list to count.
            index += name.length();
            if( index >= length )
            {
                return -1;
            }
            do
            {
                if( !Character.isWhitespace( tagValue.charAt( index )))
                {
                    char currChar = tagValue.charAt( index );
                    if( currChar != '(' )
                    {
                        return -1;
                    }
                    if( ++index >= length )
                    {
                        return -1;
                    }

                    boolean foundNonSpace = false;
                    currChar = tagValue.charAt( index );
                    // foundNonSpace records whether the current argument has any text, so
                    // "foo(a,,b)" and "foo(,a)" both return -1.
                    while( currChar != ')' )
                    {
                        if( currChar == ',' )
                        {
                            if( !foundNonSpace )
                            {
                                return -1;
                            }
                            ++numArgs;
                            foundNonSpace = false;
                        }
                        else if( !Character.isWhitespace( currChar ))
                        {
                            foundNonSpace = true;
                        }
                        if( ++index >= length )
                        {
                            return -1;
                        }
                        currChar = tagValue.charAt( index );
                    }
    
                    // Empty parentheses, as in "foo()", mean no arguments.
                    if( numArgs == 1 && !foundNonSpace )
                    {
                        return 0;
                    }
                    return numArgs;
                }
            }
            while( ++index < length );
    
            return -1;
        }


        /**
         * Pairs a private method's getDefinition key with its parameter count, so javadoc mentions
         * can be matched by name and arity.
         */
        private class MethodInfo
        {
            MethodInfo( String methodDef, int numArgs )
            {
                _methDef = methodDef;
                _numArgs = numArgs;
            }
            final String _methDef;
            final int    _numArgs;
        }

    }
	
	/**
	 * Selects the candidates: private, non-abstract declarations that are not constructors return
	 * TRUE; every other declaration returns FALSE and is never reported.
	 */
	private final static class MethodChecker implements IJavaNodeChecker
	{
		public CheckType.CType check( Node node, com.ellelia.jtest.parser.api.IXASTNode astnode )
		{   	    
		    IXMethodDeclaration mdecl = (IXMethodDeclaration)astnode;
		    if( XModifierUtil.isPrivate( mdecl.getModifiers() ) && 
		       !XModifierUtil.isAbstract( mdecl.getModifiers() ))
		    {
		        if( !mdecl.isConstructor() )
		        {
		            // constructors are not flagged
		            return ICheckerType.TRUE;
		        }
		    }

			return ICheckerType.FALSE;
		}
  	}

	/**
	 * Builds the key used on both sides of the usage comparison: the declaring class's qualified
	 * name, a colon, then the text from getMethodDefinition(true). The binding is first replaced
	 * by its declaration binding, so a call site and the declaration it resolves to produce the
	 * same key. Returns an empty string when either binding is null. Without a resolvable
	 * declaring class, the key is the definition text alone.
	 */
	static String getDefinition( IXMethodBinding mb ) 
	{
	    if( isNullBinding( mb ))
        {
            return ""; //$NON-NLS-1$
        }

        mb = mb.getMethodDeclarationBinding();
	    if( isNullBinding( mb ))
	    {
	        return ""; //$NON-NLS-1$
	    }
	    
	    String def = mb.getMethodDefinition( true ); 
	    IXTypeBinding tb = mb.getDeclaringClass();
	    if( !isNullBinding( tb ))
	    {
	        def = new StringBuilder( String.valueOf( tb.getQualifiedName() ) )
                                     .append( ":" ) //$NON-NLS-1$
                                     .append( def ).toString();
	    }

	    return def;
	}


	/**
	 * Turns the collected candidates into errors, one for each method whose key is missing from
	 * NAME_SET. A missing set is treated as empty, so every candidate that is not skipped gets
	 * reported.
	 */
	private final class MethodError implements IJavaErrorDisplay
	{
        
        public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
		{
		    Set usage = (Set)Node.getGlobalAttribute( NAME_SET );
			if( usage == null )
			{
				usage = new HashSet();
			}

			List<JtestError> errors = new ArrayList<JtestError>();
            int i = 0;
			for( i = 0; i < javanodes.size(); i++ )
			{
				IXMethodDeclaration mdecl = (IXMethodDeclaration)javanodes.get( i );
				IXAbstractTypeDeclaration tdecl = mdecl.getEnclosingType2();
				IXTypeBinding tbind = tdecl.resolveBinding();
				
				if( !isNullBinding( tbind ) )
				{
					List<IXTypeBinding> hier = tbind.getTypeHierarchyList( IXTypeBinding.INTERFACE, false, true );
					IXMethodBinding mbind;
					// Java serialization calls these hooks reflectively, so in a type with
					// Serializable among its interfaces they have no visible caller yet are still
					// in use.
					if( tbind.isHierarchyContain( hier, IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE ) &&
					    !isNullBinding( mbind = mdecl.resolveBinding() ) )
					{
					    if( isSkipMethod( mbind ))
					    {
					        continue;
					    }
					}
				}
				
				IXSimpleName name = mdecl.getName();
				boolean isIgnoreMethod = false;
				
				// Patterns are matched against the simple identifier only, so all overloads of a
				// name share one ignore decision.
				for( Iterator<String> iter = _ignoreList.iterator(); iter.hasNext(); )
				{
					if( isValidRegExp( iter.next(), name.getIdentifier(), false ) )
                    {
                        isIgnoreMethod = true;
                        break;
                    }
				}
				
                if( !isIgnoreMethod && ! mdecl.hasAnnotations( _listIgnoredAnnotations ) )
                {
					IXMethodBinding mb = mdecl.resolveBinding();
					String def = getDefinition( mb );
					// Compared using the same getDefinition key that UnitChecker stored; the error
					// is placed on the method's name.
					if( !usage.contains( def ) )
					{
						JtestError error = new JtestError( getPosition( name ),
							getErrorMessage( 1, name.getIdentifier() ) );
						
						errors.add( error );
					}
				}
			}

			return toJtestErrorArray( errors );
		}

        /**
         * Recognizes the four serialization hooks by exact signature: readResolve and writeReplace
         * returning java.lang.Object with no parameters, and readObject and writeObject returning
         * void with a single ObjectInputStream or ObjectOutputStream parameter. Any other name or
         * signature returns false, and so does an unresolved return type; for example,
         * readObject(DataInput) is still checked.
         */
        private boolean isSkipMethod( IXMethodBinding mbind )
        {
            String name      = mbind.getName();
            IXTypeBinding[] args     = mbind.getParameterTypes();
            IXTypeBinding retType    = mbind.getReturnType();
            if( isNullBinding( retType ))
            {
                return false;
            }
            String qualName = retType.getQualifiedName();
            if( "readResolve".equals( name )) //$NON-NLS-1$
            {
                if( !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals( qualName ))
                {
                    return false;
                }         
                if( args.length != 0 )
                {
                    return false;
                }
                return true;
            }
            else if( "writeReplace".equals( name )) //$NON-NLS-1$
            {
                if( !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals( qualName ))
                {
                    return false;
                }         
                if( args.length != 0 )
                {
                    return false;
                }
                return true;
            }
            else if( "readObject".equals( name )) //$NON-NLS-1$
            {
                if( !retType.isVoidType() )
                {
                    return false;
                }         
                if( args.length != 1 )
                {
                    return false;
                }
                if( !OBJECT_INPUT_STREAM.equals(args[ 0 ].getQualifiedName() ))
                {
                    return false;
                }
                return true;
            }
            else if( "writeObject".equals( name )) //$NON-NLS-1$
            {
                if( !retType.isVoidType() )
                {
                    return false;
                }         
                if( args.length != 1 )
                {
                    return false;
                }
                if( !OBJECT_OUTPUT_STREAM.equals( args[ 0 ].getQualifiedName() ))
                {
                    return false;
                }
                return true;
            }
            return false;
        }
        private static final String OBJECT_OUTPUT_STREAM = "java.io.ObjectOutputStream"; //$NON-NLS-1$
        private static final String OBJECT_INPUT_STREAM = "java.io.ObjectInputStream"; //$NON-NLS-1$
	}
}
