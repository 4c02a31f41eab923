/*
 * Builds control-flow graphs for the sample p/Paths.java with ControlFlowGraphFactory, keyed by
 * method name, and checks each graph as a sorted list of entry-to-exit path strings. buildGraphs
 * installs a TestServiceProvider holding the parser before the factory runs, and the after-each
 * hook clears that provider again. paths walks a graph depth first through walk, which turns each
 * element into text with label. loopBody instead follows the first branch's true side round the
 * loop and back to the branch.
 */
package com.ellelia.jtest.flowanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.ControlFlowGraphFactory;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.BranchStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.CatchBlock;
import com.ellelia.xtest.flowanalysis.cfg.element.Definition;
import com.ellelia.xtest.flowanalysis.cfg.element.GraphBoundary;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.NoOp;
import com.ellelia.xtest.flowanalysis.cfg.element.ReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The graphs that the Java front end builds for a parsed sample file, walked from entry to exit.
 */
class GraphTryTest {

  @AfterEach
  void uninstall() {
    // Clears the provider that buildGraphs installed, so the next test starts without this test's
    // parser service.
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void graphsOfBranchLoopTryAndLambdaHaveThePathsOfTheirCode() throws Exception {
    // Each test builds the graphs afresh; because names are map keys, two graphs with one name
    // would leave only the last one put.
    Map<String, IMethodCfg> graphs = buildGraphs();
    // One path per side of if(b); any NoOp elements on the way are dropped, because label returns
    // null for them.
    assertEquals( List.of( "entry x=0 if(b) x=1 return exit", "entry x=0 if(b) x=2 return exit" ), paths( graphs.get( "choose" ) ) );
    // the loop: its one path without repeats skips the body; the body leads back to the condition
    assertEquals( List.of( "entry s=0 $tmp1=n > 0 if($tmp1) return exit" ), paths( graphs.get( "sum" ) ) );
    // loopBody starts at the branch's true successor and stops on getting back to the branch, so
    // the recomputed condition $tmp1=n > 0 ends the list.
    assertEquals( List.of( "s=s + n", "n=n - 1", "$tmp1=n > 0" ), loopBody( graphs.get( "sum" ) ) );
    // the call may throw into the catch block, or past it (a RuntimeException catch does not catch
    // every exception) into a copy of the finally block that throws on; the finally block is on
    // every way out
    assertEquals( List.of( "entry s=0 run() s=1 s=s * 10 return exit",
                           "entry s=0 run() ~>catch $tmp2=e != null Assert s=2 s=s * 10 return exit",
                           "entry s=0 run() ~>s=s * 10 ~>exit" ),
                  paths( graphs.get( "guard" ) ) );
    // the lambda's body is a graph of its own
    assertEquals( List.of( "entry println() exit", "entry println() ~>exit" ), paths( graphs.get( "run" ) ) );
  }

  @Test
  void returnLeavesThroughTheFinallyBlockAndBreakLeavesTheLoop() throws Exception {
    Map<String, IMethodCfg> graphs = buildGraphs();
    // The return passes the finally block's call before the exit, and that call may itself throw
    // to the exit. An exception from the first call reaches a copy of the finally call by an
    // exceptional edge, which throws on to the exit.
    assertEquals( List.of( "entry run() return run() exit", "entry run() return run() ~>exit", "entry run() ~>run() ~>exit" ),
                  paths( graphs.get( "leave" ) ) );
    // the break leaves the loop through the finally block
    assertEquals( List.of( "entry i=0 if(true) if(b) JumpInFlow i=1 JumpInFlow return exit", "entry i=0 if(true) return exit" ),
                  paths( graphs.get( "until" ) ) );
  }

  @Test
  void aLabeledExpressionStatementIsAnalysedAsItsExpression() throws Exception {
    // The label leaves no element of its own: the path holds only the expression's definition and
    // the return.
    assertEquals( List.of( "entry x=x + 1 return exit" ), paths( buildGraphs().get( "labeled" ) ) );
  }

  private static Map<String, IMethodCfg> buildGraphs() throws Exception {
    // One Properties object feeds both the parser service and the graph factory through suppliers;
    // the parser cache mode is set to disabled.
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() );
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    IParserService parser = new ParserServiceFactory().getService( () -> prefs );
    // A fresh provider is installed and the parser registered under its interface before any file
    // or factory is made.
    TestServiceProvider services = TestServiceProvider.install();
    services.putService( IParserService.class, parser );

    File dir = new File( "src/test/resources/flow" ).getAbsoluteFile();
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", dir, path -> "UTF-8", null, null, null, null );
    List<String> none = Collections.emptyList();
    // UTF-8, source level 17, the sample folder as the one source path, and the running JDK's
    // jrt-fs.jar as the other non-empty list; every remaining list is empty.
    CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( dir.getPath() ), none, none, none,
        none, none, List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none, none );
    JavaFile file = new JavaFile( tree, project, project, new File( dir, "p/Paths.java" ), compilation );

