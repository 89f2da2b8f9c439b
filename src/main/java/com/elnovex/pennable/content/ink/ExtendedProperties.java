package com.elnovex.pennable.content.ink;

/**
 * Properties an application stores with strokes in the saved ink.
 */
public interface ExtendedProperties {
}
