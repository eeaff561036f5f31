/*
 * Holds a list of stage positions, each with x and y coordinates and a map width and height.
 */
package com.neusoft.neuchild.data;

import java.util.List;

public class StagePositionList extends Model {
    private List<Position> stages;

    public StagePositionList() {
    }

    public List<Position> getPositions() {
        return this.stages;
    }

    public int getStagesCount() {
        // Returns one less than the number of positions, so 5 positions give 4; a null list gives
        // 0.
        return this.stages == null ? 0 : this.stages.size() - 1;
    }

    public void setStages(List<Position> stages) {
        this.stages = stages;
    }

    /**
     * A position whose integer fields are filled by parsing; it has no setters.
     */
    public static class Position {
        private int x;
        private int y;
        private int mapW;
        private int mapH;

        public Position() {
        }

        public int getX() {
            return this.x;
        }

        public int getY() {
            return this.y;
        }

        public int getMapW() {
            return this.mapW;
        }

        public int getMapH() {
            return this.mapH;
        }
    }
}
