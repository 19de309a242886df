/*
 * JPA entity for one player row: name, points, active and game-over flags, an image reference, an
 * update timestamp and the gender as text. The id is not generated, so rows are addressed by the
 * fixed ids that the migration creates.
 */
package de.sollavan.maestro.model.database;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

/**
 * A player with points (table dbplayer). The migration creates the ids 1 to 14.
 */
@Entity
public class DBPlayer {

    @Id
    private int id;

    private String name = "";

    private int points = 0;

    private boolean isActive = true;

    private boolean isGameOver = false;

    private String imageInternalUUID = "";

    private long updateTimestamp = 0;

    /**
     * Stored as text; Gender.of can turn it into the enum, and an unknown or null value gives
     * VARIOUS.
     */
    private String gender = "VARIOUS";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isGameOver() {
        return isGameOver;
    }

    public void setGameOver(boolean gameOver) {
        isGameOver = gameOver;
    }

    public String getImageInternalUUID() {
        return imageInternalUUID;
    }

    public void setImageInternalUUID(String imageInternalUUID) {
        this.imageInternalUUID = imageInternalUUID;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
