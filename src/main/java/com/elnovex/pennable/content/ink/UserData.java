package com.elnovex.pennable.content.ink;

/**
 * Data an application keeps with strokes while they are in memory.
 */
public interface UserData {
}