    JavaModelFactory.INSTANCE.initialize();
    ControlFlowGraphFactory factory = new ControlFlowGraphFactory( () -> prefs );
    Map<String, IMethodCfg> result = new LinkedHashMap<String, IMethodCfg>();
    // The first failed result aborts the build with its method and exception, so a test never sees
    // a partly filled map.
    for( IGraphCreationResult graph : factory.create( file, null ) ) {
      if( !graph.isSuccessful() ) {
        throw new AssertionError( String.valueOf( graph.getMethod() ), graph.getException() );
      }
      result.put( graph.getMethod().getName(), graph.getGraph() );
    }
    // as the service does once the analysis ends
    factory.finalizeFactory( null );
    return result;
  }

  /**
   * Every path from the entry to the exit that passes no element twice, as the elements it passes
   * ("~>" before an element reached by an exceptional edge; no-ops left out).
   */
  private static List<String> paths( IMethodCfg graph ) {
    // walk starts from the leader, which must also be the first element of the graph.
    assertEquals( graph.getLeader(), graph.getElements().get( 0 ) );
    List<String> result = new ArrayList<String>();
    // Sorting makes the expected lists independent of the order in which successors are stored.
    walk( graph.getLeader(), graph.getExit(), new ArrayList<IControlFlowElement>(), new ArrayList<String>(), "", result );
    Collections.sort( result );
    return result;
  }

  /**
   * The elements from the true branch of the graph's first branch back to that branch.
   */
  private static List<String> loopBody( IMethodCfg graph ) {
    // The first BranchStatement in element order is kept; later branches are ignored.
    BranchStatement branch = null;
    for( IControlFlowElement element : graph.getElements() ) {
      if( branch == null && element instanceof BranchStatement ) {
        branch = (BranchStatement)element;
      }
    }
    List<String> result = new ArrayList<String>();
    IControlFlowElement element = branch.getTrueSuccessor();
    // The size cap ends the walk after as many steps as the graph has elements, in case the chain
    // of first successors never returns to the branch.
    while( element != branch && result.size() < graph.getElements().size() ) {
      if( label( element ) != null ) {
        result.add( label( element ) );
      }
      // Only the first normal successor is followed, so a branch inside the body is followed along
      // its first edge only.
      element = element.getSuccessors().get( 0 );
    }
    return result;
  }

  private static void walk( IControlFlowElement element, IControlFlowElement exit, List<IControlFlowElement> seen,
                            List<String> labels, String sEdge, List<String> result ) {
    // seen holds only the elements of the current path and is popped on the way back, so an
    // element can appear on many paths but only once on each.
    if( seen.contains( element ) ) {
      return;
    }
    seen.add( element );
    String sLabel = label( element );
    // A no-op reached by an exceptional edge is kept as a bare "~>", so the edge kind is not lost;
    // a no-op reached normally adds nothing.
    if( sLabel != null || !sEdge.isEmpty() ) {
      labels.add( sEdge + (sLabel == null ? "" : sLabel) );
    }
    // Reaching the exit records the path but does not return, so any successors of the exit are
    // still tried.
    if( element == exit ) {
      result.add( String.join( " ", labels ) );
    }
    for( IControlFlowElement next : element.getSuccessors() ) {
      walk( next, exit, seen, labels, "", result );
    }
    // Exceptional successors come after normal ones and pass "~>" to mark the element they reach.
    for( IControlFlowElement next : element.getExceptionalSuccessors() ) {
      walk( next, exit, seen, labels, "~>", result );
    }
    // Undoes this call's additions, so the caller's label list and path are as they were before
    // it.
    if( sLabel != null || !sEdge.isEmpty() ) {
      labels.remove( labels.size() - 1 );
    }
    seen.remove( seen.size() - 1 );
  }

  /**
   * A definition shows only its first defined variable. Types with no case, such as JumpInFlow and
   * Assert in the expected paths, show their simple class name.
   */
  private static String label( IControlFlowElement element ) {
    if( element instanceof GraphBoundary ) {
      return ((GraphBoundary)element).isEntry() ? "entry" : "exit";
    } else if( element instanceof Definition ) {
      Definition definition = (Definition)element;
      return definition.getDefinedVariables()[0] + "=" + definition.getDefiningExpression();
    } else if( element instanceof MethodCall ) {
      return ((MethodCall)element).getTargetMethod().getName() + "()";
    } else if( element instanceof BranchStatement ) {
      return "if(" + ((BranchStatement)element).getControlValue() + ")";
    } else if( element instanceof CatchBlock ) {
      return "catch";
    } else if( element instanceof ReturnStatement ) {
      return "return";
    } else if( element instanceof NoOp ) {
      return null;
    }
    return element.getClass().getSimpleName();
  }
}
