package app.core;

import ag.r0_2;

import context.AppContext;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import o1.i_2;

public abstract class DataStoreKt {

    public static final class PathProducer extends Lambda implements Function2 {
        public static final PathProducer INSTANCE = new PathProducer();

        public PathProducer() {
            super(2);
        }

        /**
         * Ignores the file system argument and builds storage from path.r() alone.
         */
        public final o1.o_2 createStorage(r0_2 path, ag.l_2 fileSystem) {
            Intrinsics.checkNotNullParameter(path, "path");
            Intrinsics.checkNotNullParameter(fileSystem, "<anonymous parameter 1>");
            return o1.q_2.a(path.r());
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            return createStorage((r0_2) obj, (ag.l_2) obj2);
        }
    }

    /**
     * Builds a DataStore backed by filename inside the app's files directory. The path is resolved
     * only when StorageFactory is invoked, not by this call.
     */
    public static final i_2 createDataStore(final AppContext appContext, final q1.c_2 serializer, final String filename) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        Intrinsics.checkNotNullParameter(filename, "filename");

        final class StorageFactory extends Lambda implements Function0 {
            public StorageFactory() {
                super(0);
            }

            @Override
            public final r0_2 invoke() {
                r0_2.a_2 companion = r0_2.z;
                // The files directory is read on each invocation from the captured AppContext.
                File filesDir = appContext.getContext().getFilesDir();
                Intrinsics.checkNotNullExpressionValue(filesDir, "getFilesDir(...)");
                return r0_2.a_2.d(companion, ee.g_2.i(filesDir, filename), false, 1, null);
            }
        }

        q1.d_2 storage = new q1.d_2(ag.l_2.b, serializer, PathProducer.INSTANCE, new StorageFactory());

        final class CorruptionHandler extends Lambda implements Function1 {
            public CorruptionHandler() {
                super(1);
            }

            /**
             * Corrupted data is logged and replaced by serializer.a(), which is returned in place
             * of the stored value.
             */
            public final Object handle(o1.d_2 exception) {
                Intrinsics.checkNotNullParameter(exception, "e");
                Logger.INSTANCE.logThrowableWithMessage(exception, "corrupted data");
                return serializer.a();
            }

            @Override
            public Object invoke(Object obj) {
                return handle((o1.d_2) obj);
            }
        }

        return o1.j_2.b(o1.j_2.a, storage, new p1.b_2(new CorruptionHandler()), null, null, 12, null);
    }
}
