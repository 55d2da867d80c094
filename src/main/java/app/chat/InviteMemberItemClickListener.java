/*
 * Handles taps on the invite list. A member whose notice is hidden gets a short toast and nothing
 * changes. Any other member is toggled in or out of the invite selection, the list is refreshed,
 * and the header label shows how many members are picked.
 */
package app.chat;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.InviteGroupMembersActivity;

public class InviteMemberItemClickListener implements AdapterView.OnItemClickListener
{
    final InviteGroupMembersActivity activity;
    
    public InviteMemberItemClickListener(final InviteGroupMembersActivity invitateActivity) {
        super();
        activity = invitateActivity;
    }
    
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        final Notice notice = activity.members.get(position);
        if (notice.getHidden()) {
            DialogUtils.showShortToast(activity, activity.getResources().getString(R.string.key_already_grm));
        }
        else {
            // inviteSent holds the state before the toggle, so true means this tap deselects the
            // member.
            activity.inviteSent = notice.getEnabled();
            if (activity.inviteSent) {
                notice.setEnabled(false);
                // Ids are stored as the decimal string of getLevel(). Add and remove must both use
                // this String.valueOf form or they will not match.
                activity.invitedIds.remove(String.valueOf(notice.getLevel()));
            }
            else {
                notice.setEnabled(true);
                activity.invitedIds.add(String.valueOf(notice.getLevel()));
            }
            activity.memberAdapter.notifyDataSetChanged();
            // pendingRequests follows the selection size. For example, after three members are
            // picked the header reads the members label followed by "(3)"; dropping back to zero
            // restores the plain label.
            activity.pendingRequests = activity.invitedIds.size();
            if (activity.pendingRequests == 0) {
                activity.membersCountView.setText(activity.getResources().getString(R.string.key_members));
            }
            else {
                final TextView membersCountView = activity.membersCountView;
                final StringBuilder sb = new StringBuilder(String.valueOf(activity.getResources().getString(R.string.key_members)));
                sb.append("(");
                sb.append(activity.pendingRequests);
                sb.append(")");
                membersCountView.setText(sb.toString());
            }
        }
    }
}
