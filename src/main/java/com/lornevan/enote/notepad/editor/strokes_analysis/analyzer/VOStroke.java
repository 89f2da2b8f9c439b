/*
 * Splits a stroke given as interleaved x, y values into separate x and y arrays of equal length.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis.analyzer;

/**
 * @Description 笔画值对象
 */
public class VOStroke {

    private float[] xPoints;
    private float[] yPoints;

    public VOStroke(float[] p){
        initXYPoint(p);
    }

    private void initXYPoint(float[] p) {
        int count=getPointCount(p);
        // Both arrays are sized before filling, and an empty input gives two empty arrays.
        xPoints=new float[count];
        yPoints=new float[count];
        for (int i = 0; i <count; i++) {
            xPoints[i]=getX(p,i);
            yPoints[i]=getY(p,i);
        }
    }

    public float[] getxPoints() {
        return xPoints;
    }

    public float[] getyPoints() {
        return yPoints;
    }

    private static int getPointCount(float[] p){
        // Integer division drops a trailing unpaired value, so five floats give two points.
        return p.length/2;
    }

    private static float getX(float[] p,int i){
        return p[i*2];
    }

    private static float getY(float[] p,int i){
        return p[i*2+1];
    }
}
