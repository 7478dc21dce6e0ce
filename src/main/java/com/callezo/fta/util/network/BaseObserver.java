/*
 * Logs each stage of an RxJava subscription under the runtime class's name: subscription,
 * completion, every value tagged as a JSON array, an object or other, and errors as stack traces.
 * Subclasses override only the callbacks they need.
 */
package com.callezo.fta.util.network;

import android.util.Log;

import com.google.gson.JsonElement;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {
    private final String TAG = this.getClass().toString();

    @Override
    public void onSubscribe(Disposable d) {
        Log.i(TAG, "onSubscribe");
    }

    @Override
    public void onNext(T value) {
        try{
            StringBuilder result = new StringBuilder();
            // A value that is not a JsonElement makes this cast throw, and the catch prints the
            // trace, so nothing is logged.
            if (((JsonElement) value).isJsonArray()) {
                result.append("Array:");
            } else if (((JsonElement) value).isJsonObject()) {
                result.append("Object:");
            } else {
                result.append("notJson:");
            }

            result.append(value);
            Log.i(TAG, result.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        Log.i(TAG, "onComplete");
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
