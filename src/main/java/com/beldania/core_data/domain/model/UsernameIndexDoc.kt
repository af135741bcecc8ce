/*
 * Holds one username index entry linking to a user's uid and document reference, with every
 * property defaulted so it can be left unset.
 */
package com.beldania.core_data.domain.model

import androidx.annotation.Keep
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import dc.u_2

@u_2
@Keep
data class UsernameIndexDoc(
    var uid: String = "",
    var userRef: DocumentReference? = null,
    var createdAt: Timestamp? = null
)
