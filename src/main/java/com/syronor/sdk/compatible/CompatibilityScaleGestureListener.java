package com.syronor.sdk.compatible;

/**
 * Callback through which CompatibilityScaleGestureDetector reports scale steps of a gesture.
 */
public interface CompatibilityScaleGestureListener {
    /**
     * Responds to scaling events for a gesture in progress.
     *
     * @param detector The detector reporting the event.
     * @return Whether or not the detector should consider this event
     *         as handled.
     */
    public boolean onScale(CompatibilityScaleGestureDetector detector);
}
