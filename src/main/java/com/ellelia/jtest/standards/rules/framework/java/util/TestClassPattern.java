/*
 * Parses a slash-separated test class pattern into project, source path, package and class, held
 * in final fields. The constructor does all the parsing once, and the getters only return or
 * combine those parts. The first segment is the project. The last segment is split at its final
 * dot into package and class. Any segments in between form the source path, with ".." segments
 * folded away.
 */
package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.xtest.common.text.UString;

import java.util.StringTokenizer;

public class TestClassPattern
{

  private static final String DOT_DOT = "..";  //$NON-NLS-1$

  /**
   * An unparsed test class pattern looks like "Project/[source/..]/package.ClassName"
   */ 
  public TestClassPattern(String unparsed)
  {
    if (unparsed == null)
    {
      _project = _source = _package = _class = null;
      return;
    }
    String[] tokens = unparsed.split("/"); //$NON-NLS-1$
    _project = tokens.length > 0 ? tokens[0] : null;
    if (tokens.length > 0)
    {
      // The last segment carries the class: "com.a.B" gives package "com.a" and class "B", while
      // "B" alone gives a null package.
      String token = tokens[tokens.length - 1];
      int index = token.lastIndexOf('.');
      if (index > -1)
      {
        _class = token.substring(index + 1);
        _package = token.substring(0, index);
      }
      else
      {
        _class = token;
        _package = null;
      }

      // A source path exists only when a segment lies between project and class, so "Proj/com.a.B"
      // yields a null source.
      if (tokens.length > 2)
      {
        StringBuffer b = new StringBuffer(tokens[1]);
        for (int i = 2; i < tokens.length - 1; i++)
        {
          int lastIndexOfSlash = b.lastIndexOf("/"); //$NON-NLS-1$
          String lastSegment = null;
          // The index must be above zero, so the first source segment is never removed by "..".
          if (lastIndexOfSlash > 0)
          {
            lastSegment = b.substring(lastIndexOfSlash + 1, b.length());
          }
          // For "Proj/src/main/../java/com.a.B", b goes "src", "src/main", "src", "src/java".
          if (DOT_DOT.equals(tokens[i]) && lastSegment != null && !DOT_DOT.equals(lastSegment))
          {
            b.delete(lastIndexOfSlash, b.length());
          }
          else
          {
            b.append('/');
            b.append(tokens[i]);
          }
        }
        _source = b.toString();
      }
      else
      {
        _source = null;
      }
    }
    else
    {
      _source = _package = _class = null;
    }
  }

  public String getProject()
  {
    return _project;
  }

  public String getSource()
  {
    return _source;
  }

  public String getPackage()
  {
    return _package;
  }

  public String getClassName()
  {
    return _class;
  }

  public String getFullyQualifiedClassName()
  {
    StringBuffer result = new StringBuffer();
    if (_package != null)
    {
      result.append(_package);
      result.append('.');
    }
    result.append(_class);
    return result.toString();
  }

  /**
   * With source "src/java" and package "com.a" the result is "src/java/com".
   */
  public String getSourcePathPlusOne()
  {
    StringBuffer result = new StringBuffer();
    if (UString.isNonEmpty(_source))
    {
      result.append(_source);
      result.append('/');
    }
    if (UString.isNonEmpty(_package))
    {
      StringTokenizer tok = new StringTokenizer(_package, "."); //$NON-NLS-1$

      result.append(tok.nextToken());
      return result.toString();
    }
    else
    {
      result.append(_class);
    }

    return result.toString();
  }

  private final String _project;
  private final String _source;
  private final String _package;
  private final String _class;
}
