/*
 * Holds a maximum and a current progress value as an attribute with no effect on paint or layout;
 * equality needs both values to match.
 */
package com.elnovex.eink.style;

public class AudioProgressBar implements MetricAffectingAttribute {

    /**
     * The constructor sets only progress, so max stays 0 until setMax is called and is never null.
     */
    private Integer max = 0;
    private Integer progress = 0;

    /**
     * Accepts null progress; equals treats two null progress values as equal.
     */
    public AudioProgressBar(Integer progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null &&
                object instanceof AudioProgressBar) {
            AudioProgressBar rhs = (AudioProgressBar) object;
            // Both the maximum and the current progress are compared.
            if (getMax().equals(rhs.getMax())
                    && (progress == null ? rhs.progress == null : progress.equals(rhs.progress))) {
                return true;
            }
        }
        return false;
    }

    public Integer getMax() {
        return max;
    }

    public Integer getProgressValue() {
        return progress;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setMax(int value) {
        this.max = value;
    }

    /**
     * Both setters box an int, so neither value can be set back to null through them.
     */
    public void setProgrees(int value) {
        this.progress = value;
    }

    @Override
    public boolean isNeedLayout() {
        return false;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        return false;
    }

}
