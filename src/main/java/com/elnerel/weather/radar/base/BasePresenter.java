/*
 * Holds the one view a presenter talks to; getView is null before attachView and after detachView,
 * so callers check it.
 */
package com.elnerel.weather.radar.base;

public abstract class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V mvpView) {
        view = mvpView;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
