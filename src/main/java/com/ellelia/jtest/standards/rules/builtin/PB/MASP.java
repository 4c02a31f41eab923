/*
 * Reports private, parameterless readResolve and writeReplace methods declared in non-final types
 * that list java.io.Serializable among the collected interfaces. MethodChecker gathers the
 * interfaces of the superclass chain and of the type's own implements clause, then looks for
 * Serializable by qualified name. If it finds it, it scans the declared methods and stores one
 * error per match under ERRORS. ErrorProducer later reads that attribute back from the same node
 * to build the reported list.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Rule that reports private <code>readResolve()</code> and <code>writeReplace()</code> methods
 * in non-final <code>Serializable</code> classes.
 */
public class MASP extends AbstractParameterizedRule {
  // type declaration nodes
  private static final int[] NODE_TYPES = { IXASTNode.TYPE_DECLARATION };

  /**
   * Each pattern is tested with matches(), so the whole name must fit. A type such as
   * java.io.SerializableX or a method named readResolveAll does not count.
   */
  private static final Pattern SERIALIZABLE_PATTERN = Pattern.compile( "^java.io.Serializable$" );
  private static final Pattern READ_PATTERN = Pattern.compile( "^readResolve$" );
  private static final Pattern WRITE_PATTERN = Pattern.compile( "^writeReplace$" );

  public MASP( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode ) {
    headNode.setNodeChecker( new MethodChecker() );
    headNode.setErrorDisplay( new ErrorProducer() );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private final class MethodChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode typeNode ) throws Exception {
      boolean hasSerializableParent = false;
      List<IXTypeBinding> typeBindings = new ArrayList<IXTypeBinding>();
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)typeNode;
      
      // Final types are rejected first, before any hierarchy or method is examined.
      if( XModifierUtil.isFinal( typeDeclaration.getModifiers() ) ) {
        return ICheckerType.FALSE;
      }
      
      List<IXType> ixTypes = typeDeclaration.superInterfaceTypes();
      
      // Interfaces of the superclass chain are added first, then those named in the type's own
      // implements clause. No interface is expanded into its own superinterfaces here.
      getParentClassInterfaces( typeBindings, typeDeclaration.getSuperclassType() ); //for class implementations of the upper class
      // The filter drops own interfaces whose binding is unresolved, but superclass interfaces
      // were added unfiltered, so the loop below still checks each binding.
      typeBindings.addAll( ixTypes.stream()
                        .filter( type -> !isNullBinding( type.resolveBinding() ) )
                        .map( IXType::resolveBinding )
                        .collect( Collectors.toList() ) );  //for own interfaces
      
      // A type with no collected interfaces cannot pass the Serializable test, so it is rejected
      // early.
      if( typeBindings.size() == 0 ) {
        return ICheckerType.FALSE;
      }
      
      // The loop does not stop at a match; it only sets the flag, so Serializable may sit anywhere
      // in the list.
      for( IXTypeBinding ixTypeBinding : typeBindings ) {
        if( isNullBinding( ixTypeBinding ) ) {
          continue;
        }
        String qualifiedName = ixTypeBinding.getQualifiedName();
        if( SERIALIZABLE_PATTERN.matcher( qualifiedName ).matches() ) {
          hasSerializableParent = true;
        }
      }

      if( !hasSerializableParent ) {
        return ICheckerType.FALSE;
      }

      // Only methods declared in this type are checked; inherited ones are not.
      IXMethodDeclaration[] methods = typeDeclaration.getMethods();
      if( methods.length == 0 ) {
        return ICheckerType.FALSE;
      }

      List<JtestError> errors = new ArrayList<JtestError>();

      // A method can satisfy at most one of the two name tests, so each qualifying method adds
      // exactly one error.
      for( IXMethodDeclaration method : methods ) {
        IXMethodBinding ixMethodBinding = method.resolveBinding();
        if( isNullBinding( ixMethodBinding ) ) {
          continue;
        }
        String name = ixMethodBinding.getName();
        boolean isPrivate = XModifierUtil.isPrivate( ixMethodBinding.getModifiers() );
        IXTypeBinding[] parameterTypes = ixMethodBinding.getParameterTypes();

        if( shouldCheckRead( name, isPrivate, parameterTypes ) ) {
          setError( errors, method );
        }
        if( shouldCheckWrite( name, isPrivate, parameterTypes ) ) {
          setError( errors, method );
        }
      }

      // ERRORS is set and TRUE returned even when no method matched, so the display receives
      // whatever the list holds, possibly nothing.
      node.setAttribute( "ERRORS", errors );
      return ICheckerType.TRUE;
    }

    /**
     * Does nothing for a type without an extends clause.
     */
    private void getParentClassInterfaces( List<IXTypeBinding> typeBindings, IXType superclassType ) {
      if( superclassType != null ) {
        collectInterfaces( typeBindings, superclassType.resolveBinding() );
      }
    }
    
    /**
     * Walks up the superclass chain until a null binding. For example, for C extends B extends A
     * it adds B's interfaces, then A's, then those of A's superclass.
     */
    private void collectInterfaces( List<IXTypeBinding> typeBindings, IXTypeBinding superclassBinding ) {
      if( !isNullBinding( superclassBinding ) ) {
        typeBindings.addAll( Arrays.asList( superclassBinding.getInterfaces() ) );
        collectInterfaces( typeBindings, superclassBinding.getSuperclass() );
      }
    }

    /**
     * True only for a private method named exactly readResolve with no parameters; a readResolve
     * that takes an argument is not reported.
     */
    private boolean shouldCheckRead( String name, boolean isPrivate, IXTypeBinding[] parameterTypes ) {
      if( READ_PATTERN.matcher( name ).matches() && isPrivate && parameterTypes.length == 0 ) {
        return true;
      }
      return false;
    }

    /**
     * Applies the same test as shouldCheckRead, but for the name writeReplace.
     */
    private boolean shouldCheckWrite( String name, boolean isPrivate, IXTypeBinding[] parameterTypes ) {
      if( WRITE_PATTERN.matcher( name ).matches() && isPrivate && parameterTypes.length == 0 ) {
        return true;
      }
      return false;
    }

    private void setError( List<JtestError> errors, IXMethodDeclaration method ) {
      IXSimpleName methodName = method.getName();
      // The "()" suffix is added only when a name node exists, giving for example "readResolve()";
      // a missing name yields an empty identifier.
      String identifier = (methodName == null) ? "" : methodName.getIdentifier() + "()";
      JtestError error = new JtestError( getPosition( methodName ), getErrorMessage( 0x01, identifier ) );
      errors.add( error );
    }
  }

  private static class ErrorProducer implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> aNodes, Node<IXASTNode, IXCompilationUnit> node ) throws Exception {
      // The cast relies on MethodChecker having stored a list of JtestError under ERRORS for this
      // node.
      @SuppressWarnings("unchecked")
      List<JtestError> errors = (List<JtestError>)node.getAttribute( "ERRORS" );
      return toJtestErrorArray( errors );
    }
  }
}
