package it.garnotix.self_db.dao;

import java.util.List;

/**
 * Parent interface for all the DAO classes.
 *
 */
public interface DAO<T> {

	/**
	 * @return all the records of the table
	 */
	List<T> findAll();
}
