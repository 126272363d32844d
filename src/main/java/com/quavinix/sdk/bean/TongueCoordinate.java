/*
 * Stores an index and x and y values, set once by the constructor, with no accessors.
 */
package com.quavinix.sdk.bean;

public class TongueCoordinate {
    private int xAxis;
    private int yAxis;
    private int index;

    public TongueCoordinate(int Index, int XAxis, int YAxis) {
        xAxis = XAxis;
        yAxis = YAxis;
        index = Index;
    }
}
