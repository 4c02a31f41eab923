/*
 * Builds a small context tree by hand (a project, a source directory, a package directory) around
 * a Java file and a Kotlin file, and lets ContextFileFactory create context files for them. Only
 * the Kotlin file comes back as an IJvmFile; its helper looks up a function by name and
 * comma-joined parameter types and returns a SourceRange, or empty for a property, a lambda or an
 * unknown name. A third test writes this class's own bytecode with raised version bytes and checks
 * the resulting class file has no source file and a hash of -1.
 */
package com.ellelia.jtest.context.implementations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.context.api.IClasspathResolver;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJvmFile;
import com.ellelia.jtest.context.util.ContextFileFactory;
import com.ellelia.jtest.util.tests.TestFramework;
import com.ellelia.xtest.common.api.SourceRange;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * A sample project with a Kotlin file beside a Java file: the Kotlin file's functions get the
 * ranges that KotlinJvmFileHelper computes (lines 1-based, columns 0-based, from "fun" to the
 * start of the last token). A class file that the class data service rejects has no class data.
 */
public class KotlinJvmFileHelperTest {

  @TempDir
  File _dir;

  /**
   * Each call builds a fresh tree under the temporary directory, so the tests share no files or
   * context state.
   */
  private IJvmFile createProjectFile( String sName, String sContent) throws Exception {
    ContextTree tree = new ContextTree();
    List<String> none = Collections.emptyList();
    // The only source path is _dir/src, the directory made below; the eleven empty lists leave
    // every other list argument empty.
    IJtestCompilation compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( new File( _dir, "src").getAbsolutePath()),
        none, none, none, none, none, none, none, none, none, none, none);
    // The Java file takes its compilation from the project's classpath resolver.
    IClasspathResolver resolver = (IClasspathResolver)Proxy.newProxyInstance( getClass().getClassLoader(),
        new Class<?>[] { IClasspathResolver.class }, (proxy, method, args) -> "getCompilation".equals( method.getName()) ? compilation : null);
    ContextProject project = new ContextProject( tree, "sample", _dir, path -> "UTF-8", resolver, null, null, null);
    Directory src = new Directory( tree, project, project, new File( _dir, "src"), true);
    Directory pkg = new Directory( tree, project, src, new File( _dir, "src/demo"));
    File java = new File( _dir, "src/demo/Main.java");
    File kotlin = new File( _dir, "src/demo/" + sName);
    java.getParentFile().mkdirs();
    Files.write( java.toPath(), "package demo;\npublic class Main { }\n".getBytes( StandardCharsets.UTF_8));
    Files.write( kotlin.toPath(), sContent.getBytes( StandardCharsets.UTF_8));
    IFile javaFile = ContextFileFactory.createContextFile( tree, project, pkg, java);
    // The Java file must not be an IJvmFile while the Kotlin one must, so the helper tested below
    // belongs to the Kotlin file.
    assertFalse( javaFile instanceof IJvmFile);
    IFile file = ContextFileFactory.createContextFile( tree, project, pkg, kotlin);
    assertTrue( file instanceof IJvmFile);
    return (IJvmFile)file;
  }

  @Test
  public void testClassWithFunctionsPropertyAndLambda() throws Exception {
    IJvmFile file = createProjectFile( "Shapes.kt",
        "package demo\n" +
        "\n" +
        "class Shapes(private val scale: Double) {\n" +
        "    val unit: String = \"cm\"\n" +
        "\n" +
        "    fun area(width: Double, height: Map<String, List<Int>>): Double {\n" +
        "        val mul = { a: Double, b: Double -> a * b * scale }\n" +
        "        return mul(width, height.size.toDouble())\n" +
        "    }\n" +
        "\n" +
        "    fun `label text`(prefix: String) = \"$prefix ${unit}\"\n" +
        "}\n");
    IJvmFile.IJvmFileHelper helper = file.getHelper();
    assertEquals( Optional.of( new SourceRange( 6, 4, 9, 4)),
        helper.getMethodSourceRangeUsingSourceCode( "area", "Double,Map<String,List<Int>>"));
    assertEquals( Optional.of( new SourceRange( 11, 4, 11, 55)), helper.getMethodSourceRangeUsingSourceCode( "label text", "String"));
    // The property and the lambda are no functions.
    assertEquals( Optional.empty(), helper.getMethodSourceRangeUsingSourceCode( "unit", null));
    // mul is a lambda value, so even matching parameter types find no range.
    assertEquals( Optional.empty(), helper.getMethodSourceRangeUsingSourceCode( "mul", "Double,Double"));
  }

  @Test
  public void testLineBreakEndsStatementAndTemplateBracesStayInString() throws Exception {
    IJvmFile file = createProjectFile( "Util.kt",
        "package demo\n" +
        "val total = count\n" +
        "private fun reset(n: Int) {\n" +
        "  println(\"${n.let { \"}\" }} {\")\n" +
        "  listOf(1).forEach { fun inner() = it\n" +
        "    inner() }\n" +
        "}\n" +
        "internal fun count() = total\n" +
        "@Suppress(\"x\") fun last() = 2\n");
    IJvmFile.IJvmFileHelper helper = file.getHelper();
    assertEquals( Optional.of( new SourceRange( 3, 8, 7, 0)), helper.getMethodSourceRangeUsingSourceCode( "reset", "Int"));
    assertEquals( Optional.of( new SourceRange( 5, 22, 5, 36)), helper.getMethodSourceRangeUsingSourceCode( "inner", null));
    assertEquals( Optional.of( new SourceRange( 8, 9, 8, 23)), helper.getMethodSourceRangeUsingSourceCode( "count", ""));
  }

  @Test
  public void testClassFileOfANewerJavaThanTheReaderTakes() throws Exception {
    // The framework runs only inside this test and is stopped in finally even when an assertion
    // fails.
    Framework framework = TestFramework.start( false);
    try {
      ContextTree tree = new ContextTree();
      ContextProject project = new ContextProject( tree, "sample", _dir, path -> "UTF-8", null, null, null, null);
      Directory bin = new Directory( tree, project, project, new File( _dir, "bin"), true);
      File clazz = new File( _dir, "bin/KotlinJvmFileHelperTest.class");
      clazz.getParentFile().mkdirs();
      // The test's own compiled class serves as a valid class file to alter.
      byte[] bytes = getClass().getResourceAsStream( "KotlinJvmFileHelperTest.class").readAllBytes();
      bytes[6] = 0; // major version 99, past what the class reader takes
      bytes[7] = 99;
      Files.write( clazz.toPath(), bytes);
      IClassFile file = (IClassFile)ContextFileFactory.createContextFile( tree, project, bin, clazz);
      // The rejected class gives neither a source file nor class data, and getHash then returns
      // -1.
      assertEquals( Optional.empty(), file.getSourceFile());
      assertEquals( -1, ((ClassFile)file).getHash());
    } finally {
      TestFramework.stop( framework);
    }
  }
}
