// Stand-in for the shrunk event class com.a.a.b.c: an event posted on EventBus that carries its type.
package com.a.a.b;

public class c {
    private final int type;

    public c(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
