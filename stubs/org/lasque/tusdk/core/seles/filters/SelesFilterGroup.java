// Stand-in for TuSDK's SelesFilterGroup: a chain of filter stages with its first and last stages and its arguments.
package org.lasque.tusdk.core.seles.filters;

import org.lasque.tusdk.core.seles.SelesParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelesFilterGroup implements SelesParameters.FilterParameterInterface {
    private final List<SelesFilter> filters = new ArrayList<SelesFilter>();
    private final List<SelesFilter> initialFilters = new ArrayList<SelesFilter>();
    private SelesFilter terminalFilter;
    private SelesParameters parameters;

    public void addFilter(SelesFilter filter) {
        filters.add(filter);
    }

    /** The stages that take the source frame. */
    public void setInitialFilters(SelesFilter... initial) {
        initialFilters.clear();
        initialFilters.addAll(Arrays.asList(initial));
    }

    /** The stage whose output is the group's output. */
    public void setTerminalFilter(SelesFilter filter) {
        terminalFilter = filter;
    }

    /** Lets a subclass add its arguments. */
    protected SelesParameters initParams(SelesParameters args) {
        return args == null ? new SelesParameters() : args;
    }

    /** Applies one changed argument; a subclass handles its own keys. */
    protected void submitFilterArg(SelesParameters.FilterArg arg) {
    }

    @Override
    public SelesParameters getParameter() {
        if (parameters == null) {
            parameters = initParams(new SelesParameters());
        }
        return parameters;
    }

    /** Applies every argument of getParameter() to the filter. */
    @Override
    public void submitParameter() {
        for (SelesParameters.FilterArg arg : getParameter().getArgs()) {
            submitFilterArg(arg);
        }
    }
}
