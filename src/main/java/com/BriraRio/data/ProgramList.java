/*
 * Response listing programs together with a userSunlight count, both read-only.
 */
package com.BriraRio.data;

import java.util.List;

public class ProgramList extends Model {
    private List<Program> result;
    private int userSunlight;

    public List<Program> getPrograms() {
        return result;
    }

    public int getUserSunlight() {
        return userSunlight;
    }
}
