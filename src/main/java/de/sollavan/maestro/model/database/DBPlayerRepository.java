/*
 * Spring Data JPA repository for DBPlayer entities with Integer ids, using only inherited methods.
 */
package de.sollavan.maestro.model.database;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DBPlayerRepository extends JpaRepository<DBPlayer, Integer> {
}
