package com.calmemex.toymail.model.util;

import java.io.Serializable;

/**
 * A cloud app of the catalog.
 */
public class App implements Serializable {

    private String id;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
