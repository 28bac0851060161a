package dyte.io.uikit.utils

import io.dyte.core.models.DyteMediaPermission
import io.dyte.core.models.DyteSelfParticipant

/**
 * CAN_REQUEST for either video or audio is enough; no other permission value counts.
 */
object DyteUtils {
    /** Whether [self] may ask to join the stage, for audio or video. */
    fun canJoinStage(self: DyteSelfParticipant) =
        self.permissions.media.video.permission == DyteMediaPermission.CAN_REQUEST ||
            self.permissions.media.audioPermission == DyteMediaPermission.CAN_REQUEST
}
