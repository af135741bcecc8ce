package com.beldania.core_data.domain.model

import androidx.annotation.Keep
import dc.f_2
import dc.u_2
import jb.q_2

@u_2
@Keep
data class UsernameIndexDoc(
    var uid: String = "",
    var userRef: f_2? = null,
    var createdAt: q_2? = null
)
