/*
 * Builds the report tree by merging, for each namespace, its class infos under a package element
 * from the base class and a file element for the namespace's file. Classes listed as inner by
 * another class of the same file are nested under that class's stats. The rest become direct
 * children of the file element.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.instrumentation.reporter.core.api.IChainedLanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IMergableInfo;
import com.ellelia.jtest.instrumentation.reporter.core.api.INamespace;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class TreeBuilder extends AbstractTreeBuilder implements IJtestLogger {

  @Override
  public void mergeAll( Map<INamespace, List<IMergableInfo>> namespaces ) {
    for( Map.Entry<INamespace, List<IMergableInfo>> entry : namespaces.entrySet() ) {
      merge(entry.getKey(), entry.getValue());
    }
  }

  /**
   * @param parent  parent class
   * @param innerClass another class found in <code>parent</code> source file
   * @return true if a given class is really inner of parent class
   */
  boolean isInnerClass(IMergableInfo parent, IMergableInfo innerClass) {
    String sParentName = parent.getFullQualifiedClassName();
    String sInnerName = innerClass.getFullQualifiedClassName();
    // requires classes are not equal but inner class name is composed of given parent name
    if (!sParentName.equals(sInnerName) && sInnerName.contains(sParentName)) {
      return true;
    }
    return false;
  }

  void merge( @Nonnull INamespace namespace, @Nonnull List<IMergableInfo> mergableInfos ) {
    ILanguageElement packageElement = addRequiredPackage( namespace.getProject(), namespace.getPackage() );
    FileStats fileElement = new FileStats(namespace.getFile());
    // A file element with the same qualified name already present is chained with the new one when
    // it supports chaining; otherwise the new element is added as a child.
    ILanguageElement child = packageElement.getChild( fileElement.getQualifiedName() );
    if (child != null && child instanceof IChainedLanguageElement) {
      ((IChainedLanguageElement) child).addChainedElement(fileElement);
    } else {
      packageElement.addChild( fileElement );
    }
    reportAllClassesFromFile( fileElement, mergableInfos );
  }

  private void reportAllClassesFromFile( @Nonnull FileStats fileElement, @Nonnull List<IMergableInfo> mergableInfos ) {
    debug(MessageFormat.format("Reporting for file: {0}", fileElement.getQualifiedName()));
    Map<String, IMergableInfo> nameToInfo = createNameToInfoMapping(mergableInfos);
    // merging inner classes must be handled
    List<String> classesToSkip = new ArrayList<>();
    // Iterates the list rather than the map, so an inner class still collects its own inner
    // classes before being removed. If a.A lists a.A$B and a.A$B lists a.A$B$C, then C goes under
    // B, B under A, and only A stays top-level.
    for (IMergableInfo info : mergableInfos) {
      List<String> innerClasses = info.getInnerClasses();
      if (innerClasses.size() > 0) {
        List<IMergableInfo> innerInfos = new ArrayList<>();
        for (String sInnerClass : innerClasses) {
          // Names not among this file's infos are ignored.
          IMergableInfo innerClass = nameToInfo.get(sInnerClass);
          if (innerClass != null && isInnerClass(info, innerClass)) {
            classesToSkip.add(sInnerClass);
            innerInfos.add(innerClass);
          }
        }
        appendInnerClasses(info, innerInfos);
      }
    }


    // Removal waits until all nesting is done, so every lookup above still finds its class.
    for (String sInnerClass : classesToSkip) {
      nameToInfo.remove(sInnerClass);
    }

    for (IMergableInfo info : nameToInfo.values()) {
      fileElement.addChild(info.getStats());
    }
  }

  static void appendInnerClasses(IMergableInfo parent, List<IMergableInfo> innerClasses) {
    for (IMergableInfo inner : innerClasses) {
      parent.getStats().addChild(inner.getStats());
    }
  }

  static void appentToMethod(IMergableInfo parent, IMergableInfo inMethodClass) {
    String sEnclosingMethod = inMethodClass.getEnclosingMethod();
    // The method is looked up by the enclosing-method name among the parent's children; when
    // absent, an error is logged and the class is not attached.
    ILanguageElement method = parent.getStats().getChild(sEnclosingMethod);
    if (method == null) {
      StaticLogger.error(MessageFormat.format("Cannot add to: {0} inner class: {1}, missing enclosing method: {2}",
          parent.getFullQualifiedClassName(), inMethodClass.getFullQualifiedClassName(), inMethodClass.getEnclosingMethod()));
      return;
    }
    method.addChild(inMethodClass.getStats());
  }

  static Map<String, IMergableInfo> createNameToInfoMapping(List<IMergableInfo> infos) {
    // When two infos share a name, the later one replaces the earlier.
    Map<String, IMergableInfo> results = new HashMap<String, IMergableInfo>(infos.size());
    for (IMergableInfo info : infos) {
      results.put(info.getFullQualifiedClassName(), info);
    }
    return results;
  }
}
