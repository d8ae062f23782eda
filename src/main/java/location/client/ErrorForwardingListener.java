/*
 * A completion listener that forwards only failures of a watched task to its own
 * TaskCompletionSource. When the task succeeds, this listener sets nothing on that source.
 */
package location.client;

import j$.util.Objects;
import tasks.OnCompleteListener;
import tasks.Task;
import tasks.TaskCompletionSource;

public final class ErrorForwardingListener
        implements OnCompleteListener {

    public final TaskCompletionSource taskSource;

    public ErrorForwardingListener(TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }

    @Override
    public final void onComplete(Task task) {
        // Reading the version makes sure LocationServiceClient is initialized.
        int version = LocationServiceClient.VERSION;
        if (!task.isSuccessful()) {
            TaskCompletionSource taskCompletionSource = this.taskSource;
            Exception exception = task.getException();
            // A failed task is expected to carry an exception; if it has none, this throws instead
            // of completing the source.
            Objects.requireNonNull(exception);
            taskCompletionSource.setException(exception);
        }
    }
}
