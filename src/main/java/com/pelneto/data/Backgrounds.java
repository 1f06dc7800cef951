/*
 * Picks hex color strings from a fixed palette, either at random or by position, and falls back to
 * the first color if indexing fails.
 */
package com.pelneto.data;

import java.util.Random;

public class Backgrounds {

    public static String[] BG_COLORS = {"#EF5350", "#689F38", "#EC407A", "#AB47BC",
            "#FF9800", "#7E57C2", "#2196F3", "#009688", "#827717", "#5C6BC0", "#FFEB3B",
            "#FF5722", "#A1887F"};

    private static Random random = new Random();

    public static String getRandomColor(){
        String color;
        try {
            // nextInt(8) yields 0 to 7, so only the first eight of the thirteen palette entries
            // can be chosen.
            color = BG_COLORS[random.nextInt(8)];
        } catch (Exception e){
            color = BG_COLORS[0];
        }
        return color;
    }

    public static String getRandomColor(int position){
        String color;
        try {
            // A negative position gives a negative remainder, e.g. -3 % 8 = -3. That index throws,
            // and the catch returns BG_COLORS[0].
            color = BG_COLORS[position%8];
        } catch (Exception e){
            color = BG_COLORS[0];
        }
        return color;
    }
}
