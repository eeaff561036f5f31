/*
 * Holds a rank id and a rank name.
 */
package com.neusoft.neuchild.data;

public class UserRank {
    private int id;
    private String name;

    public UserRank() {
        // Gson calls this constructor, so if the JSON has no id, the id stays -1.
        this.id = -1;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
