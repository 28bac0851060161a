// Stand-in for the meeting SDK: poll events of the in-process meeting client; Java so overrides may take List or MutableList.
package io.dyte.core.listeners;

import io.dyte.core.feat.DytePollMessage;
import java.util.List;

public interface DytePollEventsListener {
    default void onNewPoll(DytePollMessage poll) {}
    default void onPollUpdates(List<DytePollMessage> pollMessages) {}
}
