/*
 * Holds the latest string result, such as a confirm dialog's tag, which submit sets and observers
 * read through getResult.
 */
package app.ui2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.livedata.ResettableLiveData;

public class MessageViewModel extends ViewModel {

    public ResettableLiveData<String> result = new ResettableLiveData<>();

    public LiveData<String> getResult() {
        return result;
    }

    public void submit(String value) {
        result.setValue(value);
    }
}
