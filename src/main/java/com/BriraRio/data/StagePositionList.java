/*
 * Stage map coordinates: a list of Position entries, each holding a point and the map size it
 * refers to.
 */
package com.BriraRio.data;

import java.util.List;

/**
 * 闯关坐标.
 */
public class StagePositionList extends Model {

    private List<Position> stages;

    public List<Position> getPositions() {
        return stages;
    }

    /**
     * Returns one less than the list size, so 5 positions give 4. A null list gives 0, but an
     * empty list gives -1.
     */
    public int getStagesCount() {
        return stages == null ? 0 : stages.size() - 1;
    }

    public void setStages(List<Position> stages) {
        this.stages = stages;
    }

    /**
     * Has no setters, so its x, y, mapW and mapH values come only through deserialization or
     * reflection.
     */
    public static class Position {
        private int x;
        private int y;
        private int mapW;
        private int mapH;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getMapW() {
            return mapW;
        }

        public int getMapH() {
            return mapH;
        }

    }
}
