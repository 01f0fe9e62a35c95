package com.lanvofen.commcenter.iot;

/**
 * Told when HoinIOT has bound its service (or lost it).
 */
public interface InitializeListener {

    void onInitializeSuccess();

    void onInitializeFailure();
}
