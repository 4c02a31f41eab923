package com.ellelia.jtest.coverage.reporter;

import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.instrumentation.reporter.core.api.IChainedLanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IClass;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;

import java.util.List;

/**
 * Helper class used for handling scenarios where in report we may have many classes with the same name from
 * different projects.
 */
class ProjectMatcher {
  
  private ProjectMatcher() {}
  
  /**
   * Finds language element which is from the same project as jvm file that we are looking for.
   * @param file the language element which contains all the information about specific class.
   *             This element may contain links to different versions of the class e.g from different 
   *             projects, and this method helps to find the right one.           
   * @param jvmFile the file that we will report (covered elements of this file).
   * @return found language element from the same project as the file that we are looking for.
   *         If no match will be found normal class will be returned.
   */
  static ILanguageElement matchFileByProject( ILanguageElement file, IBaseJvmFile jvmFile ) {
    if( !(file instanceof IChainedLanguageElement) ) {
      return file;
    }
    IChainedLanguageElement processedFile = (IChainedLanguageElement)file;
    // Walks the chain until it reaches an element from the file's project, the end of the chain,
    // or a link that is not chained. Without a match, the last element reached is returned. For a
    // chain of projects X, Y, Z, a file of Y gets the Y element and a file of W gets the Z
    // element.
    for( ; processedFile.getChainedElement() != null
        && !isFromTheSameProject( (ILanguageElement)processedFile, jvmFile )
        && processedFile.getChainedElement() instanceof IChainedLanguageElement; 
        processedFile = (IChainedLanguageElement)processedFile.getChainedElement() ) {
      ;
    }
    return (ILanguageElement)processedFile;
  }
  
  private static boolean isFromTheSameProject( ILanguageElement element, IBaseJvmFile jvmFile ) {
    String projectName = findProject( element );
    
    String systemFileProject = jvmFile.getProject().getProjectName();
    // Names compare case-insensitively. An element without a class child matches only a project
    // named "unknown", in any case.
    if( projectName!= null && projectName.equalsIgnoreCase( systemFileProject ) ) {
      return true;
    }
    
    return false;
  }
  
  private static String findProject( ILanguageElement element ) {
    List<ILanguageElement> childs = element.getChilds();
    
    for( ILanguageElement child : childs ) {
      if( child instanceof IClass ) {
        // The first class child decides the element's project.
        return ((IClass)child).getProjectName();
      }
    }
    return "unknown";
  }

}
