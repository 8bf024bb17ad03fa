// Stand-in for Firebase Authentication: one anonymous user, signed in from the start.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final FirebaseUser anonymous = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
    private FirebaseUser currentUser = anonymous;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<FirebaseUser> signInAnonymously() {
        currentUser = anonymous;
        // Gives the user itself, where Firebase's task gives an AuthResult that holds it.
        return Tasks.forResult(anonymous);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
