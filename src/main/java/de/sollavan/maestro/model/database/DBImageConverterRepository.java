/*
 * Spring Data JPA repository for DBImageConverter rows with Integer ids, which are looked up by
 * the image UUID they belong to.
 */
package de.sollavan.maestro.model.database;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface DBImageConverterRepository extends JpaRepository<DBImageConverter, Integer> {

    /**
     * The query has no ORDER BY, so callers sort by position themselves.
     */
    @Query("SELECT u FROM DBImageConverter u WHERE u.imageId = ?1")
    List<DBImageConverter> findIdByImageId(String imageId);
}
