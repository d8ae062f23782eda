/*
 * Caches the object built for a bean definition and hands it out on each request. b() passes an
 * InstanceInitializer to xg.b_2.a.g and then returns getInstance(). The initializer builds the
 * object only when isCreated reports false. a() returns the cached object once it is set and
 * otherwise defers to the superclass; the instance field is the state all of these share.
 */
package app.di;

import he.s_2;
import he.t_2;

import app.di.b_2;

import td.j0_2;

public final class SingleInstance extends b_2 {
    /**
     * Null until creation returns a value; if creation yields null the field stays null and
     * getInstance throws IllegalStateException.
     */
    public Object instance;

    public SingleInstance(lg.a_2 beanDefinition) {
        super(beanDefinition);
        s_2.e(beanDefinition, "beanDefinition");
    }

    @Override
    public Object b(DiScope context) {
        s_2.e(context, "context");
        // Creates the instance under the platform lock unless an earlier call already did
        final class InstanceInitializer extends t_2 implements ge.a_2 {
            public InstanceInitializer() {
                super(0);
            }

            public final void createIfAbsent() {
                // Checking again inside the initializer means a call that finds the instance
                // already set does not build a second one.
                if (!SingleInstance.this.isCreated(context)) {
                    SingleInstance.this.instance = SingleInstance.this.a(context);
                }
            }

            @Override
            public Object b() {
                createIfAbsent();
                return j0_2.a;
            }
        }
        xg.b_2.a.g(this, new InstanceInitializer());
        return getInstance();
    }

    public final Object getInstance() {
        Object obj = this.instance;
        if (obj != null) {
            return obj;
        }
        throw new IllegalStateException("Single instance created couldn't return value".toString());
    }

    public boolean isCreated(DiScope context) {
        return this.instance != null;
    }

    @Override
    public Object a(DiScope context) {
        s_2.e(context, "context");
        // Once instance is set this returns it without reaching the superclass, so only the
        // initializer's call made while the field is still null gets to super.a.
        return this.instance == null ? super.a(context) : getInstance();
    }
}
