// Stand-in for Firestore's failure type.
package com.google.firebase.firestore;

/**
 * There is no getCode() here, unlike Firestore's.
 */
public class FirebaseFirestoreException extends Exception {
}
