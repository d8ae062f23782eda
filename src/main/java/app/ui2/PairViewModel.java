/*
 * Carries the latest raw Pair, such as a dialog tag with a picked Calendar, from submit to
 * observers of getResult.
 */
package app.ui2;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.livedata.ResettableLiveData;

public class PairViewModel extends ViewModel {

    public ResettableLiveData<Pair> result = new ResettableLiveData<>();

    public LiveData<Pair> getResult() {
        return result;
    }

    public void submit(Pair value) {
        result.setValue(value);
    }
}
