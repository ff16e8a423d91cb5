/*
 * Builds a three-stage GPU skin-smoothing and face-shaping filter group. The group's input feeds
 * both a Gaussian bilateral blur and a skin-color blend stage; the blend takes the blurred frame
 * on input 1 and any appended texture pictures from input 2 upward, and its output goes through a
 * face-beauty stage that is the group's terminal filter. Smoothing drives both the blend intensity
 * and the blur's distance normalization, so setSmoothing and setDistanceFactor must use each
 * other's stored value. Parameters from initParams and submitFilterArg and face landmarks from
 * setFacePositions all reach the stages through the same setters.
 */
package org.lasque.tusdk.core.seles.tusdk.filters.skins;

import android.graphics.PointF;

import java.util.List;

import org.lasque.tusdk.core.seles.SelesParameters;
import org.lasque.tusdk.core.seles.filters.SelesFilter;
import org.lasque.tusdk.core.seles.filters.SelesFilterGroup;
import org.lasque.tusdk.core.seles.filters.SelesThreeInputFilter;
import org.lasque.tusdk.core.seles.sources.SelesPicture;
import org.lasque.tusdk.core.seles.tusdk.filters.base.TuSDKGaussianBilateralFilter;

public class TuSDKLiveSkinColorFilter extends SelesFilterGroup implements SelesParameters.FilterTexturesInterface, SelesParameters.FilterFacePositionInterface, SelesParameters.FilterParameterInterface {
    public TuSDKLiveSkinColorFilter() {
        super();
        bilateralFilter = new TuSDKGaussianBilateralFilter();
        addFilter(bilateralFilter);
        
        skinColorFilter = new _TuSDKSkinColorFilter();
        addFilter(skinColorFilter);

        faceBeautyFilter = new _TuSDKGPUFaceBeautyFilter();
        addFilter(faceBeautyFilter);

        skinColorFilter.addTarget(faceBeautyFilter);
        bilateralFilter.addTarget(skinColorFilter, 1);
        
        this.setInitialFilters(bilateralFilter, skinColorFilter);
        this.setTerminalFilter(faceBeautyFilter);

        // Order matters: setSmoothing(0.6) runs while distanceFactor is still 0, giving a factor
        // of 3.0, and setDistanceFactor(2) then recomputes it as 3 + 2 * 0.6 = 4.2; intensity ends
        // at 1 - 0.6 = 0.4.
        setSmoothing(0.6f);
        setMixed(1.f);
        setDistanceFactor(2.f);
    }

    static class _TuSDKSkinColorFilter extends SelesThreeInputFilter{
        private int intensityLocation;
        private int mixLocation;
        private float mixture;
        private float intensity;

        public _TuSDKSkinColorFilter(){
            super("-sscf1");
            this.disableThirdFrameCheck();
            this.setIntensity(1f);
            this.setMix(1f);
        }

        /**
         * Values set before the GL program exists are cached in fields and sent again here, once
         * the uniform locations are known.
         */
        @Override
        protected void onInitOnGLThread(){
            super.onInitOnGLThread();
            intensityLocation = mFilterProgram.uniformIndex("intensity");
            mixLocation = mFilterProgram.uniformIndex("mixturePercent");

            setIntensity(intensity);
            setMix(mixture);
        }

        public void setIntensity(float intensity){
            this.intensity = intensity;
            setFloat(intensity, intensityLocation, mFilterProgram);
        }

        public void setMix(float mix){
            this.mixture = mix;
            setFloat(mixture, mixLocation, mFilterProgram);
        }
    }
    static class _TuSDKGPUFaceBeautyFilter extends SelesFilter{
        private int leftEyeLocation;
        private int rightEyeLocation;
        private int mouthLocation;
        private int eyePowerLocation;
        private int chinPowerLocation;
        private float eyeEnlargeSize;
        private float chinSize;

        public _TuSDKGPUFaceBeautyFilter(){
            super("-sfbf1");
            this.resetPosition();
            this.setEyeEnlargeSize(1.05f);
            this.setChinSize(0.048f);
        }

        /**
         * As in the skin stage, the eye and chin values stored by the constructor are sent again
         * once the uniform locations have been looked up.
         */
        @Override
        protected void onInitOnGLThread() {
            super.onInitOnGLThread();

            eyePowerLocation = mFilterProgram.uniformIndex("eyePower");
            chinPowerLocation = mFilterProgram.uniformIndex("chinPower");
            leftEyeLocation = mFilterProgram.uniformIndex("leftEyeCoordinate");
            rightEyeLocation = mFilterProgram.uniformIndex("rightEyeCoordinate");
            mouthLocation = mFilterProgram.uniformIndex("mouthCoordinate");

            this.setEyeEnlargeSize(this.eyeEnlargeSize);
            this.setChinSize(this.chinSize);
        }

        public void resetPosition()
        {
            this.setFacePositions(new PointF(0,0), new PointF(0,0), new PointF(0,0));
        }

        public void setEyeEnlargeSize(float newEyeEnlargeSize)
        {
            this.eyeEnlargeSize = newEyeEnlargeSize;
            setFloat(this.eyeEnlargeSize, eyePowerLocation, mFilterProgram);
        }

        public void setChinSize(float newChinSize)
        {
            this.chinSize = newChinSize;
            setFloat(this.chinSize, chinPowerLocation, mFilterProgram);
        }

        public void setFacePositions(PointF leftEye, PointF rightEye, PointF mouth)
        {
            setPoint(leftEye, leftEyeLocation, mFilterProgram);
            setPoint(rightEye, rightEyeLocation, mFilterProgram);
            setPoint(mouth, mouthLocation, mFilterProgram);
        }
    }

