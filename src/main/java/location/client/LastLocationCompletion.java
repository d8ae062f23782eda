/*
 * A continuation that relays a task's outcome to a separate TaskCompletionSource. On success the
 * result is cast to Location and passed to trySetResult. On failure the exception goes to
 * trySetException. It returns null in both cases, so the continuation's own task carries no value.
 */
package location.client;

import android.location.Location;

import api.Api;
import j$.util.Objects;
import tasks.Continuation;
import tasks.Task;
import tasks.TaskCompletionSource;

public final class LastLocationCompletion
        implements Continuation {

    public final TaskCompletionSource taskSource;

    public LastLocationCompletion(TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) {
        // Reading the client key makes sure ApiConstants is initialized.
        Api.ClientKey clientKey = ApiConstants.CLIENT_KEY;
        TaskCompletionSource taskCompletionSource = this.taskSource;
        if (task.isSuccessful()) {
            // The result must be a Location or null; any other type throws ClassCastException
            // here.
            taskCompletionSource.trySetResult((Location) task.getResult());
            return null;
        }
        Exception exception = task.getException();
        // A failed task without an exception throws here instead of reaching the source.
        Objects.requireNonNull(exception);
        taskCompletionSource.trySetException(exception);
        return null;
    }
}
