package de.sollavan.maestro.model.database;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

/**
 * The editor's offset (x, y) and scale (z) of a node, by the node's id.
 */
@Entity
public class DBEditorModification {

    @Id
    private String id;

    private double x = 0;

    private double y = 0;

    private double z = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }
}
