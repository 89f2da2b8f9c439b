/*
 * Points are read by index below getPointCount, x and y separately.
 */
package com.elnovex.recognizer.latest;

/**
 * One handwritten stroke as the recognizer reads it: points by index.
 */
public interface Stroke {
	int getPointCount();

	float getX(int index);

	float getY(int index);
}
