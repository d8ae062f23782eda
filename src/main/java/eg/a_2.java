package eg;

import android.content.ComponentCallbacks;

import he.s_2;

import app.starter.b_2;

public abstract class a_2 {
    // Callbacks that provide their own instance use it; all others fall back to the shared one.
    public static final ig.a_2 a(ComponentCallbacks callbacks) {
        s_2.e(callbacks, "<this>");
        // The shared instance is fetched from b_2.a on each call and never cached here.
        return callbacks instanceof jg.a_2 ? ((jg.a_2) callbacks).o() : b_2.a.get();
    }
}
