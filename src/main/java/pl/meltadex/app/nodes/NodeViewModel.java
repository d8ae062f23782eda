package pl.meltadex.app.nodes;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.core.Logger;
import app.permission.NetworkUtils;

import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.api.Resource;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads one node by slug for NodeDialogFragment. The node known before loading (setNode) is carried
 * by OFFLINE and ERROR results, so the dialog still shows it.
 */
public class NodeViewModel extends AndroidViewModel {

    private final MutableLiveData<Resource<Node>> node = new MutableLiveData<>();
    private Node knownNode;
    private String slug;

    public NodeViewModel(Application application) {
        super(application);
    }

    public void setNode(Node node) {
        if (knownNode == null) knownNode = node;
    }

    /** Loads the slug once; later calls (e.g. after a configuration change) give the same data. */
    public LiveData<Resource<Node>> getNode(String slug) {
        if (!slug.equals(this.slug)) reload(slug);
        return node;
    }

    public void reload(String slug) {
        this.slug = slug;
        if (!NetworkUtils.isOnline(getApplication())) {
            node.setValue(Resource.offline(knownNode));
            return;
        }
        node.setValue(Resource.loading());
        ApiService.Factory.createApiService().getNode(slug, new Callback<Node>() {
            @Override
            public void success(Node loaded, Response response) {
                if (!slug.equals(NodeViewModel.this.slug)) return;
                knownNode = loaded;
                node.setValue(Resource.success(loaded));
            }

            @Override
            public void failure(RetrofitError error) {
                if (!slug.equals(NodeViewModel.this.slug)) return;
                Logger.logThrowableWithMessage(error, "cannot load node %s", slug);
                node.setValue(error.getKind() == RetrofitError.Kind.NETWORK
                        ? Resource.offline(knownNode) : Resource.error(error, knownNode));
            }
        });
    }
}
