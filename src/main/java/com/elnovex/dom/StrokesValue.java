/*
 * Object value holding one Strokes, whose toString lists every sampled point with its pressure
 * and, when event times are present, its time. A null Strokes prints as an empty string.
 */
package com.elnovex.dom;

import com.elnovex.epen.Strokes;

public final class StrokesValue extends ObjectValue {
	/**
	 * Create a new instance of StrokeValue
	 * 
	 * @param value
	 *            a strokes(may be null)
	 */
	public StrokesValue(Strokes value) {
		super(value);
	}

	@Override
	public String toString() {
		Strokes strokes = (Strokes) this.value;
		StringBuilder sb = new StringBuilder();

		if (strokes != null) {
			int count = strokes.getPointCount();
			float[] points = strokes.getPoints();
			float[] pressures = strokes.getPressures();
			long[] eventTimes = strokes.getEventTimes();

			sb.append("[" + strokes.getPointCount() + ": ");

			for (int i = 0; i < count; i++) {
				sb.append("(");
				// Points are stored interleaved as x, y, so point i sits at 2i and 2i+1; two
				// points print as [2: (1.0, 2.0, 0.5), (3.0, 4.0, 0.6), ].
				sb.append(points[2 * i]);
				sb.append(", ");
				sb.append(points[2 * i + 1]);
				sb.append(", ");
				sb.append(pressures[i]);

				if (eventTimes != null && eventTimes.length > 0) {
					sb.append(", ");
					sb.append(eventTimes[i]);
				}

				sb.append("), ");
			}

			sb.append("]");
		}

		return sb.toString();
	}

	@Override
	public int getType() {
		return TYPE_STROKE;
	}
}
