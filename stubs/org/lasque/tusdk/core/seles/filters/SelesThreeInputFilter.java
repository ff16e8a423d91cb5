// Stand-in for TuSDK's SelesThreeInputFilter: a filter stage that takes three input frames.
package org.lasque.tusdk.core.seles.filters;

public class SelesThreeInputFilter extends SelesFilter {
    private boolean thirdFrameCheckDisabled;

    public SelesThreeInputFilter(String fragmentShader) {
        super(fragmentShader);
    }

    /** Draws without waiting for a frame on the third input. */
    public void disableThirdFrameCheck() {
        thirdFrameCheckDisabled = true;
    }
}
