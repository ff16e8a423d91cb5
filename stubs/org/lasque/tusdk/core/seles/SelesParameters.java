// Stand-in for TuSDK's SelesParameters: the adjustable arguments of a filter, and the interfaces filters take part through.
package org.lasque.tusdk.core.seles;

import android.graphics.PointF;

import org.lasque.tusdk.core.seles.sources.SelesPicture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelesParameters {
    private final Map<String, Float> defaultArgs = new HashMap<String, Float>();
    private final List<FilterArg> args = new ArrayList<FilterArg>();

    public SelesParameters() {
    }

    /** defaultArgs: the values the filter's configuration gives (type, blurSize...). */
    public SelesParameters(Map<String, Float> defaultArgs) {
        this.defaultArgs.putAll(defaultArgs);
    }

    /** The configured value of key, or 0 when it has none. */
    public float getDefaultArg(String key) {
        Float value = defaultArgs.get(key);
        return value == null ? 0f : value;
    }

    public FilterArg appendFloatArg(String key, float value) {
        return appendFloatArg(key, value, 0f, 1f);
    }

    public FilterArg appendFloatArg(String key, float value, float minValue, float maxValue) {
        FilterArg arg = new FilterArg(key, value, minValue, maxValue);
        args.add(arg);
        return arg;
    }

    public List<FilterArg> getArgs() {
        return args;
    }

    /** One adjustable argument with its range. */
    public static class FilterArg {
        private final String key;
        private final float value;
        private final float minValue;
        private final float maxValue;

        public FilterArg(String key, float value, float minValue, float maxValue) {
            this.key = key;
            this.value = value;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public boolean equalsKey(String key) {
            return this.key.equals(key);
        }

        public float getValue() {
            return value;
        }
    }

    /** A filter that takes extra pictures as textures. */
    public interface FilterTexturesInterface {
        void appendTextures(List<SelesPicture> textures);
    }

    /** A filter that follows the face points found in the frame. */
    public interface FilterFacePositionInterface {
        void setFacePositions(PointF[] positions);
    }

    /** A filter whose arguments can be read and changed. */
    public interface FilterParameterInterface {
        SelesParameters getParameter();

        void submitParameter();
    }
}
