package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GProject;

/**
 * GProject DAO 
 */
public class ProjectJpaDAO extends AbstractJpaDAO<GProject,String,ProjectJpaDAO>{
	
}
