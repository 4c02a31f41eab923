/*
 * Persists one batch of entities through PersistDAOCallable, which is given the count and reads
 * each entity and its entity type by index. doAction drops each GType whose id EntityManager
 * already marks as dumped. It inserts the rest with the DAO on the supplied connection, then marks
 * each inserted GType so later batches skip it.
 */
package com.ellelia.jtest.database;

import com.ellelia.jtest.database.dao.jdbc.AbstractJdbcDAO;
import com.ellelia.jtest.database.entities.GType;
import com.ellelia.jtest.database.entities.IGEntity;
import com.ellelia.jtest.database.entities.IGEntity.GEntityType;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InsertCallable extends PersistDAOCallable<IGEntity<? extends Serializable>> {

  private final IGEntity[] _entities;

  public InsertCallable(IGEntity... entity) {
    super(entity.length);
    _entities = entity;
  }

  @Override
  protected GEntityType getEntityType(int index) {
    return _entities[index].getGEntityType();
  }

  @Override
  protected IGEntity getEntity(int index) {
    return _entities[index];
  }

  @Override
  protected void doAction(Connection connection, AbstractJdbcDAO dao,
      List<IGEntity<? extends Serializable>> elements) throws SQLException {
    try {
      List<IGEntity<? extends Serializable>> entities = new ArrayList<IGEntity<? extends Serializable>>(elements.size());
      for (IGEntity<? extends Serializable> entity : elements) {
        switch (entity.getGEntityType()) {
          case GType:
            GType type = (GType) entity;
            if (EntityManager.getInstance().isMarkedAsDumped(type.getId())) {
              continue;
            }
            break;

          default:
            break;
        }
        entities.add(entity);
      }
      dao.insert(connection, entities);

      // Marking happens only after insert returns, so after a failed insert those types stay
      // unmarked and are sent again.
      for (IGEntity entity : entities) {
        if (entity.getGEntityType() == GEntityType.GType) {
          EntityManager.getInstance().markTypeAsDumped(((GType)entity).getId());
        }
      }

    } catch (Exception e) {
      // Logged here and then rethrown, so the caller still sees the failure.
      Logger.getLogger().error(e);
      throw e;
    }
  }
}
