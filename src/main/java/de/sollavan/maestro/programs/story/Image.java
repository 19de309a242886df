/*
 * Plain bean for one story image: name, checksum and timestamp, filled through setters without any
 * checks.
 */
package de.sollavan.maestro.programs.story;

/**
 * An image of a story: file name, MD5 checksum (hex) and timestamp.
 */
public class Image {

    /**
     * Every field starts as null or 0 until its setter fills it.
     */
    private String name;

    private String checksum;

    private long timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
