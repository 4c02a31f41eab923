/*
 * Keeps setup problem results in a linked list whose walking and adding share one cached list
 * iterator, so results can be added while the list is being walked.
 */
package com.ellelia.jtest.configuration;

import com.ellelia.xtest.results.api.IResult;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class SetupProblemList extends LinkedList<IResult> {
  private static final long serialVersionUID = -5248521200184485814L;

  private ListIterator<IResult> listIterator = null;

  @Override
  public Iterator<IResult> iterator(){
    // A new iterator is made only on first use or once the cached one is used up; a partly used
    // one is handed back, so a second walk resumes where the first stopped.
    if (this.listIterator == null || !this.listIterator.hasNext()) {
      this.listIterator = listIterator();
    }
    return this.listIterator;
  }

  @Override
  public boolean add( IResult result ){
    if (this.listIterator == null) {
      return super.add(result);
    } else {
      // Once an iterator exists, results go in through it, which avoids a
      // ConcurrentModificationException during a walk; the new result lands before the cursor, so
      // the current walk does not visit it.
      this.listIterator.add( result );
      return true;
    }
  }
}
