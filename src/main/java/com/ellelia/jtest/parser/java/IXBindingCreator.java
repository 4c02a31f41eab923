package com.ellelia.jtest.parser.java;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXIntersectionTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXModuleBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import org.eclipse.jdt.core.dom.IBinding;

/**
 * Interface of XBinding creator.
 */
public interface IXBindingCreator
{
  /**
   * Creates XTypeBinding for given jdt type binding.
   */
  IXTypeBinding createTypeBinding (IParserPreferences preferences, IBinding tb, IJavaFile file);

  /**
   * Creates XMethodBinding for given jdt method binding.
   */
  IXMethodBinding createMethodBinding (IParserPreferences preferences, IBinding mb, IJavaFile file);

  /**
   * Creates XVariableBinding for given jdt variable binding.
   */
  IXVariableBinding createVariableBinding (IParserPreferences preferences, IBinding vb, IJavaFile file);

  /**
   * Creates XPackageBinding for given jdt package binding.
   * 
   * @return XPackageBinding
   */
  IXPackageBinding createPackageBinding (IParserPreferences preferences, IJavaFile file, IBinding pb);

  /**
   * Creates XAnnotationBinding for given jdt annotation binding.
   * 
   * @return XAnnotationBinding
   */
  IXAnnotationBinding createAnnotationBinding (IParserPreferences preferences, IBinding ab, IJavaFile file);

  /**
   * Creates XMemberValuePairBinding for given jdt 
   * IMemberValuePairBinding binding.
   * 
   * @return XMemberValuePairBinding
   */
  IXMemberValuePairBinding createMemberValuePairBinding (IParserPreferences preferences, IBinding mvpb, IJavaFile file);
  
  /**
   * Creates XModuleBinding for given jdt 
   * IModuleBinding binding.
   * 
   * @return XModuleBinding
   */
  IXModuleBinding createModuleBinding (IParserPreferences preferences, IBinding mb, IJavaFile file);
  
  /**
   * Creates XIntersectionTypeBinding for given jdt 
   * intersection type binding.
   * 
   * @return XIntersectionTypeBinding
   */
  IXIntersectionTypeBinding createIntersectionTypeBinding (IParserPreferences preferences, IBinding tb, IJavaFile file);
}
