// Stand-in for TuSDK's SelesGLProgram: a filter's shader program; here it numbers the uniforms and keeps the values set on them (no GL).
package org.lasque.tusdk.core.seles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelesGLProgram {
    private final String fragmentShader;
    private final List<String> uniforms = new ArrayList<String>();
    private final Map<Integer, float[]> values = new HashMap<Integer, float[]>();

    public SelesGLProgram(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    /** The location of a uniform: the same name always gives the same number. */
    public int uniformIndex(String name) {
        int index = uniforms.indexOf(name);
        if (index < 0) {
            uniforms.add(name);
            index = uniforms.size() - 1;
        }
        return index;
    }

    public void setUniform(int location, float[] value) {
        values.put(location, value);
    }
}
