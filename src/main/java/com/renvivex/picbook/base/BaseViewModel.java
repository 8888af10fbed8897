package com.renvivex.picbook.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Base of the view models that BaseActivity and BaseFragment bind with setCommonViewModel:
 * toasts, network toasts, the loading text and the loading state (liveLoading) they observe.
 */
public class BaseViewModel extends ViewModel {

    private final MutableLiveData<Boolean> mLiveLoading = new MutableLiveData<>();

    private final MutableLiveData<String> mLiveToast = new MutableLiveData<>();

    private final MutableLiveData<String> mLiveNetworkToast = new MutableLiveData<>();

    private final MutableLiveData<String> mLiveLoadingText = new MutableLiveData<>();

    public MutableLiveData<Boolean> getLiveLoading() {
        return mLiveLoading;
    }

    /**
     * The same data as getLiveLoading: the view models set liveLoading, the screens observe it here.
     */
    public MutableLiveData<Boolean> getLoadingState() {
        return mLiveLoading;
    }

    public MutableLiveData<String> getToast() {
        return mLiveToast;
    }

    public MutableLiveData<String> getNetworkToast() {
        return mLiveNetworkToast;
    }

    public MutableLiveData<String> getLoadingText() {
        return mLiveLoadingText;
    }
}