    private TuSDKGaussianBilateralFilter bilateralFilter;
    private _TuSDKSkinColorFilter skinColorFilter;
    private _TuSDKGPUFaceBeautyFilter faceBeautyFilter;
    
    private float smoothing;
    private float mixed;
    private float distanceFactor;
    private boolean disableAutoBeauty;

    @Override
    protected SelesParameters initParams(SelesParameters args)
    {
        args = super.initParams(args);

        // A distanceFactor argument below takes precedence over this preset, because it is applied
        // afterward.
        if (args.getDefaultArg("type") == 2) {
            setDistanceFactor(6f);
        }

        float distFactor = args.getDefaultArg("distanceFactor");
        if (distFactor > 0) {
            // Incoming values are scaled by ten, so 0.4 gives 4 and, at smoothing 0.6, a
            // normalization factor of 3 + 4 * 0.6 = 5.4.
            setDistanceFactor(distFactor * 10);
        }

        float blurSize = args.getDefaultArg("blurSize");
        if (blurSize > 0) {
            // Maps a 0..1 argument onto the 1..20 blur range used by the debug entry below; 0.5
            // gives 10.5.
            bilateralFilter.setBlurSize(blurSize * 19 + 1);
        }

        args.appendFloatArg("smoothing", smoothing, 0,0.8f);
        // The key "mixied" is also matched in submitFilterArg, so both places must change
        // together.
        args.appendFloatArg("mixied", getMixed());
        
        disableAutoBeauty = args.getDefaultArg("disableAutoBeauty") > 0;

        // Both values must be positive, or the constructor defaults 1.05 and 0.048 are kept.
        if (args.getDefaultArg("eyeSize") > 0 && args.getDefaultArg("chinSize") > 0) {
          setEyeEnlargeSize(args.getDefaultArg("eyeSize"), args.getDefaultArg("chinSize"));
        }



        // Debug entries expose the raw, unscaled blur size and distance factor, which
        // submitFilterArg applies directly without the scaling used above.
        if (args.getDefaultArg("debug") > 0) {
            args.appendFloatArg("blurSize", bilateralFilter.getBlurSize(), 1f, 20f);
            args.appendFloatArg("distanceFactor", getDistanceFactor(), 0f, 10f);
        }

        return args;
    }

    @Override
    protected void submitFilterArg(SelesParameters.FilterArg arg)
    {
        // Keys that match none of the branches below are ignored.
        if (arg == null)
            return;

        if (arg.equalsKey("smoothing")) {
            setSmoothing(arg.getValue());
        } else if (arg.equalsKey("mixied")) {
            setMixed(arg.getValue());
        } else if (arg.equalsKey("blurSize")) {
            bilateralFilter.setBlurSize(arg.getValue());
        } else if (arg.equalsKey("distanceFactor")) {
            setDistanceFactor(arg.getValue());
        }
    }

    public void setSmoothing(float s)
    {
        this.smoothing = s;
        // Higher smoothing lowers the blend intensity while raising the blur's distance
        // normalization; s = 0.8, the top of the exposed range, gives intensity 0.2.
        skinColorFilter.setIntensity(1f - s);
        bilateralFilter.setDistanceNormalizationFactor(3.f + this.distanceFactor * s);
    }

    public float getSmoothing()
    {
        return smoothing;
    }


    public void setMixed(float m) {
      this.mixed = m;
      skinColorFilter.setMix(m);
    }

    public float getMixed() {
        return mixed;
    }

    public void setDistanceFactor(float s)
    {
        this.distanceFactor = s;
        bilateralFilter.setDistanceNormalizationFactor(3.f + this.distanceFactor * smoothing);
    }

    public float getDistanceFactor()
    {
        return distanceFactor;
    }

    @Override
    public void appendTextures(List<SelesPicture> takeOverTextureAry)
    {
        if (takeOverTextureAry != null) {

            // Input 1 of the skin stage is already fed by the bilateral blur, so pictures attach
            // from index 2 upward; each picture is processed before it is linked.
            int uniform = 2;
            for (SelesPicture picture : takeOverTextureAry) {
                picture.processImage();
                picture.addTarget(skinColorFilter, uniform);
                uniform++;
            }
        }
    }

    @Override
    public void setFacePositions(PointF[] positions) {
        if (faceBeautyFilter != null && !disableAutoBeauty)
        {
            new PointF(0, 0);
            // positions needs at least five points; indices 0 and 1 are taken as eye centers,
            // index 2 is unused, and 3 and 4 are the mouth corners.
            PointF leftEyeCenter = positions[0];
            PointF rightEyeCenter = positions[1];
            // mouth center is the midpoint of points 3 and 4
            PointF mouthLeft = positions[3];
            PointF mouthRight = positions[4];
            // For example, corners (0.4, 0.7) and (0.6, 0.7) give (0.5, 0.7).
            PointF mouthCenter = new PointF((mouthLeft.x + mouthRight.x) / 2, (mouthLeft.y + mouthRight.y) / 2);
            faceBeautyFilter.setFacePositions(leftEyeCenter, rightEyeCenter, mouthCenter);
        }
    }

    public void resetPosition()
    {
        if (faceBeautyFilter != null)
        {
            faceBeautyFilter.resetPosition();
        }
    }

    public void setEyeEnlargeSize(float eyeLarger, float chinSmaller)
    {
        if (faceBeautyFilter != null)
        {
            // An input of 1 gives an eye power of about 1.2, and a chin input of 0.5 gives 0.05;
            // the constructor defaults 1.05 and 0.048 match inputs of about 0.25 and 0.48.
            faceBeautyFilter.setEyeEnlargeSize(1.f + (0.20000005f * eyeLarger) );
            faceBeautyFilter.setChinSize(0.1f * chinSmaller);
        }
    }
}
