/*
 * A sealed set of participant-list row kinds, each tied to a fixed integer view type. Singleton
 * objects stand for the search box and the two accept-all actions, while classes wrap a label or
 * one participant model.
 */
package dyte.io.uikit.screens.participant

/**
 * The view types 0 through 9 are each used exactly once, so rows can be told apart by this number
 * alone.
 */
sealed class UiParticipantPlank private constructor(val viewType: Int) {

    object SearchBox : UiParticipantPlank(4)

    object AcceptAll :
        UiParticipantPlank(2)

    object AcceptAllStageAccessRequests :
            UiParticipantPlank(9)

    class Label(val label: String) :
        UiParticipantPlank(0)

    class WaitListed(val participant: UiParticipantWaitlisted) :
        UiParticipantPlank(1)


    class Joined(val participant: UiParticipantJoined) :
        UiParticipantPlank(3)

    class WaitListedLiveStream(val participant: UiParticipantWaitlistedLiveStream) :
            UiParticipantPlank(5)


    class StageAccessRequest(val participant: UiParticipantStageAccessRequest) :
            UiParticipantPlank(6)

    /**
     * This wraps the same model type as Joined but reports its own view type.
     */
    class OnStage(val participant: UiParticipantJoined) :
            UiParticipantPlank(7)

    class Viewer(val participant: UiParticipantViewer) :
            UiParticipantPlank(8)
}
