/*
 * Adds nothing to BaseCompleteArgs; it only gives leave-completion callbacks a distinct argument
 * type.
 */
package fm.icelink.websync;

import app.chat.BaseCompleteArgs;

public class LeaveConferenceCompleteArgs extends BaseCompleteArgs
{
}
