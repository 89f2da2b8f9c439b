/*
 * Declares a node whose payload is an array of alternative recognised strings.
 */
package com.elnovex.eink.data;

/**
 * Holds the recognition candidates of a handwritten character.
 */
public interface CandidateNode extends GraphicsNode {

    String[] getCandidate();

    void setCandidate(String[] candidates);
}
