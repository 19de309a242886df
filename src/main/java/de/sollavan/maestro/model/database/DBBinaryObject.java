/*
 * JPA entity for a stored file: its bytes, the lookup key internalUUID, the file name, a MIME-type
 * string and the pixel size. The numeric id is assigned by the database.
 */
package de.sollavan.maestro.model.database;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * A stored file (image, video, font) with its bytes.
 */
@Entity
public class DBBinaryObject {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    /**
     * A string key kept apart from the numeric primary key; other entities refer to files through
     * it, as DBImageConverter's imageId does.
     */
    private String internalUUID = "";

    private String fileName = "";

    private String mineType = "";

    private int width = 0;

    private int height = 0;

    /**
     * Has no default, so it stays null until setBytes is called.
     */
    private byte[] bytes;

    public String getInternalUUID() {
        return internalUUID;
    }

    public void setInternalUUID(String internalUUID) {
        this.internalUUID = internalUUID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMineType() {
        return mineType;
    }

    public void setMineType(String mineType) {
        this.mineType = mineType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
