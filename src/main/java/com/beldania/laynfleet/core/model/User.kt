package com.beldania.laynfleet.core.model

/** Account state stored on a `users` document. */
enum class AccountStatus {
    ACTIVE,
    SUSPENDED,
}

data class User(
    val status: AccountStatus = AccountStatus.ACTIVE,
)
