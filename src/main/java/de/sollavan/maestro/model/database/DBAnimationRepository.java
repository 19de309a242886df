/*
 * Spring Data JPA repository for DBAnimation rows with Integer ids; its JPQL query returns every
 * animation whose layerId equals the given string.
 */
package de.sollavan.maestro.model.database;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface DBAnimationRepository extends JpaRepository<DBAnimation,Integer> {

	@Query("SELECT u FROM DBAnimation u WHERE u.layerId = ?1")
    List<DBAnimation> findIdByLayerId(String layerId);
}
