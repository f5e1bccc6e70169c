/*
 * Holds a country id and name, with setters for building it by hand. toString returns the name, so
 * adapters that render toString show it.
 */
package com.dev.laptoprepair.dto;

public class GetCountryDto {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns null while no name is set.
        return name;
    }
}
