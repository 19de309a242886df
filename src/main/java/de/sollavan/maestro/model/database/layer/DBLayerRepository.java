package de.sollavan.maestro.model.database.layer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Repository zu DBLayer Aufgaben
 */
@Repository
public interface DBLayerRepository extends JpaRepository<DBLayer, String> {
    /**
     * Holt alle Layer für ein bestimmtes PogrammId
     *
     * @param programId The id of the program (String)
     * @return List all layers or empty list
     */
    @Query("SELECT u FROM DBLayer u WHERE u.programId = ?1")
    List<DBLayer> findIdByProgramId(String programId);
}
