package location.client;

import api.Api;
import tasks.Continuation;
import tasks.Task;

/**
 * Shared stateless continuation that ignores the task outcome and always yields null.
 */
public final class NullResultCompletion
        implements Continuation {

    public static final NullResultCompletion INSTANCE = new NullResultCompletion();

    @Override
    public final Object then(Task task) {
        // Reading the client key makes sure ApiConstants is initialized.
        Api.ClientKey clientKey = ApiConstants.CLIENT_KEY;
        return null;
    }
}
