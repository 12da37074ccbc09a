/*
 * An ad slot: its type, name, description, and whether it is used.
 */
package com.orange.core.adPosition;

/**
 * 广告位
 */
public class ViooPosition {
    public enum Type {
        REWARD,
        INTERSTITIAL,
        BANNER
    }

    public Type type;
    public String name;
    public String desc;
    public boolean isUsed;

    public ViooPosition(String type, String name, String desc, boolean isUsed) {
        // Enum valueOf needs an exact match of REWARD, INTERSTITIAL or BANNER; any other string
        // throws IllegalArgumentException, and null throws.
        this.type = Type.valueOf(type);
        this.name = name;
        this.desc = desc;
        this.isUsed = isUsed;
    }
}
