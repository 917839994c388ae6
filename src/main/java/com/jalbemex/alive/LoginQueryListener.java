package com.jalbemex.alive;

import com.google.firebase.database.b;
import com.google.firebase.database.e;

/*
  * Общий прослушиватель
 */
class LoginQueryListener implements com.google.firebase.database.y {

    final LoginFragment fragment;

    LoginQueryListener(LoginFragment lf) {
        this.fragment = lf;
    }

    @Override
    public void onDataChange(b snapshot) {
        // сдвинуть прогресс-бар
        fragment.advanceProgress();
        // запустить следующий запрос
        if (fragment.queryIndex < fragment.queries.length) {
            // The same listener is attached to each query in turn, so each result starts the next
            // read. After the last query the chain stops.
            fragment.queries[fragment.queryIndex].b(fragment.valueListener);
            fragment.queryIndex++;
        }
    }

    @Override
    public void onCancelled(e error) {
        // not implemented
    }
}
