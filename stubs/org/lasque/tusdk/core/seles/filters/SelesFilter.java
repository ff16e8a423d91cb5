// Stand-in for TuSDK's SelesFilter: a filter stage with its shader program and its targets; uniform values are kept, nothing is drawn (no GL).
package org.lasque.tusdk.core.seles.filters;

import android.graphics.PointF;

import org.lasque.tusdk.core.seles.SelesGLProgram;

import java.util.ArrayList;
import java.util.List;

public class SelesFilter {
    protected SelesGLProgram mFilterProgram;
    private final String fragmentShader;
    private final List<SelesFilter> targets = new ArrayList<SelesFilter>();
    private final List<Integer> targetTextureIndexes = new ArrayList<Integer>();

    public SelesFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    /** Makes the program; subclasses then look up their uniforms. */
    protected void onInitOnGLThread() {
        mFilterProgram = new SelesGLProgram(fragmentShader);
    }

    public void addTarget(SelesFilter target) {
        addTarget(target, 0);
    }

    /** The output of this filter becomes input textureIndex of target. */
    public void addTarget(SelesFilter target, int textureIndex) {
        targets.add(target);
        targetTextureIndexes.add(textureIndex);
    }

    /** Sets a float uniform; before the program exists the value is only kept by the caller. */
    protected void setFloat(float value, int location, SelesGLProgram program) {
        if (program != null) {
            program.setUniform(location, new float[] {value});
        }
    }

    protected void setPoint(PointF point, int location, SelesGLProgram program) {
        if (program != null) {
            program.setUniform(location, new float[] {point.x, point.y});
        }
    }
}
