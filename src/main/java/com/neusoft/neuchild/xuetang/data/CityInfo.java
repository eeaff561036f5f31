/*
 * Holds a city's id and name as strings, set through setters.
 */
package com.neusoft.neuchild.xuetang.data;

public class CityInfo {
    private String city_id;
    private String city_name;

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
