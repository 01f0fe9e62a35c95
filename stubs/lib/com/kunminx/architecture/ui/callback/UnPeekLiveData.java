// Stand-in for the library UnPeek-LiveData (not served): a MutableLiveData that an observer
// added later does not receive the value that was set before it.
package com.kunminx.architecture.ui.callback;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicInteger;

public class UnPeekLiveData<T> extends MutableLiveData<T> {
    private final AtomicInteger version = new AtomicInteger();

    public UnPeekLiveData() {
    }

    @Override
    public void setValue(T value) {
        version.incrementAndGet();
        super.setValue(value);
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        final int seen = version.get();
        super.observe(owner, t -> {
            if (version.get() > seen) observer.onChanged(t);
        });
    }
}
