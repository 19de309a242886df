/*
 * JPA entity that stores one animation string for a layer at a position, with a key the database
 * generates. It has only plain getters and setters and no logic.
 */
package de.sollavan.maestro.model.database;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * An animation of a layer at a position.
 */
@Entity
public class DBAnimation {

    /**
     * IDENTITY leaves the key to the database on insert, so a new instance holds 0 until it is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    /**
     * The string fields start empty rather than null, so a row always carries a value even if the
     * setter was never called.
     */
    private String layerId = "";

    private int position = 0;

    private String animation = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }
}
