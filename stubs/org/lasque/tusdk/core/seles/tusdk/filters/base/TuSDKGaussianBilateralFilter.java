// Stand-in for TuSDK's TuSDKGaussianBilateralFilter: the edge-keeping blur stage, with its blur size and distance normalization.
package org.lasque.tusdk.core.seles.tusdk.filters.base;

import org.lasque.tusdk.core.seles.filters.SelesFilter;

public class TuSDKGaussianBilateralFilter extends SelesFilter {
    private float blurSize = 4f;
    private float distanceNormalizationFactor = 8f;

    public TuSDKGaussianBilateralFilter() {
        super("-sgbf");
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    public float getBlurSize() {
        return blurSize;
    }

    public void setDistanceNormalizationFactor(float factor) {
        this.distanceNormalizationFactor = factor;
    }
}
