/*
 * Runs one of two uploads for a profile, chosen by variant: 0 uploads a driver licence and any
 * other value uploads a profile photo. Each path first sets its uploading flag and clears the
 * error in the view model's state flow. It then stores data through the storage service and
 * records the returned URL through the repository. Finally it clears the flag and either sets the
 * URL or sets an error kind taken from whichever step failed.
 */
package unnamed

import kotlinx.coroutines.flow.update

class UploadLambda(
    private val variant: Int,
    private val viewModel: RideBookingViewModel,
    private val data: ByteArray,
) {
    suspend fun invoke() {
        when (variant) {
            0 -> uploadLicence()
            else -> uploadPhoto()
        }
    }

    /**
     * Goes through the state flow's update, which retries the transform on a concurrent change
     * instead of overwriting it.
     */
    private fun update(transform: (MyProfileUiState) -> MyProfileUiState) {
        viewModel._state.update(transform)
    }

    private suspend fun uploadLicence() {
        update { state ->
            state.copy(
                uploadingLicence = true, errorMessage = null
            )
        }
        val uploadResult = viewModel.storage.uploadDriverLicence(viewModel.uid, data)
        val uploadedUrl =
            uploadResult.getOrNull() ?: run {
                update { state ->
                    state.copy(
                        uploadingLicence = false, errorMessage = ComposeHelpers.errorKindOf(uploadResult)
                    )
                }
                // Leaves uploadLicence here, so the repository is never called when storage gave
                // no URL.
                return
            }

        val result = viewModel.repository.setLicence(viewModel.uid, uploadedUrl)
        // licenceUrl is set only after the repository call succeeds. On failure the flag is
        // cleared and the previous URL is left as it was.
        result.fold(
            onSuccess = {
                update { state -> state.copy(uploadingLicence = false, licenceUrl = uploadedUrl) }
            },
            onFailure = { _ ->
                update { state ->
                    state.copy(
                        uploadingLicence = false,
                        errorMessage = ComposeHelpers.errorKindOf(result)
                    )
                }
            },
        )
    }

    private suspend fun uploadPhoto() {
        update { state ->
            state.copy(
                uploadingPhoto = true, errorMessage = null
            )
        }
        val photoUploadResult = viewModel.storage.uploadProfilePhoto(viewModel.uid, data)
        val photoUrl =
            photoUploadResult.getOrNull() ?: run {
                update { state ->
                    state.copy(
                        uploadingPhoto = false, errorMessage = ComposeHelpers.errorKindOf(photoUploadResult)
                    )
                }
                return
            }

        val result = viewModel.repository.setProfilePhoto(viewModel.uid, photoUrl)
        result.fold(
            onSuccess = {
                update { state -> state.copy(uploadingPhoto = false, photoUrl = photoUrl) }
            },
            onFailure = { _ ->
                update { state ->
                    state.copy(
                        uploadingPhoto = false,
                        errorMessage = ComposeHelpers.errorKindOf(result)
                    )
                }
            },
        )
    }
}
