/*
 * Holds integer counters for sunlight, fruits, fruits on the tree, fruits needed, level, credits
 * and a top limit, plus a title.
 */
package com.neusoft.neuchild.data;

public class TreeInfo extends Model {
    private int sunlight;
    /**
     * Fruits and fruits on the tree are separate counts, each read by its own getter.
     */
    private int fruits;
    private int fruitsOnTree;
    private int needsFruits;
    private int level;
    private int credits;
    private String title;
    private int currentToplimit;

    public TreeInfo() {
    }

    public int getSunlight() {
        return this.sunlight;
    }

    public int getFruits() {
        return this.fruits;
    }

    public int getFruitsOnTree() {
        return this.fruitsOnTree;
    }

    public int getNeedsFruits() {
        return this.needsFruits;
    }

    /**
     * Only needsFruits, sunlight and fruits have setters, so only these can be updated locally
     * after parsing.
     */
    public void setNeedsFruits(int needsFruits) {
        this.needsFruits = needsFruits;
    }

    public int getLevel() {
        return this.level;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSunlight(int sunlight) {
        this.sunlight = sunlight;
    }

    public void setFruits(int fruits) {
        this.fruits = fruits;
    }

    public int getCredits() {
        return this.credits;
    }

    public int getCurrentToplimit() {
        return this.currentToplimit;
    }
}
