/*
 * Saves inheritance links, and refuses any link whose parent equals its child.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GInheritance;
import com.ellelia.jtest.database.exceptions.DAORuntimeException;

public class InheritanceJpaDAO extends AbstractJpaDAO<GInheritance, Long, InheritanceJpaDAO> {
	@Override
	public GInheritance makePersistent(final GInheritance inheritance) {
		// getParent must not be null here, since equals is called on it. A link from a type to
		// itself throws DAORuntimeException and is never saved.
		if (!(inheritance.getParent().equals(inheritance.getChild()))) {
			super.makePersistent(inheritance);
		} else {
			throw new DAORuntimeException("Bad parent - child inheritance tree!");
		}

		return inheritance;
	}

}
