// In-memory stand-in for the Firestore KTX snapshots() extensions (Flow over addSnapshotListener).
package com.google.firebase.firestore

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Takes no MetadataChanges argument, unlike the Firestore extension's optional one.
 */
fun DocumentReference.snapshots(): Flow<DocumentSnapshot> = listenerFlow(this::addSnapshotListener)

fun Query.snapshots(): Flow<QuerySnapshot> = listenerFlow(this::addSnapshotListener)

/** Each snapshot that [addListener]'s listener gets, until an error closes the flow. */
private fun <T : Any> listenerFlow(addListener: (EventListener<T>) -> ListenerRegistration): Flow<T> = callbackFlow {
    val registration = addListener(EventListener { snapshot, error ->
        if (error != null) {
            close(error)
        } else if (snapshot != null) {
            trySend(snapshot)
        }
    })
    awaitClose { registration.remove() }
}
