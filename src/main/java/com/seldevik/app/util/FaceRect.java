/*
 * Pairs two rectangles and two point arrays, described as scaled-image and original-image
 * coordinates, with a float score.
 */
package com.seldevik.app.util;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceRect {
    public Rect bound = new Rect();      // 相对于缩放后的图片的坐标
    public Rect raw_bound = new Rect();  // 相对于原图的坐标
    public Point point[];
    public Point raw_point[];
    public float score;

    @Override
    public String toString() {
        return bound.toString();
    }
}
