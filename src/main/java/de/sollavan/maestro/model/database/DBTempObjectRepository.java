/*
 * Spring Data JPA repository for DBTempObject entities with Integer ids, using only inherited
 * methods.
 */
package de.sollavan.maestro.model.database;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DBTempObjectRepository extends JpaRepository<DBTempObject, Integer> {
}
