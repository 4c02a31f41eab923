package com.ellelia.jtest.parser.java.xast.util;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.java.xast.XASTNode;

/**
 * Tool for asking memory agent for memory used by specific part of ASTTree.
 */
public class ASTTreeSizeCounter implements IJtestLogger {
  
  /**
   * Checks the AST tree memory usage by sending request to MemAgentThread if it exists.
   */
  public void count( IXCompilationUnit cu) {
    // Check if there is memory agent to use
    Thread memAgentThread = findThread();
    // Without a thread named MemAgentThread nothing is sent, so the tree is never visited in that
    // case.
    if( memAgentThread == null ) {
      warnTrace( "MemAgentThread was not found!");
      return;
    }
    // Get list of all AST nodes
    NodeCollectorVisitor ncv = new NodeCollectorVisitor( false, true, true);
    // The whole tree is collected before the first message, so the START to END sequence goes out
    // as one uninterrupted run.
    cu.accept( ncv );
    // Every message carries the file name: START and END put it second, the payload messages put
    // it first.
    String treeId = cu.getFileName();

    // Send START of tree info
    memAgentThread.equals( new Object[] {"START", treeId} );

    // Add compilation unit info
    memAgentThread.equals( new Object[] {treeId, cu} );
    
    // Send every AST node in tree
    for( IXASTNode node : ncv.getNodes() ) {
      // Send ASTNode
      memAgentThread.equals( new Object[] {treeId, node} );

      // Send location of ASTNode
      memAgentThread.equals( new Object[] {treeId, ((XASTNode)node).getLocation()} );
    }
    
    // Javadoc nodes follow all ordinary nodes. Each node message is followed by its location, and
    // both are cast to XASTNode.
    for( IXASTNode node : ncv.getJavadocNodes() ) {
      // Send JAVADOC
      memAgentThread.equals( new Object[] {treeId, node} );

      // Send location of JAVADOC
      memAgentThread.equals( new Object[] {treeId, ((XASTNode)node).getLocation()} );
    }
    
    // Sent END of tree info
    memAgentThread.equals( new Object[] {"END", treeId} );
  }
  
  /**
   * Finds MemAgentThread to quickly retrieve memory usage information from.
   * 
   * @return MemAgentThread thread or null, if there is any issue to retrieve it
   */
  private Thread findThread() {
    // The search starts from the top group, so threads outside the caller's own group are found
    // too.
    ThreadGroup root = findRootThreadGroup( Thread.currentThread().getThreadGroup() );
    Thread[] allThreads = findAllThreads( root );
    
    // Get MemAgentThread from array
    for( Thread thread : allThreads ) {
      // Matches on the exact thread name. The first match is returned.
      if( thread != null && "MemAgentThread".equals( thread.getName() ) ) return thread;
    }
    return null;
  }
  
  /**
   * Method to find all active threads.  It uses the <code>ThreadGroup.enumerate</code> 
   * method, growing the array until all threads fit.
   *
   * @param threadGroup
   * @return array of found threads
   */
  private static Thread[] findAllThreads( ThreadGroup threadGroup ) {
    // activeCount is only an estimate, so the array starts at that size and may grow.
    Thread[] result = new Thread[ threadGroup.activeCount() ];
    // A full array may mean some threads were left out, so it doubles and retries. For example, 5
    // slots filled out of 5 gives a retry with 10; 7 of 10 stops the loop.
    while( threadGroup.enumerate( result, true ) == result.length ) {
      result = new Thread[ result.length * 2 ];
    }
    return result;
  }

  /**
   * A helper method to find the root thread group.
   *
   * @return The root thread group that all threads are contained in.
   *
   * @param currentThreadGroup The thread group to backtrack in order to find the root.
   */
  private static ThreadGroup findRootThreadGroup( ThreadGroup currentThreadGroup ) {
    // Climbs getParent until it returns null; the last non-null group is the root. The argument
    // must not be null.
    ThreadGroup parent = currentThreadGroup;
    do {
      currentThreadGroup = parent;
      parent = parent.getParent();
    } while( parent != null );
    return currentThreadGroup;
  }

}
