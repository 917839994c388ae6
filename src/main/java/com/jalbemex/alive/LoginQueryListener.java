/*
 * Drives the login reads as a chain. Each callback advances the fragment's progress and starts the
 * next entry of fragment.queries, so only one chained read is outstanding at a time.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/*
  * Общий прослушиватель
 */
class LoginQueryListener implements com.google.firebase.database.ValueEventListener {

    final LoginFragment fragment;

    LoginQueryListener(LoginFragment lf) {
        this.fragment = lf;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // сдвинуть прогресс-бар
        fragment.advanceProgress();
        // запустить следующий запрос
        if (fragment.queryIndex < fragment.queries.length) {
            // The same listener instance is reused for every read. With five queries, the chain
            // ends on the sixth callback, when queryIndex is 5.
            fragment.queries[fragment.queryIndex].addListenerForSingleValueEvent(fragment.valueListener);
            fragment.queryIndex++;
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // сдвинуть прогресс-бар и продолжить цепочку, чтобы загрузка не зависла
        onDataChange(null);
    }
}
