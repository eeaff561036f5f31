/*
 * Holds the list of programs from a response, together with the user's sunlight total.
 */
package com.neusoft.neuchild.data;

import java.util.List;

public class ProgramList extends Model {
    private List<Program> result;
    private int userSunlight;

    public ProgramList() {
    }

    public List<Program> getPrograms() {
        return this.result;
    }

    public int getUserSunlight() {
        return this.userSunlight;
    }
}
