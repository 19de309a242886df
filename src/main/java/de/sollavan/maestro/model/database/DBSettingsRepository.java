/*
 * Spring Data JPA repository for DBSettings entities keyed by a String id, using only inherited
 * methods.
 */
package de.sollavan.maestro.model.database;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DBSettingsRepository extends JpaRepository<DBSettings, String> {
    
}
