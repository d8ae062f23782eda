/*
 * Builds a Jetpack DataStore persisted with Okio in one file under the app's files directory.
 * createDataStore gives OkioStorage the serializer, a producer for the file path, and a
 * coordinator factory for single-process access. It wraps the storage with a corruption handler
 * that logs the failure and substitutes the serializer's default value.
 */
package app.core;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.DataStore;
import androidx.datastore.core.DataStoreFactory;
import androidx.datastore.core.InterProcessCoordinator;
import androidx.datastore.core.InterProcessCoordinator_jvmKt;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;
import androidx.datastore.core.okio.OkioSerializer;
import androidx.datastore.core.okio.OkioStorage;

import app.context.AppContext;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Lambda;

import okio.FileSystem;
import okio.Path;

public abstract class DataStoreKt {

    /**
     * Coordinator factory handed to OkioStorage. Its single-process coordinator suits a file that
     * only this process opens.
     */
    public static final class CoordinatorProducer extends Lambda implements Function2 {
        public static final CoordinatorProducer INSTANCE = new CoordinatorProducer();

        public CoordinatorProducer() {
            super(2);
        }

        /**
         * Ignores the file system argument and builds the coordinator from path.toFile() alone.
         */
        public final InterProcessCoordinator createCoordinator(Path path, FileSystem fileSystem) {
            Intrinsics.checkNotNullParameter(path, "path");
            // The unused file system argument is still null-checked, so the caller must pass a
            // non-null one.
            Intrinsics.checkNotNullParameter(fileSystem, "<anonymous parameter 1>");
            return InterProcessCoordinator_jvmKt.createSingleProcessCoordinator(path.toFile());
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            // Bridge from the untyped Function2 interface; arguments of other types fail with
            // ClassCastException.
            return createCoordinator((Path) obj, (FileSystem) obj2);
        }
    }

    /**
     * Builds a DataStore backed by filename inside the app's files directory. The path is resolved
     * only when PathProducer is invoked, not by this call.
     */
    public static final DataStore createDataStore(final AppContext appContext, final OkioSerializer serializer, final String filename) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        Intrinsics.checkNotNullParameter(filename, "filename");

        final class PathProducer extends Lambda implements Function0 {
            public PathProducer() {
                super(0);
            }

            @Override
            public final Path invoke() {
                Path.Companion companion = Path.Companion;
                File filesDir = appContext.getContext().getFilesDir();
                Intrinsics.checkNotNullExpressionValue(filesDir, "getFilesDir(...)");
                // For filename "settings.pb" this gives filesDir/settings.pb without
                // normalization. An absolute filename replaces filesDir entirely, because resolve
                // returns an absolute argument unchanged.
                return companion.get(FilesKt.resolve(filesDir, filename), false);
            }
        }

        OkioStorage storage = new OkioStorage(FileSystem.SYSTEM, serializer, CoordinatorProducer.INSTANCE, new PathProducer());

        final class CorruptionHandler extends Lambda implements Function1 {
            public CorruptionHandler() {
                super(1);
            }

            /**
             * Corrupted data is logged and replaced by serializer.getDefaultValue(), which is returned in place
             * of the stored value.
             */
            public final Object handle(CorruptionException exception) {
                Intrinsics.checkNotNullParameter(exception, "e");
                Logger.INSTANCE.logThrowableWithMessage(exception, "corrupted data");
                return serializer.getDefaultValue();
            }

            @Override
            public Object invoke(Object obj) {
                return handle((CorruptionException) obj);
            }
        }

        // ReplaceFileCorruptionHandler writes the returned default back to the file, so after
        // corruption the file holds the default value instead of the damaged bytes.
        return DataStoreFactory.INSTANCE.create(storage, new ReplaceFileCorruptionHandler(new CorruptionHandler()));
    }
}
