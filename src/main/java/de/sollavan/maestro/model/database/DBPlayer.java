package de.sollavan.maestro.model.database;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

/**
 * Ein Spieler mit Punkten (Tabelle dbplayer). Die ids 1..14 werden von der Migration angelegt.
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

    private boolean isMale = true;

    private long updateTimestamp = 0;

    private String gender = "VARIOUS";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public boolean isActive() {
        return isActive;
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

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean male) {
        isMale = male;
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
