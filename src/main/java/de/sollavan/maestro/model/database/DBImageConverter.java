/*
 * JPA entity for one step of an image's converter chain. It holds the converter string, the
 * image's internalUUID in imageId and the step's position in the chain; the database assigns the
 * key.
 */
package de.sollavan.maestro.model.database;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * An image converter of an image (imageId is its internalUUID) at a position in the chain.
 */
@Entity
public class DBImageConverter {

    /**
     * There is no setter, so the value only comes from the database when a row is inserted or
     * loaded.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private String imageId = "";

    private int position = 0;

    private String converter = "";

    public int getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getConverter() {
        return converter;
    }

    public void setConverter(String converter) {
        this.converter = converter;
    }
}
