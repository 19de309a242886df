/*
 * Spring Data JPA repository for DBBinaryObject rows with Integer ids. Its JPQL queries select
 * rows or single columns by the internalUUID string or by the type column. Single-value queries
 * return null when no row matches, and Spring Data throws if more than one row matches.
 */
package de.sollavan.maestro.model.database;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DBBinaryObjectRepository extends JpaRepository<DBBinaryObject, Integer> {

    /**
     * Returns null when no row has this UUID.
     */
    @Query("SELECT u.width FROM DBBinaryObject u WHERE u.internalUUID = ?1")
    Integer getMediaWidth(String internalUUID);

    @Query("SELECT u.height FROM DBBinaryObject u WHERE u.internalUUID = ?1")
    Integer getMediaHeight(String internalUUID);

    @Query("SELECT u FROM DBBinaryObject u WHERE u.internalUUID = ?1")
    DBBinaryObject findIdByInternalname(String internalUUID);


    /**
     * Counts matching rows, so 0 means the UUID is unknown.
     */
    @Query("SELECT count(u) FROM DBBinaryObject u WHERE u.internalUUID = ?1")
    int countIdByInternalname(String internalUUID);

    @Query("SELECT u.fileName FROM DBBinaryObject u WHERE u.internalUUID = ?1")
    String getFileNameIdByInternalname(String internalUUID);

    /**
     * Returns the stored file names for one type value. For "ttf" rows these are the font names
     * used for duplicate checks.
     */
    @Query("SELECT u.fileName FROM DBBinaryObject u WHERE u.mineType = ?1")
     List<String> getNamesByMineType(String mineType);

    /**
     * The literal 'ttf' must match the type that storeFont writes.
     */
    @Query("SELECT u FROM DBBinaryObject u WHERE u.mineType = 'ttf'")
    List<DBBinaryObject> getAllFontObjects();
}
