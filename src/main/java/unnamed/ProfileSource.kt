package unnamed

import com.google.firebase.firestore.CollectionReference

/** The store of trip ratings that a review edit works on. */
interface ProfileSource {
    fun ratingsCollection(): CollectionReference
}
